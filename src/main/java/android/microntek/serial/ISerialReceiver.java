/*
 * Carries a byte array from a serial service back to a listener over Binder. Stub.asInterface
 * returns the listener directly when it lives in the same process; otherwise it wraps the binder
 * in a Proxy. The Proxy writes the array into a Parcel under transaction code 1, and
 * Stub.onTransact reads it back and calls onSerialReceived. The call is synchronous. Both sides
 * must use the same descriptor string and code.
 */
package android.microntek.serial;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISerialReceiver extends IInterface
{
    public void onSerialReceived(byte[] data) throws RemoteException;

    public static abstract class Stub extends Binder implements ISerialReceiver
    {
        /**
         * Proxy writes this string as the interface token and onTransact checks it with
         * enforceInterface, which throws if the two strings differ.
         */
        private static final String DESCRIPTOR = "android.microntek.serial.ISerialReceiver";
        static final int TRANSACTION_onSerialReceived = 1;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISerialReceiver asInterface(IBinder iBinder)
        {
            if(iBinder == null)
                return null;
            IInterface local = iBinder.queryLocalInterface(DESCRIPTOR);
            // queryLocalInterface is non-null only when a Stub was attached in this process, so
            // the call skips marshalling.
            if(local != null && (local instanceof ISerialReceiver))
                return (ISerialReceiver)local;
            else
                return new Proxy(iBinder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            switch(code)
            {
            case TRANSACTION_onSerialReceived:
                data.enforceInterface(DESCRIPTOR);
                // createByteArray reads what Proxy wrote with writeByteArray, so a null array
                // arrives as null.
                onSerialReceived(data.createByteArray());
                reply.writeNoException();
                return true;

            // The framework sends this code to ask which interface the binder implements.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;

            default:
                return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy
            implements ISerialReceiver
        {

            private IBinder mRemote;

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            public void onSerialReceived(byte[] data)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeByteArray(data);
                    // Flags 0 makes transact block until the remote onTransact returns;
                    // readException then rethrows any exception the remote side wrote.
                    mRemote.transact(TRANSACTION_onSerialReceived, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }
        }

    }

}
