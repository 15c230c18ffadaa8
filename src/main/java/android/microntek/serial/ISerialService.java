/*
 * Defines the Binder contract for opening, closing and writing serial ports and for registering a
 * per-port ISerialReceiver callback. Proxy runs in the client: each method writes the descriptor
 * token and its arguments to a Parcel, calls transact with a fixed code, then reads an exception
 * marker and an int result. Stub.onTransact on the service side reads the same fields in the same
 * order, calls the abstract method, and writes back the marker and the int. Adding or reordering a
 * field means changing both the Proxy and the matching onTransact case.
 */
package android.microntek.serial;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISerialService extends IInterface
{
    public abstract int closeport(int port)
        throws RemoteException;

    public abstract int openport(int port, int mode)
        throws RemoteException;

    public abstract int updateReceiver(int port, ISerialReceiver receiver)
        throws RemoteException;

    public abstract int writeport(int port, byte[] data)
        throws RemoteException;

    public static abstract class Stub extends Binder
        implements ISerialService
    {

        private static final String DESCRIPTOR = "android.microntek.serial.ISerialService";
        /**
         * Each code must match between the Proxy method that sends it and the onTransact case that
         * handles it. The numbering is what travels over the wire, so existing values must not
         * change.
         */
        static final int TRANSACTION_closeport = 2;
        static final int TRANSACTION_openport = 1;
        static final int TRANSACTION_updateReceiver = 3;
        static final int TRANSACTION_writeport = 4;

        public static ISerialService asInterface(IBinder ibinder)
        {
            if(ibinder == null)
                return null;
            IInterface local = ibinder.queryLocalInterface(DESCRIPTOR);
            if(local != null && (local instanceof ISerialService))
                return (ISerialService)local;
            else
                return new Proxy(ibinder);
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
            // Java evaluates arguments left to right, so the first readInt is the port and the
            // second is the mode, matching the order Proxy writes them.
            case TRANSACTION_openport:
            {
                data.enforceInterface(DESCRIPTOR);
                int result = openport(data.readInt(), data.readInt());
                // writeNoException must come before the result, because Proxy calls readException
                // before readInt.
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            case TRANSACTION_closeport:
            {
                data.enforceInterface(DESCRIPTOR);
                int result = closeport(data.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            case TRANSACTION_updateReceiver:
            {
                data.enforceInterface(DESCRIPTOR);
                // readStrongBinder gives the client's receiver binder, which asInterface turns
                // into a Proxy, or into the local object when in the same process. A null binder
                // passes through as a null receiver, which is how removal is expressed.
                int result = updateReceiver(data.readInt(), ISerialReceiver.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            case TRANSACTION_writeport:
            {
                data.enforceInterface(DESCRIPTOR);
                // createByteArray yields null if the client wrote a null array, and the
                // implementation receives that null as is.
                int result = writeport(data.readInt(), data.createByteArray());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;

            // Unknown codes go to Binder.onTransact, which handles framework codes and returns
            // false for the rest.
            default:
                return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy
            implements ISerialService
        {

            private IBinder mRemote;

            public IBinder asBinder()
            {
                return mRemote;
            }

            /**
             * Returns whatever int the service wrote. A RemoteException comes from transact
             * failing or from readException.
             */
            public int closeport(int port)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(port);
                    mRemote.transact(TRANSACTION_closeport, parcel, parcel1, 0);
                    parcel1.readException();
                    return parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            public int openport(int port, int mode)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(port);
                    parcel.writeInt(mode);
                    mRemote.transact(TRANSACTION_openport, parcel, parcel1, 0);
                    parcel1.readException();
                    return parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public int updateReceiver(int port, ISerialReceiver receiver)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(port);
                    // Only the receiver's binder crosses the process boundary. The service calls
                    // back through it, and a null receiver is sent as a null binder.
                    parcel.writeStrongBinder(receiver != null ? receiver.asBinder() : null);
                    mRemote.transact(TRANSACTION_updateReceiver, parcel, parcel1, 0);
                    parcel1.readException();
                    return parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public int writeport(int port, byte[] data)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(port);
                    // writeByteArray records the length before the bytes, so the service rebuilds
                    // an array of the same size.
                    parcel.writeByteArray(data);
                    mRemote.transact(TRANSACTION_writeport, parcel, parcel1, 0);
                    parcel1.readException();
                    return parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }
        }


        /**
         * attachInterface registers this object under the descriptor, so asInterface in the same
         * process returns it without a Proxy.
         */
        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }
    }

}
