/*
 * Implements the serial Binder service on top of native port functions, with at most one reader
 * thread per port 0 to 7. updateReceiver stores the callback and starts a ReadThread only if the
 * port is open and no thread is running. The thread blocks in _readport and passes each chunk to
 * the receiver currently stored for that port. The thread ends when a read returns null or a
 * callback throws; it then clears its slot, so a later updateReceiver starts a fresh thread.
 */
package android.microntek.serial;

import android.util.Log;

public final class SerialService extends ISerialService.Stub
{
    private class ReadThread extends Thread
    {

        private int index;

        public void run()
        {
            do
            {
                byte[] data = _readport(index);
                if(data != null)
                {
                    // The receiver is looked up again for every chunk, so updateReceiver can swap
                    // or clear it without restarting the thread. While the slot is empty, chunks
                    // are dropped.
                    if(mReceiver[index] != null)
                        try
                        {
                            mReceiver[index].onSerialReceived(data);
                        }
                        catch(Exception exception)
                        {
                            Log.i(TAG, "Serial " + index + " thread error");
                            // A failing callback, such as one to a client process that has died,
                            // stops the thread, and the port is closed if it is still open.
                            mReadThread[index] = null;
                            if(_isportopened(index) > 0)
                            {
                                _closeport(index);
                                return;
                            }
                            break;
                        }
                    continue;
                }
                // a null read means the port is gone
                Log.i(TAG, "Serial " + index + " thread exit");
                mReadThread[index] = null;
                break;
            } while(true);
        }

        public ReadThread(int index)
        {
            this.index = index;
        }
    }


    private static final String TAG = "SerialService";
    private ReadThread mReadThread[];
    private ISerialReceiver mReceiver[];
    public SerialService()
    {
        mReceiver = new ISerialReceiver[8];
        mReadThread = new ReadThread[8];
        _init();
    }

    private static native int _closeport(int port);

    private static native void _init();

    private static native int _isportopened(int port);

    private static native int _openport(int port, int mode);

    private static native byte[] _readport(int port);

    private static native int _writeport(int port, byte[] data);

    public int closeport(int port)
    {
        if(port < 0 || port >= 8)
            return 0;
        return _closeport(port);
    }

    public int openport(int port, int mode)
    {
        if(port < 0 || port >= 8)
            return 0;
        return _openport(port, mode);
    }

    /**
     * The method is synchronized, so two concurrent registrations for one port cannot both see an
     * empty thread slot and start two readers.
     */
    public synchronized int updateReceiver(int port, ISerialReceiver receiver)
    {
        if(port < 0 || port >= 8)
            return 0;
        if(_isportopened(port) > 0)
        {
            mReceiver[port] = receiver;
            if(mReadThread[port] != null)
                return 1;
            mReadThread[port] = new ReadThread(port);
            mReadThread[port].start();
            return 1;
        } else
        {
            return 0;
        }
    }

    public int writeport(int port, byte[] data)
    {
        // A null array returns -1 before reaching native code, the same as an out-of-range port.
        if(port < 0 || port >= 8 || data == null)
            return -1;
        return _writeport(port, data);
    }

    static 
    {
        // The static initializer runs before any constructor, so the native methods are bound by
        // the time _init is called.
        System.load("/system/lib/libmicrontek_serial_jni.so");
    }




}
