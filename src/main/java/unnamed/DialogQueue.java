/*
 * Holds at most one pending gallery dialog per category and shows them one at a time. showAll or
 * showNormal fill the slots by offering every GalleryDialog value of a category. offer keeps a
 * dialog only when it is valid for the context and its priority beats the one already held.
 * showNext shows the first filled slot in Category.values() order and empties it, so repeated
 * calls walk through the queue.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.velvitra.stash.gallery.dialogs.controller.Category;
import com.velvitra.stash.gallery.dialogs.controller.GalleryDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DialogQueue {

	private final Context context;
	/**
	 * An absent key and a null value both count as an empty slot.
	 */
	private final Map<Category, GalleryDialog> dialogs = new LinkedHashMap<>();

	public DialogQueue(@NonNull Context context) {
		this.context = context;
	}

	public final void showAll() {
		enqueueCategory(Category.PREMIUM);
		enqueueCategory(Category.NORMAL);
	}

	public final void showNormal() {
		enqueueCategory(Category.NORMAL);
	}

	public final void showNext(@NonNull AppCompatActivity activity) {
		for (Category category : Category.values()) {
			GalleryDialog galleryDialog = dialogs.get(category);
			if (galleryDialog != null) {
				galleryDialog.showIn(activity);
				// Putting null instead of removing keeps the key, and the next call moves on to
				// the following category.
				dialogs.put(category, null);
				return;
			}
		}
	}

	public final void offer(@NonNull GalleryDialog newGalleryDialog) {
		GalleryDialog currentGalleryDialog = dialogs.get(newGalleryDialog.getCategory());
		// An empty slot counts as priority 0, so only a priority above 0 is kept. With priority 3
		// held, an offered 3 is rejected and a 4 replaces it.
		int currentPriority = currentGalleryDialog != null ? currentGalleryDialog.getPriority() : 0;
		if (newGalleryDialog.isValid(context) && newGalleryDialog.getPriority() > currentPriority) {
			dialogs.put(newGalleryDialog.getCategory(), newGalleryDialog);
		}
	}

	public final void showIfAllowed(@NonNull AppCompatActivity activity, @NonNull GalleryDialog galleryDialog) {
		boolean isStateSaved = activity.getSupportFragmentManager().isStateSaved();
		if (galleryDialog.isValid(activity) && ActivityExtensionsKt.isActivityActive(activity) && !isStateSaved) {
			galleryDialog.showIn(activity);
			GalleryDialog currentGalleryDialog = dialogs.get(galleryDialog.getCategory());
			// Clears the slot only when this very instance is queued there, so a different queued
			// dialog of the same category survives.
			if (currentGalleryDialog == galleryDialog) {
				dialogs.put(galleryDialog.getCategory(), null);
			}
		}
	}

	private void enqueueCategory(Category category) {
		List<GalleryDialog> categoryDialogs = new ArrayList<>();
		for (GalleryDialog dialog : GalleryDialog.values()) {
			if (dialog.getCategory() == category) {
				categoryDialogs.add(dialog);
			}
		}
		for (GalleryDialog dialog : categoryDialogs) {
			offer(dialog);
		}
	}

}
