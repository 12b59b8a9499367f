/*
 * Derives the provider authority and base content URI from the app's package name, and maps column
 * definitions to their names in the same order.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

public class DataMapContract
{
	public static String getAuthority ( Context context )
	{
		return context.getPackageName() + ".datamap.authority";
	}

	static Uri getContentUri ( Context context )
	{
		return new Uri.Builder()
				.authority( getAuthority( context ) )
				.scheme( ContentResolver.SCHEME_CONTENT )
				.build();
	}

	static String[] getColumnNames ( Column[] columns )
	{
		String[] columnNames = new String[columns.length];
		for ( int i = 0; i < columnNames.length; i++ )
		{
			columnNames[i] = columns[i].name;
		}
		return columnNames;
	}
}
