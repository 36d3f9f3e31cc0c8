/*
 * Fills each grid cell with one service's title, location, contents and a rounded-corner logo, and
 * makes the cell's call button place a phone call after the user confirms. Cells are recycled
 * through a ServiceHolder kept in the view tag, and every bind replaces the button listener so it
 * captures the bean now shown. When the user confirms, the code checks CALL_PHONE and then does
 * one of three things. If the permission is granted it dials, if a rationale should be shown it
 * opens the app's settings page, and otherwise it asks for the permission with request code 1. The
 * context given to the constructor must be an Activity, because the click path and dialPhoneNo
 * cast it.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyServiceInfoAdapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garsavan.dayuanservice.App.Model.dyServiceInfoModel.DyRequestServiceInfo;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.GlideRoundTransform;
import com.garsavan.dayuanservice.R;

import java.util.List;

public class DyServiceInfoGridViewAdapter extends BaseAdapter {

    /**
     * Used for inflating, Glide and dialogs, and cast to Activity when the button is tapped.
     */
    private Context mCtx;
    private LayoutInflater mInflater;
    /**
     * The caller's list is stored by reference, so changes to it show up once the grid is
     * refreshed.
     */
    List<DyRequestServiceInfo.DyServiceInfoBean> mListServiceInfoBean;
    public DyServiceInfoGridViewAdapter(Context context, List<DyRequestServiceInfo.DyServiceInfoBean> listServiceInfoBean){
        mCtx = context;
        mInflater = LayoutInflater.from(mCtx);
        mListServiceInfoBean = listServiceInfoBean;
    }

    @Override
    public int getCount() {
        // The list must be non-null; there is no empty fallback here.
        return mListServiceInfoBean.size();
    }

    @Override
    public Object getItem(int position) {
        return mListServiceInfoBean.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        return initServiceInfo(position,convertView);
    }

    View initServiceInfo(final int position,View rootView){
        final DyRequestServiceInfo.DyServiceInfoBean serviceInfoBean = mListServiceInfoBean.get(position);
        ServiceHolder serviceHolder;
        if (rootView == null){
            // With a null parent the item root's layout_ attributes are not applied.
            rootView = mInflater.inflate(R.layout.dy_service_info_gridview_item,null);
            serviceHolder = new ServiceHolder();
            serviceHolder.btnCal = (Button) rootView.findViewById(R.id.btn_call);
            serviceHolder.title = (TextView) rootView.findViewById(R.id.tv_title);
            serviceHolder.address = (TextView) rootView.findViewById(R.id.tv_address);
            serviceHolder.detail = (TextView) rootView.findViewById(R.id.tv_detail);
            serviceHolder.simpleDraweeView = (ImageView) rootView.findViewById(R.id.img_photo);
            // Keeping the holder in the tag lets recycled cells skip the findViewById lookups.
            rootView.setTag(serviceHolder);
        }else {
            serviceHolder = (ServiceHolder) rootView.getTag();
        }

        serviceHolder.title.setText(serviceInfoBean.serviceTitle);
        serviceHolder.address.setText(serviceInfoBean.serviceLocation);
        // The logo load that follows shows a preview at a tenth of full size first, caches the
        // rounded result on disk, and uses the placeholder when the URL is null or the load fails.
        serviceHolder.detail.setText(serviceInfoBean.serviceContents);
        //加载服务图标
        Glide.with(mCtx)
                .load(serviceInfoBean.logoUrl)
                .thumbnail(0.1f)
                .transform(new GlideRoundTransform(mCtx,10))
                .error(R.drawable.placeholder)
                .fallback(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(serviceHolder.simpleDraweeView);
        // Set on every bind rather than once per inflation, so a recycled cell dials the number of
        // the service it currently shows.
        serviceHolder.btnCal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Throws ClassCastException if the adapter was built with a non-Activity context.
                final Activity activity = (Activity) mCtx;
                new AlertDialog.Builder(mCtx)
                        .setTitle("溫馨提示")
                        .setIcon(R.drawable.girl)
                        .setMessage("确认拨打电话吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Permission is checked at confirm time, so a grant made between
                                // taps is picked up.
                                if (ContextCompat.checkSelfPermission(mCtx,Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    //申请权限
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity,Manifest.permission.CALL_PHONE)) {
                                        // Shown when the user has already refused once; rather
                                        // than asking again, the app's own details page in
                                        // Settings is opened, addressed by its package name.
                                        DyToastUtils.showLong(mCtx,"请授权！");
                                        //调用跳转
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", mCtx.getPackageName(), null);
                                        intent.setData(uri);
                                        mCtx.startActivity(intent);
                                    } else {
                                        // Request code 1 identifies this request in the activity's
                                        // permission-result callback.
                                        ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.CALL_PHONE}, 1);
                                    }
                                } else {
                                  dialPhoneNo(serviceInfoBean.serviceTelephone);
                                }
                            }
                        }).show();
            }
        });
        return rootView;
    }
    class ServiceHolder{
        Button btnCal;
        TextView title,address,detail;
        ImageView simpleDraweeView;
    }
    /**
     * ACTION_CALL dials at once instead of opening the dialer, e.g. number "12345" gives the URI
     * "tel:12345"; the resolveActivity check means nothing happens when no app can handle the
     * intent, instead of a crash.
     */
    private void dialPhoneNo(String phoneNumber) {
        Activity activity = (Activity) mCtx;
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        // 判断跳转对象是否存在
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}
