package teldatro;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdvertisingIdStub extends BaseStub implements AdvertisingIdService {
    /**
     * Returns null for a null binder. A binder living in this process yields its local object
     * directly; anything else is wrapped in a proxy.
     */
    public static AdvertisingIdService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface iInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        if (iInterface instanceof AdvertisingIdService) {
            return (AdvertisingIdService)iInterface;
        }
        return new AdvertisingIdProxy(iBinder);
    }
}
