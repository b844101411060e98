/*
 * Holds one named attribute value with an optional format string, keeping the value as a plain
 * Object and converting it on demand. getBytes casts it to a byte array, while the other typed
 * getters parse its toString text.
 */
package com.eltenix.partner.biographic;

import com.eltenix.platform.utils.DateUtils;

import java.util.Date;

public class BiographicAttribute{
	String attribute;
	Object  value;
	String format;
	
	public BiographicAttribute(){
		
	}
	public BiographicAttribute(String attribute,Object Value,String format){
		setAttribute(attribute);
		setFormat(format);
		setObjectValue(Value);
	}
	/**
	 * Copies by reading the source's getters, so both objects refer to the same value object.
	 */
	public BiographicAttribute(BiographicAttribute attribute){
		this(attribute.getAttribute(),attribute.getObjectValue(),attribute.getFormat());
	}
	public String getAttribute() {
		return attribute;
	}
	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}
	
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	
	public Object getObjectValue(){
		return value;
	}
	
	public void setObjectValue(Object value){
		this.value = value;
	}
	public byte[] getBytes() {
		return (byte[]) value;
	}
	
	public String getTextValue() {
		// A null value throws NullPointerException here, and so in every text-based getter below.
		return value.toString();
	}
	public long getLongValue() {
		return Long.parseLong(getTextValue());
	}
	
	/**
	 * The text is parsed as an int, so "3000000000" throws NumberFormatException even though the
	 * result is widened to long.
	 */
	public long getIntValue() {
		return Integer.parseInt(getTextValue());
	}

	public Date getDateValue() {
		return DateUtils.parseDate(getTextValue());
	}
}
