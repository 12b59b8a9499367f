/*
 * Collects device, install, account and attribution details into named profile values for the
 * ProfileProvider base class. refresh() first fills three nested JSON objects through
 * addDeviceInfo, addInstallInfo and addAuthInfo. It then writes each scalar value and finally
 * those three objects, serialized to text, each under a single key. Every write goes through
 * putProfileValue, which turns a ProfileKey into its stored name. getRequiredKeys and
 * getOptionalKeys split the enum into two key lists using the static primaryKeys and excludedKeys
 * sets.
 */
package com.velvitra.stash.analytics.bi;

import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import com.velvitra.stash.account.auth.Provider;
import com.velvitra.stash.authentication.AuthenticationController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppEnv;
import unnamed.ProfileProvider;
import unnamed.ReportUtils;
import unnamed.SharedPreferencesHelper;

public class VelviTraUserProfile extends ProfileProvider {
    private static final String logTag = VelviTraUserProfile.class.getSimpleName();
    /**
     * Holds the 13 keys that getRequiredKeys reports; being a HashSet, its iteration order, and so
     * the order of that list, does not follow the enum's declaration order.
     */
    private static final Set<ProfileKey> primaryKeys = new HashSet<>();
    /**
     * Has the same entries as primaryKeys except OS_VERSION; getOptionalKeys leaves these out, so
     * OS_VERSION is reported by both key lists.
     */
    private static final Set<ProfileKey> excludedKeys = new HashSet<>();

    static {

        primaryKeys.add(ProfileKey.VELVITRA_ID);
        primaryKeys.add(ProfileKey.IMEI);
        primaryKeys.add(ProfileKey.SERIAL);
        primaryKeys.add(ProfileKey.APP_VERSION);
        primaryKeys.add(ProfileKey.CID);
        primaryKeys.add(ProfileKey.GAID);
        primaryKeys.add(ProfileKey.DEVICE_MODEL);
        primaryKeys.add(ProfileKey.DEVICE_MANUFACTURER);
        primaryKeys.add(ProfileKey.SCREEN_SIZE);
        primaryKeys.add(ProfileKey.OS_VERSION);
        primaryKeys.add(ProfileKey.PUBLISHER);
        primaryKeys.add(ProfileKey.CAMPAIGN);
        primaryKeys.add(ProfileKey.SUB_PUBLISHER);

        excludedKeys.add(ProfileKey.VELVITRA_ID);
        excludedKeys.add(ProfileKey.IMEI);
        excludedKeys.add(ProfileKey.SERIAL);
        excludedKeys.add(ProfileKey.APP_VERSION);
        excludedKeys.add(ProfileKey.CID);
        excludedKeys.add(ProfileKey.GAID);
        excludedKeys.add(ProfileKey.DEVICE_MODEL);
        excludedKeys.add(ProfileKey.DEVICE_MANUFACTURER);
        excludedKeys.add(ProfileKey.SCREEN_SIZE);
        excludedKeys.add(ProfileKey.PUBLISHER);
        excludedKeys.add(ProfileKey.CAMPAIGN);
        excludedKeys.add(ProfileKey.SUB_PUBLISHER);
    }

    /**
     * The three objects last as long as the instance; each refresh writes the same field names
     * again, so put replaces earlier values, while a field not written in a later pass (the auth
     * fields when no provider is signed in) keeps its old value.
     */
    private JSONObject deviceData = new JSONObject();
    private JSONObject installData = new JSONObject();
    private JSONObject extraData = new JSONObject();

    public VelviTraUserProfile(Context context) {
        super(context);
    }

    /**
     * getKey returns the name each value is stored under; constants built with no argument use
     * their own enum name, so CONNECTION_TYPE is stored as "CONNECTION_TYPE" while OS_VERSION is
     * stored as "os".
     */
    public enum ProfileKey {
        OS_VERSION("os"),
        CONNECTION_TYPE,
        LANGUAGE,
        COUNTRY,
        PUSH_REQ_ID,
        SIM_CODE,
        MCC,
        MNC,
        ACCEPTED_TERMS,
        LAST_UPDATE,
        LAST_OPEN_ENGAGEMENT,
        DEVICE,
        INSTALL_DATA,
        EXTRA_ATTRS,
        APP_VERSION("version"),
        IMEI("imei"),
        CID("channel"),
        GAID("gaid"),
        DEVICE_MODEL("model"),
        DEVICE_MANUFACTURER("manufacturer"),
        SCREEN_SIZE("density"),
        PUBLISHER("pub"),
        SUB_PUBLISHER("subpub"),
        CAMPAIGN("camp"),
        VELVITRA_ID("psafeid"),
        SERIAL("serial");

        private String mKey;

        ProfileKey() {
            mKey = name();
        }

        ProfileKey(String key) {
            mKey = key;
        }

        public String getKey() {
            return mKey;
        }
    }

    /**
     * Stores under key.getKey() rather than the enum name, so VELVITRA_ID is written as "psafeid";
     * a null key throws NullPointerException.
     */
    public void putProfileValue(ProfileKey key, String value) {
        this.setProfileValue(key.getKey(), value);
    }

    @Override
    public void refresh() {
        // Flags this method to StrictMode's custom slow-call detection; it does not block or
        // change the work below.
        StrictMode.noteSlowCall("refreshSync");

        // Without resources the method returns before writing anything, so values from an earlier
        // refresh stay as they were.
        if (this.context.getResources() == null) {
            return;
        }

        // The three builders share one try, so a JSONException in one skips the builders after it,
        // yet the scalar values below are still written and each object is serialized with
        // whatever it holds.
        try {
            addDeviceInfo();
            addInstallInfo();
            addAuthInfo();
        } catch (JSONException e) {
            Log.e(logTag, "", e);
        }

        this.putProfileValue(ProfileKey.VELVITRA_ID, this.profileInfo.getVelvitraId());
        this.putProfileValue(ProfileKey.IMEI, this.profileInfo.getImei());
        this.putProfileValue(ProfileKey.SERIAL, this.profileInfo.getSerial());
        this.putProfileValue(ProfileKey.GAID, this.profileInfo.getGaid());
        this.putProfileValue(ProfileKey.DEVICE_MANUFACTURER, this.profileInfo.getManufacturer());
        this.putProfileValue(ProfileKey.DEVICE_MODEL, this.profileInfo.getModel());
        this.putProfileValue(ProfileKey.SCREEN_SIZE, this.profileInfo.getScreenSize());
        this.putProfileValue(ProfileKey.OS_VERSION, this.profileInfo.getOsVersion());
        this.putProfileValue(ProfileKey.CONNECTION_TYPE, this.profileInfo.getConnectionType());
        // The date is turned into epoch milliseconds and formatted by ReportUtils, the same way
        // addInstallInfo formats the install date.
        this.putProfileValue(ProfileKey.LAST_UPDATE, ReportUtils.formatTimestamp(this.profileInfo.getLastUpdateDate().getTime()));
        this.putProfileValue(ProfileKey.LANGUAGE, this.profileInfo.getLanguage());
        this.putProfileValue(ProfileKey.APP_VERSION, this.profileInfo.getAppVersion());
        this.putProfileValue(ProfileKey.COUNTRY, this.profileInfo.getCountry());
        this.putProfileValue(ProfileKey.SIM_CODE, this.profileInfo.getSimCode());
        this.putProfileValue(ProfileKey.MCC, this.profileInfo.getMcc());
        this.putProfileValue(ProfileKey.MNC, this.profileInfo.getMnc());
        // String.valueOf turns the channel id from AppEnv into text before it is stored.
        this.putProfileValue(ProfileKey.CID, String.valueOf(AppEnv.getCid(this.context)));

        // These read the same stored publisher and campaign that addInstallInfo copied into
        // installData, so both values appear as top-level entries and again inside INSTALL_DATA.
        this.putProfileValue(ProfileKey.PUBLISHER, SharedPreferencesHelper.getInstance(this.context).getInstallPublisher());
        this.putProfileValue(ProfileKey.CAMPAIGN, SharedPreferencesHelper.getInstance(this.context).getInstallCampaign());
        this.putProfileValue(ProfileKey.SUB_PUBLISHER, SharedPreferencesHelper.getInstance(this.context).getInstallSubPublisher());

        /* JSONObject data */
        this.putProfileValue(ProfileKey.DEVICE, deviceData.toString());
        // Serialized after the builders ran, so each entry holds the objects' state from this
        // pass.
        this.putProfileValue(ProfileKey.INSTALL_DATA, installData.toString());
        this.putProfileValue(ProfileKey.EXTRA_ATTRS, extraData.toString());
    }

    /**
     * Fills DEVICE with short field names; numeric values go through String.valueOf and are stored
     * as strings, so a RAM value of 4096 becomes "4096", and the device type is stored as its id.
     */
    private void addDeviceInfo() throws JSONException {
        deviceData.put("type", String.valueOf(this.profileInfo.getDeviceType().id));
        deviceData.put("manuf", this.profileInfo.getManufacturer());
        deviceData.put("model", this.profileInfo.getModel());
        deviceData.put("screen", this.profileInfo.getScreenSize());
        deviceData.put("ram", String.valueOf(this.profileInfo.getRam()));
        deviceData.put("storage", String.valueOf(this.profileInfo.getStorage()));
        deviceData.put("free", String.valueOf(this.profileInfo.getFreeStorage()));
    }

    private void addInstallInfo() throws JSONException {
        installData.put("install", ReportUtils.formatTimestamp(this.profileInfo.getInstallDate().getTime()));
        installData.put("publisher", SharedPreferencesHelper.getInstance(this.context).getInstallPublisher());
        installData.put("campaign", SharedPreferencesHelper.getInstance(this.context).getInstallCampaign());
    }

    /**
     * Adds the provider id as "pl", plus gender, age and email from AuthenticationController, only
     * when a sign-in provider exists; with no provider extraData is left untouched.
     */
    private void addAuthInfo() throws JSONException {
        final Provider prov = AuthenticationController.getInstance().getProvider(this.context);

        if (prov == null) {
            return;
        }
        extraData.put("pl", prov.getId());
        extraData.put("gender", AuthenticationController.getInstance().getGender(this.context));
        extraData.put("age", AuthenticationController.getInstance().getAge(this.context));
        extraData.put("email", AuthenticationController.getInstance().getEmail(this.context));
    }

    @Override
    public List<String> getRequiredKeys() {
        // Built anew on each call, so callers may change the list without touching primaryKeys.
        final List<String> keys = new ArrayList<>();

        for (final ProfileKey key : primaryKeys) {
            keys.add(key.getKey());
        }

        return keys;
    }

    @Override
    public List<String> getOptionalKeys() {
        final List<String> keys = new ArrayList<>();

        // Walks the enum in declaration order, so the result is stable: 26 constants minus the 12
        // excluded leaves 14 keys, starting "os", "CONNECTION_TYPE", "LANGUAGE".
        for (final ProfileKey key : ProfileKey.values()) {
            if (!excludedKeys.contains(key)) {
                keys.add(key.getKey());
            }
        }

        return keys;
    }
}
