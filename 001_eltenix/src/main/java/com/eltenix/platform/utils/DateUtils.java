/*
 * Converts between epoch milliseconds, java.util.Date, java.sql types and java.time values, and
 * builds day and month boundaries, day differences, text formats, parsers and daily schedule times
 * on those conversions. Most helpers read a Date through asLocalDateTime or asLocalDate in the
 * JVM's default zone and come back through asDate, which yields a java.sql.Timestamp for
 * date-times and a plain Date for dates. Parsing goes from string to token list to
 * parseDateTime(List, Boolean), which fills defaults and hands the fields to mkDate. The schedule
 * helpers add a time-of-day offset to startOfDayMs, so their results depend on the current clock.
 */
package com.eltenix.platform.utils;

import com.eltenix.platform.lamda.LambdaUtils;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateUtils {
    /**
     * Used at trace level for token lists that fail to parse and at error level for bad clock
     * strings.
     */
    static Logger logger = LoggerFactory.getLogger(DateUtils.class);
    public static final long MilliSecondsInMinute = 60*1000;
    public static final long MilliSecondsInHour = 3600*1000;
    /**
     * 86,400,000; a fixed day length that the day and schedule helpers add directly, whatever the
     * local calendar does on clock-change days.
     */
    public static final long MilliSecondsInDay = 1000 * 60 * 60 * 24;
    public static final long SecondsInDay = 60*60*24;

    public static long endOfDay(long timeStamp){
        // Local midnight of the timestamp's day plus a fixed 24 hours, as epoch milliseconds.
        return startOfDay(timeStamp) + MilliSecondsInDay;
    }
    public static long startOfDayMs() {
        return startOfDay(System.currentTimeMillis());
    }

    public static long startOfDay(long timeStamp){
        Date result = startOfDay(new Date(timeStamp));
        return  result.getTime();
    }
    public static Date startOfDay() {
        return startOfDay(new Date(System.currentTimeMillis()));
    }

    public static Date startOfDay(Date date) {
        LocalDateTime ldt = asLocalDateTime(date);
        // Dropping the time part and rebuilding through asDate(LocalDate) gives local midnight as
        // a plain Date.
        return asDate(ldt.toLocalDate());
    }

    public static Date addMilliseconds(Date date,long duration){
        return new Date(date.getTime() + duration);
    }

    public static Date addSeconds(Date date,int seconds){
        return addMilliseconds(date,seconds * 1000);
    }

    public static Date addMinutes(Date date,int minutes) {
        LocalDateTime ldt = asLocalDateTime(date);
        // The Duration is added to the local wall-clock value, not the instant, and the result
        // comes back as a java.sql.Timestamp from asDate.
        LocalDateTime ldt2 =  ldt.plus(Duration.ofMinutes(minutes));
        return asDate(ldt2);
    }


    public static Date addHours(Date date,int hours) {
        LocalDateTime ldt = asLocalDateTime(date);
        LocalDateTime ldt2 =  ldt.plus(Duration.ofHours(hours));
        return asDate(ldt2);
    }

    public static Date addDays(Date date,int days) {
        LocalDateTime ldt = asLocalDateTime(date);
        // Duration.ofDays counts exact 24-hour blocks, applied here to wall-clock time, so 3 days
        // from 10:00 lands on 10:00 three dates later.
        LocalDateTime ldt2 =  ldt.plus(Duration.ofDays(days));
        return asDate(ldt2);
    }

    public static Date mkDate(int day,int month,int year){
        // LocalDate.of throws DateTimeException for impossible values such as day 31 in April.
        LocalDate ld = LocalDate.of(year,month,day);
        return asDate(ld);
    }

    public static Date mkDate(int day,int month,int year,int hour,int min,int sec){
        // Short years are moved into this century, unlike the other mkDate overloads: 24 becomes
        // 2024 and 999 becomes 2999.
        if(year < 1000)
            year = 2000 + year;
        LocalDateTime ldt = LocalDateTime.of(year,month,day,hour,min,sec);
        return asDate(ldt);
    }

    public static Date mkDate(int day,int month,int year,int hour,int min,int sec,int msec){
        // Milliseconds become nanoseconds, so msec must lie in 0..999 or LocalDateTime.of throws;
        // the year is taken as given, and the result is a Timestamp read as local time.
        LocalDateTime ldt = LocalDateTime.of(year,month,day,hour,min,sec,msec*1000000);
        return Timestamp.valueOf(ldt);
    }

    public static LocalDateTime asLocalDateTime(Date date){
        // Reads the instant in the JVM's default zone, so the same Date gives different wall-clock
        // fields on machines with different zone settings.
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

     public static LocalDate asLocalDate(Date date) {
         // Goes through asDateInstantSafe so java.sql.Date values, whose toInstant is unsupported,
         // still convert.
         Instant instant =  asDateInstantSafe(date);
         ZonedDateTime zdt = instant.atZone(ZoneId.systemDefault());
         LocalDate localDate = zdt.toLocalDate();
        return localDate;
    }

    public static Instant asDateInstantSafe(Date date) {
        Instant result;
        try {
            result = date.toInstant();
        } catch (Exception  e) {
            // java.sql.Date.toInstant throws UnsupportedOperationException, so the value is copied
            // by its millisecond count into a plain java.util.Date, which supports toInstant.
            date = new Date(date.getTime());
            result = date.toInstant();
        }
        return  result;
    }

    public static LocalTime asLocalTime(Date date) {
        LocalDateTime ldt = asLocalDateTime(date);
        int hour = ldt.getHour();
        int min = ldt.getMinute();
        int sec = ldt.getSecond();
        int nano = ldt.getNano();
        // Keeps the nanosecond part, so the sub-second precision of a Timestamp survives.
        return LocalTime.of(hour,min,sec,nano);
    }

    public static Date asDate(LocalDateTime dateTime) {
        // Timestamp.valueOf reads the fields as local time in the default zone.
        return    Timestamp.valueOf(dateTime);
    }

    public static Date asDate(LocalDate localDate) {
        Date result = asSQLDate(localDate);
        // java.sql.Date.valueOf gives local midnight; copying it by milliseconds into a plain Date
        // lets callers use toInstant on the result.
        return new Date(result.getTime());
    }

    public static Date asSQLDate(LocalDate localDate) {
        return java.sql.Date.valueOf(localDate);
    }

    public static Date assignMilliSeconds(Date date, int msec){
        LocalDateTime ldt = asLocalDateTime(date);
        // Replaces the whole sub-second part; msec outside 0..999 makes withNano throw
        // DateTimeException.
        LocalDateTime ldt2 =  ldt.withNano(msec*1000000);
        return Timestamp.valueOf(ldt2);
    }

    public static boolean isSameDay(long timeStamp1,long timeStamp2) {
        return isSameDay(new Date(timeStamp1),new Date(timeStamp2));
    }
    public static boolean isSameDay(Date d1,Date d2){
        // Either argument null yields false rather than an exception.
        if (d1 != null && d2 != null) {
            LocalDate ld1 = asLocalDate(d1);
            LocalDate ld2 = asLocalDate(d2);
            return ld1.equals(ld2);
        }else {
            return false;
        }
    }

    public static boolean isSameYear(Date d1,Date d2){
        // Compares calendar years in the local zone; unlike isSameDay there is no null guard here.
        LocalDate ldt1 = asLocalDate(d1);
        LocalDate ldt2 = asLocalDate(d2);
        return ldt1.getYear() == ldt2.getYear();
    }

    public static double dateDifference(Date d1,Date d2){
        LocalDateTime ldt1 = asLocalDateTime(d1);
        LocalDateTime ldt2 = asLocalDateTime(d2);
        // Duration.between measures d2 minus d1 on wall-clock times, so the result is positive
        // when d2 is later: noon to 06:00 the next day is 18 hours, 0.75.
        Duration d = Duration.between(ldt1,ldt2);
        return d.toMillis() / (double)(MilliSecondsInDay);
    }

    public static long dateDifferenceMS(Date d1,Date d2){
        // Sign is d1 minus d2, the reverse of dateDifference.
        return d1.getTime() - d2.getTime();
    }

    public static boolean dateEqualsUTC(Date date1,Date date2) {
        // True only when the local wall-clock times are equal to the millisecond.
        return dateDifference(date1,date2) == 0;
    }




    public static class DateComparator implements Comparator<Date> {
        @Override
        public int compare(Date o1, Date o2) {
          // Long.signum keeps the long difference from overflowing an int, giving ascending order
          // with earlier dates first.
          return  Long.signum(dateDifferenceMS(o1,o2));
        }
    }

    public static int diffDaysAbs(Date d1, Date d2, boolean ignoreYear) {
        // A null argument gives -1 from diffDaysSigned, which this turns into 1.
        int diff = diffDaysSigned(d1,d2,ignoreYear);
        return Math.abs(diff);
    }

    public static int diffDaysSigned(Date d1,Date d2,boolean ignoreYear) {
        if(d1 != null && d2 != null) {
            LocalDate ldt1 = asLocalDate(d1);
            LocalDate ldt2 = asLocalDate(d2);
            // Days from d2 to d1 on local calendar dates, positive when d1 is later.
            int daysDiff = diffDateDays(ldt1, ldt2);

            if (ignoreYear) {
                // shift the first date by whole years until the difference lies within half a year
                int nYears = daysDiff / 365;

                if (nYears > 0) {
                    ldt1 = ldt1.minus(Period.ofYears(nYears));
                } else if (nYears < 0) {
                    ldt1 = ldt1.plus(Period.ofYears(Math.abs(nYears)));
                }
                // Example: d1 2024-01-05 and d2 2020-12-30 give 1101 days, nYears 3, d1 becomes
                // 2021-01-05 and the difference becomes 6.
                daysDiff = diffDateDays(ldt1, ldt2);

                // Integer division by 365 ignores leap days, so these loops finish the shift one
                // year at a time until the difference lies within -183..183.
                while (daysDiff > 183) {
                    ldt1 = ldt1.minus(Period.ofYears(1));
                    daysDiff = diffDateDays(ldt1, ldt2);
                }
                while (daysDiff < -183) {
                    ldt1 = ldt1.plus(Period.ofYears(1));
                    daysDiff = diffDateDays(ldt1, ldt2);
                }
            }
            return daysDiff;
        }
        else return  -1;
    }

    public static int diffDateDays(LocalDate date1, LocalDate date2) {
        // Cast to int; positive when date1 is after date2.
        return  (int) ChronoUnit.DAYS.between(date2,date1);
    }

    public static int diffDayCalendar(Date d1, Date d2,boolean ignoreYear) {
        int result;
        if(! ignoreYear) {
            // Raw millisecond difference truncated toward zero: 47 hours gives 1 and -47 hours
            // gives -1.
            long tsDiff = d1.getTime() - d2.getTime();
            result = (int) (tsDiff/MilliSecondsInDay);
        }else {
            Calendar c1 = asCalendar(d1);
            Calendar c2 = asCalendar(d2);
            int  month1 = c1.get(Calendar.MONTH);
            int  month2 = c2.get(Calendar.MONTH);
            if(month1 == month2) {
                int mDay1 = c1.get(Calendar.DAY_OF_MONTH);
                int mDay2 = c2.get(Calendar.DAY_OF_MONTH);
                // Same month compares only the day of month, whatever the years.
                result =  mDay1 - mDay2;
            } else {
                int day1 = c1.get(Calendar.DAY_OF_YEAR);
                int day2 = c2.get(Calendar.DAY_OF_YEAR);
                result = day1 - day2;
                // Wraps across the year boundary: Jan 3 (day 3) against Dec 30 (day 364) gives
                // -361, plus 365 gives 4.
                if(Math.abs(result) > 183) {
                    int delta = result < 0 ? 365 : -365;
                    result = result + delta;
                }
            }
        }
        return result;
    }

    public static Calendar asCalendar(Date date) {
        // Calendar.getInstance uses the default zone and locale.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);
        return cal1;
    }

    public static boolean isSameYearDay(Date d1,Date d2){
        LocalDate ld1 = asLocalDate(d1);
        LocalDate ld2 = asLocalDate(d2);
        // Day-of-year numbers shift after February in leap years, so March 1 is day 61 in 2024 but
        // day 60 in 2023.
        return ld1.getDayOfYear() == ld2.getDayOfYear();
    }


    public static LocalDate endOfMonth(LocalDate date,boolean endOfDay){
        int year = date.getYear();
        int month = date.getMonthValue();
        int day = date.getDayOfMonth();
        LocalDate startOfNext;
        // December rolls into January of the next year.
        if(month == 12){
            startOfNext = LocalDate.of(year + 1, 1,1);
        } else {
            startOfNext = LocalDate.of(year,month + 1, 1);
        }
        LocalDate result;
        if(endOfDay) {
            // With endOfDay the result is the first day of the next month, the midnight that
            // closes this month; otherwise it is the month's last day.
            result = startOfNext;
        } else {
            result = startOfNext.minus(Period.ofDays(1));
        }
        return result;
    }

     public static Date endOfMonth(Date date,boolean endOfDay){
        LocalDate dateVal = asLocalDate(date);
        LocalDate localDate = endOfMonth(dateVal,endOfDay);
        // Result is local midnight of the chosen date as a plain Date.
        return asDate(localDate);
    }

    public static long endOfMonth(long timeStamp){
        // Always asks for the closing midnight, so 2024-02-10 gives local midnight at the start of
        // 2024-03-01.
        Date endOfMonth = endOfMonth(new Date(timeStamp),true);
        return endOfMonth.getTime();
    }

    @Deprecated
    public static long endOfMonthOld(long timeStamp){
        Date date = new Date(timeStamp);
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        Calendar calendar2 = new GregorianCalendar();
        calendar2.setTimeInMillis(0);
        // month + 1 may be 12; the lenient GregorianCalendar rolls that into January of the next
        // year.
        calendar2.set( year, month + 1, 1);
        return calendar2.getTimeInMillis();
    }

    public static LocalDate startOfMonth(LocalDate localDate) {
        int day =  localDate.getDayOfMonth();
        int delta =  day - 1;
        // Subtracts day - 1 days: the 17th goes back 16 days to the 1st.
        return localDate.minus(Period.ofDays(delta));
    }

     public static Date startOfMonth(Date date){
        return asDate(startOfMonth(asLocalDate(date)));
    }

    public static long startOfMonth(long timeStamp) {
        // Local midnight of the month's first day, in epoch milliseconds.
        return startOfMonth(new Date(timeStamp)).getTime();
    }

    public static long startOfMonthOd(long timeStamp) {
        Date date = new Date(timeStamp);
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        Calendar calendar2 = new GregorianCalendar();
        calendar2.setTimeInMillis(0);
        // Same Calendar steps as endOfMonthOld, but for the first day of the current month.
        calendar2.set( year, month, 1);
        return calendar2.getTimeInMillis();
    }

    public static String formatDate(Date date) {
        // Day first, joined with '-'.
        return formatDate(date, "-", false);
    }

    public static int currentYear(){
        return LocalDate.now().getYear();
    }

    public static String formatDateYMD(Date date) {
        return formatDateYMD(date, '-');
    }

    public static String formatDateYMD(Date date, char sep) {
        // null gives an empty string rather than an exception.
        if (date == null) {
            return "";
        }
        LocalDate ld = asLocalDate(date);
        int year = ld.getYear();
        int month = ld.getMonthValue();
        int day = ld.getDayOfMonth();
        // %2s pads the month token to at least two characters.
        String result = String.format("%s%c%2s%c%s",
                FormatUtils.formatInteger(year,4),
                sep,
                FormatUtils.formatInteger(month,2),
                sep,
                FormatUtils.formatInteger(day,2)
            );
        return result;
    }

    public static String fileFormatDate(Date date,boolean showTime) {
        if (date == null) {
            return "";
        }
        LocalDate ld = asLocalDate(date);
        int year = ld.getYear();
        int month = ld.getMonthValue();
        int day = ld.getDayOfMonth();
        String tokenDay = FormatUtils.formatInteger(day, 2);
        String tokenMonth  = FormatUtils.formatInteger(month, 2);
        String tokenYear = FormatUtils.formatInteger(year, 2);
        // Tokens are joined year, month, day with no separator.
        return tokenYear + tokenMonth + tokenDay;
    }

    public static String formatDate(Date date, String sep, boolean flgReverse) {
        if (date == null) {
            return "";
        }
        LocalDate ld = asLocalDate(date);
        int year = ld.getYear();
        int month = ld.getMonthValue();
        int day = ld.getDayOfMonth();
        return formatDate(day, month, year, sep, flgReverse);
    }

    public static String formatDate(int day, int month, int year) {
        return formatDate(day, month, year, "-", false);
    }

    public static String formatDateTime(Date date) {
        return formatDateTime(date, false);
    }

    public static String formatDateTime(Date date,boolean withMsec) {
        // null gives an empty string; otherwise the day-first date and the time are joined by one
        // space.
        return (date == null) ? "" : formatDate(date) + " " + formatTime(date, withMsec);
    }

    public static String formatDate(int day, int month, int year, String sep, boolean flgReverse) {
        String tokenDay = FormatUtils.formatInteger(day, 2);
        String tokenMonth = FormatUtils.formatInteger(month, 2);
        String tokenYear = FormatUtils.formatInteger(year, 2);
        String result;
        if (flgReverse) {
            // flgReverse puts the year first; otherwise the day comes first.
            result = StringUtils.concat2(sep, tokenYear, tokenMonth, tokenDay);
        } else {
            result = StringUtils.concat2(sep, tokenDay, tokenMonth, tokenYear);
        }
        return result;
    }

    public static String formatTimeMS(Date date) {
        String timePart = formatTime(date);
        // The millisecond remainder is not zero-padded, so 5 ms prints as '.5'.
        long mSec = date.getTime() % 1000;
        return timePart  + "." + mSec;
    }
    public static String formatTime(Date date) {
        return formatTime(date,false);
    }

    public static String formatTime(Date date,boolean withMsec) {
        LocalDateTime ldt = asLocalDateTime(date);
        int hour = ldt.getHour();
        int min = ldt.getMinute();
        int sec = ldt.getSecond();
        String result = StringUtils.concat2(":",
                FormatUtils.formatInteger(hour, 2),
                FormatUtils.formatInteger(min, 2),
                FormatUtils.formatInteger(sec, 2));
        if(withMsec){
            // Nanoseconds are cut to whole milliseconds, again without zero padding.
            int mSec = ldt.getNano() / 1000000;
            result += "." + mSec;
        }
        return result;
    }

    public static Date parseDateTime(String date) {
        // Separators are tried in this order, so a string with a space splits at the space and
        // only one with neither '::' nor a space splits at 'T'.
        return parseDateTime(date,"::"," ","T");
    }

    public static Date parseDateTime(String dateString,String... dateTimeSep){
        // Input that StringUtils.isNullString accepts gives Date(0), which isNullDate treats as no
        // date, while parseDate2 returns null for the same input.
        if(StringUtils.isNullString(dateString)){
            return new Date(0);
        }
        if(dateString.equalsIgnoreCase("now")){
            return new Date();
        }

        List<String> tokens1 = extractTokens(dateString, dateTimeSep);
        // The date part splits on '-' or '/' and the time part on ':', '-' or '.', each with the
        // first listed separator it contains: '2024-03-05T10:20:30.5' yields 2024, 03, 05, 10, 20
        // and 30.5.
        List<String> dateTokens = extractTokens(tokens1.get(0), "-", "/");
        if(tokens1.size() > 1) {
            List<String> timeTokens = extractTokens(tokens1.get(1), ":", "-", ".");
            dateTokens.addAll(timeTokens);
        }
        // Passes no year order, so inferYearFirst decides.
        return parseDateTime(dateTokens);
    }

    public static Date parseDate(String date){
        return parseDate2(date,null);
    }

    public static Date parseDate2(String date,Boolean yearFirst){
        return parseDate2(date,yearFirst,"-","/");
    }

    public static Date parseDate(String date,String... sep){
        return parseDate2(date,null,sep);
    }

    public static Date parseDate2(String date,Boolean yearFirst,String... sep){
        if(StringUtils.isNullString(date)){
            return null;
        } else {
            // May be null when no listed separator occurs in the string.
            String dateSeparator = getDateSeparator(date,sep);
            String[] parts = date.split(" ");
            List<String> tokens = Commons.getTokens(parts[0], dateSeparator);
            // A time part is used only when the string has exactly one space.
            if(parts.length == 2) {
                List<String> timeTokens = Commons.getTokens(parts[1], ":");
                tokens.addAll(timeTokens);
            }

           return parseDateTime(tokens,yearFirst);
        }
    }


    public static Date parseDateTime(List<String> tokens) {
        return parseDateTime(tokens,null);
    }

    public static Date parseDateTime(List<String> tokens,Boolean yearFirst){
        // Missing tokens fall back to the current year and month, day 1 and midnight.
        LocalDate nowDate = LocalDate.now();
        int year = nowDate.getYear();
        int month = nowDate.getMonthValue();
        int day = 1;
        int hour = 0;
        int min = 0;
        int sec = 0;
        int msec = 0;
        Date result;

        if(yearFirst == null){
            // Runs before the try block, so a non-numeric first token throws NumberFormatException
            // to the caller instead of yielding null.
            yearFirst = inferYearFirst(tokens);
        }

        int yearIndex,dayIndex;
        // Year-first reads tokens as year, month, day; otherwise as day, month, year. Tokens 3 to
        // 6 are always hour, minute, seconds and milliseconds.
        if(yearFirst){
            yearIndex = 0;
            dayIndex = 2;
        } else {
            yearIndex = 2;
            dayIndex = 0;
        }

        try {
            if (tokens.size() > dayIndex) {
                day = Integer.valueOf(tokens.get(dayIndex));
            }
            if (tokens.size() > 1) {
                month = parseMonth(tokens.get(1));
            }
            if (tokens.size() > yearIndex) {
                year = Integer.valueOf(tokens.get(yearIndex));
                if(year < 100) {
                    // Two-digit years pivot on the current year: in 2025, '25' becomes 2025 and
                    // '26' becomes 1926.
                    if(year <= currentYear() % 100){
                        year = 2000 + year;
                    } else {
                        year = 1900 + year;
                    }
                }
            }
            if (tokens.size() > 3) {
                hour = Integer.valueOf(tokens.get(3));
            }
            if (tokens.size() > 4) {
                min = Integer.valueOf(tokens.get(4));
            }
            if (tokens.size() > 5) {
                double secValue = Float.valueOf(tokens.get(5));
                sec = (int) Math.floor(secValue);
                // Seconds may carry a fraction: 30.25 gives sec 30 and msec 250; a seventh token
                // then overrides msec.
                msec = (int) ((secValue - sec) * 1000);
            }
            if (tokens.size() > 6) {
                msec = Integer.valueOf(tokens.get(6));
            }
            result = mkDate(day, month, year, hour, min, sec, msec);
        } catch (Exception  ex) {
            logger.trace("Date parsing error with " + CollectionUtils.containerToString(tokens));
            result = null;
        }
        return result;
    }

     public static boolean inferYearFirst(List<String> tokens) {
         boolean result;
         if(tokens.size() >2){
             int v1 = Integer.valueOf(tokens.get(0));
             // A first value above 31 cannot be a day, so '2024' means year first and '15' does
             // not; two or fewer tokens default to day first.
             result = v1 > 31;
         } else {
             result = false;
         }
        return result;
    }

    public static int parseMonth(String monthText){
        int result;
        if (StringUtils.isNumericLong(monthText)) {
            result = Integer.valueOf(monthText);
        } else {
            // Month names match by prefix in monthFromString; an unknown name gives -1, which
            // later fails in mkDate.
            result = monthFromString(monthText);
        }
        return result;
    }

    static String [] months = {"jan","feb","mar","apr","may","jun","jul","aug","sep","oct","nov","dec"};

    private static int monthFromString(String monthText) {
        int ix;
        int result = -1;
        for(ix = 0;ix < 12;ix++){
            // Text must start with the three-letter abbreviation in any case: 'March' and 'SEPT'
            // match, 'Mrz' does not.
            if(monthText.toLowerCase().indexOf(months[ix]) == 0){
                result = ix + 1;
                break;
            }
        }
        return result;
    }

    private static String getDateSeparator(String date,String[] separators){
         String result = null;
         for(String separator : separators){
             // The first separator in list order that occurs anywhere in the string wins, not the
             // one at the earliest position.
             if(date.indexOf(separator) >= 0){
                 result = separator;
                 break;
             }
         }
        return  result;
    }

    private static List<String> extractTokens(String record, String... separators) {
        String sep = getDateSeparator(record,separators);
        if (sep == null) {
            // With no separator present, the first listed one is passed on instead of null.
            sep = separators[0];
        }
        return Commons.getRecordTokens(record, sep);
    }

    public static long parseTime(String clockTime){
        List<String> tokens = Commons.getRecordTokens(clockTime,":");
        // Non-numeric parts throw NumberFormatException from parseInt.
        List<Integer> intTokens = LambdaUtils.transformList(tokens, s -> Integer.parseInt(s));
        int hour =0, min = 0, sec = 0,index = 0;
        if(intTokens.size() > index){
            hour = intTokens.get(index++);
        }
        if(intTokens.size() > index){
            min = intTokens.get(index++);
        }
        if(intTokens.size() > index){
            sec = intTokens.get(index++);
        }
        // Its result is discarded; the call only makes out-of-range fields such as 25:00 throw
        // DateTimeException.
        LocalTime.of(hour,min,sec);
        // '07:30' gives today's local midnight plus 27,000,000 ms.
        return startOfDayMs() + hour * MilliSecondsInHour + min * MilliSecondsInMinute + sec*1000;
    }

    /**
     * Maps a full timestamp or a timestamp representing the time elapsed since the
     * start of the day onto the same time of day on the current day.
     * If the argument is the elapsed time this should not exceed the millisec value of a day.
     * Otherwise the second midnight would represent value 0.
     * @param timeValue The time value in msec
     * @return The timestamp at that time of day on the current day
     */
    public static long asCurrentDayTime(long timeValue){
        // Relies on asFirstDayTime to tell the two kinds of argument apart by comparing with one
        // day's milliseconds.
        return asFirstDayTime(timeValue) + startOfDayMs();
    }

    public static long asFirstDayTime(long timeValue){
        LocalDateTime ldt = asLocalDateTime(new Date(timeValue));
        // Values of a day or more are read as full timestamps and reduced to local time of day;
        // smaller values are taken as the offset itself, so 3,600,000 stays 01:00.
        if (timeValue >= MilliSecondsInDay) {
            return ldt.toLocalTime().toNanoOfDay() / 1000000;
        }
        return timeValue % MilliSecondsInDay;
    }

    public static long asCurrentDayTime(String timeString) {
        return asFirstDayTime(timeString) + startOfDayMs();
    }

    public static long asFirstDayTime(String timeString){
        try{
            // Any parse failure, including an empty token list, is caught below and maps to
            // midnight, unlike parseTime which throws.
            List<String> tokens = Commons.getTokens(timeString, ":");
            int hour = Integer.parseInt(tokens.get(0));
            int min = 0,sec = 0;
            if(tokens.size() > 1) {
                min = Integer.parseInt(tokens.get(1));
            }
            if(tokens.size() > 2) {
                sec = Integer.parseInt(tokens.get(2));
            }
            return  asFirstDayTime(hour,min,sec);

        } catch(Exception exc){
            logger.error("Invalid format for HH:MM start-time " + timeString + " revert to midnight");
           return 0;
        }
    }

    public static long asCurrentDayTime(int hour, int min, int sec) {
        return asFirstDayTime(hour,min,sec) + startOfDayMs();
    }

    public static long asFirstDayTime(int hour, int min, int sec) {
        // No range check: 25, 0, 0 gives 90,000,000, which lands on the next day when added to a
        // midnight.
        return hour * MilliSecondsInHour + min * MilliSecondsInMinute + sec*1000;
    }

    public static long asNextDayTime(int hour, int min, int sec) {
        // Tomorrow at the given local time, using a fixed 24-hour step.
        return asCurrentDayTime(hour,min,sec) + MilliSecondsInDay;
    }

    /**
     * Returns the next scheduled timestamp based on the daily anchor time given.
     * @param ts A timestamp used as a starting point
     * @return The next scheduled timestamp
     */
    public static long asNextScheduledTime(long ts){
        long result = asCurrentDayTime(ts);
        long now = System.currentTimeMillis();
        // A time exactly equal to now is kept; an 06:00 anchor read at 14:00 moves to 06:00
        // tomorrow.
        while (result < now ){
            result += MilliSecondsInDay;
        }
        return result;
    }

    public static long asNextScheduledTime(int hour, int min, int sec) {
        long ts = asCurrentDayTime(hour,min,sec);
        // Reads the clock on every pass, unlike the overload above, which reads it once.
        while (ts < System.currentTimeMillis() ){
            ts += MilliSecondsInDay;
        }
        return ts;
    }

    public static  double asMinutes(long durationMs){
        return (double)durationMs/MilliSecondsInMinute;
    }

    public static  double asDays(long durationMs){
        // Fractional days: 36 hours gives 1.5.
        return (double)durationMs/MilliSecondsInDay;
    }
    public static boolean isNullDate(Date date){
        // Epoch zero counts as no date, matching what parseDateTime returns for null-string input.
        return date == null || date.getTime() == 0;
    }
}
