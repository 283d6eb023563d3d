/*
 * Exposes a React Native native module that turns values passed from JavaScript into ESC/POS
 * formatted text, prints it on a USB thermal printer, and can also pulse the cash drawer.
 * connectUSBPrinter picks the first attached printer, stores it in the shared usbConnection field
 * and asks Android for USB permission. The broadcast receiver replaces that field when a grant
 * arrives. Every print method first checks usbConnection, then builds a fresh EscPosPrinter over
 * it and assembles one string of alignment and font tags. It sends that string, sends an empty cut
 * job and settles the promise. connectUSBPrinter must therefore run before any print or drawer
 * call.
 */
package com.taltenex.ThermalPrint;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.EscPosPrinterCommands;
import com.dantsu.escposprinter.connection.usb.UsbConnection;
import com.dantsu.escposprinter.connection.usb.UsbPrintersConnections;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the USB manager and the current printer connection as instance state shared by every
 * bridge method and by the permission receiver. The constructor registers the receiver and
 * invalidate unregisters it, so the two must stay paired under the same version check.
 */
public class ThermalPrinterModule extends ReactContextBaseJavaModule {

  /**
   * Fetched once in the constructor from the system USB service. It is used to request device
   * permission and to build a new UsbConnection when the permission reply reports a grant.
   */
  private UsbManager usbManager;
  /**
   * Current printer link, null until connectUSBPrinter finds a printer. Every print method and
   * openCashDrawer reads it and rejects with "USB Printer not connected" while it is null. It is
   * written both by connectUSBPrinter and by usbReceiver after a grant.
   */
  private UsbConnection usbConnection;

  /**
   * Custom broadcast action with two uses: the intent filter for usbReceiver, and the action of
   * the PendingIntent handed to requestPermission. Both uses read this one constant, so the
   * permission reply always matches the filter, and changing the value changes both sides
   * together.
   */
  private static final String ACTION_USB_PERMISSION = "com.andorid.MuliModeComdemo.USB_PERMISSION";

  /**
   * Runs when React Native creates the module. It caches the UsbManager and registers usbReceiver
   * for the permission action, so later permission replies can update usbConnection.
   */
  public ThermalPrinterModule(ReactApplicationContext reactContext) {
    super(reactContext);
    usbManager = (UsbManager) reactContext.getSystemService(Context.USB_SERVICE);
    IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);

    // Registration only happens on API level O or higher, using RECEIVER_NOT_EXPORTED so other
    // apps cannot deliver this action to the receiver. invalidate repeats the same version test,
    // so it only unregisters a receiver that was registered here.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        reactContext.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
  }

  @Override
  public String getName() {
    // JavaScript reaches this module as NativeModules.ThermalPrinter, so changing this string
    // changes the name every JS caller must use.
    return "ThermalPrinter";
  }

  /**
   * Called by React Native when the module is torn down. It unregisters the receiver under the
   * same API check used for registration, then lets the base class finish its own cleanup.
   */
  @Override
  public void invalidate() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      getReactApplicationContext().unregisterReceiver(usbReceiver);
    }
    super.invalidate();
  }

  /**
   * Handles the reply to the permission request sent by connectUSBPrinter. Only a reply with the
   * module's action, a granted flag and a device replaces usbConnection. A denial or a missing
   * device leaves the current connection as it was.
   */
  private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (ACTION_USB_PERMISSION.equals(action)) {
            synchronized (this) {
                // The device comes from the reply itself. The rebuilt connection therefore targets
                // exactly the device in the grant, and it replaces whatever connectUSBPrinter
                // stored earlier.
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // The granted extra defaults to false, so a reply that lacks it counts as a denial
                // and changes nothing.
                boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if (granted && device != null) {
                    usbConnection = new UsbConnection(usbManager, device);
                }
            }
        }
    }
  };

  /**
   * Selects the first connected USB printer, stores it in usbConnection and fires an asynchronous
   * permission request. The promise resolves as soon as the request is sent, not when the user
   * answers; the answer arrives later through usbReceiver. It rejects only when no printer is
   * found or when any step throws, using the exception's message.
   */
  @ReactMethod
  public void connectUSBPrinter(Promise promise) {
    try {

      // Get the first connected USB printer
      usbConnection = UsbPrintersConnections.selectFirstConnected(getCurrentActivity());

      // When no printer is attached, selectFirstConnected leaves the field null, so later print
      // calls keep rejecting until a later connect call finds a printer.
      if (usbConnection == null) {
        promise.reject("ERROR", "No USB printer found");
        return;
      }

      // Request permission for the USB device
      Intent intent = new Intent(ACTION_USB_PERMISSION);
      // The broadcast intent carries ACTION_USB_PERMISSION so that usbReceiver's filter matches
      // the system's reply. Request code 0 is passed together with FLAG_IMMUTABLE.
      PendingIntent permissionIntent = PendingIntent.getBroadcast(getReactApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
      usbManager.requestPermission(usbConnection.getDevice(), permissionIntent);

      promise.resolve("USB Printer connected");
    } catch (Exception e) {
      promise.reject("ERROR", e.getMessage());
    }
  }

  /**
   * Prints an itemised bill from amounts the caller has already computed; no totals are
   * recalculated here and each figure prints as received. The order is: header, order info, items
   * with modifiers, reductions, subtotal, gratuity and tax, then a large total. storeAddress and
   * storeCity go straight to isEmpty and must be non-null, while the optional text fields are
   * null-checked first.
   */
  @ReactMethod
  public void printInvoiceReceipt(ReadableArray items, double subtotal, double total, double tax, boolean taxExempt, double gratuityPercent, double gratuity, double discount, String couponType, double couponPercent, double coupon,String loyaltyType,double loyaltyPercent, double loyalty, String orderId, String orderNote, String tableName, int guestCount, String customerName, String serverName, String storeName, String storeAddress, String storeCity, String storeState, String storeZip, Promise promise) {
    try {
      
      // Guard repeated in every print method: without a connection nothing is built or sent, and
      // the caller gets a rejection instead.
      if (usbConnection == null) {
        promise.reject("ERROR", "USB Printer not connected");
        return;
      }
      // In the library, these arguments are the connection, 320 dpi, 80 mm printable width and 48
      // characters per line. The [L], [C] and [R] columns below are laid out against that line
      // width.
      EscPosPrinter printer = new EscPosPrinter(usbConnection, 320, 80f, 48);
      // Date and time come from the device clock at print time, not from the order. MM/dd/yy gives
      // a two-digit month, day and year, and hh:mm a gives a 12-hour clock with a marker, so 15:05
      // prints as 03:05 PM.
      SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
      SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
      String currentDate = dateFormat.format(new Date());
      String currentTime = timeFormat.format(new Date());

      // [C], [L] and [R] are the library's column alignment prefixes, and b and font are its
      // inline styling tags. Each appended entry ends in a newline, which closes that printed
      // line.
      StringBuilder receipt = new StringBuilder();
      receipt.append("[C]<font size='big'><b>" + storeName + "</b></font>\n");

      if (!storeAddress.isEmpty()) {
        receipt.append("[C]" + storeAddress + "\n");

      }
      if (!storeCity.isEmpty()) {
        // City, state and zip share one centered line joined by ", ", printed only when storeCity
        // is non-empty. State and zip are not tested, so empty values still leave their separators
        // behind.
        receipt.append("[C]" + storeCity + ", "+ storeState +", "+ storeZip + "\n");
      }
      receipt.append("\n");

      // Date and time
      receipt.append("[R]" + currentDate + "\n");
      receipt.append("[R]" + currentTime + "\n");
      // orderId is printed as given with no label, so any prefix the receipt should show must
      // already be part of the string.
      receipt.append("[L]" + orderId + "\n");
      receipt.append("[L]Server: " + serverName + "\n");

      if (orderNote != null && !orderNote.isEmpty()) {
        receipt.append("[L]orderNote: " + orderNote + "\n");
      }
      if (tableName != null && !tableName.isEmpty()) {
        receipt.append("[L]Table: " + tableName + "\n");
      }

      // Guests print only for a positive count, so 0 or a negative value omits the line.
      if (guestCount > 0) {
        receipt.append("[L]Guests: " + guestCount + "\n");
      }
      
      if (customerName != null && !customerName.isEmpty()) {
        receipt.append("[L]Customer: " + customerName + "\n");
      }

      // Separator
      receipt.append("[C]===============================================\n");

      // Column headers
      receipt.append("[L]<b>Product</b> [R]<b>Price</b>\n");
      receipt.append("\n");

      // Each item map must hold name, quantity, price and isSeparate, all read without hasKey
      // checks. Price prints exactly as passed, so an item Burger with quantity 2 and price 12.5
      // shows "Burger x 2 (Qty)" on the left and "$12.50" on the right.
      for (int i = 0; i < items.size(); i++) {
        ReadableMap item = items.getMap(i);
        String name = item.getString("name");
        int quantity = item.getInt("quantity");
        double price = item.getDouble("price");
        boolean isSeparate = item.getBoolean("isSeparate");

        receipt.append("[L]" + name + " x " + quantity + " (Qty) [R]" + String.format("$%.2f", price) + "\n");

        // Modifiers are optional. They print only when the key exists and holds an array, each
        // indented under its item with its own right-aligned price. A modifiers key holding any
        // other type is skipped.
        if (item.hasKey("modifiers") && item.getType("modifiers") == ReadableType.Array) {
          ReadableArray modifiers = item.getArray("modifiers");
          for (int j = 0; j < modifiers.size(); j++) {
            ReadableMap modifier = modifiers.getMap(j);
            String modName = modifier.getString("name");
            double modPrice = modifier.getDouble("price");
            receipt.append("[L]      - " + modName + "[R]" + String.format("$%.2f", modPrice) + "\n");
          }
        }

        // A dashed rule follows an item only when its isSeparate flag is true, so the caller
        // decides where the item list is broken into groups.
        if (isSeparate) {
          receipt.append("[C]-----------------------------------------------\n");
        }
      }

      receipt.append("[C]===============================================\n");

      // Discount, coupon and loyalty lines appear only for positive amounts and carry a leading
      // minus, so a discount of 5 prints "-$5.00". The amounts are already-computed reductions
      // supplied by the caller.
      if (discount > 0) {
        receipt.append("[R]Discount: [R]-" + String.format("$%.2f", discount) + "\n");
      }

      if (coupon > 0) {
        // Only the exact string "percentage" selects the labelled form. The percent is a double
        // concatenated as-is, so 10 prints as "Coupon(10.0%)". Any other type, null included,
        // prints the plain label.
        if ("percentage".equals(couponType)) {
          receipt.append("[R]Coupon(" + couponPercent + "%): [R]-" + String.format("$%.2f", coupon) + "\n");
        } else {
          receipt.append("[R]Coupon: [R]-" + String.format("$%.2f", coupon) + "\n");
        }
      }
      if (loyalty > 0) {
        if ("percentage".equals(loyaltyType)) {
          receipt.append("[R]Loyalty(" + loyaltyPercent + "%): [R]-" + String.format("$%.2f", loyalty) + "\n");
        } else {
          receipt.append("[R]Loyalty: [R]-" + String.format("$%.2f", loyalty) + "\n");
        }
      }
     
      // Subtotal and gratuity always print. gratuityPercent is concatenated as a double, so 18
      // shows as "Gratuity (18.0%)", even when the gratuity amount is zero.
      receipt.append("[R]Subtotal: [R]" + String.format("$%.2f", subtotal) + "\n");
      receipt.append("[R]Gratuity (" + gratuityPercent + "%): [R]" + String.format("$%.2f", gratuity) + "\n");
      // For an exempt order, the computed tax is still shown between "~~" marks and followed by
      // 0.00 and "(Exempt)". A tax of 4.5 therefore prints "~~$4.50~~ 0.00 (Exempt)".
      if (taxExempt) {
        receipt.append("[R]Tax: [R]~~" + String.format("$%.2f", tax) + "~~ 0.00 (Exempt)\n");
      } else {
        receipt.append("[R]Tax: [R]" + String.format("$%.2f", tax) + "\n");
      }

      receipt.append("[C]===============================================\n");
      receipt.append("\n");
      // The total prints in the big font exactly as passed; it is not checked against the lines
      // above.
      receipt.append("[R]<font size='big'>Total: [R] " + String.format("$%.2f", total) + "</font>\n");
      receipt.append("\n");

      // Start printing
      printer.printFormattedText(receipt.toString());
      // The empty job after the receipt text only triggers the library's feed and cut, so the cut
      // falls after everything printed above.
      printer.printFormattedTextAndCut("");
      promise.resolve("Receipt printed successfully");

    } catch (EscPosConnectionException | EscPosEncodingException | EscPosBarcodeException | EscPosParserException e) {
        // Any of the library's connection, encoding, barcode or parser exceptions ends here, and
        // the caller receives code ERROR with the library's message.
        promise.reject("ERROR", e.getMessage());
    }
  }


  /**
   * Prints a card-payment slip for signing. It uses the invoice's header, item and reduction
   * layout and adds the card brand with a masked number, an Amount line and optional paid and
   * balance lines. It ends with blank Tip, Total, signature and optional Pay ID lines. The Total
   * line carries no figure; the charged amount appears only on the Amount line.
   */
  @ReactMethod
  public void printCardReceipt(
    ReadableArray items,
    double amount,
    double subtotal,
    double tax,
    boolean taxExempt,
    double gratuityPercent,
    double gratuity,
    double discount,
    String couponType,
    double couponPercent, 
    double coupon,
    String loyaltyType,
    double loyaltyPercent,
    double loyalty,
    String orderId,
    String tableName,
    int guestCount,
    String customerName,
    String serverName,
    String cashierName,
    double amountPaid,
    double balanceDue,
    String storeName,
    String storeAddress,
    String storeCity,
    String storeState,
    String storeZip,
    String cardBrand,
    String cardLastDigits,
    String posBrand,
    String footerText,
    Boolean showPayId,
    Promise promise
    ) {
    try {
      if (usbConnection == null) {
          promise.reject("ERROR", "USB Printer not connected");
          return;
      }

      EscPosPrinter printer = new EscPosPrinter(usbConnection, 320, 80f, 48);
      SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
      SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
      String currentDate = dateFormat.format(new Date());
      String currentTime = timeFormat.format(new Date());

      // showPayId is a boxed Boolean, so a null from JavaScript is read as false instead of being
      // unboxed.
      boolean printPayID = showPayId != null && showPayId;

      StringBuilder receipt = new StringBuilder();
      receipt.append("[C]<font size='big'><b>" + storeName + "</b></font>\n");
      if (!storeAddress.isEmpty()) {
          receipt.append("[C]" + storeAddress + "\n");
      }
      if (!storeCity.isEmpty()) {
          receipt.append("[C]" + storeCity + ", " + storeState + ", " + storeZip + "\n");
      }
      receipt.append("\n");
      receipt.append("[R]" + currentDate + "\n");
      receipt.append("[R]" + currentTime + "\n");
      receipt.append("[L]" + orderId + "\n");
      receipt.append("[L]Server: " + serverName + "\n");

      // The cashier line is optional here and is skipped for null or empty names, unlike the
      // server line above, which always prints.
      if (cashierName != null && !cashierName.isEmpty()) {
          receipt.append("[L]Cashier: " + cashierName + "\n");
      }

      if (tableName != null && !tableName.isEmpty()) {
          receipt.append("[L]Table: " + tableName + "\n");
      }

      if (guestCount > 0) {
          receipt.append("[L]Guests: " + guestCount + "\n");
      }
      
      receipt.append("\n");


      if (customerName != null && !customerName.isEmpty()) {
          receipt.append("[L]Customer: " + customerName + "\n");
      }

      // cardBrand prints on its own line with no null check. The number line shows a fixed run of
      // asterisks followed by cardLastDigits, so "1234" ends the line as ...1234.
      receipt.append("[L]" + cardBrand + "\n");
      receipt.append("[L]Card #: ************" + cardLastDigits + "\n");


      receipt.append("\n");

      receipt.append("[C]=========================================\n");
      receipt.append("[L]<b>Product</b> [R]<b>Price</b>\n");
      receipt.append("\n");

      // Items on this slip need only name, quantity and price. isSeparate is not read, so no
      // dashed rules appear between items here.
      for (int i = 0; i < items.size(); i++) {
          ReadableMap item = items.getMap(i);
          String name = item.getString("name");
          int qty = item.getInt("quantity");
          double price = item.getDouble("price");
          receipt.append("[L]" + name + " x " + qty + " (Qty) [R]" + String.format("$%.2f", price) + "\n");

          if (item.hasKey("modifiers") && item.getType("modifiers") == ReadableType.Array) {
              ReadableArray modifiers = item.getArray("modifiers");
              for (int j = 0; j < modifiers.size(); j++) {
                  ReadableMap modifier = modifiers.getMap(j);
                  String modName = modifier.getString("name");
                  double modPrice = modifier.getDouble("price");
                  receipt.append("[L]      - " + modName + "[R]" + String.format("$%.2f", modPrice) + "\n");
              }
          }
      }

      receipt.append("[C]===============================================\n");

      if (discount > 0) {
          receipt.append("[R]Discount: [R]-" + String.format("$%.2f", discount) + "\n");
      }
      if (coupon > 0) {
        if ("percentage".equals(couponType)) {
          receipt.append("[R]Coupon(" + couponPercent + "%): [R]-" + String.format("$%.2f", coupon) + "\n");
        } else {
          receipt.append("[R]Coupon: [R]-" + String.format("$%.2f", coupon) + "\n");
        }
      }
      if (loyalty > 0) {
        if ("percentage".equals(loyaltyType)) {
          receipt.append("[R]Loyalty(" + loyaltyPercent + "%): [R]-" + String.format("$%.2f", loyalty) + "\n");
        } else {
          receipt.append("[R]Loyalty: [R]-" + String.format("$%.2f", loyalty) + "\n");
        }
      }
      receipt.append("[R]Subtotal: [R]" + String.format("$%.2f", subtotal) + "\n");
      receipt.append("[R]Gratuity (" + gratuityPercent + "%): [R]" + String.format("$%.2f", gratuity) + "\n");
      if (taxExempt) {
          receipt.append("[R]Tax: [R]~~" + String.format("$%.2f", tax) + "~~ 0.00 (Exempt)\n");
      } else {
          receipt.append("[R]Tax: [R]" + String.format("$%.2f", tax) + "\n");
      }
      // Amount prints right after tax and is always present, even at zero; it is the only printed
      // amount on this slip below the tax line that is not a blank to fill in.
      receipt.append("[R]Amount: [R]" + String.format("$%.2f", amount) + "\n");

      // Balance Due sits inside the Amount Paid check, so it shows only when both values are
      // positive. amountPaid 40 with balanceDue 10 prints both lines, while amountPaid 0 with
      // balanceDue 10 prints neither.
      if (amountPaid > 0) {
          receipt.append("[R]Amount Paid: [R]" + String.format("$%.2f", amountPaid) + "\n");
          if (balanceDue > 0) {
              receipt.append("[R]Balance Due : [R]" + String.format("$%.2f", balanceDue) + "\n");
          }
      }
      receipt.append("\n");
      // Tip and Total carry blank rules instead of amounts, leaving space to write them by hand on
      // the printed slip.
      receipt.append("[R]Tip: [R]$___________\n");
      receipt.append("\n");

      // Total
      receipt.append("[C]===============================================\n");
      receipt.append("\n");
      receipt.append("[R]<font size='tall'><b>Total</b>: [R]$____________\n");
      
      receipt.append("\n");
      receipt.append("\n");
      
     
      // The signature line always prints. The Pay ID line follows only when printPayID is true,
      // that is, when showPayId was non-null and true.
      receipt.append("[L]<font size='tall'><b>SIGN:__________________________________</b>\n");
      receipt.append("\n");
      if (printPayID) {
        receipt.append("[L]<font size='tall'><b>Pay ID :__________________________________</b>\n");
        receipt.append("\n");
      }
      receipt.append("\n");
      receipt.append("[C] <font size='tall'><b>Thank you for visiting us </b>\n");
      receipt.append("\n");
      // footerText is concatenated without a check, so a null value prints as the word null.
      receipt.append("[C]" + footerText + "\n");

     
      // The last line is a two-letter marker chosen by posBrand. One exact, case-sensitive brand
      // string gives DV, and every other value, null included, gives PX.
      if ("DejVoo".equals(posBrand)) {
          receipt.append("[C] <font size='normal'>DV\n");
      } else {
          receipt.append("[C] <font size='normal'>PX\n");
      }

      // Print and cut
      printer.printFormattedText(receipt.toString());
      printer.printFormattedTextAndCut("");
      promise.resolve("Receipt printed successfully");

    } catch (EscPosConnectionException | EscPosEncodingException | EscPosBarcodeException | EscPosParserException e) {
        promise.reject("ERROR", e.getMessage());
    }
  }


  /**
   * Prints a receipt for cash or another tender. The header, order info and items match the
   * invoice. Then come reductions, subtotal, gratuity, tax, an optional paid amount, a large
   * total, and tender amount and type. Last are an optional balance due, change due and, for
   * house-account payments, an account details block. Change and balance are printed as passed,
   * not computed here.
   */
  @ReactMethod
  public void printCashReceipt(ReadableArray items,
                                                                    double subtotal,
                                                                    double total,
                                                                    double tax,
                                                                    boolean taxExempt,
                                                                    double gratuityPercent,
                                                                    double gratuity,
                                                                    double discount,
                                                                    double tenderAmount,
                                                                    double changeDue,
                                                                    double balanceDue,
                                                                    String couponType,
                                                                    double couponPercent,
                                                                    double coupon,
                                                                    String loyaltyType,
                                                                    double loyaltyPercent,
                                                                    double loyalty,
                                                                    double paidAmount,
                                                                    String orderId,
                                                                    String tableName,
                                                                    int guestCount,
                                                                    String customerName,
                                                                    String serverName,
                                                                    String cashierName,
                                                                    String storeName,
                                                                    String storeAddress,
                                                                    String storeCity,
                                                                    String storeState,
                                                                    String storeZip,
                                                                    String footerText,
                                                                    String tenderType,
                                                                    ReadableMap houseAccount,
                                                                    Promise promise) {
    try {
      if (usbConnection == null) {
          promise.reject("ERROR", "USB Printer not connected");
          return;
      }

      EscPosPrinter printer = new EscPosPrinter(usbConnection, 320, 80f, 48);
      SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
      SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
      String currentDate = dateFormat.format(new Date());
      String currentTime = timeFormat.format(new Date());

      StringBuilder receipt = new StringBuilder();
      receipt.append("[C]<font size='big'><b>" + storeName + "</b></font>\n");
      if (!storeAddress.isEmpty()) {
          receipt.append("[C]" + storeAddress + "\n");
      }
      if (!storeCity.isEmpty()) {
          // The separators on this line are " ," rather than the invoice's ", ", so the parts read
          // as city ,state ,zip.
          receipt.append("[C]" + storeCity + " ," + storeState + " ," + storeZip + "\n");
      }
      receipt.append("\n");
      receipt.append("[R]" + currentDate + "\n");
      receipt.append("[R]" + currentTime + "\n");
      receipt.append("[L]" + orderId + "\n");
      receipt.append("[L]Server: " + serverName + "\n");

      if (cashierName != null && !cashierName.isEmpty()) {
          receipt.append("[L]Cashier: " + cashierName + "\n");
      }

      if (tableName != null && !tableName.isEmpty()) {
          receipt.append("[L]Table: " + tableName + "\n");
      }

      if (guestCount > 0) {
          receipt.append("[L]Guests: " + guestCount + "\n");
      }
    
      if (customerName != null && !customerName.isEmpty()) {
          receipt.append("[L]Customer: " + customerName + "\n");
      }
    
      receipt.append("[C]===============================================\n");
      receipt.append("[L]<b>Product</b> [R]<b>Price</b>\n");
      receipt.append("\n");

      for (int i = 0; i < items.size(); i++) {
          ReadableMap item = items.getMap(i);
          String name = item.getString("name");
          int qty = item.getInt("quantity");
          double price = item.getDouble("price");
          receipt.append("[L]" + name + " x " + qty + " (Qty) [R]" + String.format("$%.2f", price) + "\n");

          if (item.hasKey("modifiers") && item.getType("modifiers") == ReadableType.Array) {
              ReadableArray modifiers = item.getArray("modifiers");
              for (int j = 0; j < modifiers.size(); j++) {
                  ReadableMap modifier = modifiers.getMap(j);
                  String modName = modifier.getString("name");
                  double modPrice = modifier.getDouble("price");
                  receipt.append("[L]      - " + modName + "[R]" + String.format("$%.2f", modPrice) + "\n");
              }
          }
      }

      receipt.append("[C]===============================================\n");
      if (discount > 0) {
          receipt.append("[R]Discount: [R]-" + String.format("$%.2f", discount) + "\n");
      }

      if (coupon > 0) {
        if ("percentage".equals(couponType)) {
          receipt.append("[R]Coupon(" + couponPercent + "%): [R]-" + String.format("$%.2f", coupon) + "\n");
        } else {
          receipt.append("[R]Coupon: [R]-" + String.format("$%.2f", coupon) + "\n");
        }
      }
      if (loyalty > 0) {
        if ("percentage".equals(loyaltyType)) {
          receipt.append("[R]Loyalty(" + loyaltyPercent + "%): [R]-" + String.format("$%.2f", loyalty) + "\n");
        } else {
          receipt.append("[R]Loyalty: [R]-" + String.format("$%.2f", loyalty) + "\n");
        }
      }

     
      receipt.append("[R]Subtotal: [R]" + String.format("$%.2f", subtotal) + "\n");
      receipt.append("[R]Gratuity (" + gratuityPercent + "%): [R]" + String.format("$%.2f", gratuity) + "\n");
      if (taxExempt) {
          receipt.append("[R]Tax: [R]~~" + String.format("$%.2f", tax) + "~~ 0.00 (Exempt)\n");
      } else {
          receipt.append("[R]Tax: [R]" + String.format("$%.2f", tax) + "\n");
      }
      // Paid Amount appears only when positive and sits before the total, whereas tender, balance
      // and change follow the total.
      if (paidAmount > 0) {
            receipt.append("[R]Paid Amount: [R]" + String.format("$%.2f", paidAmount) + "\n");
      }
      receipt.append("[C]===============================================\n");
      receipt.append("\n");

      receipt.append("[R]<font size='big'>Total: [R]" + String.format("$%.2f", total) + "</font>\n");
      receipt.append("\n");

      receipt.append("[R]Tender Amount: [R]" + String.format("$%.2f", tenderAmount) + "\n");
      // A null or empty tenderType prints as Cash. The raw tenderType is still what the
      // house-account test below compares, so a null there never matches.
      receipt.append("[R]Tender Type: [L]" + (tenderType != null && !tenderType.isEmpty() ? tenderType : "Cash") + "\n");
      // Balance Due prints only when positive, while Change due always prints. Tender 50 on a
      // total of 42.5 with changeDue 7.5 shows "$7.50", and that figure is the caller's value, not
      // a subtraction done here.
      if (balanceDue > 0) {
        receipt.append("[R]Balance Due : [R]" + String.format("$%.2f", balanceDue) + "\n");
      }
      receipt.append("[R]Change due: [R]" + String.format("$%.2f", changeDue) + "\n");
      receipt.append("\n");

      // Add house account details if it's a house account payment
          if ("House Account".equals(tenderType) && houseAccount != null) {
              // This block runs only when tenderType is exactly "House Account" and houseAccount
              // is non-null. Every key is optional: missing strings fall back to empty and missing
              // numbers to 0.0. Any failure while reading is logged as a warning and swallowed, so
              // the rest of the receipt still prints.
              try {
                  // Parse and display house account details
                  String accountNumber = houseAccount.hasKey("accountNumber") ? houseAccount.getString("accountNumber") : "";
                  // The value printed as Available Credit is read from the lowercase creditlimit
                  // key, so without that exact key it prints $0.00.
                  double availableCredit = houseAccount.hasKey("creditlimit") ? houseAccount.getDouble("creditlimit") : 0.0;
                  double currentBalance = houseAccount.hasKey("currentBalance") ? houseAccount.getDouble("currentBalance") : 0.0;
                  double dueBalance = houseAccount.hasKey("dueBalance") ? houseAccount.getDouble("dueBalance") : 0.0;
                  String notes = houseAccount.hasKey("notes") ? houseAccount.getString("notes") : "";

                  // The whole details block is skipped when accountNumber is empty, even if
                  // balances were supplied. Notes are added inside it only when non-empty.
                  if (!accountNumber.isEmpty()) {
                      receipt.append("\n");
                      receipt.append("[C]===============================================\n");
                      receipt.append("[C]<b>House Account Details</b>\n");
                      receipt.append("[L]Account Number: [R]" + accountNumber + "\n");
                      receipt.append("[L]Available Credit: [R]" + String.format("$%.2f", availableCredit) + "\n");
                      receipt.append("[L]Current Balance: [R]" + String.format("$%.2f", currentBalance) + "\n");
                      receipt.append("[L]Due Balance: [R]" + String.format("$%.2f", dueBalance) + "\n");
                      if (!notes.isEmpty()) {
                          receipt.append("[L]Notes: " + notes + "\n");
                      }
                      receipt.append("[C]===============================================\n");
                  }
              } catch (Exception e) {
                  // Log the error but continue with receipt printing
                  Log.w("ThermalPrinter", "Error parsing house account details: " + e.getMessage());
              }
          }

      // Thank you message
      receipt.append("[C]<font size='tall'> Thank you for visiting us \n");
      receipt.append("\n");
      // footerText is concatenated directly, so a null value prints as null, as on the other
      // receipts.
      receipt.append("[C]" + footerText + "\n");

      printer.printFormattedText(receipt.toString());
      printer.printFormattedTextAndCut("");

      promise.resolve("Receipt printed successfully");

    } catch (EscPosConnectionException | EscPosEncodingException | EscPosBarcodeException | EscPosParserException e) {
        promise.reject("ERROR", e.getMessage());
    }
  }


  /**
   * Prints a refund slip with the store header and a big RETURN RECEIPT title. It lists the order
   * and cashier, the returned items, and subtotal, tax and total refund. Then come the refund
   * method, optional card lines, reason, approver and a customer signature line. No gratuity or
   * reduction lines appear, and totalRefund is shown exactly as the caller computed it.
   */
  @ReactMethod
  public void returnOrderPrint(ReadableArray items, double subtotal, double totalRefund, double tax,
                          boolean taxExempt, String orderId, String cashierName, String approvedBy, String customerName, String returnReason, String refundMethod, String storeName, String storeAddress, String storeCity, String storeState, String storeZip, String cardBrand, String cardLastDigits, Promise promise) {
    try {
      if (usbConnection == null) {
        promise.reject("ERROR", "USB Printer not connected");
        return;
      }

      EscPosPrinter printer = new EscPosPrinter(usbConnection, 320, 80f, 48);
      SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
      SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
      String currentDate = dateFormat.format(new Date());
      String currentTime = timeFormat.format(new Date());

      StringBuilder receipt = new StringBuilder();

      receipt.append("[C]<font size='big'><b>" + storeName + "</b></font>\n");
      if (!storeAddress.isEmpty()) {
          receipt.append("[C]" + storeAddress + "\n");
      }
      if (!storeCity.isEmpty()) {
          receipt.append("[C]" + storeCity + ", " + storeState + ", " + storeZip + "\n");
      }
      receipt.append("[C]<font size='big'><b>RETURN RECEIPT</b></font>\n");

      receipt.append("\n");
      receipt.append("[R]" + currentDate + "\n");
      receipt.append("[R]" + currentTime + "\n");
      receipt.append("[L]" + orderId + "\n");
      // Cashier always prints on this slip, unlike the optional cashier line on sale receipts, so
      // a null name prints as null.
      receipt.append("[L]Cashier: " + cashierName + "\n");

      if (customerName != null && !customerName.isEmpty()) {
        receipt.append("[L]Customer Name: " + customerName + "\n");
      }

      receipt.append("\n");
      receipt.append("[C]=========================================\n");
      receipt.append("[C]Returned Items\n");
      receipt.append("\n");
      receipt.append("[L]<b>Product</b> [R]<b>Price</b>\n");
      receipt.append("\n");

      for (int i = 0; i < items.size(); i++) {
        ReadableMap item = items.getMap(i);
        String name = item.getString("name");
        int qty = item.getInt("quantity");
        double price = item.getDouble("price");
        receipt.append("[L]" + name + " x " + qty + " (Qty) [R]" + String.format("$%.2f", price) + "\n");

        if (item.hasKey("modifiers") && item.getType("modifiers") == ReadableType.Array) {
          ReadableArray modifiers = item.getArray("modifiers");
          for (int j = 0; j < modifiers.size(); j++) {
            ReadableMap modifier = modifiers.getMap(j);
            String modName = modifier.getString("name");
            double modPrice = modifier.getDouble("price");
            receipt.append("[L]      - " + modName + "[R]" + String.format("$%.2f", modPrice) + "\n");
          }
        }
      }

      receipt.append("[C]===============================================\n");
      receipt.append("[R]Subtotal: [R]" + String.format("$%.2f", subtotal) + "\n");
      if (taxExempt) {
        receipt.append("[R]Tax: [R]~~" + String.format("$%.2f", tax) + "~~ 0.00 (Exempt)\n");
      } else {
        receipt.append("[R]Tax: [R]" + String.format("$%.2f", tax) + "\n");
      }
      receipt.append("[R]Total Refund: [R]" + String.format("$%.2f", totalRefund) + "\n");
      receipt.append("\n");
      receipt.append("[C]===============================================\n");
      receipt.append("\n");

      // Refund method
      receipt.append("[L]Refund Method: " + refundMethod + "\n");
      receipt.append("\n");


      // Card lines need a non-empty cardBrand. Once that test passes, cardLastDigits is printed as
      // given.
      if (cardBrand != null && !cardBrand.isEmpty()) {
          receipt.append("[L]" + cardBrand + "\n");
          receipt.append("[L]Card #: ************" + cardLastDigits + "\n");
      }
        // Reason and approver always print, even when they are empty, so the slip keeps both
        // labels.
        receipt.append("[L]Reason for Return: " + returnReason + "\n");
        receipt.append("[L]Approved By : " + approvedBy + "\n");

        receipt.append("[C]===============================================\n");
        receipt.append("\n");
        receipt.append("[L]<font size='tall'><b>Customer Signature:___________________________</b>\n");
        receipt.append("\n");

      receipt.append("\n");
      receipt.append("[C]Thank you for visiting us\n");
      receipt.append("\n");


      printer.printFormattedText(receipt.toString());
      printer.printFormattedTextAndCut("");
      promise.resolve("Receipt printed successfully");

    } catch (EscPosConnectionException | EscPosEncodingException | EscPosBarcodeException | EscPosParserException e) {
        promise.reject("ERROR", e.getMessage());
    }
  }


  /**
   * Prints a reservation confirmation. It shows a header with the print time, the optional
   * reservation fields and a payment section with card, deposit, method and remaining balance. It
   * ends with fixed closing lines and footerText. depositPaid and remainingBalance are boxed
   * Doubles compared with > 0, which unboxes them, so they must be non-null. storeAddress,
   * storeCity, specialRequests and paymentMethod go straight to isEmpty and must be non-null too.
   */
  @ReactMethod
  public void printTableReservationReceipt(
    String storeName,
    String storeAddress,
    String storeCity,
    String storeState,
    String storeZip,
    String customerName,
    String reservationDate,
    String reservationTime,
    String tableName,
    int guestCount,
    String specialRequests,
    Double depositPaid,
    String paymentMethod,
    Double remainingBalance,
    String cardBrand,
    String cardLastDigits,
    String footerText,
    Promise promise
  ) {
    try {
      if (usbConnection == null) {
        promise.reject("ERROR", "USB Printer not connected");
        return;
      }

      EscPosPrinter printer = new EscPosPrinter(usbConnection, 320, 80f, 48);
      SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
      SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
      String currentDate = dateFormat.format(new Date());
      String currentTime = timeFormat.format(new Date());

      StringBuilder receipt = new StringBuilder();

      // Header
      receipt.append("[C]<font size='big'><b>" + storeName + "</b></font>\n");
      if (!storeAddress.isEmpty()) {
        receipt.append("[C]" + storeAddress + "\n");
      }
      if (!storeCity.isEmpty()) {
        receipt.append("[C]" + storeCity + " ," + storeState + " ," + storeZip + "\n");
      }
      receipt.append("\n");
      receipt.append("[R]" + currentDate + "\n");
      receipt.append("[R]" + currentTime + "\n");

      // Reservation Details
      if (customerName != null && !customerName.isEmpty()) {
        receipt.append("[L]Customer: " + customerName + "\n");
      }
      // reservationDate is only null-checked, so an empty string still prints the label with
      // nothing after it. reservationTime must also be non-empty to print.
      if (reservationDate != null ) {
        receipt.append("[L]Reservation Date: " + reservationDate + "\n");
      }
      if (reservationTime != null && !reservationTime.isEmpty()) {
        receipt.append("[L]Reservation Time:: " + reservationTime + "\n");
      }
      if (tableName != null && !tableName.isEmpty()) {
        receipt.append("[L]Table: " + tableName + "\n");
      }
      if (guestCount > 0) {
        receipt.append("[L]Guests: " + guestCount + "\n");
      }
      if (!specialRequests.isEmpty()) {
        receipt.append("[L]Special Requests: " + specialRequests + "\n");
      }
      receipt.append("[C]===============================================\n" + "[L]<b>Payment Details</b>\n\n");
      // Payment Details
        if (cardBrand != null) {
            receipt.append("[L]" + cardBrand + "\n");
            receipt.append("[L]Card #: ************" + cardLastDigits + "\n");
        }
      // Deposit and remaining balance show only when positive. depositPaid 50 prints "Deposit
      // Paid: $50.00", while 0 prints nothing.
      if (depositPaid > 0) {
        receipt.append("[L]Deposit Paid: " + String.format("$%.2f", depositPaid) + "\n");
      }
      if (!paymentMethod.isEmpty()) {
        receipt.append("[L]Payment Method: " + paymentMethod + "\n");
      }
      if (remainingBalance > 0) {
        receipt.append("[L]Remaining Balance: " + String.format("$%.2f", remainingBalance) + "\n");
      }

      // The thank-you and the arrival reminder are fixed strings joined into one append, each
      // ending in its own newline, followed by a blank line before the footer.
      receipt.append("[C]===============================================\n\n" + "[C]<font size='tall'> Thank you for your reservation! \n" + "[C]<font size='tall'> Please arrive 10 minutes early. \n\n");

      receipt.append("[C]" + footerText + "\n");

      printer.printFormattedText(receipt.toString());
      printer.printFormattedTextAndCut("");

      promise.resolve("Receipt printed successfully");

    } catch (EscPosConnectionException | EscPosEncodingException | EscPosBarcodeException | EscPosParserException e) {
      promise.reject("ERROR", e.getMessage());
    }
  }


  /**
   * Prints the refund counterpart of the reservation receipt. It has the same header and
   * reservation details, a payment section with deposit, method and returned amount, and the same
   * fixed closing lines. There are no card lines and no footer text. The boxed Doubles and the
   * strings tested with isEmpty carry the same non-null requirement.
   */
  @ReactMethod
  public void printTableReservationReturnReceipt(
    String storeName,
    String storeAddress,
    String storeCity,
    String storeState,
    String storeZip,
    String customerName,
    String reservationDate,
    String reservationTime,
    String tableName,
    int guestCount,
    String specialRequests,
    Double depositPaid,
    String paymentMethod,
    Double returnAmount,
    Promise promise
  ) {
    try {
      if (usbConnection == null) {
        promise.reject("ERROR", "USB Printer not connected");
        return;
      }

      EscPosPrinter printer = new EscPosPrinter(usbConnection, 320, 80f, 48);
      SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
      SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
      String currentDate = dateFormat.format(new Date());
      String currentTime = timeFormat.format(new Date());

      StringBuilder receipt = new StringBuilder();

      // Header
      receipt.append("[C]<font size='big'><b>" + storeName + "</b></font>\n");
      if (!storeAddress.isEmpty()) {
        receipt.append("[C]" + storeAddress + "\n");
      }
      if (!storeCity.isEmpty()) {
        receipt.append("[C]" + storeCity + " ," + storeState + " ," + storeZip + "\n");
      }
      receipt.append("\n");
      receipt.append("[R]" + currentDate + "\n");
      receipt.append("[R]" + currentTime + "\n");

      // Reservation Details
      if (customerName != null && !customerName.isEmpty()) {
        receipt.append("[L]Customer: " + customerName + "\n");
      }
      if (reservationDate != null ) {
        receipt.append("[L]Reservation Date: " + reservationDate + "\n");
      }
      if (reservationTime != null && !reservationTime.isEmpty()) {
        receipt.append("[L]Reservation Time:: " + reservationTime + "\n");
      }
      if (tableName != null && !tableName.isEmpty()) {
        receipt.append("[L]Table: " + tableName + "\n");
      }
      if (guestCount > 0) {
        receipt.append("[L]Guests: " + guestCount + "\n");
      }
      if (!specialRequests.isEmpty()) {
        receipt.append("[L]Special Requests: " + specialRequests + "\n");
      }
      receipt.append("[C]===============================================\n" + "[L]<b>Payment Details</b>\n\n");
      // Payment Details
      if (depositPaid > 0) {
        receipt.append("[L]Deposit Paid: " + String.format("$%.2f", depositPaid) + "\n");
      }
      if (!paymentMethod.isEmpty()) {
        receipt.append("[L]Payment Method: " + paymentMethod + "\n");
      }
      // Return Amount shows only when positive. It is the caller's figure and is not derived from
      // depositPaid.
      if (returnAmount > 0) {
        receipt.append("[L]Return Amount: " + String.format("$%.2f", returnAmount) + "\n");
      }

      receipt.append("[C]===============================================\n\n" + "[C]<font size='tall'> Thank you for your reservation! \n" + "[C]<font size='tall'> Please arrive 10 minutes early. \n\n");

      printer.printFormattedText(receipt.toString());
      printer.printFormattedTextAndCut("");

      promise.resolve("Receipt printed successfully");

    } catch (EscPosConnectionException | EscPosEncodingException | EscPosBarcodeException | EscPosParserException e) {
      promise.reject("ERROR", e.getMessage());
    }
  }


  /**
   * Builds a label and value row for the reservation invoice: ten spaces of indent, the label
   * left-justified and padded to ten characters, then the value. The %-10s pattern pads short
   * labels but never truncates long ones. "Package Amount", at 14 characters, keeps its length, so
   * its value starts four columns right of the others.
   */
  private String alignText(String text, String value) {
    int labelWidth = 10; // Pad label to this width

    String paddedLabel = String.format("%-" + labelWidth + "s", text);
    // Add indentation to move the whole block right
    int indent = 10;

    // With "Table" as text and ": 7" as value, the row is ten spaces, then "Table" plus five
    // spaces, then ": 7". Callers place an [L] prefix in front of it.
    return " ".repeat(indent) + paddedLabel + value;
  }

  /**
   * Prints a reservation invoice from a package description and a list of payments. Both bridge
   * structures become org.json objects, then the method derives a non-negative package price and
   * balance due. It prints reservation, package, payment and balance sections as alignText rows.
   * It catches every Exception, so JSON, parse and null-string failures all reject with their
   * message. Parameters list storeState before storeCity, while the header prints city first.
   */
  @ReactMethod
  public void printTableReservationInvoice(
      String storeName,
      String storeAddress,
      String storeState,
      String storeCity,
      String storeZip,
      String customerName,
      String reservationDate,
      String reservationTime,
      String tableName,
      int guestCount,
      String specialRequests,
      ReadableMap packageDetails,
      double packagePrice,
      double totalDeposit,
      ReadableArray payments,
      String footerText,
      Promise promise
  ) {
        try {
            if (usbConnection == null) {
                promise.reject("ERROR", "USB Printer not connected");
                return;
            }

            EscPosPrinter printer = new EscPosPrinter(usbConnection, 320, 80f, 48);
            StringBuilder receipt = new StringBuilder();
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
            String currentDate = dateFormat.format(new Date());
            String currentTime = timeFormat.format(new Date());




            JSONObject packageDetailsJson = null;
            if (packageDetails != null) {
                // toHashMap and toArrayList give plain Java collections for the JSON constructors
                // to wrap. The later code can then use opt lookups that return defaults for
                // missing keys.
                packageDetailsJson = new JSONObject(packageDetails.toHashMap());
            }

            JSONArray paymentsJson = null;
            if (payments != null) {
                paymentsJson = new JSONArray(payments.toArrayList());
            }

            // Normalize price: prefer package "Price" if it parses to > 0 else fallback to packagePrice
            double effectivePrice = 0.0;
            // Price may arrive as a number or as text. Text has "$" and "," removed before
            // parsing, so "$1,250.00" becomes "1250.00" and then 1250.0. A parse failure is
            // swallowed and leaves the price at 0.
            if (packageDetailsJson != null && packageDetailsJson.has("Price")) {
                try {
                    Object priceObj = packageDetailsJson.get("Price");
                    if (priceObj instanceof Number) {
                        effectivePrice = ((Number) priceObj).doubleValue();
                    } else {
                        String s = String.valueOf(priceObj).replace("$", "").replace(",", "").trim();
                        effectivePrice = Double.parseDouble(s);
                    }
                } catch (Exception ignore) {}
            }
            // A positive package Price wins. Otherwise packagePrice is used, and a negative result
            // is then clamped to 0. Price "abc" with packagePrice 300 gives 300, while a missing
            // Price with packagePrice -5 gives 0.
            if (effectivePrice <= 0.0) effectivePrice = packagePrice;
            if (effectivePrice < 0) effectivePrice = 0.0; // Ensure non-negative amount

            // Balance is price minus total deposit, never below zero. A price of 500 with a 200
            // deposit leaves 300, and a 600 deposit leaves 0 rather than -100.
            double balanceDue = effectivePrice - totalDeposit;
            if (balanceDue < 0) balanceDue = 0.0; // Ensure non-negative balance
            // ---------- Header ----------
            receipt.append("[C]<font size='big'><b>" + storeName + "</b></font>\n");
            // Unlike the other receipts, address and city lines print even when empty, and state
            // and zip are joined by a single space after the city's comma.
            receipt.append("[C]" + storeAddress + "\n");
            receipt.append("[C]" + storeCity + ", " + storeState + " " + storeZip + "\n");
            receipt.append("[R]" + currentDate + " " + currentTime + "\n\n");

            // ---------- Reservation Details ----------
            receipt.append("[C]----------------------------------------\n");
            receipt.append("[C]<b>Reservation Details</b>\n");
            receipt.append("[C]----------------------------------------\n");
            // Each detail row goes through alignText, so the labels share one padded column.
            // Values are concatenated as given, so a null customerName prints as null.
            receipt.append("[L]" + alignText("Customer", ": " + customerName ) + "\n");
            receipt.append("[L]" + alignText("Date", ": " + reservationDate ) + "\n");
            receipt.append("[L]" + alignText("Time", ": " + reservationTime ) + "\n");
            receipt.append("[L]" + alignText("Table", ": " + tableName ) + "\n");
            receipt.append("[L]" + alignText("Guests", ": " + guestCount ) + "\n");
            // Package Amount uses two decimals, so an effective price of 1250.0 prints as
            // $1250.00.
            receipt.append("[L]" + alignText("Package Amount", ": $" + String.format("%.2f", effectivePrice)) + "\n");

            // Notes are centered with hand-spaced padding instead of alignText, and print only
            // when specialRequests is non-empty. A null value reaches isEmpty and ends in the
            // outer catch.
            if (!specialRequests.isEmpty()) {
                receipt.append("[C]Notes         : " + specialRequests + "\n");
            }

            // ---------- Package Details ----------
            if (packageDetailsJson != null) {
              receipt.append("\n[C]----------------------------------------\n");
              receipt.append("[C]<b>Package Details</b>\n");
              receipt.append("[C]----------------------------------------\n");

              receipt.append("[L]" + alignText("Package", ": " + packageDetailsJson.optString("Package Name") ) + "\n");
              // This Price row concatenates the raw double, so 1250.0 prints as $1250.0 rather
              // than in the two-decimal form of Package Amount above.
              receipt.append("[L]" + alignText("Price", ": $" + effectivePrice) + "\n");
              receipt.append("[L]" + alignText("Duration", ": " + packageDetailsJson.optString("Duration") ) + "\n");
              // optString returns an empty string and optInt returns 0 for a missing key, so
              // absent package fields print blank or 0 and do not stop the print.
              receipt.append("[L]" + alignText("Max Guests", ": " + packageDetailsJson.optInt("Maximum Guests") ) + "\n");
              receipt.append("[L]" + alignText("Facilities", ": " + packageDetailsJson.optString("Facilities Included") ) + "\n");
            }

            // ---------- Payment History ----------

            receipt.append("\n[C]----------------------------------------\n");
            receipt.append("[C]<b>Payment Details</b>\n");
            receipt.append("[C]----------------------------------------\n");

            // The payment list is optional. With null or an empty array, only the section heading
            // and the two balance rows print.
            if (paymentsJson != null && paymentsJson.length() > 0) {

                for (int i = 0; i < paymentsJson.length(); i++) {
                    // getJSONObject throws when an entry is not an object, which rejects the whole
                    // print through the outer catch.
                    JSONObject pay = paymentsJson.getJSONObject(i);
                    String method = pay.optString("method");

                    receipt.append("[L]" + alignText("Method", ": " + method ) + "\n");
                    // Amount is the raw double from optDouble, so 25 prints as $25.0 and a missing
                    // amount prints as NaN.
                    receipt.append("[L]" + alignText("Amount", ": $" + pay.optDouble("amount") ) + "\n");

                    // Any method other than CASH, compared ignoring case, adds card and auth-code
                    // rows. A missing method reads as an empty string and so gets those rows too.
                    if (!method.equalsIgnoreCase("CASH")) {
                        receipt.append("[L]" + alignText("Card", ": " + pay.optString("cardType") + " " + pay.optString("cardNumber") ) + "\n");
                        receipt.append("[L]" + alignText("Auth Code", ": " + pay.optString("authCode") ) + "\n");
                    }

                    receipt.append("[C]-----------------------------\n");
                }
            }
            // ---------- Balance ----------
            receipt.append("[L]<b>" + alignText("Total Deposit", ": $" + String.format("%.2f", totalDeposit)) + "</b>\n");
            receipt.append("[L]<b>" + alignText("Balance Due", ": $" + String.format("%.2f", balanceDue)) + "</b>\n");

            receipt.append("\n[C]========================================\n");
            receipt.append("[C]Thank you for your reservation!\n");
            receipt.append("[C]Please arrive 10 minutes early.\n\n");

            receipt.append("[C]<b>" + footerText + "</b>\n");
            printer.printFormattedText(receipt.toString());
            printer.printFormattedTextAndCut("");

            promise.resolve("Invoice printed successfully");

        } catch (Exception e) {
            promise.reject("ERROR", e.getMessage());
        }
  }

  /**
   * Prints a receipt for a payment made onto a house account. It has a header and title, customer
   * information, payment details and an account summary, plus card details for card payments.
   * Every String parameter goes through isEmpty or equals and every boxed Double is compared
   * numerically, so all must be non-null.
   */
  @ReactMethod
  public void printHouseAccountPaymentReceipt(
    String storeName,
    String storeAddress,
    String storeCity,
    String storeState,
    String storeZip,
    String firstName,
    String lastName,
    String accountNumber,
    String phone,
    String paymentMethod,
    Double amountPaid,
    Double changeDue,
    Double previousBalance,
    Double newBalance,
    Double creditLimit,
    Double availableCredit,
    String cardBrand,
    String cardLastDigits,
    Promise promise
  ) {
    try {
      if (usbConnection == null) {
        promise.reject("ERROR", "USB Printer not connected");
        return;
      }

      EscPosPrinter printer = new EscPosPrinter(usbConnection, 320, 80f, 48);
      SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
      SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
      String currentDate = dateFormat.format(new Date());
      String currentTime = timeFormat.format(new Date());

      StringBuilder receipt = new StringBuilder();

      // Header
      receipt.append("[C]<font size='big'><b>" + storeName + "</b></font>\n");
      if (!storeAddress.isEmpty()) {
        receipt.append("[C]" + storeAddress + "\n");
      }
      if (!storeCity.isEmpty()) {
        receipt.append("[C]" + storeCity + ", " + storeState + ", " + storeZip + "\n");
      }
      receipt.append("\n[C]<font size='tall'><b>HOUSE ACCOUNT PAYMENT</b></font>\n\n");
      receipt.append("[R]" + currentDate + "\n");
      receipt.append("[R]" + currentTime + "\n");

      // Customer Information
      receipt.append("\n[C]===============================================\n" + "[L]<b>Customer Information</b>\n\n");

      // The name prints when either part is non-empty, with the two parts joined by one space, so
      // a missing last name leaves a trailing space.
      if (!firstName.isEmpty() || !lastName.isEmpty()) {
        receipt.append("[L]Name: " + firstName + " " + lastName + "\n");
      }
      if (!accountNumber.isEmpty()) {
        receipt.append("[L]Account #: " + accountNumber + "\n");
      }
      if (!phone.isEmpty()) {
        receipt.append("[L]Phone: " + phone + "\n");
      }

      // Payment Details
      receipt.append("\n[C]===============================================\n" + "[L]<b>Payment Details</b>\n\n");

      if (!paymentMethod.isEmpty()) {
        receipt.append("[L]Payment Method: " + paymentMethod + "\n");
      }
      // Amount Paid appears here and again as Payment Applied in the summary, and both lines
      // appear only when the amount is positive.
      if (amountPaid > 0) {
        receipt.append("[L]Amount Paid: " + String.format("$%.2f", amountPaid) + "\n");
      }
      if (changeDue > 0) {
        receipt.append("[L]Change Due: " + String.format("$%.2f", changeDue) + "\n");
      }

      // Account Summary
      receipt.append("\n[C]===============================================\n" + "[L]<b>Account Summary</b>\n\n");
      
      // Balances and available credit use >= 0, so zero still prints and a negative value hides
      // the line. Credit limit needs a strictly positive value.
      if (previousBalance >= 0) {
        receipt.append("[L]Previous Balance: " + String.format("$%.2f", previousBalance) + "\n");
      }
      if (amountPaid > 0) {
        // Payment Applied uses the "-$%.2f" pattern, so a payment of 25 prints as -$25.00 under
        // the previous balance.
        receipt.append("[L]Payment Applied: " + String.format("-$%.2f", amountPaid) + "\n");
      }
      if (newBalance >= 0) {
        receipt.append("[L]New Balance: " + String.format("$%.2f", newBalance) + "\n");
      }
      if (creditLimit > 0) {
        receipt.append("[L]Credit Limit: " + String.format("$%.2f", creditLimit) + "\n");
      }
      if (availableCredit >= 0) {
        receipt.append("[L]Available Credit: " + String.format("$%.2f", availableCredit) + "\n");
      }

      // Card details for card payments
      if (paymentMethod.equals("CARD") && (!cardBrand.isEmpty() || !cardLastDigits.isEmpty())) {
        receipt.append("\n[C]===============================================\n" + "[L]<b>Card Details</b>\n\n");
        if (!cardBrand.isEmpty()) {
          receipt.append("[L]Card Type: " + cardBrand + "\n");
        }
        if (!cardLastDigits.isEmpty()) {
          receipt.append("Card #: ************" + cardLastDigits + "\n");
        }
      }

      // Footer
      receipt.append("\n[C]===============================================\n\n" + "[C]<font size='tall'>Thank You!</font>\n" + "[C]Please keep this receipt\n" + "[C]for your records\n\n");

      printer.printFormattedText(receipt.toString());
      printer.printFormattedTextAndCut("");

      promise.resolve("House Account Receipt printed successfully");

    } catch (EscPosConnectionException | EscPosEncodingException | EscPosBarcodeException | EscPosParserException e) {
      promise.reject("ERROR", e.getMessage());
    }
  }

  /**
   * Sends the drawer-open pulse through the printer link instead of a print job. It opens a raw
   * command session on usbConnection, sends openCashBox and always disconnects. Only connection
   * exceptions are turned into a rejection.
   */
  @ReactMethod
  public void openCashDrawer(Promise promise) {
    try {
      if (usbConnection == null) {
        promise.reject("ERROR", "USB Printer not connected");
        return;
      }

      // The command object wraps the same connection the print methods use, and connect must come
      // before any command is sent.
      EscPosPrinterCommands commands = new EscPosPrinterCommands(usbConnection);

      // Connect to printer
      commands.connect();

      // Open cash drawer
      try {
        commands.openCashBox();
      } finally {
        // Disconnect from printer, also when the pulse fails
        commands.disconnect();
      }

      // Resolution means the command was sent without a connection error; nothing here reads back
      // whether the drawer moved.
      promise.resolve("Cash drawer opened");
    } catch (EscPosConnectionException e) {
      promise.reject("ERROR", e.getMessage());
    }
  }


  /**
   * Prints an end-of-shift bank report from one nested map. Each optional section is pulled out of
   * reportData first, treating a missing key and an explicit null alike. Sections then print in a
   * fixed order, each only when its map is present. Most money values are preformatted strings
   * printed after a $, and a few are doubles formatted with df2. Each field must arrive in the
   * type its getter expects.
   */
  @ReactMethod
  public void CloseOutReportPrint(
        ReadableMap reportData,
        Promise promise
  ) {
        try {
            if (usbConnection == null) {
                promise.reject("ERROR", "USB Printer not connected");
                return;
            }

            EscPosPrinter printer = new EscPosPrinter(usbConnection, 320, 80f, 48);
            StringBuilder receipt = new StringBuilder();

            // Date formatter for MM/dd/yyyy format
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
            String currentDate = dateFormat.format(new Date());
            String currentTime = timeFormat.format(new Date());

          // The #.00 pattern always keeps two decimals but drops a leading zero, so 1234.5 becomes
          // "1234.50" and 0.5 becomes ".50".
          DecimalFormat df2 = new DecimalFormat("#.00");

            // Extract basic fields with null safety
            String employeeName = reportData.hasKey("employeeName") && !reportData.isNull("employeeName") ? reportData.getString("employeeName") : "";
            // reportType defaults to personal, which selects the Server Bank Report title. Any
            // other value, compared ignoring case, prints Restaurant Bank Report.
            String reportType = reportData.hasKey("reportType") && !reportData.isNull("reportType") ? reportData.getString("reportType") : "personal";

            // Safe boolean extraction
            boolean showPayInOut = false;
            // Only the exact key showPayINOut, holding true, turns on the Pay In and Pay Out
            // section further down.
            if (reportData.hasKey("showPayINOut") && !reportData.isNull("showPayINOut")) {
                showPayInOut = reportData.getBoolean("showPayINOut");
            }

            // Safe nested object extraction
            ReadableMap transactionTotal = null;
            // Every section below is extracted the same way: a present, non-null key gives the
            // nested value, and anything else leaves null so the section is skipped when printing.
            if (reportData.hasKey("transactionTotal") && !reportData.isNull("transactionTotal")) {
                transactionTotal = reportData.getMap("transactionTotal");
            }
            ReadableMap tipsAndGratuity = null;
            if (reportData.hasKey("tipsAndGratuity") && !reportData.isNull("tipsAndGratuity")) {
                tipsAndGratuity = reportData.getMap("tipsAndGratuity");
            }
            ReadableMap expectedTotals = null;
            if (reportData.hasKey("expectedTotals") && !reportData.isNull("expectedTotals")) {
                expectedTotals = reportData.getMap("expectedTotals");
            }
            ReadableMap employeeStats = null;
            if (reportData.hasKey("employeeStats") && !reportData.isNull("employeeStats")) {
                employeeStats = reportData.getMap("employeeStats");
            }
            ReadableMap categorySales = null;
            if (reportData.hasKey("categorySales") && !reportData.isNull("categorySales")) {
                categorySales = reportData.getMap("categorySales");
            }
            ReadableMap cashTotal = null;
            if (reportData.hasKey("cashTotal") && !reportData.isNull("cashTotal")) {
                cashTotal = reportData.getMap("cashTotal");
            }
            ReadableMap ordersSummary = null;
            if (reportData.hasKey("ordersSummary") && !reportData.isNull("ordersSummary")) {
                ordersSummary = reportData.getMap("ordersSummary");
            }
            ReadableMap taxSummary = null;
            if (reportData.hasKey("taxSummary") && !reportData.isNull("taxSummary")) {
                taxSummary = reportData.getMap("taxSummary");
            }
            ReadableMap voidTransaction = null;
            if (reportData.hasKey("voidTransaction") && !reportData.isNull("voidTransaction")) {
                voidTransaction = reportData.getMap("voidTransaction");
            }
            ReadableMap returnTransaction = null;
            if (reportData.hasKey("returnTransaction") && !reportData.isNull("returnTransaction")) {
                returnTransaction = reportData.getMap("returnTransaction");
            }
            ReadableArray employeeSales = null;
            if (reportData.hasKey("employeeSales") && !reportData.isNull("employeeSales")) {
                employeeSales = reportData.getArray("employeeSales");
            }
            ReadableMap mainCategorySales = null;
            if (reportData.hasKey("mainCategorySales") && !reportData.isNull("mainCategorySales")) {
                mainCategorySales = reportData.getMap("mainCategorySales");
            }

            ReadableMap reservations= null;
            if (reportData.hasKey("reservations") && !reportData.isNull("reservations")) {
                reservations = reportData.getMap("reservations");
            }

            ReadableMap houseAccountSummary = null;
            if (reportData.hasKey("houseAccountSummary") && !reportData.isNull("houseAccountSummary"))  {
                houseAccountSummary = reportData.getMap("houseAccountSummary");
            }

            ReadableMap cashRegisters = null;
            if (reportData.hasKey("cashRegisters") && !reportData.isNull("cashRegisters")) {
                cashRegisters = reportData.getMap("cashRegisters");
            }


            // The title depends only on reportType. The employee name printed under it is empty
            // when the key is missing.
            if("personal".equalsIgnoreCase(reportType)) {
                receipt.append("[C]<font size='big'><b>Server Bank Report</b></font>\n");
            }else{
                 receipt.append("[C]<font size='big'><b>Restaurant Bank Report</b></font>\n");
            }
            receipt.append("[C]<font size='big'><b>" + employeeName + "</b></font>\n");
            receipt.append("[C]" + currentDate + " " + currentTime + "\n\n");

            // ---------------- Transaction Totals ----------------
            if (transactionTotal != null) {
                receipt.append("[L]<font size='big'><b>Transaction Totals</b></font>\n\n");
                // Amounts here are strings defaulting to "0.00" and printed after a literal $, so
                // the caller controls their formatting. totalOrders is the only integer in this
                // section.
                String creditTransactions = transactionTotal.hasKey("creditTransactions") && !transactionTotal.isNull("creditTransactions") ? transactionTotal.getString("creditTransactions") : "0.00";
                String creditTips = transactionTotal.hasKey("creditTips") && !transactionTotal.isNull("creditTips") ? transactionTotal.getString("creditTips") : "0.00";
                String creditGratuity = transactionTotal.hasKey("creditGratuity") && !transactionTotal.isNull("creditGratuity") ? transactionTotal.getString("creditGratuity") : "0.00";
                String cashTransactions = transactionTotal.hasKey("cashTransactions") && !transactionTotal.isNull("cashTransactions") ? transactionTotal.getString("cashTransactions") : "0.00";
                String cashTips = transactionTotal.hasKey("cashTips") && !transactionTotal.isNull("cashTips") ? transactionTotal.getString("cashTips") : "0.00";
                String cashGratuity = transactionTotal.hasKey("cashGratuity") && !transactionTotal.isNull("cashGratuity") ? transactionTotal.getString("cashGratuity") : "0.00";
                int totalOrders = transactionTotal.hasKey("totalOrders") && !transactionTotal.isNull("totalOrders") ? transactionTotal.getInt("totalOrders") : 0;
                String averagePayment = transactionTotal.hasKey("averagePayment") && !transactionTotal.isNull("averagePayment") ? transactionTotal.getString("averagePayment") : "0.00";
                String totalTransactions = transactionTotal.hasKey("totalTransactions") && !transactionTotal.isNull("totalTransactions") ? transactionTotal.getString("totalTransactions") : "0.00";
                // The three bold lines marked with -> are the credit, cash and overall transaction
                // totals, with each tender's tips and gratuity listed beneath it.
                receipt.append("[L]<b>-> Credit Transactions:</b> [R]$" + creditTransactions + "\n");
                receipt.append("[L]Credit Tips: [R]$" + creditTips + "\n");
                receipt.append("[L]Credit Gratuity: [R]$" + creditGratuity + "\n");
                receipt.append("[L]<b>-> Cash Transactions:</b> [R]$" + cashTransactions + "\n");
                receipt.append("[L]Cash Tips: [R]$" + cashTips + "\n");
                receipt.append("[L]Cash Gratuity: [R]$" + cashGratuity + "\n");
                receipt.append("[L]Total Orders: [R]" + totalOrders + "\n");
                receipt.append("[L]Average Payment: [R]$" + averagePayment + "\n");
                receipt.append("[L]<b>-> Total Transactions:</b> [R]$" + totalTransactions + "\n\n");
            }
            // ---------------- Tips & Gratuity ----------------
            if (tipsAndGratuity != null) {
                receipt.append("[L]<font size='big'><b>Tip & Gratuity Totals</b></font>\n\n");
                // This section reads its tip and gratuity figures from its own map, separate from
                // the transaction totals, so the two sections print whatever each map holds.
                String creditTips = tipsAndGratuity.hasKey("creditTips") && !tipsAndGratuity.isNull("creditTips") ? tipsAndGratuity.getString("creditTips") : "0.00";
                String creditGratuity = tipsAndGratuity.hasKey("creditGratuity") && !tipsAndGratuity.isNull("creditGratuity") ? tipsAndGratuity.getString("creditGratuity") : "0.00";
                String cashTips = tipsAndGratuity.hasKey("cashTips") && !tipsAndGratuity.isNull("cashTips") ? tipsAndGratuity.getString("cashTips") : "0.00";
                String cashGratuity = tipsAndGratuity.hasKey("cashGratuity") && !tipsAndGratuity.isNull("cashGratuity") ? tipsAndGratuity.getString("cashGratuity") : "0.00";
                String totalGratuity = tipsAndGratuity.hasKey("totalGratuity") && !tipsAndGratuity.isNull("totalGratuity") ? tipsAndGratuity.getString("totalGratuity") : "0.00";
                String totalTipsAndGratuity = tipsAndGratuity.hasKey("totalTipsAndGratuity") && !tipsAndGratuity.isNull("totalTipsAndGratuity") ? tipsAndGratuity.getString("totalTipsAndGratuity") : "0.00";
                receipt.append("[L]Credit Tips: [R]$" + creditTips + "\n");
                receipt.append("[L]Credit Gratuity: [R]$" + creditGratuity + "\n");
                receipt.append("[L]Cash Tips: [R]$" + cashTips + "\n");
                receipt.append("[L]Cash Gratuity: [R]$" + cashGratuity + "\n");
                receipt.append("[L]Total Gratuity: [R]$" + totalGratuity + "\n");
                receipt.append("[L]Total Tips & Gratuity: [R]$" + totalTipsAndGratuity + "\n\n");
            }


            // ---------------- Expected Totals ----------------
            if (expectedTotals != null) {
                receipt.append("[L]<font size='big'><b>Expected Totals</b></font>\n\n");
                String expectedCash = expectedTotals.hasKey("expectedCash") && !expectedTotals.isNull("expectedCash") ? expectedTotals.getString("expectedCash") : "0.00";
                String expectedCredit = expectedTotals.hasKey("expectedCredit") && !expectedTotals.isNull("expectedCredit") ? expectedTotals.getString("expectedCredit") : "0.00";
                String expectedTotal = expectedTotals.hasKey("expectedTotal") && !expectedTotals.isNull("expectedTotal") ? expectedTotals.getString("expectedTotal") : "0.00";
                receipt.append("[L]Expected Cash: [R]$" + expectedCash + "\n");
                receipt.append("[L]Expected Credit: [R]$" + expectedCredit + "\n");
                receipt.append("[L]Expected Total: [R]$" + expectedTotal + "\n\n");
            }

            // ---------------- Employee Stats ----------------
            if (employeeStats != null) {
                receipt.append("[L]<font size='big'><b>Employee Stats</b></font>\n\n");
                // guests is read as an integer and printed without a $, while every other stat is
                // a string printed after a $.
                int guests = employeeStats.hasKey("guests") && !employeeStats.isNull("guests") ? employeeStats.getInt("guests") : 0;
                String grossSales = employeeStats.hasKey("grossSales") && !employeeStats.isNull("grossSales") ? employeeStats.getString("grossSales") : "0.00";
                String averageCheck = employeeStats.hasKey("averageCheck") && !employeeStats.isNull("averageCheck") ? employeeStats.getString("averageCheck") : "0.00";
                String refunds = employeeStats.hasKey("refunds") && !employeeStats.isNull("refunds") ?  employeeStats.getString("refunds") : "0.00";
                String discounts = employeeStats.hasKey("discounts") && !employeeStats.isNull("discounts") ? employeeStats.getString("discounts") : "0.00";
                String comps = employeeStats.hasKey("comps") && !employeeStats.isNull("comps") ?  employeeStats.getString("comps") : "0.00";
                String voids = employeeStats.hasKey("voids") && !employeeStats.isNull("voids") ?  employeeStats.getString("voids") : "0.00";
                String cancelled = employeeStats.hasKey("cancelled") && !employeeStats.isNull("cancelled") ? employeeStats.getString("cancelled") : "0.00";
                String adjustedGross = employeeStats.hasKey("adjustedGross") && !employeeStats.isNull("adjustedGross") ? employeeStats.getString("adjustedGross") : "0.00";
                String giftCardSold = employeeStats.hasKey("giftCardSold") && !employeeStats.isNull("giftCardSold") ? employeeStats.getString("giftCardSold") : "0.00";
                String taxCollected = employeeStats.hasKey("taxCollected") && !employeeStats.isNull("taxCollected") ? employeeStats.getString("taxCollected") : "0.00";
                String coupons = employeeStats.hasKey("coupons") && !employeeStats.isNull("coupons") ? employeeStats.getString("coupons") : "0.00";
                String netSales = employeeStats.hasKey("netSales") && !employeeStats.isNull("netSales") ? employeeStats.getString("netSales") : "0.00";
                receipt.append("[L]Guests: [R]" + guests + "\n");
                receipt.append("[L]Gross Sales: [R]$" + grossSales + "\n");
                receipt.append("[L]Average Check: [R]$" + averageCheck + "\n");
                receipt.append("[L]Refunds: [R]$" + refunds + "\n");
                receipt.append("[L]Discounts: [R]$" + discounts + "\n");
                receipt.append("[L]Comps: [R]$" + comps + "\n");
                receipt.append("[L]Voids: [R]$" + voids + "\n");
                receipt.append("[L]Cancelled: [R]$" + cancelled + "\n");
                receipt.append("[L]Adjusted Gross: [R]$" + adjustedGross + "\n");
                receipt.append("[L]GiftCard Sold: [R]$" + giftCardSold + "\n");
                receipt.append("[L]Tax Collected: [R]$" + taxCollected + "\n");
                receipt.append("[L]Coupon: [R]$" + coupons + "\n");
                receipt.append("[L]Net Sales: [R]$" + netSales + "\n\n");
            }


            // ---------------- Category Sales ----------------
            if (categorySales != null) {

                // Category names come from the map's own keys. The heading prints only when at
                // least one key exists, and entries holding null are skipped.
                ReadableMapKeySetIterator iterator = categorySales.keySetIterator();

                // Check if there are any categories
                if (iterator.hasNextKey()) {
                    receipt.append("[L]<font size='big'><b>Category Sales</b></font>\n\n");
                    while (iterator.hasNextKey()) {
                        String categoryName = iterator.nextKey();
                        if (categorySales.hasKey(categoryName) && !categorySales.isNull(categoryName)) {
                            ReadableMap catData = categorySales.getMap(categoryName);
                            String catSale = catData.hasKey("totalSales") && !catData.isNull("totalSales") ? catData.getString("totalSales") : "0.00";
                            int catCount = catData.hasKey("count") && !catData.isNull("count") ? catData.getInt("count") : 0;
                            // Category totals print without a $ sign. Appetizers with totalSales
                            // "120.00" and count 8 gives "Appetizers: 120.00 (Count: 8)".
                            receipt.append("[L]" + categoryName + ": [R]" + catSale + " (Count: " + catCount + ")\n");
                        }
                    }


                    receipt.append("\n");
                }
            }


            // ---------------- Cash Totals ----------------
            if (cashTotal != null) {
                receipt.append("[L]<font size='big'><b>Cash Totals</b></font>\n\n");
                // Cash totals are three strings defaulting to "0.00"; nothing here checks that
                // expected plus starting funds equals the total due.
                String expected = cashTotal.hasKey("expected") && !cashTotal.isNull("expected") ? cashTotal.getString("expected") : "0.00";
                String startingFunds = cashTotal.hasKey("startingFunds") && !cashTotal.isNull("startingFunds") ? cashTotal.getString("startingFunds") : "0.00";
                String totalDue = cashTotal.hasKey("totalDue") && !cashTotal.isNull("totalDue") ? cashTotal.getString("totalDue") : "0.00";
                receipt.append("[L]Cash Expected: [R]$" + expected + "\n");
                receipt.append("[L]Starting Funds: [R]$" + startingFunds + "\n");
                receipt.append("[L]Total Cash Due: [R]$" + totalDue + "\n\n");
            }

            // ---------------- Orders Summary ----------------
            if (ordersSummary != null) {
                receipt.append("[L]<font size='big'><b>Orders Summary</b></font>\n\n");
            
                // Each order channel prints only when its own sub-map exists, and only the To Go
                // line is followed by a blank line.
                if (ordersSummary.hasKey("cartSummary") && !ordersSummary.isNull("cartSummary")) {
                    ReadableMap cartSummary = ordersSummary.getMap("cartSummary");
                    int cartCount = cartSummary.hasKey("count") && !cartSummary.isNull("count") ? cartSummary.getInt("count") : 0;
                    String cartAmount = cartSummary.hasKey("amount") && !cartSummary.isNull("amount") ? cartSummary.getString("amount") : "0.00";
                    // A channel with count 12 and amount "340.00" produces "Quick Service: Count
                    // 12, Amount $340.00" once the alignment markers are applied.
                    receipt.append("[L]Quick Service: Count [R]" + cartCount + ", Amount [R]$" + cartAmount + "\n");
                }
                if (ordersSummary.hasKey("tableSummary") && !ordersSummary.isNull("tableSummary")) {
                    ReadableMap tableSummary = ordersSummary.getMap("tableSummary");
                    int tableCount = tableSummary.hasKey("count") && !tableSummary.isNull("count") ? tableSummary.getInt("count") : 0;
                    String tableAmount = tableSummary.hasKey("amount") && !tableSummary.isNull("amount") ? tableSummary.getString("amount") : "0.00";
                    receipt.append("[L]Table Summary: Count [R]" + tableCount + ", Amount [R]$" + tableAmount + "\n");
                }
                if (ordersSummary.hasKey("barSummary") && !ordersSummary.isNull("barSummary")) {
                    ReadableMap barSummary = ordersSummary.getMap("barSummary");
                    int barCount = barSummary.hasKey("count") && !barSummary.isNull("count") ? barSummary.getInt("count") : 0;
                    String barAmount = barSummary.hasKey("amount") && !barSummary.isNull("amount") ? barSummary.getString("amount") : "0.00";
                    receipt.append("[L]Bar Summary: Count [R]" + barCount + ", Amount [R]$" + barAmount + "\n");
                }
                if (ordersSummary.hasKey("deliverySummary") && !ordersSummary.isNull("deliverySummary")) {
                    ReadableMap deliverySummary = ordersSummary.getMap("deliverySummary");
                    int delivCount = deliverySummary.hasKey("count") && !deliverySummary.isNull("count") ? deliverySummary.getInt("count") : 0;
                    String delivAmount = deliverySummary.hasKey("amount") && !deliverySummary.isNull("amount") ? deliverySummary.getString("amount") : "0.00";
                    receipt.append("[L]Delivery Summary: Count [R]" + delivCount + ", Amount [R]$" + delivAmount + "\n");
                }
                if (ordersSummary.hasKey("takeAwaySummary") && !ordersSummary.isNull("takeAwaySummary")) {
                    ReadableMap takeAwaySummary = ordersSummary.getMap("takeAwaySummary");
                    int takeAwayCount = takeAwaySummary.hasKey("count") && !takeAwaySummary.isNull("count") ? takeAwaySummary.getInt("count") : 0;
                    String takeAwayAmount = takeAwaySummary.hasKey("amount") && !takeAwaySummary.isNull("amount") ? takeAwaySummary.getString("amount") : "0.00";
                    receipt.append("[L]To Go Summary: Count [R]" + takeAwayCount + ", Amount [R]$" + takeAwayAmount + "\n\n");
                }
            }

           

            // ---------------- Tax Summary ----------------
            if (taxSummary != null) {
                // Tax entries form a flat map from tax name to numeric amount, read with getDouble
                // and formatted by df2. A key "State Tax" holding 12.5 prints "State Tax: $12.50".
                ReadableMapKeySetIterator iterator = taxSummary.keySetIterator();

                if (iterator.hasNextKey()) {

                    receipt.append("[L]<font size='big'><b>Tax Summary</b></font>\n\n");

                    while (iterator.hasNextKey()) {
                        String taxName = iterator.nextKey();

                        if (!taxSummary.isNull(taxName)) {
                            double taxAmount = taxSummary.getDouble(taxName);
                            // Format to 2 decimal places
                            receipt.append("[L]" + taxName + ": [R]$" + df2.format(taxAmount) + "\n");
                        }
                    }

                    receipt.append("\n");
                }
            }

            // ---------------- Void Transaction ----------------
            if (voidTransaction != null) {
                // Void and return sections each print one count and amount line, with 0 and "0.00"
                // when the keys are missing.
                int voidCount = voidTransaction.hasKey("count") && !voidTransaction.isNull("count") ? voidTransaction.getInt("count") : 0;
                String voidAmount = voidTransaction.hasKey("amount") && !voidTransaction.isNull("amount") ? voidTransaction.getString("amount") : "0.00";
                receipt.append("[L]<font size='big'><b>Void Transaction</b></font>\n\n");
                receipt.append("[L]Count: [R]" + voidCount + ", Amount: [R]$" + voidAmount + "\n\n");
            }

            // ---------------- Return Transaction ----------------
            if (returnTransaction != null) {
                int returnCount = returnTransaction.hasKey("count") && !returnTransaction.isNull("count") ? returnTransaction.getInt("count") : 0;
                String returnAmount = returnTransaction.hasKey("amount") && !returnTransaction.isNull("amount") ? returnTransaction.getString("amount") : "0.00";
                receipt.append("[L]<font size='big'><b>Return Transaction</b></font>\n\n");
                receipt.append("[L]Count: [R]" + returnCount + ", Amount: [R]$" + returnAmount + "\n\n");
            }

            // ---------------- Pay In / Pay Out ----------------
            if (showPayInOut) {

                // Pay In and Pay Out come as strings from the top level of reportData, not from
                // cashRegisters, and print only when the showPayINOut flag is true.
                String payIn = reportData.hasKey("payIn") &&  !reportData.isNull("payIn") ? reportData.getString("payIn") : "0.00";
                String payOut = reportData.hasKey("payOut") && !reportData.isNull("payOut") ? reportData.getString("payOut") : "0.00";
                receipt.append("[L]<font size='big'><b>Pay In & Pay Out</b></font>\n\n");
                receipt.append("[L]Pay In: [R]$" + payIn + "\n");
                receipt.append("[L]Pay Out: [R]$" + payOut + "\n\n");

            }

                // ---------------- Cash Register Data ----------------
                // Build Cash Register section
                if (cashRegisters != null && cashRegisters.hasKey("cashRegisterTotals") && !cashRegisters.isNull("cashRegisterTotals")) {
                    // The whole cash-register block, the per-device list included, prints only
                    // when cashRegisters holds a non-null cashRegisterTotals map.
                    receipt.append("[L]<font size='big'><b>Cash Register Data</b></font>\n\n");
                    ReadableMap cashRegisterTotals = cashRegisters.getMap("cashRegisterTotals");
                    receipt.append("[L]<b>Cash Register Totals</b>\n");
                    // Register totals are doubles defaulting to 0.0 and formatted with df2, unlike
                    // the string amounts used in the earlier sections.
                    double payInTotal = cashRegisterTotals.hasKey("payIn") && !cashRegisterTotals.isNull("payIn") ? cashRegisterTotals.getDouble("payIn") : 0.0;
                    double payOutTotal = cashRegisterTotals.hasKey("payOut") && !cashRegisterTotals.isNull("payOut") ? cashRegisterTotals.getDouble("payOut") : 0.0;
                    double openingBalance = cashRegisterTotals.hasKey("openingBalance") && !cashRegisterTotals.isNull("openingBalance") ? cashRegisterTotals.getDouble("openingBalance") : 0.0;
                    double closingBalance = cashRegisterTotals.hasKey("closingBalance") && !cashRegisterTotals.isNull("closingBalance") ? cashRegisterTotals.getDouble("closingBalance") : 0.0;
                    double currentBalance = cashRegisterTotals.hasKey("currentBalance") && !cashRegisterTotals.isNull("currentBalance") ? cashRegisterTotals.getDouble("currentBalance") : 0.0;
                    receipt.append("[L]Pay In: [R]$" + df2.format(payInTotal) + "\n");
                    receipt.append("[L]Pay Out: [R]$" + df2.format(payOutTotal) + "\n");
                    receipt.append("[L]Opening Balance: [R]$" + df2.format(openingBalance) + "\n");
                    receipt.append("[L]Closing Balance: [R]$" + df2.format(closingBalance) + "\n");
                    receipt.append("[L]Current Balance: [R]$" + df2.format(currentBalance) + "\n");
                    receipt.append("[L]<b>Currency Counts</b>\n");
                    ReadableMap currencyCounts = null;
                    if (cashRegisterTotals.hasKey("currencyCounts") && !cashRegisterTotals.isNull("currencyCounts")) {
                        currencyCounts = cashRegisterTotals.getMap("currencyCounts");
                    }
                    if (currencyCounts != null) {
                        // Denomination keys print after a $ with an integer count, so {"20": 3}
                        // prints "$20: 3". Key "0" holds a nested map instead, so {"0.25": 4}
                        // under it prints "$0.25 (Coins): 4". The continue keeps getInt away from
                        // that map.
                        ReadableMapKeySetIterator it = currencyCounts.keySetIterator();
                        while (it.hasNextKey()) {
                            String denominationKey = it.nextKey();
                            if (!currencyCounts.isNull(denominationKey)) {
                                if ("0".equals(denominationKey)) {
                                    // Key "0" holds coin counts keyed by coin value
                                    ReadableMap coinsMap = currencyCounts.getMap("0");
                                    if (coinsMap != null) {
                                        ReadableMapKeySetIterator coinsIt = coinsMap.keySetIterator();
                                        while (coinsIt.hasNextKey()) {
                                            String coinValue = coinsIt.nextKey();
                                            if (!coinsMap.isNull(coinValue)) {
                                                int count = coinsMap.getInt(coinValue);
                                                receipt.append("[L]$" + coinValue + " (Coins): [R]" + count + "\n");
                                            }
                                        }
                                    }
                                    continue; // move next denomination
                                }
                                // Normal denomination
                                int count = currencyCounts.getInt(denominationKey);
                                receipt.append("[L]$" + denominationKey + ": [R]" + count + "\n");
                            }
                        }
                    }
                    receipt.append("\n");
                    // Cash Register by Device
                    ReadableArray cashRegisterByDevice = null;
                    // The device list is read from cashRegisters beside the totals and prints only
                    // when it holds at least one entry.
                    if (cashRegisters.hasKey("cashRegisterByDevice") && !cashRegisters.isNull("cashRegisterByDevice")) {
                        cashRegisterByDevice = cashRegisters.getArray("cashRegisterByDevice");
                    }
                    if (cashRegisterByDevice != null && cashRegisterByDevice.size() > 0) {
                        receipt.append("[L]<b>Cash Register by Device</b>\n\n");
                        for (int i = 0; i < cashRegisterByDevice.size(); i++) {
                            // Null entries in the device array are skipped. Every device field has
                            // a default, so a device with only a name prints N/A status, zero
                            // balances and false.
                            if (!cashRegisterByDevice.isNull(i)) {
                                ReadableMap device = cashRegisterByDevice.getMap(i);
                                String deviceName = device.hasKey("deviceName") && !device.isNull("deviceName") ? device.getString("deviceName") : "Unknown";
                                String status = device.hasKey("status") && !device.isNull("status") ? device.getString("status") : "N/A";
                                double devOpening = device.hasKey("openingBalance") && !device.isNull("openingBalance") ? device.getDouble("openingBalance") : 0.0;
                                double devCurrent = device.hasKey("currentBalance") && !device.isNull("currentBalance") ? device.getDouble("currentBalance") : 0.0;
                                double devClosing = device.hasKey("closingBalance") && !device.isNull("closingBalance") ? device.getDouble("closingBalance") : 0.0;
                                double devPayIn = device.hasKey("payIn") && !device.isNull("payIn") ? device.getDouble("payIn") : 0.0;
                                double devPayOut = device.hasKey("payOut") && !device.isNull("payOut") ? device.getDouble("payOut") : 0.0;
                                boolean isClosedStore = device.hasKey("isClosedStore") && !device.isNull("isClosedStore") ? device.getBoolean("isClosedStore") : false;
                                receipt.append("[L]<b>Device: " + deviceName + "</b>\n");
                                receipt.append("[L]Status: [R]" + status + "\n");
                                receipt.append("[L]Opening Balance: [R]$" + df2.format(devOpening) + "\n");
                                receipt.append("[L]Current Balance: [R]$" + df2.format(devCurrent) + "\n");
                                receipt.append("[L]Closing Balance: [R]$" + df2.format(devClosing) + "\n");
                                receipt.append("[L]Pay In: [R]$" + df2.format(devPayIn) + "\n");
                                receipt.append("[L]Pay Out: [R]$" + df2.format(devPayOut) + "\n");
                                // isClosedStore is appended as a boolean, so the line reads true
                                // or false.
                                receipt.append("[L]Store Closed: [R]" + isClosedStore + "\n");
                                receipt.append("[L]<b>Currency Counts</b>\n");
                                ReadableMap devCurrency = null;
                                if (device.hasKey("currencyCounts") && !device.isNull("currencyCounts")) {
                                    devCurrency = device.getMap("currencyCounts");
                                }
                                if (devCurrency != null) {
                                    // Each device's currency counts use the same layout and "0"
                                    // coin rule as the register totals above.
                                    ReadableMapKeySetIterator it = devCurrency.keySetIterator();
                                    while (it.hasNextKey()) {
                                        String denominationKey = it.nextKey();
                                        if (!devCurrency.isNull(denominationKey)) {
                                            if ("0".equals(denominationKey)) {
                                                ReadableMap coinsMap = devCurrency.getMap("0");
                                                if (coinsMap != null) {
                                                    ReadableMapKeySetIterator coinsIt = coinsMap.keySetIterator();
                                                    while (coinsIt.hasNextKey()) {
                                                        String coinValue = coinsIt.nextKey();
                                                        if (!coinsMap.isNull(coinValue)) {
                                                            int count = coinsMap.getInt(coinValue);
                                                            receipt.append("[L]$" + coinValue + " (Coins): [R]" + count + "\n");
                                                        }
                                                    }
                                                }
                                                continue;
                                            }
                                            int count = devCurrency.getInt(denominationKey);
                                            receipt.append("[L]$" + denominationKey + ": [R]" + count + "\n");
                                        }
                                    }
                                }
                                receipt.append("\n");
                            }
                        }
                        receipt.append("\n");
                    }
                }


            // ---------------- Employee Sales ----------------
            if (employeeSales != null && employeeSales.size() > 0) {
                receipt.append("[L]<font size='big'><b>Employee Sales</b></font>\n\n");
                for (int i = 0; i < employeeSales.size(); i++) {
                    if (!employeeSales.isNull(i)) {
                        ReadableMap empSale = employeeSales.getMap(i);
                        // Each employee prints as name, order count in brackets and amount, so a
                        // server with 14 orders and "512.40" gives "(14)" after the name and
                        // "$512.40" at the right.
                        String serverName = empSale.hasKey("serverName") && !empSale.isNull("serverName") ? empSale.getString("serverName") : "Unknown";
                        int totalOrderCount = empSale.hasKey("totalOrderCount") && !empSale.isNull("totalOrderCount") ? empSale.getInt("totalOrderCount") : 0;
                        String totalAmount = empSale.hasKey("totalAmount") && !empSale.isNull("totalAmount") ? empSale.getString("totalAmount") : "0.00";
                        receipt.append("[L]" + serverName + " (" + totalOrderCount + ") [R]$" + totalAmount + "\n");
                    }
                }
                receipt.append("\n");
            }

          
            // ---------------- Main Category Sales ----------------
            if (mainCategorySales != null) {

                // The heading prints whenever the map is present, even if it holds none of the
                // Beverage, Food or Alcohol keys tested below.
                receipt.append("[L]<font size='big'><b>Main Category Sales</b></font>\n\n");

                // Beverage
                if (mainCategorySales.hasKey("Beverage") && !mainCategorySales.isNull("Beverage")) {
                    ReadableMap beverage = mainCategorySales.getMap("Beverage");

                    // Beverage is a single summary line read from count and grandTotal; unlike
                    // food and alcohol, its individual items are not listed.
                    int bevCount = beverage.hasKey("count") && !beverage.isNull("count") ? beverage.getInt("count") : 0;
                    String bevAmount = beverage.hasKey("grandTotal") && !beverage.isNull("grandTotal") ? beverage.getString("grandTotal") : "0.00";
                    receipt.append("\n");
                    receipt.append("[L]<font size='tall'><b>Beverage Sales</b></font>\n");
                    receipt.append("[L]Count [R]" + bevCount + ", Amount [R]$" + bevAmount + "\n");
                }

                // Food - Handle food items separately
                if (mainCategorySales.hasKey("Food") && !mainCategorySales.isNull("Food")) {
                    ReadableMap food = mainCategorySales.getMap("Food");
                    receipt.append("\n");
                    receipt.append("[L]<font size='tall'><b>Food Sales</b></font>\n\n");

                    // Iterate through food items, skipping the grand total
                    ReadableMapKeySetIterator foodIterator = food.keySetIterator();
                    while (foodIterator.hasNextKey()) {
                        String foodItemName = foodIterator.nextKey();
                        // Each food key other than grandTotal must map to an object with count and
                        // totalSales. grandTotal lives in the same map as a string and is printed
                        // last as the section total.
                        if (!"grandTotal".equals(foodItemName) && food.hasKey(foodItemName) && !food.isNull(foodItemName)) {
                            ReadableMap foodItem = food.getMap(foodItemName);
                            int foodCount = foodItem.hasKey("count") && !foodItem.isNull("count") ? foodItem.getInt("count") : 0;
                            String foodAmount = foodItem.hasKey("totalSales") && !foodItem.isNull("totalSales") ? foodItem.getString("totalSales") : "0.00";
                            // A food key Burger with count 5 and totalSales "60.00" prints "Burger
                            // (5)" and "$60.00".
                            receipt.append("[L]" + foodItemName + " (" + foodCount + ") [R]$" + foodAmount + "\n");
                        }
                    }
                    String totalGrandTotal = food.hasKey("grandTotal") && !food.isNull("grandTotal") ? food.getString("grandTotal") : "0.00";
                    receipt.append("[L]Total Food Sales [R]$" + totalGrandTotal + "\n\n");
                }

              

                // Alcohol - Handle alcohol items separately
                if (mainCategorySales.hasKey("Alcohol") && !mainCategorySales.isNull("Alcohol")) {
                    // Alcohol follows the food layout exactly: per-item lines for every key except
                    // grandTotal, then a total line from grandTotal.
                    ReadableMap alcohol = mainCategorySales.getMap("Alcohol");
                    receipt.append("\n");
                    receipt.append("[L]<font size='tall'><b>Alcohol Sales</b></font>\n\n");
                    // Iterate through alcohol items, skipping the grand total
                    ReadableMapKeySetIterator alcoholIterator = alcohol.keySetIterator();
                    while (alcoholIterator.hasNextKey()) {
                        String alcoholItemName = alcoholIterator.nextKey();
                        if (!"grandTotal".equals(alcoholItemName) && alcohol.hasKey(alcoholItemName) && !alcohol.isNull(alcoholItemName)) {
                            ReadableMap alcoholItem = alcohol.getMap(alcoholItemName);
                            int alcoholCount = alcoholItem.hasKey("count") && !alcoholItem.isNull("count") ? alcoholItem.getInt("count") : 0;
                            String alcoholAmount = alcoholItem.hasKey("totalSales") && !alcoholItem.isNull("totalSales") ? alcoholItem.getString("totalSales") : "0.00";
                            receipt.append("[L]" + alcoholItemName + " (" + alcoholCount + ") [R]$" + alcoholAmount + "\n");
                        }
                    }
                    String totalAlcoholGrandTotal = alcohol.hasKey("grandTotal") && !alcohol.isNull("grandTotal") ? alcohol.getString("grandTotal") : "0.00";
                    receipt.append("[L]Total Alcohol Sales [R]$" + totalAlcoholGrandTotal + "\n\n");
                }
            }
           
          
          // ---------------- Reservations ----------------
            if (reservations != null && reservations.hasKey("reservationSummary") && !reservations.isNull("reservationSummary")) {
                // Reservations print only when reservationSummary exists. The type and status
                // summaries are optional extras read from the same reservations map.
                ReadableMap reservationSummary = reservations.getMap("reservationSummary");
                ReadableMap reservationTypeSummary = null;
                if (reservations.hasKey("reservationTypeSummary") && !reservations.isNull("reservationTypeSummary")) {
                    reservationTypeSummary = reservations.getMap("reservationTypeSummary");
                }
                ReadableMap reservationStatusSummary = null;
                if (reservations.hasKey("reservationStatusSummary") && !reservations.isNull("reservationStatusSummary")) {
                    reservationStatusSummary = reservations.getMap("reservationStatusSummary");
                }

                receipt.append("[L]<font size='big'><b>Reservations</b></font>\n\n");

                // Reservation Summary
                int total = reservationSummary.hasKey("totalReservations") && !reservationSummary.isNull("totalReservations") ? reservationSummary.getInt("totalReservations") : 0;
                int pending = reservationSummary.hasKey("pending") && !reservationSummary.isNull("pending") ? reservationSummary.getInt("pending") : 0;
                int confirmed = reservationSummary.hasKey("confirmed") && !reservationSummary.isNull("confirmed") ? reservationSummary.getInt("confirmed") : 0;
                int cancelled = reservationSummary.hasKey("cancelled") && !reservationSummary.isNull("cancelled") ? reservationSummary.getInt("cancelled") : 0;
                int guests = reservationSummary.hasKey("totalGuests") && !reservationSummary.isNull("totalGuests") ? reservationSummary.getInt("totalGuests") : 0;
                // totalPayments is a double formatted by df2, while the reservation counts are
                // integers defaulting to 0.
                double payments = reservationSummary.hasKey("totalPayments") && !reservationSummary.isNull("totalPayments") ? reservationSummary.getDouble("totalPayments") : 0.0;
                receipt.append("[L]<b>Reservation Summary</b>\n");
                receipt.append("[L]Total Reservations: [R]" + total + "\n");
                receipt.append("[L]Pending: [R]" + pending + "\n");
                receipt.append("[L]Confirmed: [R]" + confirmed + "\n");
                receipt.append("[L]Cancelled: [R]" + cancelled + "\n");
                receipt.append("[L]Total Guests: [R]" + guests + "\n");
                receipt.append("[L]Total Payments: [R]$" + df2.format(payments) + "\n\n");

                // Reservation Type Summary
                if (reservationTypeSummary != null) {
                    receipt.append("[L]<b>Reservation Type Summary</b>\n");
                    // The type summary is a flat map from type name to integer count, printed in
                    // the map's key order with null entries skipped.
                    ReadableMapKeySetIterator iterator = reservationTypeSummary.keySetIterator();
                    while (iterator.hasNextKey()) {
                        String type = iterator.nextKey();
                        if (!reservationTypeSummary.isNull(type)) {
                            int count = reservationTypeSummary.getInt(type);
                            receipt.append("[L]" + type + ": [R]" + count + "\n");
                        }
                    }
                    receipt.append("\n");
                }

                // Reservation Status Summary
                if (reservationStatusSummary != null) {
                    int today = reservationStatusSummary.hasKey("today") && !reservationStatusSummary.isNull("today") ? reservationStatusSummary.getInt("today") : 0;
                    int upcoming = reservationStatusSummary.hasKey("upcoming") && !reservationStatusSummary.isNull("upcoming") ? reservationStatusSummary.getInt("upcoming") : 0;
                    int past = reservationStatusSummary.hasKey("past") && !reservationStatusSummary.isNull("past") ? reservationStatusSummary.getInt("past") : 0;

                    receipt.append("[L]<b>Reservation Status Summary</b>\n");
                    receipt.append("[L]Today: [R]" + today + "\n");
                    receipt.append("[L]Upcoming: [R]" + upcoming + "\n");
                    receipt.append("[L]Past: [R]" + past + "\n\n");
                }
            }


            // ---------------- House Account Summary ----------------
            if (houseAccountSummary != null) {
                // totalPayments here is a string printed after a $, while the order and customer
                // counts are integers.
                String payments =  houseAccountSummary.hasKey("totalPayments") && !houseAccountSummary.isNull("totalPayments") ? houseAccountSummary.getString("totalPayments"): "0.00";
                int orders = houseAccountSummary.hasKey("totalOrders") &&  !houseAccountSummary.isNull("totalOrders") ? houseAccountSummary.getInt("totalOrders") : 0;
                int customers = houseAccountSummary.hasKey("totalCustomers") && !houseAccountSummary.isNull("totalCustomers") ? houseAccountSummary.getInt("totalCustomers") : 0;

                receipt.append("[L]<font size='big'><b>House Account Summary</b></font>\n\n");
                receipt.append("[L]Total Payments: [R]$" + payments + "\n");
                receipt.append("[L]Total Orders: [R]" + orders + "\n");
                receipt.append("[L]Total Customers: [R]" + customers + "\n\n");
            }

            // ---------------- Footer ----------------

            receipt.append("\n" +
                    "[L]EMP SIGN: __________________________\n" +
                    "[L]MGR SIGN: __________________________\n");
            // Employee and manager signature lines close the report, then the text is sent and
            // followed by the empty cut job.
            printer.printFormattedText(receipt.toString());
            printer.printFormattedTextAndCut("");

            promise.resolve("Server Bank Report printed successfully");

        } catch (EscPosConnectionException | EscPosEncodingException | EscPosBarcodeException | EscPosParserException e) {
            // Only the library's exceptions reach this handler and reject with their message. The
            // promise resolves with a success message only after both print calls return.
            promise.reject("ERROR", e.getMessage());
        }
  }

}
