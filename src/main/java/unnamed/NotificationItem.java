package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velvitra.stash.R;
import com.velvitra.stash.hidenotifications.adapter.HideNotificationAdapter;
import com.velvitra.stash.widgets.TextViewRoboto;

import java.lang.ref.WeakReference;

/**
 * One row of a notification list, which creates and binds its own RecyclerView holder. The
 * constructor decodes the icon bytes and looks up the app icon and label once. Binding fills the
 * texts by type, wires clicks to the listener and keeps a weak link to the holder, so setSelected
 * can repaint it. Only grouped rows show selection.
 */
public class NotificationItem {

    /**
     * Chooses both the inflated layout and how texts and icon are filled; UNITARY and GROUPED are
     * the two cases handled.
     */
    private HideNotificationAdapter.NOTIFICATION_TYPE type;
    private Context context;
    /**
     * App icon looked up from the package name; used when no decoded bitmap exists and for grouped
     * rows that are not selected.
     */
    private Drawable icon;
    /**
     * Stays null when the notification carried no icon bytes.
     */
    private Bitmap bitmap;
    private boolean selected;
    private NotificationData info;
    private String groupTitle;
    /**
     * Weak, so this item does not keep a recycled row alive; it refers to the row bound most
     * recently.
     */
    private WeakReference<NotificationViewHolder> holder;
    /**
     * Must be set before the row is clicked, since the click handlers call it without a null
     * check.
     */
    private HideNotificationAdapter.OnItemActionListener listener;

    /**
     * info must not be null; its package name feeds both lookups below.
     */
    public NotificationItem(Context context, NotificationData info, HideNotificationAdapter.NOTIFICATION_TYPE type) {
        this.selected = false;
        this.type = HideNotificationAdapter.NOTIFICATION_TYPE.UNITARY;
        this.context = context;
        this.type = type;
        this.info = info;
        if (this.info.getIconBytes() != null) {
            // decodeByteArray returns null for data it cannot decode, which leaves bitmap null and
            // the app icon in use.
            this.bitmap = BitmapFactory.decodeByteArray(this.info.getIconBytes(), 0, this.info.getIconBytes().length);
        }

        this.icon = AppInfoHelper.getAppIcon(this.context, this.info.getPackageName());
        this.groupTitle = AppInfoHelper.getAppLabel(this.context, this.info.getPackageName());
    }

    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View layout;
        if (this.type == HideNotificationAdapter.NOTIFICATION_TYPE.GROUPED) {
            // grouped notification row layout
            layout = LayoutInflater.from(parent.getContext()).inflate(2131493051, parent, false);
        } else {
            // single notification row layout
            layout = LayoutInflater.from(parent.getContext()).inflate(2131493052, parent, false);
        }

        return new NotificationViewHolder(layout);
    }

    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NotificationViewHolder viewHolder = (NotificationViewHolder)holder;
        // Single rows show the app name over the notification text; grouped rows show the app
        // label as text and a title formatted from the app name.
        if (this.type == HideNotificationAdapter.NOTIFICATION_TYPE.UNITARY) {
            viewHolder.titleView.setText(this.info.getAppName());
            viewHolder.textView.setText(this.info.getText());
        } else {
            viewHolder.textView.setText(this.groupTitle);
            // The resource string is a format pattern, and the app name fills its placeholder.
            viewHolder.titleView.setText(String.format(this.context.getString(2131755555), this.info.getAppName()));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationItem.this.listener.onItemClick(NotificationItem.this);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NotificationItem.this.listener.onItemLongClick(NotificationItem.this);
                // Returning true consumes the long press, so no regular click follows.
                return true;
            }
        });
        // Replaces any earlier reference, since RecyclerView may bind this item to a different
        // holder.
        this.holder = new WeakReference(viewHolder);
        this.applyIcon(viewHolder);
    }

    /**
     * Grouped rows depend on the selection; other types prefer the decoded bitmap, else the app
     * icon.
     */
    private void applyIcon(NotificationViewHolder viewHolder) {
        if (this.type == HideNotificationAdapter.NOTIFICATION_TYPE.GROUPED) {
            if (this.selected) {
                // selected background and check mark icon
                viewHolder.itemView.setBackgroundResource(2131099701);
                viewHolder.iconView.setImageResource(2131231018);
            } else {
                // Clears the selected background explicitly, because a recycled row may still
                // carry it.
                viewHolder.itemView.setBackgroundColor(0);
                viewHolder.iconView.setImageDrawable(this.icon);
            }
        } else if (this.bitmap != null) {
            viewHolder.iconView.setImageBitmap(this.bitmap);
        } else {
            viewHolder.iconView.setImageDrawable(this.icon);
        }

    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        // Repaints only while the last bound row is still reachable; otherwise the next bind
        // applies the state.
        if (this.holder != null && this.holder.get() != null) {
            this.applyIcon(this.holder.get());
        }

    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setListener(HideNotificationAdapter.OnItemActionListener listener) {
        this.listener = listener;
    }

    public NotificationData getInfo() {
        return this.info;
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {

        final ImageView iconView;
        final TextViewRoboto textView;
        final TextViewRoboto titleView;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            this.textView = (TextViewRoboto) itemView.findViewById(R.id.text);
            this.titleView = (TextViewRoboto) itemView.findViewById(R.id.title);
            this.iconView = (ImageView) itemView.findViewById(R.id.icon);
        }
    }
}
