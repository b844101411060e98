package com.eltenix.platform.utils;

/**
 * Reference is an indirection class which is used as a means of passing
 * references to values of different type in a fluent style, 
 * in Java code.
 */
public class Reference<E> implements Comparable<Reference<E>> {
	
	private E object = null;
	
	/**
	 * Create a reference object from nothing
	 * 
	 * @return
	 */
	public static <T> Reference<T> create() {
		return new Reference<T>();
	}
	/**
	 * Create a reference object holding an initial object
	 * 
	 * @param object
	 * @return
	 */
	public static <E> Reference<E> create(E object) {
		Reference<E> ref = Reference.<E>create();
		ref.set(object);
		return ref;
	}
	/**
	 * Is the reference empty
	 * 
	 * @return
	 */
	public boolean isNull() {
		// A reference that was never set and one set to null look the same.
		return object == null;
	}
	/**
	 * Clear the object holder
	 */
	public void reset() {
		object = null;
	}
	/**
	 * Generic Get Object
	 * 
	 * @return
	 */
	public Object getObject() {
		return object;
	}

	/**
	 * Generic Set Object
	 * 
	 * @param object
	 */
	public void setObject(E object) {
		this.object = object;
	}
	
	
	/**
	 * Set The Object As An E
	 * 
	 * @param object
	 */
	public void set(E object) {
		this.object = object;
	}
	
	/**
	 * Get The Object As An E
	 * 
	 * @return
	 */
	public E get() {
		return object;
	}
	/**
	 * Get an object that is an integer value
	 * 
	 * @return
	 */
	public int getInt() {
		// Any Number is accepted and narrowed by intValue. For example, a Long of 5000000000 gives
		// 705032704.
		Number ival = (Number)getObject();
		return ival.intValue();
	}

	/**
	 * Get an object that is a long value
	 * 
	 * @return
	 */
	public long getLong() {
		Number ival = (Number)getObject();
		return ival.longValue();
	}
	/**
	 * Get an object that is a double value
	 * 
	 * @return
	 */
	public double getDouble() {
		// The held object must be a Double exactly. An Integer throws ClassCastException, and an
		// empty reference throws NullPointerException on unboxing.
		Double dval = (Double)getObject();
		return dval;
	}
	/**
	 * Get an object that is a float value
	 * 
	 * @return
	 */
	public double getFloat() {
		Float fval = (Float)getObject();
		return fval;
	}
	/**
	 * Get an object that is a boolean value
	 * 
	 * @return
	 */
	public boolean getBoolean() {
		Boolean bval = (Boolean)getObject();
		return bval;
	}
	/**
	 * toString --- convert the object to a string
	 */
	public String toString() {
		// An empty reference throws NullPointerException here.
		return get().toString();
	}
	/**
	 * Set a boolean
	 * 
	 * @param value
	 */
	void setBoolean(boolean value) {
		setObject((E)new Boolean(value));
	}
	/**
	 * Set a double
	 * 
	 * @param value
	 */
	void setDouble(double value) {
		setObject((E)new Double(value));
	}
	/**
	 * Set an integer
	 * 
	 * @param value
	 */
	void setInt(int value) {
		setObject((E)new Integer(value));
	}
	/**
	 * Compare the objects of two references
	 */
	@Override
	public int compareTo(Reference<E> that) {
		return compareObjects(this.get(), that.get());
	}
	
	private int compareObjects(E e, E e2) {
		//
		// as a fallback, we calls the string compare
		//
		int result;
		// Only the first object's type picks the path. A Comparable is compared directly; anything
		// else is compared by its string form.
		if (e instanceof Comparable<?>) {
			result = ((Comparable<E>)e).compareTo(e2);
		}
		else {
			result = e.toString().compareTo(e2.toString());
		}
		return result;
	}
}
