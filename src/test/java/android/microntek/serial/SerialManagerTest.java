/*
 * Checks SerialManager and SerialService against looped-back ports, where a write to an open port
 * is read back and handed to that port's receiver. Each test gets a freshly registered service and
 * a manager built after it. Deliveries collect in a blocking queue that the test waits on with a
 * timeout. One test marshals calls through forwarding binders, and another shows a failing
 * receiver closing its port.
 */
package android.microntek.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class SerialManagerTest
{
    private SerialService mService;
    private SerialManager mManager;
    /**
     * Filled by the delivering thread and drained by the test thread; poll returns null once its
     * timeout runs out.
     */
    private final BlockingQueue<byte[]> mReceived = new LinkedBlockingQueue<byte[]>();
    private final SerialReceiver mReceiver = new SerialReceiver() {
        public void onSerialReceived(byte[] data)
        {
            mReceived.add(data);
        }
    };

    @Before
    public void registerService()
    {
        mService = new SerialService();
        ShadowServiceManager.addBinderService("mtcserial", ISerialService.class, mService);
        mManager = new SerialManager();
    }

    // a binder that only forwards transactions, as one from another process would
    private static IBinder remote(final IBinder local)
    {
        // A plain Binder has no attached interface, so Stub.asInterface on it yields a Proxy and
        // every call goes through a Parcel.
        return new Binder() {
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
            {
                return local.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void openPort()
    {
        assertTrue(mManager.openPort(0, 0));
        // Port 8 is one past the eight ports 0 to 7, so it must be refused.
        assertFalse(mManager.openPort(8, 0));
    }

    @Test
    public void writePort()
    {
        mManager.openPort(1, 0);
        // The count of bytes written comes back, 3 for "abc"; -1 marks a port that cannot take the
        // write.
        assertEquals(3, mManager.writePort(1, "abc".getBytes()));
        assertEquals(-1, mManager.writePort(8, "abc".getBytes()));
    }

    @Test
    public void updateReceiverDeliversWhatArrives() throws InterruptedException
    {
        // Registering on a port that is not open fails, so the port is opened first.
        assertFalse(mManager.updateReceiver(2, mReceiver));
        mManager.openPort(2, 0);
        assertTrue(mManager.updateReceiver(2, mReceiver));
        mManager.writePort(2, "hello".getBytes());
        assertArrayEquals("hello".getBytes(), mReceived.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void updateReceiverFromThreadWithoutLooper() throws Exception
    {
        mManager.openPort(7, 0);
        // The array carries the thread's result out, and join makes it visible here; registration
        // must succeed from a thread without a Looper.
        final boolean[] registered = new boolean[1];
        Thread thread = new Thread() {
            public void run()
            {
                registered[0] = mManager.updateReceiver(7, mReceiver);
            }
        };
        thread.start();
        thread.join();
        assertTrue(registered[0]);
    }

    @Test
    public void closePortStopsWrites()
    {
        mManager.openPort(3, 0);
        mManager.closePort(3);
        assertEquals(-1, mManager.writePort(3, "abc".getBytes()));
    }

    @Test
    public void removeReceiverStopsDelivery() throws InterruptedException
    {
        mManager.openPort(4, 0);
        mManager.updateReceiver(4, mReceiver);
        mManager.removeReceiver(4);
        mManager.writePort(4, "lost".getBytes());
        // Nothing may arrive within half a second after removal; registering again must then
        // resume delivery.
        assertNull(mReceived.poll(500, TimeUnit.MILLISECONDS));
        mManager.updateReceiver(4, mReceiver);
        mManager.writePort(4, "again".getBytes());
        assertArrayEquals("again".getBytes(), mReceived.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void remoteCallsMarshalThroughTransactions() throws Exception
    {
        ISerialService service = ISerialService.Stub.asInterface(remote(mService));
        ISerialReceiver receiver = ISerialReceiver.Stub.asInterface(remote(new ISerialReceiver.Stub() {
            public void onSerialReceived(byte[] data)
            {
                mReceived.add(data);
            }
        }));
        // Over the binder interface results are ints: 0 for a refused open, 1 for success, -1 for
        // a failed write, here a null buffer.
        assertEquals(0, service.openport(8, 0));
        assertEquals(1, service.openport(5, 0));
        assertEquals(1, service.updateReceiver(5, receiver));
        assertEquals(-1, service.writeport(5, null));
        assertEquals(2, service.writeport(5, new byte[] {1, 2}));
        assertArrayEquals(new byte[] {1, 2}, mReceived.poll(5, TimeUnit.SECONDS));
        assertEquals(1, service.closeport(5));
        assertEquals(-1, service.writeport(5, new byte[] {3}));
    }

    @Test
    public void receiverErrorClosesPort() throws Exception
    {
        mService.openport(6, 0);
        mService.updateReceiver(6, new ISerialReceiver.Stub() {
            public void onSerialReceived(byte[] data) throws RemoteException
            {
                throw new RemoteException("receiver died");
            }
        });
        mService.writeport(6, new byte[] {1});
        long end = System.currentTimeMillis() + 5000;
        // The port shuts some time after the failed delivery, so writes are retried every 10 ms
        // for up to 5 s until one returns 0 or less.
        while(mService.writeport(6, new byte[] {2}) > 0 && System.currentTimeMillis() < end)
            Thread.sleep(10);
        // 0 from updateReceiver confirms the port is closed, as for a port never opened.
        assertEquals(0, mService.updateReceiver(6, null));
    }
}
