/*
 * Backs a list popup with strings loaded once in the constructor. They come from a Firebase Remote
 * Config value split on semicolons, or from a local string array when that value is empty. Each
 * row shows its string in a recycled text label.
 */
package unnamed;

import android.content.Context;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class StringListAdapter extends BaseAdapter {

    private Context context;

    private List<String> items;

    public StringListAdapter(Context context) {
        this.context = context;

        loadItems();
    }

    private void loadItems() {
        // The Remote Config key itself is read from a string resource.
        String remoteJson = FirebaseRemoteConfig.getInstance().getString(
                this.context.getResources().getString(2131755429));

        if (TextUtils.isEmpty(remoteJson)) {
            // get local
            items = Arrays.asList(this.context.getResources().getStringArray(2130903040));
        } else {
            // For example "x;y" gives two items; String.split drops trailing empty pieces, so
            // "x;y;" also gives two, but "x;;y" keeps an empty middle item.
            items = Arrays.asList(remoteJson.split(";"));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ItemViewHolder holder;
        // Inflates a view and builds its holder only for a new row; a recycled row reuses the
        // holder stored in its tag.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(2131493138, parent, false);

            holder = new ItemViewHolder();
            holder.container = (RelativeLayout) view.findViewById(2131296890);
            holder.label = (TextView) view.findViewById(2131297049);

            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }
        String domain = (String) getItem(position);
        holder.label.setText(domain);

        return view;
    }

    static class ItemViewHolder {
        RelativeLayout container;

        TextView label;

        private ItemViewHolder() {
        }
    }
}
