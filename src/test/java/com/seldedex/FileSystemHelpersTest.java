/*
 * Tests the file-system native module as JavaScript would call it, passing Reply objects as
 * callbacks and reading the arguments they receive. Success comes back as a callback with no
 * arguments, failure as a String first argument, and yes/no questions as a null error followed by
 * a boolean. Downloads finish on another thread, so those replies are awaited, which pumps the
 * main looper until the callback fires. All tests share the expected database path under the app's
 * data directory.
 */
package com.seldedex;

import static org.junit.Assert.*;

import com.seldedex.JsSide.Reply;
import com.seldedex.fs.FileSystemHelpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileSystemHelpersTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own started activity
     * and module.
     */
    private final MainActivity activity = JsSide.start();
    private final FileSystemHelpers fs = JsSide.module(activity, FileSystemHelpers.class);
    // Where the SQLite plugin opens databases; a fresh install has no databases/ directory yet.
    private final File db = new File(activity.getApplicationInfo().dataDir, "databases/platform.sqlite");

    private byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void installsShippedDatabase() throws Exception {
        assertEquals(activity.getApplicationInfo().dataDir, fs.getConstants().get("DocumentDirectoryPath"));
        assertEquals("true", fs.getConstants().get("threadedDownloadTask"));
        // The directory must be absent beforehand, so the install has to create it rather than
        // find it.
        assertFalse(db.getParentFile().exists());
        Reply reply = new Reply();
        fs.installShippedDatabase("platform", reply);
        assertEquals(0, reply.args.length);
        // The installed file must match the bundled asset byte for byte.
        assertArrayEquals(activity.getAssets().open("platform.sqlite").readAllBytes(), read(db));
    }

    @Test
    public void downloadedDatabaseBecomesActive() throws Exception {
        try (JsSide.Server server = new JsSide.Server(200, "new db")) {
            Reply loaded = new Reply(), active = new Reply();
            fs.loadDatabaseFromURL(server.url("/db"), loaded);
            // The download completes off the main thread, so the reply is awaited; an empty
            // argument list means success.
            assertEquals(0, loaded.await().args.length);
            // The download goes to temp.sqlite next to the live database, not over it, until it is
            // made active.
            assertEquals("new db", new String(read(new File(db.getParent(), "temp.sqlite"))));
            fs.makeTemporaryDatabaseActive(active);
            assertEquals(0, active.args.length);
            assertEquals("new db", new String(read(db)));
        }
    }

    @Test
    public void failedDownloadOrMissingTemporaryDatabaseCallsBackWithError() throws Exception {
        Reply active = new Reply(), loaded = new Reply();
        // This runs before any download, so no temporary file exists and the callback receives an
        // error string.
        fs.makeTemporaryDatabaseActive(active);
        assertTrue(active.args[0] instanceof String);
        try (JsSide.Server server = new JsSide.Server(404, "")) {
            fs.loadDatabaseFromURL(server.url("/db"), loaded);
            assertTrue(loaded.await().args[0] instanceof String);
        }
        // A 404 download must leave no temp file behind.
        assertFalse(new File(db.getParent(), "temp.sqlite").exists());
    }

    @Test
    public void answersFilePresenceAndAccess() {
        Reply present = new Reply(), access = new Reply(), missing = new Reply(), noAccess = new Reply();
        // The data directory exists, and none is a child path that this test never creates.
        String file = activity.getApplicationInfo().dataDir, none = file + "/none";
        fs.isFilePresent(file, present);
        fs.hasFullAccessToFile(file, access);
        fs.isFilePresent(none, missing);
        fs.hasFullAccessToFile(none, noAccess);
        assertArrayEquals(new Object[] {null, true}, present.args);
        assertArrayEquals(new Object[] {null, true}, access.args);
        assertArrayEquals(new Object[] {null, false}, missing.args);
        assertArrayEquals(new Object[] {null, false}, noAccess.args);
    }
}
