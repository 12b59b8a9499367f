/*
 * Declares the interfaces between the cross-promotion carousel and its data: sources and providers
 * return per-item data by index, and Presenter is simply an ItemProvider.
 */
package com.velvitra.stash.more.crosspromo;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import java.io.Serializable;

public interface CrossPromoContract {

    public interface DataSource {
        Item.Data getItem(int i);

        int getCount();

        void clear();
    }

    public interface Item {

        /**
         * Because this extends Serializable, the fields of any implementation must themselves be
         * serializable.
         */
        public interface Data extends Serializable {
            String getPkgName();

            @DrawableRes
            int getLogo();

            @StringRes
            int getDescription();

            @StringRes
            int getButtonText();

            boolean isAppInstalled();
        }
    }

    public interface Presenter extends Provider.ItemProvider {
    }

    public interface Provider {

        public interface ItemProvider {
            Item.Data getItem(int i);

            int getCount();
        }
    }
}
