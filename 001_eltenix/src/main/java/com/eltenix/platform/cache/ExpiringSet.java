package com.eltenix.platform.cache;

import com.eltenix.platform.utils.CollectionUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The Class ExpiringSet. A <code>Set</code> of S with a defined lifetime of the set entries.
 * Provide for logging of when an item was added to the set.
 * Equality is defined on S.
 * @param <M> Type of s to be held in the set
 */
public class ExpiringSet<M> implements Iterable<M>
{

  
  /** The default garbage collection ratio. It gives the portion of the timeout
   * window is used as an enforcement window for garbage collection. Ratios
   * less than 1.0 increase the garbage collection overhead.
   */
  static final public float DefaultGCRatio = 0.25f;
  
  /**
   * A Set of Expiring items. 
   * The set consists of an indexSet of unstamped objects and a set of stamped objects.
   * Note that on access of content from an iterator that the content will be garbage
   *  collected as a side effect
   */
  Set<TimeStampedObject<M>> set = CollectionUtils.newConcurrentSet();
  
  /**
   * Holds the bare values that mirror the stamped entries, so contains is a direct lookup. Every
   * add and remove must update both sets together or they drift apart.
   */
  Set<M> indexSet = CollectionUtils.newDefaultSet();

  /** The expiry period in milliseconds. */
  long expiryPeriod = 0;
  
  /** The garbage collection delay in milliseconds */
  long gcDelay = 0;
  
  /**
   * Starts at 0, so the first gc2 call always runs a collection.
   */
  long lastGarbageCollect = 0;
  
  /**
   * Instantiates a new expiring set.
   *
   * @param expiryPeriod the period (in ms) after which the entries will expire.
   */
  public ExpiringSet(long expiryPeriod)
  {
    this(expiryPeriod,DefaultGCRatio);
    
  }
  
  public ExpiringSet(long expiryPeriod,float ratio)
  {
    super();
    this.expiryPeriod = expiryPeriod ;
    // Derives the pause between automatic collections from the expiry period. For example, 60000
    // ms at ratio 0.25 gives 15000 ms. An entry can therefore stay visible for up to that long
    // after it expires.
    this.gcDelay = (long) (expiryPeriod * ratio);
  }
  /**
   * Adds a new s to the set.
   *
   * @param object the s
   */
  public void add(M object)
  {
    // The wrapper is stamped with the current time. Wrappers compare equal by value, so re-adding
    // an equal object does not replace the stored entry under the Set contract, and the first
    // timestamp is kept.
    TimeStampedObject<M> tsObject = new TimeStampedObject<M>(object);
    set.add(tsObject);
    indexSet.add(object);
    gc2();
  }
  
  public void clear()
  {
    indexSet.clear();
    set.clear();
  }
  
  /**
   * Synchronized so that the check and the add happen together with respect to other atomicAdd and
   * gc calls. Returns true only when the object was absent and has now been added.
   */
  public synchronized boolean atomicAdd(M object)
  {
    boolean status = !contains(object);
    if (status)
    {
      add(object);
    }
    return status;
  }
  
 
  /**
   * Returns true if the set contains the s.
   * Since s implement equals, any s equal to s is found
   *
   * @param object the s
   * @return true, if the set contains the s
   */
  public boolean contains(M object)
  {
    // A collection runs only if gcDelay has passed since the last one. Entries that expired more
    // recently than that can still be reported as present.
    gc2();
    return indexSet.contains(object);
   
  }
  
  /**
   * Returns true if the set contains the s.
   * 
   * Node: Only use this version if equals implementation and object identity
   * are equivalent. Otherwise use {@link contains}
   *
   * @param object the s
   * @return true, if the set contains the s
   */
  public boolean containsSafe(M object)
  {
    boolean status = false;;
    // Looping over this calls iterator(), which forces a full collection first, so expired entries
    // are never matched.
    for (M element: this)
    {
      
      if (element.equals(object))
      {
        status = true;
        break;
      }
    }
    return status;
  }
  
  
  
  
  /**
   * An iterator over the members of the <code>ExpiringSet</code>.
   *
   * @param <M> the type of content in the set
   */
  public static class ExpiringSetIterator<M> implements Iterator<M>
  {
    
    /** The parent iterator. */
    Iterator<TimeStampedObject<M>> parentIterator;
    
    /**
     * Instantiates a new expiring set iterator.
     *
     * @param parent the parent iterator
     */
    public ExpiringSetIterator(Iterable<TimeStampedObject<M>> parent)
    {
      super();
      this.parentIterator = parent.iterator();
    }


    
    /** {@inheritDoc} */
    @Override
    public boolean hasNext()
    {
      return  parentIterator.hasNext();
     
    }

    /** {@inheritDoc} */
    @Override
    public M next()
    {
      
      return parentIterator.next().get();
     
     
    }
    
  }

  public void gc()
  {
	  
	gc(expiryPeriod);  
  }

  
  public void gc2()
  {
    // A gcDelay of 0 (expiry period 0 or ratio 0) makes nearly every call collect.
    if (System.currentTimeMillis()-lastGarbageCollect> gcDelay)
    {
  	   gc(expiryPeriod);
    }
  }
  
  /**
   * Garbage collect set entries that are beyond the expiry period.
   */
  synchronized public void gc(long duration)
  {
    // Expired entries are gathered first and removed afterwards, so the set is not changed while
    // it is being iterated.
    List<TimeStampedObject<M>> erasures = CollectionUtils.newList();
    for (TimeStampedObject<M> element: set)
    {
      if (element.hasExpired(duration))
      {
        erasures.add(element);
      }
    }
    for (TimeStampedObject<M> element: erasures)
    {
      removeElement(element);
    }
    lastGarbageCollect = System.currentTimeMillis();
  }
  
  /**
   * Removes from both the stamped set and the index set to keep them in step.
   */
  private void removeElement(TimeStampedObject<M> element)
  {
    set.remove(element);
    indexSet.remove(element.get());
  }
  /** {@inheritDoc} */
  @Override
  public Iterator<M> iterator()
  {
    //TODO: there is an issue here in that the iterator access cannot collect expired elements
    gc(expiryPeriod);
    
    return new ExpiringSetIterator<M>(set);
  }

  /**
   * Gets the expiry period.
   *
   * @return the expiry period in ms
   */
  public long getExpiryPeriod()
  {
    return expiryPeriod;
  }

  /**
   * Sets the expiry period.
   *
   * @param expiryPeriod the expiry period in ms
   */
  public void setExpiryPeriod(long expiryPeriod)
  {
    // gcDelay keeps the value derived at construction and is not recomputed here.
    this.expiryPeriod = expiryPeriod;
  }

  public boolean remove(M object)
  {
    
    boolean status = false;
    // Scans for the first stored entry whose value equals the object. Values are unique in the
    // set, so the loop stops there.
    for (TimeStampedObject<M> element: set)
    {
      if (element.get().equals(object))
      {
        status = set.remove(element);
        indexSet.remove(object);
        break;
      }
    }
    gc2();
    return status;

  }
  
  public int size()
  {
	gc2();  
    return set.size();
  }
  



}
