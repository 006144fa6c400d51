/*
 * Keeps ad requests in the "ad_requests" SQLite table through one shared instance that holds a
 * writable database. Each request's params map is stored as a string built by MapUtil and rebuilt
 * when rows are read. A request can be marked "S" by uuid, read back (all rows, or only those with
 * status "F"), and "S" rows can be purged together.
 */
package com.syrevo.newad.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrevo.newad.utils.MapUtil;

import java.util.ArrayList;

public class AdRequestDB {

    private SQLiteDatabase mDB;
    /**
     * Created lazily by getInstance; only the context from the first call is used, and later
     * contexts are ignored.
     */
    private static AdRequestDB sRequestDB;

    private AdRequestDB(Context context){
        AdRequestHelper databaseHelper = new AdRequestHelper(context);
        // The writable database is opened once here and reused by every method below.
        mDB = databaseHelper.getWritableDatabase();
    }

    /**
     * Synchronized so two threads calling first at the same moment cannot build two instances and
     * two database handles.
     */
    public synchronized static AdRequestDB getInstance(Context context){
        if(sRequestDB == null){
            sRequestDB = new AdRequestDB(context);
        }
        return sRequestDB;
    }

    public void addRequest(AdRequest request){
        ContentValues values = new ContentValues();
        values.put("uuid",request.getUUID());
        values.put("params", MapUtil.mapToString(request.getParams()));
        values.put("status",request.getStatus());
        values.put("type",request.getType());
        mDB.insert("ad_requests",null,values);
    }

    /**
     * Updates every row whose uuid matches; an unknown uuid changes nothing.
     */
    public void updateRequestStatus(String uuid){
        ContentValues values = new ContentValues();
        values.put("status","S");
        mDB.update("ad_requests",values,"uuid=?",new String[]{uuid});
    }

    public ArrayList<AdRequest> getAllRequests(){
        ArrayList<AdRequest> requestList = new ArrayList<>();
        // Null selection and ordering return every row, whatever its status, in no guaranteed
        // order.
        Cursor cursor = mDB.query("ad_requests",new String[]{"uuid","params","status","type"},
                null,null,null,null,null);
        while (cursor.moveToNext()){
            String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
            String params = cursor.getString(cursor.getColumnIndex("params"));
            String status = cursor.getString(cursor.getColumnIndex("status"));
            String type = cursor.getString(cursor.getColumnIndex("type"));
            AdRequest request = new AdRequest();
            request.setUUID(uuid);
            request.setParams(MapUtil.stringToMap(params));
            request.setStatus(status);
            request.setType(type);
            requestList.add(request);
        }
        cursor.close();
        return requestList;
    }

    public ArrayList<AdRequest> getAllFailedRequests(){
        ArrayList<AdRequest> requestList = new ArrayList<>();
        // Same row mapping as getAllRequests, limited to rows whose status is "F".
        Cursor cursor = mDB.query("ad_requests",new String[]{"uuid","params","status","type"},
                "status=?",new String[]{"F"},null,null,null);
        while (cursor.moveToNext()){
            String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
            String params = cursor.getString(cursor.getColumnIndex("params"));
            String status = cursor.getString(cursor.getColumnIndex("status"));
            String type = cursor.getString(cursor.getColumnIndex("type"));
            AdRequest request = new AdRequest();
            request.setUUID(uuid);
            request.setParams(MapUtil.stringToMap(params));
            request.setStatus(status);
            request.setType(type);
            requestList.add(request);
        }
        cursor.close();
        return requestList;
    }

    public void deleteSuccessRequest(){
        // Removes rows marked by updateRequestStatus, and any row that was added with status "S".
        mDB.delete("ad_requests","status=?",new String[]{"S"});
    }

}
