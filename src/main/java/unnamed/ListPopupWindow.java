/*
 * Shows a BaseAdapter's rows in a focusable PopupWindow anchored to a view, and reports the
 * clicked row's position to an optional listener. The constructor builds the list and the window
 * at once. After that, show and dismiss only act on that window, and setListHeight lets subclasses
 * size the list.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

public class ListPopupWindow implements AdapterView.OnItemClickListener {

    protected Context context;
    protected PopupWindow popupWindow;

    protected BaseAdapter adapter;
    protected View anchor;
    protected ListView listView;

    /**
     * There is no setter here: subclasses or code in the same package assign it, and clicks are
     * ignored while it is null.
     */
    protected OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public ListPopupWindow(Context context, View anchor, BaseAdapter adapter) {
        this(context, anchor, R.layout.popup_window_menu_layout, adapter);
    }

    public ListPopupWindow(Context context, View anchor, int contentLayout, BaseAdapter adapter) {
        this.context = context;
        this.anchor = anchor;
        this.adapter = adapter;

        // The layout must contain a ListView with id popup_window_listview, or the calls on
        // listView below fail.
        View content = LayoutInflater.from(this.context).inflate(contentLayout, null);
        listView = content.findViewById(R.id.popup_window_listview);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(this);
        listView.setDivider(null);

        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the popup's bounds closes it and is consumed; all other touches
                // pass through.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        // Lets the content view take focus in touch mode, so the key listener below receives key
        // events.
        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // The background drawable has no bitmap, so nothing is painted behind the content.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(this.context.getResources(), (Bitmap) null));
        popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Releasing the menu key closes the popup; other keys are not consumed.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    public void dismiss() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    public void show() {
        if (popupWindow != null) {
            // The negative y offset, dpToPx of 60, pulls the popup up over the anchor by that many
            // pixels.
            popupWindow.showAsDropDown(anchor, 0, -DimenUtils.dpToPx(context, 60.0F));
        }
    }

    protected void setListHeight(int height) {
        if (listView != null) {
            listView.getLayoutParams().height = height;
            listView.requestLayout();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null)
            listener.onItemSelected(position);
    }

}
