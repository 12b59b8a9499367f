/*
 * Holds one purchase's client, attribution, product, price and token details as a serializable
 * record. Equality and hashing use only the token, so collections such as PurchaseStorage's queue
 * treat two records with the same token as one purchase, and two records with null tokens as
 * equal. The stored flag is transient, so it is not written out and reads back as false. New
 * records start with clientPlatform "android", type "subscription" and an empty features list.
 */
package com.velvitra.billing.backend;

import java.io.Serializable;
import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PurchaseData implements Serializable {
    /**
     * Static holder for an instance of a class with no members of its own.
     */
    public static final Companion Companion = new Companion(null);
    private String advertisingId;
    private String appsflyerId;
    private String clientCountry;
    private String clientLanguage;
    private String clientName;
    private String currencyCode;
    private long currencyPriceMicros;
    /**
     * Never null, since setFeatures rejects null; starts empty rather than null.
     */
    private ArrayList<String> features = new ArrayList<>();
    private int clientVersion;
    private String clientPlatform = "android";
    private String productId;
    private String velvitraId;
    /**
     * Sole identity key for equals and hashCode; changing it while the record sits in a hash-based
     * collection leaves it under the old hash and unreachable.
     */
    private String token;
    private String type = "subscription";
    /**
     * Transient, so serialization skips it and a deserialized record always starts with false
     * here.
     */
    private transient boolean stored;

    public final String getClientName() {
        return this.clientName;
    }

    public final void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public final int getClientVersion() {
        return this.clientVersion;
    }

    public final void setClientVersion(int clientVersion) {
        this.clientVersion = clientVersion;
    }

    public final String getClientPlatform() {
        return this.clientPlatform;
    }

    public final void setClientPlatform(String clientPlatform) {
        // Rejects null with an exception, which keeps the "android" default or a later value
        // non-null.
        Intrinsics.checkNotNullParameter(clientPlatform, "<set-?>");
        this.clientPlatform = clientPlatform;
    }

    public final String getClientLanguage() {
        return this.clientLanguage;
    }

    public final void setClientLanguage(String clientLanguage) {
        this.clientLanguage = clientLanguage;
    }

    public final String getClientCountry() {
        return this.clientCountry;
    }

    public final void setClientCountry(String clientCountry) {
        this.clientCountry = clientCountry;
    }

    public final String getAppsflyerId() {
        return this.appsflyerId;
    }

    public final void setAppsflyerId(String appsflyerId) {
        this.appsflyerId = appsflyerId;
    }

    public final String getAdvertisingId() {
        return this.advertisingId;
    }

    public final void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public final String getVelvitraId() {
        return this.velvitraId;
    }

    public final void setVelvitraId(String velvitraId) {
        this.velvitraId = velvitraId;
    }

    public final String getProductId() {
        return this.productId;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(String type) {
        // Same null rejection as the platform setter, so type is never null.
        Intrinsics.checkNotNullParameter(type, "<set-?>");
        this.type = type;
    }

    public final long getCurrencyPriceMicros() {
        return this.currencyPriceMicros;
    }

    public final void setCurrencyPriceMicros(long currencyPriceMicros) {
        this.currencyPriceMicros = currencyPriceMicros;
    }

    public final String getCurrencyCode() {
        return this.currencyCode;
    }

    public final void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public final String getToken() {
        return this.token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns the live list, not a copy, so additions by callers change this record.
     */
    public final ArrayList<String> getFeatures() {
        return this.features;
    }

    public final void setFeatures(ArrayList<String> features) {
        Intrinsics.checkNotNullParameter(features, "<set-?>");
        this.features = features;
    }

    public final boolean getStored() {
        return this.stored;
    }

    public final void setStored(boolean stored) {
        this.stored = stored;
    }

    /**
     * Example: records with token "t1" but different productId values compare equal; other fields
     * are ignored.
     */
    public boolean equals(Object obj) {
        return (obj instanceof PurchaseData) && Intrinsics.areEqual(this.token, ((PurchaseData) obj).token);
    }

    public int hashCode() {
        String token = this.token;
        // A null token hashes to 0, matching equals, which treats two null tokens as equal.
        return token != null ? token.hashCode() : 0;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Only delegates to the private constructor; the marker argument is ignored.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
