/*
 * Lists vault apps in a ListView, split into a popular section and the rest when popular apps
 * exist. rows is a flat list that mixes HeaderItem titles with VaultApp entries. setOtherApps and
 * addOtherApp rebuild it and notify the view; popular app changes only sort their own list.
 * getView picks a header or app row by type and reuses convert views through their tagged holders.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvitra.stash.R;
import com.velvitra.stash.data.model.GenericApp;
import com.velvitra.stash.data.model.VaultApp;
import com.velvitra.stash.widgets.SwitchCustom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VaultAppAdapter extends BaseAdapter {

    private Context context;
    /**
     * Rebuilt from popularApps and otherApps; e.g. two popular and three other apps give seven
     * rows: header, two popular, header, three others.
     */
    private List<Object> rows;

    /**
     * Null until set or first added; kept sorted by popularity.
     */
    private List<VaultApp> popularApps;
    private List<VaultApp> otherApps;

    public VaultAppAdapter(Context context) {
        this.context = context;

        otherApps = new ArrayList<>();
        rows = new ArrayList<>();
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, which change whenever rows is rebuilt, hence hasStableIds returns
        // false.
        return position;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the ListView hand back convert views of the same kind, so the holder casts
        // in getView match.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is an app row, type 0 a header.
        if (rows.get(position) instanceof VaultApp) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            HeaderItem title = (HeaderItem) rows.get(position);
            if (convertView == null) {
                convertView = title.createView(context, parent);
            }
            title.bindView(convertView);
        } else {
            RowHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(2131493049, parent, false);
                holder = createHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }

            bindRow((ViewGroup) convertView, holder, position);
        }

        return convertView;
    }

    /**
     * Sorts the given list in place and makes it the other apps list; popular apps set earlier are
     * included in the rebuild.
     */
    public void setOtherApps(List<VaultApp> apps) {
        this.otherApps = apps;
        sortOtherApps(VaultApp.ALPHABETIC_COMPARATOR);
        rows.clear();

        // section headers around the popular apps
        if (popularApps != null && popularApps.size() > 0) {
            rows.add(new HeaderItem(2131755557));
            rows.addAll(popularApps);
            rows.add(new HeaderItem(2131755556));
        }

        // Without popular apps, no headers are added and rows holds only the other apps.
        rows.addAll(otherApps);
        notifyDataSetChanged();
    }

    /**
     * Does not rebuild rows; the new app appears after the next setOtherApps or addOtherApp.
     */
    public void addPopularApp(VaultApp app) {
        if (popularApps == null) {
            popularApps = new ArrayList<>();
        }
        popularApps.add(app);
        Collections.sort(popularApps, GenericApp.POPULARITY_COMPARATOR);
    }

    /**
     * Re-sorts and rebuilds all rows for each added app, so adding n apps means n full rebuilds.
     */
    public void addOtherApp(VaultApp app) {
        if (otherApps == null) {
            otherApps = new ArrayList<>();
        }
        otherApps.add(app);
        sortOtherApps(VaultApp.ALPHABETIC_COMPARATOR);
        rows.clear();
        if (popularApps != null && popularApps.size() > 0) {
            rows.add(new HeaderItem(2131755557));
            rows.addAll(popularApps);
            rows.add(new HeaderItem(2131755556));
        }

        rows.addAll(otherApps);
        notifyDataSetChanged();
    }

    /**
     * Like addPopularApp, sorts the list in place but leaves rows unchanged until the next
     * rebuild.
     */
    public void setPopularApps(List<VaultApp> apps) {
        this.popularApps = apps;
        Collections.sort(popularApps, GenericApp.POPULARITY_COMPARATOR);
    }

    /**
     * Sorts in place; rows keep the old order until they are rebuilt.
     */
    public void sortOtherApps(Comparator<VaultApp> comparator) {
        Collections.sort(otherApps, comparator);
    }

    private RowHolder createHolder(View rowView) {
        RowHolder holder = new RowHolder();
        holder.icon = (ImageView) rowView.findViewById(R.id.iconLeft);
        holder.label = (TextView) rowView.findViewById(R.id.label);
        holder.toggle = (SwitchCustom) rowView.findViewById(R.id.toggle);

        return holder;
    }

    private void bindRow(ViewGroup parent, RowHolder holder, int position) {
        VaultApp app = (VaultApp) getItem(position);

        holder.label.setText(app.getDisplayName());

        // With a null icon, the image view is left as it is.
        Drawable drawable = app.getIcon();
        if (drawable != null) {
            holder.icon.setImageDrawable(drawable);
        }

        // Blocked apps show a checked toggle and a label dimmed to 30 percent opacity.
        updateToggle(parent, holder, app.isBlocked());

        if (app.isBlocked()) {
            holder.label.setAlpha(0.3F);
        } else {
            holder.label.setAlpha(1.0F);
        }
    }

    /**
     * Sets the checked state while the toggle is detached, then re-adds it as the parent's last
     * child.
     */
    private void updateToggle(ViewGroup parent, RowHolder holder, boolean isBlocked) {
        parent.removeView(holder.toggle);
        holder.toggle.setChecked(isBlocked);
        parent.addView(holder.toggle);
    }

    static class RowHolder {
        ImageView icon;
        TextView label;
        SwitchCustom toggle;

        private RowHolder() {}
    }
}
