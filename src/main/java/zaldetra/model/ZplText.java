/*
 * Plain JSON-bound settings that Main.toPdf copies into the ZPL viewer. The defaults (dpmm 8, a 4
 * by 6 label) apply when a layout's JSON leaves a field out.
 */
package zaldetra.model;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * A layout's ZPL settings: the text put before and after the labels, the replacement rules, and
 * the printer's density and label size (inches) asked of the Labelary API.
 */
public class ZplText {

    @JsonProperty
    public String prefix = "";
    @JsonProperty
    public String suffix = "";
    /**
     * Read through ZplReplacement.DeserializerList, so the list holds ZplReplacement objects
     * rather than maps.
     */
    @JsonProperty
    @JsonDeserialize(using = ZplReplacement.DeserializerList.class)
    public List<ZplReplacement> rules = new ArrayList<>();
    @JsonProperty
    public int dpmm = 8;
    @JsonProperty
    public float width = 4;
    @JsonProperty
    public float height = 6;
}
