package com.velvitra.notificationfactory;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONObject;

import unnamed.TemplateProcessor;

/**
 * One text variant of a configured notification, keyed by its tag: title, description, call to
 * action and a Base64 vector icon. Tags in the texts are filled by a {@link TemplateProcessor}.
 */
public class NotificationContent implements Parcelable {
    private final String tag;
    private String title;
    private String description;
    private String cta;
    private final String iconBase64;

    public NotificationContent(String tag, String title, String description, String cta, String iconBase64) {
        this.tag = tag;
        this.title = title;
        this.description = description;
        this.cta = cta;
        this.iconBase64 = iconBase64;
    }

    /** Builds a content from its object in the "contents" of a notification; null when the title is missing. */
    public static class Parser {
        private final String tag;
        private final JSONObject json;

        public Parser(String tag, JSONObject json) {
            this.tag = tag;
            this.json = json;
        }

        public NotificationContent parse() {
            try {
                // Title is required: getString throws when it is absent, and the catch turns that
                // into null. Description, call to action and icon default to empty strings.
                return new NotificationContent(tag, json.getString("title"), json.optString("description", ""),
                        json.optString("cta", ""), json.optString("icon", ""));
            } catch (Exception ex) {
                Log.d("NotificationFactory", "FAILED: Notification content error!", ex);
                return null;
            }
        }
    }

    /**
     * Rewrites the texts in place, so a second call renders text that was already rendered. The
     * tag and icon stay as parsed.
     */
    public void updateTags(TemplateProcessor processor, Bundle extras) {
        title = processor.render(title, extras);
        description = processor.render(description, extras);
        cta = processor.render(cta, extras);
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCta() {
        return cta;
    }

    public String getIconBase64() {
        return iconBase64;
    }

    /**
     * Reads in the same order writeToParcel writes. Changing one order without the other shifts
     * every field.
     */
    protected NotificationContent(Parcel in) {
        tag = in.readString();
        title = in.readString();
        description = in.readString();
        cta = in.readString();
        iconBase64 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeString(tag);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(cta);
        dest.writeString(iconBase64);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContent> CREATOR = new Creator<NotificationContent>() {
        @Override
        public NotificationContent createFromParcel(Parcel in) {
            return new NotificationContent(in);
        }

        @Override
        public NotificationContent[] newArray(int size) {
            return new NotificationContent[size];
        }
    };
}
