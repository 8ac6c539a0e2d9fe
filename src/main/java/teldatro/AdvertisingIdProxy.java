/*
 * Client side of the advertising id binder interface. Each call writes the interface token and any
 * arguments into a parcel. It sends the parcel with a numeric code through transactAndRead, then
 * reads one value from the reply and recycles it.
 */
package teldatro;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends RemoteProxy
        implements AdvertisingIdService {
    AdvertisingIdProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String getId() throws RemoteException {
        // Codes 1, 6 and 2 select the remote method. They, and the order of arguments and reply
        // values, must match the service side.
        Parcel reply = this.transactAndRead(1, this.newParcelWithToken());
        String id = reply.readString();
        reply.recycle();
        return id;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel reply = this.transactAndRead(6, this.newParcelWithToken());
        boolean enabled = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return enabled;
    }

    @Override
    public final boolean setAdTrackingLimited(boolean limited) throws RemoteException {
        Parcel data = this.newParcelWithToken();
        // The flag is the only argument and goes after the token.
        ParcelHelper.writeBoolean(data, limited);
        Parcel reply = this.transactAndRead(2, data);
        boolean result = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return result;
    }
}
