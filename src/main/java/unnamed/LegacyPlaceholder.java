/*
 * Empty abstract type marked deprecated; it declares no members.
 */
package unnamed;

@Deprecated
public abstract class LegacyPlaceholder {
}
