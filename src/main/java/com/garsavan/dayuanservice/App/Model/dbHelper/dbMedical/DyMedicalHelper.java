/*
 * Keeps a local SQLite copy of medicine items in a single table named medical inside Medical.db.
 * Each DyGoodsItem field maps to a column whose name swaps the goods_ prefix for fresh_. Callers
 * normally get one shared helper through getInstance. Every data method opens the database into
 * the db field, runs one insert, delete, update or query, and then calls close(), so no handle or
 * cursor stays open between calls and each call reopens the file. findCookById returns null when
 * the id has no row, while queryCookList returns an empty list for an empty table.
 */
package com.garsavan.dayuanservice.App.Model.dbHelper.dbMedical;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;

import java.util.ArrayList;

/**
 * 药品数据库处理类
 */
public class DyMedicalHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares VERSION with the version stored in an existing file; raising it
     * runs onUpgrade, which discards every stored row.
     */
    private static final String DBNAME = "Medical.db";
    private static final int VERSION = 1;
    /**
     * Hold the handle and cursor of the most recent call; each method reassigns them and close()
     * releases whatever they last held.
     */
    private SQLiteDatabase db;
    private Cursor cursor;
    /**
     * Set lazily by getInstance and never reset, so the Context from the first call builds the
     * shared helper and later contexts are ignored.
     */
    private static DyMedicalHelper helper = null;//单例
    private static final String MEDICALNAME = "medical";

    public DyMedicalHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    /**
     * Returns the cached helper and creates it on the first call; the public constructor still
     * lets other code build separate instances on the same file.
     */
    public static DyMedicalHelper getInstance(Context mCtx) {
        if (helper == null) {
            helper = new DyMedicalHelper(mCtx);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // fresh_id is INTEGER PRIMARY KEY, so SQLite uses it as the rowid and no two rows can
        // share an id; "if not exists" keeps a repeated create from failing.
        String CREATE_TB_COOK = "create table if not exists " + MEDICALNAME + "(" +
                "fresh_id INTEGER PRIMARY KEY," +
                "fresh_name text," +
                "fresh_contents text," +
                "fresh_pic text," +
                "fresh_price_old double," +
                "fresh_price_new double," +
                "fresh_type int," +
                "fresh_count int," +
                "fresh_surplus int," +
                "type_name text)";
        db.execSQL(CREATE_TB_COOK);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade keeps no data: the table is rebuilt empty and callers must refill it.
        db.execSQL("DROP TABLE IF EXISTS " + MEDICALNAME);
        onCreate(db);
    }

    /**
     * 增加一条数据记录
     */
    public void addCookItem(DyGoodsItem cook) {
        // SQLiteOpenHelper normally returns the writable database from getReadableDatabase, which
        // is why inserts work through this handle.
        db = this.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("fresh_id", cook.goods_id);
        cv.put("fresh_name", cook.goods_name);
        cv.put("fresh_contents", cook.goods_contents);
        cv.put("fresh_pic", cook.goods_pic);
        cv.put("fresh_price_old", cook.goods_price_old);
        cv.put("fresh_price_new", cook.goods_price_new);
        cv.put("fresh_type", cook.goods_type);
        cv.put("fresh_surplus", cook.goods_surplus);
        cv.put("type_name", cook.type_name);
        cv.put("fresh_count", cook.goods_count);
        // The returned row id is discarded; with an existing fresh_id the insert breaks the
        // primary key, insert reports -1 instead of throwing, and the old row stays as it was.
        db.insert(MEDICALNAME, null, cv);
        close();
    }

    /**
     * 删除所有数据
     */
    public void deleteAllCook() {
        db = this.getReadableDatabase();
        // A null where clause and null arguments delete every row but keep the table.
        db.delete(MEDICALNAME, null, null);
        close();
    }

    /**
     * 查询并返回全部的数据
     */
    public ArrayList<DyGoodsItem> queryCookList() {
        db = this.getReadableDatabase();
        // No selection, grouping or ordering is given, so every row and column is read in whatever
        // order SQLite returns them.
        cursor = db.query(MEDICALNAME, null, null, null, null, null, null);
        ArrayList<DyGoodsItem> cookList = new ArrayList<DyGoodsItem>();
        // moveToNext starts before the first row, so an empty table skips the loop.
        while (cursor.moveToNext()) {
            DyGoodsItem cook = new DyGoodsItem();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                cook.goods_id = cursor.getInt(cursor.getColumnIndex("fresh_id"));
                cook.goods_name = cursor.getString(cursor.getColumnIndex("fresh_name"));
                cook.goods_contents = cursor.getString(cursor.getColumnIndex("fresh_contents"));
                cook.goods_pic = cursor.getString(cursor.getColumnIndex("fresh_pic"));
                cook.goods_price_old = cursor.getDouble(cursor.getColumnIndex("fresh_price_old"));
                cook.goods_price_new = cursor.getDouble(cursor.getColumnIndex("fresh_price_new"));
                cook.goods_type = cursor.getInt(cursor.getColumnIndex("fresh_type"));
                cook.goods_surplus = cursor.getInt(cursor.getColumnIndex("fresh_surplus"));
                cook.type_name = cursor.getString(cursor.getColumnIndex("type_name"));
                cook.goods_count = cursor.getInt(cursor.getColumnIndex("fresh_count"));
            }
            cookList.add(cook);
        }
        // close() releases the cursor and the database; the returned items are plain objects and
        // stay usable afterwards.
        close();
        return cookList;
    }

    /**
     * 根据goods_id更新数据
     */
    public void updateCookById(DyGoodsItem cook) {
        db = this.getReadableDatabase();
        // The id is bound as a text argument; for goods_id 12 the arguments are {"12"}, which
        // matches the row whose fresh_id is 12.
        String where = "fresh_id=?";
        String[] whereValues =
                {String.valueOf(cook.goods_id)};
        /*
         * 设置内容
         */
        ContentValues cv = new ContentValues();
        // fresh_id is written back with the value it is matched on, so the key never changes; if
        // no row has that id, nothing is updated and no row is added.
        cv.put("fresh_id", cook.goods_id);
        cv.put("fresh_name", cook.goods_name);
        cv.put("fresh_pic", cook.goods_pic);
        cv.put("fresh_contents", cook.goods_contents);
        cv.put("fresh_price_old", cook.goods_price_old);
        cv.put("fresh_price_new", cook.goods_price_new);
        cv.put("fresh_type", cook.goods_type);
        cv.put("fresh_surplus", cook.goods_surplus);
        cv.put("type_name", cook.type_name);
        cv.put("fresh_count", cook.goods_count);
        db.update(MEDICALNAME, cv, where, whereValues);
        close();
    }

    /**
     * 根据goods_id查询数据，如果没有数据则返回null
     */
    public DyGoodsItem findCookById(int cook_id) {
        db = this.getReadableDatabase();
        String where = "fresh_id=?";
        String[] whereValues =
                {String.valueOf(cook_id)};
        // Because fresh_id is the primary key the result has at most one row, and moveToFirst is
        // false only when there is none.
        cursor = db.query(MEDICALNAME, null, where, whereValues, null, null, null);
        if (cursor.moveToFirst()) {
            DyGoodsItem cook = new DyGoodsItem();
            cook.goods_id = cursor.getInt(cursor.getColumnIndex("fresh_id"));
            cook.goods_name = cursor.getString(cursor.getColumnIndex("fresh_name"));
            cook.goods_contents = cursor.getString(cursor.getColumnIndex("fresh_contents"));
            cook.goods_pic = cursor.getString(cursor.getColumnIndex("fresh_pic"));
            cook.goods_price_old = cursor.getDouble(cursor.getColumnIndex("fresh_price_old"));
            cook.goods_price_new = cursor.getDouble(cursor.getColumnIndex("fresh_price_new"));
            cook.goods_type = cursor.getInt(cursor.getColumnIndex("fresh_type"));
            cook.goods_surplus = cursor.getInt(cursor.getColumnIndex("fresh_surplus"));
            cook.type_name = cursor.getString(cursor.getColumnIndex("type_name"));
            cook.goods_count = cursor.getInt(cursor.getColumnIndex("fresh_count"));
            // Both branches call close() before returning, so the caller gets a detached item or
            // null and never an open cursor.
            close();
            return cook;
        } else {
            close();
            return null;
        }
    }

    /**
     * 根据goods_id删除数据
     */
    public void deleteCookById(int cook_ID) {
        // Deleting an id that has no row removes nothing and raises no error.
        db = this.getWritableDatabase();
        String whereClause = "fresh_id=?";  //删除的条件
        String[] whereArgs = {String.valueOf(cook_ID)}; //删除的条件参数
        db.delete(MEDICALNAME, whereClause, whereArgs);
        close();
    }

    /**
     * 关闭数据库
     */
    @Override
    public void close() {
        // The null checks matter until a method has run; cursor stays null until one of the two
        // query methods sets it.
        if (db != null) {
            db.close();
        }
        if (cursor != null) {
            cursor.close();
        }

    }
}
