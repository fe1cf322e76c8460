/*
 * Builds display strings for dates and times. formatRelative picks a clock time, a month and day,
 * or a full date from the age of a date. isoTimestamp builds a compact yyyyMMddTHHmmss string that
 * formatShortDate and formatLongDate cut apart at fixed character positions, while formatClock and
 * formatLongDate also slice Date.toString() at fixed positions.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class TimeFormat
{
  /**
   * Shared by every formatRelative call and reset there each time; only localCalendar's fields are
   * read.
   */
  private static Calendar gmtCalendar = Calendar.getInstance();
  private static Calendar localCalendar = Calendar.getInstance();

  /*
   * Format date relative to now: time of day within a day, month and day within a year, else the full date
   */
  public static String formatRelative(Date date, Date now)
  {
    gmtCalendar.setTimeZone(TimeZone.getTimeZone("GMT+0"));
    localCalendar.setTimeZone(TimeZone.getDefault());
    gmtCalendar.setTime(now);
    localCalendar.setTime(date);

    // Whole days elapsed, truncated: 47 hours gives 1 and 23 hours gives 0. A date after now gives
    // zero or less and falls to the clock branch.
    long sec = (now.getTime() - date.getTime())/1000;
    long hrs = sec/3600;
    long dys = hrs/24;
    int min = localCalendar.get(Calendar.MINUTE);
    // HOUR is on a 12-hour scale (0-11), so 15:07 gives hour 3 with PM and the result "3:07p";
    // hour 0 is shown as 12.
    int hour = localCalendar.get(Calendar.HOUR);
    int ampm = localCalendar.get(Calendar.AM_PM);
    int month = localCalendar.get(Calendar.MONTH);

    if (dys > 365)
    {
      // MONTH is zero-based while monthAbbrev expects 1-12, hence month+1.
      return(monthAbbrev(month+1) + " " + localCalendar.get(Calendar.DAY_OF_MONTH) + " " + localCalendar.get(Calendar.YEAR));
    }
    else if (dys > 0)
    {
      return(monthAbbrev(month+1) + " " + localCalendar.get(Calendar.DAY_OF_MONTH));
    }
    else
    {
      return((hour == 0 ? 12 : hour) + ":" + (min<10?"0":"") + min + (ampm==Calendar.AM?"a":"p"));
    }
  }

  /*
   * Format the current timestamp as yyyyMMddTHHmmss
   */
  public static String isoTimestamp()
  {
    String timeStamp = "";
    Calendar cal = Calendar.getInstance(TimeZone.getDefault());

    cal.setTime(new Date());

    timeStamp = timeStamp + cal.get(Calendar.YEAR);

    int month = cal.get(Calendar.MONTH);
    // MONTH is zero-based, so index 8 (September) is written "09" while index 9 is written "10"
    // with no padding.
    if(month<9)
      timeStamp = timeStamp + "0";

    timeStamp = timeStamp + "" + (month + 1);
    int day = cal.get(Calendar.DAY_OF_MONTH);
    if(day < 10)
      timeStamp = timeStamp + "0";

    timeStamp = timeStamp + "" + day + "T";

    int hour = cal.get(Calendar.HOUR_OF_DAY);
    if(hour < 10)
      timeStamp = timeStamp + "0";

    timeStamp = timeStamp + "" + hour;

    int minute = cal.get(Calendar.MINUTE);
    if(minute < 10)
      timeStamp = timeStamp + "0";

    timeStamp = timeStamp + "" + minute;

    int second = cal.get(Calendar.SECOND);
    if(second < 10)
      timeStamp = timeStamp + "0";

    timeStamp = timeStamp + "" + second;

    return(timeStamp);
  } 
  
  /*
   * Format the current date as MM.dd.yy
   */
public static String formatShortDate(){
  String now = isoTimestamp();
  // The timestamp holds the four-digit year at 0-3, the month at 4-5 and the day at 6-7, giving
  // MM.dd.yy with the last two year digits.
  return now.substring(4, 6) + "." + now.substring(6, 8)+ "." + now.substring(2, 4);
}
  /*
   * Format just the time portion of the current timestamp
   */
  public static String formatClock(){
  String now = new Date().toString();
  // Reads the 24-hour hour from characters 11-12 of Date.toString(): hours 13-21 print as 01-09
  // and 22-23 as 10-11 with PM, 12 gets PM, and 0-11 keep their two digits with AM, e.g. 00:15 AM.
  int hr = Integer.parseInt(now.substring(11, 13));
  return hr > 12 ? (Integer.parseInt(now.substring(11, 13)) < 22 ? "0" : "") + (Integer.parseInt(now.substring(11, 13))-12) + now.substring(13, 16) + " PM" : now.substring(11, 16) + (hr == 12 ? " PM" : " AM");

}

  /*
   * Format the current time followed by the date
   */
  public static String formatLongDate(){
  String isoTimeStamp = isoTimestamp();
  String now = new Date().toString();
  // Hour and minutes come from Date.toString() in 24-hour form, and the timestamp's month number
  // is mapped to its abbreviation, giving HH:mm, Mon dd, yyyy.
  return now.substring(11, 13) +  now.substring(13, 16) + ", " + monthAbbrev(Integer.parseInt(isoTimeStamp.substring(4, 6))) + " " + isoTimeStamp.substring(6, 8) + ", " + isoTimeStamp.substring(0, 4);
}

  private static String monthAbbrev(int num)
  {
    switch(num)
    {
      case 1:
        return("Jan");
      case 2:
        return("Feb");
      case 3:
        return("Mar");
      case 4:
        return("Apr");
      case 5:
        return("May");
      case 6:
        return("Jun");
      case 7:
        return("Jul");
      case 8:
        return("Aug");
      case 9:
        return("Sep");
      case 10:
        return("Oct");
      case 11:
        return("Nov");
      case 12:
        return("Dec");
      default:
        // Numbers outside 1-12 get a one-character placeholder instead of a name.
        return("'");
    }
  }
}
