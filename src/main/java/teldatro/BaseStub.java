/*
 * Base for a binder that serves its own interface in process. Attaching itself under the
 * descriptor lets a same-process caller get this object back instead of a proxy, and asBinder
 * returns it too.
 */
package teldatro;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder base of the local advertising-ID service: registers itself under the interface
 * descriptor, so queryLocalInterface on this binder returns this object.
 */
public abstract class BaseStub extends Binder implements IInterface {
    protected BaseStub() {
        this.attachInterface(this, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
