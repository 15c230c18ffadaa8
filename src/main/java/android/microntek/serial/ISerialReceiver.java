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
        private static final String DESCRIPTOR = "android.microntek.serial.ISerialReceiver";
        static final int TRANSACTION_onSerialReceived = 1;

        public Stub()
        {
            attachInterface(this, "android.microntek.serial.ISerialReceiver");
        }

        public static ISerialReceiver asInterface(IBinder iBinder)
        {
            if(iBinder == null)
                return null;
            IInterface local = iBinder.queryLocalInterface("android.microntek.serial.ISerialReceiver");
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
            case 1:
                data.enforceInterface("android.microntek.serial.ISerialReceiver");
                onSerialReceived(data.createByteArray());
                reply.writeNoException();
                return true;

            // interface descriptor query
            case 1598968902:
                reply.writeString("android.microntek.serial.ISerialReceiver");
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
                return "android.microntek.serial.ISerialReceiver";
            }

            public void onSerialReceived(byte[] data)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("android.microntek.serial.ISerialReceiver");
                    parcel.writeByteArray(data);
                    mRemote.transact(1, parcel, parcel1, 0);
                    parcel1.readException();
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

    }

}
