package app.loader;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import ipc.BaseProxy;
import ipc.ProxyConstants;
import wrapper.ModuleHandle;

/**
 * Remote loading uses code 2 and local loading uses code 3. Both send wrapper, name, version, then
 * context, in that order.
 */
public final class DynamiteLoaderV2Proxy extends BaseProxy implements DynamiteLoaderV2 {
  @Override
  public ModuleHandle loadModuleFromLocal(g6.b_2 wrapper, String moduleName, int minVersion, g6.b_2 context) throws RemoteException {
    Parcel parcel1 = obtainParcel();
    int flags = ProxyConstants.FLAGS;
    parcel1.writeStrongBinder(wrapper);
    parcel1.writeString(moduleName);
    parcel1.writeInt(minVersion);
    parcel1.writeStrongBinder(context);
    Parcel parcel2 = transact(parcel1, 3);
    ModuleHandle moduleHandle = ModuleHandle.Stub.asInterface(parcel2.readStrongBinder());
    parcel2.recycle();
    return moduleHandle;
  }

  @Override
  public ModuleHandle loadModuleFromRemote(g6.b_2 wrapper, String moduleName, int minVersion, g6.b_2 context) throws RemoteException {
    Parcel parcel1 = obtainParcel();
    int flags = ProxyConstants.FLAGS;
    parcel1.writeStrongBinder(wrapper);
    parcel1.writeString(moduleName);
    parcel1.writeInt(minVersion);
    parcel1.writeStrongBinder(context);
    Parcel parcel2 = transact(parcel1, 2);
    ModuleHandle moduleHandle = ModuleHandle.Stub.asInterface(parcel2.readStrongBinder());
    parcel2.recycle();
    return moduleHandle;
  }

  /**
   * Must match the V2 descriptor expected by the remote binder.
   */
  public DynamiteLoaderV2Proxy(IBinder binder) {
    super(binder, "com.google.android.gms.dynamite.IDynamiteLoaderV2");
  }
}
