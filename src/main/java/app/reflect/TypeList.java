/*
 * Holds an ordered, copied list of type descriptors with a TypeSignature filled from their kinds;
 * lists compare element by element on descriptor name.
 */
package app.reflect;

import java.util.Arrays;

import types.TypeSignature;

public final class TypeList {
  public final app.reflect.TypeDescriptor<?>[] types;
  public final TypeSignature signature;

  public TypeList(app.reflect.TypeDescriptor<?>[] types) {
    this.types = types.clone();
    signature = new TypeSignature(types.length);

    for (int i = 0; i < types.length; i++) {
      // Slot i of the signature holds the kind of entry i; a null element throws here.
      signature.set(i, types[i].kind);
    }
  }

  public boolean equals(Object obj) {
    return obj instanceof TypeList && Arrays.equals(((TypeList) obj).types, types);
  }

  public int hashCode() {
    return Arrays.hashCode(types);
  }

  /**
   * Joins descriptor names with ", "; an empty list gives an empty string.
   */
  public String toString() {
    StringBuilder buffer = new StringBuilder();
    for (int i = 0; i < types.length; i++) {
      if (i > 0) {
        buffer.append(", ");
      }
      buffer.append(types[i]);
    }

    return buffer.toString();
  }
}
