/*
 * Binds one feature row of a RecyclerView list: title, description, status icon, warning text, an
 * info or arrow icon pair and a feature tag image. Each bind method looks up its view in itemView
 * by id on every call, so the holder keeps no references between binds. Row clicks go to the
 * FeatureClickListener given at construction, carrying the adapter position. bindStatus drives the
 * private icon and warning helpers, which must run in the order it uses for the warning to be both
 * visible and filled in.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velvitra.stash.widgets.SafeImageView;

import unnamed.PrivacyContract.FeatureItemContract.FeatureItemView;
import unnamed.PrivacyContract.FeatureItemContract.FeatureItemView.FeatureClickListener;
import unnamed.PrivacyContract.PrivacyManagerRepository.PrivacyItem;
import unnamed.PrivacyContract.PrivacyManagerRepository.PrivacyItem.PrivacyItemAll;
import unnamed.PrivacyContract.PrivacyManagerRepository.PrivacyItem.PrivacyItemNamed;
import unnamed.PrivacyContract.PrivacyManagerRepository.PrivacyItem.PrivacyItemNone;

public final class MoreFeatureViewHolder extends RecyclerView.ViewHolder implements FeatureItemView {

    /**
     * Parameters are null-checked after super, so a null view fails in the RecyclerView.ViewHolder
     * constructor first.
     */
    public MoreFeatureViewHolder(View view, final FeatureClickListener clickListener) {
        super(view);

        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(clickListener, "clickListener");

        // The position is read at click time, so it follows moves in the adapter; RecyclerView
        // returns NO_POSITION (-1) when the holder is not bound to a position.
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                clickListener.onFeatureClicked(MoreFeatureViewHolder.this.getAdapterPosition());
            }
        });
    }

    @Override
    public void bindTitle(@StringRes int stringRes) {
        // The text goes through getString, which resolves the resource with the itemView's context
        // before setting it.
        AppCompatTextView titleView = (AppCompatTextView) this.itemView.findViewById(ResourceIds2.ViewIds.title);
        Intrinsics.checkExpressionValueIsNotNull(titleView, "itemView.title");
        titleView.setText(this.getString(stringRes));
    }

    @Override
    public void bindDescription(@StringRes int stringRes) {
        // Same lookup and resolve path as bindTitle, writing to the description view.
        AppCompatTextView descriptionView = (AppCompatTextView) this.itemView.findViewById(ResourceIds2.ViewIds.description);
        Intrinsics.checkExpressionValueIsNotNull(descriptionView, "itemView.description");
        descriptionView.setText(this.getString(stringRes));
    }

    @Override
    public void bindStatus(PrivacyItem status) {
        // Each of the three known PrivacyItem kinds gets its own drawable; any other kind leaves
        // the icon and warning as they were from the previous bind.
        Intrinsics.checkParameterIsNotNull(status, "status");

        // PrivacyItemAll and PrivacyItemNone both hide the warning, so a recycled row that earlier
        // showed a named warning gets it cleared.
        if (status instanceof PrivacyItemAll) {
            this.showStatusIcon(2131230987);
            this.hideWarning();
        } else if (status instanceof PrivacyItemNone) {
            this.showStatusIcon(2131230986);
            this.hideWarning();
        } else if (status instanceof PrivacyItemNamed) {
            this.showStatusIcon(2131230988);
            // Visibility is set before the text because showWarning only sets text and never
            // changes visibility.
            this.showWarningView();
            PrivacyItem.PrivacyItemNamed privacyItem = (PrivacyItemNamed) status;
            // The feature name is passed into a formatted string resource, so the warning shows
            // text around the name, not the name alone.
            this.showWarning(privacyItem.getFeatureName());
        }
    }

    @Override
    public void collapse() {
        // Collapsing hides the info icon and shows the arrow; expand does the opposite, so exactly
        // one of the two is visible after either call.
        SafeImageView infoView = (SafeImageView) this.itemView.findViewById(ResourceIds2.ViewIds.info);
        Intrinsics.checkExpressionValueIsNotNull(infoView, "itemView.info");
        infoView.setVisibility(View.GONE);
        SafeImageView arrowView = (SafeImageView) this.itemView.findViewById(ResourceIds2.ViewIds.arrow);
        Intrinsics.checkExpressionValueIsNotNull(arrowView, "itemView.arrow");
        arrowView.setVisibility(View.VISIBLE);
    }

    @Override
    public void expand() {
        // Mirror of collapse: the info icon becomes visible and the arrow is removed from layout
        // with GONE.
        SafeImageView infoView = (SafeImageView) this.itemView.findViewById(ResourceIds2.ViewIds.info);
        Intrinsics.checkExpressionValueIsNotNull(infoView, "itemView.info");
        infoView.setVisibility(View.VISIBLE);
        SafeImageView arrowView = (SafeImageView) this.itemView.findViewById(ResourceIds2.ViewIds.arrow);
        Intrinsics.checkExpressionValueIsNotNull(arrowView, "itemView.arrow");
        arrowView.setVisibility(View.GONE);
    }

    @Override
    public void hideFeatureTag() {
        // GONE removes the tag from layout, so the row does not reserve space for it.
        SafeImageView featureTagView = (SafeImageView) this.itemView.findViewById(ResourceIds2.ViewIds.featureTag);
        Intrinsics.checkExpressionValueIsNotNull(featureTagView, "itemView.featureTag");
        featureTagView.setVisibility(View.GONE);
    }

    @Override
    public void showFeatureTagPremium() {
        // The tag is made visible first and then given its drawable; the view is looked up a
        // second time for the drawable, which reaches the same view by id.
        SafeImageView featureTagView = (SafeImageView) this.itemView.findViewById(ResourceIds2.ViewIds.featureTag);
        Intrinsics.checkExpressionValueIsNotNull(featureTagView, "itemView.featureTag");
        featureTagView.setVisibility(View.VISIBLE);
        SafeImageView featureTagView1 = (SafeImageView) this.itemView.findViewById(ResourceIds2.ViewIds.featureTag);
        View itemView = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
        // The drawable is loaded through AppCompatResources with the itemView's context, so it
        // resolves against that context's theme.
        featureTagView1.setImageDrawable(AppCompatResources.getDrawable(itemView.getContext(), 2131231138));
    }

    @Override
    public void showFeatureTagLocked() {
        // Same steps as showFeatureTagPremium, differing only in the drawable resource set on the
        // tag.
        SafeImageView featureTagView = (SafeImageView) this.itemView.findViewById(ResourceIds2.ViewIds.featureTag);
        Intrinsics.checkExpressionValueIsNotNull(featureTagView, "itemView.featureTag");
        featureTagView.setVisibility(View.VISIBLE);
        SafeImageView featureTagView1 = (SafeImageView) this.itemView.findViewById(ResourceIds2.ViewIds.featureTag);
        View itemView = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
        featureTagView1.setImageDrawable(AppCompatResources.getDrawable(itemView.getContext(), 2131231167));
    }

    /**
     * Unlike the other lookups, the status icon view is used without a null check before
     * setImageDrawable.
     */
    private final void showStatusIcon(@DrawableRes int drawable) {
        SafeImageView statusIconView = (SafeImageView) this.itemView.findViewById(ResourceIds2.ViewIds.statusIcon);
        View itemView = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
        statusIconView.setImageDrawable(AppCompatResources.getDrawable(itemView.getContext(), drawable));
    }

    private final void showWarning(String warning) {
        AppCompatTextView warningView = (AppCompatTextView) this.itemView.findViewById(ResourceIds2.ViewIds.warning);
        Intrinsics.checkExpressionValueIsNotNull(warningView, "itemView.warning");
        View itemView = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
        Context context = itemView.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "itemView.context");
        // The warning string resource is formatted with the given name as its single format
        // argument.
        warningView.setText((CharSequence) context.getResources().getString(2131755740, new Object[] {warning}));
    }

    private final void showWarningView() {
        AppCompatTextView warningView = (AppCompatTextView) this.itemView.findViewById(ResourceIds2.ViewIds.warning);
        Intrinsics.checkExpressionValueIsNotNull(warningView, "itemView.warning");
        warningView.setVisibility(View.VISIBLE);
    }

    /**
     * Only visibility changes; the previous warning text stays in the view until the next
     * showWarning.
     */
    private final void hideWarning() {
        AppCompatTextView warningView = (AppCompatTextView) this.itemView.findViewById(ResourceIds2.ViewIds.warning);
        Intrinsics.checkExpressionValueIsNotNull(warningView, "itemView.warning");
        warningView.setVisibility(View.GONE);
    }

    /**
     * Resolves the id through the itemView's context resources; a missing resource id makes
     * getString throw Resources.NotFoundException.
     */
    private final String getString(@StringRes int resId) {
        View itemView = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
        Context context = itemView.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "itemView.context");
        String res = context.getResources().getString(resId);
        Intrinsics.checkExpressionValueIsNotNull(res, "itemView.context.resources.getString(resId)");
        return res;
    }
}
