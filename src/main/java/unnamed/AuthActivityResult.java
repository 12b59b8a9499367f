/*
 * Immutable value holding an activity result's request code, result code and Intent, with equality
 * and hash over all three.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;

public final class AuthActivityResult {
    private final int requestCode;
    private final int resultCode;
    private final Intent data;

    public AuthActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public final int getRequestCode() {
        return this.requestCode;
    }

    public final int getResultCode() {
        return this.resultCode;
    }

    public final Intent getData() {
        return this.data;
    }

    /**
     * Equal when both codes match and the Intents are equal by Intrinsics.areEqual.
     */
    @Override
    public boolean equals(Object other) {
        if(this != other) {
            if(other instanceof AuthActivityResult) {
                AuthActivityResult that = (AuthActivityResult)other;
                // The ints are compared directly; Intrinsics.areEqual counts two null Intents as
                // equal and otherwise calls Intent.equals.
                if((this.requestCode == that.requestCode?1:0) != 0 && (this.resultCode == that.resultCode?1:0) != 0 && Intrinsics.areEqual(this.data, that.data)) {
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
        // Example: with requestCode 1, resultCode 2 and a null Intent, the hash is (1*31+2)*31 =
        // 1023.
        int hash = (this.requestCode * 31 + this.resultCode) * 31;
        Intent data = this.data;
        // A null Intent adds 0, which matches equals treating two nulls as the same.
        return hash + (data != null?data.hashCode():0);
    }

    @Override
    public String toString() {
        return "AuthResultData(requestCode=" + this.requestCode + ", resultCode=" + this.resultCode + ", data=" + this.data + ")";
    }
}
