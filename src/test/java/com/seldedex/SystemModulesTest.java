/*
 * Drives the contacts, calendar, share and permissions native modules the way JavaScript would,
 * each test on a MainActivity from start(). Each test then checks what the module handed to
 * Android: the content-provider operations recorded for the contacts authority, the intent of the
 * started activity, or the permission request. Answers come back through a reply object or a list
 * of callback argument arrays, and are checked after each call returns. The permissions test also
 * has to answer the request itself through the activity before the reply holds a result.
 */
package com.seldedex;

import static com.seldedex.JsSide.*;
import static org.junit.Assert.*;
import static android.provider.CalendarContract.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.provider.*;
import android.provider.ContactsContract.CommonDataKinds.*;

import com.facebook.react.bridge.ReadableMap;
import com.seldedex.bbcontacts.BbContactsManager;
import com.seldedex.bbpermissions.BbPermissionsModule;
import com.seldedex.calendar.Calendar;
import com.seldedex.share.ShareModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemModulesTest {
    /**
     * The two permissions asked for together in one test, so the grant array given back lines up
     * with them by position.
     */
    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION", CAMERA = "android.permission.CAMERA";

    @Test
    public void addContactSendsOneBatchWithEveryRow() {
        MainActivity activity = start();
        Reply reply = new Reply();
        module(activity, BbContactsManager.class).addContact(map(
                "givenName", "Ada", "familyName", "L", "nickname", "A", "note", "n",
                "organizationName", "Org", "birthday", "1815",
                "phoneNumbers", array(map("number", "123", "label", "mobile")),
                "emailAddresses", array(map("email", "a@b.c", "label", "work")),
                "postalAddresses", array(map("label", "home", "address",
                        map("city", "C", "state", "S", "street", "St", "zip", "Z"))),
                "urlAddresses", array(map("url", "a.b", "label", "blog")),
                "instantMessageAddresses", array(map("username", "ada", "service", "Signal", "label", "home")),
                "dates", array(map("date", "2000", "label", "Graduation"))), reply);
        // Success leaves the reply with no arguments; the image test shows a failure arriving as
        // the first argument instead.
        assertEquals(0, reply.args.length);
        var ops = shadowOf(activity.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        // Twelve fits the raw contact insert at index 0 plus one data row for each of the eleven
        // fields given: name, nickname, note, organization, birthday, phone, email, postal
        // address, URL, IM and date.
        assertEquals(12, ops.size());
        assertEquals(ContactsContract.RawContacts.CONTENT_URI, ops.get(0).getUri());
        // A result built from a count carries no URI, so a back reference to it resolves to that
        // count, giving raw contact id 1; the 1 passed below is how many results the back
        // references may use.
        ContentProviderResult[] raw = {new ContentProviderResult(1)};
        var im = ops.get(10).resolveValueBackReferences(raw, 1);
        // A service with no built-in protocol constant is stored as a custom protocol with its
        // name lower-cased, so Signal becomes signal.
        assertEquals(Im.PROTOCOL_CUSTOM, (int) im.getAsInteger(Im.PROTOCOL));
        assertEquals("signal", im.getAsString(Im.CUSTOM_PROTOCOL));
        var date = ops.get(11).resolveValueBackReferences(raw, 1);
        // A label that matches no built-in event type is kept as TYPE_CUSTOM with the label text,
        // here Graduation.
        assertEquals(Event.TYPE_CUSTOM, (int) date.getAsInteger(Event.TYPE));
        assertEquals("Graduation", date.getAsString(Event.LABEL));
    }

    @Test
    public void addContactWithAnImageThatCannotBeDownloadedReportsOnceAndAddsTheContact() throws Exception {
        MainActivity activity = start();
        List<Object[]> calls = new ArrayList<>();
        // The server answers 404 with an empty body, so fetching the image fails; the server is
        // closed as soon as addContact returns, so the download has been tried by then.
        try (Server server = new Server(404, "")) {
            module(activity, BbContactsManager.class).addContact(
                    map("givenName", "Ada", "image", server.url("/ada.png")), calls::add);
        }
        // Exactly one callback call carrying the FileNotFoundException text, and still two
        // operations, which fits the raw contact plus the given-name row: a failed image does not
        // stop the contact being added.
        assertEquals(1, calls.size());
        assertTrue(calls.get(0)[0].toString(), calls.get(0)[0].toString().contains("FileNotFoundException"));
        assertEquals(2, shadowOf(activity.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).size());
    }

    @Test
    public void createEventOpensTheInsertScreen() {
        MainActivity activity = start();
        Calendar calendar = module(activity, Calendar.class);
        Reply reply = new Reply();
        // Times go in as Unix seconds and come out on the intent as milliseconds: 1500000000
        // becomes 1500000000000, 1500003600 becomes 1500003600000.
        calendar.createEvent(map("start_time", 1500000000, "end_time", 1500003600, "title", "Gig", "all_day", true), reply);
        assertEquals(true, reply.args[0]);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals("vnd.android.cursor.item/event", intent.getType());
        assertEquals(1500000000000L, intent.getLongExtra(EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(1500003600000L, intent.getLongExtra(EXTRA_EVENT_END_TIME, 0));
        assertEquals("Gig", intent.getStringExtra(Events.TITLE));
        assertTrue(intent.getBooleanExtra(Events.ALL_DAY, false));
        // With no title in the map the event gets New Event as its title; the same reply is reused
        // and only the started intent is checked.
        calendar.createEvent(map("start_time", 0, "end_time", 0), reply);
        assertEquals("New Event", shadowOf(activity).getNextStartedActivity().getStringExtra(Events.TITLE));
    }

    @Test
    public void shareOpensAChooserForTheText() {
        MainActivity activity = start();
        Reply reply = new Reply();
        module(activity, ShareModule.class).share(map("message", "Hi", "title", "T"), reply);
        assertEquals(true, reply.args[0]);
        // The module starts a chooser that wraps the ACTION_SEND text intent rather than the send
        // intent itself, so the send intent is read from EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Hi", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void requestPermissionsResolvesWithTheActivityResult() {
        MainActivity activity = start();
        Reply reply = new Reply();
        module(activity, BbPermissionsModule.class).requestPermissions(
                array(FINE, CAMERA), reply);
        // The request only reaches the activity; the test plays the system's answer by passing the
        // recorded request code and permissions back through onRequestPermissionsResult.
        var request = shadowOf(activity).getLastRequestedPermission();
        // 0 is PERMISSION_GRANTED and -1 PERMISSION_DENIED, in the order the permissions were
        // requested: FINE granted, CAMERA denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0, -1});
        // The promise resolves with a map from each requested permission name to granted or
        // denied.
        ReadableMap resolved = (ReadableMap) reply.resolved;
        assertEquals("granted", resolved.getString(FINE));
        assertEquals("denied", resolved.getString(CAMERA));
    }
}
