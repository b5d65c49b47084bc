/*
 * Drives the calendar methods of the hxk_plugin channel through ExampleHost, and checks their
 * effect by querying CalendarContract URIs, which the host's CalendarProvider answers. Each test
 * creates an event from event() and reads rows back with column(). The two provider subclasses are
 * set up for the same authority after the host's provider, for a single test each: one keeps the
 * cursors it hands out, the other refuses inserts.
 */
package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import example.ExampleHost;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import provider.calendar.CalendarProvider;

@RunWith(RobolectricTestRunner.class)
public class CalendarEventTest {

    private final ExampleHost host = new ExampleHost();

    /** Keeps each cursor that it hands out. */
    public static class KeepingProvider extends CalendarProvider {
        /**
         * Holds every cursor that query handed out, in order, so a test can check afterwards
         * whether the caller closed it.
         */
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    /** Refuses every insert by answering null. */
    public static class RefusingProvider extends CalendarProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A null answer stands for a failed insert, which the plugin then reports as the id
            // "-1".
            return null;
        }
    }

    private Object call(String method, Map<String, Object> args) {
        // Keeps only the reply's value, so an error or not-implemented reply shows up here as
        // null.
        return host.call("hxk_plugin", method, args).value;
    }

    private static Map<String, Object> event(String title, long startTime) {
        Map<String, Object> args = new HashMap<>();
        args.put("title", title);
        args.put("note", "note of " + title);
        // A mutable list of reminder minutes, 5 and 30, which the first test expects back as two
        // Reminders rows.
        args.put("alert", new ArrayList<>(List.of(5, 30)));
        args.put("startTime", startTime);
        // The end lies one hour (3,600,000 ms) after the start: 1767348000000 becomes
        // 1767351600000, as the update test checks.
        args.put("endTime", startTime + 3_600_000L);
        args.put("allDay", 0);
        args.put("rRule", "FREQ=DAILY");
        return args;
    }

    private List<String> column(Uri uri, String column) {
        List<String> values = new ArrayList<>();
        // Closes each cursor it opens. A null projection reads every column, and
        // getColumnIndexOrThrow fails the test if the asked column is missing.
        try (Cursor cursor = host.app.getContentResolver().query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    @Test
    public void createFilesTheEventUnderANewLocalCalendarWithItsReminders() {
        String id = (String) call("createCalenderEvent", event("Check-up", 1_767_261_600_000L));
        // Exactly one calendar is expected, the one the plugin created for the event, so the first
        // row's id is taken.
        String calendarId = column(CalendarContract.Calendars.CONTENT_URI, CalendarContract.Calendars._ID).get(0);
        Uri eventUri = CalendarContract.Events.CONTENT_URI.buildUpon().appendPath(id).build();
        assertEquals(List.of(calendarId), column(eventUri, CalendarContract.Events.CALENDAR_ID));
        assertEquals(List.of("Check-up"), column(eventUri, CalendarContract.Events.TITLE));
        assertEquals(List.of("5", "30"), column(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.MINUTES));
        // Both reminder rows point back at the new event's id.
        assertEquals(List.of(id, id), column(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.EVENT_ID));
    }

    @Test
    public void updateRewritesTheEventsRow() {
        String id = (String) call("createCalenderEvent", event("Check-up", 1_767_261_600_000L));
        Map<String, Object> changed = event("Follow-up", 1_767_348_000_000L);
        // eventId picks the row that the update rewrites, and the reply is that same id.
        changed.put("eventId", id);
        assertEquals(id, call("updateCalenderEvent", changed));
        Uri eventUri = CalendarContract.Events.CONTENT_URI.buildUpon().appendPath(id).build();
        assertEquals(List.of("Follow-up"), column(eventUri, CalendarContract.Events.TITLE));
        assertEquals(List.of("note of Follow-up"), column(eventUri, CalendarContract.Events.DESCRIPTION));
        assertEquals(List.of("1767348000000"), column(eventUri, CalendarContract.Events.DTSTART));
        assertEquals(List.of("1767351600000"), column(eventUri, CalendarContract.Events.DTEND));
    }

    @Test
    public void deleteRemovesTheEventAndExistenceFollows() {
        String id = (String) call("createCalenderEvent", event("Check-up", 1_767_261_600_000L));
        assertEquals(0, call("isHaveCalenderEvent", Map.of("eventId", id)));
        // The negated id names no existing event, so delete answers false and the event stays.
        assertEquals(false, call("deleteCalenderEvent", Map.of("eventId", "-" + id)));
        assertEquals(0, call("isHaveCalenderEvent", Map.of("eventId", id)));
        assertEquals(true, call("deleteCalenderEvent", Map.of("eventId", id)));
        // 0 is the answer while the event exists, and -1 once it is deleted.
        assertEquals(-1, call("isHaveCalenderEvent", Map.of("eventId", id)));
    }

    @Test
    public void existenceCheckClosesItsCursor() {
        KeepingProvider provider = Robolectric.setupContentProvider(KeepingProvider.class, CalendarContract.AUTHORITY);
        String id = (String) call("createCalenderEvent", event("Check-up", 1_767_261_600_000L));
        // Drops the cursors from creating the event, so index 0 is the existence check's own
        // cursor.
        provider.cursors.clear();
        assertEquals(0, call("isHaveCalenderEvent", Map.of("eventId", id)));
        assertTrue(provider.cursors.get(0).isClosed());
    }

    @Test
    public void aRefusedEventAnswersMinusOne() {
        Robolectric.setupContentProvider(RefusingProvider.class, CalendarContract.AUTHORITY);
        // Even the failure comes back as a string.
        assertEquals("-1", call("createCalenderEvent", event("Check-up", 1_767_261_600_000L)));
    }
}
