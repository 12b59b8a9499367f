/*
 * Immutable value holding three int colors for a pattern's line, dots and circle. It compares and
 * hashes by all three fields, so two instances with the same colors are interchangeable as map
 * keys.
 */
package unnamed;

public final class PatternColors {
    private final int line;
    private final int dot;
    private final int circle;

    public PatternColors(int line, int dot, int circle) {
        super();
        this.line = line;
        this.dot = dot;
        this.circle = circle;
    }

    public final int getLine() {
        return this.line;
    }

    public final int getDot() {
        return this.dot;
    }

    public final int getCircle() {
        return this.circle;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PatternColors) {
                PatternColors that = (PatternColors)other;
                if (this.line == that.line && this.dot == that.dot && this.circle == that.circle) return true;
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Standard 31-based mix. For example, line=1, dot=2, circle=3 gives (1*31+2)*31+3 = 1026.
        return (this.line * 31 + this.dot) * 31 + this.circle;
    }

    @Override
    public String toString() {
        return "PatternColors(line=" + this.line + ", dot=" + this.dot + ", circle=" + this.circle + ')';
    }
}
