package app.loader;

import android.os.IInterface;
import android.os.RemoteException;

import wrapper.ModuleHandle;

/**
 * Proxy transaction codes: loadModule 2, checkVersion 3, loadModuleWithFallback 4,
 * checkVersionNoLoad 5, getLoaderVersion 6.
 */
public abstract interface DynamiteLoader extends IInterface {
  public abstract ModuleHandle loadModule(g6.b_2 wrapper, String moduleName, int minVersion) throws RemoteException;

  public abstract ModuleHandle loadModuleWithFallback(g6.b_2 wrapper, String moduleName, int version) throws RemoteException;

  public abstract int checkVersion(g6.b_2 wrapper, String moduleName, boolean isSelf) throws RemoteException;

  public abstract int getLoaderVersion() throws RemoteException;

  public abstract int checkVersionNoLoad(g6.b_2 wrapper, String moduleName, boolean isSelf) throws RemoteException;
}
