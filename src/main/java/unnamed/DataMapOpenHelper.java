/*
 * Creates the datamap.db SQLite database at version 1, with a DataEntry table whose columns come
 * from DataEntry.columns.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Classe responsável pela criação do banco.
 */
public class DataMapOpenHelper extends SQLiteOpenHelper
{
	public DataMapOpenHelper ( Context context )
	{
		super( context, "datamap.db", null, 1 );
	}

	@Override
	public void onCreate ( SQLiteDatabase sqLiteDatabase )
	{
		createTable( sqLiteDatabase, "DataEntry", DataEntry.columns );
	}

	/**
	 * Cria a tabela a partir das colunas.
	 */
	private void createTable ( SQLiteDatabase db, String name, Column[] columns )
	{
		// With the current columns this builds CREATE TABLE IF NOT EXISTS DataEntry (key TEXT
		// PRIMARY KEY,value TEXT,ttl INTEGER,tlr INTEGER,tlw INTEGER);
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append( "CREATE TABLE IF NOT EXISTS " );
		stringBuilder.append( name );
		stringBuilder.append( " (" );

		for ( int i = 0; i < columns.length; i++ )
		{
			if ( i > 0 )
				stringBuilder.append( ',' );
			columns[i].appendTo( stringBuilder );
		}
		stringBuilder.append( ");" );

		db.execSQL( stringBuilder.toString() );
	}

	@Override
	public void onUpgrade ( SQLiteDatabase sqLiteDatabase, int i, int i1 )
	{

	}

	/**
	 * Overriding onDowngrade replaces SQLiteOpenHelper's default, which throws when the stored
	 * version is newer; here the schema is left as it is.
	 */
	@Override
	public void onDowngrade ( SQLiteDatabase db, int oldVersion, int newVersion )
	{
		// nothing
	}
}
