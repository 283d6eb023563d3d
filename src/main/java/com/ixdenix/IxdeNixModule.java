/*
 * Shows custom toasts whose text is the map's "message" and whose colours depend on the type. Each
 * of the five typed methods passes its own background and text colour pair to toast, and show
 * picks one of them from the map's "type". toast reads the message on the calling thread, then
 * builds and shows the view on the UI thread.
 */
package com.ixdenix;

import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;

/** Typed toasts: the map's "message" on a background colour that tells the five types apart. */
public class IxdeNixModule extends IxdeNixSpec {

    public IxdeNixModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void info(ReadableMap info) {
        toast(info, Color.rgb(0x15, 0x65, 0xC0), Color.WHITE);
    }

    @Override
    public void warn(ReadableMap warn) {
        // This is the only type drawn with black text; the other four use white.
        toast(warn, Color.rgb(0xF9, 0xA8, 0x25), Color.BLACK);
    }

    @Override
    public void success(ReadableMap success) {
        toast(success, Color.rgb(0x2E, 0x7D, 0x32), Color.WHITE);
    }

    @Override
    public void error(ReadableMap error) {
        toast(error, Color.rgb(0xC6, 0x28, 0x28), Color.WHITE);
    }

    @Override
    public void normal(ReadableMap normal) {
        toast(normal, Color.rgb(0x42, 0x42, 0x42), Color.WHITE);
    }

    /** The toast of the type the map's "type" names; "normal" when it names none. */
    @Override
    public void show(ReadableMap showToast) {
        // A missing or null type falls back to "normal", which also keeps a null string out of the
        // switch. An unknown type such as "debug" reaches the default branch and shows as normal
        // too.
        String type = showToast.hasKey("type") && !showToast.isNull("type") ? showToast.getString("type") : "normal";
        switch (type) {
            case "info": info(showToast); break;
            case "warn": warn(showToast); break;
            case "success": success(showToast); break;
            case "error": error(showToast); break;
            default: normal(showToast); break;
        }
    }

    private void toast(ReadableMap options, int background, int textColor) {
        // The message is read before posting, so the map is touched only on the calling thread.
        String message = options.getString("message");
        UiThreadUtil.runOnUiThread(() -> {
            TextView view = new TextView(getReactApplicationContext());
            view.setText(message);
            view.setTextColor(textColor);
            view.setBackgroundColor(background);
            view.setPadding(32, 20, 32, 20);
            Toast toast = new Toast(getReactApplicationContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(view);
            toast.show();
        });
    }
}
