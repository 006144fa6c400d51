/*
 * Opens the SQLite file newad_requests.db and creates its one table, ad_requests, with four TEXT
 * columns that line up with the uuid, params, status and type fields of AdRequest.
 */
package com.syrevo.newad.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdRequestHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "newad_requests.db";
    private static final int DB_VERSION = 1;

    public AdRequestHelper(Context context){
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        // SQLiteOpenHelper runs this only when the database file does not exist yet; the table has
        // no key, so rows with the same uuid are not refused.
        db.execSQL("CREATE TABLE ad_requests (uuid TEXT, params TEXT, status TEXT, type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
    }
}
