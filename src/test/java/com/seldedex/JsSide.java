package com.seldedex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays JavaScript (and a server on loopback) for the tests: starts the app as the system does,
 * finds native modules in its React context, calls them with the maps it builds and reads what
 * JavaScript receives.
 */
public final class JsSide {
    private JsSide() {
    }

    /** Starts MainActivity with the overlay permission granted, as a device setting. */
    public static MainActivity start() {
        // The overlay permission is granted first; without it MainActivity shows a dialog and
        // attaches no React view.
        return launch(new Intent()).get();
    }

    /** Starts MainActivity from that intent with the overlay permission granted. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        ShadowSettings.setCanDrawOverlays(true);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    public static ReactRootView rootView(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // React's root view has to be the first child of the content view, or the cast fails.
        return (ReactRootView) content.getChildAt(0);
    }

    public static ReactContext reactContext(MainActivity activity) {
        return rootView(activity).getReactInstanceManager().getCurrentReactContext();
    }

    public static <T extends NativeModule> T module(MainActivity activity, Class<T> moduleClass) {
        return reactContext(activity).getNativeModule(moduleClass);
    }

    /** The payloads of the events of that name that JavaScript received, oldest first. */
    public static List<Object> events(ReactContext context, String name) {
        List<Object> payloads = new ArrayList<>();
        for (Map.Entry<String, Object> event : context.getEmittedEvents()) {
            if (event.getKey().equals(name)) {
                payloads.add(event.getValue());
            }
        }
        return payloads;
    }

    /** The payload of the last event of that name that JavaScript received, or null. */
    public static ReadableMap last(ReactContext context, String name) {
        List<Object> payloads = events(context, name);
        // The cast fails if the last payload of that name is not a map.
        return payloads.isEmpty() ? null : (ReadableMap) payloads.get(payloads.size() - 1);
    }

    /** A JavaScript object from key, value pairs. */
    public static WritableMap map(Object... keysAndValues) {
        WritableMap map = Arguments.createMap();
        // Keys and values are read in pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value instanceof Number) {
                // Every number becomes a double, so a radius of 100 arrives as 100.0.
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof ReadableArray) {
                map.putArray(key, (ReadableArray) value);
            } else {
                // Null goes to putMap; a value of any other type fails this cast.
                map.putMap(key, (ReadableMap) value);
            }
        }
        return map;
    }

    /** A JavaScript array of strings and objects. */
    public static WritableArray array(Object... values) {
        WritableArray array = Arguments.createArray();
        for (Object value : values) {
            if (value instanceof String) {
                array.pushString((String) value);
            } else {
                // Anything that is not a String must be a map, or the cast fails.
                array.pushMap((ReadableMap) value);
            }
        }
        return array;
    }

    /** Runs what is posted to the main looper. */
    public static void idle() {
        // Only runs what is already posted; it does not wait for other threads, so pair it with
        // Reply.await for background work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A JavaScript callback or promise: keeps how it was called. */
    public static class Reply implements Callback, Promise {
        /**
         * The fields are volatile because server and worker threads may call back while the test
         * thread polls.
         */
        public volatile Object[] args;
        public volatile Object resolved;
        public volatile Object rejected;

        @Override
        public void invoke(Object... args) {
            this.args = args;
        }

        @Override
        public void resolve(Object value) {
            resolved = value;
        }

        @Override
        public void reject(String message) {
            rejected = message;
        }

        @Override
        public void reject(Throwable reason) {
            rejected = reason;
        }

        public boolean called() {
            // A callback invoked with no arguments still counts: args is then an empty array, not
            // null.
            return args != null || resolved != null || rejected != null;
        }

        /** Waits for work on other threads to call back through the main looper. */
        public Reply await() throws InterruptedException {
            // Polls at most 500 times at 10 ms, about 5 s, then returns even if never called,
            // leaving the fields null.
            for (int i = 0; i < 500 && !called(); i++) {
                Thread.sleep(10);
                idle();
            }
            return this;
        }
    }

    /** A server on loopback that answers each request with one status and body, and keeps the requests. */
    public static class Server implements AutoCloseable {
        public final List<String> requests = new CopyOnWriteArrayList<>();
        /** Until counted down (or 2 s), each answer waits: a slow server. */
        public volatile CountDownLatch hold = new CountDownLatch(0);
        private final HttpServer mServer;

        public Server(final int status, final String body) throws IOException {
            // Port 0 lets the system pick a free port; url() reads it back.
            mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            mServer.createContext("/", exchange -> {
                String requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // Recorded as "METHOD URI BODY", the form GeofenceTest matches with startsWith.
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + requestBody);
                try {
                    // With the default count of 0 this returns at once; otherwise it waits at most
                    // 2 s, then answers anyway.
                    hold.await(2, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                // -1 means no body; a length of 0 would mean chunked encoding.
                exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            mServer.start();
        }

        public String url(String path) {
            return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
        }

        /** Waits until the server has had that many requests. */
        public List<String> await(int count) throws InterruptedException {
            // Same 5 s limit as Reply.await; it returns the live list, which may still be short.
            for (int i = 0; i < 500 && requests.size() < count; i++) {
                Thread.sleep(10);
            }
            return requests;
        }

        @Override
        public void close() {
            // A delay of 0 stops at once without waiting for open exchanges.
            mServer.stop(0);
        }
    }
}
