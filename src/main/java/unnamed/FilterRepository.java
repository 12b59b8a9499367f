/*
 * Stores the gallery filter choices in shared preferences: the selected file types as an ordinal
 * string, and the sort order as an int ordinal. Every read and write picks its key by asking
 * FakePinController whether a fake-PIN session is active, so the two kinds of session keep
 * separate filters. FilterPresenter reads these values on attach and writes them on apply.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.gallery.dialogs.filter.Filters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class FilterRepository implements FilterContracts.FilterModel {
   private final FakePinController pinController;
   private final SharedPreferencesHelper prefs;
   /**
    * The companion object has no members here and only gives the class a shared static instance.
    */
   public static final FilterRepository.Companion companion = new FilterRepository.Companion((DefaultConstructorMarker)null);

   public FilterRepository(FakePinController fakePINController, SharedPreferencesHelper sharedPrefHelper) {
      Intrinsics.checkParameterIsNotNull(fakePINController, "fakePINController");
      Intrinsics.checkParameterIsNotNull(sharedPrefHelper, "sharedPrefHelper");
      this.pinController = fakePINController;
      this.prefs = sharedPrefHelper;
   }

   // Stored as the types' ordinals, each followed by ';'.
   @Override
   public void saveSelectedTypes(List<? extends FileEncryptor.FILE_TYPE> filters) {
      Intrinsics.checkParameterIsNotNull(filters, "filters");
      // Example: types with ordinals 2 and 0, in that order, are saved as "2;0;". An empty list
      // saves an empty string.
      StringBuilder builder = new StringBuilder();
      Iterator typeIterator = filters.iterator();

      while(typeIterator.hasNext()) {
         FileEncryptor.FILE_TYPE type = (FileEncryptor.FILE_TYPE)typeIterator.next();
         builder.append(type.ordinal());
         builder.append(";");
      }

      this.prefs.putString(this.filtersKey(), builder.toString());
   }

   @Override
   public List<FileEncryptor.FILE_TYPE> getSelectedTypes() {
      List list = (List)(new ArrayList());
      String saved = this.prefs.getStringOrDefault(this.filtersKey(), "");
      Intrinsics.checkExpressionValueIsNotNull(saved, "saved");
      Iterable tokens = (Iterable)StringsKt.split((CharSequence)saved, new String[]{";"}, false, 0);
      Collection nonEmptyTokens = (Collection)(new ArrayList());
      Iterator tokenIterator = tokens.iterator();

      while(tokenIterator.hasNext()) {
         Object token = tokenIterator.next();
         if (((CharSequence)(String)token).length() != 0) {
            nonEmptyTokens.add(token);
         }
      }

      List parts = (List)nonEmptyTokens;
      Iterable partsIterable = (Iterable)parts;
      Collection results = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(partsIterable, 10)));
      Iterator partIterator = partsIterable.iterator();

      while(partIterator.hasNext()) {
         Object item = partIterator.next();
         String it = (String)item;
         boolean added = list.add(FileEncryptor.FILE_TYPE.fromOrdinal(Integer.parseInt(it)));
         results.add(added);
      }

      parts = (List)results;
      return list;
   }

   @Override
   public void saveSortBy(Filters.SortBy sortBy) {
      Intrinsics.checkParameterIsNotNull(sortBy, "sortBy");
      this.prefs.putInt(this.sortByKey(), sortBy.ordinal());
   }

   @Override
   public Filters.SortBy getSortBy() {
      // With nothing saved, the value defaults to 0, which picks the constant at ordinal 0. A
      // stored ordinal with no matching constant ends the loop and returns RECENT_IMPORTED.
      int saved = this.prefs.getInt(this.sortByKey(), 0);
      Filters.SortBy[] values = Filters.SortBy.values();
      int index = 0;

      for(int count = values.length; index < count; ++index) {
         Filters.SortBy type = values[index];
         if (type.ordinal() == saved) {
            return type;
         }
      }

      return Filters.SortBy.RECENT_IMPORTED;
   }

   /**
    * A separate key is used during a fake-PIN session, so filters chosen there never overwrite the
    * normal session's filters.
    */
   private final String filtersKey() {
      return this.pinController.isFakePinSession() ? "share_pref_gallery_filters_fake_session" : "share_pref_gallery_filters";
   }

   /**
    * Sort order is split by session in the same way as the type filters.
    */
   private final String sortByKey() {
      return this.pinController.isFakePinSession() ? "share_pref_sort_by_fake" : "share_pref_sort_by";
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
