/*
 * Maps the two alarm URIs onto the alarms table through UriMatcher. The bare collection URI takes
 * the caller's where clause, while a URI ending in a number works on that row only. Every write
 * notifies observers of the URI it touched, and every query cursor is registered for change
 * notification on its URI. The database helper opens on the first getReadableDatabase or
 * getWritableDatabase call, not in onCreate.
 */
package com.eldevan.healthalarm.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.eldevan.healthalarm.alarm.Alarms;

/**
 * Serves the alarms of AbstractDB at content://com.eldevan.healthalarm/alarm and
 * content://com.eldevan.healthalarm/alarm/#.
 */
public class AlarmProvider extends ContentProvider {
	private static final int ALARMS = 1;
	private static final int ALARMS_ID = 2;
	/**
	 * NO_MATCH makes match return -1 for anything not registered, and each method turns that into
	 * an exception.
	 */
	private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		sURLMatcher.addURI(Alarms.AUTHORITY, "alarm", ALARMS);
		// # matches a numeric segment only, so alarm/abc is not a match.
		sURLMatcher.addURI(Alarms.AUTHORITY, "alarm/#", ALARMS_ID);
	}

	private AbstractDB mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new AbstractDB(getContext());
		// Returning true reports a successful start. Opening the database waits until the first
		// query or write.
		return true;
	}

	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sort) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor ret;
		switch (sURLMatcher.match(url)) {
		case ALARMS:
			ret = db.query(AbstractDB.TABLE_ALARMS, projection, selection,
					selectionArgs, null, null, sort);
			break;
		// For a single row, the caller's selection and arguments are ignored and replaced by an
		// _id match on the last path segment.
		case ALARMS_ID:
			ret = db.query(AbstractDB.TABLE_ALARMS, projection, AbstractDB._ID + "=?",
					new String[] { url.getLastPathSegment() }, null, null, sort);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		// Lets observers of the cursor learn of later notifyChange calls on this URI.
		ret.setNotificationUri(getContext().getContentResolver(), url);
		return ret;
	}

	@Override
	public String getType(Uri url) {
		switch (sURLMatcher.match(url)) {
		case ALARMS:
			return "vnd.android.cursor.dir/alarms";
		case ALARMS_ID:
			return "vnd.android.cursor.item/alarms";
		default:
			throw new IllegalArgumentException("Unknown URL");
		}
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		// Inserts only on the collection URI; a row URI is rejected.
		if (sURLMatcher.match(url) != ALARMS) {
			throw new IllegalArgumentException("Cannot insert into URL: " + url);
		}
		long rowId = mOpenHelper.getWritableDatabase().insert(
				AbstractDB.TABLE_ALARMS, null, initialValues);
		// rowId is -1 when SQLite fails the insert, and the returned URI then ends in -1.
		Uri newUrl = ContentUris.withAppendedId(Alarms.CONTENT_URI, rowId);
		getContext().getContentResolver().notifyChange(newUrl, null);
		return newUrl;
	}

	@Override
	public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
		int count;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		switch (sURLMatcher.match(url)) {
		case ALARMS:
			count = db.update(AbstractDB.TABLE_ALARMS, values, where, whereArgs);
			break;
		case ALARMS_ID:
			count = db.update(AbstractDB.TABLE_ALARMS, values, AbstractDB._ID + "=?",
					new String[] { url.getLastPathSegment() });
			break;
		default:
			// Unlike query, insert and delete, which throw IllegalArgumentException, an unknown
			// URL here throws UnsupportedOperationException.
			throw new UnsupportedOperationException("Cannot update URL: " + url);
		}
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		// Deletes only through a row URI, one alarm at a time; the where arguments are never used.
		if (sURLMatcher.match(url) != ALARMS_ID) {
			throw new IllegalArgumentException("Cannot delete from URL: " + url);
		}
		int count = mOpenHelper.getWritableDatabase().delete(AbstractDB.TABLE_ALARMS,
				AbstractDB._ID + "=?", new String[] { url.getLastPathSegment() });
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}
}
