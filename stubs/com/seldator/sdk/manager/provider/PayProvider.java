// Stand-in for the SDK manager app's pay content provider.
package com.seldator.sdk.manager.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.seldator.sdk.manager.SdkManager;

/**
 * Stand-in for the SDK manager app's pay provider (content://com.seldator.sdk.manager.provider/pay).
 * A query of one key answers one row (key, value); delete with "logout" logs out.
 */
public class PayProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"key", "value"});
        String value = projection == null || projection.length != 1 ? null : SdkManager.value(projection[0]);
        if (value != null) {
            cursor.addRow(new Object[]{projection[0], value});
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return "logout".equals(selection) && SdkManager.logOut() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
