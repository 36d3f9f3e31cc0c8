/*
 * Stores goods items in a local SQLite table named cooked inside Cook.db, mapping each DyGoodsItem
 * field onto a cooked_* column with goods_id as the cook_id primary key. Each data method opens
 * the database into the shared db field, runs one insert, delete, query or update, then calls
 * close(). Because db and cursor are instance fields reused by every call, they hold only the
 * latest call's handles and calls on one instance must not overlap. Rows are read back into new
 * DyGoodsItem objects, and nothing is cached between calls.
 */
package com.garsavan.dayuanservice.App.Model.dbHelper.dbCooked;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;

import java.util.ArrayList;

public class DyCookedHelper extends SQLiteOpenHelper {

    /**
     * Raising VERSION makes SQLiteOpenHelper run onUpgrade on the next open, which here drops the
     * table.
     */
    private static final String DBNAME = "Cook.db";
    private static final int VERSION = 1;
    private static final String COOKNAME = "cooked";
    /**
     * Shared instance created lazily by getInstance.
     */
    private static DyCookedHelper helper = null;

    /**
     * Handles from the latest call, kept in fields so close() can release both.
     */
    private SQLiteDatabase db;
    private Cursor cursor;

    /**
     * Closes whichever of the stored database and cursor are non-null; each data method calls it
     * before returning, so the next call opens the database again.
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

    public DyCookedHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    /**
     * Builds the helper on the first call and returns that same object afterwards, so contexts
     * passed on later calls are not used; the constructor is public, so separate instances can
     * still be made.
     */
    public static DyCookedHelper getInstance(Context mCtx) {
        if (helper == null) {
            helper = new DyCookedHelper(mCtx);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // cook_id is an INTEGER PRIMARY KEY, so it holds the goods id and must be unique; the
        // double and int column types get SQLite's REAL and INTEGER affinity.
        String CREATE_TB_COOK = "create table if not exists " + COOKNAME +
                "(cook_id INTEGER PRIMARY KEY," +
                "cooked_name text," +
                "cooked_contents text," +
                "cooked_pic text," +
                "cooked_price_old double," +
                "cooked_price_new double," +
                "cooked_type int," +
                "cooked_count int," +
                "cooked_surplus int," +
                "type_name text" +
                ")";
        db.execSQL(CREATE_TB_COOK);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every stored row: the table is dropped and rebuilt empty by
        // onCreate.
        db.execSQL("DROP TABLE IF EXISTS cooked");
        onCreate(db);
    }

    /**
     * Copies every item field into its column, id included; since cook_id is the primary key,
     * inserting an id that already exists makes insert return -1 and leaves the stored row as it
     * was.
     */
    public void addCookItem(DyGoodsItem item) {
        db = getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("cook_id", item.goods_id);
        values.put("cooked_name", item.goods_name);
        values.put("cooked_contents", item.goods_contents);
        values.put("cooked_pic", item.goods_pic);
        values.put("cooked_price_old", item.goods_price_old);
        values.put("cooked_price_new", item.goods_price_new);
        values.put("cooked_type", item.goods_type);
        values.put("cooked_surplus", item.goods_surplus);
        values.put("type_name", item.type_name);
        values.put("cooked_count", item.goods_count);
        db.insert(COOKNAME, null, values);
        close();
    }

    /**
     * A null where clause removes every row while keeping the table.
     */
    public void deleteAllCook() {
        db = getReadableDatabase();
        db.delete(COOKNAME, null, null);
        close();
    }

    /**
     * Reads all rows in query order into a new list; an empty table gives an empty list, not null.
     */
    public ArrayList<DyGoodsItem> queryCookList() {
        DyGoodsItem item;
        ArrayList<DyGoodsItem> goodsList;
        item = null;
        db = getReadableDatabase();

        cursor = db.query(COOKNAME, null, null, null, null, null, null);

        goodsList = new ArrayList<>();
        while (cursor.moveToNext()) {
            item = new DyGoodsItem();
            // Every pass reads the same named columns of the current row, so the item ends up
            // holding that row's values.
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                item.goods_id = cursor.getInt(cursor.getColumnIndex("cook_id"));
                item.goods_name = cursor.getString(cursor.getColumnIndex("cooked_name"));
                item.goods_contents = cursor.getString(cursor.getColumnIndex("cooked_contents"));
                item.goods_pic = cursor.getString(cursor.getColumnIndex("cooked_pic"));
                item.goods_price_old = cursor.getDouble(cursor.getColumnIndex("cooked_price_old"));
                item.goods_price_new = cursor.getDouble(cursor.getColumnIndex("cooked_price_new"));
                item.goods_type = cursor.getInt(cursor.getColumnIndex("cooked_type"));
                item.goods_surplus = cursor.getInt(cursor.getColumnIndex("cooked_surplus"));
                item.type_name = cursor.getString(cursor.getColumnIndex("type_name"));
                item.goods_count = cursor.getInt(cursor.getColumnIndex("cooked_count"));
            }
            goodsList.add(item);
        }
        close();
        return goodsList;
    }

    /**
     * Rewrites all columns of the row whose cook_id equals item.goods_id; when no row has that id
     * nothing changes and no row is added, so new items must go through addCookItem.
     */
    public void updateCookById(DyGoodsItem item) {
        db = getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("cook_id", item.goods_id);
        values.put("cooked_name", item.goods_name);
        values.put("cooked_contents", item.goods_contents);
        values.put("cooked_pic", item.goods_pic);
        values.put("cooked_price_old", item.goods_price_old);
        values.put("cooked_price_new", item.goods_price_new);
        values.put("cooked_type", item.goods_type);
        values.put("cooked_surplus", item.goods_surplus);
        values.put("type_name", item.type_name);
        values.put("cooked_count", item.goods_count);
        db.update(COOKNAME, values, "cook_id=?", new String[]{String.valueOf(item.goods_id)});
        close();
    }

    /**
     * Looks up one row by id: after adding an item with goods_id 7, findCookById(7) returns a new
     * item with the stored values, while an id with no row returns null; both branches close
     * before returning.
     */
    public DyGoodsItem findCookById(int cook_id) {
        db = getReadableDatabase();
        DyGoodsItem item;
        cursor = db.query(COOKNAME, null, "cook_id=?", new String[]{String.valueOf(cook_id)}, null, null, null);

        if (cursor.moveToFirst()) {
            item = new DyGoodsItem();

            item.goods_id = cursor.getInt(cursor.getColumnIndex("cook_id"));
            item.goods_name = cursor.getString(cursor.getColumnIndex("cooked_name"));
            item.goods_contents = cursor.getString(cursor.getColumnIndex("cooked_contents"));
            item.goods_pic = cursor.getString(cursor.getColumnIndex("cooked_pic"));
            item.goods_price_old = cursor.getDouble(cursor.getColumnIndex("cooked_price_old"));
            item.goods_price_new = cursor.getDouble(cursor.getColumnIndex("cooked_price_new"));
            item.goods_type = cursor.getInt(cursor.getColumnIndex("cooked_type"));
            item.goods_surplus = cursor.getInt(cursor.getColumnIndex("cooked_surplus"));
            item.type_name = cursor.getString(cursor.getColumnIndex("type_name"));
            item.goods_count = cursor.getInt(cursor.getColumnIndex("cooked_count"));
            close();
        } else {
            item = null;
            close();
        }

        return item;
    }

    /**
     * Removes only the row whose cook_id matches; an unknown id deletes nothing.
     */
    public void deleteCookById(int cook_id) {
        db = getWritableDatabase();
        db.delete(COOKNAME, "cook_id=?", new String[]{String.valueOf(cook_id)});
        close();
    }
}
