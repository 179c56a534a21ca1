package com.velnovel.android.da.service.engine.telephony;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** The call log ("call_log") and SMS ("sms") providers of a device, held in memory. */
public class TelephonyProviderStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE call_log (_id INTEGER PRIMARY KEY, type INTEGER, number TEXT, date INTEGER, duration INTEGER, countryiso TEXT)");
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, type INTEGER, address TEXT, date INTEGER, date_sent INTEGER, body TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(uri.getAuthority(), null, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(uri.getAuthority(), null, values);
        // As the platform's providers do: the SMS provider also notifies the conversations.
        getContext().getContentResolver().notifyChange(uri, null);
        if ("sms".equals(uri.getAuthority())) {
            getContext().getContentResolver().notifyChange(Uri.parse("content://mms-sms/conversations/"), null);
        }
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
