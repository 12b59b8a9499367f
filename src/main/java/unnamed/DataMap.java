/*
 * Stores strings, numbers, booleans and Java-serialized objects by key through the DataEntry
 * content URI, with optional expiry. String writes and string reads first delete expired rows and
 * then go through the ContentResolver. The typed getters parse the text returned by getString, and
 * object values travel as Base64 text of their serialized bytes. A read that finds an entry also
 * writes it back with its last-read time updated.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Classe utilitária para o uso do datamap.
 */
public class DataMap
{
	/**
	 * Limpa os dados expirados.
	 */
	private static int trimExpired ( Context context )
	{
		int rows = 0;

		try
		{
			ContentResolver cr = context.getContentResolver();

			// Only rows with a positive ttl earlier than now are deleted, so ttl 0 marks a
			// permanent entry. Failures are printed and yield 0 rows.
			rows = cr.delete(
					DataEntry.getContentUri( context ),
					"ttl > 0 AND ttl < ?",
					new String[] {String.valueOf( System.currentTimeMillis() )}
			);
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		return rows;
	}

	/**
	 * Overloads without a ttl pass 0, so the value never expires.
	 */
	public static boolean put ( Context context, String key, String value )
	{
		return put( context, key, value, 0L );
	}

	public static boolean put ( Context context, String key, Serializable serializable )
	{
		return put( context, key, serializable, 0L );
	}

	public static boolean put ( Context context, String key, Boolean bool )
	{
		return put( context, key, String.valueOf( bool ), 0L );
	}

	public static boolean put ( Context context, String key, Long l )
	{
		return put( context, key, String.valueOf( l ), 0L );
	}

	public static boolean put ( Context context, String key, Integer integer )
	{
		return put( context, key, String.valueOf( integer ), 0L );
	}

	public static boolean put ( Context context, String key, Serializable serializable, Long ttl )
	{
		try
		{
			// Serialized bytes are Base64 encoded with DEFAULT flags so the object fits the TEXT
			// value column; getObject reverses this.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream( baos );
			oos.writeObject( serializable );
			oos.close();

			return put( context, key, new String( Base64.encode( baos.toByteArray(), Base64.DEFAULT ), "UTF-8" ), ttl );
		}
		catch ( Exception e )
		{
			// A serialization failure, for example a field that is not serializable, is printed
			// and reported as false.
			e.printStackTrace();
		}

		return false;
	}

	public static boolean put ( Context context, String key, Boolean bool, Long ttl )
	{
		return put( context, key, String.valueOf( bool ), ttl );
	}

	public static boolean put ( Context context, String key, String value, Long ttl )
	{
		trimExpired( context );

		try
		{
			// tlr starts at 0 and tlw is the write time; a positive ttl becomes an absolute expiry
			// inside DataEntry.
			DataEntry dataEntry = new DataEntry( key, value, ttl, 0L, System.currentTimeMillis() );
			context.getContentResolver().insert( DataEntry.getContentUri( context ), dataEntry.toContentValues() );
			// True means insert raised no exception; the returned Uri is not checked.
			return true;
		}
		catch ( Exception ignore )
		{
			// Do nothing.
		}

		return false;
	}

	public static Serializable getObject ( Context context, String key )
	{
		String content = getString( context, key );
		if ( content != null )
		{
			try
			{
				// Returns null when the key is missing or expired, or when the stored text is not
				// a valid Base64 serialized object.
				ByteArrayInputStream bais = new ByteArrayInputStream( Base64.decode( content, Base64.DEFAULT ) );
				ObjectInputStream ois = new ObjectInputStream( bais );
				Serializable serializable = (Serializable)ois.readObject();
				ois.close();

				return serializable;
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}

		return null;
	}

	public static Long getLong ( Context context, String key, Long defaultValue )
	{
		// A stored value that is not a decimal long makes parseLong throw NumberFormatException.
		return Long.parseLong( getStringOrDefault( context, key, String.valueOf( defaultValue ) ) );
	}

	public static Integer getInt ( Context context, String key, Integer defaultValue )
	{
		return Integer.parseInt( getStringOrDefault( context, key, String.valueOf( defaultValue ) ) );
	}

	public static Boolean getBoolean ( Context context, String key, Boolean defaultValue )
	{
		// parseBoolean yields true only for "true" in any letter case, so any other stored text
		// reads as false.
		return Boolean.parseBoolean( getStringOrDefault( context, key, String.valueOf( defaultValue ) ) );
	}

	public static String getString ( Context context, String key )
	{
		// Limpar registros expirados.
		trimExpired( context );

		String result = null;

		Cursor cursor = null;

		try
		{
			ContentResolver cr = context.getContentResolver();

			cursor = cr.query(
					DataEntry.getContentUri( context ),
					DataEntry.columnNames,
					"key = ?",
					new String[] {key},
					null
			);

			// Only the first row is read, since key is the primary key.
			if ( cursor != null && cursor.moveToNext() )
			{
				final DataEntry dataEntry = new DataEntry( cursor );
				// The read time is recorded by sending the row back through insert with tlr set to
				// now.
				dataEntry.tlr = System.currentTimeMillis();
				cr.insert( DataEntry.getContentUri( context ), dataEntry.toContentValues() );
				result = dataEntry.value;
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{
			// The cursor is closed even when the query or the write-back fails.
			if ( cursor != null && !cursor.isClosed() )
				cursor.close();
		}

		return result;
	}

	private static String getStringOrDefault ( Context context, String key, String defaultValue )
	{
		String result = getString( context, key );
		return result == null ? defaultValue : result;
	}
}
