package com.eltenix.afis.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for instanceScore complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="instanceScore">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="instanceId" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="modality" use="required" type="{}modalityType" />
 *       &lt;attribute name="score" use="required" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="likelihoodScore" use="required" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="matchInstanceId" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="equivalentFAR" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="equivalentFRR" type="{http://www.w3.org/2001/XMLSchema}double" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "instanceScore")
public class InspectInstanceScore {

    /**
     * Primitive int. A missing attribute leaves 0 on input, and output always writes a value, so 0
     * cannot be told apart from unset.
     */
    @XmlAttribute(name = "instanceId", required = true)
    protected int instanceId;
    /**
     * Null when the attribute is absent; a null value is not written.
     */
    @XmlAttribute(name = "modality", required = true)
    protected InspectModalityType modality;
    /**
     * score and likelihoodScore are primitive doubles. Both are always written, as 0.0 if never
     * set, and read back as 0.0 when missing.
     */
    @XmlAttribute(name = "score", required = true)
    protected double score;
    @XmlAttribute(name = "likelihoodScore", required = true)
    protected double likelihoodScore;
    /**
     * Same primitive rule as instanceId: unset reads as 0.
     */
    @XmlAttribute(name = "matchInstanceId", required = true)
    protected int matchInstanceId;
    /**
     * Boxed so absence can be represented: null means not given, and the attribute is then omitted
     * on output. The same holds for equivalentFRR.
     */
    @XmlAttribute(name = "equivalentFAR", required = false)
    protected Double equivalentFAR;
    @XmlAttribute(name = "equivalentFRR", required = false)
    protected Double equivalentFRR;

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
     * Gets the value of the matchInstanceId property.
     * 
     */
    public int getMatchInstanceId() {
        return matchInstanceId;
    }

    /**
     * Sets the value of the matchInstanceId property.
     * 
     */
    public void setMatchInstanceId(int value) {
        this.matchInstanceId = value;
    }

    /**
     * @return the equivalentFAR
     */
    public Double getEquivalentFAR() {
        // May be null; unboxing it into a double throws NullPointerException.
        return equivalentFAR;
    }

    /**
     * @param equivalentFAR
     *            the equivalentFAR to set
     */
    public void setEquivalentFAR(Double equivalentFAR) {
        this.equivalentFAR = equivalentFAR;
    }

    /**
     * @return the equivalentFRR
     */
    public Double getEquivalentFRR() {
        // May be null, as with getEquivalentFAR.
        return equivalentFRR;
    }

    /**
     * @param equivalentFRR
     *            the equivalentFRR to set
     */
    public void setEquivalentFRR(Double equivalentFRR) {
        this.equivalentFRR = equivalentFRR;
    }

}
