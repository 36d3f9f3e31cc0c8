/*
 * Search screen for goods. The int "type" extra is 1, 2 or 3 and defaults to 1. It is passed to
 * the SearchView, to the SearchAdapter and to every request, and it picks the screen that Back
 * returns to. Typed text (ICallBack) and picked entries (ItemCallBack) both run a
 * DyRequestGoodsListBySearch with the stored employee id and that type, and the reply fills the
 * goods ListView. Focus on the search field swaps the view's scroll area and the result list.
 * Back, from the view's button or the hardware key, opens the matching screen without animation
 * and finishes this one.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;

import com.garsavan.dayuanservice.App.Model.dySuperMarketModel.DyRequestGoodsListBySearch;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.DyCookedFoodActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh.DyFreshActivity;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter.SearchAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.App.Ui.XxCommon.view.SearchView;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.R;

import java.util.ArrayList;

/*
* 搜索商品
* */
public class DySearchGoodsActivity extends Activity {

	/**
	 * Set in onCreate, so the listeners and request callbacks created there can use it as their
	 * Context.
	 */
	Context mCtx = null;
	/**
	 * Read once in onCreate and then sent with every search request.
	 */
	String mEmployeeId = "";

	private SearchView searchView;
	private ScrollView search_srcollview;
	private ListView goodsListView;
	private SearchAdapter searchAdapter;
	private int type;
	/**
	 * Starts empty. A non-empty reply replaces it by reference with the returned list, so later
	 * clears act on that list.
	 */
	private ArrayList<DyGoodsItem> dataList = new ArrayList<DyGoodsItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCtx = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		SysApplication.getInstance().addActivity(this);
		// With no extra the type is 1. Any other value still reaches the view, adapter and
		// requests, but Back then opens nothing.
		type = getIntent().getIntExtra("type", 1);

		searchView = (SearchView) findViewById(R.id.search_view);
		searchView.setType(type);
		// The scroll area is looked up inside the SearchView, not in the activity layout.
		search_srcollview = (ScrollView) searchView
				.findViewById(R.id.search_srcollview);
		EditText et_search = (EditText) searchView.findViewById(R.id.et_search);

		// The EmployeeId saved in shared preferences is read once here, so a later change is not
		// seen until the activity is recreated.
		mEmployeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
		goodsListView = (ListView) findViewById(R.id.goodsListView);
		searchAdapter = new SearchAdapter(mCtx, type);
		goodsListView.setAdapter(searchAdapter);

		// Runs a goods search for the typed text. A non-empty result replaces dataList and is
		// pushed to the adapter. An empty result empties the list and shows a toast, and a null
		// reply means the request failed.
		searchView.setOnClickSearch(new ICallBack() {
			@Override
			public void SearchAciton(String string) {
				new DyRequestGoodsListBySearch(mCtx, new DyRequestCallback() {
					@Override
					public void onFinished(Object object) {
						// The clear runs before the reply is checked, so whatever list dataList
						// holds is emptied on every reply.
						dataList.clear();
						if (null != object) {
							DyRequestGoodsListBySearch.DyGoodsListReturn goodsListReturn = (DyRequestGoodsListBySearch.DyGoodsListReturn) object;
							if (null != goodsListReturn.goodsList && goodsListReturn.goodsList.size() > 0) {
								dataList = goodsListReturn.goodsList;

								searchAdapter.setData(dataList);
							} else {
								// dataList was the adapter's list: it is empty now
								searchAdapter.notifyDataSetChanged();
								DyToastUtils.showShort(mCtx,
										getString(R.string.search_msg));
							}
						} else {
							searchAdapter.notifyDataSetChanged();
							DyToastUtils.showShort(mCtx, "返回错误，请检查网络");
						}
					}
				}, mEmployeeId, string, type);
			}
		});

		// Only one of the two areas is visible at a time. With focus the scroll area shows and the
		// list is GONE; losing focus reverses this.
		et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					search_srcollview.setVisibility(View.VISIBLE);
					goodsListView.setVisibility(View.GONE);
				} else {
					search_srcollview.setVisibility(View.GONE);
					goodsListView.setVisibility(View.VISIBLE);
				}

			}
		});

		searchView.setOnClickBack(new BCallBack() {
			@Override
			public void BackAciton() {
				// Type 1 opens DyCookedFoodActivity, 2 opens DyMarketActivity and 3 opens
				// DyFreshActivity; any other type opens nothing and this screen just closes.
				if (type == 1) {
					startActivity(new Intent(mCtx, DyCookedFoodActivity.class));
					// Passing 0 for both animations makes the switch happen with no transition.
					overridePendingTransition(0, 0);
				} else if (type == 2) {
					startActivity(new Intent(mCtx, DyMarketActivity.class));
					overridePendingTransition(0, 0);
				} else if (type == 3) {
					startActivity(new Intent(mCtx, DyFreshActivity.class));
					overridePendingTransition(0, 0);
				}
				// The activity finishes after the start, so this search screen does not stay on
				// the back stack.
				finish();
			}
		});

		searchView.setOnItemClick(new ItemCallBack() {
			@Override
			public void ItemAction(String string) {
				// The list is shown before the request starts, because picking an entry does not
				// go through the focus listener.
				search_srcollview.setVisibility(View.GONE);
				goodsListView.setVisibility(View.VISIBLE);

				new DyRequestGoodsListBySearch(mCtx, new DyRequestCallback() {
					@Override
					public void onFinished(Object object) {
						dataList.clear();
						if (null != object) {
							DyRequestGoodsListBySearch.DyGoodsListReturn goodsListReturn = (DyRequestGoodsListBySearch.DyGoodsListReturn) object;
							if (null != goodsListReturn.goodsList && goodsListReturn.goodsList.size() > 0) {
								dataList = goodsListReturn.goodsList;

								searchAdapter.setData(dataList);
							} else {
								// dataList was the adapter's list: it is empty now
								searchAdapter.notifyDataSetChanged();
								DyToastUtils.showShort(mCtx,
										getString(R.string.search_msg));
							}
						} else {
							searchAdapter.notifyDataSetChanged();
							DyToastUtils.showShort(mCtx, "返回错误，请检查网络");
						}
					}
				}, mEmployeeId, string, type);

			}
		});

	}

	/**
	 * 对按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Gives the hardware Back key the same routing as the view's back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (type == 1) {
				startActivity(new Intent(mCtx, DyCookedFoodActivity.class));
				overridePendingTransition(0, 0);
			} else if (type == 2) {
				startActivity(new Intent(mCtx, DyMarketActivity.class));
				overridePendingTransition(0, 0);
			} else if (type == 3) {
				startActivity(new Intent(mCtx, DyFreshActivity.class));
				overridePendingTransition(0, 0);
			}
			// Returning true below tells the system the key was handled, so it does not also do
			// its own Back handling. Every other key goes to super.
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

}
