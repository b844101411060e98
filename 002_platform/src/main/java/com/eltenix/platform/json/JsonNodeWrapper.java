/*
 * Wraps a Jackson JsonNode, either parsed from text or given directly, and reads its fields as
 * boxed values, as primitive arrays, or as a value chosen by Java type. The scalar getters test
 * the field with has and fall back to a default when it is absent, which is null for the
 * one-argument forms. A field that holds JSON null still counts as present, so Jackson's as*
 * conversion applies to it. The array getters delegate to static converters that also accept a
 * one-element array wrapping the real array, and iteration walks the object's fields, which
 * getFieldNames relies on.
 */
package com.eltenix.platform.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.GKRuntimeException;

import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class JsonNodeWrapper implements Iterable<Entry<String, JsonNode>>
{
/**
 * The wrapped node that every getter reads from; no method in this class replaces it after
 * construction.
 */
JsonNode node;

public  JsonNodeWrapper(String jsonString)
{
    ObjectMapper mapper = new ObjectMapper();

    try
    {
        this.node = mapper.readTree(jsonString);
    }
    catch (Exception e)
    {
        // A parse failure of any kind is rethrown as an unchecked GKRuntimeException with the
        // original exception as its cause.
        throw new GKRuntimeException(e);
    }
}

public JsonNodeWrapper(JsonNode node)
{
    // Stores the given reference as it is, so later changes to that node show through this
    // wrapper.
    this.node = node;
}

public List<String> getFieldNames()
{
    // Keys are collected in the order the iterator yields them; for a node that is not an object
    // no fields are yielded, so the list stays empty.
    List<String> result = CollectionUtils.newList();

    for( Entry<String,JsonNode> field : this )
    {
        result.add( field.getKey() );
    }

    return result;
}

@Override
public Iterator<Entry<String, JsonNode>> iterator()
{
    // Jackson's fields() gives the entries of an object node, and is empty for an array or value
    // node.
    return node.fields();
}

public boolean has(String field, String ... aliases )
{
    // Stops at the first name found, for example has("w","width") on {"width":3} is true through
    // the alias; with no aliases only the main name is checked.
    boolean status = node.has(field);

    if( !status )
    {
        for( String alias:aliases)
        {
            status = node.has(alias);
            if( status )
                break;
        }
    }
    return status;
}

public JsonNode get(String fieldName, String ... aliases )
{
    JsonNode result = node.get(fieldName);

    // Aliases are only consulted when the primary field is absent
    if( result == null )
    {
        // The first alias present wins, for example get("w","width","wd") on {"width":1,"wd":2}
        // returns the node 1; the result is null when no name matches.
        for( String alias:aliases)
        {
            result = node.get(alias);
            if( result != null )
                break;
        }
    }

    return result;
}

public double[] getArrayDouble(String fieldName)
{
    JsonNode child = node.get(fieldName);
    // A missing field gives null.
    return child == null ? null : getArrayDouble(child);
}

/**
 * Unlike getDoubleArray(JsonNode), this reads the elements exactly as given and does not unwrap a
 * single nested array.
 */
public static double[] getArrayDouble(JsonNode node)
{
    double[] result = new double[node.size()];

    for(int ix=0; ix<node.size(); ix++)
        result[ix] = node.get(ix).asDouble();

    return result;
}

public Integer getInt(String fieldName)
{
    return getInt(fieldName, null);
}

public Integer getInt(String fieldName, Number defaultValue)
{
    // Goes through getDouble and then truncates toward zero, so 3.9 gives 3 and -2.7 gives -2; the
    // default also passes through double, so a default of 5 returns 5.
    Double result = getDouble( fieldName, defaultValue );
    return result == null ? null : result.intValue();
}

public Long getLong(String fieldName)
{
    return getLong(fieldName, null);
}

public Long getLong(String fieldName, Long defaultValue)
{
    Long result = defaultValue;
    // has is true for a field holding JSON null, and asLong then gives 0 instead of the default.
    if( node.has(fieldName) ) 
        result = node.get(fieldName).asLong();

    return result;
}

public Double getDouble(String fieldName)
{
    return getDouble(fieldName, null);
}

public Double getDouble(String fieldName, Number defaultValue)
{
    // The default is converted up front so any Number type fits; a null default stays null.
    Double result= defaultValue == null?null:defaultValue.doubleValue();
    if( node.has(fieldName) ) 
        result = node.get(fieldName).asDouble();
    return result;
}

public Float getFloat(String fieldName)
{
    return getFloat(fieldName, null);
}

public Float getFloat(String fieldName, Float defaultValue)
{
    Float result = defaultValue;
    if( node.has(fieldName) ) 
        result = (float)node.get(fieldName).asDouble();
    return result;
}

public Boolean getBoolean(String fieldName)
{
    return getBoolean(fieldName, null);
}

public Boolean getBoolean(String fieldName, Boolean defaultValue)
{
    Boolean result = defaultValue;
    if( node.has(fieldName) ) 
        result = node.get(fieldName).asBoolean();
    return result;
}

public String getString(String fieldName)
{
    return getString(fieldName, null);
}

public String getString(String fieldName, String defaultValue)
{
    String result = defaultValue;
    if( node.has(fieldName) ) 
        result = node.get(fieldName).asText();
    return result;
}

public double[] getDoubleArray(String fieldName)
{
    double[] result = null;

    // Null when the field is absent; otherwise the static converter applies, including its
    // nested-array unwrap.
    if( node.has(fieldName) ) 
        result = getDoubleArray(node.get(fieldName));
    return result;
}

public float[] getFloatArray(String fieldName)
{
    float[] result = null;

    if( node.has(fieldName) ) 
        result = getFloatArray(node.get(fieldName));
    return result;
}

public int[] getIntArray(String fieldName)
{
    int[] result = null;

    if( node.has(fieldName) ) 
        result = getIntArray(node.get(fieldName));
    return result;
}

public boolean[] getBooleanArray(String fieldName)
{
    boolean[] result = null;

    if( node.has(fieldName) ) 
        result = getBooleanArray(node.get(fieldName));
    return result;
}

public long[] getLongArray(String fieldName)
{
    long[] result = null;

    if( node.has(fieldName) ) 
        result = getLongArray(node.get(fieldName));
    return result;
}

public static double[] getDoubleArray(JsonNode node)
{
    // A one-element array whose only element is itself an array is read through, so [[1,2,3]]
    // yields {1,2,3}; [1,2,3] and [[1],[2]] are read as given.
    if( node.size() == 1 && node.get(0) instanceof ArrayNode )
    {
        node = node.get(0);
    }
    int size = node.size();
    double[] result = new double[size];

    for(int ix=0; ix<size; ix++)
        result[ix] = node.get(ix).asDouble();

    return result;
}

public static int[] getIntArray(JsonNode node)
{

    // The same single-nested-array unwrap as in getDoubleArray, with each element read through
    // asInt.
    if( node.size() == 1 && node.get(0) instanceof ArrayNode )
    {
        node = node.get(0);
    }
    int size = node.size();
    int[] result = new int[size];

    for(int ix=0; ix<size; ix++)
        result[ix] = node.get(ix).asInt();

    return result;
}

public static boolean[] getBooleanArray(JsonNode node)
{

    if( node.size() == 1 && node.get(0) instanceof ArrayNode )
    {
        node = node.get(0);
    }

    int size = node.size();
    boolean[] result = new boolean[size];

    for(int ix=0; ix<size; ix++)
        result[ix] = node.get(ix).asBoolean();

    return result;
}

public static float[] getFloatArray(JsonNode node)
{

    if( node.size() == 1 && node.get(0) instanceof ArrayNode )
    {
        node = node.get(0);
    }
    int size = node.size();
    float[] result = new float[size];

    // Each element is read as a double and then narrowed to float.
    for(int ix=0; ix<size; ix++)
        result[ix] = (float)node.get(ix).asDouble();

    return result;
}

public static long[] getLongArray(JsonNode node)
{
    if( node.size() == 1 && node.get(0) instanceof ArrayNode )
    {
        node = node.get(0);
    }
    int size = node.size();
    long[] result = new long[size];

    for(int ix=0; ix<size; ix++)
        result[ix] = node.get(ix).asLong();

    return result;
}

/**
 * Chooses a getter from the requested type: primitive arrays, primitive or boxed numbers and
 * booleans, and otherwise the field's text. Even for a primitive type the result is a boxed value,
 * or null when the field is missing.
 */
public Object getValue(String fieldName, Class<? extends Object> propertyType)
{
    Object value = null;

    // Read before the type is checked, so it is computed even when an array or number branch is
    // taken.
    String textValue = getString(fieldName);

    if( propertyType.equals( int[].class) )
    {
        value = this.getIntArray(fieldName);
    }
    else if( propertyType.equals( float[].class) )
    {
        value = this.getFloatArray(fieldName);
    }
    else if( propertyType.equals( long[].class) )
    {
        value = this.getLongArray(fieldName);
    }
    else if( propertyType.equals( double[].class) )
    {
        value = this.getDoubleArray(fieldName);
    }
    else if( propertyType.equals( boolean[].class) )
    {
        value = this.getBooleanArray(fieldName);
    }
    else if( propertyType.equals(Integer.TYPE) || propertyType.equals(Integer.class) )
    {
        value = getInt( fieldName );
    }
    else if( propertyType.equals(Float.TYPE) || propertyType.equals(Float.class) )
    {
        value = getFloat( fieldName );
    }
    else if( propertyType.equals(Long.TYPE) || propertyType.equals(Long.class) )
    {
        value = getLong( fieldName );
    }
    else if( propertyType.equals(Double.TYPE) || propertyType.equals(Double.class) )
    {
        value = getDouble( fieldName );
    }
    else if( propertyType.equals(Boolean.TYPE) || propertyType.equals(Boolean.class) )
    {
        value = getBoolean( fieldName );
    }
    else if( propertyType.equals(String.class) )
    {
        value = textValue;
    }
    else
        value = textValue;

    return value;
}

@Override
public String toString()
{
    // Jackson's toString renders the node as JSON text.
    return getNode().toString();
}

public JsonNode getNode()
{
    return node;
}
}
