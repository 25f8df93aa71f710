/*
 * Provides the one Jackson mapper the program shares, and a small file store built on it. A Dao
 * keeps every record of one type as a JSON array in one file named after the type, reading the
 * whole file on each call and rewriting it on each save. Records carry their type name, so the
 * array reads back into the right subclass, and an id that save uses to choose between replacing
 * and adding. Deserializer lets an annotated field be read with its full generic type.
 */
package zaldetra.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.annotate.JsonTypeName;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;
import org.codehaus.jackson.type.TypeReference;

/**
 * The program's one ObjectMapper, and the JSON store of its records.
 */
public class Jsons extends ObjectMapper {

    private static final Jsons INSTANCE = new Jsons();

    public static Jsons get() {
        return INSTANCE;
    }

    private Jsons() {}

    /**
     * A list that can still grow, unlike Arrays.asList.
     */
    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * Base of the stored records. Each is written with its @JsonTypeName as "@type"; the id tells a
     * saved record apart from the others in its file.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
    public abstract static class Model {

        @JsonProperty
        public String id;
    }

    /**
     * Keeps the records of one type in &lt;its @JsonTypeName&gt;.json under dir.
     */
    public static class Dao<T extends Model> {

        private final String name;
        private final JavaType listType;
        private File dir;

        public Dao(Class<T> type) {
            // The type must carry @JsonTypeName; without it, getAnnotation returns null and this
            // line throws a NullPointerException.
            this.name = type.getAnnotation(JsonTypeName.class).value();
            // A List of the given type, so readValue returns typed records rather than maps.
            this.listType = get().getTypeFactory().constructCollectionType(List.class, type);
        }

        public Dao<T> setDir(File dir) {
            this.dir = dir;
            return this;
        }

        /**
         * setDir must come first; with dir null, the file resolves against the working directory.
         */
        public File file() {
            return new File(dir, name + ".json");
        }

        /**
         * No file yet gives an empty list.
         */
        public List<T> all() throws IOException {
            File file = file();
            return file.exists() ? get().<List<T>>readValue(file, listType) : new ArrayList<>();
        }

        public T first() throws IOException {
            List<T> all = all();
            return all.isEmpty() ? null : all.get(0);
        }

        /**
         * Replaces the saved record with the same id; a record without one gets an id and is added.
         */
        public void save(T record) throws IOException {
            // Reads the current file each time, so records saved through other calls are kept.
            List<T> all = all();
            if (record.id == null) {
                record.id = UUID.randomUUID().toString();
            }
            int i = 0;
            // A linear search by id: with ids a and b, record b stops at i=1 and replaces it,
            // while record c reaches the end and is appended.
            while (i < all.size() && !record.id.equals(all.get(i).id)) {
                i++;
            }
            if (i < all.size()) {
                all.set(i, record);
            } else {
                all.add(record);
            }
            writeObjects(all);
        }

        public void writeObjects(List<T> records) throws IOException {
            get().writerWithType(listType).writeValue(Archivo.file(file()), records);
        }
    }

    /**
     * Reads a field as type(), for fields whose generic type Jackson can't see.
     */
    public abstract static class Deserializer<T> extends JsonDeserializer<T> {

        public abstract TypeReference<T> type();

        @Override
        public T deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            // type() is asked on every call, so the subclass decides the full type, for example
            // List<PdfCut>.
            return jp.readValueAs(type());
        }
    }
}
