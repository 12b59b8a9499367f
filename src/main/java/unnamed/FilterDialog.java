/*
 * Bottom-anchored, full-screen, non-cancelable dialog fragment where the user picks a sort order
 * and toggles photo, video and document file types. onViewCreated builds a FilterPresenter from a
 * DialogDismisser, a FilterRepository and the listener, attaches itself as the view, and routes
 * every click to the presenter. The presenter calls back setSortBy and setTypeSelected to redraw.
 * Views are looked up through a per-instance id cache that is emptied in onDestroyView.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatButton;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.gallery.dialogs.filter.Filters;
import com.velvitra.stash.widgets.SafeImageView;

import java.util.HashMap;

public final class FilterDialog extends ConfigurableDialogFragment implements FilterContracts.FilterView {

	public static final Companion COMPANION = new Companion();

	/**
	 * Static shortcut to the companion factory. Use it instead of the constructor so the listener
	 * and the window options are set.
	 */
	public static FilterDialog newInstance(@NonNull FilterListener listener) {
		return COMPANION.newInstance(listener);
	}

	private FilterPresenter presenter;
	private FilterListener listener;
	// views looked up by id, kept until the view is destroyed
	private HashMap<Integer, View> viewCache;

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState
	) {
		// Inflates the layout without attaching it, because the dialog adds the returned root
		// itself.
		return inflater.inflate(2131492967, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A new presenter is built for each created view and attached before any click listener
		// can reach it.
		presenter = createPresenter();
		presenter.attachView(this);

		// Tints the compound drawables of the three type buttons once per created view.
		tintFilterButtons();

		((TextView) findCachedViewById(R.id.textDialogCancel))
				.setOnClickListener(view1 -> presenter.dismiss());
		((TextView) findCachedViewById(R.id.textDialogSetup))
				.setOnClickListener(view1 -> presenter.applyFilters());
		((RelativeLayout) findCachedViewById(R.id.layoutOlderImported))
				.setOnClickListener(view1 -> presenter.setSortBy(Filters.SortBy.OLDEST_IMPORTED));
		((RelativeLayout) findCachedViewById(R.id.layoutRecentImported))
				.setOnClickListener(view1 -> presenter.setSortBy(Filters.SortBy.RECENT_IMPORTED));
		((AppCompatButton) findCachedViewById(R.id.buttonFilterPhotos))
				.setOnClickListener(view1 -> presenter.toggleFileType(FileEncryptor.FILE_TYPE.PHOTO));
		((AppCompatButton) findCachedViewById(R.id.buttonFilterVideos))
				.setOnClickListener(view1 -> presenter.toggleFileType(FileEncryptor.FILE_TYPE.VIDEO));
		((AppCompatButton) findCachedViewById(R.id.buttonFilterDocuments))
				.setOnClickListener(view1 -> presenter.toggleFileType(FileEncryptor.FILE_TYPE.DOCUMENT));
	}

	@Override
	public void setSortBy(@NonNull Filters.SortBy sortBy) {
		// Only the two listed sort values change the UI. Any other value leaves both rows as they
		// were.
		switch (sortBy) {
			case OLDEST_IMPORTED:
				// The chosen row is highlighted with its check shown, and the other row is dimmed
				// with its check hidden, so after either case one check is visible.
				highlightSort((TextView) findCachedViewById(R.id.textOlderImported),
						(SafeImageView) findCachedViewById(R.id.imageOlderImportedCheck));
				dimSort((TextView) findCachedViewById(R.id.textRecentImported),
						(SafeImageView) findCachedViewById(R.id.imageRecentImportedCheck));
				break;
			case RECENT_IMPORTED:
				highlightSort((TextView) findCachedViewById(R.id.textRecentImported),
						(SafeImageView) findCachedViewById(R.id.imageRecentImportedCheck));
				dimSort((TextView) findCachedViewById(R.id.textOlderImported),
						(SafeImageView) findCachedViewById(R.id.imageOlderImportedCheck));
				break;
		}
	}

	@Override
	public void setTypeSelected(@NonNull FileEncryptor.FILE_TYPE fileType, boolean isSelected) {
		// Maps each file type to its button's selected state. Other types are ignored.
		switch (fileType) {
			case PHOTO:
				((AppCompatButton) findCachedViewById(R.id.buttonFilterPhotos)).setSelected(isSelected);
				break;
			case VIDEO:
				((AppCompatButton) findCachedViewById(R.id.buttonFilterVideos)).setSelected(isSelected);
				break;
			case DOCUMENT:
				((AppCompatButton) findCachedViewById(R.id.buttonFilterDocuments)).setSelected(isSelected);
				break;
		}
	}

	/**
	 * The dismisser closes this dialog, and the repository is built from a FakePinController and
	 * the shared preferences helper.
	 */
	private FilterPresenter createPresenter() {
		DialogDismisser dialogDismisser = new DialogDismisser(this);
		FilterRepository filterRepository =
				new FilterRepository(new FakePinController(requireContext()),
						SharedPreferencesHelper.getInstance(requireContext()));

		// The listener is set through newInstance; a recreated dialog takes it from its host when
		// the host implements it, otherwise null is passed.
		if (listener == null) {
			// The target fragment is checked before the activity, so a target that implements the
			// listener wins.
			if (getTargetFragment() instanceof FilterListener) {
				listener = (FilterListener) getTargetFragment();
			} else if (getActivity() instanceof FilterListener) {
				listener = (FilterListener) getActivity();
			}
		}
		return new FilterPresenter(dialogDismisser, filterRepository, listener);

	}

	/**
	 * Wraps each compound drawable of the three buttons and applies one color state list as its
	 * tint.
	 */
	private void tintFilterButtons() {
		AppCompatButton[] buttons = {
				(AppCompatButton) findCachedViewById(R.id.buttonFilterPhotos),
				(AppCompatButton) findCachedViewById(R.id.buttonFilterVideos),
				(AppCompatButton) findCachedViewById(R.id.buttonFilterDocuments),
		};

		for (AppCompatButton button : buttons) {
			for (Drawable drawable : button.getCompoundDrawables()) {
				// Sides without a drawable come back as null and are skipped.
				if (drawable != null) {
					DrawableCompat.setTintList(DrawableCompat.wrap(drawable),
							ContextCompat.getColorStateList(
									requireContext(),
									2131100152));
				}
			}
		}
	}

	private void highlightSort(TextView textView, ImageView imageView) {
		textView.setTextColor(ContextCompat.getColor(requireContext(), 2131099786));
		// From API 23 the context-free setTextAppearance is used. Older versions need the overload
		// that takes a context.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			textView.setTextAppearance(2131820770);
		} else {
			textView.setTextAppearance(requireContext(), 2131820770);
		}
		textView.invalidate();
		imageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Same steps as highlightSort with a different color. The check is made INVISIBLE, which keeps
	 * its space, so the row does not shift.
	 */
	private void dimSort(TextView textView, ImageView imageView) {
		textView.setTextColor(ContextCompat.getColor(requireContext(), 2131099780));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			textView.setTextAppearance(2131820770);
		} else {
			textView.setTextAppearance(requireContext(), 2131820770);
		}
		textView.invalidate();
		imageView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Caches each lookup by id. It returns null without caching while the fragment has no view,
	 * such as before onCreateView or after onDestroyView. An id that is not found is stored as
	 * null and looked up again next time.
	 */
	public View findCachedViewById(int id) {
		// The map is created lazily on the first lookup.
		if (viewCache == null) {
			viewCache = new HashMap<>();
		}
		View view = viewCache.get(id);
		if (view == null) {
			View root = getView();
			if (root == null) {
				return null;
			}
			view = root.findViewById(id);
			viewCache.put(id, view);
		}
		return view;
	}

	/**
	 * Drops cached views so a recreated view hierarchy is never served views from the old one.
	 */
	public void clearFindViewByIdCache() {
		if (viewCache != null) {
			viewCache.clear();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Runs after the view is destroyed so the cache stops holding the old views.
		clearFindViewByIdCache();
	}

	public static final class Companion {

		private Companion() {}

		/**
		 * The listener is set on the instance, not in arguments. A recreated dialog therefore
		 * finds it again through createPresenter, from its target fragment or activity.
		 */
		public final FilterDialog newInstance(@NonNull FilterListener listener) {
			FilterDialog dialog = new FilterDialog();
			dialog.listener = listener;
			dialog.setDialogCancelable(false);
			dialog.setGravity(Gravity.BOTTOM);
			dialog.setFullScreen(true);
			return dialog;
		}
	}
}
