/*
 * Plain holder for one calendar event's fields. The plugin builds it from channel arguments, and
 * CalendarHelper reads its fields directly through package access.
 */
package app.calendar;

import java.util.List;

public class CalendarEvent {
  
  String title;
  String description;
  List<Integer> alertMinutes;
  String eventId;
  Long startTime;
  Long endTime;
  /**
   * Written as the provider's all-day flag, where 0 means timed and 1 means all-day.
   */
  int allDay;
  String rRule;

  public CalendarEvent(String title, String description, List<Integer> alertMinutes, String eventId,
      Long startTime, Long endTime, int allDay,String rRule) {
    this.title = title;
    this.description = description;
    this.alertMinutes = alertMinutes;
    this.eventId = eventId;
    this.startTime = startTime;
    this.endTime = endTime;
    this.allDay = allDay;
    this.rRule = rRule;
  }
}
