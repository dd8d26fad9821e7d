/*
 * Maps country codes, as Locale.getCountry() returns them, to display names in the default locale.
 * The map is built from every available locale when the class loads. Lookups use the code exactly
 * as given, so they are case-sensitive and an unknown code returns null.
 */
package app.ads;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CountryNames {

    private static Map<String, String> countryNames = buildCountryMap();

    public static String getCountryName(String countryCode) {
        if (countryNames == null)
            countryNames = buildCountryMap();
        return countryNames.get(countryCode);
    }

    /**
     * Several locales can share one country and put the same key more than once. The later put
     * wins, but both give the same name because getDisplayCountry() uses the default locale.
     */
    private static Map<String, String> buildCountryMap() {
        Map<String, String> map = new HashMap<>();

        // Create the map using all available country codes in terms of the default locale
        for (Locale locale : Locale.getAvailableLocales()) {
            String countryCode = locale.getCountry();
            if (TextUtils.isEmpty(countryCode))
                continue;
            map.put(countryCode, locale.getDisplayCountry());
        }

        return map;
    }
}
