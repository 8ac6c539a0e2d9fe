/*
 * Checks the Binder path of AdvertisingIdStub: asInterface wraps a remote binder in
 * AdvertisingIdProxy, whose calls reach the AdvertisingIdHost service. It returns null for null
 * and the same object when handed a local stub.
 */
package teldatro;

import static org.junit.Assert.*;

import android.os.*;
import examples.LibraryExamples.AdvertisingIdHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdStubTest {
    @Test
    public void proxyTransactsWithTheServiceAndReadsRepliesBeforeRecycling() throws Exception {
        AdvertisingIdHost host = new AdvertisingIdHost("id-7");
        AdvertisingIdService service = AdvertisingIdStub.asInterface(host);
        assertTrue(service instanceof AdvertisingIdProxy);
        assertEquals("id-7", service.getId());
        // The host's last reply Parcel is expected to be empty, since the proxy recycles it only
        // after reading the id.
        assertEquals(0, host.lastReply.dataSize());
        assertTrue(service.setAdTrackingLimited(true));
        assertTrue(service.isLimitAdTrackingEnabled());
        // The setter's return value and the later read both follow the flag last written, true and
        // then false.
        assertFalse(service.setAdTrackingLimited(false));
        assertFalse(service.isLimitAdTrackingEnabled());
    }

    @Test
    public void nullBinderAndLocalObject() {
        assertNull(AdvertisingIdStub.asInterface(null));
        AdvertisingIdStub local = new AdvertisingIdStub() {
            public String getId() { return "local"; }
            public boolean isLimitAdTrackingEnabled() { return false; }
            public boolean setAdTrackingLimited(boolean limited) { return limited; }
        };
        assertSame(local, AdvertisingIdStub.asInterface(local));
    }
}
