/*
 * Shows the signed-in employee's carpooling applications as a list, with pull-to-refresh for page
 * 1 and load-more paging when the list is scrolled to the bottom. onCreateView wires the views and
 * reads the employee id, and onActivityCreated binds the adapter to listPooling and starts an
 * automatic refresh. Page 1 loads replace listPooling, and later pages append to it. Both paths
 * share currenPage and isLoadData and send a failure message to mSwitchHandler, which shows a
 * toast. A return code of "2" from either path opens showLoginOut, whose confirm button clears the
 * stored credentials and opens DyStartActivity.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPooling;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.classic.common.MultipleStatusView;
import com.garsavan.dayuanservice.App.Model.dyCarPoolingModel.DyRequestGetCarPoolingListById;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCarPoolingAdapter.DyMyCarPoolingListAdapter;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyNetUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的拼车申请列表Fragment
 * <p>
 * A simple {@link Fragment} subclass.
 */
public class DyFragmentMyApplyCarPooling extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    /**
     * Set from getActivity() in onCreateView and used afterwards for requests, toasts and the
     * dialog, so it is null before the view is created.
     */
    Context mCtx = null;
    private LayoutInflater mInflater;

    /// 网络请求返回错误信息
    static final String MSG_KEY_ERR = "errMsg";
    /**
     * Message what-code for a failed list request, which is the only code mSwitchHandler acts on.
     */
    static final int CARPOOLING_LIST_MSG_ERR_HTTP_REQUEST_RETURN = 1552;

    private View mView;                                                                     // Fragment view
    private DyMyCarPoolingListAdapter dyCarpoolingGridViewAdapter;                          // Fragment Adapter
    private ListView gvCarpoolingApplication;                                               // ListView控件
    private View mFootView;                                                                 // 自定义ListView的尾部View布局

    /**
     * Written by onScroll and read by onScrollStateChanged once scrolling stops.
     */
    private boolean isBottom;                                                               // 是底部
    /**
     * Guards against overlapping load-more requests: set true before a page request and reset to
     * false in every branch of its callback.
     */
    private boolean isLoadData = false;
    MultipleStatusView multiplestatusview;
    PtrClassicFrameLayout ptrLayout;

    String mEmployeeId = "";
    /**
     * Backing list handed to the adapter; the callbacks change it in place with clear/addAll and
     * then call notifyDataSetChanged.
     */
    List<DyRequestGetCarPoolingListById.DyGetCarPoolingListBean> listPooling = new ArrayList<>();
    /**
     * Set to 1 by every reload, raised by one before each load-more request, and lowered by one
     * when that request fails or the session has ended.
     */
    private int currenPage = 1; // 请求列表当前页码(默认第1页,去获取列表数据)

    //region 初始化相关

    public DyFragmentMyApplyCarPooling() {
        // Required empty public constructor
    }

    public final static DyFragmentMyApplyCarPooling newInstance() {
        DyFragmentMyApplyCarPooling fragment = new DyFragmentMyApplyCarPooling();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mCtx = getActivity();
        mView = inflater.inflate(R.layout.dy_carpassing_application_fragment, container, false);

        mEmployeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        gvCarpoolingApplication = (ListView) mView.findViewById(R.id.gv_carpassing_application_list);
        // mInflater survives view recreation, so the system inflater is fetched only the first
        // time.
        if (mInflater == null)
            mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ptrLayout = (PtrClassicFrameLayout) mView.findViewById(R.id.ptr_layout);
        multiplestatusview = (MultipleStatusView) mView.findViewById(R.id.multiplestatusview);
        mEmployeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        // The footer is added before setAdapter runs in onActivityCreated, and passing false makes
        // it unselectable, so taps on it never reach onItemClick.
        mFootView = mInflater.inflate(R.layout.listview_footer, null);
        gvCarpoolingApplication.addFooterView(mFootView, null, false);
        /// 添加底部加载更多监听
        gvCarpoolingApplication.setOnScrollListener(this);
        /// 响应列表单选操作监听
        gvCarpoolingApplication.setOnItemClickListener(this);
        // Retry from the error or no-network view reloads from page 1, the same as a pull-down.
        multiplestatusview.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMyCarpoolingList(1);
                currenPage = 1;
            }
        });
        /// 初始化时设置不加载更多
        mFootView.setVisibility(View.GONE);
        return mView;
    }

    /**
     * The adapter is built here, after onCreateView has created the ListView it is given.
     * setSwipeRefreshInfo comes last because its autoRefresh starts a load that notifies this
     * adapter.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /// 设置Adapter源数据
        dyCarpoolingGridViewAdapter = new DyMyCarPoolingListAdapter(mCtx, listPooling);
        dyCarpoolingGridViewAdapter.setmGridView(gvCarpoolingApplication);
        gvCarpoolingApplication.setAdapter(dyCarpoolingGridViewAdapter);
        setSwipeRefreshInfo();

    }

    /**
     * autoRefresh makes the layout run onRefreshBegin, so this call also performs the first load
     * of page 1.
     */
    private void setSwipeRefreshInfo() {

        //region PtrFrameLayout下拉刷新，控件框架初始化列表数据
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull-down starts a refresh only when the list is already at its top.
                return !canChildScrollUp();
            }

            //下拉刷新数据
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestMyCarpoolingList(1);
                currenPage = 1;
            }
        });
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.autoRefresh();
        //endregion
    }

    /**
     * Returns true while the list can still scroll toward its top. For example, on the pre-14
     * path, first visible position 0 with the first child's top equal to the top padding gives
     * false, so a refresh is allowed.
     */
    public boolean canChildScrollUp() {
        // SDK 14 之前需要手动检测 AbsListView 的滚动位置
        if (Build.VERSION.SDK_INT < 14) {
            if (gvCarpoolingApplication instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) gvCarpoolingApplication;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return ViewCompat.canScrollVertically(gvCarpoolingApplication, -1) || gvCarpoolingApplication.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(gvCarpoolingApplication, -1);
        }
    }
    //endregion

    //region 请求数据

    /**
     * 请求我的拼车申请列表
     *
     * @param current_page int 请求列表当前页码
     */
    private void requestMyCarpoolingList(int current_page) {
        // The loading view stays up until the callback calls showContent.
        multiplestatusview.showLoading();
        new DyRequestGetCarPoolingListById(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                /// 请求完成时调用(通知Handler发送相应信息)
                Message msg = new Message();
                Bundle bundle = new Bundle();
                multiplestatusview.showContent();

                // A null result counts as a failed request; a non-null one is cast to the list
                // return type.
                if (obj != null) {
                    DyRequestGetCarPoolingListById.DyGetCarPoolingListReturn carpoolingListReturn
                            = (DyRequestGetCarPoolingListById.DyGetCarPoolingListReturn) obj;
                    // Code "2" is handled as a session ended on another device: the refresh
                    // indicator is stopped, the logout dialog opens, and no message is sent.
                    if (carpoolingListReturn.return_code.equals("2")) {
                        ptrLayout.refreshComplete();
                        showLoginOut();
                        return;
                    }
                    // showContent was already called above, so showEmpty here takes its place when
                    // page 1 has no rows; the list is still replaced below.
                    if (carpoolingListReturn.listCarPooling.size() == 0) {
                        multiplestatusview.showEmpty();
                    }
                    listPooling.clear();
                    listPooling.addAll(carpoolingListReturn.listCarPooling);
                    ptrLayout.refreshComplete();
                    dyCarpoolingGridViewAdapter.notifyDataSetChanged();
                } else {
                    // On failure the list is emptied, and the status view shows the error state
                    // when a network is connected and the no-network state when it is not.
                    listPooling.clear();
                    dyCarpoolingGridViewAdapter.notifyDataSetChanged();
                    if (DyNetUtils.isConnected(mCtx)) {
                        multiplestatusview.showError();
                    } else {
                        multiplestatusview.showNoNetwork();
                    }
                    ptrLayout.refreshComplete();
                    msg.what = CARPOOLING_LIST_MSG_ERR_HTTP_REQUEST_RETURN;
                    bundle.putString(MSG_KEY_ERR, "请求数据返回失败！");
                    msg.setData(bundle);
                }
                // On success msg.what stays at its default of 0, so the handler's default branch
                // ignores it and only failures produce a toast.
                mSwitchHandler.sendMessage(msg);
            }
        }, mEmployeeId, current_page);
    }

    //endregion

    //region Handler处理(处理请求返回信息)

    /**
     * 处理请求返回信息的Handler
     */
    @SuppressLint("HandlerLeak")
    Handler mSwitchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the failure code shows a toast, using the text placed in the bundle under
            // MSG_KEY_ERR.
            switch (msg.what) {
                case CARPOOLING_LIST_MSG_ERR_HTTP_REQUEST_RETURN:
                    String msgText = msg.getData().getString(MSG_KEY_ERR);
                    Toast.makeText(mCtx, msgText, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };
    //endregion

    //region ClickListener(列表单击/滑动监听)
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Loads the next page only when scrolling has stopped at the bottom and no page request is
     * running.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        /// 当不滚动时
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            /// 判断是否滚动到底部
            if (isBottom && !isLoadData) {
                // The page is raised before the request and kept in requestPage so the callback
                // can tell whether a reload replaced it in the meantime.
                currenPage += 1;
                mFootView.setVisibility(View.VISIBLE);
                isLoadData = true;
                final int requestPage = currenPage;
                new DyRequestGetCarPoolingListById(mCtx, new DyRequestCallback() {
                    @Override
                    public void onFinished(Object obj) {
                        // Page 1 was reloaded while this page loaded: its reply is dropped.
                        if (requestPage != currenPage) {
                            mFootView.setVisibility(View.GONE);
                            isLoadData = false;
                            return;
                        }
                        /// 请求完成时调用(通知Handler发送相应信息)
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        multiplestatusview.showContent();

                        if (obj != null) {
                            DyRequestGetCarPoolingListById.DyGetCarPoolingListReturn carpoolingListReturn
                                    = (DyRequestGetCarPoolingListById.DyGetCarPoolingListReturn) obj;
                            // The page increase is undone, so after signing in again the next
                            // bottom scroll asks for the same page.
                            if (carpoolingListReturn.return_code.equals("2")) {
                                mFootView.setVisibility(View.GONE);
                                isLoadData = false;
                                currenPage -= 1;
                                showLoginOut();
                                return;
                            }
                            mFootView.setVisibility(View.GONE);
                            // Later pages are appended after the rows already shown, not put in
                            // their place.
                            listPooling.addAll(carpoolingListReturn.listCarPooling);
                            dyCarpoolingGridViewAdapter.notifyDataSetChanged();
                            isLoadData = false;
                        } else {
                            mFootView.setVisibility(View.GONE);
                            // While connected, the rows already loaded stay visible and only the
                            // toast reports the failure; offline, the list is cleared and the
                            // no-network view is shown.
                            if (!DyNetUtils.isConnected(mCtx)) {
                                listPooling.clear();
                                dyCarpoolingGridViewAdapter.notifyDataSetChanged();
                                multiplestatusview.showNoNetwork();
                            }
                            ptrLayout.refreshComplete();
                            isLoadData = false;
                            // The page increase is undone so the next bottom scroll retries it: a
                            // failed page 2 sets currenPage back to 1, and the next load asks for
                            // 2 again.
                            currenPage -= 1;
                            msg.what = CARPOOLING_LIST_MSG_ERR_HTTP_REQUEST_RETURN;
                            bundle.putString(MSG_KEY_ERR, "请求数据返回失败！");
                            msg.setData(bundle);
                        }
                        mSwitchHandler.sendMessage(msg);
                    }
                }, mEmployeeId, currenPage);
            }
        }
    }

    /**
     * Confirming clears the tagAlias flag, calls JPushInterface.setAlias, removes the stored
     * EmployeeId and password, and opens DyStartActivity.
     */
    public void showLoginOut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
        builder.setTitle("溫馨提示").setIcon(R.drawable.girl).setMessage("您的账号在另一设备登录，请重新登陆").setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DyUtility.saveSharedPreferencesBoolean("tagAlias", false, mCtx);
                JPushInterface.setAlias(mCtx.getApplicationContext(), "", null);
                DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                DyUtility.clearSharedPreferencesString("user_password", mCtx);
                mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
            }
        }).show();
    }

    /**
     * totalItemCount includes the footer row. For example, 10 rows plus the footer give 11; with
     * the first visible index at 6 and 5 visible, 6 + 5 = 11, so isBottom is true.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        /// 计算是否滚动到最底行
        isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
    }
    //endregion
}
