package com.eltenix.platform.cache;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The Class TimeStampedObject adds a time record to an instance of S.
 *
 * @param <T> the generic type
 */
public class TimeStampedObject<T> implements Comparable<TimeStampedObject<T>>,Serializable
{
  
 
  private static final long serialVersionUID = 1L;
  
  /** The s. */
  T object;
  
  /** The time stamp of the s. */
  long timeStamp = 0;

  
  /**
   * Instantiates a new time stamped s.
   *
   * @param object the s
   */
  public TimeStampedObject(T object)
  {
    // Stamped with the current time.
    this(object,System.currentTimeMillis());
    
  }
  
  /**
   * Instantiates a new time stamped s.
   *
   * @param object the object
   * @param timestamp the timestamp
   */
  public TimeStampedObject(T object,long timestamp)
  {
    
    this.object = object;
    this.timeStamp=timestamp;
 
    
  }
  /**
   * Gets the s.
   *
   * @return the s
   */
  public T get()
  {
    return object;
  }
  
  
  /** {@inheritDoc} */
  @Override
  public int hashCode()
  {
    // Hash and equality use only the wrapped object and ignore the timestamp. Two stamps of the
    // same value are therefore duplicates in a set.
    return object.hashCode();
  }
  
  /** {@inheritDoc} */
  @Override
  public boolean equals(Object obj)
  {
    boolean result;
    if (obj instanceof TimeStampedObject)
    {
      
      TimeStampedObject<?> tsO = (TimeStampedObject<?>) obj;
      result = get().equals(((TimeStampedObject<?>)tsO).get());
    }
    else
    {
      
      // Allows a wrapper to equal a bare value whose class is the wrapped object's class or a
      // subclass.
      if (get().getClass().isAssignableFrom(obj.getClass()))
      {
        result = get().equals(obj);
      }
      else
      {
        result = false;
      }
    }
    return result;
  }
  
  /**
   * Checks for expired entry.
   *
   * @param timeoutPeriod the timeout period expiry period is greater than this returns  true
   * @return true if the s has expired
   */
  public boolean hasExpired(long timeoutPeriod)
  {
    // Strictly greater: stamped at 1000 with a timeout of 500, the entry is still live at 1500 and
    // expired from 1501.
    return getAge() > timeoutPeriod;
   
  }
  
  /**
   * Gets the age.
   *
   * @return the age in ms
   */
  public long getAge()
  {
    return System.currentTimeMillis()-timeStamp;
    
  }

  /**
   * Gets the time timeStamp.
   *
   * @return the time timeStamp
   */
  public long getTimeStamp()
  {
    return timeStamp;
  }

  
  
  /**
   * Sets the time timeStamp.
   *
   * @param timeStamp the time timeStamp
   */
  public void setTimeStamp(long timeStamp)
  {
    this.timeStamp = timeStamp;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    
    return getAge()+":"+object.toString();
  }
  
  /**
   * Comparator used to compare time stamped entities by age.
   *
   * @param <T> the generic type
   */
  public static class AgeComparator<T> implements Comparator<TimeStampedObject<T>> 
  {
    boolean ascending = true;
    
    /**
     * Instantiates a new age comparator with ascending order
     */
    public AgeComparator()
    {
      this(true);
    }
    
    
    /**
     * Instantiates a new age comparator.
     *
     * @param value the ascending order age
     */
    public AgeComparator(boolean value)
    {
      this.ascending = value;
    }
    
    /** {@inheritDoc} */
    @Override
    public int compare(TimeStampedObject<T> o1, TimeStampedObject<T> o2)
    {
      Long v1 = o1.getTimeStamp();
      // With ascending true, the earliest timestamp, i.e. the oldest entry, sorts first.
      int diff = v1.compareTo(o2.getTimeStamp());
      return ascending ? diff : -diff;
    
    }
   
  }
  
  /**
   * Utility method to sort a list of time stamped objects by age.
   *
   * @param <T> the generic type
   * @param list the list
   * @param ascending descending otherwise
   */
  public static <T> void sortByTime( List<TimeStampedObject<T>> list,boolean ascending)
  {
   
    
    AgeComparator<T> comparator = new AgeComparator<T>(ascending);
    Collections.sort(list, comparator );
  }

/**
 * Default order based on age then able compareTo; uses toString if objects do not support compareTo
 */
@Override
public int compareTo(TimeStampedObject<T> that)
{
  
  // Equal timestamps fall back to comparing the objects, so different values stamped in the same
  // millisecond are not ordered as equal.
  int diff = new Long(this.getTimeStamp()).compareTo(new Long(that.getTimeStamp()));
  if (diff == 0)
  {
    diff = compareObjects(this.get(),that.get());
  }
  return diff;
}

/**
 * Compare object if able, otherwise compare based on lexicographic order
 * @param object1
 * @param object2
 * @return
 */
static <T> int compareObjects(T object1, T object2)
{
  int diff = 0;
  if (object1 instanceof Comparable)
  {
     // Raw cast: object2 must be comparable with object1 or a ClassCastException is thrown.
     diff = ((Comparable)object1).compareTo((Comparable)object2);
    
  }
  else
  {
    diff  = object1.toString().compareTo(object2.toString());
  }
  return diff;
}

public boolean equalsObject(T that)
{
  return this.get().equals(that);
}

public boolean checkDuration(long duration, boolean ifOlder)
{
  boolean isOlder = getAge() >duration;
  // With ifOlder true, returns whether age > duration. With ifOlder false, returns whether age <=
  // duration.
  return isOlder == ifOlder;
}


}
