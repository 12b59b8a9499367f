package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

/**
 * Popup anchored to a view that lists string suggestions and reports the chosen one.
 */
public class EmailSuggestionPopup extends ListPopupWindow {

    private ScrollView scrollView;

    private EmailSuggestionPopup.OnSuggestionSelectedListener suggestionListener;

    /**
     * Email Suggestion Component.
     *
     * @param context      context used to build the popup
     * @param anchor       the view that must be anchored to popup
     * @param scrollView   in which the <code>anchor</code> may be present and that should scroll
     *                     to show the suggestion popup if necessary
     */
    public EmailSuggestionPopup(Context context, View anchor, ScrollView scrollView) {
        super(context, anchor, new StringListAdapter(context));

        this.setListHeight(DimenUtils.dpToPx(this.context, 280f));

        this.scrollView = scrollView;
        // Selection is delivered and the popup dismissed only if a listener is set; otherwise
        // clicks do nothing.
        this.listener = new ListPopupWindow.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                if (suggestionListener != null) {
                    suggestionListener.onSuggestionSelected(
                            (String) adapter.getItem(position));

                    dismiss();
                }
            }
        };
    }

    public void setSuggestionListener(EmailSuggestionPopup.OnSuggestionSelectedListener suggestionListener) {
        this.suggestionListener = suggestionListener;
    }

    @Override
    public void show() {
        // Ensure suggestion list is visible to the user
        int height = DimenUtils.dpToPx(this.context, 280f);
        int screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;

        int[] anchorLocation = new int[2];
        this.anchor.getLocationOnScreen(anchorLocation);

        ScrollView scrollView = this.scrollView;
        // Scrolls only when the popup would run past the bottom of the screen.
        if (scrollView != null && anchorLocation[1] + height > screenHeight) {
            // Scrolls by the overflow; e.g. top 1500, height 700, screen 1920 scrolls by
            // 280.
            scrollView.smoothScrollBy(0, anchorLocation[1] + height - screenHeight);
        }

        super.show();
    }

    /**
     * Listener to notify when an item has been selected
    */
    public interface OnSuggestionSelectedListener {
        /**
         * Called when an item has been selected
         * @param item selected item from suggestions
         */
        void onSuggestionSelected(String item);
    }
}
