/*
 * Checks which native modules the host's packages create, and how two of them behave.
 * ConstantModule holds a value shared between calls from JavaScript and its static native methods.
 * IxdeNix shows toasts. Toasts appear only after the host's looper runs, so the toast helper idles
 * the host before reading Robolectric's latest toast and its TextView.
 */
package com.taltenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.ixdenix.IxdeNixModule;
import com.taltenex.NativeConstants.ConstantModule;
import com.taltenex.example.ReactHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class StartModulesTest {
    private ReactHost host;

    @Before
    public void start() {
        host = new ReactHost();
    }

    @Test
    public void packagesCreateTheFourModules() {
        // The whole set must match, so adding or dropping a module fails this test.
        assertEquals(Set.of("ThermalPrinter", "FingerprintModule", "ConstantModule", "IxdeNix"), host.moduleNames());
    }

    @Test
    public void constantValueSetFromJavaScriptIsSeenByTheCallbackAndNativeCode() {
        ConstantModule constants = host.module("ConstantModule");
        Object[] got = new Object[1];
        // A value set through the module instance is read back both by the callback and by the
        // static getter, and a later static update is seen by the instance, so both sides share
        // one value.
        constants.setConstantValue("Table 12 open");
        constants.getConstantValue(args -> got[0] = args[0]);
        assertEquals("Table 12 open", got[0]);
        assertEquals("Table 12 open", ConstantModule.getConstantValueFromNative());

        ConstantModule.updateConstantValueFromNative("Closed");
        constants.getConstantValue(args -> got[0] = args[0]);
        assertEquals("Closed", got[0]);
    }

    @Test
    public void focusEventReachesTheCallbackWhenOneIsSet() {
        ConstantModule constants = host.module("ConstantModule");
        // This first trigger runs before any callback is set; the test only needs it not to throw,
        // and only the later trigger fills got.
        constants.triggerFocusEvent();
        Object[] got = new Object[1];
        constants.setFocusCallback(args -> got[0] = args[0]);
        constants.triggerFocusEvent();
        assertEquals("Focus Triggered from Native", got[0]);
    }

    /**
     * Runs one toast method, idles so the toast appears, and casts its view to TextView, which
     * throws if the view is of another kind.
     */
    private TextView toast(Consumer<ReadableMap> call, ReadableMap options) {
        call.accept(options);
        ReactHost.idle();
        return (TextView) ShadowToast.getLatestToast().getView();
    }

    private static int background(TextView view) {
        // The background must be a plain ColorDrawable for this cast to work.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void eachToastTypeShowsItsMessageInItsOwnLook() {
        IxdeNixModule toasts = host.module("IxdeNix");
        List<Consumer<ReadableMap>> types = List.of(toasts::info, toasts::warn, toasts::success, toasts::error, toasts::normal);
        Set<Integer> looks = new HashSet<>();
        for (Consumer<ReadableMap> type : types) {
            TextView view = toast(type, JavaOnlyMap.of("message", "Saved"));
            assertEquals("Saved", view.getText().toString());
            // The text colour must differ from the background, and the five backgrounds collected
            // must all differ, one per type.
            assertNotEquals(background(view), view.getCurrentTextColor());
            looks.add(background(view));
        }
        assertEquals(5, looks.size());
    }

    @Test
    public void showTakesTheTypeFromTheMapAndNormalWhenAbsent() {
        IxdeNixModule toasts = host.module("IxdeNix");
        // The error and normal looks are recorded first so that show can be compared against them;
        // a map without a type must give the normal look.
        int error = background(toast(toasts::error, JavaOnlyMap.of("message", "a")));
        int normal = background(toast(toasts::normal, JavaOnlyMap.of("message", "b")));

        TextView shown = toast(toasts::show, JavaOnlyMap.of("type", "error", "message", "Card declined"));
        assertEquals("Card declined", shown.getText().toString());
        assertEquals(error, background(shown));
        assertEquals(normal, background(toast(toasts::show, JavaOnlyMap.of("message", "Hello"))));
    }
}
