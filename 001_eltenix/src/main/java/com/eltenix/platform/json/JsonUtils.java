package com.eltenix.platform.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal container for Jackson object-mapping utility methods.
 * 
 *
 */
public class JsonUtils {
	static Logger logger = LoggerFactory.getLogger(JsonUtils.class);
	/**
	 * Process-wide default read by the overloads that take no allowNull flag. getMapper() with no
	 * argument ignores it and always keeps nulls.
	 */
	static boolean DefaultAllowNull=false;

	
	
	/**
	 * Get the default allow-null flag
	 * @return
	 */
	public static boolean isDefaultAllowNull() {
	
		return DefaultAllowNull;
	}
	
	/**
	 * Set whether null fields are included in serialized output by default.
	 * @param defaultAllowNull
	 */
	public static void setDefaultAllowNull(boolean defaultAllowNull) {
		DefaultAllowNull = defaultAllowNull;
	}



	/**
	 * Exception-safe json serialization
	 * @param object
	 * @return
	 */
	public static String jsonMarshallPretty(Object object) {
		return jsonMarshallPretty(object,DefaultAllowNull);
	}
	/**
	 * Exception-safe json serialization
	 * @param object
	 * @return
	 */
	public static String jsonMarshallPretty(Object object, boolean allowNull) {
		String result;
		try {
			// Failures are logged with the object's toString and reported by returning null, so
			// callers must check for null.
			result = getMapper(allowNull).writerWithDefaultPrettyPrinter().writeValueAsString(object);
		} catch (Exception e) {
			logger.error("Failure on JSON marshall call for "+object, e);
			result=null;
		}
		return result;
	}

	public static String jsonMarshall(Object object) {
		return jsonMarshall(object,DefaultAllowNull);
	}
	
	/**
	 * Exception-safe json serialization
	 * @param object
	 * @return
	 */
	public static String jsonMarshall(Object object, boolean allowNull) {
		String result;
		try {
			result = getMapper(allowNull).writeValueAsString(object);
		} catch (Exception e) {
			logger.error("Failure on JSON marshall call for "+object, e);
			result=null;
		}
		return result;
	}

	public static String marshallStrict(Object object) throws JsonProcessingException {
		return marshallStrict(object,isDefaultAllowNull());
	}

	public static String marshallStrict(Object object, boolean allowNull) throws JsonProcessingException {
		return getMapper(allowNull).writeValueAsString(object);
	}

	/**
	 * Strict json deserialization; failures are thrown
	 * @param jsonText
	 * @return
	 */
	public static <T> T unmarshallStrict(Class<T> clazz, String jsonText) throws JsonParseException, JsonMappingException, IOException {
		// getMapper() always allows nulls, but inclusion only affects writing, so reading is
		// unchanged.
		return getMapper().readValue(jsonText, clazz);
	}

	/**
	 * Exception-safe json deserialization
	 * @param jsonText
	 * @return
	 */
	public static <T> T jsonUnmarshall(Class<T> clazz, String jsonText) {
		T result;
		try {
			result = getMapper().readValue(jsonText, clazz);
		} catch (Exception e) {
			logger.error("Failure on JSON unmarshall call for "+jsonText, e);
			result=null;
		}
		return result;
	}

	/**
	 * Get the object mapper configured for general serialization use
	 * @return
	 */
	public static ObjectMapper getMapper() {
		return getMapper(true);
	}
	
	/**
	 * Get the object mapper configured for general serialization use
	 * @return
	 */
	public static ObjectMapper getMapper(boolean allowNull) {
		// A new mapper on each call, so configuration never carries over between calls.
		ObjectMapper mapper = new ObjectMapper();
		if (!allowNull) {
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		}
		return mapper;
	}
	
	/**
	 * Create a json deep copy of the given object
	 * @param object
	 * @return
	 */
	public static Object jsonCopy(Object object) {
		// Uses the default null rule and the input's runtime class. A null object throws here, and
		// a failed round trip returns null. Fields Jackson cannot write and read back are lost.
		String jsonText = jsonMarshall(object);
		Object readback = jsonUnmarshall(object.getClass(), jsonText);
		return readback;
	}

	/**
	 * Create a json deep copy of the given object
	 * @param object
	 * @return
	 */
	public static <T> T jsonCopy(Object object, Class<T> clazz) {
		// The target class may differ from the source; only properties Jackson can map between the
		// two survive.
		String jsonText = jsonMarshall(object);
		T readback = jsonUnmarshall(clazz, jsonText);
		return readback;
	}


}
