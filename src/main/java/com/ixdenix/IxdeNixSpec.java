/*
 * Declares the bridge contract for a React Native module that the app registers under the name
 * held in NAME. Subclasses supply the six message methods, and each one receives a map sent from
 * JavaScript.
 */
package com.ixdenix;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class IxdeNixSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * getName returns this value, and JavaScript looks the module up by it.
   */
  public static final String NAME = "IxdeNix";

  public IxdeNixSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @Nonnull
  String getName() {
    return NAME;
  }

  /**
   * JavaScript can call each of these methods, and none returns anything to the caller.
   */
  @ReactMethod
  public abstract void info(ReadableMap info);

  @ReactMethod
  public abstract void warn(ReadableMap warn);

  @ReactMethod
  public abstract void success(ReadableMap success);

  @ReactMethod
  public abstract void error(ReadableMap error);

  @ReactMethod
  public abstract void normal(ReadableMap normal);

  @ReactMethod
  public abstract void show(ReadableMap showToast);
}
