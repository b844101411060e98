/*
 * Wraps a native anonymous fusion reference handle, with nearly every accessor implemented in
 * native code. The Java side only converts the generation mode from its native ordinal and hands
 * the serialized bytes to ImageContextSDK to get a printable state.
 */
package com.eltenix.abisclient.verification;

import com.eltenix.abisclient.ImageContextSDK;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.NativeWrapperObject;

public class AnonymousFusionReference extends NativeWrapperObject {

	public AnonymousFusionReference() {		
	}
	
	/**
	 * Loads the given serialized bytes into the native object through setData.
	 */
	public AnonymousFusionReference(byte [] data) {
		setData(data);
	}

	
	public native byte[] getData();
	public native void setData(byte[] data);
	public native void setBiographicID(long id);
	public native long getBiographicID();
	public native void setPayload(byte[] payload);
	public native byte[] getPayload();
	public native int[] getFingers();
	public native boolean hasSigningKey();
	public native boolean hasCardSignKey();
	public native long getEncodingVersion();
	public native int getAlgorithmVersion();
	private native int getBiohashModeValue();
	/**
	 * Values outside the enum's ordinals fall back to BioHASHCompactPlusMode.
	 */
	public VerificationEnums.BioHASHGenerationMode getGenerationMode() {
		int value= getBiohashModeValue();
		return VerificationEnums.BioHASHGenerationMode.fromOrdinal(value);
	}
	
	public native void addCardSignKey(byte[] keyBytes);
	
	public String printReferenceState() {
		// The printout is labelled with the class's short name.
		return ImageContextSDK.printReferenceState(getData(),Commons.classShortName(this));
	}
	
	public native boolean isLegacy();

	/**
	 * Initialize the native handle
	 */
	@Override
	protected native void initHandle();
	
	/**
	 * clean up the native handle
	 */
	@Override
	protected native void closeHandle();
	
	
}
