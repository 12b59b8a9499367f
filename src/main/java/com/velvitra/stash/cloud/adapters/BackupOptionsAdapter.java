/*
 * Shows each cloud backup option from CloudSettings as a row with a title, subtitle and switch,
 * and writes switch taps straight back to the settings. Rows read their checked state from the
 * settings on every bind, so the settings object holds the state and the switch only mirrors it.
 * Toggling the BACKUP option rebinds the whole list, and that rebind is what locks or unlocks the
 * WIFI_ONLY row.
 */
package com.velvitra.stash.cloud.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvitra.stash.R;
import com.velvitra.stash.cloud.CloudSettings;
import com.velvitra.stash.widgets.SwitchCustom;

public class BackupOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class OptionItem extends RecyclerView.ViewHolder {
        @BindView(R.id.backup_title)
        public TextView mTitle;
        @BindView(R.id.backup_subtitle)
        public TextView mSubTitle;
        @BindView(R.id.backup_provider_switch)
        public SwitchCustom mSwitch;

        OptionItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // RecyclerView keeps this holder out of its recycled view pool.
            setIsRecyclable(false);
        }
    }

    private final CloudSettings.Options[] options;
    private final CloudSettings settings;

    public BackupOptionsAdapter(CloudSettings settings) {
        // Positions and the item count both index this array, which is fetched once here.
        options = settings.getOptions();
        this.settings = settings;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_options, parent, false);
        return new OptionItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CloudSettings.Options option = options[position];
        final OptionItem item = (OptionItem) holder;

        item.mTitle.setText(option.getTitle());
        item.mSubTitle.setText(option.getSubTitle());
        item.mSwitch.setChecked(settings.isEnabled(option));

        // The Wi-Fi only option is switched off and locked while backup is disabled
        if (option == CloudSettings.Options.WIFI_ONLY && !settings.isEnabled(CloudSettings.Options.BACKUP)) {
            item.mSwitch.setChecked(false);
            item.mSwitch.setEnabled(false);
        }

        // A tap anywhere on the row goes to the switch's own click handling, so row taps and
        // switch taps share one toggle path, and the locked Wi-Fi row ignores the tap.
        item.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (option == CloudSettings.Options.WIFI_ONLY && !settings.isEnabled(CloudSettings.Options.BACKUP)) {
                    return;
                }

                item.mSwitch.performClick();
            }
        });

        item.mSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored value instead of reading the switch, e.g. an option stored as
                // enabled is saved as disabled.
                if (settings.isEnabled(option)) {
                    settings.setEnabled(option, false);
                } else {
                    settings.setEnabled(option, true);
                }

                // Only BACKUP affects another row, so after it changes every row rebinds and
                // WIFI_ONLY is checked against it again, e.g. turning BACKUP off unchecks and
                // disables WIFI_ONLY.
                if (option == CloudSettings.Options.BACKUP) {
                    notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return options.length;
    }
}
