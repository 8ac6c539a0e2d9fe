/*
 * Turns a binder into an AdvertisingIdService.
 */
package teldatro;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdvertisingIdStub extends BaseStub implements AdvertisingIdService {
    public static AdvertisingIdService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // In the same process the binder may already hold the local object, which is then used
        // directly. Otherwise calls go through a proxy.
        IInterface local = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        if (local instanceof AdvertisingIdService) {
            return (AdvertisingIdService)local;
        }
        return new AdvertisingIdProxy(binder);
    }
}
