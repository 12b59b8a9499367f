/*
 * Derives country and language codes from the telephony network and the default Locale. The
 * country code prefers the SIM network's ISO code and falls back to the locale's country. The
 * language code picks the first match from a short supported list and otherwise defaults to
 * English.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class LocaleUtil {
    public static String getCountryCode(Context context) {

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm != null ? tm.getNetworkCountryIso() : null;

        if (!TextUtils.isEmpty(countryCode)) {
            // Uppercasing with Locale.US keeps the result ASCII whatever the device locale is.
            // Under a Turkish default, for example, "tr" would otherwise uppercase with a dotted
            // capital I.
            return countryCode.toUpperCase(Locale.US);
        }

        return Locale.getDefault().getCountry().toUpperCase(Locale.US);
    }

    public static String getLanguageCode() {
        String[] supportedLanguages = {"pt", "en", "es"};
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // For a pt_BR locale the language "pt" matches the first entry, so "pt" is returned. A
        // de_DE locale matches nothing and falls through to "en".
        String languageCountry = locale.getLanguage() + "_" + locale.getCountry();

        for (String s : supportedLanguages) {
            if (language.equals(s) || languageCountry.equals(s)) {
                return s;
            }
        }

        return "en";
    }

    /**
     * True only when getLanguageCode resolves to "pt", so any Portuguese locale counts, whatever
     * its country.
     */
    public static boolean isPortuguese() {

        String language = "pt";
        String locale = getLanguageCode();

        return TextUtils.equals(language, locale);
    }
}
