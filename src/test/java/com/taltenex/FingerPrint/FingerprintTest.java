/*
 * Tests the fingerprint path in two ways against a StandInFingerprintSensor attached to a
 * Robolectric context. One way is through FingerprintModule.verifyFingerprint, whose promise a
 * ReactHost.Call captures. The other is a FingerprintPacket opened on the same USB manager, so
 * single sensor commands can be checked one at a time. Each test gets a fresh host and sensor from
 * start(). A sensor must be attached with permission before the device opens, and a placed finger
 * is what lets image capture succeed. Results are checked as the promise's resolve or reject text,
 * or as each command's int result: 0 for success and a negative code otherwise.
 */
package com.taltenex.FingerPrint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;

import com.taltenex.VerifyFinger.FingerprintModule;
import com.taltenex.devices.StandInFingerprintSensor;
import com.taltenex.example.ReactHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {
    private ReactHost host;
    private StandInFingerprintSensor sensor;

    @Before
    public void start() {
        host = new ReactHost();
        sensor = new StandInFingerprintSensor();
    }

    /**
     * Looks the module up by its registered name, hands it the Call's promise and blocks in await
     * until the promise settles; the caller then reads resolved or rejected.
     */
    private ReactHost.Call verify() throws InterruptedException {
        FingerprintModule module = host.module("FingerprintModule");
        ReactHost.Call call = new ReactHost.Call();
        module.verifyFingerprint(call.promise);
        return call.await();
    }

    /** Opened as FingerprintModule builds it. */
    private FingerprintPacket openPacket() {
        sensor.attach(host.context, true);
        sensor.placeFinger(true);
        FingerprintPacket packet = new FingerprintPacket((UsbManager) host.context.getSystemService(Context.USB_SERVICE),
                host.context, "com.andorid.MuliModeComdemo.USB_PERMISSION");
        // Failing here stops the test before any command runs, so later asserts only see command
        // results and never an unopened device.
        assertTrue(packet.OpenDeviceUsb());
        return packet;
    }

    @Test
    public void verifyResolvesWithThePageTheSensorFinds() throws Exception {
        sensor.attach(host.context, true);
        sensor.placeFinger(true);
        // The sensor's search answers page 300, which the resolved message repeats.
        sensor.setFoundPage(300);
        assertEquals("Verify fingerprint success ID = 300", verify().resolved);
    }

    @Test
    public void verifyRejectsWithoutASensorOrItsPermission() throws Exception {
        // Here no sensor is attached at all; the second check attaches one but denies permission,
        // and both must reject with the same text.
        assertEquals("Failed to open USB fingerprint device.", verify().rejected);
        sensor.attach(host.context, false);
        assertEquals("Failed to open USB fingerprint device.", verify().rejected);
    }

    @Test
    public void verifyRejectsWhenTheSearchFindsNoPage() throws Exception {
        sensor.attach(host.context, true);
        sensor.placeFinger(true);
        // No found page is set, so the sensor's search reports no match and the promise rejects.
        assertEquals("Verify fingerprint failed", verify().rejected);
    }

    @Test
    public void enrolStepsSucceedAndSensorErrorsMapToTheirCodes() {
        FingerprintPacket packet = openPacket();
        assertEquals(0, packet.USB_PS_GetImage());
        assertEquals(0, packet.USB_PS_GetChar(1));
        assertEquals(0, packet.USB_PS_RegMB());
        assertEquals(0, packet.USB_PS_StorMB(1, 300));
        // 250 is 0xFA: its byte counts as 250 in the checksum that the sensor checks.
        assertEquals(0, packet.USB_PS_StorMB(1, 250));

        // From here the same sensor fault gives a different code for each command: no finger gives
        // -1007 for capture, and status 0x06 gives -1023, -1009 and -1011 for the next three.
        sensor.placeFinger(false);
        assertEquals(-1007, packet.USB_PS_GetImage());
        sensor.setStatus(0x06);
        assertEquals(-1023, packet.USB_PS_GetChar(1));
        assertEquals(-1009, packet.USB_PS_RegMB());
        assertEquals(-1011, packet.USB_PS_StorMB(1, 300));
    }

    @Test
    public void deleteEmptyAndCancelSucceedAndMapErrors() {
        FingerprintPacket packet = openPacket();
        assertEquals(0, packet.USB_PS_DeletChar(300, 1));
        assertEquals(0, packet.USB_PS_Empty());
        assertEquals(0, packet.USB_PS_Cancel());

        // Status 0x01 likewise maps to its own code for each of delete, empty and cancel.
        sensor.setStatus(0x01);
        assertEquals(-1019, packet.USB_PS_DeletChar(300, 1));
        assertEquals(-1020, packet.USB_PS_Empty());
        assertEquals(-1022, packet.USB_PS_Cancel());
    }

    @Test
    public void indexTableArrivesFromTheSensor() {
        FingerprintPacket packet = openPacket();
        byte[] table = new byte[32];
        int[] expected = new int[32];
        for (int i = 0; i < 32; i++) {
            // Values 0xF0 to 0xFF are negative as Java bytes, so the int expectations (240 to 255,
            // repeating every 16 entries) check that each table byte is read unsigned.
            table[i] = (byte) (0xF0 + i % 16);
            expected[i] = 0xF0 + i % 16;
        }
        sensor.setIndexTable(table);
        int[] got = new int[32];
        assertEquals(0, packet.USB_PS_ReadIndexTable(0, got));
        assertArrayEquals(expected, got);
    }

    @Test
    public void uploadedImageBecomesABitmapOfItsSize() {
        FingerprintPacket packet = openPacket();
        byte[] pixels = new byte[160 * 160];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (byte) (i / 160);
        }
        sensor.setImage(pixels);
        assertEquals(0, packet.USB_PS_UpImage());
        // imgbuffLen is static and is read through the class; it must equal the full 25600-byte
        // upload.
        assertEquals(160 * 160, FingerprintPacket.imgbuffLen);
        Bitmap bitmap = packet.USB_PS_GiveImage();
        assertEquals(160, bitmap.getWidth());
        assertEquals(160, bitmap.getHeight());
        // Each pixel value is its grey level, and the first row sent is the top row.
        assertEquals(0xFF000000, bitmap.getPixel(5, 0));
        // The bottom row, 159, is 0x9F, which gives opaque grey 0xFF9F9F9F.
        assertEquals(0xFF9F9F9F, bitmap.getPixel(5, 159));
    }
}
