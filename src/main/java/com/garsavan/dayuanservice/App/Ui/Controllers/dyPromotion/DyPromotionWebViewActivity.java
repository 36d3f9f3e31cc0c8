/*
 * Shows a promotion web page full screen and lets the user share it to WeChat. onCreate builds the
 * page address from either a promotionId extra or a redirect_url extra and hands it to the inner
 * DyWebView helper. That helper sets up the WebView, then either loads the page or swaps in a
 * retry view when the device is offline or the main page fails. initInfo then fetches the
 * promotion's title, description and picture, which the share dialog later sends, and share
 * outcomes reach the handler field as messages 1, 2 or 3 and become toasts. Pages can call back
 * through JCallback, which fills the shared goods item and opens a detail screen chosen by shop
 * id.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyPromotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.magicwindow.mlink.annotation.MLinkRouter;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.garsavan.dayuanservice.R;
import com.garsavan.dayuanservice.App.Model.dyPromotionModel.DyGetPromotionInformation;
import com.garsavan.dayuanservice.App.Model.dyPromotionModel.PromotionBean;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.DyCookContentsActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh.DyFreshContentsActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsContentsActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.App.Ui.XxCommon.utils.DyShareDialog;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyLogUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyNetUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;

import java.util.HashMap;

/**
 * The router key is promotionId; onCreate and initInfo both check that same extra first, and fall
 * back to redirect_url and bannerId when it is absent.
 */
@MLinkRouter(keys = {"promotionId"})
public class DyPromotionWebViewActivity extends Activity {

    Context mCtx;
    WebView webView;
    ProgressBar progressBar;
    TextView titlBar;
    DyShareDialog dyShareDialog;
    ImageView btn_share;
    LinearLayout goods_bottom;
    // One goods item is reused by every JCallback.GoodsInfo call; each call overwrites its fields
    // before parceling it into the next screen's intent.
    DyGoodsItem goods;
    // Base page address; onCreate appends the promotion id and then "&deviceID=2", so id 17 gives
    // ...promotion.html?promotionId=17&deviceID=2.
    String url = "http://promotion.example/dy_project/database/download/html/promotion/promotion.html?promotionId=";
    // Base share address; only the id is appended, so the shared link for id 17 ends in
    // promotion_share.html?promotionId=17, with no deviceID parameter.
    String share = "http://promotion.example/dy_project/database/download/html/promotion/promotion_share.html?promotionId=";


    String param;
    String newsUrl, shareUrl;
    String employeeId="",bannerId="";

    // Share data filled from the promotion information reply. They stay empty strings, and pic
    // stays null, until that reply and the Glide load finish, so a share tapped earlier sends
    // empty text and no image.
    String title = "", text = "", proUrl = "";
    Bitmap pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = this;
        //取消状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //设置内容view
        setContentView(R.layout.activity_dy_web_goods);


        //处理传递数据
        if(getIntent().getStringExtra("promotionId")!=null){
            param = getIntent().getStringExtra("promotionId");
            newsUrl = url + param + "&deviceID=2";
            shareUrl = share + param;
        }else {
            // Without promotionId, the redirect address is used whole, and string concatenation
            // turns a missing extra into the text "null&deviceID=2". The share link is derived by
            // renaming the page: .../promotion.html?promotionId=5&deviceID=2 becomes
            // .../promotion_share.html?promotionId=5&deviceID=2, keeping the deviceID part, unlike
            // the other branch.
            newsUrl = getIntent().getStringExtra("redirect_url")+"&deviceID=2";
            bannerId = getIntent().getStringExtra("bannerId");
            shareUrl = newsUrl.replace("promotion.html","promotion_share.html");
        }

        // Employee id read from shared preferences; it is sent with the promotion information
        // request in initInfo.
        employeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);

        goods = new DyGoodsItem();

        //webView
        webView = (WebView) findViewById(R.id.myWebGoodsView);

        //隐藏商品详情购买布局
        goods_bottom = (LinearLayout) findViewById(R.id.goods_bottom);
        goods_bottom.setVisibility(View.GONE);

        //返回按钮
        Button btnBack = (Button) findViewById(R.id.btn_webBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //分享按钮
        btn_share = (ImageView) findViewById(R.id.btn_share);
        btn_share.setVisibility(View.VISIBLE);

        //标题
        titlBar = (TextView) findViewById(R.id.goods_title);

        //progressBar
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);

        // The helper must be set up after the views are found, since it uses the web view's parent
        // and the progress bar; it also starts the first load or shows the retry view.
        DyWebView dyWebViewUtil = new DyWebView();
        dyWebViewUtil.setWebViewInit(webView, progressBar, this, newsUrl);


        //加载商品标题分享信息
        initInfo();

    }


    // Requests the promotion's title, description and picture address, then wires the share
    // button. The id sent is promotionId when present, otherwise bannerId, matching the branch
    // onCreate took. The reply arrives asynchronously, so the share listener is attached before
    // any data is known.
    private void initInfo() {
        String proId;
        if(getIntent().getStringExtra("promotionId")!=null){
             proId = getIntent().getStringExtra("promotionId");
        }else {
            proId = getIntent().getStringExtra("bannerId");
        }
        new DyGetPromotionInformation(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                // A screen closed before the reply loads no picture.
                if (isFinishing()) {
                    return;
                }
                // A null reply means the request failed; only a toast is shown, and the share
                // fields keep their previous values.
                if (obj != null) {
                    DyGetPromotionInformation.DyRequestCancleCarPassingReturn dyRequestCancleCarPassingReturn = ((DyGetPromotionInformation.DyRequestCancleCarPassingReturn) obj);

                    PromotionBean bean = dyRequestCancleCarPassingReturn.mPromotionBean;
                    title = bean.getList().getPromotion_title();
                    titlBar.setText(title);
                    text = dyRequestCancleCarPassingReturn.mPromotionBean.getList().getPromotion_desc();
                    proUrl = dyRequestCancleCarPassingReturn.mPromotionBean.getList().getPromotion_url();
                    // The picture is decoded to a Bitmap in the background and stored in pic only
                    // when ready; no failure callback is overridden, so a failed load leaves pic
                    // as it was.
                    Glide.with(mCtx)
                            .load(proUrl)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    pic = bitmap;
                                }
                            });
                } else {
                    DyToastUtils.showShort(mCtx, "获取活动信息失败请稍后重试");
                }
            }
        }, employeeId, proId);


        //分享
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh dialog is built on every tap and kept in the field, so both listeners
                // dismiss the one that is showing.
                dyShareDialog = new DyShareDialog(mCtx);
                dyShareDialog.setCancelButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dyShareDialog.dismiss();
                    }
                });

                dyShareDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both cases build the same parameters from title, text, pic and shareUrl
                        // and differ only in platform: weChatFriend posts to Moments, weChat posts
                        // to a chat. An id matching neither case does nothing and leaves the
                        // dialog open.
                        switch (view.getId()) {
                            case R.id.weChatFriend:
                                WechatMoments.ShareParams sp_Moments = new WechatMoments.ShareParams();
                                sp_Moments.setTitle(title);
                                sp_Moments.setText(text);
                                sp_Moments.setImageData(pic);
                                sp_Moments.setUrl(shareUrl);
                                sp_Moments.setShareType(4);

                                Platform wechatMoments = ShareSDK.getPlatform(mCtx, WechatMoments.NAME);

                                // Share callbacks only post messages; handler turns what 1, 2 and
                                // 3 into success, cancel and failure toasts, and the failure toast
                                // carries the error message from obj.
                                wechatMoments.setPlatformActionListener(new PlatformActionListener() {
                                    @Override
                                    public void onError(Platform arg0, int arg1, Throwable arg2) {
                                        arg2.printStackTrace();
                                        Message msg = new Message();
                                        msg.what = 3;
                                        msg.obj = arg2.getMessage();
                                        handler.sendMessage(msg);
                                    }

                                    @Override
                                    public void onComplete(Platform arg0, int arg1, HashMap arg2) {
                                        // Success is reported only when the completing platform is
                                        // Moments; a completion reported under any other name
                                        // shows nothing.
                                        if (arg0.getName().equals(WechatMoments.NAME)) {
                                            handler.sendEmptyMessage(1);
                                        }
                                    }

                                    @Override
                                    public void onCancel(Platform arg0, int arg1) {
                                        handler.sendEmptyMessage(2);
                                    }
                                });

                                // 执行图文分享
                                wechatMoments.share(sp_Moments);
                                // Dismissed right after share() returns, without waiting for the
                                // outcome callbacks.
                                dyShareDialog.dismiss();
                                break;

                            case R.id.weChat:
                                Wechat.ShareParams sp = new Wechat.ShareParams();
                                sp.setTitle(title);
                                sp.setText(text);
                                sp.setImageData(pic);
                                sp.setUrl(shareUrl);
                                sp.setShareType(4);

                                Platform weixin = ShareSDK.getPlatform(mCtx, Wechat.NAME);

                                // Same listener shape as the Moments case, plus debug logging of
                                // the platform, the action code and the result map.
                                weixin.setPlatformActionListener(new PlatformActionListener() {
                                    @Override
                                    public void onError(Platform arg0, int arg1, Throwable arg2) {
                                        DyLogUtils.d("WeChatShare", arg0.toString() + "参数" + arg1 + arg2.toString());
                                        arg2.printStackTrace();
                                        Message msg = new Message();
                                        msg.what = 3;
                                        msg.obj = arg2.getMessage();
                                        handler.sendMessage(msg);

                                    }

                                    @Override
                                    public void onComplete(Platform arg0, int arg1, HashMap arg2) {
                                        DyLogUtils.d("WeChatShare", arg0.toString() + "参数" + arg1 + arg2.toString() + arg2.toString());
                                        if (arg0.getName().equals(Wechat.NAME)) {
                                            handler.sendEmptyMessage(1);
                                        }
                                    }

                                    @Override
                                    public void onCancel(Platform arg0, int arg1) {
                                        handler.sendEmptyMessage(2);
                                    }
                                });

                                // 执行图文分享
                                weixin.share(sp);
                                dyShareDialog.dismiss();
                                break;


                        }
                    }
                });

            }
        });
    }


    // Back first walks the page history and closes the screen only at the first page; other keys
    // get the default handling.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            //表示按返回键 时的操作
            webView.goBack();   //后退
            return true;    //已处理
        } else if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    // Stops and destroys the WebView before the activity's own teardown; the field is nulled
    // afterwards, so nothing may use webView once this has run.
    @Override
    protected void onDestroy() {
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    // Created during field initialisation on the thread that constructs the activity, so
    // handleMessage runs there even when a share callback posts from another thread. Any what
    // other than 1, 2 or 3 is ignored.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    DyToastUtils.showShort(mCtx, "微信分享成功");
                    break;
                case 2:
                    DyToastUtils.showShort(mCtx, "取消分享");
                    break;
                case 3:

                    DyToastUtils.showShort(mCtx, "分享失败" + msg.obj);
                    break;

            }
        }
    };

    // Owns the WebView setup and the swap between page and error view. It keeps two pieces of
    // state between callbacks: loadError stops onPageFinished from revealing the page, and
    // mFailingUrl is the address the retry image reloads.
    public class DyWebView {
        private WebView webviewInit;
        private ProgressBar progressBar;
        private  View mErrorView;
        private  Context context;
        private  LinearLayout webParentView;
        private boolean loadError = false;
        private  String mFailingUrl = null;

        public DyWebView() {

        }

        /**
         * Entry point; setMax(100) matches the 0 to 100 progress reported to onProgressChanged.
         * When offline, the address is remembered for the retry view instead of being loaded.
         */
        public void setWebViewInit(WebView webView,
                                   ProgressBar aProgressBar, Context context,
                                   String strUrl) {
            webviewInit = webView;
            progressBar = aProgressBar;
            this.context = context;
            progressBar.setMax(100);

            setWebView(webView, context);

            if (DyNetUtils.isConnected(context)) {
                webviewInit.loadUrl(strUrl);
            } else {
                mFailingUrl = strUrl;
                showErrorPage();
            }
        }

        @SuppressLint("SetJavaScriptEnabled")
        public void setWebView(WebView webView, Context context) {

            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);// 这个属性来根据webview自适应屏幕大小
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(true);
            settings.setUseWideViewPort(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // Exposes JCallback to page scripts under the name dyCallback, so a script calling
            // dyCallback.GoodsInfo(...) reaches the method in that class.
            webView.addJavascriptInterface(new JCallback(context), "dyCallback");

            // 判断android版本>=4.4
            if (Build.VERSION.SDK_INT >= 19) {
                // Below API 19, images are held back until onPageFinished turns loading back on,
                // so the text appears first.
                settings.setLoadsImagesAutomatically(true); // 开启自动加载图片
            } else {
                settings.setLoadsImagesAutomatically(false); // 设置不加载图片
            }


            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // 手動更新進度
                    Log.i("Log.i", "newProgress-->" + newProgress);
                    // Progress runs from 0 to 100; the bar hides at 100, and onPageStarted shows
                    // it again for the next page.
                    progressBar.setProgress(newProgress);
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // A title containing "error" in any letter case, or either of the two
                    // not-found phrases, marks the load as failed. This only sets loadError, which
                    // keeps onPageFinished from restoring the web view; it does not itself show
                    // the retry view.
                    if (!TextUtils.isEmpty(title)) {
                        if (title.toLowerCase().contains("error")
                                || title.contains("页面不存在")
                                || title.contains("找不到网页")) {
                            loadError = true;
                        }
                    }

                }
            });

            webView.setWebViewClient(new WebViewClient() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Every navigation is loaded in this same WebView; returning true stops the
                    // system from handling the link itself.
                    if (Build.VERSION.SDK_INT >= 21) {
                        view.loadUrl(request.getUrl().toString());
                    } else {
                        view.loadUrl(request.toString());
                    }
                    return true;
                }
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    Log.i("Log.i", "onPageStarted-->" + url);
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);
                }

                /**
                 * 在页面加载结束时调用。我们可以关闭loading条，切换程序动作。
                 */
                @Override
                public void onPageFinished(WebView view, String url) {

                    progressBar.setVisibility(View.GONE);
                    Log.i("Log.i", "onPageFinished-->" + url);

                    // After a successful reload from the retry view, the error view is hidden and
                    // the web view shown. Both references are null until showErrorPage has run
                    // once, so a normal first load skips this.
                    if (!loadError) {
                        if (webParentView != null && mErrorView != null) {
                            mErrorView.setVisibility(View.GONE);
                            webviewInit.setVisibility(View.VISIBLE);
                        }
                    }

                    // Turns image loading on for the below-API-19 case set up in setWebView; on
                    // later versions it is already on.
                    if (!settings.getLoadsImagesAutomatically()) {
                        settings.setLoadsImagesAutomatically(true);
                    }
                    super.onPageFinished(view, url);
                }

                /**
                 * 加载的页面出现错误时调用此方法,在这里显示错误页面
                 */
                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public void onReceivedError(WebView view,
                                            WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // Failures of sub-resources such as images or scripts are ignored; only a
                    // failed main page swaps in the retry view.
                    if (!request.isForMainFrame()) {
                        return;
                    }
                    loadError = true;
                    String url = request.getUrl().toString();
                    mFailingUrl = url;
                    showErrorPage();
                }
            });

        }

        /**
         * 显示错误页面
         *
         */
        protected void showErrorPage() {

            // The web view's parent must be a LinearLayout, or this cast throws.
            webParentView = (LinearLayout) webviewInit.getParent();

            initErrorPage();// 重新初始化页面
            Log.i("Log.i", "getChildCount-->" + webParentView.getChildCount());
            // Children are removed from the front until one remains, then the error view goes in
            // first. With children A, B and C, A and B are removed and C stays, below the error
            // view that fills the parent.
            while (webParentView.getChildCount() > 1) {
                webParentView.removeViewAt(0);
            }

            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            webParentView.addView(mErrorView, 0, lp);
        }

        /**
         * 加载页面加载失败的布局文件
         */
        protected void initErrorPage() {

            // Every call ends with a newly inflated error view; on later calls the old one is
            // first taken out of whatever parent holds it. The retry image reloads mFailingUrl
            // only when the network is connected, so tapping it offline does nothing.
            if (mErrorView == null) {
                mErrorView = View.inflate(context, R.layout.dy_request_error,null);
                final ImageView button = (ImageView) mErrorView.findViewById(R.id.img_err);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (DyNetUtils.isConnected(context)) {
                            loadError = false;
                            webviewInit.loadUrl(mFailingUrl);
                        }
                    }
                });
                // setOnClickListener makes the view clickable even with a null listener, so taps
                // on the error view are consumed there.
                mErrorView.setOnClickListener(null);//防止事件滲透
            } else {
                ViewParent vp = mErrorView.getParent();// 取得容器
                if (vp instanceof ViewGroup) {
                    ((ViewGroup) vp).removeView(mErrorView);
                }

                mErrorView = View.inflate(context, R.layout.dy_request_error,null);
                final ImageView button = (ImageView) mErrorView.findViewById(R.id.img_err);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (DyNetUtils.isConnected(context)) {
                            loadError = false;
                            webviewInit.loadUrl(mFailingUrl);
                        }
                    }
                });
                mErrorView.setOnClickListener(null);//防止事件滲透
            }
        }
    }

    // Script bridge registered as dyCallback; its annotated method can be called from page
    // JavaScript, and such calls arrive on a WebView thread rather than the main thread.
    public class JCallback {
        Context mActivity;

        public JCallback(Context c) {
            mActivity = c;
        }

        @JavascriptInterface
        public void GoodsInfo(String shopID, String goodsID, String goodsDetail, String goodsName, String goodsSuplus, String goodsPriceNew, String goodsPriceOld, String goodsType) {

            // Numeric text is parsed before any screen opens. A non-numeric goodsID, goodsSuplus,
            // price or type throws NumberFormatException, and no screen is started. Every field is
            // written to the shared goods item, so the last call wins.
            goods.shop_id = shopID;
            goods.goods_id = Integer.parseInt(goodsID);
            goods.goods_contents = goodsDetail;
            goods.goods_name = goodsName;
            goods.goods_surplus = Integer.parseInt(goodsSuplus);
            goods.goods_price_new = Double.parseDouble(goodsPriceNew);
            goods.goods_price_old = Double.parseDouble(goodsPriceOld);
            goods.goods_type = Integer.parseInt(goodsType);

            // shopID picks the detail screen. "1" opens the fresh screen with market "1" and
            // shopId "1", and "2" opens it with market "3" and no shopId. "3" opens the goods
            // screen and "4" the cooked-food screen, both with market "1". Any other id opens
            // nothing.
            if (shopID.equals("1")) {
                Intent intent = new Intent(DyPromotionWebViewActivity.this, DyFreshContentsActivity.class);

                Bundle bundle = new Bundle();
                bundle.putParcelable("goods", goods);
                bundle.putString("market", "1");

                //  传入当前超市的参数
                bundle.putString("shopId", "1");
                intent.putExtras(bundle);
                DyPromotionWebViewActivity.this.startActivity(intent);

            } else if (shopID.equals("2")) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("goods", goods);
                bundle.putString("market", "3");
                intent.putExtras(bundle);
                intent.setClass(DyPromotionWebViewActivity.this, DyFreshContentsActivity.class);
                startActivity(intent);
            } else if (shopID.equals("3")) {
                Intent intent = new Intent(DyPromotionWebViewActivity.this, DyGoodsContentsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("goods", goods);
                bundle.putString("market", "1");

                intent.putExtras(bundle);
                DyPromotionWebViewActivity.this.startActivity(intent);
            } else if (shopID.equals("4")) {
                Intent intent = new Intent(DyPromotionWebViewActivity.this, DyCookContentsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("goods", goods);
                bundle.putString("market", "1");

                intent.putExtras(bundle);
                DyPromotionWebViewActivity.this.startActivity(intent);
            }
        }

    }
}
