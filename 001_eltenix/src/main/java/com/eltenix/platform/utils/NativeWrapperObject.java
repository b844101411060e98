package com.eltenix.platform.utils;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NativeWrapperObject {

	Logger logger = LoggerFactory.getLogger(NativeWrapperObject.class);

	private long m_handle = 0;
	private long m_pointer = 0;

	/**
	 * protected no argument constructor
	 */
	protected NativeWrapperObject() {
		// Runs during superclass construction, before subclass field initialisers, so initHandle
		// must not rely on subclass fields.
		initHandle();
	}

	/**
	 * Initialise the handle
	 */
	protected abstract void initHandle();

	/**
	 * Close the handle
	 */
	protected abstract void closeHandle();

	/**
	 * release the handle
	 */
	protected synchronized void releaseHandle() {
		// A handle of 0 means there is nothing to close. m_handle is not reset here.
		if (m_handle != 0) {
			closeHandle();
		}
	}

	/**
	 * get the handle
	 */
	public long getHandle() {
		return m_handle;
	}

	/**
	 * set the handle
	 */
	protected void setHandle(long handle) {
		m_handle = handle;
	}

	/**
	 * Returns the current pointer to the object
	 */
	protected long getPointer() {
		return m_pointer;
	}

	/**
	 * set the pointer
	 */
	protected void setPointer(long pointer) {
		m_pointer = pointer;
	}

	@Override
	protected void finalize() throws Throwable {
		releaseHandle();
		super.finalize();
	}

	/**
	 * Make a list of handles for the set of objects
	 */
	public static long[] makeHandleList(Collection<NativeWrapperObject> nativeObjects) {
		int size = nativeObjects.size();
		long handles[] = new long[size];
		int ix = 0;
		// Handles follow the collection's iteration order.
		for (NativeWrapperObject object : nativeObjects) {
			handles[ix] = object.getHandle();
			ix++;
		}
		return handles;
	}

}
