// Stand-in for Google Play services Drive (com.google.android.gms:play-services-drive), which no registry serves: builds query conditions.

package com.google.android.gms.drive.query;

public class Filters {
    public static <T> Filter eq(SearchableMetadataField<T> field, T value) {
        return new Filter("eq", field, value);
    }

    public static Filter and(Filter filter, Filter... additionalFilters) {
        Filter[] all = new Filter[additionalFilters.length + 1];
        all[0] = filter;
        System.arraycopy(additionalFilters, 0, all, 1, additionalFilters.length);
        return new Filter("and", null, null, all);
    }
}
