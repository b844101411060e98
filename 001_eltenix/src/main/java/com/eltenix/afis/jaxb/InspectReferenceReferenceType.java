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
 * Java class for referenceReferenceType.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "referenceReferenceType", propOrder = { "templates" })
public class InspectReferenceReferenceType {

	// The field can still be null despite required; marshalling then leaves out the templates
	// element. Unlike InspectReference, this type has no images child.
	@XmlElement(required = true)
	protected Templates templates;
	// Primitive: a missing attribute reads as 0, and a value is always written.
	@XmlAttribute(name = "instanceId", required = true)
	protected int instanceId;
	@XmlAttribute(name = "modality", required = true)
	protected InspectModalityType modality;

	/**
	 * Gets the value of the templates property.
	 * 
	 * @return possible object is {@link Templates }
	 * 
	 */
	public Templates getTemplates() {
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
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "template" })
	public static class Templates {

		// Entries keep document order. An empty list writes an empty templates wrapper.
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
			// Created lazily so the getter never returns null. Add entries through the returned
			// list.
			if (template == null) {
				template = new ArrayList<InspectTemplate>();
			}
			return this.template;
		}

	}

}
