/*
 * Lists a user's saved addresses and lets the user open one in DyUserAddressActivity, send a
 * default-address change or delete it. The row marked as default is also announced to other
 * screens over EventBus. The constructor takes the list and reads the stored EmployeeId once; that
 * id goes with every default and delete request. Each row's UserHolder keeps the bean it last
 * displayed, so its click handlers act on the row as currently bound. A successful request calls
 * the RefreshUserAddress set by the owner, while a reply with return code "2" opens a dialog that
 * logs the user out.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyHomeAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dyUserInfo.DyDelUserAddress;
import com.garsavan.dayuanservice.App.Model.dyUserInfo.DyGetUserAddress;
import com.garsavan.dayuanservice.App.Model.dyUserInfo.DyUpdateIsDefaultAddress;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyHome.DyMessageEvent;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyHome.DyUserAddressActivity;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DyUserAddressAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mCtx;
    /**
     * Supplied once through the constructor and held by reference; getCount treats null as empty.
     */
    List<DyGetUserAddress.DyGetUserAddressBean> dyGetUserAddressBeanList;
    /**
     * Holds only the bean most recently bound. Clicks use each holder's own bean instead, because
     * this field moves on with every getView call.
     */
    DyGetUserAddress.DyGetUserAddressBean dyGetUserAddressBean;
    /**
     * Read from shared preferences at construction, so a later change to the stored id is not seen
     * by this instance.
     */
    String employeeId;
    /**
     * Has to be set through setRefreshUserAddress before any default or delete request succeeds,
     * since both success paths call it without a null check.
     */
    private RefreshUserAddress refreshUserAddress;

    public DyUserAddressAdapter(Context ctx, List<DyGetUserAddress.DyGetUserAddressBean> dyGetUserAddressBeanList) {
        this.mCtx = ctx;
        this.dyGetUserAddressBeanList = dyGetUserAddressBeanList;
        employeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        mInflater = LayoutInflater.from(mCtx);
    }

    @Override
    public int getCount() {
        return dyGetUserAddressBeanList != null ? dyGetUserAddressBeanList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return dyGetUserAddressBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return initUserAddressList(i, view);
    }

    View initUserAddressList(int i, View view) {
        UserHolder userHolder = null;
        if (view == null) {
            // A new row builds a UserHolder, which looks up its views and registers its click
            // listeners once; recycled rows get the same holder back from the tag.
            view = mInflater.inflate(R.layout.dy_address_items, null);
            userHolder = new UserHolder(view);
            view.setTag(userHolder);
        } else {
            userHolder = (UserHolder) view.getTag();
        }
        dyGetUserAddressBean = dyGetUserAddressBeanList.get(i);
        // Rebinding points the holder at this position's bean, so clicks on a recycled row act on
        // the data now shown.
        userHolder.bindData(dyGetUserAddressBean);
        return view;
    }

    class UserHolder implements View.OnClickListener {
        TextView name;
        TextView tel;
        TextView address;
        Button select;
        LinearLayout editor;
        LinearLayout delete;
        /**
         * Set by bindData. Every click action and request reads its fields from this bean.
         */
        private DyGetUserAddress.DyGetUserAddressBean bean;
        RelativeLayout userAddress_rl;
        RelativeLayout edit_rl;

        public UserHolder(View v) {
            name = (TextView) v.findViewById(R.id.user_name);
            tel = (TextView) v.findViewById(R.id.user_tel);
            address = (TextView) v.findViewById(R.id.user_address);
            select = (Button) v.findViewById(R.id.select);
            editor = (LinearLayout) v.findViewById(R.id.edit_layout);
            delete = (LinearLayout) v.findViewById(R.id.del_layout);
            userAddress_rl = (RelativeLayout) v.findViewById(R.id.userAddress_rl);
            edit_rl = (RelativeLayout) v.findViewById(R.id.edit_rl);
            // Four click targets share this holder as listener and are told apart by view id in
            // onClick; select gets no listener here.
            editor.setOnClickListener(this);
            userAddress_rl.setOnClickListener(this);
            edit_rl.setOnClickListener(this);
            delete.setOnClickListener(this);
        }
        /**
         * Builds a DyUpdateIsDefaultAddress request for this row's address id and the stored
         * employee id. Its callback sorts the reply into four outcomes.
         */
        private void initUserAddressIsDefault() {
            new DyUpdateIsDefaultAddress(mCtx, new DyRequestCallback() {
                @Override
                public void onFinished(Object o) {
                    if (o != null) {
                        DyUpdateIsDefaultAddress.DyUpdateIsDefaultAddressReturn dyUpdateUserAddressReturn = (DyUpdateIsDefaultAddress.DyUpdateIsDefaultAddressReturn) o;
                        // Return code "2" is checked before the success flag and leads to the
                        // forced logout dialog. return_code must be non-null here.
                        if (dyUpdateUserAddressReturn.return_code.equals("2")) {
                            showLoginOut();
                        } else {
                            if (dyUpdateUserAddressReturn.success) {
                                // On success the adapter leaves its list and the select
                                // backgrounds as they are and relies on the owner's refresh
                                // callback.
                                refreshUserAddress.refresh();
                            }else {
                                DyToastUtils.showShort(mCtx, "修改失败");
                            }
                        }
                    } else {
                        // A null reply shows the app's generic info error string.
                        DyToastUtils.showShort(mCtx, mCtx.getString(R.string.infoerr));
                    }
                }
                //user_Id address_id
            }, employeeId, bean.address_id);
        }
        public void bindData(DyGetUserAddress.DyGetUserAddressBean bean) {
            this.bean = bean;
            name.setText(bean.userName);
            tel.setText(bean.telephone);
            // Area and address are joined with no separator; for example, area "A" and address "B"
            // show as "AB".
            address.setText(bean.area + bean.addresss);
            // is_default must be non-null, and only the exact string "1" counts as the default.
            if (bean.is_default.equals("1")) {
                select.setBackgroundResource(R.drawable.mrred);
                // Posted each time the default row is bound, so scrolling or a redraw can post it
                // again. Subscribers get the area, the address, the tag "userAddress", the name
                // and the phone.
                EventBus.getDefault().post(new DyMessageEvent(bean.area,bean.addresss,"userAddress",bean.userName,bean.telephone));
            } else {
                select.setBackgroundResource(R.drawable.mrgary);
            }
        }

        @Override
        public void onClick(View view) {
            // The cast requires the adapter to have been built with an Activity context, and it
            // runs on every click, including the default and delete actions.
            Activity hActivity = (Activity) mCtx;
            Intent intent = new Intent(mCtx, DyUserAddressActivity.class);
            // userAddress_rl and edit_layout both open DyUserAddressActivity with the row's id,
            // name, phone, area and address as extras, then finish the current screen.
            switch (view.getId()) {
                case R.id.userAddress_rl:
                    intent.putExtra("address_id", bean.address_id);
                    intent.putExtra("username", bean.userName);
                    intent.putExtra("telephone", bean.telephone);
                    intent.putExtra("area", bean.area);
                    intent.putExtra("addresss", bean.addresss);
                    mCtx.startActivity(intent);
                    hActivity.finish();
                    break;
                case R.id.edit_layout:
                    intent.putExtra("address_id", bean.address_id);
                    intent.putExtra("username", bean.userName);
                    intent.putExtra("telephone", bean.telephone);
                    intent.putExtra("area", bean.area);
                    intent.putExtra("addresss", bean.addresss);
                    mCtx.startActivity(intent);
                    hActivity.finish();
                    break;
                case R.id.edit_rl:
                        initUserAddressIsDefault();
                    break;
                case R.id.del_layout:
                    // Deletion needs confirmation. Only the positive button sends the request; the
                    // negative one just closes the dialog.
                    new AlertDialog.Builder(mCtx)
                            .setTitle("溫馨提示")
                            .setIcon(R.drawable.girl)
                            .setMessage("确认删除地址吗？")
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteUserAddress(bean.address_id);
                                }
                            }).show();
                    break;
            }
        }

        /**
         * Handles the reply like the default request: a null reply gives the generic error toast,
         * code "2" the logout dialog, success the refresh callback, and anything else a failure
         * toast.
         */
        private void deleteUserAddress(String address_id) {
            new DyDelUserAddress(mCtx, new DyRequestCallback() {
                @Override
                public void onFinished(Object o) {
                    if (o != null) {
                        DyDelUserAddress.DyDelUserAddressReturn dyAddUserAddressReturn = (DyDelUserAddress.DyDelUserAddressReturn) o;
                        if (dyAddUserAddressReturn.return_code.equals("2")) {
                            showLoginOut();
                        } else {
                            if (dyAddUserAddressReturn.success) {
                                refreshUserAddress.refresh();
                            }else {
                                DyToastUtils.showShort(mCtx, "删除地址失败");
                            }
                        }
                    } else {
                        DyToastUtils.showShort(mCtx, mCtx.getString(R.string.infoerr));
                    }
                }
            }, employeeId, address_id);
        }
    }
    /**
     * The callback registered here runs after each successful default change or deletion, so it
     * should be set right after construction.
     */
    public void setRefreshUserAddress(RefreshUserAddress refreshUserAddress) {
        this.refreshUserAddress = refreshUserAddress;
    }

    public interface RefreshUserAddress {
        void refresh();
    }
    /**
     * On confirm this clears the stored "EmployeeId" and "user_password", opens DyStartActivity,
     * and then exits through SysApplication.
     */
    private void showLoginOut() {
        new AlertDialog.Builder(mCtx)
                .setTitle("溫馨提示")
                .setIcon(R.drawable.girl)
                .setMessage("您的账号在另一设备登录，请重新登陆")
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                        DyUtility.clearSharedPreferencesString("user_password", mCtx);
                        mCtx.startActivity(new Intent(mCtx,
                                DyStartActivity.class));
                        SysApplication.getInstance().exit();
                    }
                }).show();
    }
}
