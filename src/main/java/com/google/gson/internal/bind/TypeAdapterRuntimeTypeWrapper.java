/*
 * Wraps the adapter chosen for a declared type, so that a write can switch to the adapter for the
 * value's actual class while a read always uses the declared one. Before each write, the declared
 * type is compared with the runtime class. The wrapper then picks between the declared delegate
 * and the adapter Gson returns for the runtime type.
 */
package com.google.gson.internal.bind;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

final class TypeAdapterRuntimeTypeWrapper<T> extends TypeAdapter<T> {

  private final Gson context;
  private final TypeAdapter<T> delegate;
  private final Type type;

  TypeAdapterRuntimeTypeWrapper(Gson gson,
      TypeAdapter<T> delegate, Type declaredType) {
    this.context = gson;
    this.delegate = delegate;
    this.type = declaredType;
  }

  // Uses the value's runtime class when the declared type is Object, a type variable or a class.
  private Type getRuntimeTypeIfMoreSpecific(Type declaredType, Object value) {
    if (value != null && (declaredType == Object.class
        || declaredType instanceof TypeVariable<?>
        || declaredType instanceof Class<?>)) {
      // Example: a value declared as Object that holds a String yields String.class here.
      declaredType = value.getClass();
    }
    return declaredType;
  }

  @Override public void write(JsonWriter out, T value) throws IOException {
    TypeAdapter chosen = delegate;
    Type runtimeType = getRuntimeTypeIfMoreSpecific(type, value);
    // Identity comparison: the helper returns the same Type object when it keeps the declared type
    // (null value, or declared String holding a String), so no extra lookup is made.
    if (runtimeType != type) {
      // Gson is asked for the runtime class's adapter on every such write.
      chosen = context.getAdapter(TypeToken.get(runtimeType));
      // Keep the declared delegate when only the runtime adapter is a ReflectiveTypeAdapterFactory.Adapter
      if ((chosen instanceof ReflectiveTypeAdapterFactory.Adapter) && !(delegate instanceof ReflectiveTypeAdapterFactory.Adapter)) {
        chosen = delegate;
      }
    }
    // The raw TypeAdapter type lets the runtime adapter accept value without a cast.
    chosen.write(out, value);
  }

  @Override
  public T read(JsonReader in) throws IOException {
    return delegate.read(in);
  }
}
