/*
 * Runs the serial API once end to end under Robolectric, printing each result: one port is opened,
 * given a receiver and written twice, and every echoed message is printed as it is delivered.
 */
package android.microntek.serial;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

// The start: the host registers the service, then an app opens port 0, listens, writes and closes.
@RunWith(RobolectricTestRunner.class)
public class SerialExample
{
    @Test
    public void run() throws InterruptedException
    {
        ShadowServiceManager.addBinderService("mtcserial", ISerialService.class, new SerialService());

        SerialManager manager = new SerialManager();
        System.out.println("openPort(0): " + manager.openPort(0, 0));
        // Two counts, one per write; each delivery counts one down.
        final CountDownLatch arrived = new CountDownLatch(2);
        manager.updateReceiver(0, new SerialReceiver() {
            public void onSerialReceived(byte[] data)
            {
                System.out.println("received: " + new String(data));
                arrived.countDown();
            }
        });
        System.out.println("writePort: " + manager.writePort(0, "hello".getBytes()));
        System.out.println("writePort: " + manager.writePort(0, "serial port 0".getBytes()));
        // Waits at most five seconds for both echoes; the port is closed whether or not they came.
        arrived.await(5, TimeUnit.SECONDS);
        manager.closePort(0);
    }
}
