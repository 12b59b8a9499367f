/*
 * Shows photo attachments in a RecyclerView, one row per attachment with its bitmap and title
 * text, and passes taps on to an AlertListener. The adapter keeps the caller's list itself, so
 * whoever changes that list must tell the adapter afterwards. A tap on the delete button reports
 * onDeleteAlert and a tap on the photo reports onOpenAlert, each with the attachment and the
 * position it was bound at.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public final class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.PhotoViewHolder> {
    /**
     * This is the same list object the caller passed in, and the adapter never changes it, so its
     * current size is what getItemCount returns.
     */
    private final List<PhotoAttachment> alerts;
    private final AlertListener listener;

    public final class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView photo;
        private TextView date;
        private TextView deleteButton;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            // The row views are found once per holder and reused for every attachment later bound
            // to it.
            photo = (ImageView) itemView.findViewById(R.id.photo_delete_break_item);
            date = (TextView) itemView.findViewById(R.id.date_delete_break_item);
            deleteButton = (TextView) itemView.findViewById(R.id.bt_delete_break_item);
        }

        public final ImageView getPhoto() {
            return photo;
        }

        public final TextView getDate() {
            return date;
        }

        public final TextView getDeleteButton() {
            return deleteButton;
        }
    }

    public AlertAdapter(List<PhotoAttachment> alerts, AlertListener listener) {
        this.alerts = alerts;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, final int position) {
        final PhotoAttachment alert = alerts.get(position);

        holder.getPhoto().setImageBitmap(alert.getBitmap());
        holder.getDate().setText(alert.getTitle());

        // Listeners are replaced on each bind, so a recycled row reports the attachment and
        // position from its latest bind.
        holder.getDeleteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeleteAlert(alert, position);
            }
        });
        holder.getPhoto().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onOpenAlert(alert, position);
            }
        });
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed so
        // the layout params are resolved against it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(2131493100, parent, false);
        return new PhotoViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }
}
