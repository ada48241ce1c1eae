/*
 * Converts objects to and from JSON through a single Gson instance that is built in the
 * constructor with a custom Date adapter. Each public method hands its work straight to that Gson
 * instance, so every mapping done through this class uses the same Date rule. A Date is written as
 * a UTC timestamp with a four-digit year, a 'T', the time to the millisecond and a literal 'Z'.
 * Reading a date requires exactly that layout.
 */
package sas.mobile.collector;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class JsonMapper {
    private GsonBuilder gsonBuilder = null;
    private Gson gson = null;

    public JsonMapper() {
        this.gsonBuilder = new GsonBuilder();
        this.gsonBuilder.registerTypeAdapter(Date.class, new DateAdapter());
        this.gson = this.gsonBuilder.create();
    }

    /**
     * Returns Object, so callers cast the result to the type they asked for. handleMobileMessage
     * does this, for example, when it reads PushData.
     */
    public Object fromJsonReader(Reader jsonReader, Type classOfT) {
        return gson.fromJson(jsonReader, classOfT);
    }

    public Object fromJson(String json, Type classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public void toJsonWriter(Object src, Writer writer) {
        gson.toJson(src, writer);
    }

    private static class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        /**
         * The 'Z' in the pattern is a literal, not a zone field. Correct UTC output therefore
         * depends on the zone that the constructor sets.
         */
        private final DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);


        private DateAdapter() {
            // Without this line the formatter would use the device's zone and still print 'Z', so
            // written values would be shifted by the local offset.
            this.format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public synchronized Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)  {
            try {
                synchronized(format) {
                    return format.parse(json.getAsString());
                }
            } catch (ParseException parseEx) {
                // A string that does not match the full pattern, for example one missing the
                // milliseconds, is rethrown as JsonParseException with the raw text as its
                // message.
                throw new JsonParseException(json.getAsString(), parseEx);
            }
        }

        public synchronized JsonElement toDateElement(Date src, Type typeOfSrc, JsonSerializationContext context) {
            synchronized(format) {
                String dateFormatAsString = format.format(src);
                return new JsonPrimitive(dateFormatAsString);
            }
        }

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            // Delegates to toDateElement, which formats under the same locks as deserialize.
            return toDateElement(src, typeOfSrc, context);
        }
    }
}
