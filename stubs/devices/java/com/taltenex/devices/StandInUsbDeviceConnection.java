// Stand-in plumbing for Robolectric: a shadow of UsbDeviceConnection that hands every transfer to
// the stand-in device it was opened on (StandInReceiptPrinter, StandInFingerprintSensor), and the
// making and attaching of such devices. Listed in robolectric.properties.
package com.taltenex.devices;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(UsbDeviceConnection.class)
public class StandInUsbDeviceConnection extends ShadowUsbDeviceConnection {
    private static final Map<String, StandInDevice> devices = new ConcurrentHashMap<>();

    @RealObject
    private UsbDeviceConnection realConnection;

    /** What a stand-in device does with one transfer: the bytes moved, or -1. */
    interface StandInDevice {
        int transfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length);
    }

    static UsbDevice usbDevice(String name, int vendorId, int productId, int interfaceClass, UsbEndpoint... endpoints) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "stand-in", interfaceClass, 0, 0);
        usbInterface.setEndpoints(endpoints);
        UsbConfiguration configuration = new UsbConfiguration(1, "stand-in", 0x80, 50);
        configuration.setInterfaces(new Parcelable[] {usbInterface});
        return new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, "stand-in", "stand-in", "1.0",
                new UsbConfiguration[] {configuration}, "0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
    }

    static void attach(Context context, UsbDevice device, boolean permitted, StandInDevice standIn) {
        devices.put(device.getDeviceName(), standIn);
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permitted);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        UsbDevice device = ReflectionHelpers.getField(realConnection, "mDevice");
        StandInDevice standIn = devices.get(device.getDeviceName());
        return standIn == null ? -1 : standIn.transfer(endpoint, buffer, offset, length);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }
}
