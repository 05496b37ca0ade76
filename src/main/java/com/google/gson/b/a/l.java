package com.google.gson.b.a;

import com.google.gson.p;
import com.google.gson.q;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.t;
import com.google.gson.u;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Adapter that writes through the serializer and reads through the deserializer when each is set,
 * and otherwise falls back to the adapter looked up from the factory and type token.
 */
public final class l<T> extends t<T> {

    final com.google.gson.e a;

    private final q<T> b;
    private final com.google.gson.i<T> c;
    private final com.google.gson.c.a<T> d;
    private final u e;
    private final l<T>.a f = new a();

    private t<T> g;

    public l(q<T> serializer, com.google.gson.i<T> deserializer,
            com.google.gson.e gson, com.google.gson.c.a<T> typeToken, u factory) {
        this.b = serializer;
        this.c = deserializer;
        this.a = gson;
        this.d = typeToken;
        this.e = factory;
    }

    // Looks up the fallback adapter once and caches it.
    private t<T> b() {
        t<T> delegate = g;
        // The lookup runs only while g is null, so a null result is tried again on the next call.
        return delegate != null ? delegate : (g = a.a(e, d));
    }

    @Override
    public void a(JsonWriter out, T value) throws IOException {
        // With no serializer the delegate also handles null values; with one, null is written as
        // JSON null and the serializer is never called with null.
        if (b == null) {
            b().a(out, value);
        } else if (value == null) {
            out.nullValue();
        } else {
            com.google.gson.j result = b.a(value, d.b(), f);
            com.google.gson.b.j.a(result, out);
        }
    }

    @Override
    public T b(JsonReader in) throws IOException {
        if (c == null) {
            return b().b(in);
        }
        com.google.gson.j value = com.google.gson.b.j.a(in);
        // A JSON null becomes a null result before the deserializer runs, so the deserializer
        // never sees a null tree.
        if (value.j()) {
            return null;
        }
        return c.a(value, d.b(), f);
    }

    private final class a implements com.google.gson.h, p {
        @Override
        public com.google.gson.j a(Object src) {
            return l.this.a.a(src);
        }

        @Override
        public com.google.gson.j a(Object src, Type typeOfSrc) {
            return l.this.a.a(src, typeOfSrc);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <R> R a(com.google.gson.j json, Type typeOfT) {
            return (R) l.this.a.a(json, typeOfT);
        }
    }
}
