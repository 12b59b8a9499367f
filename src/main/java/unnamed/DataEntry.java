/*
 * Models one row of the key-value table. The column list drives both table creation and the query
 * projection, and each entry turns into ContentValues for inserts or is rebuilt from a query
 * cursor.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Entidade que representa uma entrada da tabela.
 */
public class DataEntry
{
	/**
	 * Order matters: the cursor constructor reads by index 0 to 4 in exactly this order.
	 */
	public static final Column[]  columns     = {new Column( "key", "TEXT PRIMARY KEY" ), new Column( "value", "TEXT" ), new Column( "ttl", "INTEGER" ), new Column( "tlr", "INTEGER" ), new Column( "tlw", "INTEGER" )};
	public static final String[]  columnNames = DataMapContract.getColumnNames( columns );
	public              String    key;
	public              String    value;
	public              long      ttl;
	public              long      tlr;
	public              long      tlw;

	public DataEntry ( String key, String value, long ttl, long tlr, long tlw )
	{
		this.key = key;
		this.value = value;
		this.ttl = ttl;
		this.tlr = tlr;
		this.tlw = tlw;

		// A positive ttl is a lifetime and becomes an absolute expiry time. For example, 60000 at
		// now=1000000 stores 1060000. Zero or negative ttl is stored unchanged and never expires.
		if ( this.ttl > 0 )
		{
			this.ttl = this.ttl + System.currentTimeMillis();
		}
	}

	/**
	 * Constructor that uses a cursor.
	 * Expects everything in order!
	 */
	public DataEntry ( Cursor cursor )
	{
		// No ttl adjustment is made here, since stored values are already absolute.
		this.key = cursor.getString( 0 );
		this.value = cursor.getString( 1 );
		this.ttl = cursor.getLong( 2 );
		this.tlr = cursor.getLong( 3 );
		this.tlw = cursor.getLong( 4 );
	}

	public ContentValues toContentValues ()
	{
		ContentValues values = new ContentValues();

		values.put( "key", this.key );
		values.put( "value", this.value );
		values.put( "ttl", this.ttl );
		values.put( "tlr", this.tlr );
		values.put( "tlw", this.tlw );

		return values;
	}

	public static Uri getContentUri ( Context context )
	{
		return Uri.withAppendedPath( DataMapContract.getContentUri( context ), "DataEntry" );
	}
}
