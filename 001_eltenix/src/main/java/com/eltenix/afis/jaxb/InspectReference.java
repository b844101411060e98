package com.eltenix.afis.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for reference complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="reference">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="images" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element ref="{}image" maxOccurs="unbounded"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="templates" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element ref="{}template" maxOccurs="unbounded"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *       &lt;attribute name="instanceId" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="modality" use="required" type="{}modalityType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "reference", propOrder = { "images", "templates" })
public class InspectReference {

	// Both wrappers are optional children, written images first and then templates, per propOrder.
	// Null wrappers are omitted and read back as null.
	protected Images images;
	protected Templates templates;
	// Primitive int: a missing attribute reads as 0, and a value is always written.
	@XmlAttribute(name = "instanceId", required = true)
	protected int instanceId;
	// Null when absent. Values are read and written as the modality constant names FINGER, FACE
	// and IRIS.
	@XmlAttribute(name = "modality", required = true)
	protected InspectModalityType modality;

	/**
	 * Gets the value of the images property.
	 * 
	 * @return possible object is {@link Images }
	 * 
	 */
	public Images getImages() {
		// Null when no images element was present, so check it before calling getImage.
		return images;
	}

	/**
	 * Sets the value of the images property.
	 * 
	 * @param value
	 *            allowed object is {@link Images }
	 * 
	 */
	public void setImages(Images value) {
		this.images = value;
	}

	/**
	 * Gets the value of the templates property.
	 * 
	 * @return possible object is {@link Templates }
	 * 
	 */
	public Templates getTemplates() {
		// Null when no templates element was present, so check it before calling getTemplate.
		return templates;
	}

	/**
	 * Sets the value of the templates property.
	 * 
	 * @param value
	 *            allowed object is {@link Templates }
	 * 
	 */
	public void setTemplates(Templates value) {
		this.templates = value;
	}

	/**
	 * Gets the value of the instanceId property.
	 * 
	 */
	public int getInstanceId() {
		return instanceId;
	}

	/**
	 * Sets the value of the instanceId property.
	 * 
	 */
	public void setInstanceId(int value) {
		this.instanceId = value;
	}

	/**
	 * Gets the value of the modality property.
	 * 
	 * @return possible object is {@link InspectModalityType }
	 * 
	 */
	public InspectModalityType getModality() {
		return modality;
	}

	/**
	 * Sets the value of the modality property.
	 * 
	 * @param value
	 *            allowed object is {@link InspectModalityType }
	 * 
	 */
	public void setModality(InspectModalityType value) {
		this.modality = value;
	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 * <p>
	 * The following schema fragment specifies the expected content contained
	 * within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element ref="{}image" maxOccurs="unbounded"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "image" })
	public static class Images {

		// Entries keep document order, and the element name comes from the field name, "image". An
		// empty list still writes an empty images wrapper whenever the wrapper object exists.
		@XmlElement(required = true)
		protected List<InspectImage> image;

		/**
		 * Gets the value of the image property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the image property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getImage().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link InspectImage }
		 * 
		 * 
		 */
		public List<InspectImage> getImage() {
			// Created lazily so the getter never returns null. With no setter, callers populate
			// through the returned list.
			if (image == null) {
				image = new ArrayList<InspectImage>();
			}
			return this.image;
		}

	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 * <p>
	 * The following schema fragment specifies the expected content contained
	 * within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element ref="{}template" maxOccurs="unbounded"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "template" })
	public static class Templates {

		// Same rules as Images: document order is kept, the field name "template" is the element
		// name, and an empty list writes an empty wrapper.
		@XmlElement(required = true)
		protected List<InspectTemplate> template;

		/**
		 * Gets the value of the template property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the template property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getTemplate().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link InspectTemplate }
		 * 
		 * 
		 */
		public List<InspectTemplate> getTemplate() {
			// Created lazily, so this getter never returns null.
			if (template == null) {
				template = new ArrayList<InspectTemplate>();
			}
			return this.template;
		}

	}

}
