/*
 * Reads and writes events in the Android calendar provider for the plugin. Each public method
 * except eventExists first stores the caller's ContentResolver in the shared static field. The
 * private helpers and eventExists use that field, so eventExists only works once insertEvent,
 * updateEvent or deleteEvent has run in the process. Insert, update and delete look up the first
 * calendar row; when there is none, they create a local calendar through a sync-adapter URI and
 * look again. Events are then written to the events table, and inserts add their reminders as
 * separate rows.
 */
package app.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.icu.util.TimeZone;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

public class CalendarHelper {

  private static Uri calendarsUri = CalendarContract.Calendars.CONTENT_URI;
  private static Uri eventsUri = CalendarContract.Events.CONTENT_URI;
  private static Uri remindersUri = CalendarContract.Reminders.CONTENT_URI;
  /**
   * Shared by every method. It is reassigned on each insert, update and delete, and stays null
   * until the first of them runs.
   */
  private static ContentResolver contentResolver;

  /**
   * Returns the new calendar's row id, parsed from the inserted URI, or -1 when the provider
   * returns no URI. The calendar belongs to a fixed account, is visible and synced, and uses the
   * device's default time zone; callers ignore the returned id and query again instead.
   */
  private static long createLocalCalendar(Context context) {
    TimeZone timeZone = TimeZone.getDefault();
    ContentValues calendarValues = new ContentValues();
    calendarValues.put(CalendarContract.Calendars.NAME, "示例应用");/*你的项目名字 */
    calendarValues.put(CalendarContract.Calendars.ACCOUNT_NAME, "demo");
    calendarValues.put(CalendarContract.Calendars.ACCOUNT_TYPE, "myType");
    calendarValues.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "myDisplayName");
    calendarValues.put(CalendarContract.Calendars.VISIBLE, 1);
    calendarValues.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
    calendarValues.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
    calendarValues.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
    calendarValues.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
    calendarValues.put(CalendarContract.Calendars.OWNER_ACCOUNT, "demo");
    calendarValues.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);
    // Only a sync adapter may add a calendar: the URI says so and names the account.
    Uri syncAdapterUri = calendarsUri.buildUpon()
        .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
        .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "demo")
        .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, "myType")
        .build();
    Uri calendarUri = contentResolver.insert(syncAdapterUri, calendarValues);
    if (calendarUri == null) {
      return -1;
    }
    return ContentUris.parseId(calendarUri);
  }

  /**
   * Inserts the event and one reminder per alert minute.
   *
   * @return the new event id, or "-1" when the provider refuses the event
   */
  public static String insertEvent(Context context, CalendarEvent calendarEvent) {
    contentResolver = context.getContentResolver();
    // A value of -1 means no calendar row was found. After creation the query runs again and the
    // first row's id is used, which is still -1 if no calendar could be created.
    int calendarId = queryCalendarId(context);
    if (calendarId == -1) {// 没有日历账户时先创建本地日历
      createLocalCalendar(context);
      calendarId = queryCalendarId(context);
    }
    Log.i("TAG", "STStart " + calendarEvent.startTime);
    ContentValues eventValues = new ContentValues();
    eventValues.put(CalendarContract.Events.DTSTART, calendarEvent.startTime);
    eventValues.put(CalendarContract.Events.DTEND, calendarEvent.endTime);
    eventValues.put(CalendarContract.Events.TITLE, calendarEvent.title);
    eventValues.put(CalendarContract.Events.DESCRIPTION, calendarEvent.description);
    eventValues.put(CalendarContract.Events.CALENDAR_ID, calendarId);
    // Every event is stored in this fixed zone whatever the device zone is; start and end times
    // are passed through exactly as the caller gave them.
    eventValues.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
    eventValues.put(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PUBLIC);
    eventValues.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_TENTATIVE);
    eventValues.put(CalendarContract.Events.HAS_ALARM, 1);//设置有闹钟提醒
    eventValues.put(CalendarContract.Events.ALL_DAY, calendarEvent.allDay); //0 不是全天，1 是全天
    // A null rule is stored as null, which the provider treats as a non-recurring event.
    eventValues.put(CalendarContract.Events.RRULE , calendarEvent.rRule);
    Uri uri = contentResolver.insert(eventsUri, eventValues);
    if (uri == null) {
      return "-1";
    }
    //get the event ID that is the last element in the Uri
    Long eventId = ContentUris.parseId(uri);
    ContentValues reminderValues = new ContentValues();
    // One reminder row is written per list entry, and all three keys are overwritten on each pass
    // so rows never mix values. Example: alerts [10, 60] give reminders 10 and 60 minutes before
    // the start.
    for (int alertMinute : calendarEvent.alertMinutes) {
      reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventId);
      reminderValues.put(CalendarContract.Reminders.MINUTES, alertMinute);
      reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
      Uri remindUri = contentResolver.insert(remindersUri, reminderValues);
      Log.d("--------------", remindUri.toString());
    }
    String eventIdStr = String.valueOf(eventId);
    Log.i("TAG", eventIdStr);
    return eventIdStr;
  }

  public static boolean deleteEvent(Context context, String eventId) {
    contentResolver = context.getContentResolver();
    // This lookup only ensures a calendar exists; deleting by event id does not need the
    // calendar's id.
    if (queryCalendarId(context) == -1) {// 没有日历账户时先创建本地日历
      createLocalCalendar(context);
      queryCalendarId(context);
    }
    // A non-numeric id throws NumberFormatException. A negative id, such as the "-1" that
    // insertEvent returns on failure, is rejected with false before the provider is touched.
    long id = Long.parseLong(eventId);
    if (id < 0) {
      return false;
    }
    Uri deleteUri = ContentUris.withAppendedId(eventsUri, id);
    int rows = contentResolver.delete(deleteUri, null, null);
    return rows != -1;
  }

  /**
   * Returns the _ID of the first row of the calendars table, in whatever order the provider gives
   * it. Returns -1 when the query yields no cursor or no rows, and the cursor is closed on both
   * paths that open one.
   */
  private static int queryCalendarId(Context context) {
    // 系统日历表
    // 需要读/写权限
    Cursor userCursor = contentResolver.query(calendarsUri, null, null, null, null);
    if (userCursor == null)//查询返回空值
    {
      return -1;
    }
    int count = userCursor.getCount();
    if (count != 0) {//存在现有账户，取第一个账户的id返回
      try {
        userCursor.moveToFirst();
        return userCursor.getInt(userCursor.getColumnIndex(CalendarContract.Calendars._ID));
      } finally {
        userCursor.close();
      }
    } else {
      userCursor.close();
      return -1;
    }
  }

  /**
   * Returns 0 when a row with this id exists, and -1 when it does not or the query yields no
   * cursor. Unlike the other public methods it does not set the resolver, so one must already be
   * stored.
   */
  public static int eventExists(String eventId) {
    long id = Long.parseLong(eventId);
    Uri existUri = ContentUris.withAppendedId(eventsUri, id);
    Cursor cursor = contentResolver.query(
            existUri, null, null, null, null);
    if (cursor == null) {
      return -1;
    }
    int count = cursor.getCount();
    cursor.close();
    return count==0?-1:0;
  }

  /**
   * Overwrites the start, end, title, description, calendar, zone and rule of the event with the
   * parsed id. Reminders, the all-day flag, alarm, status and access level are left as they were,
   * and the caller's id string is returned as given.
   */
  public static String updateEvent(Context context, CalendarEvent calendarEvent) {
    contentResolver = context.getContentResolver();

    long id = Long.parseLong(calendarEvent.eventId);

    int calendarId = queryCalendarId(context);
    if (calendarId == -1) {// 没有日历账户时先创建本地日历
      createLocalCalendar(context);
      calendarId = queryCalendarId(context);
    }
    ContentValues eventValues = new ContentValues();
    eventValues.put(CalendarContract.Events.DTSTART, calendarEvent.startTime);
    eventValues.put(CalendarContract.Events.DTEND, calendarEvent.endTime);
    eventValues.put(CalendarContract.Events.TITLE, calendarEvent.title);
    eventValues.put(CalendarContract.Events.DESCRIPTION, calendarEvent.description);
    eventValues.put(CalendarContract.Events.CALENDAR_ID, calendarId);
    eventValues.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
    eventValues.put(CalendarContract.Events.RRULE , calendarEvent.rRule);
    Uri updateUri = ContentUris.withAppendedId(eventsUri, id);
    contentResolver.update(updateUri, eventValues, null, null);
    return calendarEvent.eventId;
  }

}
