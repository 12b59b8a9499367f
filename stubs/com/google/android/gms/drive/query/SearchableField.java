// Stand-in for Google Play services Drive (com.google.android.gms:play-services-drive), which no registry serves: the fields a query can test.

package com.google.android.gms.drive.query;

public class SearchableField {
    public static final SearchableMetadataField<String> TITLE = new SearchableMetadataField<>("title");
    public static final SearchableMetadataField<Boolean> TRASHED = new SearchableMetadataField<>("trashed");
}
