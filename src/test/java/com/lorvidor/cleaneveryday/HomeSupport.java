/*
 * Test helpers for the home screen tests, each with its own global effect to undo. serve starts a
 * local HTTP server that returns files from stubs/server, passing JSON bodies through an edit
 * function. It routes all traffic there by replacing the JVM-wide default ProxySelector, which
 * stop restores, so every serve needs a matching stop. exitStatus installs a SecurityManager that
 * records and blocks System.exit. The remaining helpers launch activities from intents the way the
 * system would, draining the main looper after each step.
 */
package com.lorvidor.cleaneveryday;

import static com.lorvidor.cleaneveryday.TestSupport.idle;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.nio.file.Files;
import java.security.Permission;
import java.util.function.UnaryOperator;

/** Shared by the home tests: the update server's stand-in, a System.exit guard, screen steps. */
final class HomeSupport {

    /**
     * Read once at class load, before any serve call can replace it, so stop always puts back the
     * selector that was in place originally.
     */
    private static final ProxySelector SYSTEM_PROXIES = ProxySelector.getDefault();

    /**
     * Serves stubs/server on a free local port, and sends the app's requests there as to a proxy
     * (no fixed port is bound); edit rewrites the JSON. Undo with {@link #stop}.
     */
    static HttpServer serve(UnaryOperator<String> edit) throws Exception {
        // Port 0 lets the OS pick a free port, and a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The request path is resolved under stubs/server in the working directory, so
            // /a/b.json maps to stubs/server/a/b.json.
            File f = new File("stubs/server", ex.getRequestURI().getPath());
            byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
            // Only .json files go through edit; any other file is sent as its raw bytes.
            if (body != null && f.getName().endsWith(".json")) {
                body = edit.apply(new String(body, UTF_8)).getBytes(UTF_8);
            }
            // A missing file gets 404 with length -1, meaning no body; otherwise the exact byte
            // length is declared before writing.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        server.start();
        // From here on, every proxy lookup returns this server, so a request to any host arrives
        // here and is answered by its path alone.
        ProxySelector.setDefault(ProxySelector.of(server.getAddress()));
        return server;
    }

    static void stop(HttpServer server) {
        // A null server is allowed, so tear-down can call this even when serve failed; the proxy
        // selector is restored in every case.
        if (server != null) {
            server.stop(0);
        }
        ProxySelector.setDefault(SYSTEM_PROXIES);
    }

    /** The ad stand-in's "initialised" flag is static and would outlive a test. */
    static void resetAdSdk() throws Exception {
        // Reflection is needed because initSuccess is not reachable from here; the null target
        // works because the field is static.
        Field f = TTAdSdk.class.getDeclaredField("initSuccess");
        f.setAccessible(true);
        f.setBoolean(null, false);
    }

    /** Runs r; returns the status it passed to System.exit (which is stopped), or null. */
    static Integer exitStatus(Runnable r) {
        // A one-element array lets the anonymous SecurityManager write the status back.
        final Integer[] status = {null};
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission keeps the rest of the test working, including the
            // later setSecurityManager(null).
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int s) {
                status[0] = s;
                // Throwing is what stops the exit; the exception unwinds out of r and is caught
                // below, unless r catches it first.
                throw new SecurityException("System.exit(" + s + ")");
            }
        });
        try {
            r.run();
        } catch (SecurityException e) {
            // the stopped exit
        } finally {
            System.setSecurityManager(null);
        }
        // null when r never called System.exit.
        return status[0];
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        try {
            // The intent must name an explicit component, because only its class name is used to
            // pick the activity.
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup drives the activity through create, start and resume; the idle that follows
            // runs anything those steps posted.
            T activity = Robolectric.buildActivity(c, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            // An unknown class name fails the test instead of being declared.
            throw new AssertionError(e);
        }
    }

    /** Starts the app from its launcher intent with consent given and the permission question settled. */
    static NewMainActivity openMain() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the boolean "ok" to true in the "agreed" and "showalert" preference files; commit
        // writes synchronously, so the values are stored before launch.
        for (String file : new String[] {"agreed", "showalert"}) {
            app.getSharedPreferences(file, 0).edit().putBoolean("ok", true).commit();
        }
        // The launcher activity is only a step: follow opens whatever it started, and the result
        // is cast to NewMainActivity.
        return follow(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
    }

    /** Starts the screen that `from` started last. */
    static <T extends Activity> T follow(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // returns the next one, or null.
        return start(shadowOf(from).getNextStartedActivity());
    }

    static String startedClass(Activity from) {
        // This also consumes the queued intent; it returns null when the activity started nothing.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    static void click(Dialog d, int id) {
        // idle runs whatever the click posted to the main looper, so its effects are visible on
        // return.
        d.findViewById(id).performClick();
        idle();
    }
}
