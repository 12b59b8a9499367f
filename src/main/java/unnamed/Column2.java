/*
 * Pairs a column name with its SQL type and writes them as "name type" into a CREATE TABLE
 * statement under construction.
 */
package unnamed;

public class Column2 {
    public final String name;
    public final String type;

    public Column2(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public StringBuilder appendTo(StringBuilder sb) {
        sb.append(this.name).append(' ').append(this.type);
        return sb;
    }
}
