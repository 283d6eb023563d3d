/*
 * Registers the IxdeNix toast module with React Native and creates it when asked by name.
 */
package com.ixdenix;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.Collections;

public class IxdeNixPackage extends BaseReactPackage {

    @Override
    public NativeModule getModule(String name, ReactApplicationContext reactContext) {
        // Any other name gives null, so only the module under IxdeNixSpec.NAME is ever created
        // here.
        return IxdeNixSpec.NAME.equals(name) ? new IxdeNixModule(reactContext) : null;
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        // The last flag marks the module as a TurboModule only when the build has the new
        // architecture enabled.
        return () -> Collections.singletonMap(IxdeNixSpec.NAME, new ReactModuleInfo(
                IxdeNixSpec.NAME, IxdeNixModule.class.getName(),
                false, false, false, BuildConfig.IS_NEW_ARCHITECTURE_ENABLED));
    }
}
