package com.eltenix.afis.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>
 * Java class for portraitImage complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="portraitImage">
 *   &lt;simpleContent>
 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>base64Binary">
 *       &lt;attribute name="format" type="{}formatType" />
 *     &lt;/extension>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "portraitImage", propOrder = { "value" })
public class InspectPortraitImage {

	// @XmlValue makes these bytes the element's base64 text content. The getter and setter share
	// the caller's array, so later changes to that array show up here.
	@XmlValue
	protected byte[] value;
	// Optional: null omits the attribute. The value must be one of the InspectFormatType
	// spellings, such as "JP2".
	@XmlAttribute(name = "format")
	protected InspectFormatType format;

	/**
	 * Gets the value of the value property.
	 * 
	 * @return possible object is byte[]
	 */
	public byte[] getValue() {
		return value;
	}

	/**
	 * Sets the value of the value property.
	 * 
	 * @param value
	 *            allowed object is byte[]
	 */
	public void setValue(byte[] value) {
		this.value = value;
	}

	/**
	 * Gets the value of the format property.
	 * 
	 * @return possible object is {@link InspectFormatType }
	 * 
	 */
	public InspectFormatType getFormat() {
		return format;
	}

	/**
	 * Sets the value of the format property.
	 * 
	 * @param value
	 *            allowed object is {@link InspectFormatType }
	 * 
	 */
	public void setFormat(InspectFormatType value) {
		this.format = value;
	}

}
