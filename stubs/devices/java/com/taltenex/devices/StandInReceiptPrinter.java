// Stand-in USB receipt printer for Robolectric: a printer-class device with a bulk OUT endpoint
// that keeps every byte it is sent and reads them back as text lines, the ESC/POS commands taken
// out (ESC @, ESC E, ESC a, ESC d, ESC p, GS !, GS V), counting paper cuts and drawer pulses.
package com.taltenex.devices;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class StandInReceiptPrinter implements StandInUsbDeviceConnection.StandInDevice {
    private static final Charset CHARSET = Charset.forName("windows-1252");

    private final UsbDevice device;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int cuts;
    private int drawerPulses;

    public StandInReceiptPrinter(String deviceName) {
        device = StandInUsbDeviceConnection.usbDevice(deviceName, 0x0416, 0x5011, UsbConstants.USB_CLASS_PRINTER,
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0));
    }

    public UsbDevice attach(Context context, boolean permitted) {
        StandInUsbDeviceConnection.attach(context, device, permitted, this);
        return device;
    }

    @Override
    public synchronized int transfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length) {
        if (endpoint.getDirection() != UsbConstants.USB_DIR_OUT) {
            return -1;
        }
        received.write(buffer, offset, length);
        return length;
    }

    public synchronized byte[] bytes() {
        return received.toByteArray();
    }

    public synchronized List<String> lines() {
        byte[] data = received.toByteArray();
        List<String> lines = new ArrayList<>();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        cuts = 0;
        drawerPulses = 0;
        for (int i = 0; i < data.length; ) {
            byte b = data[i];
            if (b == 0x1B) {
                byte command = data[i + 1];
                drawerPulses += command == 'p' ? 1 : 0;
                // This stub skips every ESC command other than ESC @ (two bytes) and ESC p (five)
                // as three bytes, unlike a real ESC/POS printer, where command lengths vary; a
                // longer command would leave its extra bytes in the text.
                i += command == '@' ? 2 : command == 'p' ? 5 : 3;
            } else if (b == 0x1D) {
                cuts += data[i + 1] == 'V' ? 1 : 0;
                i += data[i + 1] == 'V' && data[i + 2] >= 65 ? 4 : 3;
            } else if (b == '\n') {
                lines.add(new String(line.toByteArray(), CHARSET));
                line.reset();
                i++;
            } else {
                line.write(b);
                i++;
            }
        }
        if (line.size() > 0) {
            lines.add(new String(line.toByteArray(), CHARSET));
        }
        return lines;
    }

    public synchronized int cuts() {
        lines();
        return cuts;
    }

    public synchronized int drawerPulses() {
        lines();
        return drawerPulses;
    }
}
