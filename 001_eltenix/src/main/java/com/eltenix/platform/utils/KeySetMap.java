/*
 * Maps each key to a collection built by a replaceable factory and keeps a count of elements
 * actually added. putElement creates a key's collection on the first insert and counts an element
 * only when the collection's add returns true. The removal methods decrement the count only when
 * remove succeeds. toString and format print each key with its collection.
 */
package com.eltenix.platform.utils;

import com.eltenix.platform.lamda.LambdaUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class KeySetMap<K,E> extends HashMap<K, Collection<E>> implements  
	FormattedObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * It must be Serializable because the factory is a non-transient field of a serializable
	 * HashMap subclass; serializing the map fails if the factory cannot be serialized.
	 */
	public interface CollectionFactory<E> extends Serializable {
		Collection<E> newCollectionInstance();
	}

	/**
	 * Only putElement, removeElement, removeFromAll and clear change this count; inherited put and
	 * remove leave it as it is.
	 */
	int entryCount = 0;
	
	CollectionFactory<E> factory = new CollectionFactory<E>() 
	{
		private static final long serialVersionUID = 1L;
		
		@Override
		public Collection<E> newCollectionInstance() {
			return CollectionUtils.newDefaultSet();
		}
	};
	
	public KeySetMap()
	{
		
	}
	public KeySetMap(CollectionFactory<E> factory)
	{
		setFactory(factory);
	}
	/**
	 * Passes the collection class to DefaultCollectionFactory, which then builds each key's
	 * collection.
	 */
	public KeySetMap(Class<? extends Collection<E>> clazz)
	{
		this(new DefaultCollectionFactory<E>(clazz));
	}

	public Collection<E> removeElement(K key, E element) {
		return removeElement(key, element, false);
	}
	public Collection<E> removeElement(K key, E element, boolean allowEmptyKey) {
		Collection<E> values = get(key);
		if (values != null)
		{
			if (values.remove(element))
				entryCount--;
			// An emptied collection is removed together with its key unless allowEmptyKey is true;
			// the returned collection may then be detached from the map.
			if (values.size() == 0 && !allowEmptyKey)
				remove(key);
		}

		return values;
	}
	public int getEntryCount() {
		return entryCount;
	}
	public KeySetMap<K, E> extractMultipleEntries() {
		KeySetMap<K,E> result = new KeySetMap<>();
		// Gives selectIf a predicate that holds for collections with more than one element; the
		// result map uses the default factory.
		LambdaUtils.selectIf(this, result, s -> s.size() > 1);
		return result;
	}
	public K getElementKey(E element) 
	{
		K result = null;
		for (Entry<K, Collection<E>> entry : entrySet())
		{
			if(entry.getValue().contains(element))
			{
			    result = entry.getKey();
			    break;
			}
		}
		return result;
	}
	public synchronized void putElementSync(K key, E element, boolean allowNewKey) 
	{
		putElement(key, element, allowNewKey);
	}

	public void putElement(K key, E element) {
		putElement(key, element, true);		
	}
	public void putElements(K key, E... elements) {
		for (E element : elements) {
			putElement(key, element);
		}
	}
	@Override
	public void clear() {
		super.clear();
		// Resets the count along with the entries so that an emptied map reports zero.
		this.entryCount = 0;
	}
	/**
	 * Returns false when the key is absent and new keys are not allowed, or when add rejects the
	 * element. With a set factory, adding the same element twice under one key counts it once.
	 */
	public boolean putElement(K key, E element, boolean allowNewKeys)
	{
		Collection<E> elements = get(key);
		boolean status;
		if (elements == null)
		{
			
			if (allowNewKeys)
			{
				elements = factory.newCollectionInstance();
				
				put(key, elements);
				status = true;
			}
			else
			{
				status = false;
			}
		}
		else
			status = true;
		
		if (status)
		{
			status = elements.add(element);
			if (status)
				entryCount++;
		}
		return status;
	}

	/***
	 * Import all the elements of the given map
	 * @param keyMap
	 */
	public void importAllElements(Map<K, Iterable<E>> keyMap)
	{
		for (Entry<K, Iterable<E>> entry : keyMap.entrySet())
		{
			putAllElements(entry.getKey(),entry.getValue());
		}
	}

	public void putAllElements(K key, Iterable<E> values) {
		for (E element : values)
			putElement(key, element);
	}


	public void putElementUnique(K key, E element) {
		// Removing the element from every key first leaves it only under key, provided each
		// collection holds at most one equal copy.
		removeFromAll(element);
		putElement(key, element);
	}

	public void removeFromAll(E value) {
		for (Entry<K, Collection<E>> entry : entrySet()) {
			boolean status = entry.getValue().remove(value);
			if (status)
				entryCount--;
		}
	}

	public K findKey(E value) {
		K result = null;
		for (Entry<K, Collection<E>> entry : entrySet()) {
			if (entry.getValue().contains(value)) {
				result = entry.getKey();
				break;
			}
		}
		return result;
	}
	public CollectionFactory<E> getFactory() {
		return factory;
	}
	public void setFactory(CollectionFactory<E> factory) {
		this.factory = factory;
	}

	public boolean containsElement(K keyName, E value) {
		Collection<E> elements = get(keyName);
		return elements != null && elements.contains(value);
	}
	
	@Override
	public String toString()
	{
		return ObjectFormatter.format(this);
	}
	@Override
	public void format(ObjectFormatter formatter) 
	{
		// Prints one attribute per key, whose value is the collection rendered by
		// containerToString, in HashMap iteration order.
		for (K keyName : this.keySet())
		{
			Collection<E> elements = this.get(keyName);
			String elementList = CollectionUtils.containerToString(elements);
			formatter.printAttribute(keyName.toString(),elementList);
		}
		
	}

}
