// Stand-in for the ESC/POS printer library (not served by any registry here): the ESC/POS
// commands written to a printer connection.
package com.dantsu.escposprinter;

import com.dantsu.escposprinter.connection.usb.UsbConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;

import java.io.UnsupportedEncodingException;

public class EscPosPrinterCommands {
    /**
     * This is always windows-1252 and no code page command is sent, unlike the library, which
     * takes the charset and code page as an EscPosCharsetEncoding.
     */
    private static final String CHARSET = "windows-1252";
    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;

    private final UsbConnection printerConnection;

    public EscPosPrinterCommands(UsbConnection printerConnection) {
        this.printerConnection = printerConnection;
    }

    public EscPosPrinterCommands connect() throws EscPosConnectionException {
        printerConnection.connect();
        return this;
    }

    /** Pulses drawer pin 2: 25 x 2 ms on, 250 x 2 ms off. */
    public EscPosPrinterCommands openCashBox() throws EscPosConnectionException {
        printerConnection.write(new byte[] {ESC, 'p', 0, 25, (byte) 250});
        printerConnection.send();
        return this;
    }

    public void disconnect() {
        printerConnection.disconnect();
    }

    void reset() {
        printerConnection.write(new byte[] {ESC, '@'});
    }

    /** Bold on or off (ESC E) and the character size (GS !) as width and height multipliers. */
    void setStyle(boolean bold, int widthMultiplier, int heightMultiplier) {
        printerConnection.write(new byte[] {ESC, 'E', (byte) (bold ? 1 : 0),
                GS, '!', (byte) ((widthMultiplier - 1) << 4 | (heightMultiplier - 1))});
    }

    void printText(String text) throws EscPosEncodingException {
        try {
            printerConnection.write(text.getBytes(CHARSET));
        } catch (UnsupportedEncodingException e) {
            throw new EscPosEncodingException(e.getMessage());
        }
    }

    void newLine() {
        printerConnection.write(new byte[] {'\n'});
    }

    /** Feeds the paper to the cutter and cuts it partially (GS V 66 0). */
    void cutPaper() {
        printerConnection.write(new byte[] {GS, 'V', 66, 0});
    }

    void send() throws EscPosConnectionException {
        printerConnection.send();
    }
}
