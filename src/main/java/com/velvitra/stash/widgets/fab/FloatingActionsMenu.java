package com.velvitra.stash.widgets.fab;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A column of action buttons above a main (plus) button: tapping the main button expands or
 * collapses the actions, when the listener allows it.
 */
public class FloatingActionsMenu extends LinearLayout {

    public interface UpdateListener {
        boolean canToggle();

        void onMenuExpanded();

        void onMenuCollapsed();
    }

    private final AddFloatingActionButton menuButton;
    private boolean expanded;
    private UpdateListener listener;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
        menuButton = new AddFloatingActionButton(context);
        menuButton.setId(com.velvitra.stash.R.id.fab_expand_menu_button);
        menuButton.setContentDescription(context.getString(com.velvitra.stash.R.string.fab_menu_button));
        menuButton.setOnClickListener(v -> toggle());
        addView(menuButton);
    }

    public FloatingActionButton getMenuButton() {
        return menuButton;
    }

    public void setOnFloatingActionsMenuUpdateListener(UpdateListener listener) {
        this.listener = listener;
    }

    /** The button, with its title as the word beside it (a tap on the word taps the button). */
    public void addButton(FloatingActionButton button) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        TextView label = new TextView(getContext());
        label.setText(button.getTitle());
        label.setTextColor(Color.BLACK);
        label.setBackgroundColor(Color.WHITE);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        label.setPadding(pad, pad / 2, pad, pad / 2);
        label.setOnClickListener(v -> button.performClick());
        row.addView(label);
        row.addView(button);
        row.setVisibility(expanded ? View.VISIBLE : View.GONE);
        addView(row, getChildCount() - 1);
    }

    public void removeAllButtons() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != menuButton) {
                removeViewAt(i);
            }
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle() {
        if (listener != null && !listener.canToggle()) {
            return;
        }
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        if (expanded) {
            return;
        }
        expanded = true;
        setButtonsVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onMenuExpanded();
        }
    }

    public void collapse() {
        if (!expanded) {
            return;
        }
        expanded = false;
        setButtonsVisibility(View.GONE);
        if (listener != null) {
            listener.onMenuCollapsed();
        }
    }

    private void setButtonsVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != menuButton) {
                child.setVisibility(visibility);
            }
        }
    }
}
