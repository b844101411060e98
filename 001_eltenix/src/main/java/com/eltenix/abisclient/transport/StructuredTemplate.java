package com.eltenix.abisclient.transport;

import com.eltenix.abisclient.ABISClientObject;
import com.eltenix.abisclient.MinutiaTemplate;
import com.eltenix.abisclient.ReferenceDataItem;

import java.util.List;

/**
 * Template view over encoded finger reference data. Both data constructors load the data right
 * after the empty constructor.
 */
public class StructuredTemplate extends ABISClientObject
{
    /**
     * Static conversion of a format name to its ABIS3 template name; it needs no instance.
     */
    static public native String asABIS3TemplateName(String format);
    public StructuredTemplate()
    {
    }
    
    public StructuredTemplate(ReferenceDataItem referenceDataItem)
    {
        this();
        setReferenceDataItem(referenceDataItem);
    }
    
    public StructuredTemplate(byte[] referenceData)
    {
        this();
        setReferenceData(referenceData);
    }
    
    /*
     * Load all template properties from
     * the specified reference data.
     * @param referenceData encoded reference data
     */
    public native void decodeFingerEnrollment(byte[] referenceData);

    /*
     * Load all template properties from
     * specified reference data item
     */
    public void setReferenceDataItem(ReferenceDataItem referenceDataItem)
    {
        // Unwraps the item and loads the template from its raw bytes, as the byte[] constructor
        // does.
        setReferenceData(referenceDataItem.getReferenceData());
    }
    
    private native void setReferenceData(byte[] referenceData);
    /*
     * Get a list of template algorithm names
     */
    public native List<String> getAlgorithms();
    
    /*
     * Get the binary data representing the template in the specified algorithm format.
     */
    public native byte[] getAlgorithmEncoding(String name); 

    /*
     * Get the fingerID that the template applies to.
     */
    public native int getFingerID();
    
    /*
     *  Returns the algorithm version used by the reference.
     */
    public native int getAlgorithmVersion();
    
    /*
     * Get the binary data representing the template in the specified algorithm format,
     * using ABIS3 template names.
     */
    public native byte[] getABIS3TemplateEncoding(String name); 

    /*
     *   Returns the ISO encoding of the minutia template.
     */
    public native byte[] getISOEncoding();
    
    /*
     * Returns a class representation of a minutiae template
     */
    public native MinutiaTemplate getMinutiaTemplate();
    
    public native void compactReference();
    
    @Override
    protected native void initHandle();
    @Override
    protected native void closeHandle();
    
    /*
     * Get a reference in a specified template algorithm format
     */
    public native byte[] getRawEncoding(String algorithm);
    
    
}
