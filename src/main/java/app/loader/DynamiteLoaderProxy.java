package app.loader;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import ipc.BaseProxy;
import ipc.ProxyConstants;
import wrapper.ModuleHandle;

/**
 * Client proxy for the Dynamite loader. The argument order and transaction codes must match the
 * remote implementation exactly, or the reply reads garbage.
 */
public final class DynamiteLoaderProxy extends BaseProxy implements DynamiteLoader {
  @Override
  public ModuleHandle loadModule(g6.b_2 wrapper, String moduleName, int minVersion) throws RemoteException {
    Parcel parcel = obtainParcel();
    int flags = ProxyConstants.FLAGS;
    parcel.writeStrongBinder(wrapper);
    parcel.writeString(moduleName);
    parcel.writeInt(minVersion);
    // The returned reply parcel is read and then recycled. Nothing may read it after recycle.
    parcel = transact(parcel, 2);
    ModuleHandle result = ModuleHandle.Stub.asInterface(parcel.readStrongBinder());
    parcel.recycle();
    return result;
  }

  @Override
  public ModuleHandle loadModuleWithFallback(g6.b_2 wrapper, String moduleName, int version) throws RemoteException {
    Parcel parcel = obtainParcel();
    int flags = ProxyConstants.FLAGS;
    parcel.writeStrongBinder(wrapper);
    parcel.writeString(moduleName);
    parcel.writeInt(version);
    parcel = transact(parcel, 4);
    ModuleHandle result = ModuleHandle.Stub.asInterface(parcel.readStrongBinder());
    parcel.recycle();
    return result;
  }

  @Override
  public int checkVersion(g6.b_2 wrapper, String moduleName, boolean isSelf) throws RemoteException {
    Parcel parcel = obtainParcel();
    int flags = ProxyConstants.FLAGS;
    parcel.writeStrongBinder(wrapper);
    parcel.writeString(moduleName);
    // Boolean is sent as int: 1 for true, 0 for false.
    parcel.writeInt(isSelf ? 1 : 0);
    parcel = transact(parcel, 3);
    int result = parcel.readInt();
    parcel.recycle();
    return result;
  }

  @Override
  public int checkVersionNoLoad(g6.b_2 wrapper, String moduleName, boolean isSelf) throws RemoteException {
    Parcel parcel = obtainParcel();
    int flags = ProxyConstants.FLAGS;
    parcel.writeStrongBinder(wrapper);
    parcel.writeString(moduleName);
    parcel.writeInt(isSelf ? 1 : 0);
    parcel = transact(parcel, 5);
    int result = parcel.readInt();
    parcel.recycle();
    return result;
  }

  public DynamiteLoaderProxy(IBinder binder) {
    // This token must equal the remote interface descriptor, or the remote side rejects the call.
    super(binder, "com.google.android.gms.dynamite.IDynamiteLoader");
  }

  @Override
  public int getLoaderVersion() throws RemoteException {
    // Sends no arguments. The reply holds a single int.
    Parcel parcel = transact(obtainParcel(), 6);
    int result = parcel.readInt();
    parcel.recycle();
    return result;
  }
}
