/*
 * Loads ROCTableJ tables lazily from resources grouped by algorithm and version, keyed first by
 * finger count and then by sample count. getInstance caches one set per algorithm/version key in a
 * static map without loading anything. The first getROCTable call triggers checkTables, which
 * lists the resources under the location path, parses each base name into the two counts, and
 * builds each table from the resource's CSV text.
 */
package com.eltenix.platform.configuration;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.FileUtils;
import com.eltenix.platform.utils.GKRuntimeException;
import com.eltenix.platform.utils.Reference;
import com.eltenix.platform.utils.ResourceUtils;
import com.eltenix.platform.utils.StringUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a java implementation of {@link ROCTableSet}
 */
public class ROCTableSetJ
{
	String algorithmName;
	String version;
	
	static Logger logger = LoggerFactory.getLogger(ROCTableSetJ.class);
	
	/**
	 * Designated path where the ROCTables are expected to be stored.
	 */
	public static final String ROCTABLE_PATH = "roctables";
		
	/**
	 * Maps each finger count to its tables ordered by sample count; an empty outer map means
	 * nothing has loaded yet.
	 */
	Map<Integer, TreeMap<Integer, ROCTableJ>> rocTables = CollectionUtils.newMap();
	static Map<String, ROCTableSetJ> rocTableMap = CollectionUtils.newMap();
	
	/**
	 * Creates a ROCTable Set for the specified algorithm.
	 * @param algorithmName 
	 *     The algorithm for which the ROC sets need to be obtained.
	 */
	public ROCTableSetJ(String algorithmName, String version) 
	{
		setAlgorithmName(algorithmName);
		setVersion(version);
	}
	
	public String getAlgorithmName() {
		return algorithmName;
	}
	public void setAlgorithmName(String algorithmName) {
		this.algorithmName = algorithmName;
	}
	
	/**
	 * Returns a ROC table for the number of fingers (the one of fewest samples)
	 */
	public ROCTableJ getROCTable(int numFingers)
	{
		checkTables();
		TreeMap<Integer, ROCTableJ> tables = rocTables.get(numFingers);
		// firstEntry picks the table with the fewest samples. An unknown finger count returns
		// null.
		return tables == null ? null : tables.firstEntry().getValue();
	}

	public String getVersion() {
		return version;
	}
		
	public void setVersion(String version) {
		this.version = version;
	}

	private void checkTables()
	{
		// Loading is triggered by emptiness, so a location yielding no valid tables is scanned
		// again on every call.
		if(rocTables.size() == 0)
		{
			loadROCTables();
		}
	}
	
    private void loadROCTables()
    {
        try 
        {
            String locationPath = getLocationPath(getAlgorithmName(), getVersion());
            
            List<String> paths = ResourceUtils.findPathResources(locationPath);
            for(String path : paths) 
            {
                String text = ResourceUtils.getResourceAsText(path);
                Reference<Integer> numSamples = new Reference<Integer>();
                int numFingers = parseROCPath(path, numSamples);
                // Names that fail to parse return -1 and are skipped, as is a finger count of
                // zero.
                if(numFingers > 0)
                {
                    ROCTableJ rocTable = new ROCTableJ(text);
                    // A later file with the same finger and sample counts replaces the earlier
                    // table.
                    rocTables.computeIfAbsent(numFingers, k -> new TreeMap<Integer, ROCTableJ>()).put(numSamples.get(), rocTable);
                }
            }
        }
        catch(IOException e) {
            throw new GKRuntimeException(e);
        }
    }
    
    private int parseROCPath(String path, Reference<Integer> numSamples)
    {
    	try
        {
        	String baseName = FileUtils.baseName(path);
	        int numFingers;
	        List<String> tokens = Commons.getTokens(baseName,"_");
	        // A base name must split on underscores into exactly two tokens, each a single leading
	        // character followed by an integer. For example, tokens f2 and s64 give 2 fingers and
	        // 64 samples.
	        if(tokens.size() != 2) 
	        { 
	        	logger.error("Invalid class resource for ROCTable");
	        	return -1; 
	        }
	        
	        numFingers = stripToken(tokens.get(0));
	        numSamples.set(stripToken(tokens.get(1)));
	        return numFingers;
        }
        catch(Throwable e)
        {
        	// Any parse failure, such as a non-numeric or empty token, is returned as -1 rather
        	// than thrown.
        	return -1;
        }
    }
    
    private int stripToken(String string)
    {
        return Integer.parseInt(string.substring(1));    	
    }
        
    /**
     * Returns the path to the resource.
     */
    private String getLocationPath(String algorithmName, String version)
    {
		// The path joins ROCTABLE_PATH, the algorithm name and the version with "/".
		return StringUtils.concat2("/", ROCTABLE_PATH,algorithmName, version);
    }
	
	public static ROCTableSetJ getInstance(String rocAlgorithm, String rocVersion)
	{
		// The key is algorithm and version joined by StringUtils.concat. A newly created entry is
		// cached before any resource is read.
		String key = getKey(rocAlgorithm, rocVersion);
		ROCTableSetJ rocTableSet = rocTableMap.get(key);
		if(rocTableSet == null)
		{
			rocTableSet = new ROCTableSetJ(rocAlgorithm, rocVersion);
			rocTableMap.put(key, rocTableSet);
		}
		return rocTableSet; 
	}
	

	private static String getKey(String rocAlgorithm, String rocVersion) 
	{
		return StringUtils.concat(rocAlgorithm, rocVersion);
	}
}
