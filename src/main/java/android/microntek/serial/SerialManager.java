/*
 * Wraps the serial service binder, looked up by name, in per-port calls for ports 0 to 7.
 * Out-of-range ports return false or -1, or do nothing. To listen, a port is first opened with
 * openPort; the service's updateReceiver returns 0 for a port that is not open. updateReceiver
 * wraps an application SerialReceiver in a ReceiverTransport binder, which the service calls with
 * each chunk it reads. Those callbacks arrive on this process's binder threads, not on the main
 * thread.
 */
package android.microntek.serial;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public class SerialManager
{
    private class ReceiverTransport extends ISerialReceiver.Stub
    {

        private static final int TYPE_RECEIVED = 1;
        private final Handler mHandler;
        /**
         * This is the application callback that each incoming chunk is handed to.
         */
        private SerialReceiver mReceiver;

        private void _handleMessage(Message message)
        {
            switch(message.what)
            {
            default:
                return;

            case TYPE_RECEIVED:
                break;
            }
            byte[] data = (byte[])message.obj;
            mReceiver.onSerialReceived(data);
        }

        /**
         * Exceptions from the application callback are logged and swallowed. If one escaped, it
         * would reach the service's read thread, which then closes the port.
         */
        public void onSerialReceived(byte[] data)
        {
            try
            {
                mReceiver.onSerialReceived(data);
                return;
            }
            catch(Exception exception)
            {
                Log.i(TAG, "call onSerialReceived Exception");
            }
        }



        ReceiverTransport(SerialReceiver receiver)
        {
            mReceiver = receiver;
            mHandler = new Handler(Looper.getMainLooper()) {

                public void handleMessage(Message message)
                {
                    Log.i(TAG, "====handleMessage");
                    _handleMessage(message);
                }
            };
        }
    }


    private static final String TAG = "MtcSerialManager";
    /**
     * Each slot keeps a reference to the transport registered for that port index.
     */
    private ReceiverTransport mReceiver[];
    private ISerialService mSerialService;

    public SerialManager()
    {
        mReceiver = new ReceiverTransport[8];
        // asInterface returns null when no service is registered under this name.
        mSerialService = ISerialService.Stub.asInterface(ServiceManager.getService("mtcserial"));
        if(mSerialService != null)
            Log.i(TAG, "The SerialManager object is ready.");
    }

    public void closePort(int port)
    {
        if(port >= 0 && port < 8)
        {
            // The local slot is cleared before the remote call, so it stays cleared even if
            // closeport fails.
            mReceiver[port] = null;
            try
            {
                mSerialService.closeport(port);
                return;
            }
            catch(RemoteException e)
            {
                return;
            }
        } else
        {
            return;
        }
    }

    public boolean openPort(int port, int mode)
    {
        if(port >= 0 && port < 8)
        {
            int result;
            try
            {
                result = mSerialService.openport(port, mode);
            }
            catch(RemoteException e)
            {
                return false;
            }
            // Only a positive result counts as success. The service returns 0 for a port outside 0
            // to 7, and otherwise returns the native open result.
            if(result > 0)
                return true;
        }
        return false;
    }

    public void removeReceiver(int port)
    {
        if(port >= 0 && port < 8)
        {
            mReceiver[port] = null;
            try
            {
                mSerialService.updateReceiver(port, null);
            }
            catch(RemoteException e)
            {
            }
        }
    }

    public boolean updateReceiver(int port, SerialReceiver receiver)
    {
        if(port >= 0 && port < 8)
        {
            // Each call builds a new transport that replaces the previous one in the slot, and the
            // service then holds the new binder.
            mReceiver[port] = new ReceiverTransport(receiver);
            int result;
            try
            {
                result = mSerialService.updateReceiver(port, mReceiver[port]);
            }
            catch(RemoteException e)
            {
                return false;
            }
            if(result > 0)
                return true;
        }
        return false;
    }

    public int writePort(int port, byte[] data)
    {
        if(port >= 0 && port < 8)
        {
            try
            {
                // Passes the service result through. It is -1 for a remote failure, and the
                // service also gives -1 for null data.
                return mSerialService.writeport(port, data);
            }
            catch(RemoteException e)
            {
                return -1;
            }
        }
        return -1;
    }


}
