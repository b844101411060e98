package com.eltenix.platform.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * PropertyMap --- this is a properties class which facilitates the serialization 
 * and deserialization of intrinsic types, dates as well as arrays of bytes.
 * As such the light-weight {@link Properties} abstraction is especially
 * useful in business processing.
 * <p>
 * The class extends Properties.
 */
public class PropertyMap extends Properties implements TextSerializable, FormattedObject {

	private static final long serialVersionUID = 1L;

		
	/**
	 * Construct an empty PropertyObject
	 */
	public PropertyMap() {
	}
	/**
	 * Construct and import from an existing property map or HashMap
	 * 
	 * @param props
	 */
	public PropertyMap(Map<? extends Object,? extends Object> props) {
		// Every key and value is copied through importMap, so the new map holds only the text form
		// of each entry.
		importMap(props);
	}
	/**
	 * Import a Java HashMap or {@link Properties} Map into a PropertyObject.
	 * This also takes care of importing a java {@link Properties} object.
	 * <p>
	 * A {@link PropertyMap} amounts to a string / string map as well.
	 * 
	 * @param map
	 */
	public <K,V> void importMap(Map<K,V> map) {
		for (Map.Entry<K,V> e : map.entrySet()) {
			// Keys and values are stored as their toString text, which turns any map into a
			// string-to-string map. A null key or null value throws NullPointerException here.
			setProperty(e.getKey().toString(), e.getValue().toString());
		}		
	}
	/**
	 * Get a String Property
	 * @param property
	 * @return
	 */
	public String getPropertyString(String property) {
		return getProperty(property);
	}
	/**
	 * Set a String Property
	 * @param property
	 * @param value
	 */
	public void setPropertyString(String property, String value) {
		setProperty(property, value);
	}
	/**
	 * Set a Property from the string form of an object.
	 * 
	 * @param property
	 * @param object
	 */
	public void setPropertyObject(String property, Object object) {
		setProperty(property, StringUtils.asString(object));
	}
	/**
	 * Initialise the supplied object from the text of a property
	 * 
	 * @param property
	 * @param object
	 */	
	public void getPropertyObject(String property, TextSerializable object) {
		String value = getProperty(property);
		object.fromString(value);
	}
	/**
	 * Set a number of intrinsic value type
	 * 
	 * @param property
	 * @param number
	 */	
	public void setPropertyNumber(String property, Number number) {
		setProperty(property, number.toString());
	}
	/**
	 * read a long property value from the property object
	 * @param property
	 * @return
	 */
	public long getPropertyLong(String property) {
		String value = getProperty(property);
		// A missing property gives null, which Long.parseLong rejects with NumberFormatException.
		// There is no default value.
		return Long.parseLong(value);
	}
	/**
	 * read a int property value from the property object
	 * @param property
	 * @return
	 */
	public int getPropertyInt(String property) {
		String value = getProperty(property);
		// A missing or non-numeric property throws NumberFormatException.
		return Integer.parseInt(value);
	}
	public double getPropertyDouble(String property) {
		String value = getProperty(property);
		// A missing property throws NullPointerException from Double.parseDouble. Unparseable text
		// throws NumberFormatException.
		return Double.parseDouble(value);
	}
	/**
	 * Store a date value as a long time value
	 * 
	 * @param property
	 * @param date
	 */
	public void setPropertyDate(String property, Date date) {
		// The date is stored as epoch milliseconds, so getPropertyDate returns the exact same
		// instant whatever the time zone.
		setPropertyNumber(property, date.getTime());
	}
	/**
	 * get a date value as a long time value
	 * 
	 * @param property
	 * @return
	 */
	public Date getPropertyDate(String property) {
		long timeStamp = getPropertyLong(property);
		return new Date(timeStamp);
	}
	/**
	 * Set a Date value as a formatted date string
	 * 
	 * @param property
	 * @param date
	 */
	public void setPropertyDateString(String property, Date date) {
		// This pattern keeps whole seconds only and uses the default time zone. The month is not
		// zero-padded: 5 March 2021 14:07:09 becomes "05-3-2021 14:07:09". Milliseconds are lost
		// on the round trip.
		DateFormat df = new SimpleDateFormat("dd-M-yyyy HH:mm:ss");
		String text = df.format(date);
		setProperty(property, text);
	}
	/**
	 * Return a date object which is represented in a date string based format
	 * 
	 * @param property
	 * @return
	 */
	public Date getPropertyDateString(String property) {
		// Any failure, including a missing property or text in another pattern, returns null
		// instead of throwing.
		try {
			String dateString = getProperty(property);
			DateFormat df = new SimpleDateFormat("dd-M-yyyy HH:mm:ss");
			return df.parse(dateString);
		}
		catch (Exception e) {
			return null;
		}
	}
	/**
	 * Save an array of bytes as a based 64 coded string
	 * 
	 * @param propertyName
	 * @param data
	 */
	public void setPropertyBytes(String propertyName, byte[] data) {
		String b64Text = Commons.base64Encode(data);
		setProperty(propertyName, b64Text);
	}
	/**
	 * Get an array of bytes from a base-64 text property
	 * @param propertyName
	 * @return
	 */
	public byte[] getPropertyBytes(String propertyName) {
		String b64Text = getProperty(propertyName);
		try {
			// A missing property returns null. Decoding failures are rethrown unchecked as
			// GKRuntimeException.
			return (b64Text != null) ? Commons.base64Decode(b64Text) : null;
		}
		catch (Exception e) {
			throw new GKRuntimeException(e);
		}
	}
	/**
	 * Get a boolean value for a given property name
	 * 
	 * @param propertyName
	 * @return
	 */
	public boolean getPropertyBoolean(String propertyName) {
		return getPropertyBoolean(propertyName, false);
	}
	/**
	 * Get the boolean value for a specified property name
	 * 
	 * @param propertyName
	 * @param defaultValue
	 * @return
	 */
	public boolean getPropertyBoolean(String propertyName, boolean defaultValue) {
		String value = getProperty(propertyName);
		// The default applies only when the property is absent. Present text other than "true" (in
		// any case) reads as false.
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}
	/**
	 * Store a boolean value as relates to the specified property name
	 * @param propertyName
	 * @param active
	 */
	public void setPropertyBoolean(String propertyName, Boolean active) {
		setProperty(propertyName, active.toString());
	}
	/**
	 * Save the properties file to disk
	 * 
	 * @param fileName
	 * @throws IOException
	 */
	public void saveToFile(String fileName) throws IOException {
		FileOutputStream fos = new FileOutputStream(fileName);
		// Properties.store still writes its own timestamp comment line after the empty comment.
		super.store(fos, "");
		fos.close();
	}
	/*
	 * Load Properties from a disk file
	 */
	public void loadFromFile(String fileName) throws IOException {
		FileInputStream fis = new FileInputStream(fileName);
		super.load(fis);
		fis.close();
	}
	/**
	 * Intialise the properties from a serialized string
	 */
	@Override
	public void fromString(String text) {

		// Existing entries are not cleared. Parsed attributes are added, and those with the same
		// key overwrite earlier values.
		ObjectParser parser = new ObjectParser();
		parser.initialiseFromString(text);
		parser.setSkipBlankLines(true);
		
		while (!parser.eof()) {
			ObjectParser.AttributeValue value = parser.readNextAttribute();
			put(value.getAttribute(), value.getValue());
		}
	}
	/** 
	 * Serialize the property object as a string
	 */	
	@Override
	public String toString() {
		return ObjectFormatter.format(this);
	}
	/**
	 * Interface for partial formatting of object
	 */
	public void format(ObjectFormatter formatter) {
		@SuppressWarnings("unchecked")
		Set<Object> propertyKeys = keySet();
		for (Object key : propertyKeys) {
			// Keys come out in hash order, not insertion or sorted order.
			String value = getPropertyString(key.toString());
			formatter.printAttribute(key.toString(), value);
		}

	}
}
