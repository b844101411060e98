/*
 * Gives objects a name, which defaults to the short class name, and a text form: toString returns
 * that name, or, when verbose, a formatted dump for subclasses that implement FormattedObject.
 */
package com.eltenix.platform.utils;

public class AbstractNamedObject implements NamedObject {
	
	String name = null;
	boolean verbose = true;
	boolean useVerboseHeader = true;

	/**
	 * The no-argument form turns the header on, unlike the single-argument form, which turns it
	 * off.
	 */
	public AbstractNamedObject() {
		this(true,true);
	}
	
	public AbstractNamedObject(boolean isVerbose) {
		this(isVerbose,false);
	}
	

	public AbstractNamedObject(boolean isVerbose, boolean isVerboseHeader) {
		setVerbose(isVerbose);
		setUseVerboseHeader(isVerboseHeader);
	}

	
	/**
	 * Computed once and cached; after setName(null) the next call recomputes the default.
	 */
	public String getName() {
		if (name == null) {
			name = Commons.classShortName(this);
		}
		return name;
	}

	
	public void setName(String name) {
		this.name = name;
	}

	public String toString() {
		return ! isVerbose() ?  getShortName() : getFormattedName();
	}

	public String getShortName() {		
		return getName();
	}

	
	/**
	 * Subclasses that are not FormattedObject get only the short name, even when verbose.
	 */
	public String getFormattedName() {
		return this instanceof FormattedObject ? 
				toString((FormattedObject)this, useVerboseHeader ? getShortName() : null) 
				:
				getShortName();
		
	}
	/**
	 * A non-null header is printed before the object's own format output.
	 */
	public static String toString(FormattedObject formattedObject, String header) {
		ObjectFormatter formatter = new ObjectFormatter();
		if (header != null) {
			formatter.printHeader(header);
		}
		formattedObject.format(formatter);
		return formatter.toString();
	}

	public boolean isVerbose() {
		return verbose;
	}

	
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public boolean isUseVerboseHeader() {
		return useVerboseHeader;
	}

	public void setUseVerboseHeader(boolean useVerboseHeader) {
		this.useVerboseHeader = useVerboseHeader;
	}	

}
