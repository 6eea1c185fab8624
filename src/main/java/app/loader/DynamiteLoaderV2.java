package app.loader;

import android.os.IInterface;
import android.os.RemoteException;

import wrapper.ModuleHandle;

/**
 * Both methods share one argument layout and differ only in transaction code.
 */
public abstract interface DynamiteLoaderV2 extends IInterface {
  public abstract ModuleHandle loadModuleFromLocal(g6.b_2 wrapper, String moduleName, int minVersion, g6.b_2 context) throws RemoteException;

  public abstract ModuleHandle loadModuleFromRemote(g6.b_2 wrapper, String moduleName, int minVersion, g6.b_2 context) throws RemoteException;
}
