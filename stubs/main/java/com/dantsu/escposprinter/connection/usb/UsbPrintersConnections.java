// Stand-in for the ESC/POS printer library (not served by any registry here): finds printers
// among the attached USB devices.
package com.dantsu.escposprinter.connection.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class UsbPrintersConnections {

    /** A connection to the first attached device with a printer-class interface, or null. */
    public static UsbConnection selectFirstConnected(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (UsbConnection.findPrinterInterface(device) != null) {
                return new UsbConnection(usbManager, device);
            }
        }
        return null;
    }
}
