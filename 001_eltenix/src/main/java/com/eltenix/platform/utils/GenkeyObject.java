/*
 * Base for objects whose value is a byte encoding supplied by the subclass through getEncoding and
 * setEncoding. Equality, hashing, copying, Java externalization and the base64 text form all go
 * through that encoding. Two objects with equal bytes are therefore equal and hash alike, even
 * when they are different subclasses.
 */
package com.eltenix.platform.utils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;

public abstract class GenkeyObject extends NativeWrapperObject implements Externalizable, TextSerializable {
	
	public void assignTo(GenkeyObject object)
	{
		// Requires exactly the same class. Ownership of the native handle moves to the target, and
		// this object is left with handle 0.
		if (object.getClass() != getClass())		
			throw new GKRuntimeException("Invalid assignment of object handle");
		object.setHandle(getHandle());
		setHandle(0);
	}
	
	@Override
	public boolean equals(Object object) {
		if (object instanceof GenkeyObject)
			return equalsGenkeyObject((GenkeyObject)object);
		else return false;
	}
	
	boolean equalsGenkeyObject(GenkeyObject that) {
		byte[] data1 = getEncoding();
		byte[] data2 = that.getEncoding();		
		return Commons.arrayEquals(data1,data2);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(getEncoding());
	}
	
	public void copyFrom(GenkeyObject that)
	{
		if (that.getClass() != this.getClass())
			throw new SystemError("Type incompatible copy operation");
		byte[] encoding = that.getEncoding();
		setEncoding(encoding);
	}

	
	public GenkeyObject newCopy()
	{
		try {
			// newInstance needs an accessible no-argument constructor in the concrete subclass;
			// any failure, including one from copyFrom, is wrapped in SystemError.
			GenkeyObject object = getClass().newInstance();
			object.copyFrom(this);
			return object;
		} catch (Exception e)
		{
			throw new SystemError(e);
		}
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Reads the same framing that DataFormatUtils.writeByteArray writes in writeExternal, so
		// the two must stay matched.
		byte[] encoding = DataFormatUtils.readByteArray(in);
		setEncoding(encoding);		
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		byte[] data = getEncoding();
		DataFormatUtils.writeByteArray(data, out);
	}	
	
	protected GenkeyObject()
	{
		super();
	}
	
	public abstract void setEncoding(byte[] encoding);
	public abstract byte[] getEncoding();
	
	public String toBase64()
	{
		return Commons.base64Encode(getEncoding());
	}
	
	public void fromBase64(String text)
	{
		byte[] encoding = Commons.base64Decode(text);
		setEncoding(encoding);
	}
	
	@Override
	public void fromString(String text)
	{
		fromBase64(text);
	}
	
	@Override
	public String toString()
	{
		return toBase64();
	}
	
	
}
