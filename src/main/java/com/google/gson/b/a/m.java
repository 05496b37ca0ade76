package com.google.gson.b.a;

import com.google.gson.c.a;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.t;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Write-side wrapper that may swap the declared delegate for an adapter of the value's runtime
 * type; reads always use the declared delegate.
 */
final class m<T> extends t<T> {

  private final com.google.gson.e a_4;
  private final t<T> b;
  private final Type c;

  m(com.google.gson.e gson,
      t<T> delegate, Type declaredType) {
    this.a_4 = gson;
    this.b = delegate;
    this.c = declaredType;
  }

  // Uses the value's runtime class when the declared type is Object, a type variable or a class.
  private Type a(Type declaredType, Object value) {
    // A null value keeps the declared type, so null is written by the declared delegate.
    if (value != null && (declaredType == Object.class
        || declaredType instanceof TypeVariable<?>
        || declaredType instanceof Class<?>)) {
      declaredType = value.getClass();
    }
    return declaredType;
  }

  @Override public void a(JsonWriter out, T value) throws IOException {
    t chosen = b;
    Type runtimeType = a(c, value);
    // The runtime adapter is looked up only when the runtime type differs from the declared one.
    if (runtimeType != c) {
      chosen = a_4.a(a.a(runtimeType));
      // Keep the declared delegate when only the runtime adapter is an i.a
      if ((chosen instanceof i.a) && !(b instanceof i.a)) {
        chosen = b;
      }
    }
    chosen.a(out, value);
  }

  @Override
  public T b(JsonReader in) throws IOException {
    return b.b(in);
  }
}
