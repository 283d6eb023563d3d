/*
 * Shares one static string between JavaScript and native code. JavaScript reads it through
 * getConstantValue and sets it through setConstantValue, while native code uses the two static
 * methods. triggerFocusEvent invokes a callback that native code has registered through
 * setFocusCallback, and does nothing if none is set.
 */
package com.taltenex.NativeConstants;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class ConstantModule extends ReactContextBaseJavaModule {
    /**
     * Because this field is static, every instance shares one value, and it outlives any single
     * module instance.
     */
    private static String constantValue = "Initial Value";
    private Callback focusCallback;

    public ConstantModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ConstantModule";
    }

    @ReactMethod
    public void triggerFocusEvent() {
        if (focusCallback != null) {
            focusCallback.invoke("Focus Triggered from Native");
        }
    }

    /**
     * This method is not a ReactMethod, so only native code can register the focus callback.
     */
    public void setFocusCallback(Callback callback) {
        this.focusCallback = callback;
    }

    @ReactMethod
    public void getConstantValue(Callback callback) {
        // Returns the value through the callback, since the method itself returns void.
        callback.invoke(constantValue);
    }

    @ReactMethod
    public void setConstantValue(String value) {
        constantValue = value;
    }

    public static String getConstantValueFromNative() {
        return constantValue;
    }

    public static void updateConstantValueFromNative(String newValue) {
        constantValue = newValue;
    }
}
