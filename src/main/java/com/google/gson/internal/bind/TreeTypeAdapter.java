/*
 * Converts values of one type through JsonSerializer and JsonDeserializer callbacks by way of a
 * JsonElement tree: write builds a tree with the serializer and streams it out, and read parses
 * the next value into a tree and hands it to the deserializer. When either callback is null, that
 * direction falls back to the adapter Gson finds after skipping the skipPast factory. That adapter
 * is looked up lazily and cached in delegate. The inner GsonContextImpl gives both callbacks a way
 * back into the same Gson instance for nested values.
 */
package com.google.gson.internal.bind;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public final class TreeTypeAdapter<T> extends TypeAdapter<T> {

    /**
     * Package-visible; every GsonContextImpl call is routed to this instance, so nested values use
     * its registered adapters.
     */
    final Gson gson;

    private final JsonSerializer<T> serializer;
    private final JsonDeserializer<T> deserializer;
    private final TypeToken<T> typeToken;
    private final TypeAdapterFactory skipPast;
    /**
     * Created once per adapter and reused for every call; it keeps no state of its own beyond the
     * outer gson.
     */
    private final TreeTypeAdapter<T>.GsonContextImpl context = new GsonContextImpl();

    /**
     * Null until the first read or write that needs the fallback; passing skipPast to
     * getDelegateAdapter makes the lookup resolve past that factory rather than returning to it.
     */
    private TypeAdapter<T> delegate;

    public TreeTypeAdapter(JsonSerializer<T> serializer, JsonDeserializer<T> deserializer,
            Gson gson, TypeToken<T> typeToken, TypeAdapterFactory skipPast) {
        this.serializer = serializer;
        this.deserializer = deserializer;
        this.gson = gson;
        this.typeToken = typeToken;
        this.skipPast = skipPast;
    }

    // Looks up the fallback adapter once and caches it.
    private TypeAdapter<T> delegate() {
        TypeAdapter<T> d = delegate;
        // The lookup runs only while delegate is null, so a null result is tried again on the next call.
        return d != null ? d : (delegate = gson.getDelegateAdapter(skipPast, typeToken));
    }

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        if (serializer == null) {
            delegate().write(out, value);
        } else if (value == null) {
            out.nullValue();
        } else {
            JsonElement result = serializer.serialize(value, typeToken.getType(), context);
            Streams.write(result, out);
        }
    }

    @Override
    public T read(JsonReader in) throws IOException {
        if (deserializer == null) {
            return delegate().read(in);
        }
        JsonElement value = Streams.parse(in);
        // A JSON null is turned into null before the deserializer runs, mirroring write, so the
        // deserializer only sees non-null trees.
        if (value.isJsonNull()) {
            return null;
        }
        return deserializer.deserialize(value, typeToken.getType(), context);
    }

    private final class GsonContextImpl implements JsonDeserializationContext, JsonSerializationContext {
        @Override
        public JsonElement serialize(Object src) {
            return gson.toJsonTree(src);
        }

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc) {
            return gson.toJsonTree(src, typeOfSrc);
        }

        /**
         * The cast is unchecked: R is whatever the caller expects, and a mismatch only shows up as
         * a ClassCastException where the result is used.
         */
        @SuppressWarnings("unchecked")
        @Override
        public <R> R deserialize(JsonElement json, Type typeOfT) {
            return (R) gson.fromJson(json, typeOfT);
        }
    }
}
