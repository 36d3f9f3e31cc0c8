/*
 * Runs a goods-ordering screen with a sidebar of goods types, a sticky-header goods list, and a
 * cart bar with a bottom sheet of the chosen items. The cart is held in selectedList (items by
 * goods_id) and groupSelect (units per goods_type), and it is mirrored row by row into the local
 * goods database through DyGoodsHelper. onCreate must call initView first, because initView
 * restores the cart from that database and creates typeAdapter before the two network requests
 * fill the type and goods lists. The adapters call add and remove, which change both maps and the
 * database and then call update to redraw the totals and every list.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket;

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
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.garsavan.dayuanservice.App.Model.dbHelper.dbSuperMarket.DyGoodsHelper;
import com.garsavan.dayuanservice.App.Model.dySuperMarketModel.DyRequestGoodsList;
import com.garsavan.dayuanservice.App.Model.dySuperMarketModel.DyRequestGoodsTypes;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter.DyGoodsAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter.DySelectAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter.DyTypeAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.App.Ui.XxCommon.view.DyDividerDecoration;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.Ctlib.Utils.NetUtil;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;
import com.flipboard.bottomsheet.BottomSheetLayout;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 商品超市页面
 *
 */
public class DyMarketActivity extends Activity implements View.OnClickListener, NetBroadcastReceiver.netEventHandler {

    private BottomSheetLayout bottomSheetLayout;
    private View bottomSheet;
    private ImageView imgCart;
    private ImageView seach_img;
    private TextView tvCount;
    private TextView tvCost;
    private TextView tvTips;
    private TextView tvSubmit;
    private StickyListHeadersListView listView;
    private RecyclerView rvType;
    private RecyclerView rvSelected;
    private ViewGroup anim_mask_layout;
    /**
     * Replaced by the goods response; onScroll and getSelectedPosition read it by row index, so it
     * must match the rows myAdapter shows.
     */
    private ArrayList<DyGoodsItem> dataList = new ArrayList<DyGoodsItem>();
    private ArrayList<DyGoodsItem> typeList = new ArrayList<DyGoodsItem>();
    /**
     * The cart, keyed by goods_id; each value's goods_count is the units chosen, and the bottom
     * sheet adapter is built on this same SparseArray.
     */
    private SparseArray<DyGoodsItem> selectedList = new SparseArray<>();
    /**
     * Total cart units per goods_type, which the type sidebar reads through
     * getSelectedGroupCountByTypeId; a type with nothing chosen reads as 0.
     */
    private SparseIntArray groupSelect = new SparseIntArray();
    private DyGoodsAdapter myAdapter;
    private DyTypeAdapter typeAdapter;
    private DySelectAdapter selectAdapter;
    private TextView mTv;
    Context mCtx = null;
    String mEmployeeId = "";
    /**
     * what codes for failed requests; both carry their text in the bundle under MSG_KEY_ERR.
     */
    final static int GOODS_LIST_MSG_ERR_HTTP_REQUEST_RETURN = 0x900;
    final static int GOODS_TYPE_MSG_ERR_HTTP_REQUEST_RETURN = 0x920;
    final static String MSG_KEY_ERR = "errMsg";
    /**
     * Network callbacks send their error text here, and both codes are handled the same way, as a
     * short toast on the thread that created this handler.
     */
    public Handler mHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String msgText = "";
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = this;
        // Android only accepts window features that are requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dy_market);
        SysApplication.getInstance().addActivity(this);
        mTv = (TextView) findViewById(R.id.textView_net);
        TextView goods_history = (TextView) findViewById(R.id.goods_history);
        goods_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mCtx, DyOrderListActivity.class));
            }
        });
        // Registers for network change callbacks (onNetChange); onDestroy removes the entry so the
        // static list stops holding this activity.
        NetBroadcastReceiver.mListeners.add(this);
        // The employee id must be loaded before the two requests below, which pass it to the
        // server.
        mEmployeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initView has to come before seach_img is used, before the requests, and before update,
        // because it looks up those views, creates typeAdapter and restores the cart.
        initView();
        seach_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_search = new Intent(mCtx,DySearchGoodsActivity.class);
                intent_search.putExtra("type",2);
                startActivity(intent_search);
                // Starts the search screen with type 2 and closes this one.
                finish();
            }
        });
        //请求商品类型列表
        requestTypeList();
        //请求商品列表
        requestDataList();
        // Shows the totals of the cart restored from the database before any goods arrive;
        // myAdapter is still null here, so only the bar and the type list are refreshed.
        update(true);
    }

    /**
     * 请求商品类型列表
     */
    private void requestTypeList() {
        // On success, a non-empty type list replaces typeList and is shown; an empty list leaves
        // the sidebar unchanged. On a null result the error goes through mHanlder.
        new DyRequestGoodsTypes(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                if (null != obj) {
                    //请求正常返回后，回调钩子函数
                    DyRequestGoodsTypes.DyRequestGoodsTypesReturn dyRequestGoodsTypesReturn = (DyRequestGoodsTypes.DyRequestGoodsTypesReturn) obj;
                    // 同步后台数据
                    if (dyRequestGoodsTypesReturn.listGoodsTypes.size() > 0) {
                        typeList = dyRequestGoodsTypesReturn.listGoodsTypes;
                        initGoodsType(typeList);
                    }
                } else {
                    msg.what = GOODS_TYPE_MSG_ERR_HTTP_REQUEST_RETURN;
                    b.putString(MSG_KEY_ERR, "获取商品类型失败");
                    msg.setData(b);
                    mHanlder.sendMessage(msg);
                }
            }
        }, mEmployeeId);
    }

    /**
     * 展示商品类型列表
     */
    private void initGoodsType(ArrayList<DyGoodsItem> goodsType) {
        // Runs again on each successful response, and each run adds another divider decoration to
        // rvType; typeAdapter must already exist from initView.
        rvType.setLayoutManager(new LinearLayoutManager(this));
        typeAdapter.setData(goodsType);
        rvType.setAdapter(typeAdapter);
        rvType.addItemDecoration(new DyDividerDecoration(this));
    }

    /**
     * 请求商品列表
     */
    private void requestDataList() {
        new DyRequestGoodsList(this, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                Message msg = new Message();
                Bundle b = new Bundle();
                if (null != obj) {
                    //请求正常返回后，回调钩子函数
                    DyRequestGoodsList.DyGoodsListReturn dyGoodsListReturn = (DyRequestGoodsList.DyGoodsListReturn) obj;
                    // A return_code of "2" means the session was taken by another device. The user
                    // is asked to log in again, and no goods are shown.
                    if (dyGoodsListReturn.return_code.equals("2")) {
                        showLoginOut();
                    } else if (dyGoodsListReturn.goodsList != null && dyGoodsListReturn.goodsList.size() > 0) {
                        dataList = dyGoodsListReturn.goodsList;
                        //展示商品列表
                        initGoodsList(dataList);
                    }
                } else {
                    msg.what = GOODS_LIST_MSG_ERR_HTTP_REQUEST_RETURN;
                    b.putString(MSG_KEY_ERR, "获取商品信息失败");
                    msg.setData(b);
                    mHanlder.sendMessage(msg);
                }
            }
        }, mEmployeeId);
    }

    /**
     * 展示商品列表
     */
    private void initGoodsList(final ArrayList<DyGoodsItem> dataList) {
        // 购物车中的商品 (restored from Goods.db) become the list's own rows, as add() keeps them,
        // with what the cart holds taken off their stock
        for (DyGoodsItem row : dataList) {
            DyGoodsItem inCart = selectedList.get(row.goods_id);
            if (inCart != null) {
                row.goods_count = inCart.goods_count;
                // A row with stock 10 whose cart count is 3 shows count 3 and 7 left, and that row
                // object replaces the restored one in selectedList, so later add and remove calls
                // change what the list shows.
                row.goods_surplus -= inCart.goods_count;
                selectedList.put(row.goods_id, row);
            }
        }
        myAdapter = new DyGoodsAdapter(this);
        myAdapter.setData(dataList);
        listView = (StickyListHeadersListView) findViewById(R.id.itemListView);
        listView.setAdapter(myAdapter);
        /**
         * 商品listview滑动触发
         */
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Keeps the sidebar on the type of the first visible row. The adapter is notified
                // and the sidebar scrolled only when the type changes, not on every scroll frame.
                DyGoodsItem item = DyMarketActivity.this.dataList.get(firstVisibleItem);
                if (typeAdapter.selectTypeId != item.goods_type) {
                    typeAdapter.selectTypeId = item.goods_type;
                    typeAdapter.notifyDataSetChanged();
                    rvType.smoothScrollToPosition(getTypePosition(item.goods_type));
                }
            }
        });
    }

    /**
     * 初始化相关对象
     */
    private void initView() {
        // Only cart items with a positive count are restored. groupSelect adds up units per type,
        // so rows of type 3 with counts 2 and 1 give 3; append overwrites an existing key, as put
        // does.
        typeAdapter = new DyTypeAdapter(this);
        // 请求数据库数据，更新本地购物车
        ArrayList<DyGoodsItem> list = DyGoodsHelper.getInstance(mCtx).queryGoodsList();
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                DyGoodsItem item = list.get(i);
                if (item.goods_count > 0) {
                    selectedList.append(item.goods_id, item);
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
    }

    /**
     * 指定商品已经添加的数量
     */
    public int getSelectedItemCountById(int goodsId) {
        // 0 for goods that are not in the cart.
        DyGoodsItem temp = selectedList.get(goodsId);
        return temp == null ? 0 : temp.goods_count;
    }

    /**
     * 指定类型已经添加的数量
     */
    public int getSelectedGroupCountByTypeId(int typeId) {
        return groupSelect.get(typeId);
    }

    /**
     * 商品类型在左侧列表中的位置
     */
    private int getTypePosition(int typeId) {
        // Linear search by goods_type; an unknown type gives 0, the first sidebar row.
        for (int i = 0; i < typeList.size(); i++) {
            if (typeList.get(i).goods_type == typeId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 点击左侧商品类型
     */
    public void onTypeClicked(int position) {
        // listView is only assigned in initGoodsList, so a click that comes before the goods
        // arrive would throw, and the catch absorbs it.
        try {
            listView.setSelection(getSelectedPosition(position));
        } catch (Exception e) {

        }
    }

    /**
     * Returns the index of the first row in dataList whose goods_type equals the argument, or 0
     * when there is none; the result is used as a list row for setSelection.
     */
    private int getSelectedPosition(int position) {
        int sPosition = 0;
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).goods_type == position) {
                sPosition = i;
                break;
            }
        }
        return sPosition;
    }

    /**
     * 添加商品
     */
    public void add(DyGoodsItem item, boolean notifyGoodList) {
        // The database row is inserted only once per goods_id; the count is then written by
        // updateGoodsById below.
        if (DyGoodsHelper.getInstance(mCtx).findGoodById(item.goods_id) == null) {
            DyGoodsHelper.getInstance(mCtx).addGoodsItem(item);
        }
        int groupCount = groupSelect.get(item.goods_type);
        // Adds one unit to the item's type: a count of 0 becomes 1 and a count of 2 becomes 3.
        // append acts as put for a key that already exists.
        if (groupCount == 0)
            groupSelect.append(item.goods_type, 1);
        else
            groupSelect.append(item.goods_type, ++groupCount);
        DyGoodsItem temp = selectedList.get(item.goods_id);
        //没有添加过这件商品
        if (temp == null) {
            //记录这件商品数量为1，设置剩余数量-1
            item.goods_count = 1;
            item.goods_surplus -= 1;
            selectedList.append(item.goods_id, item);
            //更新这件商品数量到数据库
            DyGoodsHelper.getInstance(mCtx).updateGoodsById(item);
        } else {
            //已经添加过，记录数量+1，设置剩余数量-1
            temp.goods_count++;
            temp.goods_surplus--;
            //更新这件商品数量到数据库
            DyGoodsHelper.getInstance(mCtx).updateGoodsById(temp);
        }
        // A caller that passes false does not want the whole goods list notified; the bar, the
        // bottom sheet and the type list are still refreshed.
        update(notifyGoodList);
    }

    /**
     * 更新底部菜单显示
     */
    private void update(boolean fromAdapter) {
        int count = 0;
        double cost = 0;
        // Sums units and cost over the whole cart. For example, 2 units at 3.5 and 1 at 10.0 give
        // count 3 and cost 17.0, shown as "17.00", with submit visible.
        for (int i = 0, size = selectedList.size(); i < size; i++) {
            DyGoodsItem item = selectedList.valueAt(i);
            count += item.goods_count;
            cost += item.goods_count * item.goods_price_new;
        }
        //全部商品数量为0，隐藏红色数量
        if (count < 1) {
            tvCount.setVisibility(View.GONE);
            imgCart.setImageResource(R.drawable.shoppinglist_cart);
        } else {
            tvCount.setVisibility(View.VISIBLE);
            imgCart.setImageResource(R.drawable.shoppinglist_cart_red);
        }
        tvCount.setText(String.valueOf(count));
        //全部商品价格为0，隐藏提交按钮
        if (cost > 0) {
            tvTips.setVisibility(View.GONE);
            tvSubmit.setVisibility(View.VISIBLE);
        } else {
            tvSubmit.setVisibility(View.GONE);
            tvTips.setVisibility(View.VISIBLE);
        }
        tvCost.setText(String.format("%.2f", cost));
        //通知商品列表
        if (myAdapter != null && fromAdapter)
            myAdapter.notifyDataSetChanged();
        //通知选中商品列表(底部菜单)
        if (selectAdapter != null)
            selectAdapter.notifyDataSetChanged();
        //通知商品类型列表
        if (typeAdapter != null)
            typeAdapter.notifyDataSetChanged();
        // Closes the bottom sheet once the last cart item is gone, so an empty sheet is not left
        // open.
        if (bottomSheetLayout.isSheetShowing() && selectedList.size() < 1) {
            bottomSheetLayout.dismissSheet();
        }
    }

    /**
     * 删除商品
     */
    public void remove(DyGoodsItem item, boolean notifyGoodList) {
        int groupCount = groupSelect.get(item.goods_type);
        // Takes one unit off the type: 1 deletes the key, 3 becomes 2, and 0 (a type not in
        // groupSelect) is left as it is.
        if (groupCount == 1)
            groupSelect.delete(item.goods_type);
        else if (groupCount > 1)
            groupSelect.append(item.goods_type, --groupCount);

        //查询当前购物车中是否包含这件商品
        DyGoodsItem temp = selectedList.get(item.goods_id);
        if (temp != null) {
            // At one unit the goods row leaves both the database and selectedList and gives its
            // unit back to stock; above one unit, the count drops by one and the row is rewritten.
            if (temp.goods_count < 2) {
                //删除数据库中这件商品
                DyGoodsHelper.getInstance(mCtx).deleteById(item.goods_id);
                //购物车中移除这件商品
                selectedList.remove(item.goods_id);
                //这件商品剩余数量+1
                temp.goods_surplus++;
            } else {
                //这件商品数量-1
                temp.goods_count--;
                //这件商品剩余数量+1
                temp.goods_surplus++;
                //更新这件商品到数据库
                DyGoodsHelper.getInstance(mCtx).updateGoodsById(temp);
            }
        }
        update(notifyGoodList);
    }

    /**
     * 加入购物车到显示动画
     */
    public void playAnimation(int[] start_location) {
        final ImageView img = new ImageView(this);
        img.setImageResource(R.drawable.plus2);
        setAnim(img, start_location);
    }

    @SuppressWarnings("ResourceType")
    private void addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
        // View coordinates are relative to the container, so y is shifted by the container's top
        // in the window: a screen y of 800 with the container at 75 becomes 725. x is used as
        // given.
        int x = location[0];
        int y = location[1];
        int[] loc = new int[2];
        vg.getLocationInWindow(loc);
        view.setX(x);
        view.setY(y - loc[1]);
        vg.addView(view);
    }

    private Animation createAnim(int startX, int startY) {
        int[] des = new int[2];
        imgCart.getLocationInWindow(des);
        // AnimationSet(false) lets each child keep its own interpolator. Linear x with
        // accelerating y makes the image fall in a curve toward the cart: from (100, 800) to a
        // cart at (40, 1200) it moves by -60 and 400 in 500 ms while fading to half alpha.
        AnimationSet set = new AnimationSet(false);
        Animation translationX = new TranslateAnimation(0, des[0] - startX, 0, 0);
        translationX.setInterpolator(new LinearInterpolator());
        Animation translationY = new TranslateAnimation(0, 0, 0, des[1] - startY);
        translationY.setInterpolator(new AccelerateInterpolator());
        Animation alpha = new AlphaAnimation(1, 0.5f);
        set.addAnimation(translationX);
        set.addAnimation(translationY);
        set.addAnimation(alpha);
        set.setDuration(500);
        return set;
    }

    private void setAnim(final View v, int[] start_location) {
        addViewToAnimLayout(anim_mask_layout, v, start_location);
        Animation set = createAnim(start_location[0], start_location[1]);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The temporary image is taken out of the container 100 ms after its flight ends,
                // so the copies made by repeated clicks do not pile up.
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
        v.startAnimation(set);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom:
                showBottonSheet();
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
                        }).show();
                break;
            case R.id.tvSubmit:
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
                                Intent intent = new Intent(mCtx,DyAddOrderActivity.class);
                                Bundle bundle = new Bundle();
                                String priceTotal = tvCost.getText().toString();
                                // The cart is passed as a sparse parcelable array along with the
                                // displayed total text. That requires DyGoodsItem to be
                                // Parcelable.
                                if(priceTotal.equals("0")){
                                    DyToastUtils.showLong(mCtx,"请添加商品之后再结算");
                                }else{
                                    bundle.putSparseParcelableArray("goodsList",selectedList);
                                    bundle.putString("priceTotal",priceTotal);
                                    bundle.putString("dyGoods","dyMarket");
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        }).show();
                break;
        }
    }

    /**
     * 清空购物车
     */
    private void clearCart() {
        // Each item's units go back to its stock before the maps are cleared, because the same
        // objects may still be rows in the goods list.
        for (int i = 0, size = selectedList.size(); i < size; i++) {
            DyGoodsItem item = selectedList.valueAt(i);
            item.goods_surplus += item.goods_count;
            item.goods_count = 0;
        }
        selectedList.clear();
        groupSelect.clear();
        if (myAdapter != null)
            myAdapter.notifyDataSetChanged();
        //删除所有已添加的商品
        DyGoodsHelper.getInstance(mCtx).deleteAll();
        update(true);
    }

    /**
     * 展示底部添加的产品
     */
    private void showBottonSheet() {
        // The sheet view and selectAdapter are created on first use and kept. A tap closes an open
        // sheet, and opens it only when the cart has items.
        if (bottomSheet == null)
            bottomSheet = creatBottomSheetView();
        if (bottomSheetLayout.isSheetShowing())
            bottomSheetLayout.dismissSheet();
        else if (selectedList.size() != 0)
            bottomSheetLayout.showWithSheetView(bottomSheet);
    }

    /**
     * 创建底部添加的产品的view
     */
    private View creatBottomSheetView() {
        View view = LayoutInflater.from(this).inflate(R.layout.dy_layout_bottom_sheet, (ViewGroup) getWindow().getDecorView(), false); //获取购物车列表容器
        rvSelected = (RecyclerView) view.findViewById(R.id.selectRecyclerView);
        rvSelected.setLayoutManager(new LinearLayoutManager(this));
        TextView clear = (TextView) view.findViewById(R.id.clear);
        clear.setOnClickListener(this);
        selectAdapter = new DySelectAdapter(this, selectedList);
        rvSelected.setAdapter(selectAdapter);
        return view;
    }

    public void showLoginOut() {
        new AlertDialog.Builder(mCtx)
                .setTitle("溫馨提示")
                .setIcon(R.drawable.girl)
                .setMessage("您的账号在另一设备登录，请重新登陆")
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the push tag flag, the push alias and the stored employee id and
                        // password, then opens the start screen.
                        DyUtility.saveSharedPreferencesBoolean("tagAlias",false,mCtx);
                        JPushInterface.setAlias(getApplicationContext(), "", null);
                        DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                        DyUtility.clearSharedPreferencesString("user_password", mCtx);
                        mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
                    }
                }).show();
    }

    @Override
    public void onNetChange() {
        // A network state of 0 means no connection, and the offline notice is shown.
        if (NetUtil.getNetworkState(this) == 0) {
            // 网络不可用
            mTv.setVisibility(View.VISIBLE);
        } else {
            mTv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in onCreate: the activity leaves the application's activity
        // list and the network listener list.
        SysApplication.getInstance().removeActivity(this);
        NetBroadcastReceiver.mListeners.remove(this);
    }
}
