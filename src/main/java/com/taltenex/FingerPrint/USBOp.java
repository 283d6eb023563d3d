package com.taltenex.FingerPrint;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

/**
 * USB host transport of the fingerprint sensor. SetUsbConfig takes, in order: the product id and
 * the vendor id of the sensor, the class of the interface to claim, and the endpoint numbers of
 * its IN and OUT endpoints. Replies are handed back as unsigned byte values.
 */
public class USBOp {
    /**
     * This timeout applies to each bulk transfer on its own, not to a whole exchange.
     */
    private static final int TIMEOUT_MS = 3000;
    /**
     * A single read takes at most this many bytes. sendDatarFinger copies them into buf, so buf
     * must hold up to 512 values.
     */
    private static final int REPLY_SIZE = 512;
    /**
     * A data packet with this value in byte 10 ends the image.
     */
    private static final int LAST_DATA_PACKET = 0x08;

    private final UsbManager usbManager;
    private final Context context;
    private final String permissionAction;
    private int productId;
    private int vendorId;
    private int interfaceClass;
    private int inEndpointNumber;
    private int outEndpointNumber;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;

    public USBOp(UsbManager usbManager, Context context, String permissionAction) {
        this.usbManager = usbManager;
        this.context = context;
        this.permissionAction = permissionAction;
    }

    public boolean UsbFeatureSupported() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    public void SetUsbConfig(int productId, int vendorId, int interfaceClass, int inEndpointNumber, int outEndpointNumber) {
        this.productId = productId;
        this.vendorId = vendorId;
        this.interfaceClass = interfaceClass;
        this.inEndpointNumber = inEndpointNumber;
        this.outEndpointNumber = outEndpointNumber;
    }

    /**
     * Opens the sensor. Without permission it asks for it with a broadcast of the permission
     * action and fails; a later call succeeds once it is granted.
     */
    public boolean USBOpInit() {
        // Closing first releases any earlier connection, so calling this again does not leave the
        // interface claimed.
        CloseDevice();
        UsbDevice device = null;
        // If several devices match vendor and product id, the last one listed is used.
        for (UsbDevice d : usbManager.getDeviceList().values()) {
            if (d.getVendorId() == vendorId && d.getProductId() == productId) {
                device = d;
            }
        }
        if (device == null) {
            return false;
        }
        if (!usbManager.hasPermission(device)) {
            Intent intent = new Intent(permissionAction);
            // Without permission this returns false. The grant arrives later as a broadcast of
            // permissionAction, and then another call can succeed.
            usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
            return false;
        }
        // Every interface of the configured class is scanned, and the last one scanned is the one
        // claimed.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface candidate = device.getInterface(i);
            if (candidate.getInterfaceClass() != interfaceClass) {
                continue;
            }
            for (int j = 0; j < candidate.getEndpointCount(); j++) {
                UsbEndpoint endpoint = candidate.getEndpoint(j);
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN && endpoint.getEndpointNumber() == inEndpointNumber) {
                    inEndpoint = endpoint;
                } else if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT && endpoint.getEndpointNumber() == outEndpointNumber) {
                    outEndpoint = endpoint;
                }
            }
            usbInterface = candidate;
        }
        // The interface and both endpoints are needed before the device is opened.
        if (usbInterface == null || inEndpoint == null || outEndpoint == null) {
            return false;
        }
        UsbDeviceConnection opened = usbManager.openDevice(device);
        if (opened == null) {
            return false;
        }
        // force is true, so a kernel driver holding the interface is detached. On failure the
        // connection is closed so it is not left open.
        if (!opened.claimInterface(usbInterface, true)) {
            opened.close();
            return false;
        }
        connection = opened;
        return true;
    }

    public void CloseDevice() {
        if (connection != null) {
            // The interface is released before the connection is closed.
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
        usbInterface = null;
        inEndpoint = null;
        outEndpoint = null;
    }

    /** Sends the first len values of buf and leaves the reply in buf; the reply length, or -1. */
    public int sendDatarFinger(int[] buf, int len) {
        if (!send(buf, len)) {
            return -1;
        }
        byte[] reply = new byte[REPLY_SIZE];
        int received = connection.bulkTransfer(inEndpoint, reply, reply.length, TIMEOUT_MS);
        if (received < 0) {
            return -1;
        }
        for (int i = 0; i < received; i++) {
            // Masking turns the signed byte into 0 to 255: byte -1 becomes 255.
            buf[i] = reply[i] & 0xff;
        }
        return received;
    }

    /**
     * Sends the image upload command, then gathers the data of every image packet, up to the last
     * one, into buf; the pixel count, or -1 when the sensor refuses or stops answering.
     */
    public int sendDatarFingerImage(int[] buf, int len) {
        if (!send(buf, len)) {
            return -1;
        }
        byte[] reply = new byte[REPLY_SIZE];
        int received = connection.bulkTransfer(inEndpoint, reply, reply.length, TIMEOUT_MS);
        // The first reply must be at least 14 bytes with byte 13 zero. Otherwise no data packets
        // are read.
        if (received < 14 || reply[13] != 0) {
            return -1;
        }
        int pixels = 0;
        do {
            received = connection.bulkTransfer(inEndpoint, reply, reply.length, TIMEOUT_MS);
            if (received < 13) {
                return -1;
            }
            // Bytes 11-12 count the data and its two checksum bytes.
            int dataLength = ((reply[11] & 0xff) << 8 | (reply[12] & 0xff)) - 2;
            for (int i = 0; i < dataLength; i++) {
                // buf must be large enough for the whole image, since pixels keeps growing across
                // packets.
                buf[pixels++] = reply[13 + i] & 0xff;
            }
        } while (reply[10] != LAST_DATA_PACKET);
        return pixels;
    }

    private boolean send(int[] buf, int len) {
        // Without a connection, callers return -1 before touching the endpoints.
        if (connection == null) {
            return false;
        }
        byte[] frame = new byte[len];
        for (int i = 0; i < len; i++) {
            // The cast keeps the low 8 bits: 0x1EF is sent as 0xEF.
            frame[i] = (byte) buf[i];
        }
        // The send counts as success only if the whole frame went out.
        return connection.bulkTransfer(outEndpoint, frame, len, TIMEOUT_MS) == len;
    }
}
