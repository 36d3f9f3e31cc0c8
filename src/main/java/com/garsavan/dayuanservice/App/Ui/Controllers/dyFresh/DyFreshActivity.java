/*
 * An Android screen that lists fresh goods by type and keeps a shopping cart that survives
 * restarts through DyFreshHelper. On creation it restores saved cart rows into selectedList and
 * groupSelect, then asks the server for goods types. The first type's reply triggers a goods
 * request, and the returned rows are merged with the restored cart. The adapters call back into
 * add, remove, onTypeClicked and the count getters; add and remove change the maps and the store,
 * then update recomputes the count, the price and the visibility of the buttons. Checkout passes
 * selectedList to DyAddOrderActivity, and server errors reach the user as toasts through mHanlder.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garsavan.dayuanservice.App.Model.dbHelper.dbFresh.DyFreshHelper;
import com.garsavan.dayuanservice.App.Model.dyFreshModel.DyRequestFreshList;
import com.garsavan.dayuanservice.App.Model.dyFreshModel.DyRequestFreshTypes;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyAddOrderActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DySearchGoodsActivity;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyFreshAdapter.DyFreshAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyFreshAdapter.DyFreshSelectAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyFreshAdapter.DyFreshTypeAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.App.Ui.XxCommon.view.DyDividerDecoration;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.Ctlib.Utils.NetUtil;
import com.garsavan.dayuanservice.Ctlib.View.MyListView;
import com.garsavan.dayuanservice.Ctlib.View.ScollView.CustomScrollView;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;
import com.flipboard.bottomsheet.BottomSheetLayout;

import java.util.ArrayList;

/**
 * Is registered in NetBroadcastReceiver.mListeners from onCreate until onDestroy, and during that
 * time network changes toggle the offline banner.
 */
public class DyFreshActivity extends Activity implements View.OnClickListener, NetBroadcastReceiver.netEventHandler {
    private ImageView imgCart;
    private TextView tvCost;//购物车价格
    private TextView tvCount;//购物车icon的数字
    private TextView tvTips;//购物车提示
    private TextView tvSubmit;//结算
    private MyListView myListView;//商品列表
    private DyFreshAdapter myAdapter;
    private RecyclerView rvType;//商品类型列表
    private DyFreshTypeAdapter typeAdapter;
    private RecyclerView rvSelected;
    private DyFreshSelectAdapter selectAdapter;

    private BottomSheetLayout bottomSheetLayout;
    private ImageView seach_img;
    private ImageView img_show;
    private CustomScrollView myCusScrollView;
    /**
     * MSG_KEY_ERR is the Bundle key for the toast text, and the two codes below tell mHanlder
     * which request failed.
     */
    static final String MSG_KEY_ERR = "errMsg";
    static final int GOODS_LIST_MSG_ERR_HTTP_REQUEST_RETURN = 0x900;// 请求http接口错误
    static final int GOODS_TYPE_MSG_ERR_HTTP_REQUEST_RETURN = 0x920;// 请求货物类型接口错误
    private View bottomSheet;
    /**
     * Holds the rows of the selected type only, and each goods reply replaces its contents.
     */
    private ArrayList<DyGoodsItem> dataList = new ArrayList<DyGoodsItem>();//商品列表
    private ArrayList<DyGoodsItem> typeList = new ArrayList<DyGoodsItem>();//商品类型列表
    /**
     * Maps goods_id to its cart entry; after a goods reply merges, the entry is the same object as
     * the visible row.
     */
    private SparseArray<DyGoodsItem> selectedList = new SparseArray<>();//点击添加之后已选商品
    /**
     * Maps goods_type to the total units in the cart of that type, for example 2 of one item plus
     * 1 of another in type 5 gives 3, and a missing key reads as 0.
     */
    private SparseIntArray groupSelect = new SparseIntArray();
    private ViewGroup anim_mask_layout;
    /**
     * Scroll target taken from img_show's top once the window has focus, used when a new type is
     * picked.
     */
    private int top;
    private TextView mTv;
    Context mCtx = null;
    /**
     * Employee id loaded from shared preferences in onCreate and sent with both server requests.
     */
    String mEmployeeId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = this;
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dy_fresh);
        SysApplication.getInstance().addActivity(this);
        mTv = ((TextView) findViewById(R.id.textView_net));
        // Paired with the removal in onDestroy so the static listener list stops referencing this
        // activity.
        NetBroadcastReceiver.mListeners.add(this);
        mEmployeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView goods_history = (TextView) findViewById(R.id.goods_history);
        goods_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mCtx,DyFreshOrderListActivity.class);
                intent.putExtra("shopId", "1");
                startActivity(intent);
            }
        });

        // Must run before the search listener and update(true), because it assigns seach_img,
        // tvCount, imgCart and the other views they use.
        initView();
        seach_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent search = new Intent(mCtx, DySearchGoodsActivity.class);
                search.putExtra("type",3);
                startActivity(search);
                // Closes this screen as search opens, so leaving search does not come back here.
                finish();
            }
        });

        // The request is asynchronous, so update(true) right after it shows only the totals of the
        // restored cart until the goods arrive.
        requestTypeList();
        myListView.setAdapter(myAdapter);
        update(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // getTop is only meaningful after layout, so it is read here rather than in onCreate,
        // where it would still be 0.
        top = img_show.getTop();
    }

    private void requestTypeList() {
        new DyRequestFreshTypes(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                // A screen closed before the reply loads no picture.
                if (isFinishing()) {
                    return;
                }
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                if (obj != null) {
                    DyRequestFreshTypes.DyRequestFreshTypesReturn dyRequestGoodsTypesReturn = (DyRequestFreshTypes.DyRequestFreshTypesReturn) obj;
                    // An empty type list loads neither types nor goods and shows no error.
                    if (dyRequestGoodsTypesReturn.listGoodsTypes.size()>0) {
                        typeList = dyRequestGoodsTypesReturn.listGoodsTypes;
                        initGoodsType(typeList);
                        //拿到商品类型再请求该类型下的所有商品
                        requestDataList(String.valueOf(dyRequestGoodsTypesReturn.listGoodsTypes.get(0).goods_type));
                    }
                } else {
                    // A null reply counts as failure; the message goes through mHanlder so the
                    // toast runs on its thread.
                    msg.what = GOODS_TYPE_MSG_ERR_HTTP_REQUEST_RETURN;
                    b.putString(MSG_KEY_ERR, "获取商品类型失败");
                    msg.setData(b);
                    mHanlder.sendMessage(msg);
                }
            }
        }, mEmployeeId, "1");

    }

    /**
     * Built without an explicit Looper, it binds to the thread running the field initializer,
     * which is the main thread for an activity; both error codes toast the text stored under
     * MSG_KEY_ERR.
     */
    public Handler mHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String msgText;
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

    /**
     * Runs after a non-empty type reply; the first type becomes the highlighted one and its
     * picture is loaded with disk and memory caching off, so it is fetched again each time.
     */
    private void initGoodsType(ArrayList<DyGoodsItem> typeList) {
        rvType.setLayoutManager(new LinearLayoutManager(this));
        typeAdapter.setData(typeList);
        rvType.setAdapter(typeAdapter);
        rvType.addItemDecoration(new DyDividerDecoration(this));
        if (typeList.size()>0) {
            typeAdapter.selectTypeId = typeList.get(0).goods_type;
        }
        typeAdapter.notifyDataSetChanged();
        Glide.with(mCtx).load(typeList.get(0).goods_pic).error(R.drawable.placeholder).placeholder(R.drawable.placeholder).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerCrop().into(img_show);
    }

    /**
     * Fetches the goods of one type; typeId is the numeric goods_type as a string, and the second
     * argument matches the shop id "1" used elsewhere on this screen.
     */
    private void requestDataList(String typeId) {
        new DyRequestFreshList(DyFreshActivity.this, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                Message msg = new Message();
                Bundle b = new Bundle();
                if (obj != null) {
                    DyRequestFreshList.DyRequestFreshListReturn dyGoodsListReturn = (DyRequestFreshList.DyRequestFreshListReturn) obj;
                    // Return code "2" opens the logged-in-elsewhere dialog instead, leaving the
                    // current list unchanged.
                    if (dyGoodsListReturn.return_code.equals("2")) {
                        showLoginOut();
                    } else {
                        dataList.clear();
                        dataList.addAll(dyGoodsListReturn.goodsList);
                        // 购物车中的商品 (restored from Fresh.db) become the list's own rows, as add() keeps them,
                        // with what the cart holds taken off their stock
                        for (DyGoodsItem row : dataList) {
                            DyGoodsItem inCart = selectedList.get(row.goods_id);
                            if (inCart != null) {
                                row.goods_count = inCart.goods_count;
                                // Example: a row reporting 10 left with 3 in the cart shows 7.
                                row.goods_surplus -= inCart.goods_count;
                                // Putting the row itself into the cart makes later add and remove
                                // calls on that row change the same object the cart totals read.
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
        }, mEmployeeId,"1", typeId);
    }

    private void initView() {
        typeAdapter = new DyFreshTypeAdapter(this);
        // Restores the cart from the local store, keeping only rows with a positive count; counts
        // are summed per type, so counts 2 and 3 in type 4 give groupSelect 4 → 5.
        ArrayList<DyGoodsItem> dyGoodsItems = DyFreshHelper.getInstance(mCtx).queryCookList();
        if (dyGoodsItems.size() > 0) {
            for (int i = 0 ; i < dyGoodsItems.size();i++) {
                DyGoodsItem item = dyGoodsItems.get(i);
                if (item.goods_count > 0) {
                    // SparseArray.append accepts keys in any order, but it is fastest when they
                    // rise.
                    selectedList.append(item.goods_id, item);
                    int count = groupSelect.get(item.goods_type);
                    count = count + item.goods_count;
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
        myAdapter = new DyFreshAdapter(this);
        myListView = (MyListView) findViewById(R.id.itemListView);
        myCusScrollView = (CustomScrollView) findViewById(R.id.myCusScrollView);
        img_show = (ImageView) findViewById(R.id.img_show);
    }

    /**
     * Gives the cart units for one goods id, or 0 when the id is not in the cart.
     */
    public int getSelectedItemCountById(int id) {
        DyGoodsItem temp = selectedList.get(id);
        return temp == null ? 0 : temp.goods_count;
    }

    /**
     * SparseIntArray.get returns 0 for a type with nothing in the cart.
     */
    public int getSelectedGroupCountByTypeId(int typeId) {
        return groupSelect.get(typeId);
    }

    /**
     * Highlights the tapped type, shows its picture, scrolls back to the saved top and loads that
     * type's goods; any exception in these steps is caught and dropped.
     */
    public void onTypeClicked(int typeId, String goodspic) {
        try {
            // Redraws the type list only when the selection really changes.
            if (typeAdapter.selectTypeId != typeId) {
                typeAdapter.selectTypeId = typeId;
                typeAdapter.notifyDataSetChanged();
            }
            Glide.with(mCtx).load(goodspic).error(R.drawable.placeholder).placeholder(R.drawable.placeholder).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(img_show);
            myCusScrollView.smoothScrollTo(0, top);
            requestDataList(String.valueOf(typeId));
        }catch (Exception e){
        }
    }

    /**
     * Returns the index of the first row of the given type, or 0 when no row matches; example:
     * types [3, 3, 7] and typeId 7 give 2.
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
     * Adds one unit. The order is: save the item to the store if absent, raise the type total,
     * raise the item count and lower its surplus, save the count, then refresh the totals.
     */
    public void add(DyGoodsItem item, boolean refreshGoodList) {

        // Inserting only when no stored row exists keeps repeated adds from creating duplicate
        // rows; later changes go through updateCookById.
        if (DyFreshHelper.getInstance(mCtx).findCookById(item.goods_id) == null) {
            DyFreshHelper.getInstance(mCtx).addCookItem(item);
        }
        int groupCount = groupSelect.get(item.goods_type);
        // With SparseIntArray.append, an existing key is overwritten, so type totals go from 0 to
        // 1 and from 2 to 3.
        if (groupCount == 0) {
            groupSelect.append(item.goods_type, 1);
        } else {
            groupSelect.append(item.goods_type, ++groupCount);

        }
        DyGoodsItem temp = selectedList.get(item.goods_id);
        // The first unit makes the passed item itself the cart entry, with its count reset to 1.
        if (temp == null) {
            item.goods_count = 1;
            // The net effect is that surplus drops by one, for example from 5 to 4.
            item.goods_surplus = --item.goods_surplus;
            selectedList.append(item.goods_id, item);
            DyFreshHelper.getInstance(mCtx).updateCookById(item);
        } else {
            temp.goods_count++;
            temp.goods_surplus = --temp.goods_surplus;
            DyFreshHelper.getInstance(mCtx).updateCookById(temp);
        }
        // refreshGoodList false skips the goods list redraw, while the cart sheet and the type
        // list are still redrawn.
        update(refreshGoodList);
    }

    /**
     * Recomputes the cart totals from selectedList; example: 2 units at 3.5 plus 1 at 4.0 give
     * count 3 and cost 11.00.
     */
    private void update(boolean refreshGoodList) {

        int size = selectedList.size();
        int count = 0;
        double cost = 0;
        for (int i = 0; i < size; i++) {
            DyGoodsItem item = selectedList.valueAt(i);
            count += item.goods_count;
            cost += item.goods_count * item.goods_price_new;
        }
        // The badge is hidden and the plain cart icon shown while the cart is empty; any unit
        // switches to the red icon.
        if (count < 1) {
            tvCount.setVisibility(View.GONE);
            imgCart.setImageResource(R.drawable.shoppinglist_cart);
        } else {
            tvCount.setVisibility(View.VISIBLE);
            imgCart.setImageResource(R.drawable.shoppinglist_cart_red);
        }
        tvCount.setText(String.valueOf(count));
        // Checkout is offered only while the total is above zero; otherwise the tip text takes its
        // place.
        if (cost > 0) {
            tvTips.setVisibility(View.GONE);
            tvSubmit.setVisibility(View.VISIBLE);
        } else {
            tvSubmit.setVisibility(View.GONE);
            tvTips.setVisibility(View.VISIBLE);
        }
        // Formatted to two decimals in the default locale, and this text is what checkout later
        // sends as priceTotal.
        tvCost.setText(String.format("%.2f", cost));
        if ((myAdapter != null) && (refreshGoodList)) {
            myAdapter.notifyDataSetChanged();
        }
        if (selectAdapter != null) {
            selectAdapter.notifyDataSetChanged();
        }
        if (typeAdapter != null) {
            typeAdapter.notifyDataSetChanged();
        }
        // Closes the open cart sheet once its last entry is gone.
        if ((bottomSheetLayout.isSheetShowing()) && (selectedList.size() < 1)) {
            bottomSheetLayout.dismissSheet();
        }
    }

    /**
     * Undoes one unit: a type total of 1 removes the key, a larger one drops by one, and a missing
     * type is left alone.
     */
    public void remove(DyGoodsItem item, boolean refreshGoodList) {

        int groupCount = groupSelect.get(item.goods_type);
        if (groupCount == 1) {
            groupSelect.delete(item.goods_type);
        } else if (groupCount > 1) {
            groupSelect.append(item.goods_type, --groupCount);
        }
        DyGoodsItem goodsItem = selectedList.get(item.goods_id);
        if (goodsItem != null) {
            // Removing the last unit deletes the stored row and the cart entry, but still returns
            // the unit to the object's surplus, since that object may still be a visible row.
            if (goodsItem.goods_count < 2) {
                DyFreshHelper.getInstance(mCtx).deleteCookById(item.goods_id);
                selectedList.remove(item.goods_id);
                goodsItem.goods_surplus = ++goodsItem.goods_surplus;
            } else {
                goodsItem.goods_count--;
                goodsItem.goods_surplus = ++goodsItem.goods_surplus;
                DyFreshHelper.getInstance(mCtx).updateCookById(goodsItem);
            }
        }
        update(refreshGoodList);
    }

    /**
     * start_location holds the window x and y of the tapped view, and a plus icon flies from there
     * to the cart.
     */
    public void playAnimation(int[] start_location) {

        final ImageView img = new ImageView(this);
        img.setImageResource(R.drawable.plus2);
        setAnim(img, start_location);
    }

    /**
     * The view is placed at x as given and at y minus the container's window top, turning window
     * coordinates into container coordinates.
     */
    private void addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
        int x = location[0];
        int y = location[1];
        int[] loc = new int[2];
        vg.getLocationInWindow(loc);
        view.setX(x);
        view.setY(y - loc[1]);
        vg.addView(view);
    }

    /**
     * x moves linearly while y accelerates, giving a curved fall onto the cart as opacity drops to
     * half over 500 ms; example: start (100, 800) and cart at (40, 1500) move by -60 and 700.
     */
    private Animation createAnim(int startX, int startY) {
        int[] des = new int[2];
        imgCart.getLocationInWindow(des);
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
                // The flying view is removed 100 ms after the animation ends, posted through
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

        v.startAnimation(set);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The bottom bar toggles the cart sheet, checkout asks for confirmation first, and
            // clear is wired in creatBottomSheetView.
            case R.id.bottom:
                showBottonSheet();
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

                                Intent intent = new Intent(mCtx, DyAddOrderActivity.class);
                                Bundle bundle = new Bundle();
                                // The total is read back from the text that update formatted.
                                String priceTotal = tvCost.getText().toString();
                                if (priceTotal.equals("0")) {
                                    DyToastUtils.showLong(mCtx, "请添加商品之后再结算");
                                } else {
                                    // Sends the cart map, the total text, a source tag and the
                                    // shop id in one Bundle.
                                    bundle.putSparseParcelableArray("goodsList", selectedList);
                                    bundle.putString("priceTotal", priceTotal);
                                    bundle.putString("dyGoods", "dyFresh");
                                    bundle.putString("shopId", "1");
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }}).show();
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
                                // Empties the cart only after the user confirms.
                                clearCart();
                            }}).show();
             break;
            default:
                break;
        }
    }

    /**
     * Returns every cart unit to its goods' surplus, then empties both maps and the store and
     * refreshes the screen.
     */
    private void clearCart() {
        // Gives every unit in the cart back to its goods' surplus before the cart is emptied.
        for (int i = 0; i < selectedList.size(); i++) {
            DyGoodsItem item = selectedList.valueAt(i);
            // Example: surplus 7 with 3 in the cart becomes 10.
            item.goods_surplus += item.goods_count;
        }
        selectedList.clear();
        groupSelect.clear();
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
        // With the store empty, the next launch restores no cart.
        DyFreshHelper.getInstance(mCtx).deleteAllCook();
        update(true);
    }


    /**
     * Builds the sheet view on first use and reuses it; the button closes an open sheet and opens
     * it only when the cart has entries.
     */
    private void showBottonSheet() {

        if (bottomSheet == null) {
            bottomSheet = creatBottomSheetView();
        }
        if (bottomSheetLayout.isSheetShowing()) {
            bottomSheetLayout.dismissSheet();
        } else if (selectedList.size() != 0) {
            bottomSheetLayout.showWithSheetView(bottomSheet);
        }
    }

    private View creatBottomSheetView() {
        View view = LayoutInflater.from(this).inflate(R.layout.dy_layout_bottom_sheet, (ViewGroup) getWindow().getDecorView(), false);
        rvSelected = (RecyclerView) view.findViewById(R.id.selectRecyclerView);
        rvSelected.setLayoutManager(new LinearLayoutManager(this));

        TextView clear = (TextView) view.findViewById(R.id.clear);
        clear.setOnClickListener(this);

        // selectAdapter is only created here, so update's redraw of it is skipped until the sheet
        // has been built once.
        selectAdapter = new DyFreshSelectAdapter(this, selectedList);
        rvSelected.setAdapter(selectAdapter);
        return view;
    }

    /**
     * Shown when the goods reply has return code "2"; confirming clears the alias flag, the push
     * alias, the stored employee id and password, then opens DyStartActivity.
     */
    public void  showLoginOut () {

        new AlertDialog.Builder(mCtx)
                .setTitle("溫馨提示")
                .setIcon(R.drawable.girl)
                .setMessage("您的账号在另一设备登录，请重新登陆")
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DyUtility.saveSharedPreferencesBoolean("tagAlias", false, mCtx);
                        JPushInterface.setAlias(mCtx.getApplicationContext(), "", null);
                        DyUtility.clearSharedPreferencesString("EmployeeId",mCtx);
                        DyUtility.clearSharedPreferencesString("user_password",mCtx);
                        Intent intent = new Intent(mCtx,DyStartActivity.class);
                        mCtx.startActivity(intent);
                    }
                }).show();
    }


    @Override
    public void onNetChange() {
        // NetUtil state 0 shows the banner mTv, and any other state hides it.
        if (NetUtil.getNetworkState(this) == 0) {
            mTv.setVisibility(View.VISIBLE);
        } else {
            mTv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate.
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
        NetBroadcastReceiver.mListeners.remove(this);
    }
}
