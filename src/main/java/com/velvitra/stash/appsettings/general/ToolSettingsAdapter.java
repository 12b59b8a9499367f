/*
 * Feeds a list of settings entries, one per Item constant, to a list view. getView inflates a row
 * only when none is recycled, attaches a ViewHolder as the row's tag and rebinds that holder to
 * each position's Item. The holder needs the adapter's context, which getView takes from the
 * parent before binding.
 */
package com.velvitra.stash.appsettings.general;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v7.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvitra.stash.R;

import java.util.ArrayList;
import java.util.Arrays;

public class ToolSettingsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Copied from Item.values() in declaration order, so list positions follow the enum order.
     */
    private ArrayList<Item> items = new ArrayList<Item>(Arrays.asList(Item.values()));

    public enum Item {
        /**
         * Each constant pairs a title string resource with a drawable resource for its icon.
         */
        SECURITY_OPTIONS(2131755088, 2131231066);

        public final
        @DrawableRes
        Integer mIcon;
        public final int mTitleRes;

        Item(int titleRes, @DrawableRes Integer icon) {
            this.mTitleRes = titleRes;
            this.mIcon = icon;
        }
    }

    class ViewHolder {
        ImageView icon;
        View itemView;
        TextView title;

        ViewHolder(View view) {
            this.icon = (ImageView) view.findViewById(R.id.list_settings_icon);
            this.title = (TextView) view.findViewById(R.id.list_settings_title);
            this.itemView = view.findViewById(R.id.list_settings_item_root);
        }

        void bind(Item item, int position) {
            this.title.setText(item.mTitleRes);
            this.icon.setImageDrawable(
                    AppCompatResources.getDrawable(ToolSettingsAdapter.this.context, item.mIcon));
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so position 0 has id 0.
        return (long) position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int i, View convertView, ViewGroup parent) {
        // The context is null until the first getView call, and bind reads it to load the icon, so
        // it has to be set before bind runs.
        this.context = parent.getContext();
        Item item = (Item) getItem(i);
        // Only a fresh row is inflated and given a holder; a recycled row already carries its
        // holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context)
                    .inflate(2131493060, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ((ViewHolder) convertView.getTag()).bind(item, i);
        // The content description is the constant's name, for example SECURITY_OPTIONS.
        convertView.setContentDescription(item.name());
        return convertView;
    }
}
