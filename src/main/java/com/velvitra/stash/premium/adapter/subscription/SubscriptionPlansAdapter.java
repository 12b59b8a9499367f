/*
 * Builds the rows of a RecyclerView list of subscription plans and binds each row to one of three
 * view holders. updatePlans rebuilds the row list and then tells the list to redraw. With two or
 * more plans it makes one discounted row per plan, sorted by plan position, and then it may append
 * a credit-card trial row and a back-to-free row. getItemViewType maps each row to its ItemType
 * id, onCreateViewHolder turns that id back into a holder, and onBindViewHolder fills the holder
 * from the row and hands it the shared click listener.
 */
package com.velvitra.stash.premium.adapter.subscription;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import unnamed.DealPlanViewHolder;
import unnamed.PlanButtonViewHolder;
import unnamed.StandardPlanViewHolder;
import unnamed.SubscriptionItem;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class SubscriptionPlansAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Passed to every holder, both when it is created and when it is bound.
     */
    private final Context context;
    /**
     * When true, every rebuild appends a back-to-free button row as the last row.
     */
    private final boolean showBackToFree;
    private final OnItemClickListener itemClickListener;
    /**
     * Rows in display order. updatePlans replaces them wholesale, and the RecyclerView callbacks
     * read them by position.
     */
    private final List<Item> items = new ArrayList<>();

    public SubscriptionPlansAdapter(Context context, boolean showBackToFree, OnItemClickListener itemClickListener) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(itemClickListener, "itemClickListener");
        this.context = context;
        this.showBackToFree = showBackToFree;
        this.itemClickListener = itemClickListener;
    }

    public final void updatePlans(List<? extends SubscriptionItem> plans, SubscriptionItem selectedPlan,
                                  SubscriptionItem creditCardPlan) {
        Intrinsics.checkParameterIsNotNull(plans, "plans");
        // Old rows are dropped first, so a rebuild never mixes old and new rows.
        items.clear();
        // With zero or one plan no subscription rows are made at all, so only the optional trial
        // and back-to-free rows can appear.
        if (plans.size() > 1) {
            List<Item> destination = items;
            Iterable source = (Iterable) plans;
            Collection mapped;
            mapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(source, 10));
            for (Object element : source) {
                SubscriptionItem it = (SubscriptionItem) element;
                // Discount relative to the price per month of the first plan
                int discount = 100 - (int) (100 * it.getPricePerMonth() / plans.get(0).getPricePerMonth());
                // The base is the first plan in the given order, before sorting. Example: if that
                // plan costs 10 per month and this one 8, the discount is 100 - 100*8/10 = 20, and
                // a dearer plan gets a negative value. The row counts as selected when it equals
                // selectedPlan.
                mapped.add(new Item(it, ItemType.SUBSCRIPTION, Intrinsics.areEqual(it, selectedPlan), discount));
            }
            destination.addAll((Collection)(List) mapped);
        }
        // Sorting runs before the trial and back-to-free rows are appended, so those two stay at
        // the end and the null plan of the back-to-free row is never compared.
        CollectionsKt.sort(items);
        if (creditCardPlan != null) {
            // The trial row is never marked selected and always carries a discount of 0.
            items.add(new Item(creditCardPlan, ItemType.CREDIT_CARD_TRIAL, false, 0));
        }
        if (showBackToFree) {
            items.add(new Item(null, ItemType.BACK_TO_FREE, false, 0));
        }
        // Signals a full data change rather than per-row updates.
        notifyDataSetChanged();
    }

    /**
     * Scans every row for the largest discount and keeps the first row on ties; an empty list
     * yields 0. Trial and back-to-free rows take part with their discount of 0.
     */
    public final int getMaxDiscount() {
        List<Item> source = items;
        Object maxElement;
        Object candidate;
        int candidateValue;
        Iterator iterator = source.iterator();
        if (!iterator.hasNext()) {
            maxElement = null;
        } else {
            maxElement = iterator.next();
            int maxValue = ((Item) maxElement).getDiscount();
            while (iterator.hasNext()) {
                candidate = iterator.next();
                candidateValue = ((Item) candidate).getDiscount();
                if (maxValue < candidateValue) {
                    maxValue = candidateValue;
                    maxElement = candidate;
                }
            }
        }
        Item maxItem = (Item) maxElement;
        return maxItem != null ? ((Item) maxElement).getDiscount() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        RecyclerView.ViewHolder holder;
        // viewType is the ItemType id returned by getItemViewType. Any other id throws, so a new
        // ItemType also needs a holder here.
        if (viewType == ItemType.SUBSCRIPTION.getId()) {
            holder = (RecyclerView.ViewHolder) new DealPlanViewHolder(context, parent);
        } else if (viewType == ItemType.CREDIT_CARD_TRIAL.getId()) {
            holder = (RecyclerView.ViewHolder) new StandardPlanViewHolder(context, parent);
        } else {
            if (viewType != ItemType.BACK_TO_FREE.getId()) {
                throw new IllegalStateException("onCreateViewHolder - No viewType associated with this item.");
            }
            holder = (RecyclerView.ViewHolder) new PlanButtonViewHolder(context, parent);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Item item = items.get(position);
        return item.getType().getId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SubscriptionItem plan;
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Item item = items.get(position);
        // The holder class, not the row type, picks the branch. Subscription and trial rows need a
        // plan and throw a NullPointerException without one, while the button holder only receives
        // the listener.
        if (holder instanceof DealPlanViewHolder) {
            DealPlanViewHolder dealHolder = (DealPlanViewHolder) holder;
            Context dealContext = context;
            plan = item.getPlan();
            if (plan == null) {
                Intrinsics.throwNpe();
            }
            dealHolder.bindPlan(dealContext, plan, item.isSelected(), item.getDiscount(), itemClickListener);
        } else if (holder instanceof StandardPlanViewHolder) {
            StandardPlanViewHolder standardHolder = (StandardPlanViewHolder) holder;
            Context standardContext = context;
            plan = item.getPlan();
            if (plan == null) {
                Intrinsics.throwNpe();
            }

            standardHolder.bindPlan(standardContext, plan, itemClickListener);
        } else if (holder instanceof PlanButtonViewHolder) {
            ((PlanButtonViewHolder) holder).bindClickListener(itemClickListener);
        }
    }

    /**
     * Given to every holder at bind time, with one callback for a chosen plan and one for going
     * back to the free tier.
     */
    public interface OnItemClickListener {
        void onPlanSelected(SubscriptionItem plan);

        void onBackToFree();
    }

    /**
     * The ids double as RecyclerView view types, so each must stay distinct.
     */
    public enum ItemType {
        SUBSCRIPTION(0),
        CREDIT_CARD_TRIAL(1),
        BACK_TO_FREE(2);

        private final int id;

        ItemType(int id) {
            this.id = id;
        }

        public final int getId() {
            return id;
        }
    }

    /**
     * One row of the plan list: the plan (null only for back-to-free), its row type, whether it
     * matches the selected plan, and its discount in percent. Rows sort by the plan's display
     * position.
     */
    public final class Item implements Comparable<Item> {
        private final SubscriptionItem plan;
        private final ItemType type;
        private final boolean selected;
        private final int discount;

        public Item(SubscriptionItem plan, ItemType type, boolean selected, int discount) {
            Intrinsics.checkParameterIsNotNull(type, "type");
            this.plan = plan;
            this.type = type;
            this.selected = selected;
            this.discount = discount;
        }

        public final SubscriptionItem getPlan() {
            return plan;
        }

        public final ItemType getType() {
            return type;
        }

        public final boolean isSelected() {
            return selected;
        }

        public final int getDiscount() {
            return discount;
        }

        @Override
        public int compareTo(Item other) {
            // Orders rows by ascending plan position. Both rows must have a plan, which holds
            // because updatePlans sorts only subscription rows, before the others are added.
            return Integer.compare(plan.getPosition(), other.plan.getPosition());
        }
    }
}
