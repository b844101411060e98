/*
 * Models an identifier as a local ID plus a domain name, written externally as the local ID, the
 * separator and then the domain. Formatting joins the two parts with the shared static separator.
 * Parsing splits on it and accepts only exactly two tokens. The static helpers build on valueOf to
 * qualify bare IDs with a default domain or to extract either part. Because the separator is a
 * mutable static, changing it affects formatting and parsing everywhere at once.
 */
package com.eltenix.partner.biographic;

import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.StringUtils;

import java.util.List;

public class BiographicIdentifier {	
	/**
	 * Shared by every instance and static helper. Set it before IDs are formatted or parsed, since
	 * strings built with the old separator will no longer split.
	 */
	static String nameSeparator = "@";
	public static void setNameSeparator(String sep){
		nameSeparator = sep;
	}
 
	String domainName;
	String localID;
	
	private BiographicIdentifier(){}
	
	public BiographicIdentifier(String localID, String domainName){
		setLocalID(localID);
		setDomainName(domainName);
	}
	
	public String getDomainName() { return domainName; }
	public void setDomainName(String domainName) { this.domainName = domainName; }
	public String getLocalID() { return localID; }
	public void setLocalID(String localID) { this.localID = localID; }
	public String getExternalID(){ return formatExternalID(getLocalID(),getDomainName());}
	public void setExternalID(String externalId){ parseExternalID(externalId,this);}
	public void parseValue(String value) { parseExternalID(value,this); }
	
	/// STATIC METHODS
	
	public static String resolveExternalID(String biographicID,String domainName){
		// Only an ID without the separator is qualified. With domain "dept", "123" becomes
		// "123@dept", while "123@other" and input that StringUtils treats as null come back
		// unchanged.
		String resolved = biographicID;
		if(!StringUtils.isNullString(biographicID) && biographicID.indexOf(nameSeparator) == -1)
			resolved = formatExternalID(biographicID,domainName);
		return resolved;
	}
	
	public static boolean isQualifiedIdentifier(String biographicIdentifier){
		return !StringUtils.isNullString(biographicIdentifier) && biographicIdentifier.indexOf(nameSeparator) != -1;
	}
	
	public static BiographicIdentifier resolveExternalIdentifier(String biographicID,String domainName){
		BiographicIdentifier resolved = BiographicIdentifier.valueOf(biographicID); 
		// Falls back to the raw ID paired with the given domain whenever the string does not split
		// into exactly two tokens.
		if(resolved == null )
			resolved = new BiographicIdentifier(biographicID, domainName);
		
		return resolved;
	}
	
	static String formatExternalID(String biographicID,String domainName){
		return new StringBuffer().append(biographicID).append(nameSeparator).append(domainName).toString();
	}
	
	public static BiographicIdentifier valueOf(String externalId){
		BiographicIdentifier value = new BiographicIdentifier();
		// Returns null rather than a partly filled object when parsing fails.
		if(!parseExternalID(externalId,value))
			value = null;
		return value; 
	}
	
	public static String domainOf(String externalId){
		BiographicIdentifier value = valueOf(externalId);
		return  (value == null ) ?  null : value.getDomainName();
	}
	/**
	 * Unlike domainOf, an unparseable ID is returned whole, as if it were already local.
	 */
	public static String localIDOf(String externalId){
		BiographicIdentifier value = valueOf(externalId);
		return  (value == null ) ?  externalId : value.getLocalID();
	}
	
	static boolean parseExternalID(String externalID,BiographicIdentifier biographicIdentifier){
		List<String> tokens = Commons.getTokens(externalID,nameSeparator);
		// Any token count other than two leaves the target unchanged and reports false.
		boolean parseOK = ( tokens.size() == 2 );
		if(parseOK){
			biographicIdentifier.setLocalID(tokens.get(0));
			biographicIdentifier.setDomainName(tokens.get(1));
		}
 		return parseOK;
	}
}
