/*
 * Prints what two library parts compute instead of asserting. One example chains two SuspendLambda
 * frames to a completion that prints its result. The other calls the advertising-ID stub two ways:
 * across a plain Binder, which asInterface wraps in a proxy that marshals each call into a parcel,
 * and on a stub object, which asInterface returns directly.
 */
package examples;

import android.os.*;
import continuation.*;
import coroutines.DebugMetadata;
import coroutines.SuspendLambda;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import teldatro.*;

/** Runs the library parts and prints what they computed. */
@RunWith(RobolectricTestRunner.class)
public class LibraryExamples {
    /**
     * Matches the descriptor BaseStub attaches; the host enforces it on every call it handles.
     */
    static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /** The host's part: a binder playing the advertising-ID service (codes 1 getId, 6 isLimited, 2 setLimited). */
    public static class AdvertisingIdHost extends Binder {
        final String id;
        boolean limited;
        public Parcel lastReply;

        public AdvertisingIdHost(String id) { this.id = id; }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Other codes fall through to Binder's own handling.
            if (code != 1 && code != 2 && code != 6) return super.onTransact(code, data, reply, flags);
            // Throws if the caller wrote a different interface token, so the proxy must write this
            // descriptor first.
            data.enforceInterface(DESCRIPTOR);
            // Code 2 reads the new flag as an int, nonzero meaning true, then answers with the
            // updated flag the same way as code 6.
            if (code == 2) limited = data.readInt() != 0;
            reply.writeNoException();
            if (code == 1) reply.writeString(id);
            else reply.writeInt(limited ? 1 : 0);
            // Kept so the raw reply of the last call can be inspected.
            lastReply = reply;
            return true;
        }
    }

    /** Outer frame: doubles what the inner frame hands it. */
    @DebugMetadata.Location(file = "LibraryExamples.java", method = "invokeSuspend", line = 42)
    static class Outer extends SuspendLambda {
        Outer(Continuation<Object> completion) { super(1, completion); }
        /**
         * Resumed with 21 from the inner frame, it returns "outer got 21, doubled: 42", which goes
         * on to the completion.
         */
        protected Object invokeSuspend(Object result) { return "outer got " + result + ", doubled: " + (Integer) result * 2; }
    }

    /** Inner frame: adds one to the value it is resumed with, then hands it to the outer frame. */
    static class Inner extends SuspendLambda {
        Inner(Continuation<Object> completion) { super(1, completion); }
        protected Object invokeSuspend(Object result) { return (Integer) result + 1; }
    }

    @Test
    public void suspendLambdaChain() {
        Continuation<Object> completion = new Continuation<Object>() {
            public CoroutineContext getContext() {
                return new CoroutineContext() {
                    // A context with no elements, so no interceptor is used and the frames resume
                    // directly.
                    public <E extends Element> E get(Key<E> key) { return null; }
                };
            }
            public void resumeWith(Object result) { System.out.println("completion received: " + result); }
        };
        Outer outer = new Outer(completion);
        Inner inner = new Inner(outer);
        // The inner frame's caller frame is the outer frame, its completion; a frame built with a
        // null completion prints in lambda form.
        System.out.println("frames: " + inner + " -> " + inner.getCallerFrame() + "; lambda: " + new Inner(null));
        // 20 becomes 21 in Inner, Outer turns it into its string, and the completion prints that
        // string.
        inner.resumeWith(20);
    }

    @Test
    public void advertisingId() throws RemoteException {
        AdvertisingIdService remote = AdvertisingIdStub.asInterface(new AdvertisingIdHost("38400000-8cf0-11bd-b23e-10b96e40000d"));
        // The calls run in order: getId, then isLimited giving false, then setLimited(true), which
        // returns the new flag true, then isLimited giving true.
        System.out.println("through " + remote.getClass().getSimpleName() + ": id=" + remote.getId()
                + " limited=" + remote.isLimitAdTrackingEnabled() + " setLimited(true)=" + remote.setAdTrackingLimited(true)
                + " limited=" + remote.isLimitAdTrackingEnabled());
        // queryLocalInterface finds a stub instance, so these calls run directly with no parcel.
        AdvertisingIdService local = AdvertisingIdStub.asInterface(new AdvertisingIdStub() {
            public String getId() { return "local-id"; }
            public boolean isLimitAdTrackingEnabled() { return true; }
            public boolean setAdTrackingLimited(boolean limited) { return limited; }
        });
        System.out.println("through local stub: id=" + local.getId() + " limited=" + local.isLimitAdTrackingEnabled());
    }
}
