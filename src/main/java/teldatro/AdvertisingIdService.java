/*
 * Calls offered by the advertising id service. Each can throw RemoteException when the binder call
 * fails.
 */
package teldatro;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface {
    public String getId() throws RemoteException;

    public boolean isLimitAdTrackingEnabled() throws RemoteException;

    public boolean setAdTrackingLimited(boolean limited) throws RemoteException;
}
