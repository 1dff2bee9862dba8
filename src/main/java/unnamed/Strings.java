/*
 * Loads a table on the first lookup, from the resource for the default locale's language or else
 * from the base "strings" resource. It then returns the value for a key, or the key itself when
 * the key is missing.
 */
package unnamed;

import java.util.HashMap;
import java.util.Locale;

/**
 * Looks up UI strings from the localized string resource.
 */
public final class Strings {

    private static HashMap<String, String> table = new HashMap<>();

    public static String getString(String key) {
        // Loading is triggered by an empty table, so a resource with no entries is read again on
        // every call.
        if (table.size() == 0) {
            Locale l = Locale.getDefault();
            String lang = l.getLanguage();

            String s;
            String baseName = "strings-";
            String name = baseName + lang;

            if (Resources.exists(name)) {
                s = Resources.readText(name);
            } else {
                s = Resources.readText("strings");
            }

            // Entries are separated by ';' and each has the form key, colon, space, quoted value;
            // a ';' inside a value would split that entry.
            for (String pair : s.split(";")) {
                if (pair.trim().length() == 0) continue;
                if (! pair.contains(": "))
                    throw new IllegalStateException("String resource has invalid format: \"" + pair + "\"");
                int keyEnd = pair.indexOf(": ");
                String k = pair.substring(0, keyEnd).trim();
                // skips the separator and the quote around the value
                String v = pair.substring(keyEnd + 2 + 1, pair.length() - 1);
                table.put(k, v);
            }
        }

        if (table.containsKey(key)) {
            return table.get(key);
        } else {
            System.out.println("Could not find string for key: " + key);
        }

        return key;
    }
}
