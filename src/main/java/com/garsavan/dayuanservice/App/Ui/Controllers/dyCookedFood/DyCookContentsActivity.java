/*
 * Shows one goods item's detail page in a WebView, keeps a local cooked-food cart in step with the
 * DyCookedHelper store, and offers sharing and checkout. onCreate reads the DyGoodsItem or the
 * goodsId/shopId extras, builds the detail and share URLs, hands the WebView to the inner
 * DyGoodsWebView, reloads the cart from the store through initGoodsContents, and draws the totals
 * with update. add, remove, clearCart and the page's JavaScript call to JsCallback.addGoods each
 * change both the store and the in-memory selectedList; update then recomputes count and costs.
 * The bottom sheet's adapter shares selectedList, so update's notifyDataSetChanged keeps the sheet
 * current.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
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
import com.garsavan.dayuanservice.App.Model.dbHelper.dbCooked.DyCookedHelper;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyAddOrderActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCookedFoodsAdapter.DySelectCookContentsAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.utils.DyShareDialog;
import com.garsavan.dayuanservice.Ctlib.Utils.DyLogUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyNetUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.R;
import com.flipboard.bottomsheet.BottomSheetLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Routed by the MLink annotation under the shopId key; those launches reach the goodsId branch in
 * onCreate rather than the goods-object branch.
 */
@MLinkRouter(keys = {"shopId"})
public class DyCookContentsActivity extends Activity implements View.OnClickListener {
    // Detail page prefix ending in the goodsId query key; onCreate appends the id and further
    // parameters, and isPortalUrl compares link hosts against this URL's host.
    static String URL = "http://goods-portal.example/dy_project/database/download/html/goodsDetail/goodsDetail.html?goodsId=";
    private BottomSheetLayout bottomSheetLayout;
    private View bottomSheet;
    private RecyclerView rvSelected;
    // Cart contents keyed by goods_id and holding only items with a count above zero; the same
    // instance is given to the sheet adapter and to the checkout bundle, so it is changed in place
    // and never replaced.
    private SparseArray<DyGoodsItem> selectedList = new SparseArray<>();
    private TextView tvCount;
    private TextView tvCost;
    private TextView tvSubmit;
    private ImageView imgCart;
    private DySelectCookContentsAdapter selectAdapter;
    // Payable total as an unformatted double string, set by update and passed to checkout; it
    // leaves out goods_type 2 items, unlike the displayed cost.
    private String payToTal;
    private TextView tvTips;
    private int goods_id;
    Context mCtx = null;
    private String market;

    WebView webView;
    ProgressBar progressBar;
    String newsUrl;
    String shareUrl;
    String param;
    // Share page prefix used only on the goodsId path; the other path derives its share URL from
    // newsUrl by swapping the page file name.
    String share = "http://goods-portal.example/dy_project/database/download/html/goodsDetail/goodsDetail_share.html?goodsId=";
    DyShareDialog dyShareDialog;
    DyGoodsItem goods;
    // Filled asynchronously by the Glide target in onCreate, so a share started before the image
    // has loaded passes null image data.
    Bitmap pic;
    // Turns share results into toasts: 1 success, 2 cancelled, 3 failure with the error text in
    // msg.obj; the ShareSDK listeners post here instead of touching the UI, so toasts are shown on
    // the thread that created this Handler.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉窗口标题
        mCtx = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dy_web_goods);
        // Extras are dereferenced without a null check, so every launching Intent must carry at
        // least one extra.
        Bundle extras = getIntent().getExtras();
        goods = (DyGoodsItem) extras.get("goods");
        if (goods == null) goods = new DyGoodsItem(); // 深度链接(MLinkActivity)只带 goodsId 和 shopId, 由下面的 goodsId 分支打开
        market = extras.getString("market");
        goods_id = goods.goods_id;
        String goods_name = goods.goods_name;
        // The load is asynchronous; pic stays null until onResourceReady runs.
        Glide.with(this).load(goods.goods_pic).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                pic = resource;
            }
        });
        webView = (WebView) findViewById(R.id.myWebGoodsView);
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        DyGoodsWebView dyWebViewUtil = new DyGoodsWebView();
        // goodsId extra present: both ids are URI-encoded and spliced in, e.g. goodsId 12 and
        // shopId 4 give a detail URL ending goodsId=12&deviceID=2&shopId=4 and a share URL ending
        // goodsId=12&shopId=4&deviceID=2.
        if (getIntent().getStringExtra("goodsId") != null){
            param = Uri.encode(getIntent().getStringExtra("goodsId"));
            String shopId = Uri.encode(getIntent().getStringExtra("shopId"));
            newsUrl = URL + param + "&deviceID=2&shopId="+shopId;
            shareUrl = share + param + "&shopId="+shopId+"&deviceID=2";
        }else {
            // Without the extra the shop is fixed at 4; goods_id 57 gives a query of
            // goodsId=57&shopId=4&deviceID=2, and the share URL keeps that query while pointing at
            // the share page.
            newsUrl = URL + String.valueOf(goods_id)+"&shopId=4&deviceID=2";
            shareUrl = newsUrl.replace("goodsDetail.html", "goodsDetail_share.html");

        }
        // Loads newsUrl at once when connected, otherwise shows the retryable error page with
        // newsUrl kept for the retry.
        dyWebViewUtil.setWebViewInit(webView, progressBar, this, newsUrl);
        TextView goods_title = (TextView) findViewById(R.id.goods_title);
        goods_title.setText(goods_name);
        Button btnBack = (Button) findViewById(R.id.btn_webBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DyCookContentsActivity.this.finish();
            }
        });
        // Must run before update(true) so the first totals include items already stored; the views
        // update touches are looked up between the two calls.
        initGoodsContents();
        tvCount = (TextView) findViewById(R.id.goods_tvCount);
        tvCost = (TextView) findViewById(R.id.goods_tvCost);
        tvTips = (TextView) findViewById(R.id.tvTips);
        tvSubmit = (TextView) findViewById(R.id.goods_tvSubmit);
        imgCart = (ImageView) findViewById(R.id.goods_imgCart);
        bottomSheetLayout = (BottomSheetLayout) findViewById(R.id.goods_bottomSheetLayout);
        update(true);
        ImageView btn_share = (ImageView) findViewById(R.id.btn_share);
        btn_share.setVisibility(View.VISIBLE);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap; the listeners below dismiss whichever one
                // dyShareDialog currently holds.
                dyShareDialog = new DyShareDialog(mCtx);
                dyShareDialog.setCancelButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dyShareDialog.dismiss();
                    }
                });
                dyShareDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.weChat:
                                // Shares to a Wechat chat as a web page: goods name as title,
                                // goods contents as text, the loaded bitmap as image, shareUrl as
                                // the link.
                                Wechat.ShareParams sp = new Wechat.ShareParams();
                                sp.setTitle(goods.goods_name);
                                sp.setText(goods.goods_contents);
                                sp.setImageData(pic);
                                // 微信分享网页路径
                                sp.setUrl(shareUrl);
                                // 微信分享网页链接
                                sp.setShareType(Platform.SHARE_WEBPAGE);
                                Platform weixin = ShareSDK.getPlatform(mCtx, Wechat.NAME);
                                weixin.setPlatformActionListener(new PlatformActionListener() {
                                    @Override
                                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                        DyLogUtils.d("WeChatShare", platform.toString()+"参数"+i+hashMap.toString()+hashMap.toString());
                                        //微信分享成功
                                        if (platform.getName().equals(Wechat.NAME)) {
                                            handler.sendEmptyMessage(1);
                                        }
                                    }

                                    @Override
                                    public void onError(Platform platform, int i, Throwable throwable) {
                                        DyLogUtils.d("WeChatShare", platform.toString()+"参数"+i+throwable.toString());
                                        throwable.printStackTrace();
                                        // The throwable's message rides in msg.obj so case 3 can
                                        // append it to the failure toast.
                                        Message msg = new Message();
                                        msg.what = 3;
                                        msg.obj = throwable.getMessage();
                                        handler.sendMessage(msg);

                                    }

                                    @Override
                                    public void onCancel(Platform platform, int i) {
                                        handler.sendEmptyMessage(2);
                                    }
                                });
                                // Sharing starts and the dialog closes straight away; the outcome
                                // arrives later through the listener.
                                weixin.share(sp);
                                dyShareDialog.dismiss();
                                break;
                            case R.id.weChatFriend:
                                // Same steps as the chat case but for WechatMoments, without the
                                // debug logging.
                                WechatMoments.ShareParams sp_Moments = new WechatMoments.ShareParams();
                                sp_Moments.setTitle(goods.goods_name);
                                sp_Moments.setText(goods.goods_contents);
                                sp_Moments.setImageData(pic);
                                sp_Moments.setUrl(shareUrl);
                                sp_Moments.setShareType(Platform.SHARE_WEBPAGE);
                                Platform wechatMoments = ShareSDK.getPlatform(mCtx, WechatMoments.NAME);
                                wechatMoments.setPlatformActionListener(new PlatformActionListener() {
                                    @Override
                                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                        if (platform.getName().equals(WechatMoments.NAME)) {
                                            handler.sendEmptyMessage(1);
                                        }
                                    }

                                    @Override
                                    public void onError(Platform platform, int i, Throwable throwable) {
                                        throwable.printStackTrace();
                                        Message msg = new Message();
                                        msg.what = 3;
                                        msg.obj = throwable.getMessage();
                                        handler.sendMessage(msg);
                                    }

                                    @Override
                                    public void onCancel(Platform platform, int i) {
                                        handler.sendEmptyMessage(2);
                                    }
                                });
                                wechatMoments.share(sp_Moments);
                                dyShareDialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }

    private void initGoodsContents() {
        // Rebuilds the cart from stored rows, skipping rows whose count is zero; append replaces
        // an entry with an equal key, so a repeated goods_id keeps the later row.
        ArrayList<DyGoodsItem> dyGoodsItems = DyCookedHelper.getInstance(mCtx).queryCookList();
        if (dyGoodsItems.size() > 0) {
            for (int i = 0; i < dyGoodsItems.size(); i++) {
                DyGoodsItem dyGoodsItem = dyGoodsItems.get(i);
                if (dyGoodsItem.goods_count > 0) {
                    selectedList.append(dyGoodsItem.goods_id, dyGoodsItem);
                }
            }
        }
    }

    // Adds one unit of item: the stock check reads item.goods_surplus, a store row is created if
    // missing, then a new entry starts at count 1 or an existing cart entry is incremented, and
    // each path decrements surplus and writes the row. For example, surplus 3 and not yet in the
    // cart gives count 1 and surplus 2.
    public void add(DyGoodsItem item, boolean refreshGoods) {
        if (item.goods_surplus < 1) {
            DyToastUtils.showShort(mCtx, "商品库存不足请重新添加！");
        } else {
            // The row is inserted first so the following updateCookById has a row to overwrite.
            if (DyCookedHelper.getInstance(mCtx).findCookById(item.goods_id) == null) {
                DyCookedHelper.getInstance(mCtx).addCookItem(item);
            }

            DyGoodsItem temp = selectedList.get(item.goods_id);
            if (temp == null) {
                item.goods_count = 1;
                item.goods_surplus--;
                selectedList.append(item.goods_id, item);
                DyCookedHelper.getInstance(mCtx).updateCookById(item);
            } else {
                temp.goods_count++;
                temp.goods_surplus--;
                DyCookedHelper.getInstance(mCtx).updateCookById(temp);
            }
            update(refreshGoods);
        }
    }

    // Sums over selectedList: count adds goods_count, cost adds count times goods_price_new,
    // payTotal does the same except for goods_type 2. Example: A count 2 at 3.5 type 1 and B count
    // 1 at 5 type 2 give count 3, tvCost 12.00 and payToTal 7.0.
    private void update(boolean refreshGoodList) {
        int count = 0;
        double cost = 0;
        double payTotal = 0;
        int size = selectedList.size();
        for (int i = 0; i < size; i++) {
            DyGoodsItem item = selectedList.valueAt(i);
            if (item != null) {
                count += item.goods_count;
                cost += item.goods_count * item.goods_price_new;
                //商品类型为2的不计入支付总额
                if (item.goods_type != 2)
                    payTotal += item.goods_count * item.goods_price_new;
            }
        }
        // An empty cart hides the badge and shows the plain cart icon; any item shows the badge
        // and the red icon.
        if (count < 1) {
            tvCount.setVisibility(View.GONE);
            imgCart.setImageResource(R.drawable.shoppinglist_cart);
        } else {
            tvCount.setVisibility(View.VISIBLE);
            imgCart.setImageResource(R.drawable.shoppinglist_cart_red);
        }
        tvCount.setText(String.valueOf(count));
        payToTal = String.valueOf(payTotal);
        // Submit appears only when cost is above zero, so a cart holding only zero-priced items
        // still shows the tips text.
        if (cost > 0) {
            tvTips.setVisibility(View.GONE);
            tvSubmit.setVisibility(View.VISIBLE);
        } else {
            tvSubmit.setVisibility(View.GONE);
            tvTips.setVisibility(View.VISIBLE);
        }
        // Two decimals in the default locale; this text is what checkout later sends as
        // priceTotal.
        tvCost.setText(String.format("%.2f", cost));

        if (selectAdapter != null) {
            selectAdapter.notifyDataSetChanged();
        }

        // Closes the sheet once the last item is gone, since showBottonSheet will not open it for
        // an empty cart.
        if (bottomSheetLayout.isSheetShowing() && selectedList.size() < 1) {
            bottomSheetLayout.dismissSheet();
        }
    }

    // Handles the sheet toggle, the submit button and the sheet's clear button; clear is wired in
    // creatBottomSheetView.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goods_bottom:
                showBottonSheet();
                break;
            case R.id.goods_tvSubmit:
                new AlertDialog.Builder(mCtx)
                        .setTitle("溫馨提示")
                        .setIcon(R.drawable.girl)
                        .setMessage("确认结算购物车？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(mCtx, DyAddOrderActivity.class);
                                Bundle bundle = new Bundle();
                                // priceTotal is the formatted cost text update wrote into tvCost.
                                String priceTotal = tvCost.getText().toString();
                                if (priceTotal.equals("")) {
                                    DyToastUtils.showLong(mCtx, "请添加商品之后再结算");
                                } else {
                                    // Checkout receives the live selectedList, the displayed cost,
                                    // the payable total and the source tag dyCooked; finish then
                                    // closes this page.
                                    bundle.putSparseParcelableArray("goodsList", selectedList);
                                    bundle.putString("priceTotal", priceTotal);
                                    bundle.putString("payTotal", payToTal);
                                    bundle.putString("dyGoods", "dyCooked");
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        })
                        .show();
                break;
            case R.id.clear:
                new AlertDialog.Builder(mCtx)
                        .setTitle("溫馨提示")
                        .setIcon(R.drawable.girl)
                        .setMessage("确认清空购物车吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearCart();
                            }
                        })
                        .show();
                break;
        }
    }


    // Empties both the in-memory cart and the store, then restores surplus on this page's goods
    // only, by adding back its count before zeroing it.
    private void clearCart() {
        selectedList.clear();
        goods.goods_surplus += goods.goods_count;
        goods.goods_count = 0;
        DyCookedHelper.getInstance(mCtx).deleteAllCook();
        update(true);
    }

    // The sheet view is built once and reused; the button toggles it and never opens it while the
    // cart is empty.
    private void showBottonSheet() {
        if (bottomSheet == null) {
            bottomSheet = creatBottomSheetView();
        }

        if (bottomSheetLayout.isSheetShowing()) {
            bottomSheetLayout.dismissSheet();
        } else if (selectedList.size() > 0)
            bottomSheetLayout.showWithSheetView(bottomSheet);
    }

    // The decor view is passed only so the root gets layout params; false keeps the inflated view
    // detached until the sheet shows it.
    private View creatBottomSheetView() {
        View view = LayoutInflater.from(this).inflate(R.layout.dy_layout_bottom_sheet,
                (ViewGroup) getWindow().getDecorView(), false);

        rvSelected = (RecyclerView) view.findViewById(R.id.selectRecyclerView);
        rvSelected.setLayoutManager(new LinearLayoutManager(this));
        TextView clear = (TextView) view.findViewById(R.id.clear);
        clear.setOnClickListener(this);
        selectAdapter = new DySelectCookContentsAdapter(this, selectedList);
        rvSelected.setAdapter(selectAdapter);
        return view;
    }

    // Removes one unit: a count below 2 drops the entry and its store row, otherwise the count
    // falls by one and the row is rewritten, e.g. count 3 becomes 2 with surplus up by 1. An item
    // not in the cart changes nothing but still triggers update.
    public void remove(DyGoodsItem item, boolean refreshGoodList) {
        DyGoodsItem goodsItem = selectedList.get(item.goods_id);
        if (goodsItem != null) {
            if (goodsItem.goods_count < 2) {
                selectedList.remove(item.goods_id);
                DyCookedHelper.getInstance(mCtx).deleteCookById(item.goods_id);
                goodsItem.goods_surplus++;
            } else {
                goodsItem.goods_count--;
                goodsItem.goods_surplus++;
                DyCookedHelper.getInstance(mCtx).updateCookById(goodsItem);
            }

        }
        update(refreshGoodList);
    }

    /**
     * 商品详情页面H5
     */
    public class DyGoodsWebView {

        /**
         * Set by setWebViewInit, which must run before the other methods here because they all
         * read these fields.
         */
        private WebView webviewInit;
        private ProgressBar progressBar;
        private Context context;
        private boolean loadError = false; // 标记webview是否出错
        private View mErrorView; // 错误界面
        /**
         * URL retried by the error page button; set when the first load is skipped offline and on
         * each main-frame error.
         */
        private String mFailingUrl = null;
        /**
         * Stays null until showErrorPage runs, so onPageFinished only swaps the error view out
         * after an error page has been shown.
         */
        private LinearLayout webParentView;

        /**
         * Applies settings and listeners first, then either loads strUrl or, when offline, records
         * it and shows the error page without loading.
         */
        public void setWebViewInit(WebView webView, ProgressBar aProgressBar, Context context, String strUrl) {
            this.webviewInit = webView;
            this.progressBar = aProgressBar;
            this.context = context;
            this.progressBar.setMax(100);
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
            settings.setLoadWithOverviewMode(true); //适应屏幕
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(true);
            settings.setUseWideViewPort(true);
            // SINGLE_COLUMN together with overview mode and wide viewport fits the page to the
            // screen width.
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // Exposes JsCallback to page scripts as dyCallback, so the page's add button can call
            // dyCallback.addGoods().
            webView.addJavascriptInterface(new JsCallback(context), "dyCallback");

            // 设置是否加载图片
            if (Build.VERSION.SDK_INT >= 19) {
                // 自动加载图片
                settings.setLoadsImagesAutomatically(true);
            } else {
                // 页面加载完成后再加载图片
                settings.setLoadsImagesAutomatically(false);
            }
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    Log.i("Log.i", "newProgress-->" + newProgress);
                    progressBar.setProgress(newProgress);// 设置进度值
                    // The bar is hidden at 100 percent; onPageStarted shows it again for the next
                    // load.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // 标题含错误关键词时标记为加载出错
                    if (!TextUtils.isEmpty(title)) {
                        // Only the english keyword is matched case-insensitively; the two chinese
                        // phrases are matched as written.
                        if (title.toLowerCase().contains("error")
                                || title.contains("页面不存在")
                                || title.contains("找不到网页")
                                ) {
                            loadError = true;
                        }
                    }
                }
            });
            webView.setWebViewClient(new WebViewClient() {

                // Links on the portal host load in this same WebView, all others go to an outside
                // app; returning true stops the WebView from loading the URL on its own.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        url = request.getUrl().toString();
                    } else {
                        url = request.toString();
                    }
                    if (isPortalUrl(url)) {
                        view.loadUrl(url);
                    } else {
                        openExternally(url);
                    }
                    return true;

                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    Log.i("Log.i", "onPageStarted-->" + url);
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                    Log.i("Log.i", "onPageFinished-->" + url);
                    // With no error flagged, a page finishing after an error view was shown hides
                    // that view and shows the WebView again; loadError stays true until the retry
                    // button clears it.
                    if (!loadError) {
                        if (webParentView != null && mErrorView != null) {
                            mErrorView.setVisibility(View.GONE);
                            webviewInit.setVisibility(View.VISIBLE);
                        }
                    }

                    // On API levels below 19 images were held back until the first page finished,
                    // and are switched on here once.
                    if (!settings.getLoadsImagesAutomatically()) {
                        settings.setLoadsImagesAutomatically(true);
                    }
                    super.onPageFinished(view, url);
                }

                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                    super.onReceivedError(view, request, error);
                    // Errors from subresources such as images are ignored; only a failed main
                    // document brings up the error page.
                    if (!request.isForMainFrame()) {
                        return;
                    }
                    loadError = true;
                    String s= request.getUrl().toString();
                    mFailingUrl = s;
                    showErrorPage();

                }
            });
        }

        /**
         * Case-insensitive host comparison; a URL with no host, such as a mailto link, parses to a
         * null host and is treated as external.
         */
        private boolean isPortalUrl(String url) {
            String host = Uri.parse(url).getHost();
            return host != null && host.equalsIgnoreCase(Uri.parse(URL).getHost());
        }

        /**
         * Opens the URL with ACTION_VIEW; when no app can handle it the failure is only logged.
         */
        private void openExternally(String url) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Log.i("Log.i", "no activity for-->" + url);
            }
        }

        /**
         * Casts the WebView's parent to LinearLayout, removes children from the front until one
         * remains, which drops any earlier error view, then inserts the error view ahead of that
         * child at full size.
         */
        protected void showErrorPage() {


            webParentView = (LinearLayout) webviewInit.getParent();
            initErrorPage();
            Log.i("Log.i", "getChildCount-->" + webParentView.getChildCount());
            while (webParentView.getChildCount() > 1) {
                webParentView.removeViewAt(0);
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            webParentView.addView(mErrorView, 0, lp);
        }


        /**
         * Both branches inflate a fresh error view whose image button retries mFailingUrl only
         * while connected, so an offline tap does nothing; the second branch first detaches the
         * previous view from its parent.
         */
        protected void initErrorPage() { // 初始化自定义错误页面
            if (mErrorView == null) {
                mErrorView = View.inflate(context, R.layout.dy_request_error, null);
                ImageView button = (ImageView) mErrorView.findViewById(R.id.img_err);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DyNetUtils.isConnected(context)) {
                            loadError = false;
                            webviewInit.loadUrl(mFailingUrl);
                        }

                    }
                });
                // setOnClickListener makes the root clickable even with a null listener, so taps
                // on it are consumed rather than passing to views behind.
                mErrorView.setOnClickListener(null);
            } else {
                ViewParent parent = mErrorView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(mErrorView);
                }
                mErrorView = View.inflate(context, R.layout.dy_request_error, null);
                ImageView button = (ImageView) mErrorView.findViewById(R.id.img_err);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DyNetUtils.isConnected(context)) {
                            loadError = false;
                            webviewInit.loadUrl(mFailingUrl);
                        }

                    }
                });
                mErrorView.setOnClickListener(null);
            }
        }

    }

    // 返回键：webview可后退时返回上一页，否则关闭页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history first and closes the page only when there is no
        // earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    // Bridge object reached from page JavaScript; its methods run on a WebView thread, so UI work
    // is posted to mHanlder.
    public class JsCallback {
        Context mActivity;

        public JsCallback(Context activity) {
            this.mActivity = activity;
        }

        /**
         * Same cart steps as add, applied to this page's goods. Because the first call appends
         * goods itself, later calls find the same object: surplus 2 gives count 1 and surplus 1,
         * then count 2 and surplus 0, and a third call shows the stock toast.
         */
        @JavascriptInterface
        public void addGoods() {
            // a goods already in the cart counts down its cart row, so that row holds the stock left
            DyGoodsItem inCart = selectedList.get(goods.goods_id);
            if ((inCart == null ? goods : inCart).goods_surplus < 1) {
                DyToastUtils.showShort(mCtx, "商品库存不足请重新添加！");
            } else {
                if (DyCookedHelper.getInstance(mCtx).findCookById(goods.goods_id) == null) {
                    DyCookedHelper.getInstance(mCtx).addCookItem(goods);
                }

                DyGoodsItem temp = selectedList.get(goods.goods_id);
                if (temp == null) {
                    goods.goods_count = 1;
                    goods.goods_surplus--;
                    selectedList.append(goods.goods_id, goods);
                    DyCookedHelper.getInstance(mCtx).updateCookById(goods);
                } else {
                    temp.goods_count++;
                    temp.goods_surplus--;
                    DyCookedHelper.getInstance(mCtx).updateCookById(temp);
                }
                // update touches views, so it is posted to mHanlder instead of being called here.
                Message m = Message.obtain();
                m.what = 1;
                mHanlder.sendMessage(m);
            }

        }
    }

    // what 1 redraws the totals through update; other values are ignored.
    public Handler mHanlder = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    update(true);
                    break;
            }
        }
    };


    /**
     * 使系统webview销毁，释放内存
     */
    @Override
    protected void onDestroy() {
        // Loading is stopped and child views removed before destroy; the field is then nulled so
        // the destroyed WebView is no longer referenced.
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        super.onDestroy();
    }
}
