/*
 * Builds the home screen of a side-menu activity and keeps its sections filled from the server.
 * onCreate reads per-feature flags from shared preferences, hides each section whose flag is "0",
 * and starts asynchronous requests for the banner, the news pager, carpool rows, hot news,
 * read-world items, cooked and goods recommendations, licence limits and weather. Each callback
 * clears and refills a list field, rebinds its adapter, or posts an error Message to
 * mSwitchHandler, which shows a toast. The same handler also steps the weather tickers,
 * auto-advances the news pager through a Runnable, resets the double-back exit flag and registers
 * the push alias. Opening either side menu repeats the section requests, and initSlmPanel must run
 * before any of them because it creates the lists, adapters and list views that the callbacks
 * write to.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyHome;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.magicwindow.MLinkAPIFactory;
import cn.magicwindow.Session;
import cn.magicwindow.mlink.annotation.MLinkDefaultRouter;

import com.garsavan.dayuanservice.App.Model.dyCarPoolingModel.DyRequestCarPoolingList;
import com.garsavan.dayuanservice.App.Model.dyHomeModel.DyGetCarLicenseLimitInfo;
import com.garsavan.dayuanservice.App.Model.dyHomeModel.DyGetHotNewsInfo;
import com.garsavan.dayuanservice.App.Model.dyHomeModel.DyGetRecommendedCooked;
import com.garsavan.dayuanservice.App.Model.dyHomeModel.DyGetRecommendedGoods;
import com.garsavan.dayuanservice.App.Model.dyHomeModel.DyGetWeatherInfo;
import com.garsavan.dayuanservice.App.Model.dyHomeModel.DyRequestBanner;
import com.garsavan.dayuanservice.App.Model.dyHomeModel.DyRequestNews;
import com.garsavan.dayuanservice.App.Model.dyHomeModel.DyRequestReadWorldInfo;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPassing.DyActivityCarPassingApply;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPooling.DyActivityCarPooling;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.DyCookContentsActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.DyCookedFoodActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh.DyFreshActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh.DyFreshContentsActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyPromotion.DyPromotionAcitivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyResidence.DyResidenceActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyServiceInfo.DyActivityServiceInfoMain;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyMarketActivity;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyHomeAdapter.DyBannerAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyHomeAdapter.DyCarPoolingAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyHomeAdapter.DyHotNewsAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyHomeAdapter.DyNewsAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyHomeAdapter.DyOneStopServiceAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyHomeAdapter.DyReadWorldAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyHomeAdapter.DyRecommendeCookedAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyHomeAdapter.DyRecommendeGoodsAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.App.Ui.XxCommon.utils.AutoVerticalScrollTextView;
import com.garsavan.dayuanservice.App.Ui.XxCommon.utils.AutoVerticalScrollTextViewCloudy;
import com.garsavan.dayuanservice.App.Ui.XxCommon.utils.MyVerticalViewPager;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyAlertDialog;
import com.garsavan.dayuanservice.Ctlib.Utils.DyNetUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.Ctlib.Utils.NetUtil;
import com.garsavan.dayuanservice.Ctlib.View.InternalIcon;
import com.garsavan.dayuanservice.Ctlib.View.MyGridView;
import com.garsavan.dayuanservice.Ctlib.View.MyListView;
import com.garsavan.dayuanservice.Ctlib.View.ScollView.CustomUpScrollView;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives network-change callbacks through NetBroadcastReceiver.netEventHandler, registered in
 * onCreate and removed in onDestroy. The annotation, together with the deferredRouter call in
 * onCreate, connects the activity to the mlink routing library.
 */
@MLinkDefaultRouter
public class DyActivitySlmPanelMain extends SlidingFragmentActivity implements NetBroadcastReceiver.netEventHandler {
    /**
     * Request code passed by both call-permission requests (carpool rows and service grid) and
     * matched in onRequestPermissionsResult, so both paths share one grant handler.
     */
    public static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

    Context mCtx = null;
    SlidingMenu sm;
    /**
     * Number for the pending phone call. It is written before the permission request so that
     * onRequestPermissionsResult can dial it after the user grants access, because the request
     * callback gets no other way to learn which row was chosen.
     */
    public String tel = "";
    CustomUpScrollView mLayoutMain = null;
    DySlmPanelRight mPanelViewRight = null;
    DySlmPanelLeft mPanelViewLeft = null;
    /**
     * Set on ACTION_DOWN and ACTION_MOVE by the banner touch listener and cleared on ACTION_UP;
     * BannerTimerTask reads it and skips its step while it is true.
     */
    boolean mIsUserTouched = false; //用户是否手动拖动了广告视窗
    ViewPager mViewPagerBanner = null;
    TextView mBannerNumView = null;
    /**
     * Written both by onPageSelected and by BannerTimerTask, so a manual swipe moves the point the
     * timer continues from.
     */
    int mBannerPosition = 0;
    /**
     * Stays 0 until showLoopedBanner receives a non-empty list; the timer task that takes a modulo
     * of it is only scheduled inside showLoopedBanner, after the size is set.
     */
    int mBannerSize = 0; //广告数量
    /**
     * Holds the single active banner task; showLoopedBanner cancels the previous one before
     * scheduling a new one, so each reload leaves one task stepping the pager.
     */
    BannerTimerTask mBannerTimerTask = null;
    /**
     * Created once in onCreate and reused for every banner reload; only the tasks scheduled on it
     * are replaced.
     */
    Timer mBannerTimer = null;
    /**
     * Used as both the initial delay and the period when the banner task is scheduled.
     */
    int mBannerTimeInterval = 5000; //5000毫秒，即5秒
    /**
     * An empty string stands for no logged-in user; it blocks the banner request, the alias
     * registration and several of the go methods, which show DyAlertDialog instead.
     */
    String employeeId = "";
    DyCarPoolingAdapter dyCarPoolingAdapter;
    DyNewsAdapter dyNewsAdapter;
    DyHotNewsAdapter dyHotNewsAdapter;
    DyReadWorldAdapter dyReadWorldAdapter;
    /**
     * Adapter for the recommended-cooked grid bound to gridView; it receives
     * dyGetRecommendedCookedBeanList.
     */
    DyRecommendeCookedAdapter dyRecommendeGoodsAdapter;
    DyBannerAdapter bannerAdapter;
    /**
     * Adapter for the recommended-goods grid bound to gridView3.
     */
    DyRecommendeGoodsAdapter dRecommendeGoodsAdapter;
    /**
     * Each of these lists is created in initSlmPanel and is later only cleared and refilled by its
     * request callback, so the adapter holding it keeps the same list object across reloads.
     */
    List<DyRequestCarPoolingList.DyCarPoolingListBean> listCarPooling;
    List<DyRequestBanner.DyBannerBean> listBanner;
    /**
     * Hot-news items shown in myListView.
     */
    List<DyGetHotNewsInfo.DyGetHotNewsInfoBean> list;
    List<DyRequestReadWorldInfo.DyRequestReadWorldInfoBean> dyRequestReadWorldInfoBeanList;
    List<DyGetRecommendedCooked.DyGetRecommendedCookedBean> dyGetRecommendedCookedBeanList;
    List<DyGetRecommendedGoods.DyGetRecommendedGoodsBean> dyGetRecommendedGoodsBeanList;
    List<DyOneServiceBean> oneServiceBeanList;
    MyListView myListView;
    MyListView myCarpoolListInformation;
    private RelativeLayout hotnews_layout;
    private RelativeLayout car_layout;
    private RelativeLayout cook_layout;
    private RelativeLayout market_layout;
    private RelativeLayout traffic_layout;
    private RelativeLayout read_world;
    private RelativeLayout weather_layout;
    TextView tv_Content;
    TextView tv_color2;
    private TextView tv_color_cooked;
    private TextView tv_cooked;
    TextView tv_topNewsList;
    TextView tv_readInfo;
    private TextView tv_market;
    private TextView mTv;
    MyGridView gridView;
    MyGridView gridView2, gridView3;
    AutoVerticalScrollTextViewCloudy tv_cloudy;
    AutoVerticalScrollTextView verticalScrollTextView;
    /**
     * Weather ticker texts: the temperature range at index 0 and the pm25 value at index 1. The
     * handler's message 199 picks the entry at number % length. While both arrays are still null,
     * or after a failed request leaves weatherList empty, that lookup throws, and the handler's
     * catch shows fallback text instead.
     */
    String[] weatherList;
    /**
     * Paired with weatherList by index: the weather description with the temperature, and the
     * "PM2.5" label with the pm25 value, so the two tickers switch in step.
     */
    String[] pmList;
    /**
     * Static flag for the double-back exit; exit() sets it and the EXIT message clears it two
     * seconds later.
     */
    static boolean isEx = false;
    private RelativeLayout service_layout;
    /**
     * Feature flags loaded from shared preferences in onCreate. At startup a value of "0" hides or
     * blocks a feature, while the menu-open reload only requests a section whose flag equals "1".
     */
    private String model_service, main_service;
    private String model_carPooling, main_newPooling;
    private String model_carPassing;
    private String model_cooked, main_cooked;
    private String model_superMarket, main_superMarket;
    private String main_news;
    private String main_read;
    private String model_register;
    private String model_fresh;

    /**
     * Vertical pager for the news items; the handler's Runnable advances it while it is on screen.
     */
    MyVerticalViewPager vp;
    /**
     * Tick counter for message 199; it only grows, and the modulo in the handler maps it onto the
     * two-entry ticker arrays.
     */
    private int number = 0;
    /**
     * Loop condition for the weather tick thread; onDestroy clears it so the thread ends after its
     * current sleep.
     */
    private boolean isRunning = true;
    /**
     * Created with the field so that the pager Runnable can read its size before the first news
     * reply arrives.
     */
    List<DyRequestNews.DyNewsBean> myListNews = new ArrayList<>();
    /**
     * Lets onWindowFocusChanged run its visibility-based focus setup only on the first focus gain.
     */
    private Boolean isFirst = true; //for tv_cloudy
    static final String MSG_KEY_ERR = "errMsg";
    /**
     * Also used as msg.what for banner and news failures; the handler reads the text under
     * MSG_KEY_ERR.
     */
    static final int HOME_MAIN_MSG_ERR_HTTP_REQUEST_RETURN = 2064; //http请求返回错误
    /**
     * The handler matches this value as the literal 2304.
     */
    static final int EXIT = 2304; //2秒后重置退出标志

    /**
     * Shared by the weather and traffic layouts. Each opens DyWebViewActivity with a fixed page
     * and title in the newsUrl and title extras; for any other id the Intent is built but not
     * started.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mCtx, DyWebViewActivity.class);
            switch (v.getId()){
                case R.id.weather_layout:
                    intent.putExtra("newsUrl","http://ali.tianqi.com/");
                    intent.putExtra("title","今日天气");
                    startActivity(intent);
                    break;
                case R.id.traffic_layout:
                    intent.putExtra("newsUrl","http://www.bjjtgl.gov.cn/zhuanti/10weihao/index.html");
                    intent.putExtra("title","限行提示");
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Order matters here: the view lookups and initSlmPanel must finish before initListInformation
     * and before any request callback touches the lists, adapters or list views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCtx = this;
        setContentView(R.layout.dy_home_layout_main);
        // Asks the mlink library to run any pending deferred route for this activity.
        MLinkAPIFactory.createAPI(DyActivitySlmPanelMain.this).deferredRouter();
        // Registers with the application-wide activity list so that SysApplication exit can close
        // it; onDestroy removes it again.
        SysApplication.getInstance().addActivity(this);
        mTv = (TextView) findViewById(R.id.textView);
        // Adds this activity as a network listener so onNetChange runs; the removal in onDestroy
        // keeps the static list from holding a finished activity.
        NetBroadcastReceiver.mListeners.add(this);
        // Loads each feature flag by its preference key; the show and hide decisions below and the
        // menu-open reloads compare these strings.
        model_service = DyUtility.loadSharedPreferencesString("model_service", this.mCtx);
        model_carPooling = DyUtility.loadSharedPreferencesString("model_carPooling", mCtx);
        model_carPassing = DyUtility.loadSharedPreferencesString("model_carPassing", mCtx);
        main_service = DyUtility.loadSharedPreferencesString("main_service", mCtx);
        main_newPooling = DyUtility.loadSharedPreferencesString("main_newPooling", mCtx);
        model_superMarket = DyUtility.loadSharedPreferencesString("model_superMarket", mCtx);
        model_cooked = DyUtility.loadSharedPreferencesString("model_cooked", mCtx);
        main_superMarket = DyUtility.loadSharedPreferencesString("main_superMarket", mCtx);//超市权限控制
        main_cooked = DyUtility.loadSharedPreferencesString("main_cooked", mCtx);
        main_news = DyUtility.loadSharedPreferencesString("main_news", mCtx);
        main_read = DyUtility.loadSharedPreferencesString("main_read", mCtx);
        model_register = DyUtility.loadSharedPreferencesString("model_register", mCtx);//户籍申请
        model_fresh = DyUtility.loadSharedPreferencesString("model_fresh", mCtx);//健康鲜蔬权限

        service_layout = (RelativeLayout) findViewById(R.id.service_layout);
        car_layout = (RelativeLayout) findViewById(R.id.car_layout);
        cook_layout = (RelativeLayout) findViewById(R.id.cook_layout);
        market_layout = (RelativeLayout) findViewById(R.id.market_layout);
        traffic_layout = (RelativeLayout) findViewById(R.id.traffic_layout);
        weather_layout = (RelativeLayout) findViewById(R.id.weather_layout);
        hotnews_layout = (RelativeLayout) findViewById(R.id.hotnews_layout);
        read_world = (RelativeLayout) findViewById(R.id.read_world);
        mLayoutMain = (CustomUpScrollView) findViewById(R.id.layout_main);
        tv_Content = (TextView) findViewById(R.id.tv_Content);
        tv_market = (TextView) findViewById(R.id.tv_market);
        tv_cooked = (TextView) findViewById(R.id.tv_cook);
        tv_color2 = (TextView) findViewById(R.id.tv_color2);
        tv_color_cooked = (TextView) findViewById(R.id.tv_color_cooked);
        tv_topNewsList = (TextView) findViewById(R.id.tv_topNewsList);
        tv_readInfo = (TextView) findViewById(R.id.tv_readInfo);
        vp = (MyVerticalViewPager) findViewById(R.id.tv_news1);
        gridView = (MyGridView) findViewById(R.id.grid_cook);
        // The single banner Timer; showLoopedBanner schedules tasks on it.
        mBannerTimer = new Timer();
        // Read before setAlias and the requests below because each of them takes employeeId.
        employeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        tv_cloudy = (AutoVerticalScrollTextViewCloudy) findViewById(R.id.tv_cloudy);
        initListenerWeather();
        // Registers the push alias when a user id exists and no earlier registration was recorded.
        setAlias();
        // Creates the list fields, adapters and list views that every later step here and every
        // request callback depends on.
        initSlmPanel(mLayoutMain);
        loadBanner();
        loadEntries();
        requestNestList();
        // A "0" flag hides the section and skips its request; any other value shows the section
        // and requests its data. The later blocks follow the same pattern.
        if (main_newPooling.equals("0")) {
            car_layout.setVisibility(View.GONE);
        } else {
            car_layout.setVisibility(View.VISIBLE);
            requestCarPoolingListInfo();
        }
        // Needs myCarpoolListInformation, which initSlmPanel assigned.
        initListInformation();
        if (main_news.equals("0")) {
            hotnews_layout.setVisibility(View.GONE);
            tv_topNewsList.setVisibility(View.GONE);
        } else {
            hotnews_layout.setVisibility(View.VISIBLE);
            tv_topNewsList.setVisibility(View.VISIBLE);
            initHotNews();
        }
        if (main_read.equals("0")) {
            read_world.setVisibility(View.GONE);
            tv_readInfo.setVisibility(View.GONE);
        } else {
            read_world.setVisibility(View.VISIBLE);
            tv_readInfo.setVisibility(View.VISIBLE);
            initReadWorld();
        }
        if (model_cooked.equals("0")) {
            cook_layout.setVisibility(View.GONE);
            tv_color_cooked.setVisibility(View.GONE);
        } else {
            cook_layout.setVisibility(View.VISIBLE);
            tv_color_cooked.setVisibility(View.VISIBLE);
            initRecommendedCooked();
        }
        if (model_superMarket.equals("0")) {
            market_layout.setVisibility(View.GONE);
            tv_color2.setVisibility(View.GONE);
        } else {
            market_layout.setVisibility(View.VISIBLE);
            tv_color2.setVisibility(View.VISIBLE);
            initRecommendedGoods();
        }
        // Licence limits and weather have no flag and are requested on every start.
        initVehicleRestrictions();
        initWeatherInfo();
        // This branch sets tv_color2's visibility as well, after the supermarket block already set
        // it, so the service flag decides its final state.
        if (main_service.equals("0")) {
            service_layout.setVisibility(View.GONE);
            tv_color2.setVisibility(View.GONE);
        } else {
            service_layout.setVisibility(View.VISIBLE);
            tv_color2.setVisibility(View.VISIBLE);
            initOneStopService();
        }
    }

    /**
     * Both layouts share onClickListener, which chooses the page by view id.
     */
    private void initListenerWeather(){
        traffic_layout.setOnClickListener(onClickListener);
        weather_layout.setOnClickListener(onClickListener);
    }

    //推荐菜品
    private void initRecommendedCooked() {
        // A null result posts message 600, which reuses the goods error key, so the handler shows
        // the same toast for either recommendation failure.
        new DyGetRecommendedCooked(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object result) {
                if (result != null) {
                    DyGetRecommendedCooked.DyGetRecommendedCookedReturn dyGetRecommendedGoodsReturn = (DyGetRecommendedCooked.DyGetRecommendedCookedReturn) result;
                    // Clears and refills the shared list rather than replacing it, keeping the
                    // adapter's reference valid.
                    dyGetRecommendedCookedBeanList.clear();
                    dyGetRecommendedCookedBeanList.addAll(dyGetRecommendedGoodsReturn.list);
                    initRecommendedCookedList(dyGetRecommendedCookedBeanList);
                } else {
                    Message msg = new Message();
                    Bundle b = new Bundle();// 存放数据
                    msg.what = 600;
                    b.putString("dyGetRecommendedGoodsErr", "请求数据返回失败！");
                    msg.setData(b);
                    mSwitchHandler.sendMessage(msg);
                }

            }
        }, employeeId);
    }

    //推荐菜品List
    private void initRecommendedCookedList(List<DyGetRecommendedCooked.DyGetRecommendedCookedBean> list) {
        // The adapter, empty view and click listener are bound again on each reload; the listener
        // captures the list passed in, which is the shared field.
        dyRecommendeGoodsAdapter.setData(list);
        gridView.setAdapter(dyRecommendeGoodsAdapter);
        gridView.setEmptyView(tv_cooked);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a connection only a no-network toast is shown and the detail screen is
                // not opened.
                if (DyNetUtils.isConnected(mCtx)) {
                    Intent intent = new Intent(mCtx, DyCookContentsActivity.class);
                    Bundle bundle = new Bundle();
                    DyGetRecommendedCooked.DyGetRecommendedCookedBean dyGetRecommendedGoodsBean = list.get(position);
                    // Copies the recommended bean into a parcelable DyGoodsItem so the detail
                    // activity receives it under the "goods" key, with the prices converted
                    // through Double.valueOf.
                    DyGoodsItem goods = new DyGoodsItem();
                    goods.goods_price_new = Double.valueOf(dyGetRecommendedGoodsBean.goods_price_new);
                    goods.goods_price_old = Double.valueOf(dyGetRecommendedGoodsBean.goods_price_old);
                    goods.goods_name = dyGetRecommendedGoodsBean.goods_name;
                    goods.goods_id = dyGetRecommendedGoodsBean.goods_id;
                    goods.goods_pic = dyGetRecommendedGoodsBean.goods_pic;
                    goods.goods_surplus = dyGetRecommendedGoodsBean.goods_surplus;
                    goods.goods_type = dyGetRecommendedGoodsBean.goods_type;
                    bundle.putParcelable("goods", goods);
                    // Both recommendation grids pass "3" as the market value; the goods grid also
                    // passes a shopId.
                    bundle.putString("market", "3");
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    DyToastUtils.showShort(mCtx, getString(R.string.nonet));
                }
            }
        });
    }

    //生活广角
    private void initReadWorld() {
        // A reply with an empty list is treated as a failure and posts 666. On success the message
        // is sent with what 0, which only runs the handler's shared prologue.
        new DyRequestReadWorldInfo(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object result) {
                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                if (result != null) {
                    DyRequestReadWorldInfo.DyRequestReadWorldInfoReturn dyRequestReadWorldInfoReturn = (DyRequestReadWorldInfo.DyRequestReadWorldInfoReturn) result;
                    if (dyRequestReadWorldInfoReturn.list.size() > 0) {
                        dyRequestReadWorldInfoBeanList.clear();
                        dyRequestReadWorldInfoBeanList.addAll(dyRequestReadWorldInfoReturn.list);
                        initReadWorldInfo(dyRequestReadWorldInfoBeanList);
                    } else {
                        msg.what = 666;
                        b.putString("dyRequestReadWorldInfoErr", "生活广角数据返回失败！");
                        msg.setData(b);
                    }
                } else {
                    msg.what = 666;
                    b.putString("dyRequestReadWorldInfoErr", "生活广角数据返回失败！");
                    msg.setData(b);
                }
                // Sent in every case; on success msg.what keeps its default 0.
                mSwitchHandler.sendMessage(msg);
            }
        }, employeeId, "4");
    }

    //生活广角List
    private void initReadWorldInfo(final List<DyRequestReadWorldInfo.DyRequestReadWorldInfoBean> list) {
        // Tapping an item opens DyWebViewActivity with that item's url and title.
        dyReadWorldAdapter.setData(list);
        gridView2.setAdapter(dyReadWorldAdapter);
        gridView2.setEmptyView(tv_readInfo);
        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mCtx, DyWebViewActivity.class);
                intent.putExtra("newsUrl", list.get(position).url);
                intent.putExtra("title", list.get(position).title);
                startActivity(intent);
            }
        });
    }

    //便民服务
    private void initOneStopService() {
        // Builds four fixed service entries locally instead of requesting them; the click handler
        // reads the number to call from each entry's oS_Phone.
        MyGridView gridView = (MyGridView) findViewById(R.id.grid_serviceInfo);
        oneServiceBeanList = new ArrayList<>();
        DyOneServiceBean oneServiceBean = new DyOneServiceBean(R.drawable.binguan, "宾馆", "1000");
        DyOneServiceBean oneServiceBean2 = new DyOneServiceBean(R.drawable.youyong, "游泳馆", "60000001");
        DyOneServiceBean oneServiceBean3 = new DyOneServiceBean(R.drawable.yumao, "羽毛球馆", "60000002");
        DyOneServiceBean oneServiceBean4 = new DyOneServiceBean(R.drawable.shitang, "食堂", "60000003");
        oneServiceBeanList.add(oneServiceBean);
        oneServiceBeanList.add(oneServiceBean2);
        oneServiceBeanList.add(oneServiceBean3);
        oneServiceBeanList.add(oneServiceBean4);
        DyOneStopServiceAdapter dyOneStopServiceAdapter = new DyOneStopServiceAdapter(mCtx, oneServiceBeanList);
        gridView.setAdapter(dyOneStopServiceAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Asks for confirmation before calling; only the positive button goes on to check
                // the call permission.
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
                                // There are three outcomes. With the permission already granted
                                // the number is dialed at once. If Android reports that a
                                // rationale should be shown, a toast appears and the app's details
                                // settings page opens. Otherwise tel is stored and the runtime
                                // permission is requested.
                                if (ContextCompat.checkSelfPermission(mCtx,
                                        Manifest.permission.CALL_PHONE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    // 判断用户是否拒绝过你的权限申请,这个在第一次点拒绝没用
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(DyActivitySlmPanelMain.this, Manifest.permission.CALL_PHONE)) {
                                        //去提示用户开启权限
                                        DyToastUtils.showLong(mCtx, "请授权！");
                                        Intent intent = new Intent(
                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package",
                                                mCtx.getPackageName(), null);
                                        intent.setData(uri);
                                        mCtx.startActivity(intent);
                                    } else {
                                        //请求拨打电话权限
                                        tel = oneServiceBeanList.get(position).oS_Phone;
                                        ActivityCompat.requestPermissions(DyActivitySlmPanelMain.this,
                                                new String[]{Manifest.permission.CALL_PHONE},
                                                MY_PERMISSIONS_REQUEST_CALL_PHONE);
                                    }
                                } else {
                                    //有该权限，直接执行你的获取逻辑
                                    CallPhone(oneServiceBeanList.get(position).oS_Phone);
                                }
                            }
                        })
                        .show();
            }
        });
    }

    //查询天气
    private void initWeatherInfo() {
        // On success the tickers start at index 0 of the new arrays. On failure weatherList
        // becomes empty and message 900 is posted; the handler has no case for 900, so only its
        // shared prologue runs.
        verticalScrollTextView = (AutoVerticalScrollTextView) findViewById(R.id.tv_weather);
        new DyGetWeatherInfo(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object result) {
                if (result != null) {
                    DyGetWeatherInfo.DyGetWeatherInfoReturn dyGetWeatherInfoReturn = (DyGetWeatherInfo.DyGetWeatherInfoReturn) result;
                    // For example, templow "3" and temphigh "10" give "3-10℃" at index 0 and the
                    // pm25 value at index 1.
                    weatherList = new String[]{dyGetWeatherInfoReturn.templow + "-" + dyGetWeatherInfoReturn.temphigh + "℃", dyGetWeatherInfoReturn.pm25};
                    pmList = new String[]{dyGetWeatherInfoReturn.weather, "PM2.5"};
                    tv_cloudy.setText(pmList[0]);
                    verticalScrollTextView.setText(weatherList[0]);
                } else {
                    Message msg = new Message();
                    Bundle b = new Bundle();// 存放数据
                    weatherList = new String[]{};
                    msg.what = 900;
                    b.putString("dyGetWeatherInfo", "请求数据返回失败！");
                    msg.setData(b);
                    mSwitchHandler.sendMessage(msg);
                }
            }
        }, employeeId);
        // Starts a background loop that sends message 199 every 5 seconds until onDestroy clears
        // isRunning; the handler then advances both tickers on the main thread.
        new Thread() {
            public void run() {
                while (isRunning) {
                    SystemClock.sleep(5000);
                    mSwitchHandler.sendEmptyMessage(199);
                }
            }
        }.start();
    }

    //限行规则
    private void initVehicleRestrictions() {
        // Final so the callback can write the result into this TextView.
        final TextView tv = (TextView) findViewById(R.id.tv_car);
        new DyGetCarLicenseLimitInfo(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object result) {
                if (result != null) {
                    DyGetCarLicenseLimitInfo.DyGetCarLicenseLimitInfoReturn dyGetCarLicenseLimitInfoReturn = (DyGetCarLicenseLimitInfo.DyGetCarLicenseLimitInfoReturn) result;
                    // Replaces the character 和 with a slash, so "3和8" is shown as "3/8".
                    tv.setText(dyGetCarLicenseLimitInfoReturn.number.replace("和", "/"));
                } else {
                    Message msg = new Message();
                    Bundle b = new Bundle();// 存放数据
                    // The handler has no case for 800, so this failure only runs its shared
                    // prologue and shows no toast.
                    msg.what = 800;
                    b.putString("dyGetCarLicenseLimitInfo", "请求数据返回失败！");
                    msg.setData(b);
                    mSwitchHandler.sendMessage(msg);
                }

            }
        }, employeeId);
    }

    //查询头条新闻
    private void initHotNews() {
        // On failure it posts 700, which the handler does not match, so no toast is shown.
        new DyGetHotNewsInfo(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object result) {
                if (result != null) {
                    DyGetHotNewsInfo.DyGetHotNewsInfoReturn dyGetHotNewsInfoReturn = (DyGetHotNewsInfo.DyGetHotNewsInfoReturn) result;
                    list.clear();
                    list.addAll(dyGetHotNewsInfoReturn.list);
                    getHotNewsList(list);
                } else {
                    Message msg = new Message();
                    Bundle b = new Bundle();// 存放数据
                    msg.what = 700;
                    b.putString("dyGetHotNewsInfoErr", "请求数据返回失败！");
                    msg.setData(b);
                    mSwitchHandler.sendMessage(msg);
                }
            }
        }, employeeId, "4");
    }

    //加载头条新闻List
    private void getHotNewsList(final List<DyGetHotNewsInfo.DyGetHotNewsInfoBean> list) {
        // Every hot-news item opens DyWebViewActivity with its url and the same fixed title.
        dyHotNewsAdapter.setData(list);
        myListView.setAdapter(dyHotNewsAdapter);
        myListView.setEmptyView(tv_topNewsList);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mCtx, DyWebViewActivity.class);
                intent.putExtra("newsUrl", list.get(position).url);
                intent.putExtra("title", "外部资讯");
                startActivity(intent);
            }
        });
    }

    //查询推荐商品
    private void initRecommendedGoods() {
        // A null result posts 600, and the handler toasts the text stored under
        // dyGetRecommendedGoodsErr.
        new DyGetRecommendedGoods(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object result) {
                if (result != null) {
                    DyGetRecommendedGoods.DyGetRecommendedGoodsReturn dyGetRecommendedGoodsReturn = (DyGetRecommendedGoods.DyGetRecommendedGoodsReturn) result;
                    dyGetRecommendedGoodsBeanList.clear();
                    dyGetRecommendedGoodsBeanList.addAll(dyGetRecommendedGoodsReturn.list);
                    initRecommendedGoodsList(dyGetRecommendedGoodsBeanList);
                } else {
                    Message msg = new Message();
                    Bundle b = new Bundle();// 存放数据
                    msg.what = 600;
                    b.putString("dyGetRecommendedGoodsErr", "请求数据返回失败！");
                    msg.setData(b);
                    mSwitchHandler.sendMessage(msg);
                }
            }
        }, employeeId, "1");
    }

    //加载推荐商品List
    private void initRecommendedGoodsList(final List<DyGetRecommendedGoods.DyGetRecommendedGoodsBean> list) {
        // Items open DyFreshContentsActivity when a connection exists; otherwise a no-network
        // toast is shown.
        dRecommendeGoodsAdapter.setData(list);
        gridView3.setAdapter(dRecommendeGoodsAdapter);
        gridView3.setEmptyView(tv_market);
        gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (DyNetUtils.isConnected(mCtx)) {
                    Intent intent = new Intent(mCtx, DyFreshContentsActivity.class);
                    Bundle bundle = new Bundle();
                    DyGetRecommendedGoods.DyGetRecommendedGoodsBean dyGetRecommendedGoodsBean = list.get(position);
                    DyGoodsItem goods = new DyGoodsItem();
                    goods.goods_price_new = Double.valueOf(dyGetRecommendedGoodsBean.goods_price_new);
                    goods.goods_price_old = Double.valueOf(dyGetRecommendedGoodsBean.goods_price_old);
                    goods.goods_name = dyGetRecommendedGoodsBean.goods_name;
                    goods.goods_id = dyGetRecommendedGoodsBean.goods_id;
                    goods.goods_pic = dyGetRecommendedGoodsBean.goods_pic;
                    goods.goods_surplus = dyGetRecommendedGoodsBean.goods_surplus;
                    bundle.putParcelable("goods", goods);
                    bundle.putString("market", "3");
                    bundle.putString("shopId", "1");
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    DyToastUtils.showShort(mCtx, getString(R.string.nonet));
                }
            }
        });
    }

    //请求拼车资料接口
    private void requestCarPoolingListInfo() {
        // A return_code of "2" shows the logged-out dialog and returns before any message is
        // posted. A null or empty list leaves the previous rows and adapter untouched, and a null
        // result posts 300.
        new DyRequestCarPoolingList(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object result) {
                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                if (result != null) {
                    DyRequestCarPoolingList.DyCarPoolingListReturn carpoolingListReturn = (DyRequestCarPoolingList.DyCarPoolingListReturn) result;
                    // Compared with equals on return_code, so return_code must be present in every
                    // non-null reply.
                    if (carpoolingListReturn.return_code.equals("2")) {
                        showLoginOut();
                        return;
                    }
                    if (carpoolingListReturn.listCarPooling != null && carpoolingListReturn.listCarPooling.size() > 0) {
                        listCarPooling.clear();
                        listCarPooling.addAll(carpoolingListReturn.listCarPooling);
                        dyCarPoolingAdapter.setData(listCarPooling);
                        myCarpoolListInformation.setAdapter(dyCarPoolingAdapter);
                        myCarpoolListInformation.setEmptyView(tv_Content);
                    }
                } else {
                    msg.what = 300;
                    b.putString("carPoolingErr", "请求数据返回失败！");
                    msg.setData(b);
                }
                // On success msg.what is still 0, so only the handler's prologue runs.
                mSwitchHandler.sendMessage(msg);
            }
        }, employeeId, 1);
    }

    /**
     * A null result posts a message with what 0, so no error is shown. A failure while casting or
     * copying the list is caught and posted as HOME_MAIN_MSG_ERR_HTTP_REQUEST_RETURN with the text
     * under MSG_KEY_ERR.
     */
    private void requestNestList() {
        new DyRequestNews(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object result) {
                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                if (result != null) {
                    try {
                        DyRequestNews.DyNewsReturn dyNewsReturn = (DyRequestNews.DyNewsReturn) result;
                        myListNews.clear();
                        // Refills myListNews in place because the pager Runnable reads its size to
                        // know when to wrap.
                        myListNews.addAll(dyNewsReturn.listNews);
                        initNewsList(myListNews);
                    } catch (Exception e) {
                        msg.what = HOME_MAIN_MSG_ERR_HTTP_REQUEST_RETURN;
                        b.putString(MSG_KEY_ERR, "请求数据返回失败！");
                        msg.setData(b);
                    }
                }
                mSwitchHandler.sendMessage(msg);
            }
        }, employeeId);
    }

    /**
     * Rebinds the pager adapter on each reload; advancing the pager is left to the handler's
     * Runnable.
     */
    private void initNewsList(final List<DyRequestNews.DyNewsBean> listNews) {
        dyNewsAdapter.setData(listNews);
        vp.setAdapter(dyNewsAdapter);
    }

    /**
     * The call button's listener is attached only when its row is tapped. tel keeps the number
     * whose call asked for the permission, and onRequestPermissionsResult dials tel after a grant.
     */
    private void initListInformation() {
        // The row bean is taken from the adapter through parent.getItemAtPosition, and tel is set
        // as soon as a row is tapped.
        myCarpoolListInformation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final DyRequestCarPoolingList.DyCarPoolingListBean itemAtPosition = (DyRequestCarPoolingList.DyCarPoolingListBean) parent.getItemAtPosition(position);
                tel = itemAtPosition.telephone;
                // Each row tap replaces the call button's listener for that row view, so the
                // button only responds once its row has been tapped.
                Button btn = (Button) view.findViewById(R.id.iv_call);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set again when the button is pressed, because another row may have been
                        // tapped in between and overwritten tel.
                        tel = itemAtPosition.telephone;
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
                                        // Same three-way permission handling as the service grid,
                                        // except that tel was already set before the dialog
                                        // opened, so the request branch need not store it.
                                        if (ContextCompat.checkSelfPermission(DyActivitySlmPanelMain.this,
                                                Manifest.permission.CALL_PHONE)
                                                != PackageManager.PERMISSION_GRANTED) {
                                            // 判断用户是否拒绝过你的权限申请,这个在第一次点拒绝没用
                                            if (ActivityCompat.shouldShowRequestPermissionRationale(DyActivitySlmPanelMain.this, Manifest.permission.CALL_PHONE)) {
                                                //去提示用户开启权限
                                                DyToastUtils.showLong(DyActivitySlmPanelMain.this, "请授权！");
                                                Intent intent = new Intent(
                                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.fromParts("package",
                                                        getPackageName(), null);
                                                intent.setData(uri);
                                                startActivity(intent);
                                            } else {
                                                //请求拨打电话权限
                                                ActivityCompat.requestPermissions(DyActivitySlmPanelMain.this,
                                                        new String[]{Manifest.permission.CALL_PHONE},
                                                        MY_PERMISSIONS_REQUEST_CALL_PHONE);
                                            }
                                        } else {
                                            //有该权限，直接执行你的获取逻辑
                                            CallPhone(tel);
                                        }
                                    }
                                })
                                .show();
                    }
                });
            }
        });
    }

    /**
     * ACTION_CALL dials at once without the dialer screen, which is why both callers check
     * CALL_PHONE first; str "123" becomes the URI "tel:123".
     */
    private void CallPhone(String str) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + str);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Sets up both side menus, wires their open listeners to reload the home sections, and creates
     * the lists, adapters and views that the request callbacks use.
     */
    private void initSlmPanel(CustomUpScrollView layoutMain) {
        sm = this.getSlidingMenu();
        sm.setOffsetFadeDegree(0.4f);
        // LEFT_RIGHT enables both a primary menu and a secondary menu; the full-screen touch mode
        // lets a drag anywhere above them open a menu.
        sm.setMode(SlidingMenu.LEFT_RIGHT); // 双侧侧滑
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN); // 侧滑方式
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeEnabled(true);
        sm.setFadeDegree(0.38f);
        // The primary menu uses the left layout and the secondary menu the right layout; the
        // fragments added below go into containers inside these layouts.
        setBehindContentView(R.layout.dy_home_layout_left);
        sm.setSecondaryMenu(R.layout.dy_home_layout_right);
        Button btnLeft = (Button) findViewById(R.id.btn_left);
        // The left button toggles the primary menu, while the right button only opens the
        // secondary menu.
        btnLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getSlidingMenu().toggle();
            }
        });
        Button btnRight = (Button) layoutMain.findViewById(R.id.btn_right);
        btnRight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getSlidingMenu().showSecondaryMenu();
            }
        });
        // Opening the secondary menu reloads the banner and news and, for each section whose flag
        // is exactly "1", its data. The primary menu's listener below does the same.
        sm.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() { // 注册监听器
            @Override
            public void onOpen() {
                //每次打开菜单时重新加载界面数据
                loadBanner();
                requestNestList();
                if (main_newPooling.equals("1"))
                    requestCarPoolingListInfo();
                if (main_news.equals("1"))
                    initHotNews();
                if (main_read.equals("1"))
                    initReadWorld();
                if (model_cooked.equals("1"))
                    initRecommendedCooked();
                if (model_superMarket.equals("1"))
                    initRecommendedGoods();
            }
        });
        // Same reload as the secondary listener, so opening either menu refreshes the home page.
        sm.setOnOpenListener(new SlidingMenu.OnOpenListener() { // 注册监听器
            @Override
            public void onOpen() {
                //每次打开菜单时重新加载界面数据
                loadBanner();
                requestNestList();
                if (main_newPooling.equals("1"))
                    requestCarPoolingListInfo();
                if (main_news.equals("1"))
                    initHotNews();
                if (main_read.equals("1"))
                    initReadWorld();
                if (model_cooked.equals("1"))
                    initRecommendedCooked();
                if (model_superMarket.equals("1"))
                    initRecommendedGoods();
            }
        });
        mPanelViewLeft = new DySlmPanelLeft();
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved, at the cost of not restoring it in that case.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.panel_view_left, mPanelViewLeft)
                .commitAllowingStateLoss();
        mPanelViewRight = new DySlmPanelRight();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.panel_view_right, mPanelViewRight)
                .commitAllowingStateLoss();
        // The lists are created here, before onCreate starts any request, so callbacks can clear
        // and refill them.
        listBanner = new ArrayList<>();
        listCarPooling = new ArrayList<>();
        list = new ArrayList<>();
        dyRequestReadWorldInfoBeanList = new ArrayList<>();
        dyGetRecommendedCookedBeanList = new ArrayList<>();
        dyGetRecommendedGoodsBeanList = new ArrayList<>();
        // Reads the same preference key as onCreate did.
        employeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        // Assigned here and used by initListInformation and the carpool callback; both run after
        // this method.
        myCarpoolListInformation = (MyListView) mLayoutMain.findViewById(R.id.myCarpoolListInformation);
        // Keeps the carpool list from taking focus.
        myCarpoolListInformation.setFocusable(false);
        dyCarPoolingAdapter = new DyCarPoolingAdapter(mCtx);
        dyNewsAdapter = new DyNewsAdapter(mCtx);
        myListView = (MyListView) findViewById(R.id.topNewsList);
        dyHotNewsAdapter = new DyHotNewsAdapter(mCtx);
        gridView2 = (MyGridView) findViewById(R.id.grid_readInfo);
        dyReadWorldAdapter = new DyReadWorldAdapter(mCtx);
        mBannerNumView = (TextView) findViewById(R.id.img_num);
        mViewPagerBanner = (ViewPager) findViewById(R.id.view_pager_banner);
        bannerAdapter = new DyBannerAdapter(mCtx);
        sm.addIgnoredView(mViewPagerBanner); //忽略广告视图子控件与父容器间的滑动
        // Only records whether a finger is on the banner; returning false leaves the swipe to the
        // ViewPager. The flag is cleared on ACTION_UP alone.
        mViewPagerBanner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE: {
                        mIsUserTouched = true;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        mIsUserTouched = false;
                        break;
                    }
                }
                return false;
            }
        });
        // The cooked and goods adapters are created last; their request callbacks arrive later and
        // rely on them.
        dyRecommendeGoodsAdapter = new DyRecommendeCookedAdapter(mCtx);
        gridView3 = (MyGridView) findViewById(R.id.grid_market);
        dRecommendeGoodsAdapter = new DyRecommendeGoodsAdapter(mCtx);
    }

    //周边信息
    public void goServiceInfo() {
        // Needs a logged-in user, otherwise DyAlertDialog is shown. The start is delayed by 500 ms
        // and the connection is checked when the delay ends, so a network drop during the delay
        // shows the no-network toast. goCarpassingApply, goCarpooling and goSuperMarket follow the
        // same pattern.
        if (!employeeId.equals("")) {
            // new Handler() binds to the calling thread's looper; callers here run on the main
            // thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (DyNetUtils.isConnected(mCtx)) {
                        Intent intent = new Intent();
                        intent.setClass(DyActivitySlmPanelMain.this, DyActivityServiceInfoMain.class);
                        startActivity(intent);
                    } else {
                        DyToastUtils.showShort(mCtx, getString(R.string.nonet));
                    }
                }
            }, 500);
        } else {
            DyAlertDialog.getInstance().ShowDialog(mCtx);
        }
    }

    //访车申入
    public void goCarpassingApply() {
        // Same login, delay and network pattern as goServiceInfo, opening
        // DyActivityCarPassingApply.
        if (!employeeId.equals("")) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (DyNetUtils.isConnected(mCtx)) {
                        Intent intent = new Intent();
                        intent.setClass(DyActivitySlmPanelMain.this, DyActivityCarPassingApply.class);
                        startActivity(intent);
                    } else {
                        DyToastUtils.showShort(mCtx, getString(R.string.nonet));
                    }
                }
            }, 500);
        } else {
            DyAlertDialog.getInstance().ShowDialog(mCtx);
        }
    }

    //内部拼车
    public void goCarpooling() {
        // Same login, delay and network pattern as goServiceInfo, opening DyActivityCarPooling.
        if (!employeeId.equals("")) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (DyNetUtils.isConnected(mCtx)) {
                        Intent intent = new Intent();
                        intent.setClass(DyActivitySlmPanelMain.this, DyActivityCarPooling.class);
                        startActivity(intent);
                    } else {
                        DyToastUtils.showShort(mCtx, getString(R.string.nonet));
                    }
                }
            }, 500);
        } else {
            DyAlertDialog.getInstance().ShowDialog(mCtx);
        }
    }

    /**
     * Called from onCreate and from both menu-open listeners.
     */
    private void loadBanner() {
        requestLoopImgsBanner();
    }

    /**
     * Without a user id it shows the login dialog instead of requesting, so each menu open repeats
     * that dialog. An empty banner reply keeps the current banner and posts a message with what 0.
     */
    public void requestLoopImgsBanner() {
        if (!employeeId.equals("")) {
            new DyRequestBanner(mCtx, new DyRequestCallback() {
                @Override
                public void onFinished(Object result) {
                    Message msg = new Message();
                    Bundle b = new Bundle();// 存放数据
                    if (result != null) {
                        DyRequestBanner.DyBannerReturn bannerReturn = (DyRequestBanner.DyBannerReturn) result;
                        // Only a non-empty list reaches showLoopedBanner, which keeps mBannerSize
                        // above zero for the timer's modulo.
                        if (bannerReturn.listBanner.size() > 0) {
                            listBanner.clear();
                            listBanner.addAll(bannerReturn.listBanner);
                            showLoopedBanner(listBanner);
                        }
                    } else {
                        msg.what = HOME_MAIN_MSG_ERR_HTTP_REQUEST_RETURN;
                        b.putString(MSG_KEY_ERR, "请求数据返回失败！");
                        msg.setData(b);
                    }
                    mSwitchHandler.sendMessage(msg);
                }
            }, employeeId);
        } else {
            DyAlertDialog.getInstance().ShowDialog(this);
        }
    }

    //获取屏幕分辨率
    public static Point getScreenMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        return new Point(w_screen, h_screen);
    }

    //查看组件是否在可视区域内
    public static Boolean checkIsVisible(Context context, View view) {
        int screenWidth = getScreenMetrics(context).x; // 屏幕宽（像素，如：480px）
        int screenHeight = getScreenMetrics(context).y; // 屏幕高（像素，如：800p）
        Rect rect = new Rect(0, 0, screenWidth, screenHeight);
        int location[] = new int[2];
        view.getLocationInWindow(location);
        if (view.getLocalVisibleRect(rect)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * On the first focus gain each ticker and the pager request focus only if it is visible, and
     * otherwise lose focusability. On every later focus change the weather ticker takes focus and
     * the other two become unfocusable.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // isFirst is cleared at the end of this block, so the visibility checks run only once.
        if (hasFocus && isFirst) {
            if (checkIsVisible(DyActivitySlmPanelMain.this, tv_cloudy))
                tv_cloudy.requestFocus();
            else tv_cloudy.setFocusable(false);
            if (checkIsVisible(DyActivitySlmPanelMain.this, vp))
                vp.requestFocus();
            else vp.setFocusable(false);
            if (checkIsVisible(DyActivitySlmPanelMain.this, verticalScrollTextView))
                verticalScrollTextView.requestFocus();
            else tv_cloudy.setFocusable(false);
            isFirst = false;
        } else {
            tv_cloudy.setFocusable(false);
            verticalScrollTextView.requestFocus();
            vp.setFocusable(false);
        }
    }


    /**
     * Repeats the network check on each resume because changes broadcast while paused still reach
     * onNetChange, but mTv must be correct when the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // A NetUtil state of 0 shows mTv and any other value hides it; onNetChange applies the
        // same rule.
        if (NetUtil.getNetworkState(this) == 0) {
            mTv.setVisibility(View.VISIBLE);
        } else {
            mTv.setVisibility(View.GONE);
        }
    }

    /**
     * Called from NetBroadcastReceiver through the listener list this activity joined in onCreate.
     */
    @Override
    public void onNetChange() {
        // 网络发生变化的时候，我们会收到这个回调，在这边更新
        if (NetUtil.getNetworkState(this) == 0) {
            mTv.setVisibility(View.VISIBLE);
        } else {
            mTv.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the list screen that belongs to the clicked view id; for any other id the Intent is
     * left unused.
     */
    public void jump(View v) {
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.dt_cooklayout:
                i.setClass(mCtx, DyCookedFoodActivity.class);
                startActivity(i);
                break;
            case R.id.dt_marketlayout:
                i.setClass(mCtx, DyFreshActivity.class);
                startActivity(i);
                break;
            case R.id.dt_readlayout:
                i.setClass(mCtx, DyReadWorldActivity.class);
                startActivity(i);
                break;
            case R.id.dt_newslayout:
                i.setClass(mCtx, DyTopNewsActivity.class);
                startActivity(i);
                break;
        }
    }

    /**
     * Binds the new banner list, resets the counter to "1/N" and restarts the auto-advance task.
     */
    private void showLoopedBanner(List<DyRequestBanner.DyBannerBean> listBannerBean) {
        mBannerSize = listBannerBean.size(); //根据广告数量判断跳动
        bannerAdapter.setData(listBannerBean);
        mViewPagerBanner.setAdapter(bannerAdapter);
        mBannerNumView.setText("1/" + mBannerSize);
        // Cancelling the old task before scheduling the new one keeps a single task stepping the
        // pager after a reload.
        if (mBannerTimerTask != null) {
            mBannerTimerTask.cancel();
        }
        mBannerTimerTask = new BannerTimerTask();
        // Runs on the Timer thread, first after 5 seconds and then every 5 seconds.
        mBannerTimer.schedule(mBannerTimerTask, mBannerTimeInterval, mBannerTimeInterval);
        mViewPagerBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mBannerPosition = position; //记录广告的坐标
                // With 4 banners, position 2 shows "3/4"; any position at or past the size shows
                // "1/4".
                if (position < mBannerSize) {
                    mBannerNumView.setText((position + 1) + "/" + mBannerSize);
                } else {
                    mBannerNumView.setText("1/" + mBannerSize);
                }
            }
        });
    }

    /**
     * Sets up eight entry icons. Each one records an analytics event through TCAgent, then either
     * shows a no-permission toast when its flag is "0" or calls its go method. Each block's label,
     * image, flag and target are the ones set in that block, whatever the local variable is
     * called.
     */
    private void loadEntries() {
        InternalIcon servicInfoIcon = (InternalIcon) findViewById(R.id.entry_service_info);
        servicInfoIcon.setIconImage(BitmapFactory.decodeResource(getResources(), R.mipmap.dy_shop));
        servicInfoIcon.setIconName("周边信息");
        servicInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event label and the number passed with it identify this icon in the
                // analytics.
                TCAgent.onEvent(DyActivitySlmPanelMain.this, "周边信息点击量", "1",new HashMap<String, Object>());
                if (model_service.equals("0")) DyToastUtils.showShort(mCtx,getString(R.string.nopermission));
                else
                    goServiceInfo();
            }
        });
        InternalIcon carPassingIcon = (InternalIcon) findViewById(R.id.entry_car_passing);
        carPassingIcon.setIconImage(BitmapFactory.decodeResource(getResources(), R.mipmap.dy_deli));
        carPassingIcon.setIconName("熟食内销");
        carPassingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(DyActivitySlmPanelMain.this, "熟食内销点击量", "2",new HashMap<String, Object>());
                if (main_cooked.equals("0")) DyToastUtils.showShort(mCtx,getString(R.string.nopermission));
                else
                    goCookedMarket();
            }
        });
        InternalIcon carPoolingIcon = (InternalIcon) findViewById(R.id.entry_car_pooling);
        carPoolingIcon.setIconImage(BitmapFactory.decodeResource(getResources(), R.mipmap.dy_market));
        carPoolingIcon.setIconName("园区超市");
        carPoolingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(DyActivitySlmPanelMain.this, "大唐超市点击量", "3",new HashMap<String, Object>());
                if (main_superMarket.equals("0")) DyToastUtils.showShort(mCtx,getString(R.string.nopermission));
                else
                    goSuperMarket();
            }
        });
        InternalIcon superMarketIcon = (InternalIcon) findViewById(R.id.entry_super_market);
        superMarketIcon.setIconImage(BitmapFactory.decodeResource(getResources(), R.mipmap.dy_pooling));
        superMarketIcon.setIconName("内部拼车");
        superMarketIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(DyActivitySlmPanelMain.this, "内部拼车点击量", "4",new HashMap<String, Object>());
                if (model_carPooling.equals("0")) DyToastUtils.showShort(mCtx,getString(R.string.nopermission));
                else
                    goCarpooling();
            }
        });
        // This icon is gated by model_carPassing and opens the car-passing application.
        InternalIcon entry_cooked_info = (InternalIcon) findViewById(R.id.entry_cooked_info);
        entry_cooked_info.setIconImage(BitmapFactory.decodeResource(getResources(), R.mipmap.dy_apply));
        entry_cooked_info.setIconName("访车申入");
        entry_cooked_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(DyActivitySlmPanelMain.this, "访车申入点击量", "5",new HashMap<String, Object>());
                if (model_carPassing.equals("0")) DyToastUtils.showShort(mCtx,getString(R.string.nopermission));
                else
                    goCarpassingApply();
            }
        });
        InternalIcon entry_fresh = (InternalIcon) findViewById(R.id.entry_fresh);
        entry_fresh.setIconImage(BitmapFactory.decodeResource(getResources(), R.mipmap.dy_fresh));
        entry_fresh.setIconName("健康鲜蔬");
        entry_fresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(DyActivitySlmPanelMain.this, "健康鲜蔬点击量", "6",new HashMap<String, Object>());
                if (model_fresh.equals("0")) DyToastUtils.showShort(mCtx,getString(R.string.nopermission));
                else
                    goFreshMarket();
            }
        });
        InternalIcon entry_build = (InternalIcon) findViewById(R.id.entry_build);
        entry_build.setIconImage(BitmapFactory.decodeResource(getResources(), R.mipmap.dy_register));
        entry_build.setIconName("户籍申请");
        entry_build.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(DyActivitySlmPanelMain.this, "户籍申请点击量", "7",new HashMap<String, Object>());
                if (model_register.equals("0")) DyToastUtils.showShort(mCtx,getString(R.string.nopermission));
                else
                    goResidence();
            }
        });
        InternalIcon entry_ing = (InternalIcon) findViewById(R.id.entry_ing);
        entry_ing.setIconImage(BitmapFactory.decodeResource(getResources(), R.mipmap.dy_medical));
        entry_ing.setIconName("医务咨询");
        entry_ing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(DyActivitySlmPanelMain.this, "医务咨询点击量", "8",new HashMap<String, Object>());
                // Gated by model_fresh, the same flag as the fresh-vegetable icon.
                if (model_fresh.equals("0")) DyToastUtils.showShort(mCtx,getString(R.string.nopermission));
                else
                    goMedical();
            }
        });

    }

    /**
     * Starts the promotion screen at once with bannerId "5"; unlike the other go methods it checks
     * neither login nor connection.
     */
    private void goMedical() {
        Intent intent = new Intent();
        intent.putExtra("bannerId","5");
        intent.setClass(mCtx, DyPromotionAcitivity.class);
        startActivity(intent);
    }

    /**
     * Delayed by 500 ms with a connection check, but with no login check. goFreshMarket and
     * goCookedMarket work the same way.
     */
    private void goResidence() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (DyNetUtils.isConnected(mCtx)) {
                    Intent intent = new Intent();
                    intent.setClass(DyActivitySlmPanelMain.this, DyResidenceActivity.class);
                    startActivity(intent);
                } else {
                    DyToastUtils.showShort(mCtx, getString(R.string.nonet));
                }
            }
        }, 500);
    }

    private void goFreshMarket() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (DyNetUtils.isConnected(mCtx)) {
                    Intent intent = new Intent();
                    intent.setClass(DyActivitySlmPanelMain.this, DyFreshActivity.class);
                    startActivity(intent);
                } else {
                    DyToastUtils.showShort(mCtx, getString(R.string.nonet));
                }
            }
        }, 500);
    }

    private void goCookedMarket() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (DyNetUtils.isConnected(mCtx)) {
                    Intent intent = new Intent();
                    intent.setClass(DyActivitySlmPanelMain.this, DyCookedFoodActivity.class);
                    startActivity(intent);
                } else {
                    DyToastUtils.showShort(mCtx, getString(R.string.nonet));
                }
            }
        }, 500);
    }

    /**
     * Same login, delay and network pattern as goServiceInfo, opening DyMarketActivity.
     */
    private void goSuperMarket() {
        if (!employeeId.equals("")) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (DyNetUtils.isConnected(mCtx)) {
                        Intent intent = new Intent();
                        intent.setClass(DyActivitySlmPanelMain.this, DyMarketActivity.class);
                        startActivity(intent);
                    } else {
                        DyToastUtils.showShort(mCtx, getString(R.string.nonet));
                    }
                }
            }, 500);
        } else {
            DyAlertDialog.getInstance().ShowDialog(mCtx);
        }
    }

    /**
     * For BACK the method returns without calling super.onKeyDown, so the activity's default back
     * handling does not start and exit() decides what happens. Other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isReturn = true;
        // 拦截BACK键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            isReturn = false;
        } else { // 其他工作交给系统
            isReturn = super.onKeyDown(keyCode, event);
        }
        return isReturn;
    }

    //连按两次返回键退出应用
    private void exit() {
        if (!isEx) {
            isEx = true;
            DyToastUtils.showShort(this, "再按一次退出应用");
            Message msg = Message.obtain();
            msg.what = EXIT;
            mSwitchHandler.sendMessageDelayed(msg, 2000);
        } else {
            //退出整个应用
            SysApplication.getInstance().exit();
        }
    }

    /**
     * Clearing isRunning stops the weather thread after its current sleep; leaving the listener
     * list ends network callbacks to this instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunning = false;
        SysApplication.getInstance().removeActivity(this);
        NetBroadcastReceiver.mListeners.remove(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the call-permission code is handled; grantResults can be empty when the request is
        // interrupted, which is why its length is checked before index 0 is read.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE:
                // tel holds the number whose call asked for the permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //再次请求拨打电话
                    CallPhone(tel);
                } else {
                    //授权失败
                    DyToastUtils.showLong(this, "授权失败！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Message id the handler routes to the push alias call.
     */
    private static final int MSG_SET_ALIAS = 1001;

    /**
     * Returns early without a user id. It also skips when the tagAlias preference is already true,
     * which is only saved after a successful registration, so the alias is set once per login.
     */
    private void setAlias() {
        String alias = employeeId;
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        if (!DyUtility.loadSharedPreferencesBoolean("tagAlias", false, mCtx)) {
            mSwitchHandler.sendMessage(
                    mSwitchHandler.obtainMessage(MSG_SET_ALIAS, alias));
        }
    }

    /**
     * 设置别名的回调
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        // Code 0 saves tagAlias so later launches skip registration; code 6002 reposts the same
        // alias after 60 seconds; any other code only builds a log string.
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    DyUtility.saveSharedPreferencesBoolean("tagAlias", true, mCtx);
                    break;
                case 6002:
                    // 延迟 60 秒来调用 Handler 设置别名
                    mSwitchHandler.sendMessageDelayed(mSwitchHandler.obtainMessage(MSG_SET_ALIAS, alias), 60 * 1000);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
            }
        }
    };


    /**
     * Created without a looper, so it binds to the main thread that builds the activity. Every
     * message first removes pending what-0 messages and, if the news pager is visible, posts the
     * pager Runnable for 3 seconds later; that is why the what-0 success messages from the request
     * callbacks still have an effect.
     */
    Handler mSwitchHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (mSwitchHandler.hasMessages(0)) mSwitchHandler.removeMessages(0);
            // The Runnable sends a what-0 message after each step, which reenters this prologue
            // and schedules the next step, keeping the pager advancing about every 3 seconds while
            // it stays visible.
            if (checkIsVisible(DyActivitySlmPanelMain.this, vp))
                mSwitchHandler.postDelayed(runnable, 3000);
            switch (msg.what) {
                // Sent every 5 seconds by the weather thread.
                case 199:
                    verticalScrollTextView.next();
                    tv_cloudy.next();
                    number++;
                    try {
                        // With number 3 and two entries each ticker shows index 3 % 2 = 1. A null
                        // or empty array throws here and the catch sets fallback texts.
                        verticalScrollTextView.setText(weatherList[(number % weatherList.length)]);
                        tv_cloudy.setText(pmList[(number % pmList.length)]);
                    } catch (Exception e) {
                        verticalScrollTextView.setText("客官");
                        tv_cloudy.setText("天气飞走了");//天气
                        e.printStackTrace();
                    }
                    break;
                // The EXIT message posted by exit() two seconds after the first back press.
                case 2304:
                    isEx = false;
                    break;
                // Banner and news failures both toast the text under MSG_KEY_ERR.
                case HOME_MAIN_MSG_ERR_HTTP_REQUEST_RETURN: {
                    String info = msg.getData().getString(MSG_KEY_ERR);
                    DyToastUtils.showShort(DyActivitySlmPanelMain.this.mCtx, info);
                    break;
                }
                case 300: {
                    String info = msg.getData().getString("carPoolingErr");
                    DyToastUtils.showShort(DyActivitySlmPanelMain.this.mCtx, info);
                    break;
                }
                case 666: {
                    String info = msg.getData().getString("dyRequestReadWorldInfoErr");
                    DyToastUtils.showShort(DyActivitySlmPanelMain.this.mCtx, info);
                    break;
                }
                case 600: {
                    String info = msg.getData().getString("dyGetRecommendedGoodsErr");
                    DyToastUtils.showShort(DyActivitySlmPanelMain.this.mCtx, info);
                    break;
                }
                // Sends the alias from msg.obj with null tags; the result arrives in
                // mAliasCallback.
                case MSG_SET_ALIAS:
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
            }
        }
    };
    /**
     * Wraps to the first item at the end. With 5 news items, index 4 goes to 0 and index 2 goes to
     * 3. With no items it does nothing and sends no message, so the chain stops until another
     * message reaches the handler.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (vp != null && myListNews.size() > 0) {
                if (vp.getCurrentItem() == myListNews.size() - 1) {
                    vp.setCurrentItem(0);
                } else {
                    vp.setCurrentItem((vp.getCurrentItem()) + 1);
                }
                mSwitchHandler.sendEmptyMessage(0);
            }
        }
    };

    //登录提示框
    public void showLoginOut() {
        new android.app.AlertDialog.Builder(mCtx).setTitle("溫馨提示").setIcon(R.drawable.girl).setMessage("您的账号在另一设备登录，请重新登陆").setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JPushInterface.setAlias(mCtx.getApplicationContext(), "", null);
                //清空已保存的用户名和密码
                DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                DyUtility.clearSharedPreferencesString("user_password", mCtx);

                DyUtility.saveSharedPreferencesBoolean("tagAlias", false, mCtx);
                // Started before SysApplication exit so that the start screen outlives the
                // activities being closed.
                mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
                Session.onKillProcess();
                SysApplication.getInstance().exit();
            }
        }).show();
    }

    /**
     * Runs on the Timer thread. The next index is computed there, and the page change is posted to
     * the UI thread because views may only be changed on that thread. With 3 banners, position 2
     * becomes 0.
     */
    class BannerTimerTask extends TimerTask {

        @Override
        public void run() {
            // While a finger is on the banner the step is skipped entirely, so the position
            // resumes from wherever the user left it.
            if (!mIsUserTouched) {
                mBannerPosition = (mBannerPosition + 1) % mBannerSize;
                FragmentActivity activity = (FragmentActivity) (mCtx);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mViewPagerBanner.setCurrentItem(mBannerPosition);
                    }
                });
            }
        }

    }

}
