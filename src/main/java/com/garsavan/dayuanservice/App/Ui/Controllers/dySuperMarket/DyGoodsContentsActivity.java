/*
 * Shows one shop goods page in a WebView and keeps a local shopping cart beside it. The cart lives
 * in selectedList keyed by goods_id and is mirrored row by row in the DyGoodsHelper store. add,
 * remove, clearCart and the page's JavaScript addGoods call all change counts and stock and then
 * go through update, which redraws the count, total, cart icon and bottom sheet. onCreate builds
 * the page and share URLs, hands the WebView to DyGoodsWebView for settings, loading and
 * error-page swapping, fills the cart from the store, and wires a share button to ShareSDK's
 * Wechat and WechatMoments platforms, whose results come back as toasts through handler.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.garsavan.dayuanservice.App.Model.dbHelper.dbSuperMarket.DyGoodsHelper;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter.DySelectGoodsAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.utils.DyShareDialog;
import com.garsavan.dayuanservice.Ctlib.Utils.DyLogUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyNetUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.flipboard.bottomsheet.BottomSheetLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class DyGoodsContentsActivity extends Activity implements View.OnClickListener {
    WebView webView;
    ProgressBar progressBar;
    /**
     * Base detail-page address that gets the goods id appended; its host is also what isShopPage
     * compares pages against.
     */
    static String URL = "http://shop.example/dy_project/database/download/html/goodsDetail/goodsDetail.html?goodsId=";

    String newsUrl;
    String param;
    Context mCtx = null;
    private int goods_id;
    DyGoodsItem goods;
    private TextView tvCount;
    private TextView tvCost;
    private TextView tvTips;
    private TextView tvSubmit;
    private ImageView imgCart;
    private BottomSheetLayout bottomSheetLayout;
    private View bottomSheet;
    private RecyclerView rvSelected;
    /**
     * Cart contents keyed by goods_id; the bottom-sheet adapter is built on this same instance, so
     * changes made here show up after notifyDataSetChanged.
     */
    private SparseArray<DyGoodsItem> selectedList = new SparseArray<DyGoodsItem>();
    private DySelectGoodsAdapter selectAdapter;
    String market;
    /**
     * Base address of the share variant of the detail page, used only when the goods id arrives as
     * a "goodsId" intent extra.
     */
    String share = "http://shop.example/dy_project/database/download/html/goodsDetail/goodsDetail_share.html?goodsId=";

    /**
     * Stays null until Glide delivers the goods bitmap, and is passed as the share image data.
     */
    Bitmap pic;
    DyShareDialog dyShareDialog;
    String shareUrl;
    /**
     * Last URL reported by onPageStarted on the UI thread and read by JsCallback.addGoods on the
     * JavaScript bridge thread, hence volatile.
     */
    volatile String currentPageUrl;

    /**
     * Returns true only when pageUrl parses to the same host as URL, ignoring case; a null URL, or
     * a page on any other host, gives false, so addGoods does nothing there.
     */
    private static boolean isShopPage(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        String shopHost = Uri.parse(URL).getHost();
        String pageHost = Uri.parse(pageUrl).getHost();
        return shopHost != null && shopHost.equalsIgnoreCase(pageHost);
    }

    /**
     * Order matters here: the page URL must be built before setWebViewInit loads it, and the cart
     * must be read and all cart views found before update(true) runs, because update touches
     * tvCount, imgCart, tvTips, tvSubmit, tvCost and bottomSheetLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.garsavan.dayuanservice.R.layout.activity_dy_web_goods);
        Bundle bundle = getIntent().getExtras();
        // The "goods" extra is cast to DyGoodsItem; when it is absent an empty item stands in, so
        // goods_id and goods_name below read that item's defaults.
        goods = (DyGoodsItem) bundle.get("goods");
        if (goods == null) goods = new DyGoodsItem(); // 深度链接(MLinkActivity)只带 goodsId 和 shopId, 由下面的 goodsId 分支打开
        market = bundle.getString("market");

        goods_id = goods.goods_id;
        String goods_name = goods.goods_name;

        // The image loads asynchronously and only stores the bitmap for sharing; nothing waits for
        // it.
        Glide.with(this).load(goods.goods_pic).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                DyGoodsContentsActivity.this.pic = resource;
            }
        });
        webView = (WebView) findViewById(com.garsavan.dayuanservice.R.id.myWebGoodsView);
        progressBar = (ProgressBar) findViewById(com.garsavan.dayuanservice.R.id.myProgressBar);
        DyGoodsWebView dyWebViewUtil = new DyGoodsWebView();

        // A "goodsId" extra takes priority over goods.goods_id, and its "shopId" extra is copied
        // into both the page and share URLs.
        if (getIntent().getStringExtra("goodsId") != null) {
            param = getIntent().getStringExtra("goodsId");
            newsUrl = URL + param + "&deviceID=2&shopId="+getIntent().getStringExtra("shopId");
            shareUrl = share + param + "&shopId="+getIntent().getStringExtra("shopId")+"&deviceID=2";
        } else {
            // Without a goodsId extra the shop id is fixed at 3; for goods_id 42 the query becomes
            // "42&shopId=3&deviceID=2".
            newsUrl = URL + String.valueOf(goods_id) + "&shopId=3&deviceID=2";
            // Derives the share page by swapping the file name only, so the query string, shop id
            // included, stays the same as the detail page.
            shareUrl = newsUrl.replace("goodsDetail.html", "goodsDetail_share.html");
        }

        dyWebViewUtil.setWebViewInit(webView, progressBar, this, newsUrl);
        TextView goods_title = (TextView) findViewById(com.garsavan.dayuanservice.R.id.goods_title);
        goods_title.setText(goods_name);

        Button btnBack = (Button) findViewById(com.garsavan.dayuanservice.R.id.btn_webBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Loads the cart rows with a positive count from the store before update(true) below
        // totals them.
        initGoodsContents();
        tvCount = (TextView) findViewById(com.garsavan.dayuanservice.R.id.goods_tvCount);
        tvCost = (TextView) findViewById(com.garsavan.dayuanservice.R.id.goods_tvCost);
        tvTips = (TextView) findViewById(com.garsavan.dayuanservice.R.id.tvTips);
        tvSubmit = (TextView) findViewById(com.garsavan.dayuanservice.R.id.goods_tvSubmit);
        imgCart = (ImageView) findViewById(com.garsavan.dayuanservice.R.id.goods_imgCart);
        bottomSheetLayout = (BottomSheetLayout) findViewById(com.garsavan.dayuanservice.R.id.goods_bottomSheetLayout);
        update(true);
        ImageView btn_share = (ImageView) findViewById(com.garsavan.dayuanservice.R.id.btn_share);
        btn_share.setVisibility(View.VISIBLE);
        // A new share dialog is created on each tap; each platform branch builds web-page share
        // params from the goods name, contents, bitmap and shareUrl, then dismisses the dialog.
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dyShareDialog = new DyShareDialog(mCtx);
                dyShareDialog.setCancelButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dyShareDialog.dismiss();
                    }
                });
                dyShareDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the two Wechat entries act; any other view id in the dialog is
                        // ignored.
                        switch (view.getId()) {
                            case com.garsavan.dayuanservice.R.id.weChat: {
                                Wechat.ShareParams sp = new Wechat.ShareParams();
                                sp.setTitle(goods.goods_name);
                                sp.setText(goods.goods_contents);
                                sp.setImageData(pic);
                                sp.setUrl(shareUrl);
                                sp.setShareType(Platform.SHARE_WEBPAGE);
                                Platform weixin = ShareSDK.getPlatform(mCtx, Wechat.NAME);
                                weixin.setPlatformActionListener(new PlatformActionListener() {
                                    @Override
                                    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                                        DyLogUtils.d("WeChatShare", platform.toString() + "参数" + i + stringObjectHashMap.toString() + stringObjectHashMap.toString());
                                        if (platform.getName().equals(Wechat.NAME)) {
                                            // Success is reported only when the callback's
                                            // platform name matches the one this listener was set
                                            // on.
                                            handler.sendEmptyMessage(1);
                                        }
                                    }

                                    @Override
                                    public void onError(Platform platform, int i, Throwable throwable) {
                                        DyLogUtils.d("WeChatShare", platform.toString() + "参数" + i + throwable.toString());
                                        throwable.printStackTrace();
                                        // Failures carry the throwable's message in msg.obj so
                                        // handler can append it to the toast.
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
                                weixin.share(sp);
                                dyShareDialog.dismiss();
                            }
                            break;
                            case com.garsavan.dayuanservice.R.id.weChatFriend: {
                                WechatMoments.ShareParams sp_Moments = new WechatMoments.ShareParams();
                                sp_Moments.setTitle(goods.goods_name);
                                sp_Moments.setText(goods.goods_contents);
                                sp_Moments.setImageData(pic);
                                sp_Moments.setUrl(shareUrl);
                                sp_Moments.setShareType(Platform.SHARE_WEBPAGE);
                                /*platformActionListener是必不可少的，监听是否分享成功*/
                                Platform wechatMoments = ShareSDK.getPlatform(mCtx, WechatMoments.NAME);
                                wechatMoments.setPlatformActionListener(new PlatformActionListener() {
                                    @Override
                                    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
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

                            }
                            break;
                            default:
                                break;
                        }

                    }
                });
            }
        });

    }


    /**
     * Turns share outcomes into toasts: 1 is success, 2 is cancel, 3 is failure with msg.obj
     * appended; other codes are ignored.
     */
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

    /**
     * Rebuilds the cart from the store, keeping only rows with goods_count above zero, keyed by
     * goods_id.
     */
    private void initGoodsContents() {
        ArrayList<DyGoodsItem> dyGoodsItems = DyGoodsHelper.getInstance(mCtx).queryGoodsList();
        if (dyGoodsItems.size() > 0) {
            for (int i = 0; i < dyGoodsItems.size(); i++) {
                DyGoodsItem dyGoodsItem = dyGoodsItems.get(i);
                if (dyGoodsItem.goods_count > 0) {
                    selectedList.append(dyGoodsItem.goods_id, dyGoodsItem);
                }
            }
        }
    }

    /**
     * Adds one unit of item to the cart, or toasts when its stock (goods_surplus) is below 1; each
     * accepted add raises the count by one and lowers stock by one in both the cart entry and the
     * store.
     */
    public void add(DyGoodsItem item, boolean refreshGoods) {
        //库存为1添加时就需要改库存为0;
        if (item.goods_surplus < 1) {
            DyToastUtils.showShort(mCtx, "商品库存不足请重新添加！");
        } else {
            // Inserts a store row first so the updateGoodsById calls below have a row to change.
            if (DyGoodsHelper.getInstance(mCtx).findGoodById(item.goods_id) == null) {
                DyGoodsHelper.getInstance(mCtx).addGoodsItem(item);
            }
            // A goods already in the cart is bumped through its cart entry, not through item, so
            // the stored row follows the cart's counts.
            DyGoodsItem temp = selectedList.get(item.goods_id);
            if (temp == null) {
                item.goods_count = 1;
                item.goods_surplus = item.goods_surplus - 1;
                selectedList.append(item.goods_id, item);
                DyGoodsHelper.getInstance(mCtx).updateGoodsById(item);
            } else {
                temp.goods_count++;
                temp.goods_surplus = temp.goods_surplus - 1;
                DyGoodsHelper.getInstance(mCtx).updateGoodsById(temp);
            }
            // Refreshes the totals only on the accepted branch; a stock-short add changes nothing.
            update(refreshGoods);
        }

    }

    /**
     * Totals the cart: count sums goods_count and cost sums goods_count times goods_price_new; for
     * two entries with counts 2 and 1 at prices 3.5 and 10, count is 3 and cost is 17.0. The
     * refreshGoodList flag is not read here.
     */
    private void update(boolean refreshGoodList) {
        int count = 0;
        double cost = 0.00;
        int size = selectedList.size();
        for (int i = 0; i < size; i++) {
            DyGoodsItem item = selectedList.valueAt(i);
            if (item != null) {
                count += item.goods_count;
                cost += item.goods_count * item.goods_price_new;
            }
        }
        // An empty cart hides the count badge and shows the plain cart icon; any item shows the
        // badge and the red icon.
        if (count < 1) {
            tvCount.setVisibility(View.GONE);
            imgCart.setImageResource(com.garsavan.dayuanservice.R.drawable.shoppinglist_cart);
        } else {
            tvCount.setVisibility(View.VISIBLE);
            imgCart.setImageResource(com.garsavan.dayuanservice.R.drawable.shoppinglist_cart_red);
        }
        tvCount.setText(String.valueOf(count));

        // The submit button shows only when the total is above zero, otherwise the tips text takes
        // its place.
        if (cost > 0) {
            tvTips.setVisibility(View.GONE);
            tvSubmit.setVisibility(View.VISIBLE);
        } else {
            tvSubmit.setVisibility(View.GONE);
            tvTips.setVisibility(View.VISIBLE);
        }
        // Two decimals, so 17.0 is shown as "17.00"; this text is what checkout later reads as the
        // price total.
        tvCost.setText(String.format("%.2f", cost));
        if (selectAdapter != null) selectAdapter.notifyDataSetChanged();
        // Closes the bottom sheet once its last entry is gone, so it never stays open on an empty
        // list.
        if (bottomSheetLayout.isSheetShowing() && selectedList.size() < 1) {
            bottomSheetLayout.dismissSheet();
        }
    }

    /**
     * Handles clicks for the cart bar, the submit button and the sheet's clear button; checkout
     * and clear both ask for confirmation first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.garsavan.dayuanservice.R.id.goods_bottom:
                showBottonSheet();
                break;
            // Confirming checkout moves the cart and its displayed total to DyAddOrderActivity and
            // closes this page.
            case com.garsavan.dayuanservice.R.id.goods_tvSubmit:
                new AlertDialog.Builder(mCtx)
                        .setTitle("溫馨提示")
                        .setIcon(com.garsavan.dayuanservice.R.drawable.girl)
                        .setMessage("确认结算购物车？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(mCtx, DyAddOrderActivity.class);
                                Bundle bundle = new Bundle();
                                // The total is taken from tvCost's text as last written by update,
                                // not recomputed.
                                String priceTotal = tvCost.getText().toString();
                                if (priceTotal.equals("")) {
                                    DyToastUtils.showLong(mCtx, "请添加商品之后再结算");
                                } else {
                                    // The whole SparseArray goes in as a sparse parcelable array
                                    // under "goodsList", along with the "dyMarket" marker under
                                    // "dyGoods".
                                    bundle.putSparseParcelableArray("goodsList", selectedList);
                                    bundle.putString("priceTotal", priceTotal);
                                    bundle.putString("dyGoods", "dyMarket");
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    // Finishing after startActivity removes this page from the
                                    // back stack, so back from the order page skips it.
                                    finish();
                                }
                            }
                        })
                        .show();
                break;
            case com.garsavan.dayuanservice.R.id.clear:
                new AlertDialog.Builder(mCtx)
                        .setTitle("溫馨提示")
                        .setIcon(com.garsavan.dayuanservice.R.drawable.girl)
                        .setMessage("确认清空购物车吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button clears; the negative one just closes
                                // the dialog.
                                clearCart();
                            }
                        })
                        .show();
                break;

        }
    }

    /**
     * Empties the in-memory cart and every store row, then redraws.
     */
    private void clearCart() {
        selectedList.clear();
        // Only the goods shown on this page gets its count returned to stock; other cart entries
        // are dropped with the cleared list and store.
        goods.goods_surplus += goods.goods_count;
        goods.goods_count = 0;
        DyGoodsHelper.getInstance(mCtx).deleteAll();
        update(true);
    }

    /**
     * Toggles the cart sheet: an open sheet closes, and a closed one opens only when the cart has
     * at least one entry.
     */
    private void showBottonSheet() {
        // The sheet view and its adapter are built once and reused for every later toggle.
        if (bottomSheet == null) {
            bottomSheet = creatBottomSheetView();
        }
        if (bottomSheetLayout.isSheetShowing()) {
            bottomSheetLayout.dismissSheet();
        } else if (selectedList.size() > 0) {
            bottomSheetLayout.showWithSheetView(bottomSheet);
        }
    }

    /**
     * Builds the sheet's list view with the clear button wired to this activity's onClick.
     */
    private View creatBottomSheetView() {
        // The decor view is passed only to resolve layout params; attachToRoot is false, so the
        // sheet layout attaches it later.
        View view = LayoutInflater.from(this).inflate(com.garsavan.dayuanservice.R.layout.dy_layout_bottom_sheet,
                (ViewGroup) getWindow().getDecorView(), false);
        rvSelected = (RecyclerView) view.findViewById(com.garsavan.dayuanservice.R.id.selectRecyclerView);
        rvSelected.setLayoutManager(new LinearLayoutManager(this));
        TextView clear = (TextView) view.findViewById(com.garsavan.dayuanservice.R.id.clear);
        clear.setOnClickListener(this);
        // The adapter receives selectedList itself, which lets update refresh it with
        // notifyDataSetChanged.
        selectAdapter = new DySelectGoodsAdapter(this, selectedList);
        rvSelected.setAdapter(selectAdapter);
        return view;
    }

    /**
     * Takes one unit of item out of the cart and gives it back to stock; an id not in the cart
     * changes nothing but still redraws.
     */
    public void remove(DyGoodsItem item, boolean refreshGoodList) {
        DyGoodsItem goodsItem = selectedList.get(item.goods_id);
        if (goodsItem != null) {
            // At a count of 1 the entry leaves the cart and its store row is deleted instead of
            // being stored with a count of 0.
            if (goodsItem.goods_count < 2) {
                selectedList.remove(item.goods_id);
                DyGoodsHelper.getInstance(mCtx).deleteById(item.goods_id);
                goodsItem.goods_surplus++;
            } else {
                goodsItem.goods_count--;
                goodsItem.goods_surplus++;
                DyGoodsHelper.getInstance(mCtx).updateGoodsById(goodsItem);
            }
        }
        // Redraws on both paths, including when the goods was not in the cart.
        update(refreshGoodList);
    }

    /**
     * Sets up the WebView, loads the page, and swaps a retry view in front of the WebView when the
     * main page fails; loadError and mFailingUrl link the failure callbacks to that retry view.
     */
    public class DyGoodsWebView {

        private WebView webviewInit;
        private View mErrorView;
        private Context context;
        private boolean loadError = false;
        private ProgressBar progressBar;
        private String mFailingUrl = null;
        private LinearLayout webParentView;

        /**
         * Loads strUrl at once when the network is connected; offline, it keeps strUrl as the
         * retry target and shows the error page without trying.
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
                this.showErrorPage();
            }
        }

        /**
         * Turns on JavaScript, wide viewport and zoom, and exposes a JsCallback to page scripts as
         * "dyCallback", which is how the page calls addGoods.
         */
        @SuppressLint("SetJavaScriptEnabled")
        public void setWebView(WebView webView, Context context) {
            //设置某些属性
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(true);
            settings.setUseWideViewPort(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.addJavascriptInterface(new JsCallback(context), "dyCallback");
            // Before KitKat, images are held back during load and switched on in onPageFinished.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                settings.setLoadsImagesAutomatically(true);
            } else {
                settings.setLoadsImagesAutomatically(false);
            }

            // Drives the progress bar from 0 to 100 and hides it at 100.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    Log.i("Log.i", "newProgress-->" + newProgress);
                    progressBar.setProgress(newProgress);
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // A page that loads but whose title contains "error" (any case) or one of the
                    // two not-found phrases counts as failed, which keeps onPageFinished from
                    // hiding the error view.
                    if (!TextUtils.isEmpty(title) && (title.toLowerCase().contains("error") || title.contains("页面不存在") || title.contains("找不到网页"))) {
                        loadError = true;
                    }
                }
            });
            // Follows every link inside this WebView (returning true) and tracks page URLs and
            // main-frame failures.
            webView.setWebViewClient(new WebViewClient() {
                // This override exists only from Lollipop on, so its else branch is not reached.
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        view.loadUrl(request.getUrl().toString());

                    } else {
                        view.loadUrl(request.toString());
                    }

                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    Log.i("Log.i", "onPageStarted-->" + url);
                    // Recorded before the page can run script, so addGoods checks the host of the
                    // page that is loading.
                    currentPageUrl = url;
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                    Log.i("Log.i", "onPageFinished-->" + url);
                    // When no failure was flagged and an error view was inserted earlier, the
                    // error view is hidden and the WebView shown again, as after a successful
                    // retry.
                    if (!loadError) {
                        if (webParentView != null && mErrorView != null) {
                            mErrorView.setVisibility(View.GONE);
                            webviewInit.setVisibility(View.VISIBLE);
                        }
                    }
                    // Restores automatic image loading for the pre-KitKat path held back in
                    // setWebView.
                    if (!settings.getLoadsImagesAutomatically()) {
                        settings.setLoadsImagesAutomatically(true);
                    }
                    super.onPageFinished(view, url);
                }

                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // Failures of images, scripts and other sub-resources are ignored; only a
                    // main-frame failure shows the error page.
                    if (!request.isForMainFrame()) {
                        return;
                    }
                    loadError = true;
                    String s = request.getUrl().toString();
                    // The failing URL becomes the retry target for the error view's button.
                    mFailingUrl = s;
                    showErrorPage();
                }
            });

        }

        /**
         * Puts a fresh error view at the top of the WebView's parent, which must be a
         * LinearLayout, while keeping the WebView as the last child.
         */
        protected void showErrorPage() {
            // Stored so onPageFinished can tell that an error view may have been inserted.
            webParentView = (LinearLayout) webviewInit.getParent();
            initErrorPage();
            Log.i("Log.i", "getChildCount-->" + webParentView.getChildCount());
            // Removes children from the front until one is left; with the layout [error, webView]
            // after initErrorPage has detached the old error view, only [webView] remains and
            // nothing is removed.
            while (webParentView.getChildCount() > 1) {
                webParentView.removeViewAt(0);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Index 0 with MATCH_PARENT puts the error view above the WebView, filling the
            // parent's space.
            webParentView.addView(mErrorView, 0, lp);
        }

        /**
         * Inflates a new error view each time; when one already exists it is detached from its
         * parent first so it does not stay on screen next to the new one.
         */
        protected void initErrorPage() {
            if (mErrorView == null) {
                mErrorView = View.inflate(context, com.garsavan.dayuanservice.R.layout.dy_request_error, null);
                ImageView button = (ImageView) mErrorView.findViewById(com.garsavan.dayuanservice.R.id.img_err);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry does nothing while offline; when connected it clears loadError
                        // before reloading, so a successful load can hide the error view again.
                        if (DyNetUtils.isConnected(context)) {
                            loadError = false;
                            webviewInit.loadUrl(mFailingUrl);
                        }
                    }
                });
                mErrorView.setOnClickListener(null);
            } else {
                // Detaches the previous error view before it is replaced, so showErrorPage never
                // stacks two of them.
                ViewParent parent = mErrorView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(mErrorView);
                }
                mErrorView = View.inflate(context, com.garsavan.dayuanservice.R.layout.dy_request_error, null);
                ImageView button = (ImageView) mErrorView.findViewById(com.garsavan.dayuanservice.R.id.img_err);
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

    // 监听系统按键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back walks the WebView's history first and closes the page only when there is none; all
        // other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            handled = true;

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        // Stops loading and destroys the WebView before super.onDestroy; the field is nulled so
        // the destroyed view is not used again.
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    /**
     * Object exposed to page scripts as "dyCallback"; its methods run on the WebView's JavaScript
     * bridge thread, not the UI thread.
     */
    public class JsCallback {
        Context mActivity;

        public JsCallback(Context activity) {
            mActivity = activity;
        }

        /**
         * Lets the shop page put one unit of this page's goods into the cart, using the same stock
         * and count rules as add.
         */
        @JavascriptInterface
        public void addGoods() {
            // Calls coming from a page on any other host than the shop's are ignored.
            if (!isShopPage(currentPageUrl)) {
                return;
            }

            //库存为1添加时就需要改库存为0;
            // a goods already in the cart counts down its cart row, so that row holds the stock left
            DyGoodsItem inCart = selectedList.get(goods.goods_id);
            // With goods_surplus 2 and no cart entry, the first call accepts and sets it to 1;
            // goods itself is then the cart entry, so the second call reads 1 and accepts, and the
            // third reads 0 and toasts.
            if ((inCart == null ? goods : inCart).goods_surplus < 1) {
                DyToastUtils.showShort(mCtx, "商品库存不足请重新添加！");
            } else {
                if (DyGoodsHelper.getInstance(mCtx).findGoodById(goods.goods_id) == null) {
                    DyGoodsHelper.getInstance(mCtx).addGoodsItem(goods);
                }
                DyGoodsItem temp = selectedList.get(goods.goods_id);
                // On a first add the goods object itself is stored as the cart entry, so later
                // changes to the entry also change goods.
                if (temp == null) {
                    goods.goods_count = 1;
                    goods.goods_surplus = goods.goods_surplus - 1;
                    selectedList.append(goods.goods_id, goods);
                    DyGoodsHelper.getInstance(mCtx).updateGoodsById(goods);
                } else {
                    temp.goods_count++;
                    temp.goods_surplus = temp.goods_surplus - 1;
                    DyGoodsHelper.getInstance(mCtx).updateGoodsById(temp);
                }
                // update touches views, so it is posted to mHanlder instead of being called
                // directly from the bridge thread.
                Message m = Message.obtain();
                m.what = 1;
                mHanlder.sendMessage(m);
            }

        }
    }

    /**
     * Built during activity construction, so it runs messages on the main thread; code 1 triggers
     * update(true) for addGoods.
     */
    public Handler mHanlder = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The full redraw after a script-driven add: badge, total, buttons and sheet
                    // list.
                    update(true);
                    break;
                default:
                    break;
            }
        }
    };
}
