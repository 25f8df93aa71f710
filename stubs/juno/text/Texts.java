// Stand-in for the juno library's Texts, which no registry serves: only the members this program calls.
package juno.text;

import java.util.ArrayList;
import java.util.List;

public final class Texts {

    private Texts() {}

    /**
     * Splits on the literal delimiter. With keepDelim each piece keeps its delimiter at its end. A
     * trailing empty piece is dropped.
     */
    public static List<String> splitNonRegex(String text, String delim, boolean keepDelim) {
        List<String> result = new ArrayList<>();
        int from = 0;
        for (int at; (at = text.indexOf(delim, from)) >= 0; from = at + delim.length()) {
            result.add(text.substring(from, keepDelim ? at + delim.length() : at));
        }
        if (from < text.length()) {
            result.add(text.substring(from));
        }
        return result;
    }
}
