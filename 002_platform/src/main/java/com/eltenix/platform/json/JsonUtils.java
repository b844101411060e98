/*
 * Turns objects into JSON text and back, building a fresh Jackson ObjectMapper for each call. A
 * shared static flag decides whether null properties are written when the caller gives no
 * allowNull. It starts false, so nulls are left out by default. The lenient methods log a failure
 * and return null, while the strict ones let Jackson's exceptions through. Reading always uses a
 * mapper built with allowNull true, and that setting only affects writing.
 */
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
 * Utility class for marshall / unmarshall Json text
 * 
 */
public class JsonUtils
{
    static Logger logger = LoggerFactory.getLogger(JsonUtils.class);
    
    /**
     * Process-wide: setting it changes every later marshall call that takes no allowNull argument.
     */
    static boolean DefaultAllowNull = false;
    public static boolean isDefaultAllowNull()
    {
        return DefaultAllowNull;
    }
    
    public static void setDefaultAllowNull(boolean defaultAllowNull)
    {
        DefaultAllowNull = defaultAllowNull;
    }
    
    public static String jsonMarshallPretty(Object object)
    {
        return jsonMarshallPretty(object, DefaultAllowNull );
    }
    /**
     *  Marshall an Object to a pretty-printed JSON text form. 
     * 
     * @param object Object to marshall. 
     * 
     * @return JSON string, or null on failure.
     */
    
    public static String jsonMarshallPretty(Object object, boolean allowNull)
    {
        String result = null;
        try
        {
            result = getMapper(allowNull).writerWithDefaultPrettyPrinter().writeValueAsString( object );
        }
        catch (Exception e)
        {
           // The message concatenates the object, which calls its toString.
           logger.error("Failure on JSON marshall call for "+object, e );
           result = null;
        }
        
        return result;
        
    }
    
    public static String jsonMarshall(Object object)
    {
        return jsonMarshall(object, DefaultAllowNull);
    }
    /**
     * Marshall an Object to a JSON text form.  
     * 
     * @param object Object to marshall. 
     * 
     * @return JSON string, or null on failure.
     */
    public static String jsonMarshall(Object object, boolean allowNull)
    {
        String result = null;
        try
        {
            // With allowNull false a bean with name "a" and a null id is written as {"name":"a"};
            // with true it is written as {"name":"a","id":null}.
            result = getMapper(allowNull).writeValueAsString( object );
        }
        catch (Exception e)
        {
           logger.error("Failure on JSON marshall call for "+object, e );
           result = null;
        }
        
        return result;
    }
    
    public static String marshallStrict(Object object)  throws JsonProcessingException
    {
        return marshallStrict(object, isDefaultAllowNull());
    }
    public static String marshallStrict(Object object, boolean allowNull)  throws JsonProcessingException
    {
        
        // Jackson's exceptions propagate unchanged instead of being logged.
        return getMapper(allowNull).writeValueAsString( object );
    }
 
    public static <T> T unmarshallStrict(Class<T> clazz, String jsonText) throws JsonParseException, JsonMappingException, IOException
    {
        return getMapper().readValue(jsonText, clazz);
    }
    
    public static <T> T jsonUnmarshall(Class<T> clazz, String jsonText)
    {
        T result = null;
        
        try
        {
            result = getMapper().readValue(jsonText, clazz);
        }
        catch (Exception e)
        {
           logger.error("Failure on JSON unmarshall call for "+jsonText, e );
           result = null;
        }
        
        return result;
    }
    
    public static ObjectMapper getMapper()
    {
        // The inclusion setting only matters when writing, so true here just gives a plain mapper
        // for reading.
        return getMapper( true );
    }
    /**
     * Create a new <i>ObjectMapper</i> for Json marhsall/unmarshall.
     * 
     * @return  ObjectMapper.
     */
    public static ObjectMapper getMapper(boolean allowNull)
    {
        // No mapper is cached, so a setting made on one mapper never carries over to another call.
        ObjectMapper mapper = new ObjectMapper();
        if( !allowNull )
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        
        return mapper;
    }
    public static Object jsonCopy(Object object)
    {
        // Round-trips through JSON text using the default null setting, so the copy holds only
        // what the mapper writes and reads back; the object must be non-null because its runtime
        // class chooses the target type.
        String jsonText = jsonMarshall( object );
        Object readback = jsonUnmarshall( object.getClass(), jsonText );
        return readback;
    }
    
    public static <T> T jsonCopy(Object object, Class<T> clazz)
    {
        // The target may differ from the source class; under Jackson's default settings a property
        // that clazz lacks makes reading fail, which is logged here and returns null.
        String jsonText = jsonMarshall( object );
        T readback = jsonUnmarshall( clazz, jsonText );
        return readback;
    }
    
}
