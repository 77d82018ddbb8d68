package common.util.text;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Text of place names in a form that compares without case, accents or dashes.
 */
public final class LocationText {
    public static String normalise(String text) {
        if (text == null) {
            return "";
        }
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        // Example: "Gare de l’Est" and "gare-de-l'est" both become "gare de l est".
        return plain.replaceAll("[\\s\\-–'’]+", " ").trim().toLowerCase(Locale.ROOT);
    }
}
