package com.eltenix.platform.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.GKRuntimeException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Read helpers over a Jackson node. Field lookups return the default only when the field is
 * absent; a field holding JSON null counts as present and is converted like any other value.
 */
public class JsonNodeWrapper implements Iterable<Map.Entry<String, JsonNode>>{
	
	JsonNode node;
	
	/**
	 * Initialize the wrapper
	 * @param jsonText
	 */
	public JsonNodeWrapper(String jsonText) {
		ObjectMapper mapper = new ObjectMapper();
		try {
			this.node = mapper.readTree(jsonText);
		} catch (Exception e) {
			// Parse failures, including malformed text, are rethrown unchecked as
			// GKRuntimeException.
			throw new GKRuntimeException(e);
		}

	}
	
	/**
	 * Initialize the wrapper from the provided node.
	 * @param node
	 */
	public JsonNodeWrapper(JsonNode node) {
		this.node=node;
	}

	
	
	/**
	 * Get a list of the direct children JSON-fields for this JSON-node.
	 * @return
	 */
	public List<String> getFieldNames() {
		List<String> result = CollectionUtils.newList();
		for (Map.Entry<String, JsonNode> field : this) {
			result.add(field.getKey());
		}
		return result;
	}

	@Override
	public Iterator<Map.Entry<String, JsonNode>> iterator() {
		// Jackson yields entries only for object nodes; for an array or scalar node the iteration
		// is empty.
		return node.fields();
	}
	
	
	/**
	 * Test if the node has the given field or any of the aliases.
	 * @param fieldName
	 * @param aliases
	 * @return
	 */
	public boolean has(String fieldName, String... aliases) {
		// The main field is checked first; with no aliases this is a plain has() call.
		boolean status = node.has(fieldName);
		if (!status) {
			for (String alias : aliases) {
				status = node.has(alias);
				if (status) {
					return status;
				}
			}
		}
		return status;
	}
	
	
	/**
	 * Get the JsonNode associated with given field or any of the aliases. That is, return the first non-null value (but by this rule, if there is a field-name value, that is what we return)
	 * @param aliases
	 * @return
	 */
	public JsonNode get(String fieldName, String... aliases) {
		// The main field wins even when an alias is also present. Aliases are tried in order, and
		// null is returned if none exists. An explicit JSON null comes back as a null node, not as
		// Java null.
		JsonNode result = node.get(fieldName);
		if (result!=null) {
			return result;
		}
		for (String alias: aliases) {
			result = node.get(alias);
			if (result!=null) {
				break;
			}
		}
		return result;
	}
	
	
	/**
	 * Get the child node value as an array of double
	 * @param fieldName
	 * @return
	 */
	public double[] getArrayDouble(String fieldName) {
		JsonNode child = node.get(fieldName);
		return child == null ? null : getArrayDouble(child);
	}
	/**
	 * Get the provided value as a double[]
	 * @param node
	 * @return
	 */
	public static double[] getArrayDouble(JsonNode node) {
		// No unwrapping here, unlike getDoubleArray: [[1,2]] gives a one-element array whose entry
		// converts to 0.0.
		double[] result = new double[node.size()];
		for (int ix = 0; ix < node.size(); ix++) {
			result[ix]=node.get(ix).asDouble();
		}
		return result;

	}

	/**
	 * Get the child node as an integer
	 * @param fieldName
	 * @return node value as integer, or null if not found
	 */
	public Integer getInt(String fieldName) {
		return getInt(fieldName, null);
	}
	
	/**
	 * Get the child node as an integer
	 * @param fieldName
	 * @return node value as integer, or the default if not found
	 */
	public Integer getInt(String fieldName, Number defVal) {
		Double value = getDouble(fieldName, defVal);
		// Conversion goes through double, so fractions truncate toward zero (2.9 gives 2, -2.9
		// gives -2). Values beyond int range clamp, e.g. 3e10 gives 2147483647.
		return value==null ? null : value.intValue();
	}


	/**
	 * Get the child node as a long
	 * @param fieldName
	 * @return node value as long, or null if not found
	 */
	public Long getLong(String fieldName) {
		return getLong(fieldName, null);
	}
	
	/**
	 * Get the child node as a long
	 * @param fieldName
	 * @return node value as long, or the default if not found
	 */
	public Long getLong(String fieldName, Long defVal) {
		
		Long result = defVal;
		if (node.has(fieldName)) {
			// Values that cannot be read as a number convert to 0 rather than to the default.
			result=node.get(fieldName).asLong();
		} 
		return result;
	}


	/**
	 * Get the child node as a double
	 * @param fieldName
	 * @return node value as double, or null if not found
	 */
	public Double getDouble(String fieldName) {
		return getDouble(fieldName,null);
	}
	
	/**
	 * Get the child node as a double
	 * @param fieldName
	 * @return node value as double, or the default if not found
	 */
	public Double getDouble(String fieldName, Number defVal) {
		
		Double result = defVal==null ? null : defVal.doubleValue();
		if (node.has(fieldName)) {
			result=node.get(fieldName).asDouble();
		} 
		return result;
	}

	
	

	/**
	 * Get the child node as a Float
	 * @param fieldName
	 * @return node value as float, or null if not found
	 */
	public Float getFloat(String fieldName) {
		return getFloat(fieldName,null);
	}
	
	/**
	 * Get the child node as a Float
	 * @param fieldName
	 * @return node value as float, or the default if not found
	 */
	public Float getFloat(String fieldName, Float defVal) {
		
		Float result = defVal;
		if (node.has(fieldName)) {
			// Read as double and then narrowed, so precision beyond float is lost.
			result=(float)node.get(fieldName).asDouble();
		} 
		return result;
	}

	
	/**
	 * Get the child node as a boolean
	 * @param fieldName
	 * @return node value as boolean, or null if not found
	 */
	public Boolean getBoolean(String fieldName) {
		return getBoolean(fieldName, null);
	}

	/**
	 * Get the child node as a boolean
	 * @param fieldName
	 * @return node value as boolean, or the default if not found
	 */
	public Boolean getBoolean(String fieldName, Boolean defVal) {
		Boolean result = defVal;
		if (node.has(fieldName)) {
			// Numbers convert to true when nonzero; text other than "true" gives false.
			result=node.get(fieldName).asBoolean();
		} 
		return result;
	}

	

	/**
	 * Get the child node as a string
	 * @param fieldName
	 * @return node value as string, or null if not found
	 */
	public String getString(String fieldName) {
		
		return getString(fieldName, null);
	}
	
	/**
	 * Get the child node as a string
	 * @param fieldName
	 * @return node value as string, or the default if not found
	 */
	public String getString(String fieldName, String defVal) {
		
		String result = defVal;
		if (node.has(fieldName)) {
			// An explicit JSON null yields the text "null", not the default. Objects and arrays
			// yield an empty string.
			result=node.get(fieldName).asText();
		} 
		return result;
	}


	/**
	 * Get the child node as a double array
	 * @param fieldName
	 * @return node value as double array, or null if not found
	 */
	public double[] getDoubleArray(String fieldName) {
		double[] result = null;
		if (node.has(fieldName)) {
			result=getDoubleArray(node.get(fieldName));
		} 
		return result;
	}

	
	/**
	 * Get the child node as a float array
	 * @param fieldName
	 * @return node value as float array, or null if not found
	 */
	public float[] getFloatArray(String fieldName) {
		float[] result = null;
		if (node.has(fieldName)) {
			result=getFloatArray(node.get(fieldName));
		} 
		return result;
	}

	/**
	 * Get the child node as an int array
	 * @param fieldName
	 * @return node value as int array, or null if not found
	 */
	public int[] getIntArray(String fieldName) {
		int[] result = null;
		if (node.has(fieldName)) {
			result=getIntArray(node.get(fieldName));
		} 
		return result;
	}

	/**
	 * Get the child node as a boolean array
	 * @param fieldName
	 * @return node value as boolean array, or null if not found
	 */
	public boolean[] getBooleanArray(String fieldName) {
		boolean[] result = null;
		if (node.has(fieldName)) {
			result=getBooleanArray(node.get(fieldName));
		} 
		return result;
	}

	/**
	 * Get the child node as a long array
	 * @param fieldName
	 * @return node value as long array, or null if not found
	 */
	public long[] getLongArray(String fieldName) {
		long[] result = null;
		if (node.has(fieldName)) {
			result=getLongArray(node.get(fieldName));
		} 
		return result;
	}

	/**
	 * Get the given node value as an array of double; a single nested array is unwrapped
	 * @return
	 */
	public static double[] getDoubleArray(JsonNode cnode) {
		// Only a lone nested array is unwrapped: [[1,2]] gives [1,2], but [[1,2],[3,4]] is read as
		// two entries that each convert to 0.0. A scalar node has size 0 and gives an empty array.
		if (cnode.size()==1 && cnode.get(0) instanceof ArrayNode) {
			cnode = cnode.get(0);
		}
		int size = cnode.size();
		double[] result = new double[size];
		for (int ix = 0; ix < size; ix++) {
			result[ix]=cnode.get(ix).asDouble();
			
		}
		return result;

	}

	/**
	 * Get the given node value as an array of int; a single nested array is unwrapped
	 * @return
	 */
	public static int[] getIntArray(JsonNode cnode) {
		// Same unwrapping rule as getDoubleArray; entries that cannot be converted become 0.
		if (cnode.size()==1 && cnode.get(0) instanceof ArrayNode) {
			cnode = cnode.get(0);
		}
		int size = cnode.size();
		int[] result = new int[size];
		for (int ix = 0; ix < size; ix++) {
			result[ix]=cnode.get(ix).asInt();
			
		}
		return result;

	}

	/**
	 * Get the given node value as an array of boolean; a single nested array is unwrapped
	 * @return
	 */
	public static boolean[] getBooleanArray(JsonNode cnode) {
		if (cnode.size()==1 && cnode.get(0) instanceof ArrayNode) {
			cnode = cnode.get(0);
		}
		int size = cnode.size();
		boolean[] result = new boolean[size];
		for (int ix = 0; ix < size; ix++) {
			result[ix]=cnode.get(ix).asBoolean();
			
		}
		return result;

	}

	/**
	 * Get the given node value as an array of float; a single nested array is unwrapped
	 * @param cnode
	 * @return
	 */
	public static float[] getFloatArray(JsonNode cnode) {
			
		if (cnode.size()==1 && cnode.get(0) instanceof ArrayNode) {
			cnode = cnode.get(0);
		}
		int size = cnode.size();
		float[] result = new float[size];
		for (int ix = 0; ix < size; ix++) {
			// Narrowed from double, so values may lose precision.
			result[ix]=(float)cnode.get(ix).asDouble();
			
		}
		return result;
	}

	/**
	 * Get the given node value as an array of long; a single nested array is unwrapped
	 * @param cnode
	 * @return
	 */
	public static long[] getLongArray(JsonNode cnode) {
			
		if (cnode.size()==1 && cnode.get(0) instanceof ArrayNode) {
			cnode = cnode.get(0);
		}
		int size = cnode.size();
		long[] result = new long[size];
		for (int ix = 0; ix < size; ix++) {
			result[ix]=cnode.get(ix).asLong();
			
		}
		return result;
	}

	



	public Object getValue(String fieldName, Class<? extends Object> propertyType) {
		Object value = null;
		// Read for every type but used only for String and for unmatched types.
		String textValue = getString(fieldName);
		// Array types are matched first, and primitive and boxed scalars share one reader. Any
		// type not listed falls back to the field's text. A missing field gives null for every
		// type, primitives included.
		if (propertyType.equals(int[].class)) {
			value=getIntArray(fieldName);
		} else if (propertyType.equals(float[].class)) {
			value=getFloatArray(fieldName);
		} else if (propertyType.equals(long[].class)) {
			value=getLongArray(fieldName);
		}else if (propertyType.equals(double[].class)) {
			value = getDoubleArray(fieldName);
		} else if (propertyType.equals(boolean[].class)) {
			value=getBooleanArray(fieldName);
		} else
			
		if (propertyType.equals(int.class) || propertyType.equals(Integer.class)) {
			value=getInt(fieldName);
		} else if (propertyType.equals(float.class) || propertyType.equals(Float.class)) {
			value=getFloat(fieldName);
		} else if (propertyType.equals(long.class) || propertyType.equals(Long.class)) {
			value=getLong(fieldName);
		}else if (propertyType.equals(double.class) || propertyType.equals(Double.class)) {
			value = getDouble(fieldName);
		} else if (propertyType.equals(boolean.class) || propertyType.equals(Boolean.class)) {
			value=getBoolean(fieldName);
		} else if (propertyType.equals(String.class)) {
			value=textValue;
		} else {
			value=textValue;
		}
		return value;	
	}
	
	@Override
	public String toString() {
		// Compact JSON text of the wrapped node.
		return getNode().toString();
	}
	/**
	 * @return the node
	 */
	public JsonNode getNode() {
		return node;
	}

}
