package com.eltenix.partner.biographic;

import com.eltenix.abisclient.ImageBlob;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A serializable subject profile: name, gender, birth date and portrait, plus free-form named
 * attributes.
 */
public interface BiographicProfileRecord extends Serializable {
	
	public enum Gender {
		Male, Female, NonBinary, NotSpecified;
		/**
		 * "NotSpecified" is checked first, ignoring case, because its first letter 'n' would
		 * otherwise map to NonBinary. Other values map by first letter only, so "F" and "female"
		 * both give Female, and an unknown letter gives NotSpecified. A null or empty value
		 * throws.
		 */
		public static Gender parseValue(String value){
			if (value.equalsIgnoreCase(NotSpecified.name())) {
				return NotSpecified;
			}
			char ch = value.toLowerCase().charAt(0);
			return mapGenderType(ch);
		}

		private static Gender mapGenderType(char ch) {
			return 
				 ch == 'm'
				?Male
				:ch == 'f'
				?Female
				:ch == 'n'
				?NonBinary
				:NotSpecified
				;
		}
	}

	/**
	 * Standard attribute names.
	 */
	public static final String ATTRIBUTE_PORTRAIT   		= "portrait";
	public static final String ATTRIBUTE_DOCUMENT   		= "document";
	public static final String ATTRIBUTE_FIRST_NAME 		= "first_name";
	public static final String ATTRIBUTE_LAST_NAME  		= "last_name";
	public static final String ATTRIBUTE_GENDER     		= "gender";
	public static final String ATTRIBUTE_DOB        		= "date_of_birth";

	/**
	 * Format tags for binary content.
	 */
	public static final String FORMAT_JPEG 					= "jpeg";
	public static final String FORMAT_JAVA 					= "java";
	public static final String FORMAT_PDF  					= "pdf";
	public static final String FORMAT_BINARY 				= "binary";
	
	/**
	 * Format tags for scalar values.
	 */
	public static final String FORMAT_DATE 				    = "date";
	public static final String FORMAT_STRING 				= "string";
	public static final String FORMAT_INTEGER 				= "integer";
	public static final String FORMAT_LONG 					= "long";
	public static final String FORMAT_BOOLEAN 				= "boolean";
	
	/**
	 * Default format tags for binary values and for other values.
	 */
	public static final String FORMAT_BINARY_DEFAULT 	    = FORMAT_BINARY;
	public static final String FORMAT_VALUE_DEFAULT 	    = FORMAT_STRING;
	
	public static final String NULL_SUBJECT_ID              = "null";
	
	public abstract String getBiographicID();
	
	public abstract void setBiographicID(String biographicID);

	public abstract void setPortrait(ImageBlob portrait);

	public abstract ImageBlob getPortrait();

	public abstract String getDomainName();

	public abstract void setAttribute(String name, Object value);
	public abstract String getAttributeValue(String name);
	public abstract int getAttributeInt(String name);
	public abstract long getAttributeLong(String name);
	public abstract double getAttributeDouble(String name);
	public abstract boolean getAttributeBoolean(String name);
	public abstract byte[] getAttributeBytes(String name);
	public abstract Date getAttributeDate(String name);

	public abstract void setAttributeBytes(String name, byte[] value);

	public abstract void setAtributeBytes(String name, byte[] value,
			String format);

	public abstract String getFirstName();

	public abstract String getLastName();
	
	public abstract Date getDateOfBirth();

	public abstract String getGender();

	public abstract void setFirstName(String firstName);

	public abstract void setLastName(String lastName);
	
	public abstract void setDateOfBirth(Date dateOfBirth);
	public abstract void setGender(String gender);

	public abstract void setGenderType(Gender genderType);
	public abstract Gender getGenderType();

	public abstract List<BiographicAttribute> getBiographicAttributes();
	public abstract List<BiographicAttribute> getBinaryAttributes();
	public abstract boolean isNull();
}
