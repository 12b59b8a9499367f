/*
 * Immutable value holding the six strings that describe a device conflict: device name, email,
 * hash, uuid, push token and provider id, any of which may be null. toBundle writes them under
 * fixed keys and fromBundle reads the same keys back, so a round trip gives an equal object.
 * equals and hashCode cover all six fields with null-safe comparison, and toString prints them
 * all.
 */
package unnamed;

import android.os.Bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceConflictData {

    /**
     * Single holder for the fromBundle factory; the static fromBundle below forwards to it.
     */
    public static final Companion Companion = new Companion(null);

    private final String deviceName;

    private final String email;

    private final String hash;

    private final String uuid;

    private final String pushToken;

    private final String providerId;

    /**
     * No checks are made: nulls are stored as given and survive toBundle and fromBundle.
     */
    public DeviceConflictData(String deviceName, String email, String hash, String uuid, String pushToken, String providerId) {
        this.deviceName = deviceName;
        this.email = email;
        this.hash = hash;
        this.uuid = uuid;
        this.pushToken = pushToken;
        this.providerId = providerId;
    }

    public final String getDeviceName() {
        return this.deviceName;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getHash() {
        return this.hash;
    }

    public final String getUuid() {
        return this.uuid;
    }

    public final String getPushToken() {
        return this.pushToken;
    }

    public final String getProviderId() {
        return this.providerId;
    }

    /**
     * Each key must match the one read in Companion.fromBundle; if one side is renamed, that field
     * silently comes back null.
     */
    public final Bundle toBundle() {

        Bundle bundle = new Bundle();

        bundle.putString("DeviceConflictData_arg_name", this.deviceName);
        bundle.putString("DeviceConflictData_arg_email", this.email);
        bundle.putString("DeviceConflictData_arg_hash", this.hash);
        bundle.putString("DeviceConflictData_arg_uuid", this.uuid);
        bundle.putString("DeviceConflictData_arg_token", this.pushToken);
        bundle.putString("DeviceConflictData_arg_provider", this.providerId);
        return bundle;
    }

    @Override
    public boolean equals(Object other) {

        if (this != other) {
            if (other instanceof DeviceConflictData) {
                DeviceConflictData that = (DeviceConflictData) other;
                // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals, so the
                // fields are compared by content.
                if (Intrinsics.areEqual(this.deviceName, that.deviceName) && Intrinsics.areEqual(this.email, that.email) && Intrinsics.areEqual(this.hash, that.hash) && Intrinsics.areEqual(this.uuid, that.uuid) && Intrinsics.areEqual(this.pushToken, that.pushToken) && Intrinsics.areEqual(this.providerId, that.providerId)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String value = this.deviceName;
        byte none = 0;
        // A null field contributes 0, which agrees with equals treating two nulls as equal.
        int deviceNameHash = value != null ? value.hashCode() : 0;
        value = this.email;
        int emailHash = value != null ? value.hashCode() : 0;
        value = this.hash;
        int hashHash = value != null ? value.hashCode() : 0;
        value = this.uuid;
        int uuidHash = value != null ? value.hashCode() : 0;
        value = this.pushToken;
        int pushTokenHash = value != null ? value.hashCode() : 0;
        value = this.providerId;
        int providerIdHash;
        if (value != null) {
            providerIdHash = value.hashCode();
        } else {
            providerIdHash = none;
        }

        // Folds the fields in declaration order with multiplier 31, wrapping on int overflow.
        // Example: all fields null gives 0; only deviceName "a" (hash 97) gives 97 × 31^5 =
        // 2777027647, which wraps to -1517939649.
        return ((((deviceNameHash * 31 + emailHash) * 31 + hashHash) * 31 + uuidHash) * 31 + pushTokenHash) * 31 + providerIdHash;
    }

    @Override
    public String toString() {
        return "DeviceConflictData(deviceName=" + this.deviceName + ", email=" + this.email + ", hash=" + this.hash + ", uuid=" + this.uuid + ", pushToken=" + this.pushToken + ", providerId=" + this.providerId + ")";
    }

    public static DeviceConflictData fromBundle(Bundle bundle) {
        return Companion.fromBundle(bundle);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Ignores the marker argument and only delegates to the private constructor, so the outer
         * class can create its single instance.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * A key missing from the bundle reads as null, so a partly filled bundle still builds an
         * object with those fields null.
         */
        public final DeviceConflictData fromBundle(Bundle bundle) {
            String deviceName = bundle.getString("DeviceConflictData_arg_name");
            String email = bundle.getString("DeviceConflictData_arg_email");
            String hash = bundle.getString("DeviceConflictData_arg_hash");
            String uuid = bundle.getString("DeviceConflictData_arg_uuid");
            String token = bundle.getString("DeviceConflictData_arg_token");
            String provider = bundle.getString("DeviceConflictData_arg_provider");
            return new DeviceConflictData(deviceName, email, hash, uuid, token, provider);
        }
    }
}
