/*
 * Shows one shop name per grid cell from a list of MarketListBean.ListBean, set through setData. A
 * tap hands that cell's shop to the BtnChoice callback, if one is registered. setData stores the
 * list and refreshes the grid at once. The adapter keeps no selection state of its own.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyHomeAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dyCookedFoodModel.MarketListBean;
import com.garsavan.dayuanservice.R;

import java.util.List;

/**
 * “我的订单”标题下弹出的店铺网格：每格一个店铺名，点击后把该店铺交给 BtnChoice。
 */
public class PopAdapter extends BaseAdapter {

    private Context mCtx;
    private LayoutInflater mInflater;
    /**
     * Null until setData is called; getCount treats that as zero cells.
     */
    private List<MarketListBean.ListBean> dataList;
    private BtnChoice btnChoice;

    public PopAdapter(Context ctx) {
        this.mCtx = ctx;
        mInflater = LayoutInflater.from(mCtx);
    }

    /**
     * Until this is called, or if null is passed, taps on cells do nothing.
     */
    public void setBtnChoice(BtnChoice btnChoice) {
        this.btnChoice = btnChoice;
    }

    public void setData(List<MarketListBean.ListBean> data) {
        dataList = data;
        // Refreshes immediately, so callers need no separate notify after swapping the list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent without attaching it, so the cell's layout parameters
            // are taken from the grid.
            convertView = mInflater.inflate(R.layout.dy_item_pop_shop, parent, false);
        }
        // Final so the click listener below captures the shop for this position.
        final MarketListBean.ListBean item = dataList.get(position);
        TextView shopName = (TextView) convertView.findViewById(R.id.pop_shop_name);
        shopName.setText(item.getShop_name());
        // A new listener replaces the old one on every call, so a recycled cell reports its
        // current shop and not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnChoice != null) {
                    btnChoice.getBtnBuild(item);
                }
            }
        });
        return convertView;
    }

    /**
     * 选中一个店铺
     */
    public interface BtnChoice {
        /**
         * Receives the whole shop entry, not only its name.
         */
        void getBtnBuild(MarketListBean.ListBean buildNo);
    }
}
