/*
 * Counts per key by storing integers in the map itself, with a missing key read as zero;
 * increment, decrement and setCount all end in put, and format prints each key and its count as an
 * attribute.
 */
package com.eltenix.platform.utils;

import java.util.HashMap;
import java.util.Map;

public class CounterMap<T>  extends  HashMap<T,Integer> implements FormattedObject {
    private static final long serialVersionUID = 1L;

    public int increment(T key){
        return increment(key,1);
    }

    public int decrement(T key){
        return increment(key,-1);
    }

    public int increment(T key,int count){
        int current_count = getCount(key);
        return setCount(key,current_count + count);
    }

    public int setCount(T key, int count){
        Integer previous = put(key,count);
        // Returns the count before the change, or 0 for a new key, so incrementing an absent key
        // returns 0, not 1.
        return previous == null ? 0 : previous;
    }

    public int getCount(T key) {
       Integer current_count = get(key);
       return current_count == null ? 0 : current_count;
    }

    @Override
    public String toString() {
        return ObjectFormatter.format(this);
    }

    @Override
    public void format(ObjectFormatter formatter) {
        for(Map.Entry<T,Integer >entry: entrySet()){
            formatter.printAttribute(entry.getKey().toString(),entry.getValue());
        }
    }
}
