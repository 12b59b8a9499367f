/*
 * Callbacks a pattern input makes: drawing start, drawing stop, and a drawn pattern string to
 * accept or reject.
 */
package unnamed;

public abstract interface PatternListener {
    public void onStart();

    public void onStop();

    public boolean validatePattern(String pattern);
}
