/*
 * Reads a color string from a JSON field, using the fallback when the field is missing. It trims
 * blank and control characters from both ends and converts the result with Color.parseColor, which
 * throws IllegalArgumentException for an unknown color.
 */
package unnamed;

import android.graphics.Color;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

final public class JsonColorParser {
    public static final int parseColor(JSONObject $receiver, String name, String fallback) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(fallback, "fallback");
        String value = $receiver.optString(name, fallback);
        Intrinsics.checkExpressionValueIsNotNull(value, "optString(name, fallback)");
        CharSequence charSequence = value;
        // Trims characters <= ' ' from both ends before parsing
        boolean startFound$iv = false;
        int endIndex$iv = charSequence.length() - 1;
        int startIndex$iv = 0;
        // Scans forward to the first non-blank character, then backward from the end. For example,
        // with "  #FF0000 " start stops at 2 and end at 8, leaving "#FF0000". An all-blank string
        // ends with start past end, so an empty string reaches parseColor.
        while (startIndex$iv <= endIndex$iv) {
            int index$iv = startFound$iv ? endIndex$iv : startIndex$iv;
            // The test <= 32 treats the space and every control character as blank, the same rule
            // String.trim uses.
            boolean match$iv = charSequence.charAt(index$iv) <= 32;
            if (startFound$iv) {
                if (!match$iv) {
                    break;
                }
                endIndex$iv--;
                continue;
            }
            if (!match$iv) {
                startFound$iv = true;
                continue;
            }
            startIndex$iv++;
        }
        return Color.parseColor(charSequence.subSequence(startIndex$iv, endIndex$iv + 1).toString());
    }
}
