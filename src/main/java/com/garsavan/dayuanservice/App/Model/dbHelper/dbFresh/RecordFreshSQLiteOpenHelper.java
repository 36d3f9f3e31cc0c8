/*
 * Creates a separate database, freshrecord.db, with one table recordsfresh of autoincrement ids
 * and names; because onUpgrade is empty, a higher version number leaves the existing table and its
 * rows untouched.
 */
package com.garsavan.dayuanservice.App.Model.dbHelper.dbFresh;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecordFreshSQLiteOpenHelper extends SQLiteOpenHelper {
    private static  String name = "freshrecord.db";
    private static  Integer version = 1;

    public RecordFreshSQLiteOpenHelper(Context context) {
        super(context, name, null, version);
}

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table recordsfresh(id integer primary key autoincrement," +
                "name varchar(200))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
