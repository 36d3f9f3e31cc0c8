/*
 * Opens or creates the local SQLite file for saved market search names; the Android helper runs
 * onCreate once when the file is first made and onUpgrade when the version number is raised.
 */
package com.garsavan.dayuanservice.App.Model.dbHelper.dbSuperMarket;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 超市搜索历史: database marketrecord.db with a recordsmarket table of names, like the cooked and
 * fresh search records.
 */
public class RecordMarketSQLiteOpenHelper extends SQLiteOpenHelper {
    private static String name = "marketrecord.db";
    /**
     * Raising this value makes the helper call onUpgrade, which is empty, so the existing table
     * stays unchanged.
     */
    private static Integer version = 1;

    public RecordMarketSQLiteOpenHelper(Context context) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite assigns id, and there is no unique constraint on name, so the same name can be
        // stored in several rows.
        db.execSQL("create table recordsmarket(id integer primary key autoincrement," +
                "name varchar(200))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
