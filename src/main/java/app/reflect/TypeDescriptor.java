/*
 * Describes a Java type by its JVM descriptor string together with a TypeKind, and builds method
 * descriptors from such types. Constants cover the primitives, void, Object and String. fromClass
 * maps primitive classes to those shared constants and builds a new descriptor for any other
 * class. Each constructor call links the descriptor to one TypeCache per kind through a shared
 * pool, and equality depends on the descriptor string alone.
 */
package app.reflect;

import java.util.HashMap;

import constant.TypeCache;
import types.TypeKind;

public final class TypeDescriptor<T> {
  public static final TypeDescriptor<Boolean> BOOLEAN = new TypeDescriptor<>(TypeKind.BOOLEAN);
  public static final TypeDescriptor<Byte> BYTE = new TypeDescriptor<>(TypeKind.BYTE);
  public static final TypeDescriptor<Character> CHAR = new TypeDescriptor<>(TypeKind.CHAR);
  public static final TypeDescriptor<Double> DOUBLE = new TypeDescriptor<>(TypeKind.DOUBLE);
  public static final TypeDescriptor<Float> FLOAT = new TypeDescriptor<>(TypeKind.FLOAT);
  public static final TypeDescriptor<Integer> INT = new TypeDescriptor<>(TypeKind.INT);
  public static final TypeDescriptor<Long> LONG = new TypeDescriptor<>(TypeKind.LONG);
  public static final TypeDescriptor<Short> SHORT = new TypeDescriptor<>(TypeKind.SHORT);
  public static final TypeDescriptor<Void> VOID = new TypeDescriptor<>(TypeKind.VOID);
  public static final TypeDescriptor<Object> OBJECT = new TypeDescriptor<>(TypeKind.OBJECT);
  public static final TypeDescriptor<String> STRING = new TypeDescriptor<>(TypeKind.STRING);
  /**
   * Lookup table used by fromClass so that a primitive class yields the shared constant instead of
   * a new instance; void.class is included because Class.isPrimitive is also true for it.
   */
  public static final HashMap PRIMITIVE_TYPES = new HashMap<>();

  public final String name;
  public final TypeCache interned;
  public final TypeKind kind;

  static {
    PRIMITIVE_TYPES.put(boolean.class, TypeDescriptor.BOOLEAN);
    PRIMITIVE_TYPES.put(byte.class, TypeDescriptor.BYTE);
    PRIMITIVE_TYPES.put(char.class, TypeDescriptor.CHAR);
    PRIMITIVE_TYPES.put(double.class, TypeDescriptor.DOUBLE);
    PRIMITIVE_TYPES.put(float.class, TypeDescriptor.FLOAT);
    PRIMITIVE_TYPES.put(int.class, TypeDescriptor.INT);
    PRIMITIVE_TYPES.put(long.class, TypeDescriptor.LONG);
    PRIMITIVE_TYPES.put(short.class, TypeDescriptor.SHORT);
    PRIMITIVE_TYPES.put(void.class, TypeDescriptor.VOID);
  }

  public TypeDescriptor(TypeKind kind) {
    // Uses the kind's own descriptor string as the name, so the constants are named by their
    // TypeKind.
    this(kind.descriptor, kind);
  }

  /**
   * Both arguments must be non-null; either null raises NullPointerException before any field is
   * set.
   */
  public TypeDescriptor(final String descriptor, final TypeKind kind) {
    if (descriptor == null) {
      throw null;
    }
    if (kind == null) {
      throw null;
    }
    name = descriptor;
    this.kind = kind;

    TypeCache created = new TypeCache(kind);
    // putIfAbsent keeps the first cache stored for a kind, so every descriptor of that kind shares
    // that instance; when a cache already exists, the newly built one is dropped.
    final TypeCache existing = (TypeCache) TypeCache.POOL.putIfAbsent(kind, created);
    interned = existing != null ? existing : created;
  }

  public static <T> TypeDescriptor<T> fromClass(final Class<T> type) {
    if (type.isPrimitive()) {
      return (TypeDescriptor<T>) PRIMITIVE_TYPES.get(type);
    }

    // Array classes already carry descriptor form in getName, e.g. String[] gives
    // "[Ljava/lang/String;" after the dot replacement, while a plain class such as String becomes
    // "Ljava/lang/String;" through the wrapping below.
    String descriptor = type.getName().replace('.', '/');
    if (!type.isArray()) {
      descriptor = "L" + descriptor + ";";
    }

    TypeKind kind = null;
    try {
      if (descriptor.equals("V")) {
        kind = TypeKind.VOID;
      }
    } catch (NullPointerException e) {
      throw new NullPointerException("descriptor == null");
    }
    if (kind == null) {
      // The kind is derived from the finished descriptor string.
      kind = TypeKind.fromDescriptor(descriptor);
    }

    return new TypeDescriptor<>(descriptor, kind);
  }

  public <R> MethodDescriptor<T, R> createMethod(
      final TypeDescriptor<R> returnType, final String methodName, final TypeDescriptor<?>... types) {
    // The TypeList copies the varargs array, so changing that array afterwards does not alter the
    // method descriptor.
    return new MethodDescriptor<>(this, returnType, methodName, new TypeList(types));
  }

  @Override
  public boolean equals(Object obj) {
    // Only the descriptor string is compared, so two instances with equal names are equal whatever
    // their kind; hashCode follows the same rule.
    return obj instanceof TypeDescriptor && ((TypeDescriptor<?>) obj).name.equals(name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  public String toString() {
    return name;
  }
}
