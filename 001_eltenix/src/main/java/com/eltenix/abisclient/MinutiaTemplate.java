/*
 * Wraps a native minutia template handle: an ISO byte encoding is decoded into it or encoded from
 * it, and the count, size, quality and individual minutiae are read from the native side.
 */
package com.eltenix.abisclient;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.NativeWrapperObject;

import java.util.List;

public class MinutiaTemplate extends NativeWrapperObject {
	
	List<Minutia> minutiaVector = null;
	
	public native int getMinutiaCount();
	public native int getWidth();
	public native int getHeight();
	public native int getQuality();
	
	public MinutiaTemplate() {
		
	}
	
	public MinutiaTemplate(byte[] isoData) {
		decodeISO(isoData);
	}
	
	public native void decodeISO(byte[] isoData);
	
	public native byte[] encodeISO();
	protected native void initHandle();
	protected native void closeHandle();
	
	private void loadMinutia() {
	}
	
	/**
	 * Builds a new list on each call by asking the native side for each minutia from index 0 up to
	 * getMinutiaCount minus one; the count is read again on every pass.
	 */
	public List<Minutia> getMinutiaVector() {
		List<Minutia> result = CollectionUtils.newList(new Minutia[0]);
		for (int i = 0; i < getMinutiaCount(); i++) {
			Minutia minutia = getMinutiaAt(i);
			result.add(minutia);
		}
		return result;
	}

	public native String toString();
	
	private native Minutia getMinutiaAt(int i);
	
}
