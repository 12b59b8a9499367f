/*
 * Gives every laid-out child an equal share of the parent's measured width as its minimum,
 * reapplied on each draw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EqualWidthItemDecoration extends RecyclerView.ItemDecoration {
    private final Context context;

    public EqualWidthItemDecoration(Context context) {
        this.context = context;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {

        int childCount = parent.getChildCount();
        if (childCount == 0) {
            return;
        }
        int i = parent.getMeasuredWidth();
        // Integer division: 1000 px over 3 children gives 333 each, leaving 1 px unused; the check
        // above avoids dividing by zero.
        int width = i / childCount;

        for (i = 0; i < childCount; ++i) {

            View view = parent.getChildAt(i);

            view.setMinimumWidth(width);
        }

    }
}
