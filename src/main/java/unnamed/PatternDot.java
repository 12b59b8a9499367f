/*
 * One dot of a pattern grid, with a fixed column and row plus a mutable screen position, radius
 * and touch tolerance. Callers place it with setPosition or moveTo, then use hitTest to match
 * touches against a square around the centre. selected and hitIndex record whether the dot is part
 * of the current pattern and in what order.
 */
package unnamed;

public final class PatternDot {
    private final int column;
    private final int row;
    /**
     * Screen centre; it stays 0 until setPosition or moveTo is called.
     */
    private int x;
    private int y;
    private int radius;
    private int tolerance;
    private boolean selected;
    /**
     * -1 means the dot is not in the current pattern; moveTo resets it to -1.
     */
    private int hitIndex;

    public PatternDot(int column, int row, int radius, int tolerance) {
        this.column = column;
        this.row = row;
        this.radius = radius;
        this.tolerance = tolerance;
        this.hitIndex = -1;
    }

    public final int getRadius() {
        return this.radius;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setHitIndex(int hitIndex) {
        this.hitIndex = hitIndex;
    }

    public final int getHitIndex() {
        return this.hitIndex;
    }

    public final boolean hitTest(int x, int y) {
        // Inclusive square, not a circle. With x=100 and tolerance=20, touches from 80 to 120 on
        // each axis hit.
        return this.x - this.tolerance <= x
                && this.x + this.tolerance >= x
                && this.y - this.tolerance <= y
                && this.y + this.tolerance >= y;
    }

    public final void moveTo(int x, int y, int radius) {
        // Unlike setPosition, this also drops the dot from any recorded pattern by resetting
        // hitIndex.
        this.setPosition(x, y, radius);
        this.hitIndex = -1;
    }

    public final void setPosition(int x, int y, int radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        // The tolerance passed to the constructor is overwritten here, so after placement the hit
        // square is exactly one radius each way.
        this.tolerance = radius;
    }

    public final int getColumn() {
        return this.column;
    }

    public final int getRow() {
        return this.row;
    }

    public final String getId() {
        // row=1 and column=2 give "001-002".
        return "00" + this.row + '-' + "00" + this.column;
    }
}
