// Stand-in for Google Play services Drive (com.google.android.gms:play-services-drive), which no registry serves: the metadata of an item to
// create or change.

package com.google.android.gms.drive;

public final class MetadataChangeSet {
    private final String title;
    private final Boolean starred;

    private MetadataChangeSet(String title, Boolean starred) {
        this.title = title;
        this.starred = starred;
    }

    public String getTitle() {
        return title;
    }

    public Boolean isStarred() {
        return starred;
    }

    public static class Builder {
        private String title;
        private Boolean starred;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setStarred(boolean starred) {
            this.starred = starred;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title, starred);
        }
    }
}
