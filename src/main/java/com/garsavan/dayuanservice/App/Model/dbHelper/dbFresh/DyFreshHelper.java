/*
 * Keeps goods items in a local SQLite table named fresh inside Fresh.db, storing each DyGoodsItem
 * field in a fresh_* column and using goods_id as the fresh_id primary key. It mirrors the
 * cooked-goods helper with different file, table and column names, while keeping the Cook-based
 * method names. Every data method opens the database into the shared db field, does one operation
 * and calls close(), so the db and cursor fields belong to whichever call ran last. Queries build
 * new DyGoodsItem objects from rows each time.
 */
package com.garsavan.dayuanservice.App.Model.dbHelper.dbFresh;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;

import java.util.ArrayList;

public class DyFreshHelper extends SQLiteOpenHelper {

    /**
     * Bumping VERSION triggers onUpgrade on the next open, which wipes and recreates the table.
     */
    private static final String DBNAME = "Fresh.db";
    private static final int VERSION = 1;
    private static final String FRESHNAME = "fresh";
    /**
     * Lazily created instance handed out by getInstance.
     */
    private static DyFreshHelper helper = null;

    /**
     * Latest database and cursor, stored so close() can release both.
     */
    private SQLiteDatabase db;
    private Cursor cursor;

    /**
     * Releases whichever of the stored database and cursor are non-null; each data method ends
     * with it, so every call reopens the database.
     */
    @Override
    public void close() {
        if (db != null) {
            db.close();
        }
        if (cursor!=null){
            cursor.close();
        }

    }

    public DyFreshHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    /**
     * Creates the helper on the first call and returns that object afterwards, so later contexts
     * are not used; the public constructor still allows other instances.
     */
    public static DyFreshHelper getInstance(Context mCtx) {
        if (helper == null) {
            helper = new DyFreshHelper(mCtx);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // fresh_id is an INTEGER PRIMARY KEY and must be unique per item; double and int columns
        // take SQLite's REAL and INTEGER affinity.
        String CREATE_TB_COOK = "create table if not exists " + FRESHNAME +
                "(fresh_id INTEGER PRIMARY KEY," +
                "fresh_name text," +
                "fresh_contents text," +
                "fresh_pic text," +
                "fresh_price_old double," +
                "fresh_price_new double," +
                "fresh_type int," +
                "fresh_count int," +
                "fresh_surplus int," +
                "type_name text" +
                ")";
        db.execSQL(CREATE_TB_COOK);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All fresh rows are lost on upgrade, because the table is dropped and onCreate builds it
        // empty.
        db.execSQL("DROP TABLE IF EXISTS fresh");
        onCreate(db);
    }

    /**
     * Writes every item field, id included; an id already present violates the primary key, so
     * insert returns -1 and the existing row stays unchanged.
     */
    public void addCookItem(DyGoodsItem item) {
        db = getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("fresh_id", item.goods_id);
        values.put("fresh_name", item.goods_name);
        values.put("fresh_contents", item.goods_contents);
        values.put("fresh_pic", item.goods_pic);
        values.put("fresh_price_old", item.goods_price_old);
        values.put("fresh_price_new", item.goods_price_new);
        values.put("fresh_type", item.goods_type);
        values.put("fresh_surplus", item.goods_surplus);
        values.put("type_name", item.type_name);
        values.put("fresh_count", item.goods_count);
        db.insert(FRESHNAME, null, values);
        close();
    }

    /**
     * Empties the fresh table with no where clause; the table itself stays.
     */
    public void deleteAllCook() {
        db = getReadableDatabase();
        db.delete(FRESHNAME, null, null);
        close();
    }

    /**
     * Returns every row as a new item in query order; with no rows the list is empty rather than
     * null.
     */
    public ArrayList<DyGoodsItem> queryCookList() {
        DyGoodsItem item;
        ArrayList<DyGoodsItem> goodsList;
        item = null;
        db = getReadableDatabase();

        cursor = db.query(FRESHNAME, null, null, null, null, null, null);

        goodsList = new ArrayList<>();
        while (cursor.moveToNext()) {
            item = new DyGoodsItem();
            // Each pass reads the same named columns of the current row, leaving the item with
            // that row's values.
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                item.goods_id = cursor.getInt(cursor.getColumnIndex("fresh_id"));
                item.goods_name = cursor.getString(cursor.getColumnIndex("fresh_name"));
                item.goods_contents = cursor.getString(cursor.getColumnIndex("fresh_contents"));
                item.goods_pic = cursor.getString(cursor.getColumnIndex("fresh_pic"));
                item.goods_price_old = cursor.getDouble(cursor.getColumnIndex("fresh_price_old"));
                item.goods_price_new = cursor.getDouble(cursor.getColumnIndex("fresh_price_new"));
                item.goods_type = cursor.getInt(cursor.getColumnIndex("fresh_type"));
                item.goods_surplus = cursor.getInt(cursor.getColumnIndex("fresh_surplus"));
                item.type_name = cursor.getString(cursor.getColumnIndex("type_name"));
                item.goods_count = cursor.getInt(cursor.getColumnIndex("fresh_count"));
            }
            goodsList.add(item);
        }
        close();
        return goodsList;
    }

    /**
     * Overwrites all columns of the row whose fresh_id equals item.goods_id; a missing id changes
     * nothing and inserts nothing.
     */
    public void updateCookById(DyGoodsItem item) {
        db = getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("fresh_id", item.goods_id);
        values.put("fresh_name", item.goods_name);
        values.put("fresh_contents", item.goods_contents);
        values.put("fresh_pic", item.goods_pic);
        values.put("fresh_price_old", item.goods_price_old);
        values.put("fresh_price_new", item.goods_price_new);
        values.put("fresh_type", item.goods_type);
        values.put("fresh_surplus", item.goods_surplus);
        values.put("type_name", item.type_name);
        values.put("fresh_count", item.goods_count);
        db.update(FRESHNAME, values, "fresh_id=?", new String[]{String.valueOf(item.goods_id)});
        close();
    }

    /**
     * Returns the row whose fresh_id matches, e.g. findCookById(12) after adding goods_id 12 gives
     * that item, and an absent id gives null; either branch closes first.
     */
    public DyGoodsItem findCookById(int cook_id) {
        db = getReadableDatabase();
        DyGoodsItem item;
        cursor = db.query(FRESHNAME, null, "fresh_id=?", new String[]{String.valueOf(cook_id)}, null, null, null);

        if (cursor.moveToFirst()) {
            item = new DyGoodsItem();

            item.goods_id = cursor.getInt(cursor.getColumnIndex("fresh_id"));
            item.goods_name = cursor.getString(cursor.getColumnIndex("fresh_name"));
            item.goods_contents = cursor.getString(cursor.getColumnIndex("fresh_contents"));
            item.goods_pic = cursor.getString(cursor.getColumnIndex("fresh_pic"));
            item.goods_price_old = cursor.getDouble(cursor.getColumnIndex("fresh_price_old"));
            item.goods_price_new = cursor.getDouble(cursor.getColumnIndex("fresh_price_new"));
            item.goods_type = cursor.getInt(cursor.getColumnIndex("fresh_type"));
            item.goods_surplus = cursor.getInt(cursor.getColumnIndex("fresh_surplus"));
            item.type_name = cursor.getString(cursor.getColumnIndex("type_name"));
            item.goods_count = cursor.getInt(cursor.getColumnIndex("fresh_count"));
            close();
        } else {
            item = null;
            close();
        }

        return item;
    }

    /**
     * Deletes the single matching fresh_id row; an id with no row leaves the table unchanged.
     */
    public void deleteCookById(int cook_id) {
        db = getWritableDatabase();
        db.delete(FRESHNAME, "fresh_id=?", new String[]{String.valueOf(cook_id)});
        close();
    }
}
