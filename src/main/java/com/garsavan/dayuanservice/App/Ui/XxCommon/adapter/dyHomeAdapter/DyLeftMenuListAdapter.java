/*
 * Shows a list of menu names, one TextView row per string, and reuses recycled rows through a
 * tagged holder.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyHomeAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsavan.dayuanservice.R;

import java.util.List;

/**
 * 左侧菜单列表适配器, 每行一个菜单名
 */
public class DyLeftMenuListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<String> mMenus;

    public DyLeftMenuListAdapter(Context ctx, List<String> menus) {
        mInflater = LayoutInflater.from(ctx);
        mMenus = menus;
    }

    @Override
    public int getCount() {
        // A null list shows an empty menu instead of failing.
        return mMenus != null ? mMenus.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the menu string itself.
        return mMenus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its holder stored as the tag; later calls reuse both and
        // skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.dy_menu_item, null);
            holder = new ViewHolder();
            holder.tv_menu = (TextView) convertView.findViewById(R.id.tv_menu_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every call, so a recycled row always shows the name for its new position.
        holder.tv_menu.setText(mMenus.get(position));
        return convertView;
    }

    static class ViewHolder {
        TextView tv_menu;
    }
}
