/*
 * Prints every receipt kind of ThermalPrinterModule to a StandInReceiptPrinter and checks what
 * arrived. It looks at the decoded text lines, the ESC/POS style bytes just before some text, and
 * the counts of paper cuts and drawer pulses. A test must call connect() first, which attaches the
 * printer with permission and resolves connectUSBPrinter; without it every print rejects. Each
 * receipt helper calls the module with fixed arguments and waits on its promise. The layout
 * helpers rebuild expected lines for 48-column paper, so the assertions compare exact padded lines
 * rather than loose text.
 */
package com.taltenex.ThermalPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.taltenex.devices.StandInFingerprintSensor;
import com.taltenex.devices.StandInReceiptPrinter;
import com.taltenex.example.ReactHost;
import com.taltenex.example.ReactHost.Call;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ThermalPrinterModuleTest {
    /**
     * Characters per line at normal size; the layout helpers pad to this width and fail if the
     * text is wider.
     */
    private static final int WIDTH = 48;

    private ReactHost host;
    private ThermalPrinterModule module;
    private StandInReceiptPrinter printer;

    @Before
    public void start() {
        host = new ReactHost();
        module = host.module("ThermalPrinter");
        // Each test starts with a new printer on device path 001/002 that is not yet attached.
        printer = new StandInReceiptPrinter("/dev/bus/usb/001/002");
    }

    private static Call call(Consumer<Promise> method) throws InterruptedException {
        // A fresh Call per request lets one test keep several results; await blocks until the
        // method resolves or rejects its promise.
        Call call = new Call();
        method.accept(call.promise);
        return call.await();
    }

    private void connect() throws InterruptedException {
        printer.attach(host.context, true);
        // Asserting here makes a missing printer fail in setup rather than show up later as a
        // confusing print result.
        assertEquals("USB Printer connected", call(module::connectUSBPrinter).resolved);
    }

    /** Two items, the second with modifiers. */
    private static JavaOnlyArray order() {
        // Tea is 2 at 3.5 and prints its unit price, $3.50; the burger carries a 1.0 Cheese
        // modifier, which prints on an indented line of its own.
        return JavaOnlyArray.of(
                JavaOnlyMap.of("name", "Tea", "quantity", 2, "price", 3.5, "isSeparate", false),
                JavaOnlyMap.of("name", "Burger", "quantity", 1, "price", 9.0, "isSeparate", true,
                        "modifiers", JavaOnlyArray.of(JavaOnlyMap.of("name", "Cheese", "price", 1.0))));
    }

    /** A left and a right column over the whole line. */
    private static String lr(String left, String right) {
        // Pads the gap so the line is exactly WIDTH long: for Tea x 2 (Qty) (13 characters) and
        // $3.50 (5) that is 30 spaces; if the columns together pass 48, repeat gets a negative
        // count and throws.
        return left + " ".repeat(WIDTH - left.length() - right.length()) + right;
    }

    /** Two right-aligned columns, each half the line: "[R]label: [R]value". */
    private static String rr(String label, String value) {
        // The label is right-aligned to end one column before the middle, with a space after it,
        // and the value is right-aligned in the other half: Tax: with $1.08 gives 19 spaces, Tax:,
        // a space, 19 spaces and $1.08, 48 in all.
        return " ".repeat(WIDTH / 2 - label.length() - 1) + label + " " + " ".repeat(WIDTH / 2 - value.length()) + value;
    }

    private static String centred(String text) {
        // Adds leading spaces only, rounded down, with no trailing pad: Come again (10 characters)
        // gets (48 - 10) / 2 = 19.
        return " ".repeat((WIDTH - text.length()) / 2) + text;
    }

    private void assertPrinted(String... expected) {
        // lines() decodes every byte sent so far, so lines from an earlier print in the same test
        // still count.
        List<String> lines = printer.lines();
        for (String line : expected) {
            // Each expected line must equal a whole printed line; the message lists all of them to
            // show what did print.
            assertTrue("missing |" + line + "| in " + lines, lines.contains(line));
        }
    }

    private void assertNotPrinted(String text) {
        for (String line : printer.lines()) {
            assertFalse(line, line.contains(text));
        }
    }

    /** Whether the printer got the text right after these ESC/POS bytes. */
    private boolean printedAfter(byte[] commands, String text) {
        // Builds the command bytes followed by the text and slides this over everything sent;
        // text.length() is taken as the byte count, which holds only for ASCII text.
        byte[] needle = new byte[commands.length + text.length()];
        System.arraycopy(commands, 0, needle, 0, commands.length);
        System.arraycopy(text.getBytes(StandardCharsets.US_ASCII), 0, needle, commands.length, text.length());
        byte[] sent = printer.bytes();
        for (int i = 0; i + needle.length <= sent.length; i++) {
            int j = 0;
            while (j < needle.length && sent[i + j] == needle[j]) {
                j++;
            }
            if (j == needle.length) {
                return true;
            }
        }
        return false;
    }

    private static byte[] style(boolean bold, int size) {
        // ESC E n turns bold on or off, and GS ! n sets character size, where 0x11 is double width
        // and height and 0x01 is double height only.
        return new byte[] {0x1B, 'E', (byte) (bold ? 1 : 0), 0x1D, '!', (byte) size};
    }

    private Call invoice() throws InterruptedException {
        // In the invoice test, 13.5, 14.58 and 1.08 come back as the Subtotal, Total and Tax
        // lines, and 0.5 as the Loyalty reduction.
        return call(p -> module.printInvoiceReceipt(order(), 13.5, 14.58, 1.08, false, 10, 1.35, 2, "percentage", 10, 1.35,
                null, 0, 0.5, "Order #1001", "No ice", "T4", 2, "Ann", "Bob", "Corner Cafe", "1 Main St", "Springfield",
                "IL", "62701", p));
    }

    private Call card(Boolean showPayId, String posBrand) throws InterruptedException {
        // Only showPayId and the POS brand vary; the true after 1.08 goes with the exempt tax line
        // the card test expects, and 10 and 4.58 print as Amount Paid and Balance Due.
        return call(p -> module.printCardReceipt(order(), 14.58, 13.5, 1.08, true, 0, 0, 0, null, 0, 0, null, 0, 0,
                "Order #1002", "T4", 2, "", "Bob", "Cy", 10, 4.58, "Corner Cafe", "1 Main St", "Springfield", "IL",
                "62701", "VISA", "4242", posBrand, "Come again", showPayId, p));
    }

    private Call cash() throws InterruptedException {
        // creditlimit 500.0 is the figure the cash test expects beside Available Credit.
        JavaOnlyMap houseAccount = JavaOnlyMap.of("accountNumber", "HA-7", "creditlimit", 500.0,
                "currentBalance", 120.0, "dueBalance", 40.0, "notes", "Monthly");
        // 20 and 5.42 print as Tender Amount and Change due.
        return call(p -> module.printCashReceipt(order(), 13.5, 14.58, 1.08, false, 0, 0, 0, 20, 5.42, 0, null, 0, 0,
                null, 0, 0, 0, "Order #1003", "", 0, "Ann", "Bob", "Cy", "Corner Cafe", "1 Main St", "Springfield", "IL",
                "62701", "Come again", "House Account", houseAccount, p));
    }

    private Call returnOrder() throws InterruptedException {
        return call(p -> module.returnOrderPrint(order(), 13.5, 14.58, 1.08, false, "Order #1004", "Cy", "Dana", "Ann",
                "Cold food", "Card", "Corner Cafe", "1 Main St", "Springfield", "IL", "62701", "VISA", "4242", p));
    }

    private Call reservation() throws InterruptedException {
        // 50.0 and 150.0 print as Deposit Paid and Remaining Balance.
        return call(p -> module.printTableReservationReceipt("Corner Cafe", "1 Main St", "Springfield", "IL", "62701",
                "Ann", "12/24/26", "7:00 PM", "T4", 6, "Window seat", 50.0, "CARD", 150.0, "VISA", "4242",
                "See you soon", p));
    }

    private Call reservationReturn() throws InterruptedException {
        // The empty special request here means its test sees no Special Requests line.
        return call(p -> module.printTableReservationReturnReceipt("Corner Cafe", "1 Main St", "Springfield", "IL",
                "62701", "Ann", "12/24/26", "7:00 PM", "T4", 6, "", 50.0, "CASH", 50.0, p));
    }

    private Call reservationInvoice() throws InterruptedException {
        // Price is a formatted string, but the expected lines show it as $1250.00 and $1250.0, so
        // the comma grouping does not reach the printout.
        JavaOnlyMap packageDetails = JavaOnlyMap.of("Package Name", "Gold", "Price", "$1,250.00",
                "Duration", "3 hours", "Maximum Guests", 20, "Facilities Included", "DJ");
        // The bridge's arrays hand their maps to toArrayList as plain maps.
        JavaOnlyArray payments = JavaOnlyArray.from(List.of(
                Map.of("method", "CARD", "amount", 300.0, "cardType", "VISA", "cardNumber", "4242", "authCode", "A1B2"),
                Map.of("method", "CASH", "amount", 100.0)));
        // Balance Due $850.00 in its test is the 1250 package price less the 400 deposit, which is
        // the 300 card payment plus the 100 cash payment.
        return call(p -> module.printTableReservationInvoice("Corner Cafe", "1 Main St", "IL", "Springfield", "62701",
                "Ann", "12/24/26", "7:00 PM", "T4", 6, "Cake at 8", packageDetails, 1000, 400, payments, "See you soon", p));
    }

    private Call houseAccountPayment() throws InterruptedException {
        // 40 paid against 120 leaves the new balance of 80, and 500 less 80 is the available
        // credit of 420, all printed as given.
        return call(p -> module.printHouseAccountPaymentReceipt("Corner Cafe", "1 Main St", "Springfield", "IL", "62701",
                "Ann", "Lee", "HA-7", "555-0100", "CARD", 40.0, 0.0, 120.0, 80.0, 500.0, 420.0, "VISA", "4242", p));
    }

    private Call closeOut(String reportType) throws InterruptedException {
        // The values mix strings and numbers: the 3.456 tax prints rounded to $3.46, the count
        // under key 20 prints as $20: 3, and the map under key 0 holds coin counts, printed as
        // $0.25 (Coins): 4.
        JavaOnlyMap report = JavaOnlyMap.of("employeeName", "Bob", "reportType", reportType,
                "transactionTotal", JavaOnlyMap.of("creditTransactions", "120.00", "totalOrders", 7),
                "taxSummary", JavaOnlyMap.of("State Tax", 3.456),
                "voidTransaction", JavaOnlyMap.of("count", 1, "amount", "4.00"),
                "showPayINOut", true, "payIn", "10.00", "payOut", "5.00",
                "cashRegisters", JavaOnlyMap.of("cashRegisterTotals", JavaOnlyMap.of("payIn", 10.0,
                        "currencyCounts", JavaOnlyMap.of("20", 3, "0", JavaOnlyMap.of("0.25", 4)))));
        return call(p -> module.CloseOutReportPrint(report, p));
    }

    @Test
    public void connectPicksThePrinterAmongTheAttachedDevices() throws Exception {
        // A HID fingerprint sensor is attached before the printer, so connecting must pick the
        // printer-class device from the two.
        new StandInFingerprintSensor().attach(host.context, true);
        connect();
        assertEquals("Cash drawer opened", call(module::openCashDrawer).resolved);
        assertEquals(1, printer.drawerPulses());
    }

    @Test
    public void connectWithoutAPrinterRejects() throws Exception {
        assertEquals("No USB printer found", call(module::connectUSBPrinter).rejected);
    }

    @Test
    public void everyPrintBeforeConnectingRejects() throws Exception {
        // All ten calls run before the loop checks them, and this test never calls connect().
        List<Call> calls = List.of(invoice(), card(true, "PX"), cash(), returnOrder(), reservation(), reservationReturn(),
                reservationInvoice(), houseAccountPayment(), call(module::openCashDrawer), closeOut(null));
        for (Call call : calls) {
            assertEquals("USB Printer not connected", call.rejected);
        }
    }

    @Test
    public void aPermissionGrantMovesLaterPrintsToThatPrinter() throws Exception {
        connect();
        StandInReceiptPrinter second = new StandInReceiptPrinter("/dev/bus/usb/001/003");
        UsbDevice device = second.attach(host.context, true);
        // Sends the permission result broadcast for the second printer; idle runs the receiver
        // before the next call.
        host.context.sendBroadcast(new Intent("com.andorid.MuliModeComdemo.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        ReactHost.idle();

        assertEquals("Cash drawer opened", call(module::openCashDrawer).resolved);
        assertEquals(1, second.drawerPulses());
        // After the switch, the earlier printer gets nothing.
        assertEquals(0, printer.drawerPulses());
    }

    @Test
    public void invoicePrintsItemsReductionsAndTotals() throws Exception {
        connect();
        assertEquals("Receipt printed successfully", invoice().resolved);

        // Springfield, IL, 62701 is 22 characters, so centred gives it 13 leading spaces.
        assertPrinted(centred("Springfield, IL, 62701"), "Order #1001", "Server: Bob", "orderNote: No ice",
                "Table: T4", "Guests: 2", "Customer: Ann",
                lr("Product ", "Price"), lr("Tea x 2 (Qty)", "$3.50"), lr("Burger x 1 (Qty)", "$9.00"),
                lr("      - Cheese", "$1.00"),
                rr("Discount:", "-$2.00"), rr("Coupon(10.0%):", "-$1.35"), rr("Loyalty:", "-$0.50"),
                rr("Subtotal:", "$13.50"), rr("Gratuity (10.0%):", "$1.35"), rr("Tax:", "$1.08"));
        List<String> lines = printer.lines();
        // A 47-dash rule must come straight after the last modifier line.
        assertEquals("-".repeat(47), lines.get(lines.indexOf(lr("      - Cheese", "$1.00")) + 1));
        // The big store name and total take two places a character: 22 of 48, and 14 of 24.
        assertTrue(lines.contains(" ".repeat(13) + "Corner Cafe"));
        assertTrue(lines.contains(" ".repeat(10) + "Total: " + " ".repeat(10) + " $14.58"));
        // The Product header is bold at normal size, and Total starts after bold off and size
        // 0x11.
        assertTrue(printedAfter(style(true, 0), "Product"));
        assertTrue(printedAfter(style(false, 0x11), "Total: "));
        // The cut is sent as a command, never as the word, and exactly one GS V goes out for this
        // receipt.
        assertFalse(lines.contains("cut"));
        assertEquals(1, printer.cuts());
    }

    @Test
    public void cardReceiptPrintsCardLinesFooterAndPayIdOnlyWhenAsked() throws Exception {
        connect();
        assertEquals("Receipt printed successfully", card(true, "DejVoo").resolved);
        // The card number shows twelve asterisks before the four digits given.
        assertPrinted("Cashier: Cy", "VISA", "Card #: ************4242", lr("Tea x 2 (Qty)", "$3.50"),
                rr("Tax:", "~~$1.08~~ 0.00 (Exempt)"), rr("Amount:", "$14.58"), rr("Amount Paid:", "$10.00"),
                rr("Balance Due :", "$4.58"), rr("Tip:", "$___________"), centred("Come again"),
                "Pay ID :__________________________________", centred(" DV"));
        // The unclosed 'tall' tag stays on its line: the footer after it prints at normal size.
        assertTrue(printedAfter(style(true, 0x01), "Total"));
        assertTrue(printedAfter(style(false, 0), "Come again"));

        // Lines are counted before the second print so that only its own lines are checked there:
        // null for showPayId leaves out the Pay ID line, and the brand Other prints PX.
        int first = printer.lines().size();
        card(null, "Other");
        List<String> second = printer.lines().subList(first, printer.lines().size());
        assertTrue(second.contains(centred(" PX")));
        assertFalse(second.toString().contains("Pay ID"));
    }

    @Test
    public void cashReceiptPrintsTenderChangeAndTheHouseAccount() throws Exception {
        connect();
        assertEquals("Receipt printed successfully", cash().resolved);
        // This receipt's city line puts the space before each comma, and Tender Type is indented
        // 11 spaces rather than set in the two half columns.
        assertPrinted(centred("Springfield ,IL ,62701"), lr("Burger x 1 (Qty)", "$9.00"),
                rr("Tender Amount:", "$20.00"), " ".repeat(11) + "Tender Type: House Account", rr("Change due:", "$5.42"),
                centred("House Account Details"), lr("Account Number: ", "HA-7"), lr("Available Credit: ", "$500.00"),
                lr("Current Balance: ", "$120.00"), lr("Due Balance: ", "$40.00"), "Notes: Monthly");
    }

    @Test
    public void returnReceiptPrintsRefundAndReason() throws Exception {
        connect();
        assertEquals("Receipt printed successfully", returnOrder().resolved);
        assertPrinted(centred("Returned Items"), "Cashier: Cy", "Customer Name: Ann", lr("      - Cheese", "$1.00"),
                rr("Total Refund:", "$14.58"), "Refund Method: Card", "VISA", "Card #: ************4242",
                "Reason for Return: Cold food", "Approved By : Dana");
        // RETURN RECEIPT is big type too: its 14 characters take 28 columns, leaving (48 - 28) / 2
        // = 10 spaces.
        assertTrue(printer.lines().contains(" ".repeat(10) + "RETURN RECEIPT"));
    }

    @Test
    public void reservationReceiptPrintsTheBookingAndPayment() throws Exception {
        connect();
        assertEquals("Receipt printed successfully", reservation().resolved);
        assertPrinted("Customer: Ann", "Reservation Date: 12/24/26", "Reservation Time:: 7:00 PM", "Table: T4",
                "Guests: 6", "Special Requests: Window seat", "VISA", "Card #: ************4242", "Deposit Paid: $50.00",
                "Payment Method: CARD", "Remaining Balance: $150.00", centred("See you soon"));
    }

    @Test
    public void reservationReturnReceiptPrintsTheReturnAmount() throws Exception {
        connect();
        assertEquals("Receipt printed successfully", reservationReturn().resolved);
        assertPrinted("Customer: Ann", "Deposit Paid: $50.00", "Payment Method: CASH", "Return Amount: $50.00");
        // There is no Special Requests line at all, since the request passed is empty.
        assertNotPrinted("Special Requests");
    }

    @Test
    public void reservationInvoicePrintsPackageAndPayments() throws Exception {
        connect();
        assertEquals("Invoice printed successfully", reservationInvoice().resolved);
        // Every line of the reservation invoice is set 10 spaces in.
        String indent = " ".repeat(10);
        assertPrinted(indent + "Customer  : Ann", indent + "Package Amount: $1250.00", indent + "Package   : Gold",
                indent + "Price     : $1250.0", indent + "Max Guests: 20", indent + "Facilities: DJ",
                indent + "Method    : CARD", indent + "Amount    : $300.0", indent + "Card      : VISA 4242",
                indent + "Auth Code : A1B2", indent + "Method    : CASH", indent + "Total Deposit: $400.00",
                indent + "Balance Due: $850.00");
        List<String> lines = printer.lines();
        // The cash payment's amount follows its method, and the line after it has no card details,
        // since its map has none.
        assertEquals(indent + "Amount    : $100.0", lines.get(lines.indexOf(indent + "Method    : CASH") + 1));
        assertFalse(lines.get(lines.indexOf(indent + "Method    : CASH") + 2).contains("Card"));
    }

    @Test
    public void houseAccountPaymentPrintsTheAccountSummary() throws Exception {
        connect();
        assertEquals("House Account Receipt printed successfully", houseAccountPayment().resolved);
        assertPrinted("Name: Ann Lee", "Account #: HA-7", "Phone: 555-0100", "Payment Method: CARD",
                "Amount Paid: $40.00", "Previous Balance: $120.00", "Payment Applied: -$40.00", "New Balance: $80.00",
                "Credit Limit: $500.00", "Available Credit: $420.00", "Card Type: VISA", "Card #: ************4242");
        // A house account payment by card prints no change line.
        assertNotPrinted("Change Due");
    }

    @Test
    public void cashDrawerGetsItsPulse() throws Exception {
        connect();
        assertEquals("Cash drawer opened", call(module::openCashDrawer).resolved);
        assertEquals(1, printer.drawerPulses());
        // Opening the drawer sends only the pulse command, so no text line is printed.
        assertTrue(printer.lines().isEmpty());
    }

    @Test
    public void closeOutReportPrintsTheSectionsOfTheMap() throws Exception {
        connect();
        assertEquals("Server Bank Report printed successfully", closeOut(null).resolved);
        // The Count line has its own fixed padding rather than the two-column layout.
        assertPrinted(lr("-> Credit Transactions: ", "$120.00"), lr("Total Orders: ", "7"), lr("State Tax: ", "$3.46"),
                "Count: " + " ".repeat(14) + "1, Amount: " + " ".repeat(11) + "$4.00", lr("Pay In: ", "$10.00"),
                lr("Pay Out: ", "$5.00"), lr("$20: ", "3"), lr("$0.25 (Coins): ", "4"),
                "EMP SIGN: __________________________");
        // The title is big type: 18 characters take 36 columns, leaving 6 spaces; with report type
        // store, the 22-character Restaurant title takes 44, leaving 2.
        assertTrue(printer.lines().contains(" ".repeat(6) + "Server Bank Report"));

        closeOut("store");
        assertTrue(printer.lines().contains(" ".repeat(2) + "Restaurant Bank Report"));
    }
}
