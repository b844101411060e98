/*
 * Gathers static, process-wide diagnostics while Spring property files load. It records which
 * config resources were requested (checkTraceSource) and which streams were actually read
 * (indexStreams). Every property value is stored with the base name of its file, and chosen trace
 * properties are logged when seen. The stream methods read the whole stream into memory, index it
 * and return a fresh ByteArrayInputStream so the caller can still read the data. displayState
 * combines this into one report: locations never read as streams, locations referenced from more
 * than one context, and properties defined in several files.
 */
package com.eltenix.platform.springsupport;

import com.eltenix.platform.lamda.LambdaUtils;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.DebugUtils;
import com.eltenix.platform.utils.FileUtils;
import com.eltenix.platform.utils.KeySetMap;
import com.eltenix.platform.utils.Logging;
import com.eltenix.platform.utils.ObjectFormatter;
import com.eltenix.platform.utils.ObjectParser;
import com.eltenix.platform.utils.ReflectUtils;
import com.eltenix.platform.utils.ResourceUtils;
import com.eltenix.platform.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;

public class SpringDiagnostics
{
    static Logger logger = LoggerFactory.getLogger(SpringDiagnostics.class);

    /**
     * When true, indexStreams records each file-backed stream's properties in propertyValueMap.
     */
    static boolean indexPropertyValues = true;
    
    /**
     * Base names of resources whose full text is logged or checked for trace properties.
     */
    static List<String> traceResources = CollectionUtils.newList("multi-modal", "multimodal-lean");
    
    /**
     * Holds every property read through checkTraceProps; a later file's value for a key overwrites
     * an earlier one.
     */
    static Properties loadMap = new Properties();
    
    /**
     * Property keys whose values are logged whenever a loaded file defines at least one of them.
     */
    static List<String> traceProperties = CollectionUtils.newList("jmx.domainName","dummy.property","multiModal.enabled","abisConfig.gkImageDecoder");
    
    /**
     * Descriptions of the resources passed to checkTraceSource, compared later against
     * streamLocations.
     */
    static List<String> configLocations = CollectionUtils.newList();

    /**
     * Base names of the streams seen by indexStreams.
     */
    static List<String> streamLocations = CollectionUtils.newList();
    
    /**
     * Maps a resource base name to the first context that referenced it.
     */
    static Map<String, String> propertyFileMap = CollectionUtils.newMap();
    
    /**
     * Maps a base name to the context names found when it is referenced again.
     */
    static KeySetMap<String,String> multipleLocationMap = new KeySetMap<>();
    
    /**
     * Maps each property key to its 'baseName:value' entries; keys with several entries are
     * reported as multiply defined.
     */
    static KeySetMap<String,String> propertyValueMap = new KeySetMap<>();

    /**
     * Once newProps holds any trace key, every trace key is logged; e.g. if only jmx.domainName is
     * present, the other three are logged as null.
     */
    public static void traceProps(Properties newProps, Properties oldProps)
    {
        if (containsAny(newProps, traceProperties))
        {
            traceProperties.forEach(prop -> {
                String value = newProps.getProperty(prop);
                logger.info("Trace property " + prop + " = " + value);
            });
        }
    }


    /**
     * An IOException from opening the resource is dropped; the returned copy is not used, so only
     * the indexing takes effect.
     */
    public void indexPropertyValues(Resource resource)
    {
        String pathName = resource.getFilename();
        try
        {
            InputStream stream = resource.getInputStream();
            indexPropertyValues(stream, pathName);
        }
        catch (IOException e)
        {

        }
    }

    /***
     * Index the property names and values read from a stream in property file
     * format, keyed by property name.
     */
    public static InputStream indexPropertyValues(InputStream stream)
    {
        // The path comes from getStreamPathName and is null when the stream is not backed by a
        // FileInputStream.
        String pathName = getStreamPathName(stream);
        return indexPropertyValues(stream, pathName);

    }

    /**
     * Reads the stream to its end, so callers must continue with the returned copy; on
     * IOException, the original, possibly part-read, stream is returned.
     */
    public static InputStream indexPropertyValues(InputStream stream, String pathName)
    {
        InputStream result;
        try
        {
            byte[] data = ResourceUtils.resourceStreamAsBytes(stream);
            result = new ByteArrayInputStream(data);
            Properties props = new Properties();
            // Parsed from a second ByteArrayInputStream so the returned one stays at position
            // zero.
            props.load(new ByteArrayInputStream(data));
            indexPropertyMap(props,pathName);
        }
        catch (IOException e)
        {
            logger.error("Failure on index of stream", e);
            result = stream;
        }
        return result;
    }

    public static KeySetMap<String, String> getMultipleReferenceProperties()
    {
        return getPropertyValueMap().extractMultipleEntries();
    }

    /**
     * Tags each value with the file's base name, e.g. with base name app, the entry a=1 is stored
     * under a as app:1.
     */
    public static void indexPropertyMap(Map<?, ?> anyMap, String pathName)
    {
        String baseName = FileUtils.baseName(pathName);
        for (Object key : anyMap.keySet())
        {
            // Safe for Properties, which cannot hold null values; a general Map with a null value
            // would throw NullPointerException here.
            String value = anyMap.get(key).toString();
            propertyValueMap.putElement(key.toString(), (baseName + ":" + value));
        }
    }

    /**
     * Logs the full text of trace resources, logs trace property values and merges all properties
     * into loadMap; any failure, such as a file that cannot be read, is logged rather than thrown.
     */
    public static void checkTraceProps(Resource location)
    {
        try
        {
            String baseName = FileUtils.baseName(location.getFilename());
            if (traceResources.contains(baseName))
            {
                String contents = ResourceUtils.getResourceAsText(location.getURI().toString());
                logger.info("\n "+contents);
            }
            InputStream stream = location.getInputStream();
            Properties newProps = new Properties();
            newProps.load(stream);
            if (containsAny(newProps, traceProperties))
            { 
	            traceProperties.forEach(prop -> {
	                String value = newProps.getProperty(prop);
	                logger.info("Trace property " + prop + " = " + value);
	            });
            }
        
             newProps.entrySet().forEach(e -> loadMap.put(e.getKey(),e.getValue()));
        }
        catch (Exception e)
        {
        	 String errorStack = Logging.format( e);
        	  logger.error(errorStack);

        }
  	
    }

	public static boolean containsAny(Properties newProps, List<String> traceProperties)
	{
		// Keys are turned into strings so they can be intersected with the trace list.
		List<String> propKeys = LambdaUtils.transformList(newProps.keySet(), k -> k.toString());
		
		return containsAny(propKeys,traceProperties);
	}
	
    public static boolean containsAny(Iterable<String> keySet, List<String> traceProperties)
	{
		// True when at least one key also appears in the trace list.
		return CollectionUtils.intersection(keySet, traceProperties).size()  > 0;
	}

	/**
	 * Records a config resource requested by contextName and detects the same base name referenced
	 * a second time; a null contextName first calls DebugUtils.stop.
	 */
	public static void checkTraceSource(Resource location, String contextName)
    {
    	try
    	{
    		if (contextName == null)
    			DebugUtils.stop();
        String resourceDescription = location.getDescription() ; 
        configLocations.add(resourceDescription);
        // Descriptions that start with file or contain classes are rewritten as File: plus the
        // part StringUtils.splitBack returns on classes, the form asBaseName expects.
        if (resourceDescription.startsWith("file") || resourceDescription.indexOf("classes")>=0)
        {
        		resourceDescription = "File:" + StringUtils.splitBack(resourceDescription, "classes");
        }
        String baseName = FileUtils.baseName(location.getFilename());
        if (traceResources.contains(baseName))
        {
        	logger.debug("Located "+baseName);
        }
        String uri = location.getURI().toString();
        String url = location.getURL().toString();
        logger.debug("Url/URI= {}/{}",uri,url);
        // Test for duplicate resources like multi-modal
        String baseDescription = asBaseName(resourceDescription);
        // The first context wins; each later reference records the first and the new context under
        // the base name in multipleLocationMap.
        if (!propertyFileMap.containsKey(baseDescription))
        	propertyFileMap.put(baseDescription, contextName);
        else
        {
        	String primarySource = propertyFileMap.get(baseDescription);
	            logger.info("Location " + baseDescription + " is multiply referenced from "+contextName+"/" + primarySource);
	            multipleLocationMap.putElements(baseDescription, new String[]{primarySource,contextName});
        }
    	}
        catch (Exception e)
        {
        	 String errorStack = Logging.format( e);
        	  GKSpringPropertyLoader.logger.error(errorStack);

        }
    }
    
    
    
    /**
     * Finds a file path by reflection, either from a FileInputStream's path field or from one
     * wrapped directly in a FilterInputStream through its in field; only one level of wrapping is
     * undone, and any other stream gives null.
     */
    public static String getStreamPathName(InputStream stream)
    {
        String result = null;
        FileInputStream fis = Commons.dynamicCast(stream, FileInputStream.class);
        if (fis == null)
        {
            FilterInputStream bis = Commons.dynamicCast(stream, FilterInputStream.class);
            if (bis != null)
                fis = Commons.dynamicCast((InputStream) ReflectUtils.getFieldValueObject(bis, "in"), FileInputStream.class);
        }
        if (fis != null)
            result = (String) ReflectUtils.getFieldValueObject(fis, "path");
        return result;
    }
    /**
     * Extract the properties from a stream into a property map
     */
    public static InputStream indexStreams(InputStream is)
    {
        String baseName;
        String pathName;
        InputStream result = is;
        baseName = null;
        pathName = null;
        FileInputStream fis = Commons.dynamicCast(is, FileInputStream.class);
        if (fis == null)
        {
            FilterInputStream bis = Commons.dynamicCast(is, FilterInputStream.class);
            if (bis != null)
            {
                try
                {
                    InputStream in = (InputStream) ReflectUtils.getFieldValueObject(bis, "in");
                    fis = Commons.dynamicCast(in, FileInputStream.class);
                    if (fis == null)
                        logger.trace("Cannot process internal stream of type " + in.getClass());
                }
                catch (Exception e)
                {
                    logger.error("Cannot access field", e);
                }
            }
        }
        if (fis != null)
        {
            pathName = (String) ReflectUtils.getFieldValueObject(fis, "path");
            baseName = FileUtils.baseName(pathName);
        }
        // Streams with no file path found are returned untouched and not recorded.
        if (baseName == null)
            return result;
        if (indexPropertyValues)
            result = SpringDiagnostics.indexPropertyValues(is, baseName);
        SpringDiagnostics.streamLocations.add(baseName);
        if (traceResources.contains(baseName))
        {
        try
        {
            // result may still be the original stream when indexing is off, so it is copied again
            // to hand back an unread stream.
            byte[] resourceData = ResourceUtils.resourceStreamAsBytes(result);
            result = new ByteArrayInputStream(resourceData);
            String resourceText = Commons.byteArrayToString(resourceData);
            InputStream testStream = new ByteArrayInputStream(resourceData);
            Properties props = new Properties();
            props.load(testStream);
            // When no trace key is found as a plain property, the same text is parsed by
            // ObjectParser as attributes.
            if (!containsAny(props, traceProperties))
            {
                // maybe stream is type xml
                ObjectParser parser = new ObjectParser();
                parser.initialiseFromString(resourceText);
                Map<String, String> propMap = parser.readAttributeMap();
                if (containsAny(propMap.keySet(),traceProperties))
                    showPropValues(propMap,traceProperties);
            }
            else
            {
                logger.info("Property is detected for "+baseName);
                showPropValues(props,traceProperties);
            }
        }
        catch (Exception e)
        {
            logger.error("Failure on stream index for " + pathName, e);
        }
        }
        return result;
    }

    /**
     * Only trace properties with a non-null value are logged.
     */
    static private void showPropValues(Map<?, ?> props,List<String> traceProperties)
    {
        for (String property : traceProperties)
        {
            Object value = props.get(property);
            if (value != null)
                logger.info("Property detected as " + property + "=" + value);
        }
    }


    public static Map<String, String> getPropertyFileMap()
	{
		return propertyFileMap;
	}

	public static void setPropertyFileMap(Map<String, String> propertyFileMap)
	{
		SpringDiagnostics.propertyFileMap = propertyFileMap;
	}

	public static List<String> getTraceResources()
    {
        return traceResources;
    }

    public static void setTraceResources(List<String> traceResources)
    {
        SpringDiagnostics.traceResources = traceResources;
    }

    public static List<String> getTraceProperties()
    {
        return traceProperties;
    }

    public static void setTraceProperties(List<String> traceProperties)
    {
        SpringDiagnostics.traceProperties = traceProperties;
    }

	public static List<String> getConfigLocations()
	{
		return configLocations;
	}

	public static void setConfigLocations(List<String> configLocations)
	{
		SpringDiagnostics.configLocations = configLocations;
	}

	public static List<String> getStreamLocations()
	{
		return streamLocations;
	}

	public static KeySetMap<String, String> getPropertyValueMap()
	{
		return propertyValueMap;
	}

	public static void setStreamLocations(List<String> streamLocations)
	{
		SpringDiagnostics.streamLocations = streamLocations;
	}
	
	public static KeySetMap<String, String> getMultipleLocationMap()
	{
		return multipleLocationMap;
	}

    /**
     * Builds a text report from the collected state; nothing is cleared, so later calls include
     * everything gathered so far.
     */
    public static String displayState()
    {
        ObjectFormatter formatter = new ObjectFormatter();
        formatter.printAttributeHeader("Trace resouces", getTraceResources());
        formatter.printAttributeHeader("Trace properties",getTraceProperties());
        formatter.printRecords("Stream Locations", getStreamLocations());
        formatter.printRecords("Config Locations", getConfigLocations());
        // Stream locations are already base names; config descriptions need asBaseName so the two
        // lists can be compared.
        List<String> configBaseNames = asBaseNames(getConfigLocations());
        List<String> streamBaseNames = asBaseNames(getStreamLocations());
        // Config base names missing from the stream base names are listed under Not loaded
        // locations, computed with CollectionUtils.complement.
        List<String> missingFiles = CollectionUtils.complement(configBaseNames, streamBaseNames);
        formatter.printRecords("Not loaded locations", missingFiles);
        formatter.printHeader("Multiple Locations");
		getMultipleLocationMap().format(formatter);
		formatter.printHeader("Multiple Entry Properties");
		getMultipleReferenceProperties().format(formatter);
        return formatter.toString();
    }

	public static List<String> asBaseNames(Iterable<String> resources)
	{
		return LambdaUtils.transformList(resources, f -> asBaseName(f));
		
	}

	/***
	 * convert the description into a base resource name.
	 */
	public static String asBaseName(String resourceDesc)
	{
		String filePath = resourceDesc;
		// A description starting with class takes the text between the first [ and ], e.g. class
		// path resource [conf/app.properties] gives conf/app.properties; without a ] after the [
		// substring throws StringIndexOutOfBoundsException.
		if (resourceDesc.indexOf("class")==0)
		{
			int pos1 = resourceDesc.indexOf('[');
			int pos2 = resourceDesc.indexOf(']');
			filePath = resourceDesc.substring(pos1+1, pos2);
		}
		else if (resourceDesc.indexOf("File:")==0)
		{
			// A File: description keeps the text from the first colon up to the first ], then its
			// doubled backslashes are normalized.
			int pos1 = resourceDesc.indexOf(':');
			int pos2 = resourceDesc.indexOf(']');
			filePath = resourceDesc.substring(pos1+1, pos2);
			filePath = formatPath(filePath);
		}
		
		String result = FileUtils.baseName(filePath);
		return result;
	}


	/**
	 * Replaces each run of two backslash characters with one forward slash; a single backslash is
	 * left unchanged.
	 */
	public static String formatPath(String win32Path)
	{
	    char backChar = '\\';
		String srch = StringUtils.makeString(backChar,2 );
		String unixPath = StringUtils.replaceAll(win32Path, srch, "/");
	    return unixPath;
	}
				
    
}
