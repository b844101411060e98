package com.eltenix.abisclient.transport;

import com.eltenix.abisclient.ABISClientObject;
import com.eltenix.abisclient.ImageBlob;
import com.eltenix.abisclient.ImageData;
import com.eltenix.abisclient.ReferenceDataItem;

public class FingerEnrollmentReference extends ABISClientObject
{
    /*
     * Returns whether reference data is extracted automatically
     * from added images.
     */
    public native boolean isAutoExtract();
    // See above
    public native void setAutoExtract(boolean autoExtract);

    /*
     * Adds an encoded image to this reference.
     * @param imageData the encoded image
     * @param encoding the format of the image data
     * @param compressionRatio the compression ratio
     */
    public native void addImage(byte[] imageData, String encoding, int compressionRatio);

    /* Add an image given as image data.
     * @param imageData ImageData to add
     * @param format format to store the image in when encoding
     */
    public native void addImageData(ImageData imageData, String format);


    /* Adds encoded reference data to this reference.
     * @param referenceData the encoded reference data
     */
    private native void addReferenceData2(byte[] referenceData);

    /**
     * Only the raw encoded bytes of the item are passed on to the native side.
     */
    public void addReferenceData(ReferenceDataItem referenceData)
    {
        addReferenceData2(referenceData.getReferenceData());
    }

    /*
     * @return the encoded reference data
     */
    private native byte[] getReferenceData2();

    /**
     * Wraps whatever bytes the native side returns; no null check is made here.
     */
    public ReferenceDataItem getReferenceDataItem()
    {
        byte[] refData = getReferenceData2();
        return new ReferenceDataItem(refData);
    }

    /*
     * Get the StructuredTemplate for this reference.
     */
    public native StructuredTemplate getStructuredTemplate();

    // Create an empty enrollment reference.
    public FingerEnrollmentReference()
    {
        // The other constructors chain to this one first, so this call always runs before
        // setEncoding, setFingerID or setAutoExtract.
        super.getHandle();
    }
    
    // Create an enrollment reference from a prior encoding
    public FingerEnrollmentReference(byte[] encoding)
    {
        this();
        this.setEncoding(encoding);
    }

    /*
     * Create an empty enrollment reference for a finger
     */
    public FingerEnrollmentReference(int finger)
    {
        this();
        setFingerID(finger);
    }

    /**
     * The auto-extract flag is set after the finger ID, and before any image can be added by the
     * caller.
     */
    public FingerEnrollmentReference(int finger, boolean autoExtract)
    {
        this(finger);
        this.setAutoExtract(autoExtract);
    }

    /*
     * Sets the finger represented by this reference.
     * @param fingerID finger to set this reference as
     */
    public native void setFingerID(int fingerID);

    /*
     * Returns the finger that this reference represents.
     */
    public native int getFingerID();
    public native boolean hasImage();
    public native boolean hasReference();
    
    public native int getImageResolution();
    
    public native String getImageFormat();
    /*
     * Returns the encoded image data.
    */
    public native byte[] getImageEncoding();
    
    /**
     * Encoding and format are read by two separate native calls and paired into one blob.
     */
    public ImageBlob getImageBlob()
    {
        byte[] encoding = getImageEncoding();
        String format = getImageFormat();
        return new ImageBlob(encoding,format);
    }
    
    /*
     * Returns the image data, if any.
     */
    public native ImageData getImageData();

    /*
     * Returns the quality score of this reference.
     */
    public native int getQualityScore();

    /*
     *  Restores this reference from a prior binary encoding.
     *  @param encoding the encoded reference
     */
    @Override
    public native void setEncoding(byte[] encoding);

    /*
     * Get the binary encoding for this object.
     */
    @Override
    public native byte[] getEncoding();

    public native int getEncodingSize();

    /*
     * Releases the image data held by this reference.
     */
    public native void disposeImage();
    
   /**
    * Draws the minutia template of this reference.
    * @return the encoded image
    */
    public native byte[] drawMinutiaTemplate();
    
    @Override
    protected native void initHandle();
    @Override
    protected native void closeHandle();

    /**
     * Builds a new reference for the same finger ID, copying reference data and/or the image.
     * Other state, such as the auto-extract flag, is left at the defaults of a new reference. With
     * both flags false, only the finger ID is carried over.
     */
    public FingerEnrollmentReference clone(boolean includeReferences, boolean includeImages)
    {
    	FingerEnrollmentReference result = new FingerEnrollmentReference(this.getFingerID());
    	if(includeReferences)
    	{
    		// Reference data is copied as an encoded ReferenceDataItem.
    		result.addReferenceData(this.getReferenceDataItem());
    	}
    	if(includeImages)
    	{
    		// The image is re-added from decoded ImageData, using the source's current image
    		// format for encoding.
    		result.addImageData(this.getImageData(), this.getImageFormat());
    	}
    	return result;
    }
}
