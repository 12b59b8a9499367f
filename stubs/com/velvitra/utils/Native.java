// Stand-in for the maker's native library (libnative, class com.velvitra.utils.Native), which
// cannot be had: its cipher and key live only in that library. Without it no data can be
// encrypted, so the call fails the way a missing cipher does, and callers take their error path.
package com.velvitra.utils;

import java.security.GeneralSecurityException;

public final class Native {

    private Native() {
    }

    public static byte[] f3(byte[] in) throws GeneralSecurityException {
        throw new GeneralSecurityException("The native cipher library is not available");
    }
}
