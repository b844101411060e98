package com.eltenix.platform.utils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/***
 * JAXBSerializer provides a serialized form for JAXB objects.
 * 
 * The class name is written ahead of the XML content so that the
 * object type can be resolved when reading it back.
 *
 * @param <T> Java Class representation of the JAXB annotated xml/java object
 */
public class JAXBSerializer<T> implements ExternalData,Externalizable 
{
	T object;

	public JAXBSerializer()
	{
		this((T) null);
	}
	public JAXBSerializer(T object) {
		set(object);
	}
	public T get() {
		return object;
	}
	public void set(T object) {
		this.object = object;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		writeExternalData(out);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException 
	{
		readExternalData(in);
	}
	
	/**
	 * The class name goes first so readExternalData can resolve the type. A null object ends in
	 * GKRuntimeException when its class is read.
	 */
	@Override
	public void writeExternalData(DataOutput output) throws IOException {
		try
		{
			String xmlContent = JAXBMarshallUtils.marshallXML2(get());
			String className = get().getClass().getName();
			EncodingUtils.encodeString(output, className,true);
			EncodingUtils.encodeString(output, xmlContent,true);
		}
		catch (Exception e)
		{
			throw new GKRuntimeException(e);
		}
	}
	@Override
	public void readExternalData(DataInput input) throws IOException
	{
		try
		{
			String className = EncodingUtils.decodeString(input,true);
			// The class is loaded without initialisation. It must carry a JAXB annotation before
			// any XML is unmarshalled into it.
			Class<?> resolved = Class.forName(className, false, JAXBSerializer.class.getClassLoader());
			if (!JAXBMarshallUtils.supportsXmlMarshalling(resolved))
				throw new InvalidClassException(className, "not a JAXB annotated class");
			@SuppressWarnings("unchecked")
			Class<T> clazz = (Class<T>) resolved;
			// Fields are read in the order they were written: class name, then XML.
			String xmlContent = EncodingUtils.decodeString(input,true);
			this.object = JAXBMarshallUtils.unmarshallXML2(clazz, xmlContent);
		}
		catch (Exception e)
		{
			throw new GKRuntimeException(e);
		}
	}
}
