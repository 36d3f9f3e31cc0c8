/*
 * Shows a cooked-food menu with categories and a shopping cart, and hands the cart to an order
 * screen. On create it rebuilds the cart from the local store through DyCookedHelper, then
 * requests the category list. The first category's items are requested next, and each category
 * click loads that category's items. The cart lives in selectedList, keyed by goods_id, with
 * per-category unit totals in groupSelect; add and remove change both and the store together, and
 * each ends in update, which recomputes count and prices and refreshes the adapters. Request
 * failures reach the UI as messages on mHanlder, and a return_code of "2" opens a forced-logout
 * dialog.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.garsavan.dayuanservice.App.Model.dbHelper.dbCooked.DyCookedHelper;
import com.garsavan.dayuanservice.App.Model.dyCookedFoodModel.DyRequestGetCookedFoodsList;
import com.garsavan.dayuanservice.App.Model.dyCookedFoodModel.DyRequsetGetCookedFoodsTypes;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyAddOrderActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DySearchGoodsActivity;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCookedFoodsAdapter.DyCookedAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCookedFoodsAdapter.DyCookedSelectAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCookedFoodsAdapter.DyCookedTypeAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.App.Ui.XxCommon.view.DyDividerDecoration;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.Ctlib.Utils.NetUtil;
import com.garsavan.dayuanservice.Ctlib.View.MyListView;
import com.garsavan.dayuanservice.Ctlib.View.ScollView.ReboundScrollView;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;
import com.flipboard.bottomsheet.BottomSheetLayout;

import java.util.ArrayList;

/**
 * Also listens for network changes through NetBroadcastReceiver. It adds itself to the static
 * listener list in onCreate and takes itself out in onDestroy, so the list does not go on holding
 * a closed screen.
 */
public class DyCookedFoodActivity extends Activity implements View
        .OnClickListener, NetBroadcastReceiver.netEventHandler{
    /**
     * Message what codes for the two request failures. mHanlder shows a toast with the text stored
     * under MSG_KEY_ERR for either one.
     */
    static final int GOODS_LIST_MSG_ERR_HTTP_REQUEST_RETURN = 2304;
    static final int GOODS_TYPE_MSG_ERR_HTTP_REQUEST_RETURN = 2336;
    static final String MSG_KEY_ERR = "errMsg";
    private ImageView type_img;
    private ImageView seach_img;
    /**
     * 商品数据
     */
    private ArrayList<DyGoodsItem> dataList = new ArrayList<>();
    /**
     * 右侧的明细列表
     */
    private MyListView listView;
    /**
     * 购物车弹出的BottomSheetLayout
     */
    private BottomSheetLayout bottomSheetLayout;
    /**
     * BottomSheetLayout里面包裹的数据列表
     */
    private RecyclerView rvSelected;
    /**
     * 分组的数据列表
     */
    private RecyclerView rvType;
    private DyCookedTypeAdapter typeAdapter;

    /**
     * 实现购物车跳动的容器view
     */
    private ViewGroup anim_mask_layout;
    /**
     * 购物车图标
     */
    private ImageView imgCart;
    /**
     * 总价格
     */
    private TextView tvCost;
    /**
     * 购物车数量
     */
    private TextView tvCount;
    /**
     * 去结算按钮
     */
    private TextView tvSubmit;
    /**
     * 未选商品时的提示
     */
    private TextView tvTips;
    /**
     * 右侧的明细列表
     */
    private DyCookedAdapter myAdapter;
    /**
     * 用于右侧数据已选的队列
     */
    private SparseArray<DyGoodsItem> selectedList = new SparseArray<>();
    /**
     * 选中的分组中商品的数量
     */
    private SparseIntArray groupSelect = new SparseIntArray();
    /**
     * 购物车弹出的列表view
     */
    private View bottomSheet;
    /**
     * 购物车列表的adapter
     */
    private DyCookedSelectAdapter selectAdapter;
    private ReboundScrollView myCusScrollView;
    private TextView mTv;
    /**
     * mEmployeeId is read from shared preferences in onCreate and sent with both menu requests.
     */
    Context mCtx = null;String mEmployeeId = "";ArrayList<DyGoodsItem> list = new ArrayList<>();
    /**
     * Holds the latest non-empty category list returned by the server.
     */
    ArrayList<DyGoodsItem> typeList = new ArrayList<>();
    /**
     * Cart total without goods_type 2 items, kept as text. It is set by update and sent to the
     * order screen as payTotal.
     */
    private String payToTal;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dy_cook);
        // Registers this screen in the app-wide activity list; onDestroy removes it again.
        SysApplication.getInstance().addActivity(this);
        mTv = (TextView) findViewById(R.id.textView_net);
        type_img = (ImageView) findViewById(R.id.type_img);
        NetBroadcastReceiver.mListeners.add(this);
        mEmployeeId = DyUtility.loadSharedPreferencesString("EmployeeId",mCtx);
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            finish();
            }
        });
        TextView goods_history =  (TextView) findViewById(R.id.goods_history);
        goods_history.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mCtx,DyCookListActivity.class);
                startActivity(intent);
            }
        });
        // initView must run before the search listener below, because it is what finds seach_img.
        // It must also run before update, which writes to the cart views it looks up.
        initView();
        seach_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mCtx,DySearchGoodsActivity.class);
                // finish runs before startActivity, so this screen is closed by the time the
                // search screen opens with extra type 1.
                intent.putExtra("type",1);
                finish();
                startActivity(intent);
            }
        });
        // The request is asynchronous, so categories and then the first category's items arrive
        // later in callbacks. update(true) below draws the cart restored by initView right away.
        requestTypeList();
        listView.setAdapter(myAdapter);
        update(true);
    }
    /**
     * Top of the category header image within its parent. It is read once the window has focus,
     * after layout has run, and onTypeClicked scrolls back to it.
     */
    private int top;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        top = type_img.getTop();
    }


    private void initView() {
        typeAdapter = new DyCookedTypeAdapter(this);
        // Rebuilds the cart from the local store. Each saved row with a positive count goes into
        // selectedList under its goods_id and adds its count to its category total. Example: two
        // saved rows of goods_type 3 with counts 2 and 1 give groupSelect[3] = 3.
        ArrayList<DyGoodsItem> dyGoodsItems = DyCookedHelper.getInstance(mCtx).queryCookList();
        if (dyGoodsItems.size() > 0){
            for (int i = 0; i < dyGoodsItems.size(); i++) {
                DyGoodsItem item = dyGoodsItems.get(i);
                if (item.goods_count > 0){
                    selectedList.append(item.goods_id,item);
                    int count = groupSelect.get(item.goods_type);
                    count += item.goods_count;
                    groupSelect.append(item.goods_type, count);
                }
            }
        }
        tvCount = (TextView) findViewById(R.id.tvCount);
        tvCost = (TextView) findViewById(R.id.tvCost);
        tvTips = (TextView) findViewById(R.id.tvTips);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        rvType = (RecyclerView) findViewById(R.id.typeRecyclerView);
        imgCart = (ImageView) findViewById(R.id.imgCart);
        seach_img = (ImageView) findViewById(R.id.seach_img);
        anim_mask_layout = (RelativeLayout) findViewById(R.id.containerLayout);
        bottomSheetLayout = (BottomSheetLayout) findViewById(R.id.bottomSheetLayout);
        myCusScrollView = (ReboundScrollView) findViewById(R.id.myCusScrollView);
        myAdapter = new DyCookedAdapter(this);
        listView = (MyListView) findViewById(R.id.itemListView);
    }
    /**
     * 已选商品的个数
     *
     * @param itemId
     * @return int:商品个数
     */
    public int getSelectedItemCountById(int itemId) {
        // Returns 0 for goods not in the cart. After requestDataList, the cart entry is the same
        // object as the list row.
        DyGoodsItem temp = selectedList.get(itemId);
        return temp == null ? 0 : temp.goods_count;
    }
    /**
     * 已选商品的剩余数量
     */
    public int getSelectedItemSurplusById(int item) {
        // Same lookup as above but for remaining stock, and also 0 when the goods are not in the
        // cart.
        DyGoodsItem temp = selectedList.get(item);
        return temp == null ? 0 : temp.goods_surplus;
    }

    /**
     * 左侧分组选中的数量
     *
     * @param typeId
     */
    public int getSelectedGroupCountByTypeId(int typeId) {
        // SparseIntArray.get returns 0 for a category with nothing in the cart.
        return groupSelect.get(typeId);
    }
    /**
     * 分类点击，右侧定位到相应的位置并加载该分类的商品
     *
     * @param typeId
     */
    public void onTypeClicked(int typeId,String url) {
        try {
            // The category list is redrawn only when the selection changes. The scroll and the
            // item request run on every click, so clicking the selected category again reloads its
            // items.
            if (typeAdapter.selectTypeId != typeId) {
                typeAdapter.selectTypeId = typeId;
                typeAdapter.notifyDataSetChanged();
            }
            myCusScrollView.smoothScrollTo(0, top);
            // url is passed on as the header image for this category once its items arrive.
            requestDataList(String.valueOf(typeId),url);
        } catch (Exception e) {
        }
    }
    /**
     * Returns the index of the first loaded item in the category, or 0 when none matches, so a
     * miss looks the same as a match at index 0.
     */
    private int getSelectedPosition(int typeId) {
        int position = 0;

        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).goods_type == typeId) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * 增加商品
     *
     * @param refreshGoodList 是否需要刷新商品列表
     */
    public void add(DyGoodsItem item, boolean refreshGoodList) {
        // The item is written to the local store the first time it is added. The updateCookById
        // calls below then keep its count and surplus current there.
        if (DyCookedHelper.getInstance(mCtx).findCookById(item.goods_id) == null){
            DyCookedHelper.getInstance(mCtx).addCookItem(item);
        }
        // groupSelect counts units, not distinct goods, so adding the same dish twice raises its
        // category by 2. Example: 0 becomes 1, then 1 becomes 2.
        int groupCount = groupSelect.get(item.goods_type);
        if (groupCount == 0) {
            groupSelect.append(item.goods_type, 1);
        } else {
            groupSelect.append(item.goods_type, ++groupCount);
        }
        DyGoodsItem temp = selectedList.get(item.goods_id);
        // On a first add the passed item itself becomes the cart entry. The list row and the cart
        // then share one object, so its count shows in both.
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
        update(refreshGoodList);
    }

    /**
     * 刷新小计和总计
     *
     * @param refreshGoodList 是否需要刷新商品列表
     */
    private void update(boolean refreshGoodList) {
        // Loops over every cart entry: count is total units, cost is units times goods_price_new,
        // and payTotal leaves out goods_type 2. Example: 2 units of a type-1 dish at 3.5 and 1
        // unit of a type-2 dish at 10 give count 3, cost 17.0 shown as "17.00", and payToTal
        // "7.0".
        int size = selectedList.size();
        int count = 0;
        double cost = 0;
        double payTotal = 0;
        for (int i = 0; i < size; i++) {
            DyGoodsItem item = selectedList.valueAt(i);
            count += item.goods_count;
            cost += item.goods_count * item.goods_price_new;
            if (item.goods_type != 2) {
                payTotal += item.goods_count * item.goods_price_new;
            }
        }
        // With no units in the cart the badge is hidden and the plain cart icon is shown;
        // otherwise the red icon and badge appear.
        if (count < 1) {
            tvCount.setVisibility(View.GONE);
            imgCart.setImageResource(R.drawable.shoppinglist_cart);
        } else {
            tvCount.setVisibility(View.VISIBLE);
            imgCart.setImageResource(R.drawable.shoppinglist_cart_red);
        }
        tvCount.setText(String.valueOf(count));
        payToTal = String.valueOf(payTotal);
        // Checkout is offered only when the total price is above zero; otherwise the empty-cart
        // tip is shown instead.
        if (cost > 0) {
            tvTips.setVisibility(View.GONE);
            tvSubmit.setVisibility(View.VISIBLE);
        } else {
            tvSubmit.setVisibility(View.GONE);
            tvTips.setVisibility(View.VISIBLE);
        }

        // Two decimals. The checkout dialog later reads this label text as priceTotal.
        tvCost.setText((String.format("%.2f",cost)));

        // The item list is refreshed only when asked, but the cart and category lists are
        // refreshed every time. selectAdapter stays null until the sheet is first built.
        if (myAdapter != null && refreshGoodList) {
            myAdapter.notifyDataSetChanged();
        }
        if (selectAdapter != null) {
            selectAdapter.notifyDataSetChanged();
        }
        if (typeAdapter != null) {
            typeAdapter.notifyDataSetChanged();
        }

        // An open cart sheet closes by itself once its last entry is gone.
        if (bottomSheetLayout.isSheetShowing() && selectedList.size() < 1) {
            bottomSheetLayout.dismissSheet();
        }
    }

    /**
     * 删除商品
     */
    public void remove(DyGoodsItem item, boolean refreshGoodList) {
        // A category at 1 is deleted rather than set to 0, and a category already at 0 is left
        // unchanged.
        int groupCount = groupSelect.get(item.goods_type);
        if (groupCount == 1) {
            groupSelect.delete(item.goods_type);
        } else if (groupCount > 1) {
            groupSelect.append(item.goods_type, --groupCount);
        }
        // If the item is not in the cart, only the category count changes.
        DyGoodsItem goodsItem = selectedList.get(item.goods_id);
        if (goodsItem != null) {
            // The last unit removes the entry from both the store and the cart. Its surplus is
            // still raised on the object, which the list row may share.
            if (goodsItem.goods_count < 2) {
                DyCookedHelper.getInstance(mCtx).deleteCookById(item.goods_id);
                selectedList.remove(item.goods_id);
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
     * 播放商品加入购物车的动画
     *
     * @param start_location
     */
    public void playAnimation(int[] start_location) {
        // A new plus-icon view is made for each call, so several animations can overlap. setAnim
        // removes the view when it is done.
        ImageView img = new ImageView(this);
        img.setImageResource(R.drawable.plus2);
        setAnim(img, start_location);
    }

// 将执行动画的view 添加到动画层
    private void addViewToAnimLayout(final ViewGroup vg, final View view,
                                     int[] location) {
        // location is in window coordinates. The container's window y is subtracted so the view
        // starts at the same screen spot inside the container, while x is used as given.
        int x = location[0];
        int y = location[1];
        int[] loc = new int[2];
        vg.getLocationInWindow(loc);
        view.setX(x);
        view.setY(y - loc[1]);
        vg.addView(view);
    }

    /**
     * 创建动画
     */
    private Animation createAnim(int startX, int startY) {
        // The target is the cart icon's window position, and both translations are offsets from
        // the start point.
        int[] des = new int[2];
        imgCart.getLocationInWindow(des);
        // false lets each child keep its own interpolator. Linear x with accelerating y traces a
        // falling arc toward the cart, while the alpha fades to half over the shared 500 ms.
        AnimationSet set = new AnimationSet(false);
        //设置属性过程
        Animation translationX = new TranslateAnimation(0, des[0] - startX,
                0, 0);
        translationX.setInterpolator(new LinearInterpolator());
        Animation translationY = new TranslateAnimation(0, 0, 0, des[1]
                - startY);
        translationY.setInterpolator(new AccelerateInterpolator());
        //设置透明度渐变
        Animation aa =new AlphaAnimation(1f,0.5f);
        set.addAnimation(translationX);
        set.addAnimation(translationY);
        set.addAnimation(aa);
        set.setDuration(500);
        return set;
    }

    private void setAnim(final View v, int[] start_location) {
        addViewToAnimLayout(anim_mask_layout, v, start_location);
        Animation se = createAnim(start_location[0], start_location[1]);
        se.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The overlay view is removed 100 ms after the animation ends, posted through
                // mHanlder.
                mHanlder.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        anim_mask_layout.removeView(v);
                    }
                }, 100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(se);
    }

    @Override
    public void onClick(View v) {
        // One handler serves the cart bar, the checkout button and the sheet's clear button, told
        // apart by view id.
        switch (v.getId()) {
            case R.id.bottom:
                showBottonSheet();
                break;
            case R.id.tvSubmit:
                // Asks for confirmation before starting the order screen with the current cart.
                new AlertDialog.Builder(mCtx)
                        .setTitle("溫馨提示")
                        .setIcon(R.drawable.girl)
                        .setMessage(
                                "确认结算购物车？")
                        .setNegativeButton(
                                "取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(
                                "确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        Intent intent = new Intent(mCtx,
                                                DyAddOrderActivity.class);
                                        Bundle bundle = new Bundle();
                                        // The totals come from the cost label and payToTal as
                                        // update last wrote them.
                                        String priceTotal= tvCost.getText().toString();
                                        if (priceTotal.equals("￥ 0")){
                                            DyToastUtils.showLong(mCtx,"请添加商品之后再结算");
                                        }else{
                                            // The whole cart, keyed by goods_id, goes to the order
                                            // screen. putSparseParcelableArray only accepts it
                                            // because DyGoodsItem is Parcelable.
                                            bundle.putSparseParcelableArray("goodsList", selectedList);
                                            bundle.putString("priceTotal",priceTotal);
                                            bundle.putString("payTotal",payToTal);
                                            // dyGoods marks the order as coming from the
                                            // cooked-food screen.
                                            bundle.putString("dyGoods","dyCooked");
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    }
                                }).show();
                break;
            case R.id.clear:
                // Asks for confirmation before emptying the cart.
                new AlertDialog.Builder(mCtx)
                        .setTitle("溫馨提示")
                        .setIcon(R.drawable.girl)
                        .setMessage(
                                "确认清空购物车吗？")
                        .setNegativeButton(
                                "取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(
                                "确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        clearCart();
                                    }
                                }).show();
                break;
            default:
                break;
        }
    }

    private void clearCart() {
        // Gives every unit in the cart back to its goods' surplus before the cart is emptied.
        for (int i = 0; i < selectedList.size(); i++) {
            DyGoodsItem item = selectedList.valueAt(i);
            item.goods_surplus += item.goods_count;
        }
        // Memory and the local store are emptied together, so a later onCreate does not restore
        // the cart. update(true) then hides the badge, refreshes the lists and closes an open
        // sheet.
        selectedList.clear();
        groupSelect.clear();
        DyCookedHelper.getInstance(mCtx).deleteAllCook();
        update(true);
    }

    /**
     * 显示或者隐藏购物车
     *
     */
    private void showBottonSheet() {
        // The sheet view is built once and reused; building it also creates selectAdapter.
        if (bottomSheet == null) {
            bottomSheet = creatBottomSheetView();
        }

        // Works as a toggle: an open sheet closes, and an empty cart never opens it.
        if (bottomSheetLayout.isSheetShowing()) {
            bottomSheetLayout.dismissSheet();
        } else if (selectedList.size() == 0) {

        } else {
            bottomSheetLayout.showWithSheetView(bottomSheet);
        }
    }

    /**
     * 底部购物车列表
     */
    private View creatBottomSheetView() {
        // Inflating against the decor view gives the root its layout params without attaching it.
        // The sheet layout attaches it when it is shown.
        final View view = LayoutInflater.from(this).inflate(
                R.layout.dy_layout_bottom_sheet,
                (ViewGroup) getWindow().getDecorView(), false);
        rvSelected = (RecyclerView) view.findViewById(R.id.selectRecyclerView);
        rvSelected.setLayoutManager(new LinearLayoutManager(this));
        TextView clear = (TextView) view.findViewById(R.id.clear);
        clear.setOnClickListener(this);
        // The adapter is built on selectedList, and update's notifyDataSetChanged redraws it after
        // each cart change.
        selectAdapter = new DyCookedSelectAdapter(this, selectedList);
        rvSelected.setAdapter(selectAdapter);
        return view;
    }
    //2被踢出
    public void showLoginOut(){
        // Shown when the item request returns code 2. Confirming clears the saved login and push
        // alias and opens the start screen.
        new AlertDialog.Builder(mCtx)
                .setTitle("溫馨提示")
                .setIcon(R.drawable.girl)
                .setMessage("您的账号在另一设备登录，请重新登陆")
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        DyUtility.saveSharedPreferencesBoolean("tagAlias",false,mCtx);
                        //为当前设备注册一个别名为空值则取消
                        JPushInterface.setAlias(mCtx.getApplicationContext(),
                                "", null);
                        DyUtility.clearSharedPreferencesString("EmployeeId",
                                mCtx);
                        DyUtility.clearSharedPreferencesString("user_password",
                                mCtx);
                        mCtx.startActivity(new Intent(mCtx,
                                DyStartActivity.class));
                    }
                }).show();
    }
    private void requestTypeList() {

        // On success with at least one category, fills the category list and loads items for the
        // first one. That category's cookedFood_status is used as the header image url. An empty
        // list does nothing.
        new DyRequsetGetCookedFoodsTypes(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                if (obj != null) {
                    DyRequsetGetCookedFoodsTypes.DyGetCookedFoodsTypesReturn dyRequestGoodsTypesReturn= (DyRequsetGetCookedFoodsTypes.DyGetCookedFoodsTypesReturn)obj;
                    if (dyRequestGoodsTypesReturn.cookedFoodTypes.size() > 0){
                        typeList = dyRequestGoodsTypesReturn.cookedFoodTypes;
                        initGoodsType(typeList);
                        requestDataList(String.valueOf(dyRequestGoodsTypesReturn.cookedFoodTypes.get(0).goods_type),dyRequestGoodsTypesReturn.cookedFoodTypes.get(0).cookedFood_status);
                    }
                } else {
                    // A null result posts an error message, and mHanlder shows it as a toast.
                    msg.what = GOODS_TYPE_MSG_ERR_HTTP_REQUEST_RETURN;
                    b.putString(MSG_KEY_ERR, "获取商品类型失败");
                    msg.setData(b);
                    mHanlder.sendMessage(msg);
                }
            }
        }, mEmployeeId);
    }
    /**
     * Selects the first category, so the highlight matches the category whose items are requested
     * next.
     */
    private void initGoodsType(ArrayList<DyGoodsItem> typeList) {
        rvType.setLayoutManager(new LinearLayoutManager(this));
        typeAdapter.setData(typeList);
        rvType.setAdapter(typeAdapter);
        rvType.addItemDecoration(new DyDividerDecoration(this));
        typeAdapter.selectTypeId = typeList.get(0).goods_type;
        typeAdapter.notifyDataSetChanged();
    }
    private void requestDataList(String cookedType, final String url) {
        new DyRequestGetCookedFoodsList(this, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                Message msg = new Message();
                Bundle b = new Bundle();
                if (obj != null) {
                    DyRequestGetCookedFoodsList.DyRequestGetCookedFoodsListReturn dyGoodsListReturn = (DyRequestGetCookedFoodsList.DyRequestGetCookedFoodsListReturn) obj;
                    // Code "2" shows the logout dialog instead of updating the list.
                    if (dyGoodsListReturn.return_code.equals("2")) {
                        showLoginOut();
                    } else {
                        // The Glide load is skipped once the activity is finishing.
                        if (!DyCookedFoodActivity.this.isFinishing()) {
                            Glide.with(mCtx)
                                    .load(url)
                                    .error(R.drawable.placeholder)
                                    .into(type_img);
                        }
                        // dataList is replaced, not appended to. myAdapter.setData below then gets
                        // the new rows.
                        dataList.clear();
                        dataList.addAll(dyGoodsListReturn.cookedList);
                        // 购物车中的商品 (restored from Cook.db) become the list's own rows, as add() keeps them,
                        // with what the cart holds taken off their stock
                        for (DyGoodsItem row : dataList) {
                            DyGoodsItem inCart = selectedList.get(row.goods_id);
                            if (inCart != null) {
                                // Example: a row with surplus 10 and a saved cart count of 3 shows
                                // 3 in the cart and 7 left. The row replaces the stored copy in
                                // selectedList, so later add and remove calls change the visible
                                // row.
                                row.goods_count = inCart.goods_count;
                                row.goods_surplus -= inCart.goods_count;
                                selectedList.put(row.goods_id, row);
                            }
                        }
                        myAdapter.setData(dataList);
                    }
                } else {
                    msg.what = GOODS_LIST_MSG_ERR_HTTP_REQUEST_RETURN;
                    b.putString(MSG_KEY_ERR, "获取商品信息失败");
                    msg.setData(b);
                    mHanlder.sendMessage(msg);
                }
            }
        }, mEmployeeId, cookedType);
    }

    @Override
    public void onNetChange() {
        int netWorkState = NetUtil.getNetworkState(this);
        // 0 表示无网络
        if (netWorkState == 0) {
            // The no-network banner is shown while there is no connection and hidden otherwise.
            mTv.setVisibility(View.VISIBLE);

        } else {
            mTv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
        // Leaves the static listener list so network events stop reaching this closed screen.
        NetBroadcastReceiver.mListeners.remove(this);
    }
    /**
     * Built on the activity's thread, so error messages posted from request callbacks are handled
     * there. Both codes only show the text stored under MSG_KEY_ERR.
     */
    public Handler mHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String msgText  = "";
            switch (msg.what) {
                case GOODS_LIST_MSG_ERR_HTTP_REQUEST_RETURN:
                    msgText = msg.getData().getString(MSG_KEY_ERR);
                    DyToastUtils.showShort(mCtx, msgText);
                    break;
                case GOODS_TYPE_MSG_ERR_HTTP_REQUEST_RETURN:
                    msgText = msg.getData().getString(MSG_KEY_ERR);
                    DyToastUtils.showShort(mCtx, msgText);
                    break;
            }
        }
    };
}
