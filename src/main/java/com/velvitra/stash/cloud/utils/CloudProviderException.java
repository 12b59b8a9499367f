package com.velvitra.stash.cloud.utils;

/**
 * Checked exception whose only payload is a TypeError category; no message or cause is set.
 */
public class CloudProviderException extends Exception {

    private TypeError mTypeError;

    public CloudProviderException(TypeError typeError) {
        this.mTypeError = typeError;
    }

    public TypeError getTypeError() {
        return mTypeError;
    }

    public enum TypeError {
        NETWORK,
        REMOVE_PART,
        REMOVE_THUMB
    }

}
