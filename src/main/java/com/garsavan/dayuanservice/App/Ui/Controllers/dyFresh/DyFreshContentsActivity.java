/*
 * Shows one product's detail page in a WebView and keeps a local shopping cart for it, stored
 * through DyFreshHelper when shopId is "1" and DyMedicalHelper when it is "2". onCreate reads the
 * product from the intent, builds the detail and share URLs, hands the WebView to the inner
 * DyGoodsWebView for setup and error handling, reloads the stored cart into selectedList and draws
 * the cart bar with update. selectedList, keyed by goods_id, is the state that add, remove,
 * clearCart, JsCallback.addGoods, the bottom-sheet adapter and checkout all share; each change
 * ends in update. The page script reaches the cart through the "dyCallback" bridge, whose addGoods
 * posts to mHanlder so that update runs on the main thread. A share button sends the product to
 * WeChat chats or Moments through ShareSDK and reports the outcome with toasts via handler.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.garsavan.dayuanservice.App.Model.dbHelper.dbFresh.DyFreshHelper;
import com.garsavan.dayuanservice.App.Model.dbHelper.dbMedical.DyMedicalHelper;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyPromotion.MedicalActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyAddOrderActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyFreshAdapter.DySelectFreshAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.utils.DyShareDialog;
import com.garsavan.dayuanservice.Ctlib.Utils.DyLogUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyNetUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.R;
import com.flipboard.bottomsheet.BottomSheetLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * onClick handles the ids goods_tvSubmit, clear and goods_bottom; of these, only the clear view
 * gets this listener in the shown code, inside creatBottomSheetView.
 */
public class DyFreshContentsActivity extends Activity implements View.OnClickListener {
    /**
     * Starts as an empty list and is replaced by the helper's stored cart rows when shopId is "1"
     * or "2"; any other shopId leaves it empty.
     */
    ArrayList<DyGoodsItem> dyGoodsItems;
    private TextView tvCount,tvCost,tvTips,tvSubmit;
    private ImageView imgCart;
    private BottomSheetLayout bottomSheetLayout;
    private View bottomSheet;
    private DySelectFreshAdapter selectAdapter;

    private RecyclerView rvSelected;

    /**
     * Cart keyed by goods_id, holding the same DyGoodsItem objects whose goods_count and
     * goods_surplus are changed in place; the bottom-sheet adapter and the checkout bundle receive
     * this same instance.
     */
    private SparseArray<DyGoodsItem> selectedList=new SparseArray<>();
    /**
     * Base of the detail page; onCreate appends the product id and then the shopId and deviceID
     * query parameters.
     */
    static String URL="http://goods.example/dy_project/database/download/html/goodsDetail/goodsDetail.html?goodsId=";

    WebView webView;
    ProgressBar progressBar;

    String newsUrl;
    String shareUrl;
    Context mCtx=null;
    private int goods_id;
    String shopId;
    String market;
    /**
     * Base of the share page, used only when the intent carries a goodsId string extra; otherwise
     * the share URL is derived from newsUrl.
     */
    String share="http://goods.example/dy_project/database/download/html/goodsDetail/goodsDetail_share.html?goodsId=";
    String param;

    /**
     * Product shown on this page, either taken from the "goods" extra or created empty with only
     * shop_id set; addGoods and clearCart always act on this object.
     */
    DyGoodsItem goods;
    DyShareDialog dyShareDialog;
    /**
     * Setup order matters: shopId must be set before initGoodsContents, and the cart-bar views
     * must be found before update(true), which writes to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx=this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dy_web_goods);
        // The launching intent must carry extras; getExtras returns null when there are none, and
        // the next line would then throw.
        Bundle extras=getIntent().getExtras();
        goods= (DyGoodsItem) (extras.get("goods"));
        if (goods == null) { goods = new DyGoodsItem(); goods.shop_id = extras.getString("shopId"); } // 深度链接(MLinkActivity)只带 goodsId 和 shopId
        market=extras.getString("market");
        goods_id=goods.goods_id;
        String goods_name=goods.goods_name;
        // A missing shop id defaults to "1", so every later branch on shopId sees a value; a link
        // without shopId therefore uses the fresh helper.
        if (goods.shop_id==null){
            goods.shop_id="1";
        }
        shopId=goods.shop_id;
        // The product picture loads asynchronously into pic; a share started before the load
        // finishes passes a null image.
        Glide.with(this)
                .load(goods.goods_pic)
                .asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                pic=bitmap;
            }
        });
        webView = (WebView) findViewById(R.id.myWebGoodsView);
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        // Inner helper that configures the WebView, loads the URL and swaps in an error page on
        // failure.
        DyGoodsWebView dyWebViewUtil= new DyGoodsWebView();
        // Example: goodsId extra "42" with shopId extra "2" gives URL + "42&deviceID=2&shopId=2";
        // if the shopId extra is absent, Java string concatenation appends the text "null".
        if (getIntent().getStringExtra("goodsId")!=null) {
            param=getIntent().getStringExtra("goodsId");
            newsUrl=URL+param+"&deviceID=2&shopId="+getIntent().getStringExtra("shopId");
            shareUrl=share+param+"&shopId="+getIntent().getStringExtra("shopId")+"&deviceID=2";
        }
        else {
            // Example: goods_id 7 and shopId "1" give
            // ...goodsDetail.html?goodsId=7&shopId=1&deviceID=2, and the share URL is the same
            // string with the page name swapped, so both carry identical parameters.
            newsUrl = URL + String.valueOf(goods_id) + "&shopId=" + shopId + "&deviceID=2";
            shareUrl=newsUrl.replace("goodsDetail.html", "goodsDetail_share.html");
        }
        // Loads newsUrl when the device is online; otherwise DyGoodsWebView records it for retry
        // and shows the error page at once.
        dyWebViewUtil.setWebViewInit(webView,progressBar, this,newsUrl);
        TextView goods_title = (TextView) findViewById(R.id.goods_title);
        goods_title.setText(goods_name);

        Button btnBack= (Button) findViewById(R.id.btn_webBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Rebuilds selectedList from the stored cart before the first update, so items added in an
        // earlier visit are counted.
        initGoodsContents();

        tvCount = (TextView) findViewById(R.id.goods_tvCount);
        tvCost = (TextView) findViewById(R.id.goods_tvCost);
        tvTips = (TextView) findViewById(R.id.tvTips);
        tvSubmit = (TextView) findViewById(R.id.goods_tvSubmit);
        imgCart = (ImageView) findViewById(R.id.goods_imgCart);
        bottomSheetLayout = (BottomSheetLayout) findViewById(R.id.goods_bottomSheetLayout);
        // First render of the count badge, total and submit/tips state from the restored cart.
        update(true);

        ImageView btn_share= (ImageView) findViewById(R.id.btn_share);
        btn_share.setVisibility(View.VISIBLE);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap; its click listener branches on the tapped
                // view's id.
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
                        switch (v.getId()){
                            case R.id.weChat:
                                // WeChat chat share as a web page card: product name as title,
                                // goods_contents as text, the loaded bitmap and the share link.
                                Wechat.ShareParams sp = new Wechat.ShareParams();
                                sp.setTitle(goods.goods_name);
                                sp.setText(goods.goods_contents);
                                sp.setImageData(pic); //网络图片延迟不确定
                                sp.setUrl(shareUrl);
                                sp.setShareType(Platform.SHARE_WEBPAGE);
                                Platform weixin = ShareSDK.getPlatform(mCtx, Wechat.NAME);
                                // Callbacks turn results into handler messages: 1 for success, 2
                                // for cancel, 3 for error with the exception message as obj, so
                                // the toast text is built in handler.handleMessage.
                                weixin.setPlatformActionListener(new PlatformActionListener() {
                                    @Override
                                    public void onError(final Platform arg0, final int arg1, final Throwable arg2) {
                                        DyLogUtils.d("WeChatShare", arg0.toString()+"参数"+arg1+arg2.toString());
                                        arg2.printStackTrace();
                                        Message msg = new Message();
                                        msg.what = 3;
                                        msg.obj = arg2.getMessage();
                                        handler.sendMessage(msg);
                                    }

                                    @Override
                                    public void onComplete(final Platform arg0, final int arg1, final HashMap arg2) {
                                        DyLogUtils.d("WeChatShare", arg0.toString()+"参数"+arg1+arg2.toString()+arg2.toString());
                                        // Only a completion reported by the Wechat platform
                                        // triggers the success toast.
                                        if (arg0.getName().equals(Wechat.NAME)) {
                                            handler.sendEmptyMessage(1);
                                        }
                                    }

                                    @Override
                                    public void onCancel(final Platform arg0, final int arg1) {
                                        handler.sendEmptyMessage(2);
                                    }
                                });
                                //执行图文分享
                                weixin.share(sp);
                                // The dialog closes right after share is called, without waiting
                                // for the listener's result.
                                dyShareDialog.dismiss();
                                break;
                            // Moments share uses the same card fields and the same 1/2/3 message
                            // codes as the chat share, but goes through the WechatMoments
                            // platform.
                            case R.id.weChatFriend:
                                //微信朋友圈
                                WechatMoments.ShareParams sp_Moments = new WechatMoments.ShareParams();
                                sp_Moments.setTitle(goods.goods_name);
                                sp_Moments.setText(goods.goods_contents);
                                sp_Moments.setImageData(pic); //网络图片延迟不确定
                                sp_Moments.setUrl(shareUrl);
                                sp_Moments.setShareType(Platform.SHARE_WEBPAGE);
                                Platform wechatMoments = ShareSDK.getPlatform(mCtx, WechatMoments.NAME);

                                wechatMoments.setPlatformActionListener(new PlatformActionListener() {
                                    @Override
                                    public void onError(final Platform arg0, final int arg1, final Throwable arg2) {
                                        arg2.printStackTrace();
                                        Message msg = new Message();
                                        msg.what = 3;
                                        msg.obj = arg2.getMessage();
                                        handler.sendMessage(msg);
                                    }
                                    @Override
                                    public void onComplete(final Platform arg0, final int arg1, final HashMap arg2) {
                                        if (arg0.getName().equals(WechatMoments.NAME)) {
                                            handler.sendEmptyMessage(1);
                                        }
                                    }
                                    @Override
                                    public void onCancel(final Platform arg0, final int arg1) {
                                        handler.sendEmptyMessage(2);
                                    }
                                });
                                //执行图文分享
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
    Bitmap pic;
    /**
     * Created as a field initializer, so it is bound to the thread that builds the activity; it
     * maps share results 1, 2 and 3 to success, cancel and failure toasts.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    DyToastUtils.showShort(mCtx,"微信分享成功");
                    break;
                case 2:
                    DyToastUtils.showShort(mCtx,"取消分享");
                    break;
                case 3:
                    DyToastUtils.showShort(mCtx,"分享失败" + msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Keeps only stored rows with goods_count above 0, keyed by goods_id. A shopId other than "1"
     * or "2" leaves selectedList empty.
     */
    private void initGoodsContents() {
        dyGoodsItems=new ArrayList<>();
            if (shopId.equals("1")) {
                dyGoodsItems= DyFreshHelper.getInstance(mCtx).queryCookList();
            } else if (shopId.equals("2")) {
                dyGoodsItems= DyMedicalHelper.getInstance(mCtx).queryCookList();
            }


        // Example: stored rows {id 3, count 2} and {id 5, count 0} produce a selectedList holding
        // only id 3.
        if(dyGoodsItems.size()>0){
            for (int i=0;i<dyGoodsItems.size();i++){
                DyGoodsItem dyGoodsItem=dyGoodsItems.get(i);
                if (dyGoodsItem.goods_count>0){
                    selectedList.append(dyGoodsItem.goods_id,dyGoodsItem);
                }
            }
        }
    }

    /**
     * Adds one unit of a product to the cart and persists it. Example for shop "1": an item with
     * surplus 5 not in the cart becomes count 1 and surplus 4; a second call finds it and moves
     * the cart entry to count 2 and surplus 3. Each path that changes the cart calls
     * update(refreshGoods).
     */
    public void add(DyGoodsItem item,boolean refreshGoods) {
        // Stock is checked on the passed item's goods_surplus, and a refusal shows a toast without
        // touching the cart.
        if (item.goods_surplus < 1) {
            DyToastUtils.showShort(mCtx,"商品库存不足请重新添加！");
        } else {
            if (shopId.equals("1")) {
                if (DyFreshHelper.getInstance(mCtx).findCookById(item.goods_id)==null){
                   DyFreshHelper.getInstance(mCtx).addCookItem(item);
                }
                // The first add stores the passed object itself; later adds change the object
                // already held in selectedList.
                DyGoodsItem temp = selectedList.get(item.goods_id);
                if (temp == null) {
                    item.goods_count = 1;
                    item.goods_surplus = item.goods_surplus - 1;
                    selectedList.append(item.goods_id, item);
                    DyFreshHelper.getInstance(mCtx).updateCookById(item);
                } else {
                    temp.goods_count++;
                    temp.goods_surplus--;
                    DyFreshHelper.getInstance(mCtx).updateCookById(temp);
                }
            }else if(shopId.equals("2")){
                // The stored medical cart is read fresh from the helper instead of from
                // selectedList.
                ArrayList<DyGoodsItem> dyGoodsItem = DyMedicalHelper.getInstance(mCtx).queryCookList();
                // 医药类购物车只允许一件商品
                if (dyGoodsItem.size() > 0) {
                    DyToastUtils.showShort(mCtx, getString(R.string.limit_medical));
                    return;
                } else {
                    if (DyMedicalHelper.getInstance(mCtx).findCookById(goods.goods_id) == null) {
                        DyMedicalHelper.getInstance(mCtx).addCookItem(goods);
                    }
                    DyGoodsItem temp = selectedList.get(goods.goods_id);
                    if (temp == null) {
                        goods.goods_count = 1;
                        goods.goods_surplus = goods.goods_surplus - 1;
                        selectedList.append(goods.goods_id, goods);
                        DyMedicalHelper.getInstance(mCtx).updateCookById(goods);
                    } else {
                        temp.goods_count++;
                        temp.goods_surplus--;
                        DyMedicalHelper.getInstance(mCtx).updateCookById(temp);
                    }
                }
            }
            // Refreshes badge, total and sheet after the count and stock change.
            update(refreshGoods);
        }
    }

    /**
     * 更新ui
     */
    private void update(boolean refreshGoodList) {
        // Sums count and cost over selectedList, where cost is goods_count times goods_price_new
        // per entry. Example: two units at 3.5 and one at 10 give count 3 and cost 17.00.
        int count = 0;
        double cost = 0;
        int size = selectedList.size();
        for (int i = 0; i < size; i++) {
            DyGoodsItem item = selectedList.valueAt(i);
            // SparseArray.valueAt can hold null values, which are skipped rather than counted.
            if (item != null) {
                count += item.goods_count;
                cost += item.goods_count * item.goods_price_new;
            }
        }
        // An empty cart hides the badge and shows the plain cart icon; one or more units show the
        // badge and the red icon.
        if (count < 1) {
            tvCount.setVisibility(View.GONE);
            imgCart.setImageResource(R.drawable.shoppinglist_cart);
        } else {
            tvCount.setVisibility(View.VISIBLE);
            imgCart.setImageResource(R.drawable.shoppinglist_cart_red);
        }
        tvCount.setText(String.valueOf(count));
        // Submit visibility follows the cost rather than the count, so items priced at 0 leave the
        // tips text showing.
        if (cost > 0) {
            tvTips.setVisibility(View.GONE);
            tvSubmit.setVisibility(View.VISIBLE);
        } else {
            tvSubmit.setVisibility(View.GONE);
            tvTips.setVisibility(View.VISIBLE);
        }
        // Formats with the default locale to two decimals; this text is what checkout later reads
        // as priceTotal.
        tvCost.setText(String.format("%.2f", cost));
        // The adapter exists only after the bottom sheet has been opened once.
        if (selectAdapter != null) {
            selectAdapter.notifyDataSetChanged();
        }
        // Closes an open sheet once the last entry is removed, so an empty list is never left on
        // screen.
        if (bottomSheetLayout.isSheetShowing() && selectedList.size() < 1) {
            bottomSheetLayout.dismissSheet();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checkout asks for confirmation first, then picks the order screen by shopId:
            // DyAddOrderActivity for "1", MedicalActivity for "2".
            case R.id.goods_tvSubmit:
                new AlertDialog.Builder(mCtx).setTitle("溫馨提示")//设置对话框标题
                        .setIcon(R.drawable.girl)
                        .setMessage("确认结算购物车？")//设置显示的内容
                        .setNegativeButton("取消",new DialogInterface.OnClickListener() {//添加返回按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {//响应事件
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                        Intent intent=new Intent();
                        if (shopId.equals("1")){
                            intent.setClass(mCtx, DyAddOrderActivity.class);
                        }else if (shopId.equals("2")){
                            intent.setClass(mCtx, MedicalActivity.class);

                        }
                        Bundle bundle = new Bundle();
                        String priceTotal=tvCost.getText().toString();
                        if (priceTotal.equals("")){
                            DyToastUtils.showLong(mCtx,"请添加商品之后再结算");
                        }else{
                            // putSparseParcelableArray requires Parcelable values, so DyGoodsItem
                            // must implement Parcelable. The bundle also carries the displayed
                            // total, the product's shop id and the "dyFresh" tag.
                            bundle.putSparseParcelableArray("goodsList",selectedList);
                            bundle.putString("priceTotal",priceTotal);
                            bundle.putString("shopId",goods.shop_id);
                            bundle.putString("dyGoods","dyFresh");
                            intent.putExtras(bundle);
                            startActivity(intent);
                            // The page finishes after starting the order screen, so going back
                            // does not return here.
                            finish();
                        }

                    }
                }).show();
                break;
            // Clearing also asks for confirmation and then runs clearCart.
            case R.id.clear:
                //清除购物车
                new AlertDialog.Builder(mCtx).setTitle("溫馨提示")//设置对话框标题
                        .setIcon(R.drawable.girl)
                        .setMessage("确认清空购物车吗？")//设置显示的内容
                        .setNegativeButton("取消",new DialogInterface.OnClickListener() {//添加返回按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {//响应事件
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                        //执行删除任务
                        clearCart();
                    }
                }).show();
                break;

            // Tapping the bottom bar toggles the cart sheet.
            case R.id.goods_bottom:
                showBottonSheet();
                break;
            default:
                break;
        }
    }
    /**
     * Empties the in-memory cart, gives this page's product back its counted units, and deletes
     * every stored row for the current shop. Example: goods with count 2 and surplus 3 ends at
     * count 0 and surplus 5.
     */
    private void clearCart() {
        selectedList.clear();
        goods.goods_surplus += goods.goods_count;
        goods.goods_count=0;
            if (shopId.equals("1")) {
                DyFreshHelper.getInstance(mCtx).deleteAllCook();

            } else if (shopId.equals("2")) {
                DyMedicalHelper.getInstance(mCtx).deleteAllCook();
                // dyGoodsItems is also emptied in the medical branch only.
                dyGoodsItems.clear();
            }
        update(true);
    }

    /**
     * Builds the sheet view once and reuses it; a tap closes an open sheet, and an empty cart
     * never opens one.
     */
    private void showBottonSheet() {
        if (bottomSheet == null){
            bottomSheet = creatBottomSheetView();
        }
        if (bottomSheetLayout.isSheetShowing()) {
            bottomSheetLayout.dismissSheet();
        } else if (selectedList.size() > 0) {
            bottomSheetLayout.showWithSheetView(bottomSheet);
        }
    }

    /**
     * Inflates with the decor view only for layout parameters, without attaching. The adapter gets
     * selectedList itself, so notifyDataSetChanged in update reflects every later change.
     */
    private View creatBottomSheetView() {
        View view = LayoutInflater.from(this).inflate(R.layout.dy_layout_bottom_sheet, (ViewGroup) getWindow().getDecorView(), false);
        rvSelected = (RecyclerView) view.findViewById(R.id.selectRecyclerView);
        rvSelected.setLayoutManager(new LinearLayoutManager(this));
        TextView clear= (TextView) view.findViewById(R.id.clear);
        clear.setOnClickListener(this);
        selectAdapter = new DySelectFreshAdapter(this, selectedList);
        rvSelected.setAdapter(selectAdapter);
        return view;
    }

    /**
     * Takes one unit off an entry and returns it to stock. A count of 1 or less removes the entry
     * and its stored row; otherwise count drops and surplus rises, e.g. count 3 with surplus 2
     * becomes count 2 with surplus 3. An item not in the cart changes nothing, but update still
     * runs.
     */
    public void remove(DyGoodsItem item,boolean refreshGoodList) {
        DyGoodsItem goodsItem = selectedList.get(item.goods_id);
            if (shopId.equals("1")) {
                if (goodsItem != null) {
                    if (goodsItem.goods_count < 2) {
                        selectedList.remove(item.goods_id);
                        DyFreshHelper.getInstance(mCtx).deleteCookById(item.goods_id);
                        goodsItem.goods_surplus++;
                    } else {
                        goodsItem.goods_count--;
                        goodsItem.goods_surplus++;
                        DyFreshHelper.getInstance(mCtx).updateCookById(goodsItem);
                    }

                }
            } else if (shopId.equals("2")) {
                if (goodsItem != null) {
                    if (goodsItem.goods_count < 2) {
                        selectedList.remove(item.goods_id);
                        DyMedicalHelper.getInstance(mCtx).deleteCookById(item.goods_id);
                        goodsItem.goods_surplus++;
                    } else {
                        goodsItem.goods_count--;
                        goodsItem.goods_surplus++;
                        DyMedicalHelper.getInstance(mCtx).updateCookById(goodsItem);
                    }
                }
            }
        update(refreshGoodList);
    }
    /**
     * Back first walks the WebView history; with no history left it closes the page, and other
     * keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Stops loading and destroys the WebView before super.onDestroy; the field is set to null
     * afterwards.
     */
    @Override
    protected void onDestroy() {
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        super.onDestroy();
    }
    /**
     * Inner, non-static helper that owns the WebView settings, the progress bar and the error-page
     * state shared by its callbacks and the retry button.
     */
    public class DyGoodsWebView {
        private WebView webviewInit;
        private ProgressBar progressBar;
        private LinearLayout webParentView;
        /**
         * Set by an error-like page title or a main-frame load error, and cleared only by the
         * retry button; while it is true, onPageFinished leaves the error page in place.
         */
        private boolean loadError = false;
        /**
         * URL the retry button reloads, taken either from the offline start or from the failing
         * main-frame request.
         */
        private String mFailingUrl=null;
        private View mErrorView;
        private Context context;

        /**
         * Stores the views and context, applies settings and clients, then either loads strUrl or
         * records it and shows the error page when offline.
         */
        public void setWebViewInit(WebView webView, ProgressBar aProgressBar, Context context, String strUrl) {
            //webView 布局的是webView
            webviewInit = webView;
            //传入一个progressBar
            progressBar = aProgressBar;
            //上下文关联，传入的是Activity则不需要传了。
            this.context = context;

            // WebChromeClient reports progress from 0 to 100, which matches this maximum.
            progressBar.setMax(100);

            setWebView(webView,context);

            if (DyNetUtils.isConnected(context)) {
                webviewInit.loadUrl(strUrl);
            } else {
                mFailingUrl = strUrl;
                showErrorPage();
            }
        }

        /**
         * Enables JavaScript and wide-viewport scaling, and registers JsCallback under the name
         * "dyCallback", so the page script can call dyCallback.addGoods().
         */
        @SuppressLint("SetJavaScriptEnabled")
        public void setWebView(WebView webView,Context context) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            //                            支持javascript
            settings.setJavaScriptEnabled(true);
            // 设置可以支持缩放
            settings.setSupportZoom(true);
            // 扩大比例的缩放
            settings.setUseWideViewPort(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.addJavascriptInterface(new JsCallback(context), "dyCallback");
            // Below API 19, image loading starts disabled and is switched on in onPageFinished, so
            // text appears before pictures.
            if (Build.VERSION.SDK_INT >= 19) {
                settings.setLoadsImagesAutomatically(true);
            } else {
                settings.setLoadsImagesAutomatically(false);
            }
            // The progress bar tracks load progress and hides itself at 100.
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

                // A title containing "error" in any case, or one of the two not-found phrases,
                // marks the load as failed. This does not show the error page itself; it keeps
                // onPageFinished from hiding one.
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    if (!TextUtils.isEmpty(title)) {
                        String lowCaseTitle = title.toLowerCase();
                        if (lowCaseTitle.contains("error")
                                || title.contains("页面不存在")
                                || title.contains("找不到网页")) {
                            loadError = true;
                        }
                    }
                }
            });
            // The client keeps navigation inside this WebView and maps page events to the progress
            // bar and error page.
            webView.setWebViewClient(new WebViewClient() {
                // Every navigation that reaches this override is loaded in the same WebView;
                // returning true stops the system from opening it elsewhere.
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    if (Build.VERSION.SDK_INT >= 21){ //5.0以上
                        view.loadUrl(request.getUrl().toString());
                    }else //5.0 以下
                    {
                        view.loadUrl(request.toString());
                    }
                    return true;
                }
                // Shows the progress bar for each new page, including retries.
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    Log.i("Log.i", "onPageStarted-->" + url);
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);
                }

                // Hides the progress bar on every finish, whether or not the load succeeded.
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                    Log.i("Log.i", "onPageFinished-->" + url);
                    // webParentView and mErrorView are set only by showErrorPage, so this swap
                    // back to the WebView happens only after an earlier error and a successful
                    // retry.
                    if (!loadError) {
                        if (webParentView!=null&&mErrorView!=null) {
                            mErrorView.setVisibility(View.GONE);
                            webviewInit.setVisibility(View.VISIBLE);
                        }
                    }
                    // Enables image loading once, after the first finished page, on devices that
                    // started with it off.
                    if (!settings.getLoadsImagesAutomatically()) {
                        settings.setLoadsImagesAutomatically(true);
                    }
                    super.onPageFinished(view, url);
                }
                // Failures of sub-resources such as images are ignored; only a main-frame failure
                // records its URL and replaces the view with the error page.
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    if (!request.isForMainFrame()) {
                        return;
                    }
                    loadError = true;
                    String s = request.getUrl().toString();
                    mFailingUrl=s;
                    showErrorPage();
                }
            });
        }
        /**
         * Requires the WebView's parent to be a LinearLayout, since the cast below would throw
         * otherwise.
         */
        protected void showErrorPage() {
            // The parent is looked up on each call, so later showErrorPage calls find it again.
            webParentView = (LinearLayout)webviewInit.getParent();
            initErrorPage();
// 只保留最后一个子视图，再把错误页加到最前面
            Log.i("Log.i", "getChildCount-->" + webParentView.getChildCount());
            // Example: children [A, B, webView] become [webView], then [errorView, webView] after
            // the insert below; this keeps the WebView only when it is the parent's last child.
            while (webParentView.getChildCount() > 1) {
                webParentView.removeViewAt(0);
            }
// 页面显示
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The error view is inserted first with MATCH_PARENT in both directions.
            webParentView.addView(mErrorView, 0, lp);
        }

        /**
         * Provides a fresh error view with a retry image. Retry reloads mFailingUrl after clearing
         * loadError, but only when the device is online; a tap while offline does nothing.
         */
        protected void initErrorPage() {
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
                mErrorView.setOnClickListener(null);
            } else {
                // Detaches the previous error view before replacing it, so an old copy is not left
                // in the layout.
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
    /**
     * Object the page script calls through the "dyCallback" name. Its methods run on the WebView's
     * bridge thread rather than the main thread.
     */
    public class JsCallback {
        Context mActivity;

        public JsCallback(Context activity) {
            mActivity = activity;
        }
        /**
         * Adds one unit of this page's product, following the same shop rules as add. It posts
         * message 1 to mHanlder instead of calling update directly, because view changes must
         * happen on the main thread.
         */
        @JavascriptInterface
        public void addGoods() {
            // a goods already in the cart counts down its cart row, so that row holds the stock left
            DyGoodsItem inCart = selectedList.get(goods.goods_id);
            // Example: surplus 1 and not in the cart passes and becomes count 1, surplus 0; a
            // second call finds the cart entry with surplus 0 and shows the out-of-stock toast.
            if ((inCart == null ? goods : inCart).goods_surplus < 1) {
                DyToastUtils.showShort(mCtx,"商品库存不足请重新添加！");
            } else {
                if (shopId.equals("1")) {
                    if (DyFreshHelper.getInstance(mCtx).findCookById(goods.goods_id)==null){
                        DyFreshHelper.getInstance(mCtx).addCookItem(goods);
                    }
                    DyGoodsItem temp = selectedList.get(goods.goods_id);
                    if (temp == null) {
                        goods.goods_count = 1;
                        goods.goods_surplus = goods.goods_surplus - 1;
                        selectedList.append(goods.goods_id, goods);
                        DyFreshHelper.getInstance(mCtx).updateCookById(goods);
                    } else {
                        temp.goods_count++;
                        temp.goods_surplus--;
                        DyFreshHelper.getInstance(mCtx).updateCookById(temp);
                    }
                }else if(shopId.equals("2")){
                    // For shop "2", any stored row refuses the add and returns without posting a
                    // refresh.
                    ArrayList<DyGoodsItem> dyGoodsItem = DyMedicalHelper.getInstance(mCtx).queryCookList();
                    if (dyGoodsItem.size() > 0) {
                        DyToastUtils.showShort(mCtx, getString(R.string.limit_medical));
                        return;
                    } else {
                        if (DyMedicalHelper.getInstance(mCtx).findCookById(goods.goods_id) == null) {
                            DyMedicalHelper.getInstance(mCtx).addCookItem(goods);
                        }
                        DyGoodsItem temp = selectedList.get(goods.goods_id);
                        if (temp == null) {
                            goods.goods_count = 1;
                            goods.goods_surplus = goods.goods_surplus - 1;
                            selectedList.append(goods.goods_id, goods);
                            DyMedicalHelper.getInstance(mCtx).updateCookById(goods);
                        } else {
                            temp.goods_count++;
                            temp.goods_surplus--;
                            DyMedicalHelper.getInstance(mCtx).updateCookById(temp);
                        }
                    }
                }
                // Message.obtain reuses a pooled message; what 1 triggers update(true) on the main
                // thread.
                Message m = Message.obtain();
                m.what = 1;
                mHanlder.sendMessage(m);
            }
        }
    }
    /**
     * Main-thread handler for bridge calls; only what 1 is acted on, by refreshing the cart bar,
     * and other codes are ignored.
     */
    public Handler mHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The switch leaves room for more codes, but only 1 currently triggers work.
            switch (msg.what) {
                case 1:
                    update(true);
                    break;
                default:
                    break;
            }
        }
    };
}
