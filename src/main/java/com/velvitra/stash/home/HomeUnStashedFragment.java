/*
 * Home screen fragment that shows stash statistics on a three-ring progress bar with three labels,
 * and opens the gallery picker from an add button. When the view is created and on each resume, a
 * posted task sizes the labels from the bar's measured width. It then asks the file controller for
 * current counts and sizes, saves them, writes the labels, and animates each ring from zero to its
 * percentage.
 */
package com.velvitra.stash.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.OnClick;

import com.velvitra.stash.BaseFragment;
import com.velvitra.stash.R;
import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.widgets.TripleCircleProgressBar;

import unnamed.BoundsListener;
import unnamed.GalleryPickerDialog;
import unnamed.SettingsStore;

public class HomeUnStashedFragment extends BaseFragment {

    private TripleCircleProgressBar progressBar;
    private TextView stashedCountText;
    private TextView freeCountText;
    private TextView totalCountText;
    private ImageView addButton;

    /**
     * Shared controller obtained once in onCreate, before any view exists, and used by every stats
     * refresh.
     */
    private StashFileController fileController;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileController = StashFileController.getInstance(getContext());
    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_unstashed, container, false);

        progressBar = view.findViewById(R.id.progress);
        stashedCountText = view.findViewById(R.id.text_stashed);
        freeCountText = view.findViewById(R.id.text_free);
        totalCountText = view.findViewById(R.id.text_total);
        addButton = view.findViewById(R.id.btn_add);
        // Clicks go through openAddDialog, which does nothing while the activity is not usable.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openAddDialog();
            }
        });

        return view;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On first display this call and the one in onResume both run, so bounds are requested
        // twice.
        refreshStats(view);
    }

    @Override public void onResume() {
        super.onResume();
        // refreshStats returns at once if getView() gives null.
        refreshStats(getView());
    }

    private void refreshStats(View view) {
        if (view == null)
            return;

        // Posted so the progress bar has been measured before the labels are laid out
        view.post(new Runnable() {
            @Override public void run() {
                adjustTextLayout();
                fileController.requestBounds(new BoundsListener() {
                    @Override public void onBoundsChanged(int stashedCount, int freeCount,
                        int totalCount, int stashedSize, int freeSize, int totalSize,
                        int totalRemovedCount) {
                        // The answer can arrive after the user has left. Without this check,
                        // getString and the view updates would run on a detached or finishing
                        // fragment.
                        if (getActivity() == null || getActivity().isFinishing())
                            return;
                        SettingsStore.saveBounds(getContext(), stashedCount, freeCount, totalCount, stashedSize,
                            freeSize, totalSize, totalRemovedCount);

                        stashedCountText.setText(
                            Html.fromHtml(String.format(getString(R.string.stash_bound_number), stashedCount, stashedSize)));
                        freeCountText.setText(
                            Html.fromHtml(String.format(getString(R.string.free_bound_number), freeCount, freeSize)));
                        totalCountText.setText(
                            Html.fromHtml(String.format(getString(R.string.total_bound_number), totalCount, totalSize)));

                        // The rings are zeroed before animating, so each refresh replays the
                        // animation from empty rather than from the last value.
                        progressBar.setPercent(0, 0);
                        progressBar.setPercent(1, 0);
                        progressBar.setPercent(2, 0);

                        // Each ring animates to count over size as a percentage over 3000 ms. The
                        // float cast keeps the fraction, so 30 of 120 gives 25.0 rather than 0. A
                        // size of 0 gives Infinity or NaN rather than an exception.
                        progressBar.setPercentAnimated(0, (float) stashedCount / stashedSize * 100, 3000);
                        progressBar.setPercentAnimated(1, (float) freeCount / freeSize * 100, 3000);
                        progressBar.setPercentAnimated(2, (float) totalCount / totalSize * 100, 3000);
                    }
                });
            }
        });
    }

    private void adjustTextLayout() {
        int ringWidth = progressBar.getRingWidth();
        // Each label gets half of the bar's measured width, which is only known after the layout
        // pass that refreshStats waits for.
        int textWidth = progressBar.getMeasuredWidth() / 2;

        ViewGroup.MarginLayoutParams labelParams = (ViewGroup.MarginLayoutParams) stashedCountText.getLayoutParams();
        // Shifts the first label by minus half the ring spacing plus half the ring width, using
        // integer division. With spacing 20 and width 12 this gives -10 + 6 = -4 pixels.
        labelParams.topMargin = -progressBar.getRingSpacing() / 2 + ringWidth / 2;
        labelParams.width = textWidth;
        stashedCountText.setLayoutParams(labelParams);

        ViewGroup.MarginLayoutParams percentParams = (ViewGroup.MarginLayoutParams) freeCountText.getLayoutParams();
        percentParams.width = textWidth;
        freeCountText.setLayoutParams(percentParams);

        percentParams = (ViewGroup.MarginLayoutParams) totalCountText.getLayoutParams();
        percentParams.width = textWidth;
        totalCountText.setLayoutParams(percentParams);
    }

    @OnClick public void openAddDialog() {
        if (!isActivityUsable())
            return;
        GalleryPickerDialog.show(getFragmentManager());
    }

}
