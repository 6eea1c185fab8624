/*
 * Reaches a class loaded by name at runtime purely through reflection. The constructor loads that
 * class and reads two static int constants from it. invokeMethod resolves a method by name and
 * parameter types, remembers it in two parallel lists, then calls it on the given target object.
 * updateCocktail wraps one such call with a null Bundle. Lookup and invocation failures are
 * printed or logged rather than thrown, yielding null or the default 1.
 */
package app.cocktail;

import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;


public final class CocktailBarReflection {

    /**
     * Set lazily by getInstance; nothing else here assigns it.
     */
    public static CocktailBarReflection instance;
    /**
     * Stays null when the class cannot be loaded, which makes getStaticIntField return 1 and makes
     * invokeMethod skip the method lookup.
     */
    public Class managerClass = null;

    public int policyGeneral;
    public int categoryGlobal;

    /**
     * Parallel to methodCache: the key at index i names the Method at index i. Both lists are
     * appended only in cacheMethod, under the methodKeys lock.
     */
    public final ArrayList methodKeys = new ArrayList();
    public final ArrayList methodCache = new ArrayList();


    /**
     * Synchronized on the class, so two threads making the first call cannot each create a
     * separate instance.
     */
    public synchronized static CocktailBarReflection getInstance() {
        if (CocktailBarReflection.instance == null) {
            CocktailBarReflection.instance = new CocktailBarReflection();
        }

        return CocktailBarReflection.instance;
    }

    public CocktailBarReflection() {
        try {
            managerClass = Class.forName("com.samsung.android.cocktailbar.CocktailBarManager");
        } catch (ClassNotFoundException e) {
            System.err.println("com.samsung.android.cocktailbar.CocktailBarManager Unable to load class " + e);
        }
        if (managerClass == null) {
            Log.d("AbstractBaseReflection", "There's no class.");
        } else {

            // Read only once the class has loaded; otherwise both fields keep Java's default of 0,
            // not the fallback of 1.
            policyGeneral = getStaticIntField("COCKTAIL_DISPLAY_POLICY_GENERAL");
            categoryGlobal = getStaticIntField("COCKTAIL_CATEGORY_GLOBAL");

        }
    }

    /**
     * Tries the declared field first, forcing access so non-public fields are readable. It then
     * falls back to getField, which also finds inherited public fields.
     */
    public final int getStaticIntField(String fieldName) {
        Object fieldValue = null;
        if (managerClass != null && !fieldName.isEmpty()) {
            try {
                Field field = this.managerClass.getDeclaredField(fieldName);
                field.setAccessible(true);
                fieldValue = field.get(null);
            } catch (NoSuchFieldException declaredError) {
                try {
                    fieldValue = this.managerClass.getField(fieldName).get(null);
                } catch (NoSuchFieldException noFieldError) {
                    System.err.println("com.samsung.android.cocktailbar.CocktailBarManager No field " + noFieldError);
                } catch (IllegalAccessException accessError) {
                    System.err.println("com.samsung.android.cocktailbar.CocktailBarManager IllegalAccessException encountered get "
                            + fieldName + accessError);
                }
            } catch (IllegalAccessException accessError) {
                System.err.println("com.samsung.android.cocktailbar.CocktailBarManager IllegalAccessException encountered get " + fieldName + accessError);
            }
        } else {
            Log.d("com.samsung.android.cocktailbar.CocktailBarManager", "Cannot get static value : ".concat(fieldName));
        }

        // A missing class, an empty name, a missing field or an access error all leave fieldValue
        // null and give 1. A found value is unboxed to int.
        return fieldValue != null ? (int) fieldValue : 1;
    }

    /**
     * The result is the invoked method's return value, or null on a null target, an empty name, a
     * missing method or a caught failure. A void method also yields null, so null alone does not
     * signal failure.
     */
    public final Object invokeMethod(Object target, String methodName, Class[] parameterTypes, Object... args) {
        if (target != null && !methodName.isEmpty()) {
            // The key is the method name followed by each non-null parameter type's name. For
            // example, updateCocktail below produces
            // "updateCocktailintintintandroid.widget.RemoteViewsandroid.os.Bundle".
            StringBuilder keyBuilder = new StringBuilder(methodName);
            Class[] types = parameterTypes;
            int typeCount = parameterTypes.length;

            for (int typeIndex = 0; typeIndex < typeCount; ++typeIndex) {
                Class type = types[typeIndex];
                if (type != null) {
                    keyBuilder.append(type.getName());
                }
            }

            String key = keyBuilder.toString();
            Object cachedMethod = null;
            ArrayList keys = this.methodKeys;
            synchronized (keys) {
                // Look up a cached method whose key matches the method name and parameter type names.
                if (key != null) {
                    int size = this.methodKeys.size();

                    search:
                    for (int index = 0; index < size; ++index) {
                        String cachedKey = (String) this.methodKeys.get(index);
                        int length = cachedKey.length();
                        // Only cached keys of the same length as the lookup key are compared
                        // character by character. The first index that passes every character
                        // supplies the Method at that same index in methodCache.
                        if (length == key.length()) {
                            int lastIndex = length - 1;
                            char[] cachedChars = cachedKey.toCharArray();
                            char[] keyChars = key.toCharArray();

                            for (int charIndex = 0; charIndex < length; ++charIndex) {
                                char cachedChar = cachedChars[charIndex];
                                if ((keyChars[charIndex] & cachedChar) != cachedChar) {
                                    break;
                                }

                                if (charIndex == lastIndex) {
                                    cachedMethod = this.methodCache.get(index);
                                    break search;
                                }
                            }
                        }
                    }
                }
            }

            Method method = null;
            if (cachedMethod != null) {
                method = (Method) cachedMethod;
            } else if (managerClass != null && !methodName.isEmpty()) {
                try {
                    method = this.managerClass.getMethod(methodName, parameterTypes);
                    this.cacheMethod(method, key);
                } catch (NoSuchMethodException publicError) {
                    try {
                        method = this.managerClass.getDeclaredMethod(methodName, parameterTypes);
                        method.setAccessible(true);
                        this.cacheMethod(method, key);
                    } catch (NoSuchMethodException declaredError) {
                        System.err.println("com.samsung.android.cocktailbar.CocktailBarManager No method " + declaredError);
                        method = null;
                    }
                }
            }

            if (method != null) {
                try {
                    // Only access and invocation-target errors are caught here. A target that is
                    // not an instance of the loaded class, or mismatched arguments, raise
                    // IllegalArgumentException to the caller.
                    return method.invoke(target, args);
                } catch (IllegalAccessException accessError) {
                    System.err.println("com.samsung.android.cocktailbar.CocktailBarManager IllegalAccessException encountered invoking " + methodName + accessError);
                    return null;
                } catch (InvocationTargetException targetError) {
                    System.err.println("com.samsung.android.cocktailbar.CocktailBarManager InvocationTargetException encountered invoking " + methodName + targetError);
                    targetError.printStackTrace();
                    return null;
                }
            }

            Log.d("com.samsung.android.cocktailbar.CocktailBarManager", "Cannot invoke there's no method reflection : ".concat(methodName));
            return null;
        } else {
            Log.d("com.samsung.android.cocktailbar.CocktailBarManager", "Cannot invoke ".concat(methodName));
            return null;
        }
    }

    /**
     * Both lists grow under one lock, so a reader holding it always sees keys and methods at
     * matching indices.
     */
    public final void cacheMethod(Method method, String key) {
        ArrayList keys = this.methodKeys;
        synchronized (keys) {
            this.methodKeys.add(key);
            this.methodCache.add(method);
        }
    }

    /**
     * The manager must be an instance of the loaded class. The int arguments are boxed for invoke,
     * and the trailing Bundle argument is always null.
     */
    public void updateCocktail(final Object manager, final int cocktailId, final int displayPolicy, final int category, final RemoteViews remoteViews) {
        invokeMethod(manager, "updateCocktail", new Class[]{int.class, int.class, int.class, RemoteViews.class, Bundle.class}, cocktailId, displayPolicy, category, remoteViews, null);
    }
}
