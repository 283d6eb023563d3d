package com.taltenex.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.ixdenix.IxdeNixModule;
import com.taltenex.NativeConstants.ConstantModule;
import com.taltenex.ThermalPrint.ThermalPrinterModule;
import com.taltenex.devices.StandInReceiptPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the modules as React Native would and calls them as the app's JavaScript does, printing
 * what comes back. Run it with: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        ReactHost host = new ReactHost();
        System.out.println("Modules: " + host.moduleNames());

        ConstantModule constants = host.module("ConstantModule");
        constants.setConstantValue("Table 12 open");
        constants.getConstantValue(args -> System.out.println("getConstantValue: " + args[0]));
        System.out.println("getConstantValueFromNative: " + ConstantModule.getConstantValueFromNative());
        constants.setFocusCallback(args -> System.out.println("focus callback: " + args[0]));
        constants.triggerFocusEvent();

        IxdeNixModule toasts = host.module("IxdeNix");
        for (String type : new String[] {"success", "error"}) {
            toasts.show(JavaOnlyMap.of("type", type, "message", "Order " + type));
            // IxdeNixModule posts the toast to the UI thread, and the Robolectric main looper runs
            // it only when idled. Without this, getLatestToast would not yet hold this toast.
            ReactHost.idle();
            TextView view = (TextView) ShadowToast.getLatestToast().getView();
            // Masking with 0xFFFFFF drops the alpha byte, so the colour prints as exactly six hex
            // digits.
            System.out.printf("IxdeNix.show(%s): toast \"%s\" on #%06X%n", type, view.getText(),
                    ((ColorDrawable) view.getBackground()).getColor() & 0xFFFFFF);
        }

        StandInReceiptPrinter printer = new StandInReceiptPrinter("/dev/bus/usb/001/002");
        printer.attach(host.context, true);
        ThermalPrinterModule thermal = host.module("ThermalPrinter");
        ReactHost.Call connect = new ReactHost.Call();
        thermal.connectUSBPrinter(connect.promise);
        // await idles the main looper and waits 10 ms at a time, up to 1000 times. If the promise
        // never settles, it throws an AssertionError instead of returning.
        System.out.println("connectUSBPrinter: " + connect.await());

        JavaOnlyArray items = JavaOnlyArray.of(
                JavaOnlyMap.of("name", "Tea", "quantity", 2, "price", 3.5, "isSeparate", false),
                JavaOnlyMap.of("name", "Burger", "quantity", 1, "price", 9.0, "isSeparate", true,
                        "modifiers", JavaOnlyArray.of(JavaOnlyMap.of("name", "Cheese", "price", 1.0))));
        ReactHost.Call invoice = new ReactHost.Call();
        thermal.printInvoiceReceipt(items, 13.5, 15.66, 1.08, false, 10, 1.08, 0, null, 0, 0, null, 0, 0,
                "Order #1001", "", "T4", 2, "Ann", "Bob", "Corner Cafe", "1 Main St", "Springfield", "IL", "62701",
                invoice.promise);
        System.out.println("printInvoiceReceipt: " + invoice.await());
        System.out.println("Printed on the stand-in printer:");
        // These lines are read only after await, so the invoice call has already settled.
        for (String line : printer.lines()) {
            System.out.println("  |" + line);
        }
    }
}
