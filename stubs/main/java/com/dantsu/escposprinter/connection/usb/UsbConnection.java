// Stand-in for the ESC/POS printer library (not served by any registry here): a USB printer,
// opened on its printer-class interface and written to through its bulk OUT endpoint.
package com.dantsu.escposprinter.connection.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.ByteArrayOutputStream;

public class UsbConnection {
    private static final int TIMEOUT_MS = 3000;
    private static final int MAX_TRANSFER = 16384;

    private final UsbManager usbManager;
    private final UsbDevice device;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private UsbDeviceConnection connection;
    private UsbInterface printerInterface;
    private UsbEndpoint outEndpoint;

    public UsbConnection(UsbManager usbManager, UsbDevice device) {
        this.usbManager = usbManager;
        this.device = device;
    }

    public UsbDevice getDevice() {
        return device;
    }

    static UsbInterface findPrinterInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                return device.getInterface(i);
            }
        }
        return null;
    }

    public void connect() throws EscPosConnectionException {
        if (connection != null) {
            return;
        }
        UsbInterface usbInterface = findPrinterInterface(device);
        UsbEndpoint endpoint = null;
        for (int i = 0; usbInterface != null && i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint e = usbInterface.getEndpoint(i);
            if (e.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && e.getDirection() == UsbConstants.USB_DIR_OUT) {
                endpoint = e;
            }
        }
        if (endpoint == null) {
            throw new EscPosConnectionException("The USB device has no printer interface to write to.");
        }
        UsbDeviceConnection opened = usbManager.openDevice(device);
        if (opened == null) {
            throw new EscPosConnectionException("Unable to open the USB printer.");
        }
        if (!opened.claimInterface(usbInterface, true)) {
            opened.close();
            throw new EscPosConnectionException("Unable to claim the USB printer interface.");
        }
        connection = opened;
        printerInterface = usbInterface;
        outEndpoint = endpoint;
    }

    /** Queues bytes until send(). */
    public void write(byte[] bytes) {
        pending.write(bytes, 0, bytes.length);
    }

    public void send() throws EscPosConnectionException {
        byte[] bytes = pending.toByteArray();
        pending.reset();
        if (connection == null) {
            throw new EscPosConnectionException("The USB printer is not connected.");
        }
        for (int offset = 0; offset < bytes.length; ) {
            int sent = connection.bulkTransfer(outEndpoint, bytes, offset, Math.min(MAX_TRANSFER, bytes.length - offset), TIMEOUT_MS);
            if (sent <= 0) {
                throw new EscPosConnectionException("Unable to send data to the USB printer.");
            }
            offset += sent;
        }
    }

    public void disconnect() {
        if (connection != null) {
            connection.releaseInterface(printerInterface);
            connection.close();
            connection = null;
        }
    }
}
