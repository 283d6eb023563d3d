package com.taltenex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;
import com.ixdenix.IxdeNixPackage;
import com.taltenex.TaltenexPackage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The part React Native plays for these modules, under Robolectric: a ReactApplicationContext with
 * a resumed activity and initialised queue threads, both packages, and the modules they create,
 * found by name.
 */
public class ReactHost {
    public final ReactApplicationContext context;
    /**
     * Insertion order keeps moduleNames in registration order. A later module with the same name
     * replaces the earlier one.
     */
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();

    public ReactHost() {
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // setup() creates, starts and resumes the activity, so modules that ask for the current
        // activity get one.
        context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        context.initializeMessageQueueThreads(ReactQueueConfigurationImpl.create(
                ReactQueueConfigurationSpec.createDefault(), e -> {
                    throw new RuntimeException(e);
                }));
        for (NativeModule module : new TaltenexPackage().createNativeModules(context)) {
            modules.put(module.getName(), module);
        }
        BaseReactPackage ixdeNix = new IxdeNixPackage();
        // This package creates its modules by name, so the names come from its module info
        // provider. getModule returns null for a name it does not know.
        for (String name : ixdeNix.getReactModuleInfoProvider().getReactModuleInfos().keySet()) {
            modules.put(name, ixdeNix.getModule(name, context));
        }
    }

    public Set<String> moduleNames() {
        return modules.keySet();
    }

    /**
     * Unchecked cast: a wrong type fails with ClassCastException at the caller's assignment. An
     * unknown name gives null.
     */
    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String name) {
        return (T) modules.get(name);
    }

    /** Runs what has been posted to the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The promise of one call to a module, and what it settled with. */
    public static class Call {
        private final CountDownLatch settled = new CountDownLatch(1);
        public volatile Object resolved;
        public volatile String rejected;
        public final PromiseImpl promise = new HostPromise(
                args -> {
                    resolved = args[0];
                    settled.countDown();
                },
                args -> {
                    // HostPromise passes rejections as a map with "code" and "message"; only the
                    // message is kept.
                    rejected = ((ReadableMap) args[0]).getString("message");
                    settled.countDown();
                });

        /** Runs the main thread until the promise settles. */
        public Call await() throws InterruptedException {
            // 1000 rounds of a 10 ms wait allow about ten seconds before failing.
            for (int i = 0; i < 1000; i++) {
                idle();
                if (settled.await(10, TimeUnit.MILLISECONDS)) {
                    // Idles once more so that work posted while the promise settled has run before
                    // the caller reads the result.
                    idle();
                    return this;
                }
            }
            throw new AssertionError("the promise did not settle");
        }

        @Override
        public String toString() {
            return rejected != null ? "rejected: " + rejected : "resolved: " + resolved;
        }
    }

    /**
     * A PromiseImpl whose rejection reaches the reject callback as a JavaOnlyMap of code and
     * message: the bridge's own error map is native and can't be made here.
     */
    private static class HostPromise extends PromiseImpl {
        private final Callback reject;

        HostPromise(Callback resolve, Callback reject) {
            super(resolve, reject);
            this.reject = reject;
        }

        @Override
        public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
            // The throwable and userInfo are dropped, so only code and message reach the callback.
            reject.invoke(JavaOnlyMap.of("code", code, "message", message));
        }
    }
}
