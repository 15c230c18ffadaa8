/*
 * Callback that applications implement to receive raw bytes read from a serial port.
 */
package android.microntek.serial;

public interface SerialReceiver
{
    public abstract void onSerialReceived(byte[] data);
}
