/*
 * Gives React Native the thermal printer, fingerprint and constant modules, made fresh on every
 * call, and no view managers.
 */
package com.taltenex;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.taltenex.NativeConstants.ConstantModule;
import com.taltenex.ThermalPrint.ThermalPrinterModule;
import com.taltenex.VerifyFinger.FingerprintModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TaltenexPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList returns a fixed-size list, so callers can replace entries but cannot add
        // or remove them.
        return Arrays.asList(
                new ThermalPrinterModule(reactContext),
                new FingerprintModule(reactContext),
                new ConstantModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
