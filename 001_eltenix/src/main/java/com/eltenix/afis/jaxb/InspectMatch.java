package com.eltenix.afis.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for match complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="match">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="instanceScores" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element ref="{}instanceScore" maxOccurs="unbounded"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *       &lt;attribute name="score" use="required" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="likelihoodScore" use="required" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="equivalentFAR" use="required" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="equivalentFRR" use="required" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="biographicId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="enrolmentId" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="enrolmentId2" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="verified" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="decision" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="duplicateSource" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "match")
@XmlType(name = "match", propOrder = { "instanceScores", "faceScore", "biographicScore", "irisScore" })
public class InspectMatch {

	// Element children are written in propOrder: instanceScores, then faceScore, biographicScore,
	// irisScore. A new element field must be added to propOrder, or building the JAXB context
	// fails.
	protected InspectMatch.InstanceScores instanceScores;
	// The boxed score fields map to optional elements by field name. Null is omitted on output and
	// stays null when the element is absent.
	protected Double faceScore;
	protected Double biographicScore;
	protected Double irisScore;
	
	// Not mapped to XML, so it is never written or read, and a freshly unmarshalled match starts
	// with false. It is package-private, so classes in this package can set it without going
	// through setScoreCorrected.
	@XmlTransient
	boolean corrected = false;
	
	// The four primitive attributes are always written, as 0.0 if never set, and read back as 0.0
	// when missing.
	@XmlAttribute(name = "score", required = true)
	protected double score;
	@XmlAttribute(name = "likelihoodScore", required = true)
	protected double likelihoodScore;
	@XmlAttribute(name = "equivalentFAR", required = true)
	protected double equivalentFAR;
	@XmlAttribute(name = "equivalentFRR", required = true)
	protected double equivalentFRR;
	@XmlAttribute(name = "biographicId")
	protected String biographicId;
	// Nothing here stops this from being null; marshalling then omits the attribute.
	@XmlAttribute(name = "enrolmentId", required = true)
	protected String enrolmentId;
	@XmlAttribute(name = "enrolmentId2")
	protected String enrolmentId2;
	// Boxed so there are three states: true, false, and absent (null).
	@XmlAttribute(name = "verified")
	protected Boolean verified;
	@XmlAttribute(name = "decision")
	protected String decision;
	@XmlAttribute(name = "duplicateSource")
	protected String duplicateSource;

	/**
	 * Gets the value of the instanceScores property.
	 * 
	 * @return possible object is {@link InspectMatch.InstanceScores }
	 * 
	 */
	public InstanceScores getInstanceScores() {
		// Null when the document had no instanceScores element.
		return instanceScores;
	}

	/**
	 * Sets the value of the instanceScores property.
	 * 
	 * @param value
	 *            allowed object is {@link InspectMatch.InstanceScores }
	 * 
	 */
	public void setInstanceScores(InstanceScores value) {
		this.instanceScores = value;
	}

	// Holds only in-memory state set by callers and is lost on a marshal and unmarshal round trip.
	public boolean isScoreCorrected() {
		return corrected;
	}

	public void setScoreCorrected(boolean corrected) {
		this.corrected = corrected;
	}

	/**
	 * @return the faceScore
	 */
	public Double getFaceScore() {
		return faceScore;
	}

	/**
	 * @param value
	 *            the faceScore to set
	 */
	public void setFaceScore(Double value) {

		this.faceScore = value;
	}

	/**
	 * @return the biographicScore
	 */
	public Double getBiographicScore() {
		return biographicScore;
	}

	/**
	 * @param value
	 *            the biographicScore to set
	 */
	public void setBiographicScore(Double value) {
		this.biographicScore = value;
	}

	/**
	 * @return the irisScore
	 */
	public Double getIrisScore() {
		return irisScore;
	}

	/**
	 * @param value
	 *            the irisScore to set
	 */
	public void setIrisScore(Double value) {
		this.irisScore = value;
	}

	/**
	 * Gets the value of the score property.
	 * 
	 */
	public double getScore() {
		return score;
	}

	/**
	 * Sets the value of the score property.
	 * 
	 */
	public void setScore(double value) {
		this.score = value;
	}

	/**
	 * Gets the value of the likelihoodScore property.
	 * 
	 */
	public double getLikelihoodScore() {
		return likelihoodScore;
	}

	/**
	 * Sets the value of the likelihoodScore property.
	 * 
	 */
	public void setLikelihoodScore(double value) {
		this.likelihoodScore = value;
	}

	/**
	 * Gets the value of the equivalentFAR property.
	 * 
	 */
	public double getEquivalentFAR() {
		return equivalentFAR;
	}

	/**
	 * Sets the value of the equivalentFAR property.
	 * 
	 */
	public void setEquivalentFAR(double value) {
		this.equivalentFAR = value;
	}

	/**
	 * Gets the value of the equivalentFRR property.
	 * 
	 */
	public double getEquivalentFRR() {
		return equivalentFRR;
	}

	/**
	 * Sets the value of the equivalentFRR property.
	 * 
	 */
	public void setEquivalentFRR(double value) {
		this.equivalentFRR = value;
	}

	/**
	 * Gets the value of the biographicId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getBiographicId() {
		return biographicId;
	}

	/**
	 * Sets the value of the biographicId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setBiographicId(String value) {
		this.biographicId = value;
	}

	/**
	 * Gets the value of the enrolmentId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEnrolmentId() {
		return enrolmentId;
	}

	/**
	 * Sets the value of the enrolmentId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setEnrolmentId(String value) {
		this.enrolmentId = value;
	}

	/**
	 * Gets the value of the enrolmentId2 property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEnrolmentId2() {
		return enrolmentId2;
	}

	/**
	 * Sets the value of the enrolmentId2 property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setEnrolmentId2(String value) {
		this.enrolmentId2 = value;
	}

	/**
	 * Gets the value of the verified property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isVerified() {
		// Returns the boxed value. Using it directly in a boolean condition throws
		// NullPointerException when the attribute was absent.
		return verified;
	}

	/**
	 * Sets the value of the verified property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setVerified(Boolean value) {
		this.verified = value;
	}

	/**
	 * Gets the value of the decision property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDecision() {
		return decision;
	}

	/**
	 * Sets the value of the decision property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDecision(String value) {
		this.decision = value;
	}

	/**
	 * Gets the value of the duplicateSource property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDuplicateSource() {
		return duplicateSource;
	}

	/**
	 * Sets the value of the duplicateSource property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDuplicateSource(String value) {
		this.duplicateSource = value;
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
	 *         &lt;element ref="{}instanceScore" maxOccurs="unbounded"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "instanceScore" })
	public static class InstanceScores {

		// Entries keep document order. An empty list still writes an empty instanceScores wrapper
		// whenever the wrapper object exists.
		@XmlElement(required = true)
		protected List<InspectInstanceScore> instanceScore;

		/**
		 * Gets the value of the instanceScore property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the instanceScore property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getInstanceScore().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link InspectInstanceScore }
		 * 
		 * 
		 */
		public List<InspectInstanceScore> getInstanceScore() {
			// Created lazily so the getter never returns null. With no setter, callers add through
			// the returned list.
			if (instanceScore == null) {
				instanceScore = new ArrayList<InspectInstanceScore>();
			}
			return this.instanceScore;
		}

	}

}
