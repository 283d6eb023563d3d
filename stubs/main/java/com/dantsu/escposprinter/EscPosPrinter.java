// Stand-in for the ESC/POS printer library (not served by any registry here): prints formatted
// text on a USB printer as ESC/POS commands.
package com.dantsu.escposprinter;

import com.dantsu.escposprinter.connection.usb.UsbConnection;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formatted text: every "\n" ends a printed line. On a line, [L], [C] and [R] each start a column
 * aligned left, centred or right; the columns share the line's characters equally (the last one
 * takes what is left over), and text before the first tag is a left column. {@code <b>} prints
 * bold and {@code <font size='normal|wide|tall|big'>} prints at 1x1, 2x1, 1x2 or 2x2 (a wide
 * character takes two places), each until its closing tag or the end of the line. Anything else,
 * other tags included, prints as written.
 *
 * <p>Text longer than its column takes the places it needs and pushes the columns after it to
 * the right; a line longer than the paper is left to the printer, which wraps it.
 */
public class EscPosPrinter {
    private static final Pattern TAG = Pattern.compile("\\[[LCR]]|</?b>|<font size=['\"](\\w+)['\"]>|</font>");

    private final EscPosPrinterCommands commands;
    private final int charsPerLine;

    /**
     * printerDpi and printerWidthMM are ignored here. The library uses them to size images, which
     * this stub cannot print.
     */
    public EscPosPrinter(UsbConnection printerConnection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) {
        commands = new EscPosPrinterCommands(printerConnection);
        charsPerLine = printerNbrCharactersPerLine;
    }

    /**
     * EscPosBarcodeException is never thrown here, since barcode tags print as plain text. The
     * library throws it for barcode data it cannot encode.
     */
    public EscPosPrinter printFormattedText(String text) throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        return print(text, false);
    }

    public EscPosPrinter printFormattedTextAndCut(String text) throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        return print(text, true);
    }

    private EscPosPrinter print(String text, boolean cut) throws EscPosConnectionException, EscPosParserException, EscPosEncodingException {
        commands.connect();
        commands.reset();
        for (int start = 0; start < text.length(); ) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            printLine(parseColumns(text.substring(start, end)));
            start = end + 1;
        }
        if (cut) {
            commands.cutPaper();
        }
        commands.send();
        return this;
    }

    private static List<Column> parseColumns(String line) throws EscPosParserException {
        List<Column> columns = new ArrayList<>();
        Column column = null;
        boolean bold = false;
        int width = 1;
        int height = 1;
        Matcher tag = TAG.matcher(line);
        int textStart = 0;
        while (true) {
            boolean found = tag.find();
            String text = line.substring(textStart, found ? tag.start() : line.length());
            if (!text.isEmpty()) {
                if (column == null) {
                    column = new Column('L');
                    columns.add(column);
                }
                column.runs.add(new Run(text, bold, width, height));
            }
            if (!found) {
                return columns;
            }
            String t = tag.group();
            if (t.startsWith("[")) {
                column = new Column(t.charAt(1));
                columns.add(column);
            } else if (t.equals("<b>") || t.equals("</b>")) {
                bold = t.equals("<b>");
            } else if (t.equals("</font>")) {
                width = 1;
                height = 1;
            } else {
                switch (tag.group(1)) {
                    case "normal": width = 1; height = 1; break;
                    case "wide": width = 2; height = 1; break;
                    case "tall": width = 1; height = 2; break;
                    case "big": width = 2; height = 2; break;
                    default: throw new EscPosParserException("Unknown font size: " + tag.group(1));
                }
            }
            textStart = tag.end();
        }
    }

    private void printLine(List<Column> columns) throws EscPosEncodingException {
        int position = 0;
        int owedSpaces = 0;
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            int end = i == columns.size() - 1 ? charsPerLine : (i + 1) * (charsPerLine / columns.size());
            int textWidth = column.width();
            int room = Math.max(0, end - position - textWidth);
            int before = column.align == 'R' ? room : column.align == 'C' ? room / 2 : 0;
            owedSpaces += before;
            if (textWidth > 0) {
                commands.setStyle(false, 1, 1);
                commands.printText(" ".repeat(owedSpaces));
                owedSpaces = 0;
                for (Run run : column.runs) {
                    commands.setStyle(run.bold, run.width, run.height);
                    commands.printText(run.text);
                }
            }
            owedSpaces += room - before;
            position = Math.max(end, position + textWidth);
        }
        commands.newLine();
    }

    private static class Column {
        final char align;
        final List<Run> runs = new ArrayList<>();

        Column(char align) {
            this.align = align;
        }

        int width() {
            int width = 0;
            for (Run run : runs) {
                width += run.text.length() * run.width;
            }
            return width;
        }
    }

    private static class Run {
        final String text;
        final boolean bold;
        final int width;
        final int height;

        Run(String text, boolean bold, int width, int height) {
            this.text = text;
            this.bold = bold;
            this.width = width;
            this.height = height;
        }
    }
}
