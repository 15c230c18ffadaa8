/*
 * Stand-in for the device: the native library libmicrontek_serial_jni.so and the unit's
 * eight serial ports behind it, as a Robolectric shadow of SerialService.
 * Each port is a plain loopback: once opened, a read hands back what was written to it.
 * Closing a port makes a blocked read return null; writing to a port that is not open fails.
 * _init, which SerialService's constructor calls, starts the device with every port closed.
 */
package device;

import android.microntek.serial.SerialService;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;

@Implements(value = SerialService.class, isInAndroidSdk = false)
public class ShadowSerialService extends ShadowBinder
{
    private static final int PORTS = 8;
    private static final Object sLock = new Object();
    private static final boolean[] sOpened = new boolean[PORTS];
    // counts each opening, so that a read blocked on an earlier opening ends
    private static final int[] sOpenings = new int[PORTS];
    private static final List<ArrayDeque<byte[]>> sPending = new ArrayList<ArrayDeque<byte[]>>();

    @Implementation
    protected static void __staticInitializer__()
    {
    }

    @Implementation
    protected static void _init()
    {
        synchronized(sLock)
        {
            sPending.clear();
            for(int port = 0; port < PORTS; port++)
            {
                sOpened[port] = false;
                sOpenings[port]++;
                sPending.add(new ArrayDeque<byte[]>());
            }
            sLock.notifyAll();
        }
    }

    @Implementation
    protected static int _openport(int port, int mode)
    {
        synchronized(sLock)
        {
            if(!sOpened[port])
            {
                sOpened[port] = true;
                sOpenings[port]++;
            }
            return 1;
        }
    }

    @Implementation
    protected static int _closeport(int port)
    {
        synchronized(sLock)
        {
            sOpened[port] = false;
            sPending.get(port).clear();
            sLock.notifyAll();
            return 1;
        }
    }

    @Implementation
    protected static int _isportopened(int port)
    {
        synchronized(sLock)
        {
            return sOpened[port] ? 1 : 0;
        }
    }

    @Implementation
    protected static int _writeport(int port, byte[] data)
    {
        synchronized(sLock)
        {
            if(!sOpened[port])
                return -1;
            sPending.get(port).add(data.clone());
            sLock.notifyAll();
            return data.length;
        }
    }

    @Implementation
    protected static byte[] _readport(int port)
    {
        synchronized(sLock)
        {
            int opening = sOpenings[port];
            while(sOpened[port] && sOpenings[port] == opening && sPending.get(port).isEmpty())
            {
                try
                {
                    sLock.wait();
                }
                catch(InterruptedException e)
                {
                    return null;
                }
            }
            if(!sOpened[port] || sOpenings[port] != opening)
                return null;
            return sPending.get(port).poll();
        }
    }
}
