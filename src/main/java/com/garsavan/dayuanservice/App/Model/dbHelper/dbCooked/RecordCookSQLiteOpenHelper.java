/*
 * Creates a separate database, cookrecord.db, holding one table recordscook with an autoincrement
 * id and a name column; onUpgrade does nothing, so changing the version leaves the existing schema
 * and rows as they are.
 */
package com.garsavan.dayuanservice.App.Model.dbHelper.dbCooked;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecordCookSQLiteOpenHelper extends SQLiteOpenHelper {
    private static  String name = "cookrecord.db";
    private static  Integer version = 1;

    public RecordCookSQLiteOpenHelper(Context context) {
        super(context, name, null, version);
}

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table recordscook(id integer primary key autoincrement," +
                "name varchar(200))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
