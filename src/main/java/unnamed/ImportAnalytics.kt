/*
 * Reports a successful file import to two analytics channels and to the install tracker. A single
 * map holding the origin, option and file count is sent both as a BI event and as the
 * protected_files event.
 */
package unnamed

import android.content.Context
import com.velvitra.stash.analytics.InstallTracker
import com.velvitra.stash.analytics.bi.BiEvent
import com.velvitra.stash.data.StashItemInfo
import com.velvitra.stash.encrypt.FileEncryptor
import com.velvitra.stash.gallery.GalleryActivity

class ImportAnalytics(context: Context) : AnalyticsTracker2(context) {

    fun trackImport(
        list: List<StashItemInfo>?,
        type: GalleryActivity.ImportType,
        origin: GalleryActivity.ImportActionOrigin
    ) {
        val bundle = HashMap<String, Any>()
        bundle["import_origin"] = type.toString().lowercase()
        bundle["option"] = resolveOption(list ?: emptyList(), type, origin)
        // A null list counts as 0 files.
        bundle["files_count"] = list?.size ?: 0

        trackBiEvent(BiEvent.VAULT_GALLERY__PROTECT_FILES_SUCCESS, bundle)
        trackEvent("protected_files", bundle)

        InstallTracker.getInstance(getContext()).trackProtectedFiles()
    }

    private fun resolveOption(
        list: List<StashItemInfo>,
        type: GalleryActivity.ImportType,
        origin: GalleryActivity.ImportActionOrigin
    ): String {
        return when {
            // Only the first item's type is checked. Example: VIDEO gives record_video. With an
            // empty list this branch is skipped, so a non-EXTERNAL type yields media_creation.
            origin == GalleryActivity.ImportActionOrigin.MEDIA_CREATION && list.isNotEmpty() -> when (list[0].fileType) {
                FileEncryptor.FILE_TYPE.PHOTO -> "take_photo"
                FileEncryptor.FILE_TYPE.VIDEO -> "record_video"
                else -> ""
            }
            type == GalleryActivity.ImportType.EXTERNAL -> ""
            else -> origin.name.lowercase()
        }
    }
}
