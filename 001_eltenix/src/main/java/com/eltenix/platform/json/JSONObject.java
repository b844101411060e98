package com.eltenix.platform.json;

/**
 * Adds utility methods to a class that makes it json-aware.
 * Implementations need to be serializable by Jackson.
 * 
 *
 */
public interface JSONObject {
	
	/**
	 * Get the JSON representation of this object as text.
	 * @return
	 */
	default public String toJSONString() {
		// Always omits null fields, whatever the JsonUtils default, and returns null if
		// serialization fails.
		return JsonUtils.jsonMarshallPretty(this, false);
	}

}
