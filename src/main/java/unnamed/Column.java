/*
 * Holds one table column's name and SQL type, and appends them as "name type" for CREATE TABLE
 * statements.
 */
package unnamed;

/**
 * Class representing a column.
 */
public class Column
{
	public final String name;
	public final String type;

	public Column ( String name, String type )
	{
		this.name = name;
		this.type = type;
	}

	public StringBuilder appendTo ( StringBuilder builder )
	{
		builder.append( name ).append( ' ' ).append( type );
		return builder;
	}
}
