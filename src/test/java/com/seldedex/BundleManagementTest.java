/*
 * Tests BundleManagement through its JS-facing methods on a started MainActivity. ValidatedBundles
 * is used to check which bundle versions count as valid. The tests cover downloading a bundle into
 * its version directory, and marking, invalidating and validating the current bundle. They also
 * cover reloading into a new root view and the version values and constants reported to JS.
 */
package com.seldedex;

import static org.junit.Assert.*;

import com.facebook.react.ReactRootView;
import com.seldedex.JsSide.Reply;
import com.seldedex.bundle.BundleManagement;
import com.seldedex.bundle.ValidatedBundles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BundleManagementTest {
    /**
     * JUnit builds a new test instance for each test, so every test starts its own activity and
     * module.
     */
    private final MainActivity activity = JsSide.start();
    private final BundleManagement bundles = JsSide.module(activity, BundleManagement.class);
    private final ValidatedBundles valid = new ValidatedBundles(activity);
    /**
     * Bundle files live at dir + version + "/main.android.jsbundle", as the assertions below show.
     */
    private final String dir = valid.getBundleDirectory();

    private Object current(BundleManagement module) {
        Reply reply = new Reply();
        module.currentBundleWithCallback(reply);
        // The callback passes the error first; null there means success, and args[1] carries the
        // value.
        assertNull(reply.args[0]);
        return reply.args[1];
    }

    @Test
    public void installsBundleIntoItsDirectory() throws Exception {
        Reply ok = new Reply(), failed = new Reply();
        try (JsSide.Server server = new JsSide.Server(200, "js")) {
            bundles.installBundle(server.url("/b"), "2.0.0", ok);
            // A successful install invokes the callback with no arguments.
            assertEquals(0, ok.await().args.length);
        }
        assertEquals("js", new String(Files.readAllBytes(new File(dir + "2.0.0/main.android.jsbundle").toPath())));
        try (JsSide.Server server = new JsSide.Server(404, "")) {
            bundles.installBundle(server.url("/b"), "3.0.0", failed);
            // A 404 reports failure as a String error and leaves no bundle file behind.
            assertTrue(failed.await().args[0] instanceof String);
        }
        assertFalse(new File(dir + "3.0.0/main.android.jsbundle").exists());
        // A version containing ../ is rejected at once with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> bundles.installBundle(dir, "../x", failed));
    }

    @Test
    public void markValidateInvalidateCurrentBundle() {
        // Marking a bundle as current also makes it valid; invalidateBundle and validateBundle
        // then act on that current bundle.
        bundles.markBundleAsCurrent("2.0.0");
        assertEquals("2.0.0", current(bundles));
        assertTrue(valid.isValidBundle("2.0.0"));
        bundles.invalidateBundle();
        assertFalse(valid.isValidBundle("2.0.0"));
        bundles.validateBundle();
        assertTrue(valid.isValidBundle("2.0.0"));
    }

    @Test
    public void reloadBundleLoadsItsFileInNewInstance() {
        ReactRootView old = JsSide.rootView(activity);
        bundles.reloadBundle("2.0.0", "1");
        // Idling lets the switch to the new React instance finish before the root view is read
        // again.
        JsSide.idle();
        ReactRootView view = JsSide.rootView(activity);
        assertNotSame(old, view);
        assertEquals(dir + "2.0.0/main.android.jsbundle", view.getReactInstanceManager().getSourceUrl());
        // A module taken from the new instance still reports 2.0.0, so the current bundle survives
        // the reload.
        assertEquals("2.0.0", current(JsSide.module(activity, BundleManagement.class)));
    }

    @Test
    public void reportsVersionsAndConstants() {
        Reply shell = new Reply(), uuid = new Reply();
        bundles.shellVersionWithCallback(shell);
        bundles.buildUUIDWithCallback(uuid);
        assertArrayEquals(new Object[] {null, "1.0.0"}, shell.args);
        String buildUuid = "00000000-0000-4000-8000-000000000000";
        assertArrayEquals(new Object[] {null, buildUuid}, uuid.args);
        bundles.markBundleAsCurrent("2.0.0");
        // getConstants exposes the current bundle together with the shell, build and app version
        // values in one map.
        assertEquals(java.util.Map.of("currentBundle", "2.0.0", "shellVersion", "1.0.0",
                "buildUUID", buildUuid, "appVersion", "1.0.0"), bundles.getConstants());
    }
}
