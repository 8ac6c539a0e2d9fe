package teldatro;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends RemoteProxy
        implements AdvertisingIdService {
    AdvertisingIdProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String getId() throws RemoteException {
        // Each transaction code must match the remote side's numbering. The reply is read before
        // it is recycled, since a recycled parcel can be reused.
        Parcel parcel = this.transactAndRead(1, this.newParcelWithToken());
        String string = parcel.readString();
        parcel.recycle();
        return string;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        // This reply carries a single boolean.
        Parcel parcel = this.transactAndRead(6, this.newParcelWithToken());
        boolean bl = ParcelHelper.readBoolean(parcel);
        parcel.recycle();
        return bl;
    }

    @Override
    public final boolean setAdTrackingLimited(boolean bl) throws RemoteException {
        Parcel parcel = this.newParcelWithToken();
        ParcelHelper.writeBoolean(parcel, bl);
        Parcel parcel2 = this.transactAndRead(2, parcel);
        boolean bl2 = ParcelHelper.readBoolean(parcel2);
        parcel2.recycle();
        return bl2;
    }
}
