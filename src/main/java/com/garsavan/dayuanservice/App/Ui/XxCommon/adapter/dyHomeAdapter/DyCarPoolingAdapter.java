/*
 * Binds ride-sharing entries to list rows through a cached Holder, showing the poster's gender
 * avatar, a badge when the ride date is today, the place, the name, the departure time and the
 * price. Each row's call button goes through a confirm dialog and then the CALL_PHONE permission.
 * With permission the number is dialled at once. Otherwise the number is stored in the home
 * screen's tel field before the permission request, because the result comes back to that screen
 * under MY_PERMISSIONS_REQUEST_CALL_PHONE. setData swaps the list and redraws.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyHomeAdapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsavan.dayuanservice.App.Model.dyCarPoolingModel.DyRequestCarPoolingList;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyHome.DyActivitySlmPanelMain;
import com.garsavan.dayuanservice.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Home-page ride-sharing list showing at most MAX_ITEM_COUNT entries. The context must be the
 * home screen, because the call button casts it to request permission.
 */
public class DyCarPoolingAdapter extends BaseAdapter {


    /**
     * Request code passed to requestPermissions; the home screen receives it back in its
     * permission result callback.
     */
    public static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

    private Context mCtx;
    private LayoutInflater mInflater;
    /**
     * Null until setData runs. getCount then reports 0, so getView and getItem are not reached
     * while no list is set.
     */
    List<DyRequestCarPoolingList.DyCarPoolingListBean> mListCarPoolingBean;
    private static final int MAX_ITEM_COUNT = 5;

    public DyCarPoolingAdapter(Context ctx) {
        mCtx = ctx;
        mInflater = LayoutInflater.from(mCtx);
    }

    public void setData(List<DyRequestCarPoolingList.DyCarPoolingListBean> listCarPoolingBean) {
        mListCarPoolingBean = listCarPoolingBean;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // For example, with 8 entries the list shows 5, and with 3 entries it shows 3.
        return mListCarPoolingBean != null ? Math.min(MAX_ITEM_COUNT, mListCarPoolingBean.size()) : 0;
    }

    @Override
    public Object getItem(int position) {
        return mListCarPoolingBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A row is inflated and its views looked up only once. Recycled rows reuse the Holder
        // stored in their tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.dy_home_carpoolingitems, null);
            holder.iv_Avatar = convertView.findViewById(R.id.iv_Avatar);
            holder.iv_call = convertView.findViewById(R.id.iv_call);
            holder.iv_new = convertView.findViewById(R.id.imageView10);
            holder.tv_address = convertView.findViewById(R.id.tv_address);
            holder.tv_name = convertView.findViewById(R.id.textView32);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            holder.tv_price = convertView.findViewById(R.id.tv_price);
            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }

        DyRequestCarPoolingList.DyCarPoolingListBean dyCarPoolingListBean = mListCarPoolingBean.get(position);

        // sexId must be non-null. Values other than 1 and 2 set no avatar, so a recycled row keeps
        // the image from the entry it showed before.
        if (dyCarPoolingListBean.sexId.equals("1")){
            holder.iv_Avatar.setImageResource(R.drawable.man);
        }else if (dyCarPoolingListBean.sexId.equals("2")){
            holder.iv_Avatar.setImageResource(R.drawable.woman);
        }
        // 时间格式化
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // Today's date in the yyyy-MM-dd form is compared as text, so carpoolingDate must use
        // exactly that form for the new badge to show. Both branches set the visibility because
        // rows are recycled.
        String date = sdf.format(new Date());
        String carpoolingDate = dyCarPoolingListBean.carpoolingDate;
        // 判断信息是否为今天发布
        if (date.equals(carpoolingDate)){
            holder.iv_new.setVisibility(View.VISIBLE);
        }else {
            holder.iv_new.setVisibility(View.GONE);
        }
        holder.tv_address.setText(dyCarPoolingListBean.carpoolingLocation);
        holder.tv_name.setText(dyCarPoolingListBean.userName);
        // The date, the time and the suffix meaning departure are joined with a space.
        String time = dyCarPoolingListBean.carpoolingDate+" "+dyCarPoolingListBean.carpoolingTime+"出发";
        holder.tv_time.setText(time);
        holder.tv_price.setText("定价:"+dyCarPoolingListBean.carpoolingPrice+"元");

        // The number is captured on each bind, so a recycled row's listener dials the entry it now
        // shows, not the one it held before.
        String telephone = dyCarPoolingListBean.telephone;
        holder.iv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹窗确定
                new AlertDialog.Builder(mCtx)
                        .setTitle("溫馨提示")
                        .setIcon(R.drawable.girl)
                        .setMessage("确认拨打电话吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Without CALL_PHONE, after an earlier denial the rationale branch
                                // opens the app's settings page; otherwise the system prompt is
                                // shown, and the home screen dials this number once it is granted.
                                if (ContextCompat.checkSelfPermission(mCtx, Manifest.permission.CALL_PHONE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    // ask for permission
                                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mCtx,
                                            Manifest.permission.CALL_PHONE)) {
                                        Toast.makeText(mCtx, "请授权！", Toast.LENGTH_LONG).show();
                                        // 打开应用设置界面
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", mCtx.getPackageName(), null);
                                        intent.setData(uri);
                                        mCtx.startActivity(intent);
                                    } else {
                                        // Request permission to make phone calls
                                        ((DyActivitySlmPanelMain) mCtx).tel = telephone;
                                        ActivityCompat.requestPermissions((Activity) mCtx,
                                                new String[] { Manifest.permission.CALL_PHONE },
                                                MY_PERMISSIONS_REQUEST_CALL_PHONE);
                                    }
                                } else {
                                    // 拨打电话。
                                    mCtx.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telephone)));
                                }
                            }
                        }).show();

            }
        });

        return convertView;
    }

    /**
     * Holds the row's views, looked up once when the row is inflated and kept as its tag.
     */
    class Holder{
        ImageView iv_Avatar;
        TextView tv_name;
        TextView tv_time;
        TextView tv_address;
        TextView tv_price;
        ImageView iv_new;
        Button iv_call;
    }
}
