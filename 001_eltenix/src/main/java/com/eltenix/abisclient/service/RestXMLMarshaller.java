/*
 * Defines the conversion of request objects to XML text and of XML back into a given response
 * class.
 */
package com.eltenix.abisclient.service;

public interface RestXMLMarshaller {
	public String requestToXML(Object request);

	public Object responseFromXML(String xml, Class<?> responseClass);
}
