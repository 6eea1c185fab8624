package app.tiles;

import android.util.Log;

import com.android.dx.stock.ProxyBuilder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Handles calls on the generated tethering callback proxy. The two result methods go to the
 * wrapped callback, and every other method is forwarded.
 */
public final class TetheringProxyHandler implements InvocationHandler {

    public final TetheringCallback callback;

    public TetheringProxyHandler(TetheringCallback callback) {
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Log.d("c", "invoke callback:" + method.getName());
        switch (method.getName()) {
            case "onTetheringStarted":
                callback.onStarted();
                break;
            case "onTetheringFailed":
                callback.onFailed();
                break;
            default:
                // forward every other call to the generated super implementation
                try {
                    proxy.getClass().getMethod(
                            superMethodName(method), method.getParameterTypes()).invoke(proxy, args);
                } catch (InvocationTargetException e) {
                    // Rethrow the cause so callers see the forwarded method's own exception
                    // instead of the reflection wrapper.
                    throw e.getCause();
                }
                break;
        }
        // Returns null for every call, so the forwarded method's result is not passed back.
        return null;
    }

    /**
     * Name of the method through which a {@link ProxyBuilder} proxy reaches the super
     * implementation of {@code method}: "super$", the method name, "$" and the return type's
     * name with '.', '[' and ';' replaced by '_'.
     */
    private static String superMethodName(Method method) {
        final String returnType = method.getReturnType().getName();
        return "super$" + method.getName() + "$"
                + returnType.replace('.', '_').replace('[', '_').replace(';', '_');
    }

}
