/*
 * Converts JAXB-annotated objects to and from XML strings. marshallXML and unmarshallXML build a
 * new JAXBContext per call, while the "2" variants borrow from JAXBHelperClass's per-class pools
 * and must hand back what they borrow on every path. A class without XmlRootElement is wrapped in
 * a JAXBElement by getMarshallObject before marshalling, and xmlClone reads such content back by
 * naming the target type.
 */
package com.eltenix.platform.utils;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JAXBMarshallUtils {
	static Logger logger = LoggerFactory.getLogger(JAXBMarshallUtils.class);

	/**
	 * Holds schemas stored by registerSchema under each class's fully qualified name.
	 */
	static Map<String,Schema> schemaMap = new HashMap<String,Schema>();

	/***
	 * 
	 * @param object object to marshall
	 * @return formatted XML, or null if the object is null
	 * @throws JAXBException
	 */
	public static <T> String marshallXML(T object) throws JAXBException {
		if (object == null) {
			return null;
		}
		// Uses the runtime class, so a subclass instance is marshalled as that subclass rather
		// than as a declared supertype.
		@SuppressWarnings("unchecked")
		Class<T> clazz = (Class<T>) object.getClass();
		return marshallXML(clazz,object);
	}
	
	public static <T> String marshallXML(Class<T> clazz,T object) throws JAXBException {
		if (object == null) {
			return null;
		}
		
		// Builds a fresh context on every call, unlike marshallXML2, which goes through the cached
		// and pooled path.
		JAXBContext jbx = JAXBContext.newInstance(clazz);
		Marshaller marshaller = jbx.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		StringWriter wr = new StringWriter();
		
		Object marshallObject = getMarshallObject(clazz, object);
		marshaller.marshal(marshallObject, wr);
		
		
		return wr.toString();
	}
	public static <T> String marshallXML(T object, boolean throwOnError) {
		String result;
		try
		{
			// Takes the pooled path. With throwOnError false, a JAXBException is logged and the
			// result is null, the same value returned for a null object.
			result = marshallXML2(object);
		}
		catch (JAXBException e)
		{
			if (throwOnError)
				throw new GKRuntimeException(e);
			else
			{
				logger.error("Failure on XML marshall", e);
				result = null;
			}
		}
		return result;
	}
	
	/***
	 * 
	 * @param object object to marshall
	 * 
	 * alternative way to marshall that reuses pooled marshallers.
	 * @return XML content, or null if the object is null
	 * @throws JAXBException
	 */
	public static <T> String marshallXML2(T object) throws JAXBException 
	{
		if (object == null) {
			return null;
		}
		@SuppressWarnings("unchecked")
		Class<T> clazz = (Class<T>) object.getClass();
		return marshallXML2(clazz,object);
	}
	
	public static <T> String marshallXML2(Class<T> clazz,T object) throws JAXBException {
		
		// The finally block hands the marshaller back whether marshalling succeeds or throws.
		Marshaller marshaller = JAXBHelperClass.getPooledMarshaller(clazz);
		try
		{
			StringWriter wr = new StringWriter();
			Object marshallObject = getMarshallObject(clazz, object);
			marshaller.marshal(marshallObject, wr);
			return wr.toString();
		}
		finally
		{
			JAXBHelperClass.releaseMarshaller(clazz, marshaller);
		}
	}

	public static <T> Object getMarshallObject(Class<T> clazz, T object)
	{
		Object result;
		// A class with XmlRootElement carries its own element name, so it can be marshalled as it
		// is.
		if (hasXmlRootElement(clazz))
		{
			result = object;
		}
		else
		{
			// non-registered class: wrap it so xmlType objects without a root annotation can be marshalled
			QName q = new QName("uri", "local");
			// The fixed QName becomes the root element of the output, so reading such XML back
			// needs the target type given explicitly, as xmlClone does.
			JAXBElement<T> je = new JAXBElement<T>(q,
				clazz,
					object
				);
			result = je;
		}
		return result;
	}
	
	public static <T> T unmarshallXML(Class<T> clazz,String xmlContent) throws JAXBException
	{
		JAXBContext jbx = JAXBContext.newInstance(clazz);
		Unmarshaller unmarshaller = jbx.createUnmarshaller();
		StringReader reader = new StringReader(xmlContent);
		@SuppressWarnings("unchecked")
		T result = (T) unmarshaller.unmarshal(reader);
		return result;
	}
	public static <T> T unmarshallNotStrict(Class<T> clazz,String xmlContent) 
	{
		T result = null;
		try
		{
			// Any exception, checked or runtime, is logged together with the class and turned into
			// a null result.
			result = unmarshallXML2(clazz,xmlContent);
		}
		catch (Exception e)
		{
			logger.error("Failure to unmarshal content for {}",clazz,e);
		}
		return result;
	}
	public static <T> T unmarshallXML2(Class<T> clazz,String xmlContent) throws JAXBException 
	{
		Unmarshaller unmarshaller = JAXBHelperClass.getPooledUnmarshaller(clazz);
		// The released flag ensures the unmarshaller goes back to the pool exactly once: on
		// success, on JAXBException, or in finally for any other exception.
		boolean released = false;
		try
		{
			StringReader reader = new StringReader(xmlContent);
			@SuppressWarnings("unchecked")
			T result = (T) unmarshaller.unmarshal(reader);
			JAXBHelperClass.releaseUnmarshaller(clazz, unmarshaller);
			released = true;
			return result;
		}
		catch (JAXBException e)
		{
			JAXBHelperClass.releaseUnmarshaller(clazz, unmarshaller);
			released = true;
			throw e;
		}
		finally
		{
			if (!released)
				JAXBHelperClass.releaseUnmarshaller(clazz, unmarshaller);
		}
	}
	public static <T> boolean hasXmlRootElement(Class<T> clazz) 
	{
		XmlRootElement rootElement = clazz.getAnnotation(XmlRootElement.class);
		return rootElement != null;
	}
	public static <T> boolean supportsXmlMarshalling(Class<T> clazz) 
	{
		// This is wider than hasXmlRootElement: an XmlAccessorType annotation alone also counts.
		return clazz.getAnnotation(XmlRootElement.class) != null ||
			   clazz.getAnnotation(XmlAccessorType.class) != null;
	}
	public static void registerSchema(Class<?> clazz, Schema schema) 
	{
		schemaMap.put(clazz.getName(), schema);
	}
	@SuppressWarnings("unchecked")
	public static <T> T xmlClone(T request) throws JAXBException
	{
		/* we're creating a copy of the object via an XML round trip
		 * 
		 */
		String xmlContent = marshallXML2(request);
		Class<T> clazz = (Class<T>) request.getClass();
		// Root-annotated classes round-trip through the ordinary pooled unmarshal.
		if (hasXmlRootElement(clazz))
			return unmarshallXML2(clazz, xmlContent);
		Unmarshaller unmarshaller = JAXBHelperClass.getPooledUnmarshaller(clazz);
		try
		{
			// The wrapper's element name is bound to no class, so this declared-type unmarshal
			// reads the content as clazz, and getValue unwraps it.
			return unmarshaller.unmarshal(new StreamSource(new StringReader(xmlContent)), clazz).getValue();
		}
		finally
		{
			JAXBHelperClass.releaseUnmarshaller(clazz, unmarshaller);
		}
	}
}
