// Stand-in USB fingerprint sensor for Robolectric. It answers the command frames FingerprintPacket
// builds (08 40, length, EF 01 FF FF FF FF, 01, length, command, parameters, checksum) with reply
// frames (08 20, length, EF 01 FF FF FF FF, packet id, length, status, data, checksum) made from
// what a test sets: a finger on it or not, the status of every command, the page a search finds,
// the 32-byte index table and the image, which goes up in packets of 256 pixels. Without a finger
// it answers "no image" (0x02); a search that finds no page answers 0x09; a frame whose checksum
// (the unsigned sum of its bytes from the packet id on) is wrong answers 0x01.
package com.taltenex.devices;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

public class StandInFingerprintSensor implements StandInUsbDeviceConnection.StandInDevice {
    private static final int ACK = 0x07, DATA = 0x02, LAST_DATA = 0x08;
    private static final int PACKET_ERROR = 0x01, NO_FINGER = 0x02, NOT_FOUND = 0x09, NO_IMAGE_TO_UPLOAD = 0x0F;
    private static final int IMAGE_PACKET = 256;

    private final UsbDevice device;
    private final Deque<byte[]> replies = new ArrayDeque<>();
    private boolean finger;
    private int status;
    private int foundPage = -1;
    private byte[] indexTable = new byte[32];
    private byte[] image;

    public StandInFingerprintSensor() {
        device = StandInUsbDeviceConnection.usbDevice("/dev/bus/usb/001/010", 4292, 33333, UsbConstants.USB_CLASS_HID,
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1));
    }

    public void attach(Context context, boolean permitted) {
        StandInUsbDeviceConnection.attach(context, device, permitted, this);
    }

    public synchronized void placeFinger(boolean placed) {
        finger = placed;
    }

    /** The status every command answers with; 0 is success. */
    public synchronized void setStatus(int status) {
        this.status = status;
    }

    public synchronized void setFoundPage(int page) {
        foundPage = page;
    }

    public synchronized void setIndexTable(byte[] table) {
        indexTable = table.clone();
    }

    public synchronized void setImage(byte[] pixels) {
        image = pixels.clone();
    }

    @Override
    public synchronized int transfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            byte[] reply = replies.poll();
            if (reply == null) {
                return -1;
            }
            int n = Math.min(length, reply.length);
            System.arraycopy(reply, 0, buffer, offset, n);
            return n;
        }
        int command = buffer[offset + 13] & 0xff;
        int sum = 0;
        for (int i = 10; i < length - 2; i++) {
            sum += buffer[offset + i] & 0xff;
        }
        if (buffer[offset + length - 2] != (byte) (sum >> 8) || buffer[offset + length - 1] != (byte) sum) {
            replies.add(frame(ACK, PACKET_ERROR));
        } else if (command == 0x01) {
            replies.add(frame(ACK, finger ? status : NO_FINGER));
        } else if (status != 0) {
            replies.add(frame(ACK, status));
        } else if (command == 0x04) {
            replies.add(foundPage < 0 ? frame(ACK, NOT_FOUND) : frame(ACK, 0, foundPage >> 8, foundPage & 0xff, 0, 100));
        } else if (command == 0x1F) {
            int[] payload = new int[33];
            for (int i = 0; i < 32; i++) {
                payload[i + 1] = indexTable[i] & 0xff;
            }
            replies.add(frame(ACK, payload));
        } else if (command == 0x0A && image == null) {
            replies.add(frame(ACK, NO_IMAGE_TO_UPLOAD));
        } else if (command == 0x0A) {
            replies.add(frame(ACK, 0));
            for (int start = 0; start < image.length; start += IMAGE_PACKET) {
                byte[] part = Arrays.copyOfRange(image, start, Math.min(image.length, start + IMAGE_PACKET));
                int[] pixels = new int[part.length];
                for (int i = 0; i < part.length; i++) {
                    pixels[i] = part[i] & 0xff;
                }
                replies.add(frame(start + IMAGE_PACKET >= image.length ? LAST_DATA : DATA, pixels));
            }
        } else {
            replies.add(frame(ACK, 0));
        }
        return length;
    }

    private static byte[] frame(int packetId, int... payload) {
        byte[] f = new byte[15 + payload.length];
        int packetLength = payload.length + 2;
        f[0] = 0x08;
        f[1] = 0x20;
        f[2] = (byte) ((f.length - 4) >> 8);
        f[3] = (byte) (f.length - 4);
        f[4] = (byte) 0xEF;
        f[5] = 0x01;
        f[6] = f[7] = f[8] = f[9] = (byte) 0xFF;
        f[10] = (byte) packetId;
        f[11] = (byte) (packetLength >> 8);
        f[12] = (byte) packetLength;
        int sum = packetId + packetLength;
        for (int i = 0; i < payload.length; i++) {
            f[13 + i] = (byte) payload[i];
            sum += payload[i];
        }
        f[f.length - 2] = (byte) (sum >> 8);
        f[f.length - 1] = (byte) sum;
        return f;
    }
}
