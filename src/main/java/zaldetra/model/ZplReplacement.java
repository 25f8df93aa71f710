/*
 * Holds a literal target and replacement pair and applies a list of them to ZPL text. replacement
 * runs the rules in list order, each on the result of the one before, so a later rule can match
 * text that an earlier rule produced. When debugging is on, the rules are logged first.
 * DeserializerList lets Jackson read a List<ZplReplacement>.
 */
package zaldetra.model;

import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.type.TypeReference;

import zaldetra.utils.Jsons;
import zaldetra.utils.Log;

public class ZplReplacement {

    @JsonSerialize
    public String target;
    @JsonSerialize
    public String replacement;

    public ZplReplacement() {
    }

    public ZplReplacement(String target, String replacement) {
        this.target = target;
        this.replacement = replacement;
    }

    @Override
    public String toString() {
        return String.format("'%s' => '%s'", target, replacement);
    }

    /**
     * Reemplaza sobre el texto zpl utilizando las reglas rules
     */
    public static String replacement(
            List<ZplReplacement> rules,
            String zpl
    ) {
        if (Log.isDebug()) {
            Log.d("replacement");
        }
        // reglas de reemplazo
        if (rules.isEmpty()) {
            return zpl;
        }
        String result = zpl;
        if (Log.isDebug()) {
            StringBuilder d = new StringBuilder("rules:[");
            for (ZplReplacement rule : rules) {
                d.append(rule).append("\n");
            }
            d.append("]");
            Log.d(d.toString());
        }
        for (ZplReplacement rule : rules) {
            // String.replace swaps every literal occurrence; for example, the rules "A"->"B" and
            // then "B"->"C" turn "AB" into "CC".
            result = result.replace(rule.target, rule.replacement);
        }
        return result;
    }

    public static class DeserializerList extends Jsons.Deserializer<List<ZplReplacement>> {

        TypeReference<List<ZplReplacement>> type = new TypeReference<List<ZplReplacement>>() {
        };

        @Override
        public TypeReference<List<ZplReplacement>> type() {
            return type;
        }

    }

}
