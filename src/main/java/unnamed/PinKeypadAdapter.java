/*
 * RecyclerView adapter for a fixed twelve-key keypad: 1 to 9, a blank key, 0, and another blank
 * key, in that order. Each holder shows a key's text and, on click, reports that same text to the
 * listener set on the adapter, so a blank key reports "". Each key cell gets a minimum height of a
 * quarter of the parent's height.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.List;

public class PinKeypadAdapter extends RecyclerView.Adapter {

    /**
     * Built once in the constructor; positions 0 to 11 map directly to entries of this list.
     */
    private List<PinKey> keys;
    private OnKeyPickedListener listener;

    public PinKeypadAdapter() {
        populateKeys();
    }

    /**
     * Positions 9 and 11 are blank keys with empty text, and 0 sits at position 10.
     */
    private void populateKeys() {
        keys = new ArrayList<>();
        keys.add(new PinKey(new PinKeyValue("1")));
        keys.add(new PinKey(new PinKeyValue("2")));
        keys.add(new PinKey(new PinKeyValue("3")));
        keys.add(new PinKey(new PinKeyValue("4")));
        keys.add(new PinKey(new PinKeyValue("5")));
        keys.add(new PinKey(new PinKeyValue("6")));
        keys.add(new PinKey(new PinKeyValue("7")));
        keys.add(new PinKey(new PinKeyValue("8")));
        keys.add(new PinKey(new PinKeyValue("9")));
        keys.add(new PinKey(new PinKeyValue("")));
        keys.add(new PinKey(new PinKeyValue("0")));
        keys.add(new PinKey(new PinKeyValue("")));
    }

    public void setOnKeyPickedListener(OnKeyPickedListener listener) {
        // May be null or replaced at any time; clicks read this field when they happen, so a
        // listener set after binding still receives them.
        this.listener = listener;
    }

    public void bindKeyViewHolder(KeyViewHolder holder, int position) {
        holder.bind(keys.get(position));
    }

    @NonNull
    public KeyViewHolder createKeyViewHolder(@NonNull ViewGroup parent, int viewType) {
        KeyViewHolder keyViewHolder = new KeyViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131493061, parent, false));
        // Integer division: a 1000 px tall parent gives 250 px, while a parent not yet measured
        // has height 0 and so sets no minimum.
        int minHeight = parent.getHeight() / 4;
        keyViewHolder.itemView.setMinimumHeight(minHeight);
        return keyViewHolder;
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates KeyViewHolder instances.
        bindKeyViewHolder((KeyViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createKeyViewHolder(parent, viewType);
    }

    /**
     * Non-static, so clicks can reach the adapter's listener field.
     */
    class KeyViewHolder extends RecyclerView.ViewHolder {

        private TextView keyText;

        KeyViewHolder(View itemView) {
            super(itemView);
            keyText = itemView.findViewById(R.id.text);
        }

        void bind(final PinKey pinKey) {
            keyText.setText(pinKey.getValue().getText());
            // Binding replaces the click listener, so a recycled holder reports the key it now
            // shows.
            itemView.setOnClickListener(view -> onKeyClicked(pinKey, view));
        }

        private void onKeyClicked(PinKey pinKey, View view) {
            if (listener != null) {
                listener.onKeyPicked(pinKey.getValue().getText());
            }
        }
    }

    public interface OnKeyPickedListener {
        void onKeyPicked(String key);
    }

}
