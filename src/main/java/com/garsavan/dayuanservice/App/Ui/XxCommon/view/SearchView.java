/*
 * A composite search bar built from dy_market_search_view. A search, by button or by keyboard
 * action, trims the text, moves it to the top of the shop's history table, redraws the history and
 * passes the text to ICallBack. setType must run before the history can be drawn or cleared, since
 * it chooses the SQLiteOpenHelper and the table. Each database use opens a connection and closes
 * it before returning.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.view;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dbHelper.dbCooked.RecordCookSQLiteOpenHelper;
import com.garsavan.dayuanservice.App.Model.dbHelper.dbFresh.RecordFreshSQLiteOpenHelper;
import com.garsavan.dayuanservice.App.Model.dbHelper.dbSuperMarket.RecordMarketSQLiteOpenHelper;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.BCallBack;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.ICallBack;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.ItemCallBack;
import com.garsavan.dayuanservice.R;

/**
 * 搜索框: back, the search text (et_search) and its search button, and under them the search history
 * (search_srcollview) of the shop set by setType (1 熟食, 2 超市, 3 生鲜), newest first. A search is
 * recorded in the history and handed to ICallBack; a tapped history item goes to ItemCallBack.
 */
public class SearchView extends LinearLayout {

    private Context mCtx;
    private EditText et_search;
    private LinearLayout search_history;
    private TextView tv_clear_history;
    /**
     * Null until setType runs; while it is null, search() skips recording.
     */
    private SQLiteOpenHelper helper;
    /**
     * Name of the history table inside helper's database; it is set together with helper.
     */
    private String table;
    private ICallBack mCallBack;
    private BCallBack bCallBack;
    private ItemCallBack itemCallBack;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
        setOrientation(VERTICAL);
        // 搜索后由搜索框自身取得焦点: et_search loses it and the page shows the results
        setFocusableInTouchMode(true);
        // Inflates into this view itself, so the ids below are found among its children.
        LayoutInflater.from(context).inflate(R.layout.dy_market_search_view, this);
        et_search = (EditText) findViewById(R.id.et_search);
        search_history = (LinearLayout) findViewById(R.id.search_history);
        tv_clear_history = (TextView) findViewById(R.id.tv_clear_history);
        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does nothing until setOnClickBack has supplied a callback.
                if (bCallBack != null) {
                    bCallBack.BackAciton();
                }
            }
        });
        findViewById(R.id.tv_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search. Returning false leaves other
                // editor actions to their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        tv_clear_history.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase db = helper.getWritableDatabase();
                // Null where-clause and arguments delete every row of this shop's table. The list
                // is redrawn right after, which also hides the clear link again.
                db.delete(table, null, null);
                db.close();
                showHistory();
            }
        });
    }

    /**
     * 设置搜索类型, which picks the history kept for that shop.
     */
    public void setType(int type) {
        // Any value other than 1 or 3 falls back to the supermarket history.
        if (type == 1) {
            helper = new RecordCookSQLiteOpenHelper(mCtx);
            table = "recordscook";
        } else if (type == 3) {
            helper = new RecordFreshSQLiteOpenHelper(mCtx);
            table = "recordsfresh";
        } else {
            helper = new RecordMarketSQLiteOpenHelper(mCtx);
            table = "recordsmarket";
        }
        // Draws the chosen shop's history at once.
        showHistory();
    }

    public void setOnClickSearch(ICallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    public void setOnClickBack(BCallBack bCallBack) {
        this.bCallBack = bCallBack;
    }

    public void setOnItemClick(ItemCallBack itemCallBack) {
        this.itemCallBack = itemCallBack;
    }

    private void search() {
        String text = et_search.getText().toString().trim();
        // Empty text is not recorded, but the callback below still receives it.
        if (!text.equals("") && helper != null) {
            // 已有的记录移到最前
            SQLiteDatabase db = helper.getWritableDatabase();
            // Deleting the same name first keeps one entry per text. For example, with history egg
            // and milk, searching milk again deletes it and inserts it again as a new row.
            db.delete(table, "name = ?", new String[]{text});
            ContentValues values = new ContentValues();
            values.put("name", text);
            db.insert(table, null, values);
            db.close();
            showHistory();
        }
        // Moves focus from et_search onto this view, which setFocusableInTouchMode allows.
        requestFocus();
        if (mCallBack != null) {
            mCallBack.SearchAciton(text);
        }
    }

    /**
     * 显示搜索历史
     */
    private void showHistory() {
        // Rebuilds the list from scratch on each call, so it reflects any insert or delete.
        search_history.removeAllViews();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Newest first by descending id; only the name column is read.
        Cursor cursor = db.query(table, new String[]{"name"}, null, null, null, null, "id desc");
        while (cursor.moveToNext()) {
            // Declared final so the click listener below can use it.
            final String name = cursor.getString(0);
            TextView item = new TextView(mCtx);
            item.setText(name);
            item.setTextColor(Color.parseColor("#333333"));
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // 12 dp converted to pixels on every side, for example 36 px at density 3.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A history tap fills the box and calls ItemCallBack, but does not record the
                    // text again. Recording happens only in search().
                    et_search.setText(name);
                    if (itemCallBack != null) {
                        itemCallBack.ItemAction(name);
                    }
                }
            });
            search_history.addView(item);
        }
        cursor.close();
        db.close();
        // The clear link shows only while at least one history row exists.
        tv_clear_history.setVisibility(search_history.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
