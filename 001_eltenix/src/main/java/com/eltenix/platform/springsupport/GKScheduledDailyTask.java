/*
 * Turns a time of day into the initial delay of a fixed-rate Spring scheduled task, with an
 * optional random shift. The start-time setters map the start time and the current time through
 * DateUtils.asCurrentDayTime, subtract them, and push a negative difference forward by one day to
 * get the delay. setRandomShift adds a random offset to whatever delay is already set, so it has
 * to run after the start time, as both constructors do. The period is set separately, in hours,
 * through setPeriodHour.
 */
package com.eltenix.platform.springsupport;

import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.DateUtils;

import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ScheduledExecutorTask;

/**
 * This class integrates Spring {@link ScheduledExecutorTask} to provide an
 * invocation statically for daily or multi-dayl basis on a fixed hour of the
 * day. For the {ScheduledExecutorTask} it essentially fixes the value of
 * {@code delay} based on a specified absolute hour of the day.
 * It can also add a random shift value so that the execution is not during
 * peak demand.
 * @see ScheduledExecutorTask
 * 
 */
public class GKScheduledDailyTask extends ScheduledExecutorTask
{
    static final int MillisecondsInMinute = 1000 * 60;
    /**
     * An hour is 3,600,000 ms and a day is 86,400,000 ms. The int minute value is widened to long
     * here.
     */
    static final long MillisecondsInHour = MillisecondsInMinute * 60;
    static final long MillisecondsInDay = MillisecondsInHour * 24;

    static Logger logger = LoggerFactory.getLogger(GKScheduledDailyTask.class);

    public GKScheduledDailyTask()
    {
        // With fixed rate on, each run is scheduled one period after the previous start, not after
        // the previous run ends.
        setFixedRate(true);
    }
    
    public GKScheduledDailyTask(String startTimeDesc, long randomOffset)
    {
        this();
        setStartTimeString(startTimeDesc);
        setRandomShift(randomOffset);
    }

    public GKScheduledDailyTask(Runnable task, double hour, long offset)
    {
        this();
        setRunnable(task);
        setStartTimeHour(hour);
        setRandomShift(offset);
    }

    public void setRandomShift(long randomOffset)
    {
        Random random = new Random();
        // The remainder keeps the sign of nextLong, so the shift can move the run earlier or
        // later. An offset of 3,600,000 gives a shift anywhere from -3,599,999 to 3,599,999 ms,
        // and an offset of zero leaves the delay unchanged.
        long value = randomOffset == 0 ? 0 : random.nextLong() % randomOffset;
        // The shift is added to the current delay, so calling this twice adds two shifts.
        long delay= getDelay() + value;
        setDelay(delay);
    }

    public void setRandomShiftHour(double shiftHours)
    {
        setRandomShift(hoursToMs(shiftHours));
    }

    static long hoursToMs(double hours)
    {
        // The cast truncates toward zero, so 1.5 hours becomes 5,400,000 ms.
        return (long) (hours * MillisecondsInHour);
    }
    
    static long timeToMs(int hours, int minutes, int seconds)
    {
        // For example, 6, 30 and 0 give 21,600,000 + 1,800,000 = 23,400,000 ms.
        return  (hours * MillisecondsInHour) 
                + (minutes * MillisecondsInMinute)
                + (seconds * 1000);
    }
    
    public void setStartTimeString(String timeString)
    {
       try {  
          // "7" is read as 07:00:00 and "6:30" as 06:30:00. Any parse failure is logged and leaves
          // the current delay untouched.
          List<String> tokens = Commons.getTokens(timeString, ":");
          int hour = Integer.parseInt(tokens.get(0));
          int min = 0;
          int sec = 0;
          if (tokens.size() > 1)
              min = Integer.parseInt(tokens.get(1));
          if (tokens.size() > 2)
              sec = Integer.parseInt(tokens.get(2));
          setStartTime(hour, min, sec);
       }
       catch(Exception exc)
       {
           logger.error("Invalid format for HH:MM start-time " + timeString);
       }
    }

    public void setStartTime(int hour, int min, int seconds)
    {
        setStartTimeMs(timeToMs(hour, min,seconds));
    }

    public void setStartTimeHour(double hourInDay)
    {
        setStartTimeMs(hoursToMs(hourInDay));
    }
    
    public void setStartTimeMs(long startTime)
    {
        long delay = calculateTaskDelay(startTime);
        // This replaces any earlier delay, including a random shift already added.
        super.setDelay(delay);
    }

    public void setPeriodHour(double period)
    {
        super.setPeriod(hoursToMs(period));
    }

    static long calculateTaskDelay(long startTime)
    {
        // Example: a start of 02:00 (7,200,000) and a current time of 23:00 (82,800,000) give
        // -75,600,000. Adding one day gives 10,800,000, so the first run is three hours away.
        startTime = DateUtils.asCurrentDayTime(startTime);
        long currentTime = DateUtils.asCurrentDayTime(System.currentTimeMillis());
        long delay = startTime - currentTime;
        if (delay < 0)
            delay += MillisecondsInDay;
        return delay;
    }

}
