/*
 * Manages a filter screen's state: a set of selected file types and one sort order, loaded from a
 * FilterModel when a view attaches and written back only on apply. A view is attached with
 * attachView and detached with onDone, and every view update is skipped while none is attached.
 * attachView must run before applyFilters or setSortBy, because both read the sort order that
 * attachView loads. Both closing paths notify the optional FilterListener and then close through
 * the DismissCallback.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.gallery.dialogs.filter.Filters;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public final class FilterPresenter implements FilterContracts.FilterListener {
   private FilterContracts.FilterView view;
   private final FilterContracts.DismissCallback navigator;
   private final FilterContracts.FilterModel repository;
   private FilterListener listener;
   /**
    * A LinkedHashSet keeps the order in which types were added, so the saved list follows
    * selection order and a type can't appear twice.
    */
   private final Set<FileEncryptor.FILE_TYPE> selectedTypes;
   /**
    * Stays null until attachView loads it; reading it earlier throws the uninitialized-property
    * exception seen below.
    */
   private Filters.SortBy sortBy;

   /**
    * The listener may be null; dismiss and applyFilters then simply skip the callback.
    */
   public FilterPresenter(FilterContracts.DismissCallback navigator, FilterContracts.FilterModel repository, FilterListener listener) {
      Intrinsics.checkParameterIsNotNull(navigator, "navigator");
      Intrinsics.checkParameterIsNotNull(repository, "repository");
      this.navigator = navigator;
      this.repository = repository;
      this.listener = listener;
      this.selectedTypes = (Set)(new LinkedHashSet());
   }

   /**
    * Generic entry point from the contract, which casts its argument to FilterView; a different
    * type fails with ClassCastException.
    */
   @Override
   public void attachView(Object result) {
      this.attachView((FilterContracts.FilterView)result);
   }

   public void attachView(FilterContracts.FilterView view) {
      Intrinsics.checkParameterIsNotNull(view, "view");
      this.view = view;
      // The stored sort order is reloaded on every attach, which replaces any unsaved choice from
      // an earlier attach.
      this.sortBy = this.repository.getSortBy();
      FilterContracts.FilterView currentView = this.view;
      if (currentView != null) {
         Filters.SortBy currentSortBy = this.sortBy;
         if (currentSortBy == null) {
            Intrinsics.throwUninitializedPropertyAccessException("curSortBy");
         }

         currentView.setSortBy(currentSortBy);
      }

      Collection selected = (Collection)this.selectedTypes;
      Object savedTypes = this.repository.getSelectedTypes();
      // The saved types are added to what is already in the set rather than replacing it, so
      // toggles made before a re-attach survive, and duplicates are dropped by the set.
      selected.addAll((Collection)savedTypes);
      // The loop walks a copied list, then marks each selected type in the view. The view is
      // re-read on every pass so that a detach during the loop stops further updates.
      Iterator typeIterator = CollectionsKt.toList(this.selectedTypes).iterator();

      while(typeIterator.hasNext()) {
         FileEncryptor.FILE_TYPE type = (FileEncryptor.FILE_TYPE)typeIterator.next();
         currentView = this.view;
         if (currentView != null) {
            currentView.setTypeSelected(type, true);
         }
      }

   }

   @Override
   public void onDone() {
      // After detaching, toggles and sort changes still update the presenter's state, but nothing
      // is shown until a view attaches again.
      this.view = (FilterContracts.FilterView)null;
   }

   /**
    * Closes without saving: the set and sort order are not written to the repository, so the
    * stored filters stay as they were.
    */
   public void dismiss() {
      FilterListener currentListener = this.listener;
      if (currentListener != null) {
         currentListener.onDismiss();
      }

      this.navigator.close();
   }

   /**
    * Toggling flips membership. For example, if IMAGE is selected, a call removes it and unticks
    * it; a second call adds it back and ticks it again.
    */
   public void toggleFileType(FileEncryptor.FILE_TYPE fileType) {
      Intrinsics.checkParameterIsNotNull(fileType, "fileType");
      FilterContracts.FilterView currentView;
      if (this.selectedTypes.contains(fileType)) {
         this.selectedTypes.remove(fileType);
         currentView = this.view;
         if (currentView != null) {
            currentView.setTypeSelected(fileType, false);
         }
      } else {
         this.selectedTypes.add(fileType);
         currentView = this.view;
         if (currentView != null) {
            currentView.setTypeSelected(fileType, true);
         }
      }

   }

   /**
    * Saves in this order: types first, then sort order, then notifies the listener, then closes.
    * If attachView never ran, the types are written and then the sort check throws before anything
    * else happens.
    */
   public void applyFilters() {
      this.repository.saveSelectedTypes(CollectionsKt.toList(this.selectedTypes));
      FilterContracts.FilterModel model = this.repository;
      Filters.SortBy currentSortBy = this.sortBy;
      if (currentSortBy == null) {
         Intrinsics.throwUninitializedPropertyAccessException("curSortBy");
      }

      model.saveSortBy(currentSortBy);
      FilterListener currentListener = this.listener;
      if (currentListener != null) {
         currentListener.onApply();
      }

      this.navigator.close();
   }

   /**
    * Requires attachView to have run first. Passing the current value does nothing, so the view is
    * redrawn only on a real change.
    */
   public void setSortBy(Filters.SortBy sortBy) {
      Intrinsics.checkParameterIsNotNull(sortBy, "sortBy");
      Filters.SortBy currentSortBy = this.sortBy;
      if (currentSortBy == null) {
         Intrinsics.throwUninitializedPropertyAccessException("curSortBy");
      }

      if (currentSortBy != sortBy) {
         this.sortBy = sortBy;
         FilterContracts.FilterView currentView = this.view;
         if (currentView != null) {
            Filters.SortBy newSortBy = this.sortBy;
            if (newSortBy == null) {
               Intrinsics.throwUninitializedPropertyAccessException("curSortBy");
            }

            currentView.setSortBy(newSortBy);
         }
      }
   }
}
