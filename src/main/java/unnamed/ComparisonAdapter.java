package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the free-versus-premium comparison: the feature, then what each tier gives, as its
 * description or as included / not included.
 */
public final class ComparisonAdapter extends RecyclerView.Adapter<ComparisonAdapter.ComparisonViewHolder> {

    private final Context context;
    private List<ComparisonFreePremium> items;

    public ComparisonAdapter(Context context, List<ComparisonFreePremium> items) {
        this.context = context;
        this.items = items;
    }

    public final void setItems(List<ComparisonFreePremium> items) {
        // The list is taken as given, not copied; the whole list is redrawn as no item changes are
        // computed.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ComparisonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the adapter's context and not attached; the RecyclerView adds the row
        // itself.
        return new ComparisonViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comparison_free_premium, parent, false));
    }

    @Override
    public void onBindViewHolder(ComparisonViewHolder holder, int position) {
        ComparisonFreePremium item = items.get(position);
        holder.name.setText(item.getName());
        holder.free.setText(tierText(item.isFree(), item.getFreeDescription()));
        holder.premium.setText(tierText(item.isPremium(), item.getPremiumDescription()));
    }

    /**
     * Not available gives "not included"; available with an empty description gives "included";
     * otherwise the description is shown.
     */
    private String tierText(boolean available, String description) {
        if (!available) {
            return context.getString(R.string.comparison_not_included);
        }
        return TextUtils.isEmpty(description) ? context.getString(R.string.comparison_included) : description;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class ComparisonViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView free;
        final TextView premium;

        ComparisonViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.textComparisonName);
            free = itemView.findViewById(R.id.textComparisonFree);
            premium = itemView.findViewById(R.id.textComparisonPremium);
        }
    }
}
