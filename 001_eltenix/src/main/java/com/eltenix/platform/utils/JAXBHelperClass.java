/*
 * Caches one JAXBContext and one ManagedMarshallPool per class in static maps, each built the
 * first time that class is asked for. Callers borrow marshallers and unmarshallers from the pool
 * and hand them back through the release methods. If borrowing throws, a new instance is built
 * from the cached context instead. Any exception while handing one back is dropped.
 */
package com.eltenix.platform.utils;

import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.validation.Schema;

class JAXBHelperClass
{
	static Map<Class<? extends Object>,ManagedMarshallPool> 
		resourcePoolMap = CollectionUtils.newMap();
	
	static Map<Class<? extends Object>,JAXBContext> 
		contextMap = CollectionUtils.newMap();

	/**
	 * The first call for a class builds its context, and later calls return the same instance.
	 */
	public static JAXBContext getJAXBContext(Class<? extends Object> clazz) throws JAXBException {
		JAXBContext result = contextMap.get(clazz);
		if (result == null)
		{
			result = JAXBContext.newInstance(clazz);
			contextMap.put(clazz, result);
		}
		return result;
	}
	public static void releaseUnmarshaller(Class<? extends Object> clazz, Unmarshaller unmarshaller)
	{
		try 
		{
			getPool(clazz).unmarsallPool.returnObject(unmarshaller);
		} 
		catch (Exception e) {
		}
	}
	public static void releaseMarshaller(Class<? extends Object> clazz, Marshaller marshaller) 
	{
		try 
		{
			getPool(clazz).marsallPool.returnObject(marshaller);
		} 
		catch (Exception e) {
		}
	}

	public static Marshaller getMarshaller(Class<? extends Object> clazz) throws JAXBException 
	{
		JAXBContext context = getJAXBContext(clazz);
		Marshaller marshaller = context.createMarshaller();
		// Each fresh marshaller is set to indented output.
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		return marshaller;
	}

	public static Unmarshaller getPooledUnmarshaller(Class<? extends Object> clazz) throws JAXBException
	{
		try
		{
			return getPool(clazz).unmarsallPool.borrowObject();
		}
		catch (Exception exception)
		{
			// Any failure to borrow, of whatever exception type, falls back to an unpooled
			// unmarshaller built from the cached context.
			return getUnmarshaller(clazz);
		}
	}

	public static Marshaller getPooledMarshaller(Class<? extends Object> clazz) throws JAXBException
	{
		try
		{
			return getPool(clazz).marsallPool.borrowObject();
		}
		catch (Exception exception)
		{
			return getMarshaller(clazz);
		}
	}

	public static Unmarshaller getUnmarshaller(Class<? extends Object> clazz) throws JAXBException 
	{
		JAXBContext context = getJAXBContext(clazz);
		return context.createUnmarshaller();
	}
	public static Unmarshaller getUnmarshaller(Class<? extends Object> clazz, Schema schema) throws JAXBException 
	{
		JAXBContext context = getJAXBContext(clazz);
		Unmarshaller result = context.createUnmarshaller();
		// Content read through this unmarshaller is validated against the given schema.
		result.setSchema(schema);
		return result;
	}
	
	static ManagedMarshallPool getPool(Class<? extends Object> clazz)
	{
		// Uses the same lazy build-and-store pattern as getJAXBContext, keyed by class.
		ManagedMarshallPool result = resourcePoolMap.get(clazz);
		if (result == null)
		{
			result = new ManagedMarshallPool(clazz);
			resourcePoolMap.put(clazz, result);
		}
		return result;
	}
}
