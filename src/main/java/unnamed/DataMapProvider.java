package unnamed;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The content provider behind {@link DataMap} (authority "&lt;package&gt;.datamap.authority"): one
 * SQLite table per entity, named by the uri's last segment, with the entity's columns. An insert
 * replaces the row with the same key.
 */
public class DataMapProvider extends ContentProvider
{
	private static final String DATABASE_NAME = "datamap.db";
	private static final int    DATABASE_VERSION = 1;

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate ()
	{
		helper = new DatabaseHelper( getContext() );
		return true;
	}

	/**
	 * The table is the uri's last path segment, so a uri ending in "/DataEntry" reads and writes
	 * the DataEntry table.
	 */
	private static String table ( Uri uri )
	{
		return uri.getLastPathSegment();
	}

	@Override
	public Cursor query ( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder )
	{
		return helper.getReadableDatabase().query( table( uri ), projection, selection, selectionArgs, null, null, sortOrder );
	}

	@Override
	public String getType ( Uri uri )
	{
		// No MIME type is reported for any uri.
		return null;
	}

	@Override
	public Uri insert ( Uri uri, ContentValues values )
	{
		// CONFLICT_REPLACE deletes any row that clashes on a unique key and then inserts the new
		// one. A failed insert returns -1, which becomes a null uri. Row 5 gives the request uri
		// with "/5" appended.
		long id = helper.getWritableDatabase().insertWithOnConflict( table( uri ), null, values, SQLiteDatabase.CONFLICT_REPLACE );
		return id < 0 ? null : Uri.withAppendedPath( uri, String.valueOf( id ) );
	}

	@Override
	public int delete ( Uri uri, String selection, String[] selectionArgs )
	{
		return helper.getWritableDatabase().delete( table( uri ), selection, selectionArgs );
	}

	@Override
	public int update ( Uri uri, ContentValues values, String selection, String[] selectionArgs )
	{
		return helper.getWritableDatabase().update( table( uri ), values, selection, selectionArgs );
	}

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper ( Context context )
		{
			super( context, DATABASE_NAME, null, DATABASE_VERSION );
		}

		@Override
		public void onCreate ( SQLiteDatabase db )
		{
			// Column definitions come from DataEntry.columns in array order, separated by ", ",
			// and each one writes itself through appendTo.
			StringBuilder sql = new StringBuilder( "CREATE TABLE DataEntry (" );
			for ( int i = 0; i < DataEntry.columns.length; i++ )
			{
				if ( i > 0 )
				{
					sql.append( ", " );
				}
				DataEntry.columns[i].appendTo( sql );
			}
			db.execSQL( sql.append( ')' ).toString() );
		}

		/**
		 * The version is 1, so this only runs if DATABASE_VERSION is raised. The existing schema
		 * and data are then left as they are.
		 */
		@Override
		public void onUpgrade ( SQLiteDatabase db, int oldVersion, int newVersion )
		{
		}
	}
}
