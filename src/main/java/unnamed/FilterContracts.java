/*
 * Groups the interfaces of the filter dialog: a close callback, a model that reads and saves the
 * sort order and selected file types, and a view that renders both.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.gallery.dialogs.filter.Filters;

import java.util.List;

public interface FilterContracts {

	interface DismissCallback {
		void close();
	}

	interface FilterListener extends Callback {}

	interface FilterModel {
		@NonNull Filters.SortBy getSortBy();
		void saveSortBy(@NonNull Filters.SortBy sortBy);
		@NonNull List<FileEncryptor.FILE_TYPE> getSelectedTypes();
		void saveSelectedTypes(@NonNull List<? extends FileEncryptor.FILE_TYPE> types);
	}

	interface FilterView {
		void setSortBy(@NonNull Filters.SortBy sortBy);
		void setTypeSelected(@NonNull FileEncryptor.FILE_TYPE fileType, boolean isSelected);
	}
}
