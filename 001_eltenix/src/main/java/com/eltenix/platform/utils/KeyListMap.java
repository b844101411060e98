/*
 * Maps each key to a list of elements and creates the list on the first insert for that key. Lists
 * keep insertion order and duplicates. elementCount changes only through putElement, removeElement
 * and removeFromAll. Inherited put and remove, putCollection, addAll and removeAll leave it
 * unchanged.
 */
package com.eltenix.platform.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyListMap<K, E> extends HashMap<K, List<E>> {
	private static final long serialVersionUID = 1L;
	int elementCount = 0;

	public int getEntryCount() {
		return elementCount;
	}

	/**
	 * Locks this map for this one call only; the other methods take no lock.
	 */
	public synchronized void putElementSync(K key, E element, boolean allowNewKey) {
		putElement(key, element, allowNewKey);
	}

	public void putElement(K key, E element) {
		List<E> elements = get(key);
		if (elements == null) {
			elements = CollectionUtils.newList();
			put(key, elements);
		}
		elements.add(element);
		elementCount++;
	}
	
	/**
	 * With allowNewKeys false, an element for an unknown key is dropped and the count is not
	 * changed.
	 */
	public void putElement(K key, E element, boolean allowNewKeys)
	{
		List<E> elements = get(key);
		if (elements == null)
		{
			if (allowNewKeys)
			{
				elements = CollectionUtils.newList();
				put(key, elements);
				elements.add(element);
				elementCount++;
			}
		}
		else
		{
			elements.add(element);
			elementCount++;
		}
	}

	public boolean hasElements(K key)
	{
		return !CollectionUtils.isNullContainer(get(key));
	}
	public void importAllElements(Map<K, List<E>> keyMap)
	{
		for (Entry<K, List<E>> entry : keyMap.entrySet())
		{
			putAllElements(entry.getKey(),entry.getValue());
		}
	}

	public void putAllElements(K key, Iterable<E> values) {
		for (E element : values)
			putElement(key, element);
	}


	public void putElementUnique(K key, E element) {
		removeFromAll(element);
		putElement(key, element);
	}

	public void removeFromAll(E value) {
		for (Entry<K, List<E>> entry : entrySet()) {
			// List.remove drops only the first equal element per key, so a value stored twice
			// under one key leaves one copy behind.
			boolean status = entry.getValue().remove(value);
			if (status)
				elementCount--;
		}
	}

	public void sortValues(Comparator<E> comparator) {
		for (Entry<K, List<E>> entry : entrySet()) {
			Collections.sort(entry.getValue(), comparator);
		}
	}

	public Collection<E> removeElement(K key, E element) {
		return removeElement(key,element,false);
	}
	public Collection<E> removeElement(K key, E element, boolean allowEmptyKey) {
		Collection<E> values = get(key);
		if (values != null)
		{
			if (values.remove(element))
				elementCount--;
			// Unless allowEmptyKey is true, a list emptied here is removed along with its key, and
			// the returned list is then no longer in the map.
			if (values.size() == 0 && !allowEmptyKey)
				remove(key);
		}
		return values;
	}

	public K findKey(E value) {
		K result = null;
		// When a value sits under several keys, HashMap iteration order decides which key is
		// returned.
		for (Entry<K, List<E>> entry : entrySet()) {
			if (entry.getValue().contains(value)) {
				result = entry.getKey();
				break;
			}
		}
		return result;
	}

	public void putCollection(K key, Collection<E> combinedResults) {
		put(key, CollectionUtils.newList(combinedResults));

	}

	public void addAll(Map<K, List<E>> sourceMap) {
		CollectionUtils.mapAddAll(this, sourceMap);
	}

	public void removeAll(Iterable<K> keyList) {
		keyList.forEach(k -> remove(k));		
	}

	/***
	 * 
	 * @return an inverse of this map
	 */
	public KeyListMap<E, K> inverseMap() {
		// Each element becomes a key that lists every key it appeared under, once per occurrence.
		// {a=[1,2], b=[1]} inverts to {1=[a,b], 2=[a]}, and list order follows this map's
		// iteration order.
		KeyListMap<E, K> result = new KeyListMap<E, K>();
		for (Entry<K, List<E>> entry : entrySet()) {
			for (E value : entry.getValue()) {
				result.putElement(value, entry.getKey());
			}
		}
		return result;
	}

}
