/*
 * Caches supermarket goods in SQLite, one row per DyGoodsItem in the goods table of Goods.db, with
 * column names matching the item's field names. One shared helper comes from getInstance. Each
 * data method puts its handle in the db field, and queries put their cursor in the cursor field.
 * It then runs one statement and ends with close(), so nothing stays open between calls. Reads
 * copy every column into new DyGoodsItem objects. A lookup by id returns null on a miss, while the
 * full listing returns an empty list. Updates and deletes match on goods_id, the table's primary
 * key.
 */
package com.garsavan.dayuanservice.App.Model.dbHelper.dbSuperMarket;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;

import java.util.ArrayList;

/**
 * 超市商品数据库处理类
 */
public class DyGoodsHelper extends SQLiteOpenHelper {
    /**
     * Opening a file whose stored version is lower than VERSION runs onUpgrade, which empties the
     * table, so raising this number clears all cached goods.
     */
    private static final String DBNAME = "Goods.db";
    private static final int VERSION = 1;
    /**
     * Reassigned on every call and shared by all methods; close() releases the last values they
     * hold.
     */
    private SQLiteDatabase db;
    private Cursor cursor;
    /**
     * Created on the first getInstance call and kept for the life of the process, so only the
     * first caller's Context is used.
     */
    private static DyGoodsHelper helper = null;//单例
    /**
     * The table name used by every statement below.
     */
    private static final String TABLENAME = "goods";


    public DyGoodsHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    /**
     * Returns the cached helper, building it only when none exists yet.
     */
    public static DyGoodsHelper getInstance(Context mCtx) {
        if (helper == null) {
            helper = new DyGoodsHelper(mCtx);
        }
        return helper;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // goods_id as INTEGER PRIMARY KEY becomes SQLite's rowid, which makes ids unique; "if not
        // exists" keeps a second create from failing.
        String CREATE_TB_GOODS = "create table if not exists " + TABLENAME + "(" +
                "goods_id INTEGER PRIMARY KEY," +
                "goods_name text," +
                "goods_contents text," +
                "goods_pic text," +
                "goods_price_old double," +
                "goods_price_new double," +
                "goods_type int," +
                "goods_count int," +
                "goods_surplus int," +
                "type_name text)";
        db.execSQL(CREATE_TB_GOODS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped and recreated empty, so no rows survive an upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);
        onCreate(db);
    }

    /**
     * 增加一条数据记录
     */
    public void addGoodsItem(DyGoodsItem goods) {
        // Writes go through getReadableDatabase, which SQLiteOpenHelper normally answers with the
        // writable database.
        db = this.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("goods_id", goods.goods_id);
        cv.put("goods_name", goods.goods_name);
        cv.put("goods_contents", goods.goods_contents);
        cv.put("goods_pic", goods.goods_pic);
        cv.put("goods_price_old", goods.goods_price_old);
        cv.put("goods_price_new", goods.goods_price_new);
        cv.put("goods_type", goods.goods_type);
        cv.put("goods_surplus", goods.goods_surplus);
        cv.put("type_name", goods.type_name);
        cv.put("goods_count", goods.goods_count);
        // insert returns -1 rather than throwing when goods_id already exists; the result is
        // ignored, so the existing row is kept and updateGoodsById must be used to change it.
        db.insert(TABLENAME, null, cv);
        close();
    }

    /**
     * 删除所有数据
     */
    public void deleteAll() {
        db = this.getReadableDatabase();
        // With no where clause, delete removes all rows and leaves the empty table in place.
        db.delete(TABLENAME, null, null);
        close();
    }

    /**
     * 查询并返回全部的的数据
     */
    public ArrayList<DyGoodsItem> queryGoodsList() {
        db = this.getReadableDatabase();
        // Reads all columns of all rows with no filter or ordering.
        cursor = db.query(TABLENAME, null, null, null, null, null, null);
        ArrayList<DyGoodsItem> goodsList = new ArrayList<DyGoodsItem>();
        // The cursor begins before the first row, so an empty table returns an empty list rather
        // than null.
        while (cursor.moveToNext()) {
            DyGoodsItem goods = new DyGoodsItem();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                goods.goods_id = cursor.getInt(cursor.getColumnIndex("goods_id"));
                goods.goods_name = cursor.getString(cursor.getColumnIndex("goods_name"));
                goods.goods_contents = cursor.getString(cursor.getColumnIndex("goods_contents"));
                goods.goods_pic = cursor.getString(cursor.getColumnIndex("goods_pic"));
                goods.goods_price_old = cursor.getDouble(cursor.getColumnIndex("goods_price_old"));
                goods.goods_price_new = cursor.getDouble(cursor.getColumnIndex("goods_price_new"));
                goods.goods_type = cursor.getInt(cursor.getColumnIndex("goods_type"));
                goods.goods_surplus = cursor.getInt(cursor.getColumnIndex("goods_surplus"));
                goods.type_name = cursor.getString(cursor.getColumnIndex("type_name"));
                goods.goods_count = cursor.getInt(cursor.getColumnIndex("goods_count"));
            }
            goodsList.add(goods);
        }
        // The list is built before close(), so its items do not depend on the closed cursor.
        close();
        return goodsList;
    }

    /**
     * 根据goods_id更新数据
     */
    public void updateGoodsById(DyGoodsItem goods) {
        db = this.getReadableDatabase();
        // The id is passed as a bound argument; goods_id 5 gives {"5"} and matches only the row
        // whose goods_id is 5.
        String where = "goods_id=?";
        String[] whereValues =
                {String.valueOf(goods.goods_id)};
        /*
         * 设置内容
         */
        ContentValues cv = new ContentValues();
        // The key column is set to the value it is matched on, so it stays the same; when no row
        // matches, update changes nothing and inserts nothing.
        cv.put("goods_id", goods.goods_id);
        cv.put("goods_name", goods.goods_name);
        cv.put("goods_pic", goods.goods_pic);
        cv.put("goods_contents", goods.goods_contents);
        cv.put("goods_price_old", goods.goods_price_old);
        cv.put("goods_price_new", goods.goods_price_new);
        cv.put("goods_type", goods.goods_type);
        cv.put("goods_surplus", goods.goods_surplus);
        cv.put("type_name", goods.type_name);
        cv.put("goods_count", goods.goods_count);
        // The count of changed rows is dropped, so callers cannot tell whether a row existed.
        db.update(TABLENAME, cv, where, whereValues);
        close();
    }

    /**
     * 根据goods_id查询数据，如果没有数据则返回null
     */
    public DyGoodsItem findGoodById(int goods_id) {
        db = this.getReadableDatabase();
        String where = "goods_id=?";
        String[] whereValues =
                {String.valueOf(goods_id)};
        // The primary key limits the result to one row at most; moveToFirst fails only when the id
        // is absent.
        cursor = db.query(TABLENAME, null, where, whereValues, null, null, null);
        if (cursor.moveToFirst()) {
            DyGoodsItem goods = new DyGoodsItem();
            goods.goods_id = cursor.getInt(cursor.getColumnIndex("goods_id"));
            goods.goods_name = cursor.getString(cursor.getColumnIndex("goods_name"));
            goods.goods_contents = cursor.getString(cursor.getColumnIndex("goods_contents"));
            goods.goods_pic = cursor.getString(cursor.getColumnIndex("goods_pic"));
            goods.goods_price_old = cursor.getDouble(cursor.getColumnIndex("goods_price_old"));
            goods.goods_price_new = cursor.getDouble(cursor.getColumnIndex("goods_price_new"));
            goods.goods_type = cursor.getInt(cursor.getColumnIndex("goods_type"));
            goods.goods_surplus = cursor.getInt(cursor.getColumnIndex("goods_surplus"));
            goods.type_name = cursor.getString(cursor.getColumnIndex("type_name"));
            goods.goods_count = cursor.getInt(cursor.getColumnIndex("goods_count"));
            // close() runs on both paths before returning, so the caller never gets an open
            // cursor.
            close();
            return goods;
        } else {
            close();
            return null;
        }

    }

    /**
     * 根据goods_id删除数据
     */
    public void deleteById(int goods_ID) {
        // A missing id deletes no rows and raises no error.
        db = this.getWritableDatabase();
        String whereClause = "goods_id=?";  //删除的条件
        String[] whereArgs = {String.valueOf(goods_ID)}; //删除的条件参数
        db.delete(TABLENAME, whereClause, whereArgs);
        close();
    }

    /**
     * 关闭数据库
     */
    @Override
    public void close() {
        // db is null until a method has run, and cursor stays null until a query method sets it.
        if (db != null) {
            db.close();
        }
        if (cursor != null) {
            cursor.close();
        }
    }
}
