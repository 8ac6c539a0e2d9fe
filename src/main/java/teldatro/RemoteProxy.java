package teldatro;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder iBinder, String string) {
        this.binder = iBinder;
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    /**
     * Every request parcel must start with this interface token so the receiving side can check
     * the caller targets the expected interface.
     */
    protected final Parcel newParcelWithToken() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    /**
     * Always recycles the request parcel. On success the caller owns the reply and must recycle
     * it; a RuntimeException recycles the reply before propagating.
     */
    protected final Parcel transactAndRead(int code, Parcel parcel) throws RemoteException {
        Parcel parcel2 = Parcel.obtain();
        try {
            this.binder.transact(code, parcel, parcel2, 0);
            parcel2.readException();
            return parcel2;
        } catch (RuntimeException runtimeException) {
            parcel2.recycle();
            throw runtimeException;
        } finally {
            parcel.recycle();
        }
    }
}
