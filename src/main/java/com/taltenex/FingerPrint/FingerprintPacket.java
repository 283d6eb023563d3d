/*
 * Sends fixed-layout command frames to a USB device through mUSBOp and turns each reply's status
 * byte into an int result: 0 for success, negative codes otherwise. Apart from USB_PS_UpImage,
 * each command method builds its frame and appends a checksum from CHK. It then sets the static
 * CommandNum, copies the frame into the shared static Sendbuff, sends it, and passes Sendbuff to
 * USB_PS_ReadDataProcess, which decodes by CommandNum. USB_PS_UpImage instead takes raw pixel
 * values back in Sendbuff and has MakeBMPBuf wrap them into a grayscale BMP in imgbuff, which
 * USB_PS_GiveImage decodes. Because these buffers and CommandNum are static and shared by all
 * instances, one command must finish before the next begins.
 */
package com.taltenex.FingerPrint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.Arrays;

public class FingerprintPacket {
    /**
     * Each command method sets this just before sending, and USB_PS_ReadDataProcess switches on
     * it, so it must still name the command whose reply is being parsed.
     */
    public static char CommandNum;
    /**
     * Returned when sending fails; the parser also maps device status 0x1F to this same value for
     * command numbers 1 and 15, so a caller cannot tell those apart by the code alone.
     */
    public static final int HIDREC_ERR = -1005;
    public static final int HIDSUCC = 0;
    /**
     * Stays true across calls during a multi-packet reply under CommandNum 14, from the first 0x00
     * status until a packet with byte 10 equal to 0x08 arrives.
     */
    public static boolean IsPicture;
    public static char ReceiveDtaLen;
    public static boolean isEndPack;
    /**
     * Write position into picturebuff; it is reset to 0 both when an upload starts and when its
     * last packet has been stored.
     */
    public static char picturelen;
    /**
     * Each data packet appends 258 bytes, so 99 full packets (25542 bytes) fit in these 25700
     * bytes.
     */
    public static byte[] picturebuff=new byte[25700];
    /**
     * Used both for the outgoing frame and for what is read back: the parser and USB_PS_UpImage
     * read from this same array after the send call, and it holds 61440 entries.
     */
    public static int[] Sendbuff=new int[61440];
    /**
     * Pixel count from the last successful upload; 0x6400 (25600) selects a 160 x 160 layout and
     * any other value a 192 x 192 one, both in USB_PS_UpImage and USB_PS_GiveImage.
     */
    public static int imgbuffLen;
    /**
     * Holds the finished BMP: 1078 bytes of header and palette, then 25600 or 36864 pixel bytes,
     * for a total of 26678 or 37942.
     */
    public static byte[] imgbuff=new byte[61440];
    /**
     * Overwritten with the pixel count by each USB_PS_UpImage.
     */
    public static int fingerIMLen = 18432;
    public USBOp mUSBOp;

    /**
     * Creates the USB helper from the manager, context and VID string; when USB host support is
     * reported missing it only logs an error and still goes on to apply the fixed configuration
     * values.
     */
    public FingerprintPacket(UsbManager m,Context context,String VID)
    {
        mUSBOp =new USBOp(m,context,VID);

        if(!mUSBOp.UsbFeatureSupported())
        {
            Log.e("gary","\ufffd\u8c78\ufffd\ufffd\u05a7\ufffd\ufffdUSBHOST");
        }
        mUSBOp.SetUsbConfig(33333,4292,0x03,1,2);
    }
    /**
     * Passes on USBOpInit's result; this class keeps no open flag, so the caller has to check it
     * before issuing commands.
     */
    public boolean OpenDeviceUsb()
    {
        return mUSBOp.USBOpInit();
    }
    public void CloseDeviceUsb ()
    {
        mUSBOp.CloseDevice();
    }

    // Checks the response frame and maps the device status of the last command to a result code
    public int USB_PS_ReadDataProcess(int[] received,int[] Pids){
        int rtn;

        // Frame gate: byte 0 must be 0x08, byte 1 either 0x20 or 0xA0, and the count in bytes 2–3
        // nonzero, otherwise -1000; bytes 4–9 must then read EF 01 FF FF FF FF, otherwise -1002.
        // The device status sits at index 13.
        if (received[0] == 0x08 && (received[1] == 0x20 || received[1] == 0xA0) && (received[2] > 0 || received[3] > 0)) {
            if (received[4] == 0xEF && received[5] == 0x01 && received[6] == 0xFF && received[7] == 0xFF
                    && received[8] == 0xFF && received[9] == 0xFF) {
                // When data comes back, Pids[0] is set to the command number as a tag. Example:
                // with CommandNum 1, status 0x01 and byte 14 equal to 0x06 yields -1011.
                switch (CommandNum) {
                    case 1:
                        switch (received[13]) {
                            case 0x00:
                                rtn = HIDSUCC;
                                break;
                            case 0x01:
                                if (received[14] == 0x01)
                                    rtn = -1007;
                                else if (received[14] == 0x06)
                                    rtn = -1011;
                                else
                                    rtn = -1012;
                                break;
                            case 0x07:
                                rtn = -1008;
                                break;
                            case 0x0A:
                                rtn = -1009;
                                break;
                            case 0x0B:
                                rtn = -1003;
                                break;
                            case 0x1F:
                                rtn = -1005;
                                break;
                            case 0x22:
                                rtn = -1006;
                                break;
                            case 0x25:
                                rtn = -1004;
                                break;
                            case 0x27:
                                rtn = -1010;
                                break;
                            default:
                                rtn = -1012;
                                break;
                        }
                        break;
                    case 2:
                        switch (received[13]) {
                            case 0x00:
                                // Tag 2 plus the four reply bytes 15..18, so Pids needs at least
                                // five entries here.
                                Pids[0]=2;
                                Pids[1]=received[15];
                                Pids[2]=received[16];
                                Pids[3]=received[17];
                                Pids[4]=received[18];
                                rtn = HIDSUCC;
                                break;
                            case 0x01:
                                if (received[14] == 0x01)
                                    rtn = -1007;
                                else
                                    rtn = -1018;
                                break;
                            case 0x07:
                                rtn = -1008;
                                break;
                            case 0x09:
                                rtn = -1013;
                                break;
                            case 0x0B:
                                rtn = -1014;
                                break;
                            case 0x17:
                                rtn = -1015;
                                break;
                            case 0x23:
                                rtn = -1016;
                                break;
                            case 0x24:
                                rtn = -1017;
                                break;
                            case 0x27:
                                rtn = -1010;
                                break;
                            default:
                                rtn = -1018;
                                break;
                        }
                        break;
                    case 3:
                        rtn=received[13] == 0x00 ? HIDSUCC : -1019;
                        break;
                    case 4:
                        switch (received[13]) {
                            case 0x00:
                                rtn = HIDSUCC;
                                break;
                            case 0x01:
                                rtn = -1020;
                                break;
                            default:
                                rtn = -1021;
                                break;
                        }
                        break;
                    case 5:
                        rtn=received[13] == 0x00 ? HIDSUCC : -1022;
                        break;
                    case 6:
                        if (received[13] == 0x00) {
                            // Tag 6 plus reply bytes 14 and 15 in Pids[1..2].
                            Pids[0]=6;
                            Pids[1]=received[14];
                            Pids[2]=received[15];
                            rtn = HIDSUCC;
                        } else
                            rtn = -1020;
                        break;
                    case 7:
                        if (received[13] == 0x00) {
                            Pids[0]=7;
                            // Copies reply bytes 14..45 into Pids[1..32], so Pids needs 33 entries
                            // and received at least 46.
                            for(int i=14;i<46;i++)
                                Pids[i-13]=received[i];
                            rtn = HIDSUCC;
                        } else
                            rtn = -1020;
                        break;
                    case 8:
                        rtn=received[13] == 0x00 ? HIDSUCC : -1007;
                        break;
                    case 9:
                        rtn=received[13] == 0x00 ? HIDSUCC : -1007;
                        break;
                    case 10:
                        switch (received[13]) {
                            case 0x00:
                                rtn = HIDSUCC;
                                break;
                            case 0x01:
                                rtn = -1020;
                                break;
                            case 0x06:
                                rtn = -1023;
                                break;
                            case 0x07:
                                rtn = -1024;
                                break;
                            case 0x15:
                                rtn = -1025;
                                break;
                            default:
                                rtn = -1008;
                                break;
                        }
                        break;
                    case 11:
                        rtn=received[13] == 0x00 ? HIDSUCC : -1009;
                        break;
                    case 12:
                        rtn=received[13] == 0x00 ? HIDSUCC : -1011;
                        break;
                    case 13:
                        switch (received[13]) {
                            case 0x00:
                                // Tag 13 plus the four reply bytes 14..17 in Pids[1..4].
                                Pids[0]=13;
                                Pids[1]=received[14];
                                Pids[2]=received[15];
                                Pids[3]=received[16];
                                Pids[4]=received[17];
                                rtn = HIDSUCC;
                                break;
                            case 0x01:
                                rtn = -1020;
                                break;
                            default:
                                rtn = -1013;
                                break;
                        }
                        break;
                    case 14:
                        // Image upload arrives in several packets; -1027 asks for the next one
                        if (received[13] == 0x00 && !IsPicture) {
                            IsPicture = true;
                            picturelen=0;
                            ReceiveDtaLen = 0;
                            rtn = -1027;
                        } else if (received[13] == 0x01 && !IsPicture)
                            rtn = -1020;
                        else if (received[13] == 0x0F && !IsPicture)
                            rtn = -1026;
                        else if (IsPicture && received[1] == 0x20 && received[10] == 0x08) {
                            for (int k = 13; k < 271; k++) {
                                picturebuff[picturelen] = (byte) received[k];
                                picturelen++;
                            }
                            IsPicture = false;
                            picturelen=0;
                            ReceiveDtaLen = 0;
                            rtn = HIDSUCC;
                        } else if (IsPicture && received[1] == 0x20 && received[10] == 0x02) {
                            for (int k = 13; k < 271; k++) {
                                picturebuff[picturelen] = (byte) received[k];
                                picturelen++;
                            }
                            rtn = -1027;
                        } else
                            rtn = -1002;
                        break;
                    case 15:
                        switch (received[13]) {
                            case 0x00:
                                // Tag 15 plus reply bytes 14 and 15 in Pids[1..2].
                                Pids[0]=15;
                                Pids[1]=received[14];
                                Pids[2]=received[15];
                                rtn = HIDSUCC;
                                break;
                            case 0x1F:
                                rtn = -1005;
                                break;
                            default:
                                rtn = -1020;
                                break;
                        }
                        break;
                    case 16:
                        rtn=received[13] == 0x00 ? HIDSUCC : -1020;
                        break;
                    case 17:
                        switch (received[13]) {
                            case 0x00:
                                rtn = HIDSUCC;
                                break;
                            case 0x13:
                                rtn = -1028;
                                break;
                            default:
                                rtn = -1020;
                                break;
                        }
                        break;
                    // An unknown CommandNum returns the same -1000 as a frame that fails the gate.
                    default:
                        rtn = -1000;
                        break;
                }
            } else
                rtn = -1002;
        } else
            rtn = -1000;
        return rtn;
    }

    // Sums length bytes starting at index 10
    public static int CHK(byte[] data ,int length){
        int chk = 0;
        // Each byte is masked to 0..255 before adding, so bytes such as (byte) 0xEF count as 239
        // rather than negative.
        for(int i = 10;i<length+10;i++)
            chk += data[i] & 0xff;
        return chk;
    }

    /**
     * Sends instruction 0x01 as CommandNum 8; only a 0x00 reply status means success, and any
     * other status gives -1007.
     */
    public int USB_PS_GetImage(){
        byte[] bytGetImage = new byte[30];
        int[] replyData=new int[64];
        int iRtn;
        CommandNum=8;

        // Layout shared by all commands: fixed 08 40, then in bytes 2–3 the count of bytes after
        // byte 3 (12 for this 16-byte frame), then EF 01, then four FF bytes, then packet type 01
        // at byte 10. Bytes 11–12 hold instruction plus parameters plus checksum (3 = 1 + 0 + 2),
        // and byte 13 the instruction.
        bytGetImage[0] = 0x08;
        bytGetImage[1] = 0x40;
        bytGetImage[2] = 0x00;
        bytGetImage[3] = 0x0C;
        bytGetImage[4] = (byte) 0xEF;
        bytGetImage[5] = 0x01;
        bytGetImage[6] = (byte) 0xFF;
        bytGetImage[7] = (byte) 0xFF;
        bytGetImage[8] = (byte) 0xFF;
        bytGetImage[9] = (byte) 0xFF;
        bytGetImage[10] = 0x01;
        bytGetImage[11] = 0x00;
        bytGetImage[12] = 0x03;
        bytGetImage[13] = 0x01;

        int len =14;
        // CHK sums bytes 10..13: 0x01 + 0x00 + 0x03 + 0x01 = 5, so bytes 14–15 become 00 05, high
        // byte first.
        int sum = CHK(bytGetImage,len - 10);

        bytGetImage[14] = (byte) (sum/256);
        bytGetImage[15] = (byte) (sum%256);
        len+=2;

        // The loop index is a byte, so every frame copied this way must stay under 128 bytes.
        for(byte i =0;i<len;i++)
            Sendbuff[i] = bytGetImage[i];
        if(mUSBOp.sendDatarFinger(Sendbuff, len)<0){
            return HIDREC_ERR;
        }
        // The reply is parsed from Sendbuff; replyData only receives decoded values, which this
        // command does not use.
        iRtn =USB_PS_ReadDataProcess(Sendbuff,replyData);
        if (iRtn != HIDSUCC) {
            return iRtn;
        }
        return HIDSUCC;
    }

    /**
     * Sends instruction 0x0A and reads back through sendDatarFingerImage instead of
     * USB_PS_ReadDataProcess; a non-negative return is taken as the number of pixel values now in
     * Sendbuff.
     */
    public int USB_PS_UpImage(){
        byte[] bytUpImage = new byte[30];
        byte[] imageData = new byte[61440];
        CommandNum=14;

        bytUpImage[0] = 0x08;
        bytUpImage[1] = 0x40;
        bytUpImage[2] = 0x00;
        bytUpImage[3] = 0x0C;
        bytUpImage[4] = (byte) 0xEF;
        bytUpImage[5] = 0x01;
        bytUpImage[6] = (byte) 0xFF;
        bytUpImage[7] = (byte) 0xFF;
        bytUpImage[8] = (byte) 0xFF;
        bytUpImage[9] = (byte) 0xFF;
        bytUpImage[10] = 0x01;
        bytUpImage[11] = 0x00;
        bytUpImage[12] = 0x03;
        bytUpImage[13] = 0x0A;

        int len = 14;
        int sum = CHK(bytUpImage,len - 10);
        bytUpImage[14] = (byte) (sum/256);
        bytUpImage[15] = (byte) (sum%256);
        len+=2;
        for(byte i =0;i<len;i++)
            Sendbuff[i] = bytUpImage[i];
        int pixelCount = mUSBOp.sendDatarFingerImage(Sendbuff, len);
        if(pixelCount<0){
            return HIDREC_ERR;
        }
        imgbuffLen = pixelCount;
        // Clears the whole buffer first, so bytes past a smaller image cannot keep data from an
        // earlier, larger one.
        Arrays.fill(imgbuff, (byte) 0);
        // Keeps the low byte of each int; pixelCount must not exceed 61440, the size of both
        // Sendbuff and imageData.
        for(int i =0;i<imgbuffLen;i++)
            imageData[i] = (byte)(Sendbuff[i]&0xff);
        fingerIMLen = imgbuffLen;

        // 25600 values fill 160 x 160 exactly; any other count is laid out as 192 x 192 (36864),
        // with positions beyond pixelCount taken from the freshly zeroed imageData.
        if (imgbuffLen == 0x6400) {
            MakeBMPBuf(imageData, imgbuffLen, 160, 160, imgbuff);
        } else {
            MakeBMPBuf(imageData, imgbuffLen, 192, 192, imgbuff);
        }
        return HIDSUCC;
    }

    // Builds an 8-bit grayscale BMP: 54-byte header, 256-entry palette, rows stored bottom-up
    public static void MakeBMPBuf(byte[] CharBuff, int Len, int w, int h,
                           byte[] imgbuff) {
        int Begin, index;

        index = 0;
        // BM signature; the file-size and reserved fields that follow are left zero.
        imgbuff[index++] = 0x42;
        imgbuff[index++] = 0x4d;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        // Pixel data offset 0x0436 = 1078, that is the 54-byte header plus 256 four-byte palette
        // entries.
        imgbuff[index++] = 0x36;
        imgbuff[index++] = 0x4;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        // Info header size 40.
        imgbuff[index++] = 0x28;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        // Width and height are each written as a single low byte with zero upper bytes, so both
        // must be below 256 (160 and 192 fit); a positive height means rows are stored bottom-up.
        imgbuff[index++] = (byte) w;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        imgbuff[index++] = (byte) h;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        // One plane, 8 bits per pixel; the zeros after it declare no compression and leave the
        // image size and resolution unset.
        imgbuff[index++] = 1;
        imgbuff[index++] = 0;
        imgbuff[index++] = 8;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        // Bytes 46–49 and 50–53 each hold 0x100 little-endian: 256 colors used and 256 important.
        imgbuff[index++] = 1;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        imgbuff[index++] = 1;
        imgbuff[index++] = 0;
        imgbuff[index++] = 0;
        // Palette entry m is blue = green = red = m plus a zero byte, so each pixel value shows as
        // that gray level.
        for (int m = 0; m < 256; m++) {
            imgbuff[index++] = (byte) m;
            imgbuff[index++] = (byte) m;
            imgbuff[index++] = (byte) m;
            imgbuff[index++] = 0;
        }
        // No row padding is written, so w must be a multiple of 4 as BMP rows require. Source row
        // i goes to file row h-1-i; with w = h = 160, source row 0 lands at 1078 + 159 * 160 =
        // 26518.
        for (int i = 0; i < h; i++) {
            Begin = i * w;
            for (int j = 0; j < w; j++) {
                imgbuff[(h - 1 - i) * w + j + 1078] = CharBuff[Begin + j];
            }
        }
    }

    /**
     * Decodes the BMP from the last USB_PS_UpImage, choosing 26678 = 1078 + 160*160 or 37942 =
     * 1078 + 192*192 by imgbuffLen as UpImage did. BitmapFactory returns null when the bytes do
     * not decode, for example while imgbuff is still all zero.
     */
    public Bitmap USB_PS_GiveImage(){
        Bitmap bitmap=null;
        if(imgbuffLen == 0x6400)
            bitmap= BitmapFactory.decodeByteArray(imgbuff, 0, 26678);
        else
            bitmap= BitmapFactory.decodeByteArray(imgbuff, 0, 37942);
        return bitmap;
    }

    /**
     * indexTable needs room for 32 entries. It receives the 32 index-table bytes from the reply.
     */
    public int USB_PS_ReadIndexTable(int RefNum,int[] indexTable){
        byte[] bytReadINDEX = new byte[18];
        int[] replyData= new int[64];
        int iRtn ;
        // CommandNum 7 makes the parser copy reply bytes 14..45 into replyData[1..32].
        CommandNum=7;

        int len = 0;
        bytReadINDEX[len++] = 0x08;
        bytReadINDEX[len++] = 0x40;
        bytReadINDEX[len++] = 0x00;
        bytReadINDEX[len++] = 0x0D;
        bytReadINDEX[len++] = (byte) 0xEF;
        bytReadINDEX[len++] = 0x01;
        bytReadINDEX[len++] = (byte) 0xFF;
        bytReadINDEX[len++] = (byte) 0xFF;
        bytReadINDEX[len++] = (byte) 0xFF;
        bytReadINDEX[len++] = (byte) 0xFF;
        bytReadINDEX[len++] = 0x01;
        bytReadINDEX[len++] = 0x00;
        bytReadINDEX[len++] = 0x04;
        // Instruction 0x1F with one parameter, the page number reduced mod 256, so RefNum 257
        // sends 1.
        bytReadINDEX[len++] = 0x1F;
        bytReadINDEX[len++] = (byte) (RefNum%256);

        // Sums bytes 10..14, so the checksum also covers the parameter byte.
        int sum = CHK(bytReadINDEX,len - 10);

        bytReadINDEX[len++] = (byte) (sum/256);
        bytReadINDEX[len++] = (byte) (sum%256);

        for(byte i =0;i<len;i++)
            Sendbuff[i] = bytReadINDEX[i];

        if (mUSBOp.sendDatarFinger(Sendbuff, len) < 0) {
            return HIDREC_ERR;
        }
        iRtn = USB_PS_ReadDataProcess(Sendbuff, replyData);
        if (iRtn != HIDSUCC) {
            return iRtn;
        }
        // replyData[0] holds the tag 7, so copying starts at index 1.
        System.arraycopy(replyData, 1, indexTable, 0, 32);
        return HIDSUCC;
    }

    /**
     * Instruction 0x02 with the buffer number mod 256 as its only parameter. Parsed as CommandNum
     * 10: statuses 0x01, 0x06, 0x07 and 0x15 map to their own codes, and any other nonzero status
     * gives -1008.
     */
    public int USB_PS_GetChar(int bufferID){
        byte[] bytGetChar = new byte[30];
        int[] replyData= new int[64];
        int iRtn;
        CommandNum=10;

        int len = 0;
        bytGetChar[len++] = 0x08;
        bytGetChar[len++] = 0x40;
        bytGetChar[len++] = 0x00;
        bytGetChar[len++] = 0x0D;
        bytGetChar[len++] = (byte) 0xEF;
        bytGetChar[len++] = 0x01;
        bytGetChar[len++] = (byte) 0xFF;
        bytGetChar[len++] = (byte) 0xFF;
        bytGetChar[len++] = (byte) 0xFF;
        bytGetChar[len++] = (byte) 0xFF;
        bytGetChar[len++] = 0x01;
        bytGetChar[len++] = 0x00;
        bytGetChar[len++] = 0x04;
        bytGetChar[len++] = 0x02;
        bytGetChar[len++] = (byte)(bufferID%256);

        int sum = CHK(bytGetChar,len - 10);

        bytGetChar[len++] = (byte) (sum/256);
        bytGetChar[len++] = (byte) (sum%256);

        for(byte i =0;i<len;i++)
            Sendbuff[i] = bytGetChar[i];
        if(mUSBOp.sendDatarFinger(Sendbuff, len)<0){
            return HIDREC_ERR;
        }
        iRtn=USB_PS_ReadDataProcess(Sendbuff,replyData);
        if(iRtn != HIDSUCC){
            return iRtn;
        }
        return HIDSUCC;
    }
    /**
     * Instruction 0x05 with no parameters; the 16-byte array holds the frame exactly, and any
     * nonzero status gives -1009.
     */
    public int USB_PS_RegMB(){
        byte[] bytRegMB = new byte[16];
        int[] replyData= new int[64];
        int iRtn;
        CommandNum=11;

        int len = 0;
        bytRegMB[len++] = 0x08;
        bytRegMB[len++] = 0x40;
        bytRegMB[len++] = 0x00;
        bytRegMB[len++] = 0x0C;
        bytRegMB[len++] = (byte) 0xEF;
        bytRegMB[len++] = 0x01;
        bytRegMB[len++] = (byte) 0xFF;
        bytRegMB[len++] = (byte) 0xFF;
        bytRegMB[len++] = (byte) 0xFF;
        bytRegMB[len++] = (byte) 0xFF;
        bytRegMB[len++] = 0x01;
        bytRegMB[len++] = 0x00;
        bytRegMB[len++] = 0x03;
        bytRegMB[len++] = 0x05;
        int sum = CHK(bytRegMB,len - 10);
        bytRegMB[len++] = (byte) (sum/256);
        bytRegMB[len++] = (byte) (sum%256);


        for(byte i =0;i<len;i++)
            Sendbuff[i] = bytRegMB[i];
        if(mUSBOp.sendDatarFinger(Sendbuff, len)<0){
            return HIDREC_ERR;
        }
        iRtn=USB_PS_ReadDataProcess(Sendbuff,replyData);
        if(iRtn != HIDSUCC){
            return iRtn;
        }
        return HIDSUCC;
    }

    /**
     * Instruction 0x06: the buffer number in one byte, then PageId in two bytes, high first;
     * PageId 300 sends 01 2C, and values above 65535 lose their upper bits. Any nonzero status
     * gives -1011.
     */
    public int USB_PS_StorMB(int bufferID,int PageId){
        byte[] bytisStorChar = new byte[30];
        int[] replyData= new int[64];
        int iRtn;
        CommandNum=12;

        int len = 0;
        bytisStorChar[len++] = 0x08;
        bytisStorChar[len++] = 0x40;
        bytisStorChar[len++] = 0x00;
        bytisStorChar[len++] = 0x0F;
        bytisStorChar[len++] = (byte) 0xEF;
        bytisStorChar[len++] = 0x01;
        bytisStorChar[len++] = (byte) 0xFF;
        bytisStorChar[len++] = (byte) 0xFF;
        bytisStorChar[len++] = (byte) 0xFF;
        bytisStorChar[len++] = (byte) 0xFF;
        bytisStorChar[len++] = 0x01;
        bytisStorChar[len++] = 0;
        bytisStorChar[len++] = 0x06;
        bytisStorChar[len++] = 0x06;
        bytisStorChar[len++] = (byte) (bufferID%256);
        bytisStorChar[len++] = (byte) (PageId / 256%256);
        bytisStorChar[len++] = (byte) (PageId % 256);

        int sum = CHK(bytisStorChar,len - 10);
        bytisStorChar[len++] = (byte) (sum / 256);
        bytisStorChar[len++] = (byte) (sum % 256);

        for (byte i = 0; i < len; i++)
            Sendbuff[i] = bytisStorChar[i];

        if (mUSBOp.sendDatarFinger(Sendbuff, len) < 0) {
            return HIDREC_ERR;
        }

        iRtn = USB_PS_ReadDataProcess(Sendbuff, replyData);
        if (iRtn != HIDSUCC) {
            return iRtn;
        }
        return HIDSUCC;
    }

    /**
     * Instruction 0x04 with the buffer number, then start page and page count in two bytes each,
     * high first; the 21-byte array holds 19 frame bytes plus the checksum. Parsed as CommandNum
     * 13: status 0x01 gives -1020, any other nonzero status -1013, and pageId needs two entries.
     */
    public int USB_PS_SearchMB(int bufferId,int start ,int pagenum,int[] pageId){
        byte[] bytisSearch = new byte[21];
        int[] replyData= new int[64];
        int iRtn;
        CommandNum=13;

        int len = 0;
        bytisSearch[len++] = 0x08;
        bytisSearch[len++] = 0x40;
        bytisSearch[len++] = 0x00;
        bytisSearch[len++] = 0x11;
        bytisSearch[len++] = (byte) 0xEF;
        bytisSearch[len++] = 0x01;
        bytisSearch[len++] = (byte) 0xFF;
        bytisSearch[len++] = (byte) 0xFF;
        bytisSearch[len++] = (byte) 0xFF;
        bytisSearch[len++] = (byte) 0xFF;
        bytisSearch[len++] = 0x01;
        bytisSearch[len++] = 0x00;
        bytisSearch[len++] = 0x08;
        bytisSearch[len++] = 0x04;
        bytisSearch[len++] = (byte)(bufferId%256);
        bytisSearch[len++] = (byte) (start / 256%256);
        bytisSearch[len++] = (byte) (start % 256);
        bytisSearch[len++] = (byte) (pagenum / 256%256);
        bytisSearch[len++] = (byte) (pagenum % 256);

        int sum = CHK(bytisSearch,len - 10);
        bytisSearch[len++] = (byte) (sum / 256);
        bytisSearch[len++] = (byte) (sum % 256);

        for (byte i = 0; i < len; i++)
            Sendbuff[i] = bytisSearch[i];
        if (mUSBOp.sendDatarFinger(Sendbuff, len) < 0) {
            return HIDREC_ERR;
        }
        iRtn = USB_PS_ReadDataProcess(Sendbuff, replyData);
        if (iRtn != HIDSUCC) {
            return iRtn;
        }
        // Only the first two reply bytes reach pageId, although the parser stores four of
        // them in Pids[1..4].
        System.arraycopy(replyData, 1, pageId, 0, 2);
        return HIDSUCC;
    }

    /**
     * Instruction 0x0D with no parameters; status 0x01 gives -1020 and any other nonzero status
     * -1021.
     */
    public int USB_PS_Empty() {
        byte[] bytEmpty = new byte[16];
        int[] replyData = new int[64];
        int iRtn;
        CommandNum = 4;

        int len = 0;
        bytEmpty[len++] = 0x08;
        bytEmpty[len++] = 0x40;
        bytEmpty[len++] = 0x00;
        bytEmpty[len++] = 0x0C;
        bytEmpty[len++] = (byte) 0xEF;
        bytEmpty[len++] = 0x01;
        bytEmpty[len++] = (byte) 0xFF;
        bytEmpty[len++] = (byte) 0xFF;
        bytEmpty[len++] = (byte) 0xFF;
        bytEmpty[len++] = (byte) 0xFF;
        bytEmpty[len++] = 0x01;
        bytEmpty[len++] = 0x00;
        bytEmpty[len++] = 0x03;
        bytEmpty[len++] = 0x0D;

        int sum = CHK(bytEmpty, len - 10);

        bytEmpty[len++] = (byte) (sum / 256);
        bytEmpty[len++] = (byte) (sum % 256);

        for (byte i = 0; i < len; i++)
            Sendbuff[i] = bytEmpty[i];

        if (mUSBOp.sendDatarFinger(Sendbuff, len) < 0) {
            return HIDREC_ERR;
        }
        iRtn = USB_PS_ReadDataProcess(Sendbuff, replyData);
        if (iRtn != HIDSUCC) {
            return iRtn;
        }
        return HIDSUCC;
    }

    /**
     * Instruction 0x0C with start page and count, two bytes each, high first; start 5 and count 1
     * send 00 05 00 01. Any nonzero status gives -1019.
     */
    public int USB_PS_DeletChar(int start,int deletNum){
        byte[] deletbuff=new byte[20];
        int[] replyData=new int[64];
        int iRtn;
        CommandNum=3;

        int len=0;
        deletbuff[len++]=0x08;
        deletbuff[len++]=0x40;
        deletbuff[len++]=0x00;
        deletbuff[len++]=0x10;
        deletbuff[len++]=(byte)0xEF;
        deletbuff[len++]=0x01;
        deletbuff[len++]=(byte)0xFF;
        deletbuff[len++]=(byte)0xFF;
        deletbuff[len++]=(byte)0xFF;
        deletbuff[len++]=(byte)0xFF;
        deletbuff[len++]=0x01;
        deletbuff[len++]=0x00;
        deletbuff[len++]=0x07;
        deletbuff[len++]=0x0C;
        deletbuff[len++]=(byte)(start/256%256);
        deletbuff[len++]=(byte)(start%256);
        deletbuff[len++]=(byte)(deletNum/256%256);
        deletbuff[len++]=(byte)(deletNum%256);

        int sum=CHK(deletbuff,len - 10);
        // These masks produce the same two bytes as the plain /256 and %256 used by the other
        // commands for a non-negative sum.
        deletbuff[len++]=(byte)((sum/256)&0xff);
        deletbuff[len++]=(byte)((sum&0xff)%256);

        for(byte i=0;i<len;i++)
            Sendbuff[i]=deletbuff[i];

        if(mUSBOp.sendDatarFinger(Sendbuff, len)<0){
            return HIDREC_ERR;
        }
        iRtn=USB_PS_ReadDataProcess(Sendbuff,replyData);
        if(iRtn!=HIDSUCC){
            return iRtn;
        }
        return HIDSUCC;
    }

    /**
     * Instruction 0x30 with no parameters, parsed as CommandNum 5: status 0x00 means success,
     * anything else gives -1022.
     */
    public int USB_PS_Cancel()
    {
        byte[] bytisCancel = new byte[16];
        int[] replyData= new int[64];
        int iRtn;
        CommandNum=5;

        int len = 0;
        bytisCancel[len++] = 0x08;
        bytisCancel[len++] = 0x40;
        bytisCancel[len++] = 0x00;
        bytisCancel[len++] = 0x0C;
        bytisCancel[len++] = (byte) 0xEF;
        bytisCancel[len++] = 0x01;
        bytisCancel[len++] = (byte) 0xFF;
        bytisCancel[len++] = (byte) 0xFF;
        bytisCancel[len++] = (byte) 0xFF;
        bytisCancel[len++] = (byte) 0xFF;
        bytisCancel[len++] = 0x01;
        bytisCancel[len++] = 0x00;
        bytisCancel[len++] = 0x03;
        bytisCancel[len++] = 0x30;
        int sum = CHK(bytisCancel,len - 10);
        bytisCancel[len++] = (byte) (sum/256);
        bytisCancel[len++] = (byte) (sum%256);
        for(byte i =0;i<len;i++)
            Sendbuff[i] = bytisCancel[i];
        if(mUSBOp.sendDatarFinger(Sendbuff, len)<0){
            return HIDREC_ERR;
        }
        iRtn=USB_PS_ReadDataProcess(Sendbuff,replyData);
        if(iRtn != HIDSUCC){
            return iRtn;
        }
        return HIDSUCC;
    }

}
