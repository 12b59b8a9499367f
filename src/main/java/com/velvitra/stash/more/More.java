/*
 * Holds two enums of display data. OtherInfo pairs a numeric id with icon and title resources, and
 * Feature pairs title and description resources with two flags and a preferences key. Each enum
 * exposes a static lookup that delegates to a nested Companion, which scans values() linearly and
 * returns null when nothing matches. More itself carries no state and is reached through the
 * single instance field.
 */
package com.velvitra.stash.more;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class More
{
    /**
     * Sole instance; the private constructor prevents any other.
     */
    public static final More instance = new More();

    private More()
    {
    }

    public enum OtherInfo
    {
        HELP( 0, 2131230971, 2131755624 ),
        FAQ( 1, 2131230984, 2131755605 ),
        SHARE( 2, 2131231067, 2131755636 ),
        RATE( 3, 2131231057, 2131755635 ),
        ABOUT( 4, 2131231088, 2131755603 );

        /**
         * Built through the marker constructor; fromId delegates to it.
         */
        public static final More.OtherInfo.Companion Companion = new More.OtherInfo.Companion( null );

        private final int icon;
        /**
         * Ids currently equal each constant's ordinal, HELP 0 through ABOUT 4, but lookups read
         * this field, so reordering constants does not change what fromId returns.
         */
        private final int id;
        private final int title;

        private OtherInfo( int id, @DrawableRes int icon, @StringRes
                int title )
        {
            this.id = id;
            this.icon = icon;
            this.title = title;
        }

        public final int getIcon()
        {
            return this.icon;
        }

        public final int getId()
        {
            return this.id;
        }

        public final int getTitle()
        {
            return this.title;
        }

        public static final OtherInfo fromId( int id )
        {
            return More.OtherInfo.Companion.findById( id );
        }

        public static final class Companion
        {
            private Companion()
            {
            }

            /**
             * The marker argument is ignored; it only gives this public constructor a signature
             * distinct from the private one.
             */
            public Companion( DefaultConstructorMarker marker )
            {
                this();
            }

            /**
             * Scans in declaration order and returns the first constant whose id matches, so
             * fromId(2) yields SHARE, a duplicate id would resolve to the earlier constant, and an
             * unknown id such as 7 yields null.
             */
            public final OtherInfo findById( int id )
            {
                OtherInfo[] all;
                int count = ( all = More.OtherInfo.values() ).length;

                OtherInfo result;
                for ( int i = 0; i < count; ++i ) {
                    OtherInfo it = all[i];
                    if ( it.getId() == id ) {
                        result = it;
                        return result;
                    }
                }

                result = null;
                return result;
            }
        }
    }

    public enum Feature
    {
        /**
         * Arguments are title, description, showInfo, isPremium and preferences key; only
         * ENCRYPTION has showInfo true, and the last four constants are premium.
         */
        ENCRYPTION( 2131755613, 2131755612, true, false, "more_encryption_seen" ),
        CLOUD_BACKUP( 2131755609, 2131755608, false, false, "more_cloud_backup_seen" ),
        UNLOCK_METHODS( 2131755619, 2131755618, false, false, "more_unlock_methods_seen" ),
        INTRUDER_ALERT( 2131755617, 2131755616, false, true, "more_intruder_alert_seen" ),
        DECOY_GALLERY( 2131755611, 2131755610, false, true, "more_decoy_gallery_seen" ),
        CAMOUFLAGE( 2131755607, 2131755606, false, true, "more_camouflage_seen" ),
        HIDE_NOTIFICATIONS( 2131755615, 2131755614, false, true, "more_hide_notifications_seen" );

        public static final Feature.Companion Companion = new Feature.Companion( null );
        private final int description;
        private final boolean isPremium;
        /**
         * Preferences key string, distinct for each constant.
         */
        private final String sharedPrefFeatureSeenFlag;
        private final boolean showInfo;
        private final int title;

        private Feature( @StringRes int title, @StringRes int description, boolean showInfo, boolean isPremium,
                         String sharedPrefFeatureSeenFlag )
        {
            this.title = title;
            this.description = description;
            this.showInfo = showInfo;
            this.isPremium = isPremium;
            this.sharedPrefFeatureSeenFlag = sharedPrefFeatureSeenFlag;
        }

        public final int getDescription()
        {
            return this.description;
        }

        public final String getSharedPrefFeatureSeenFlag()
        {
            return this.sharedPrefFeatureSeenFlag;
        }

        public final boolean getShowInfo()
        {
            return this.showInfo;
        }

        public final int getTitle()
        {
            return this.title;
        }

        public final boolean isPremium()
        {
            return this.isPremium;
        }

        public static final Feature fromOrdinal( int ordinal )
        {
            return Feature.Companion.findByOrdinal( ordinal );
        }

        public static final class Companion
        {
            private Companion()
            {
            }

            public Companion( DefaultConstructorMarker marker )
            {
                this();
            }

            /**
             * Matches on ordinal(), so fromOrdinal(3) yields INTRUDER_ALERT; a negative or too
             * large value returns null instead of throwing as values()[ordinal] would.
             */
            public final Feature findByOrdinal( int ordinal )
            {
                Feature[] all;
                int count = ( all = Feature.values() ).length;

                Feature result;
                for ( int i = 0; i < count; ++i ) {
                    Feature it = all[i];
                    if ( it.ordinal() == ordinal ) {
                        result = it;
                        return result;
                    }
                }

                result = null;
                return result;
            }
        }
    }
}
