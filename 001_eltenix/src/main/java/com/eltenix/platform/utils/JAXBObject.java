package com.eltenix.platform.utils;

import java.io.DataOutput;
import java.io.IOException;

/**
 * JAXBObject 
 * 
 * XML based serialization and copying for JAXB objects.
 *
 * @param <T>
 */
public interface JAXBObject<T> {
	
	/**
	 * Writes the XML form as a single string. Marshalling errors surface as GKRuntimeException.
	 */
	default void writeExternalData(DataOutput output) throws IOException
	{
		EncodingUtils.encodeString(output, asXmlString());
	}
	/**
	 * 
	 * @return the XML representation of this object
	 */
	default String asXmlString()
	{
		return JAXBMarshallUtils.marshallXML(this,true);
	}

	@SuppressWarnings("unchecked")
	default T xmlCopy()
	{
		String xmlContent = asXmlString();
		return (T) JAXBMarshallUtils.unmarshallNotStrict(this.getClass(), xmlContent);
	}
}
