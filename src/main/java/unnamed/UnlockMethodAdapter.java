/*
 * Renders a fixed list of security options as rows with a title, an optional description, a radio
 * button and a tinted icon, and reports a row tap to the listener given at construction. Selection
 * isn't changed here: the radio and colors follow option.isSelected(), so a caller must update the
 * options and rebind to move the checked mark. Each row is an OptionViewHolder that finds its
 * child views once.
 */
package unnamed;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velvitra.stash.appsettings.security.SecurityOptionsRepository;
import com.velvitra.stash.login.LoginController;

import java.util.List;

public final class UnlockMethodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held as given; getItemCount and binding read it directly, so later changes to the list need
     * a notify call to show.
     */
    private final List<SecurityOptionsRepository.SecurityOptions> items;

    private final UnlockMethodAdapter.OnLoginOptionClickListener clickListener;

    /**
     * Static accessor that the anonymous click listener uses to reach the private field.
     */
    public static final UnlockMethodAdapter.OnLoginOptionClickListener getClickListener(UnlockMethodAdapter adapter) {
        return adapter.clickListener;
    }

    /**
     * Both arguments are null-checked and throw before anything is stored.
     */
    public UnlockMethodAdapter(List<SecurityOptionsRepository.SecurityOptions> items, UnlockMethodAdapter.OnLoginOptionClickListener loginOptionsClickListener) {
        Intrinsics.checkParameterIsNotNull(items, "items");
        Intrinsics.checkParameterIsNotNull(loginOptionsClickListener, "loginOptionsClickListener");
        this.items = items;
        this.clickListener = loginOptionsClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with the parent for layout params but not attached; RecyclerView attaches the
        // view itself.
        boolean attachToRoot = false;
        View optionView = inflater.inflate(2131493058, parent, attachToRoot);
        Intrinsics.checkExpressionValueIsNotNull(optionView, "optionView");
        return new UnlockMethodAdapter.OptionViewHolder(optionView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // The cast holds because onCreateViewHolder only ever returns an OptionViewHolder.
        UnlockMethodAdapter.OptionViewHolder optionViewHolder = (UnlockMethodAdapter.OptionViewHolder)holder;
        final SecurityOptionsRepository.SecurityOptions option = this.items.get(position);
        optionViewHolder.getTitleView().setText((CharSequence)option.getDisplayName());
        // The listener is replaced on every bind, so a recycled row reports the option bound last,
        // which is captured as the final local.
        optionViewHolder.itemView.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                UnlockMethodAdapter.getClickListener(UnlockMethodAdapter.this).onOptionSelected(option);
            }
        }));

        TextView descriptionView = optionViewHolder.getDescriptionView();
        // Blank descriptions, including whitespace-only ones such as "  ", hide the description
        // view with GONE so it takes no space.
        int visibility = StringsKt.isBlank((CharSequence)option.getDescriptionText())?
                    View.GONE
                : View.VISIBLE;

        descriptionView.setVisibility(visibility);
        optionViewHolder.getDescriptionView().setText((CharSequence)option.getDescriptionText());
        boolean selected = option.isSelected();
        // The description text uses color 2131099783 by default. Selected rows tint the icon
        // 2131099762; unselected rows tint it 2131099783, the same color as the default
        // description text.
        int textColor = 2131099783;

        int iconColor;

        if (selected) {
            iconColor = 2131099762;

            // the "none" option gets its own description color when selected
            if (option.getId() == LoginController.LoginMethods.NONE.getId()) {
                textColor = 2131099792;
            }
        } else {
            iconColor = 2131099783;
        }

        optionViewHolder.getDescriptionView().setTextColor(ContextCompat.getColor(optionViewHolder.getContext(), textColor));
        // The radio mirrors isSelected on each bind, overwriting whatever state a recycled row
        // had.
        optionViewHolder.getRadioButton().setChecked(option.isSelected());
        ImageView iconView = optionViewHolder.getIconView();
        Drawable selectedIcon = option.getSelectedIcon();
        // setTint changes the drawable returned by getSelectedIcon, so the tint stays with that
        // drawable object.
        selectedIcon.setTint(ContextCompat.getColor(optionViewHolder.getContext(), iconColor));
        iconView.setImageDrawable(selectedIcon);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Implemented by the caller to react to a tapped option; it is called with the option bound to
     * the tapped row.
     */
    public interface OnLoginOptionClickListener {
        void onOptionSelected(SecurityOptionsRepository.SecurityOptions option);
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    final class OptionViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        private RadioButton radioButton;

        private TextView descriptionView;

        private ImageView iconView;

        private Context context;

        public final TextView getTitleView() {
            return this.titleView;
        }

        public final RadioButton getRadioButton() {
            return this.radioButton;
        }

        public final TextView getDescriptionView() {
            return this.descriptionView;
        }

        public final ImageView getIconView() {
            return this.iconView;
        }

        public final Context getContext() {
            return this.context;
        }

        /**
         * Finds the title, radio, description and icon once. Each lookup throws through
         * checkExpressionValueIsNotNull if the layout lacks that id, so a wrong layout fails when
         * the holder is created rather than at bind.
         */
        public OptionViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");

            View child = view.findViewById(2131297101/*R.id.textItem*/);
            Intrinsics.checkExpressionValueIsNotNull(child,
                                                     "view.findViewById(R.id.textItem)");

            this.titleView = (TextView)child;

            child = view.findViewById(2131296927/*R.id.radioUnlockMethod*/);
            Intrinsics.checkExpressionValueIsNotNull(child,
                                                     "view.findViewById(R.id.radioUnlockMethod)");

            this.radioButton = (RadioButton)child;

            child = view.findViewById(2131297102/*R.id.textItemDescription*/);
            Intrinsics.checkExpressionValueIsNotNull(child,
                                                     "view.findViewById(R.id.textItemDescription)");

            this.descriptionView = (TextView)child;

            child = view.findViewById(2131296693/*R.id.imageUnlockIcon*/);
            Intrinsics.checkExpressionValueIsNotNull(child,
                                                     "view.findViewById(R.id.imageUnlockIcon)");

            this.iconView = (ImageView)child;
            // The view's context is kept for the ContextCompat.getColor calls in onBindViewHolder.
            Context viewContext = view.getContext();
            Intrinsics.checkExpressionValueIsNotNull(viewContext,
                                                     "view.context");

            this.context = viewContext;
        }
    }
}
