package com.eltenix.platform.configuration;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.EncodingUtils;
import com.eltenix.platform.utils.ExternalData;
import com.eltenix.platform.utils.FileUtils;
import com.eltenix.platform.utils.GKRuntimeException;
import com.eltenix.platform.utils.ISTLibrary;
import com.eltenix.platform.utils.NativeWrapperObject;
import com.eltenix.platform.utils.Reference;
import com.eltenix.platform.utils.ResourceUtils;
import com.eltenix.platform.utils.StringUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maintains a set of ROC statistical baselines. Multiple baselines
 * are required since individual algorithms maintain multiple ROC tables 
 * to facilitate detailed statistical analysis based on the number of
 * fingers being acquired during identification.  
 * 
 * <p>A typical use case for this class would be as follows:
 * <pre>
 * // get a 4-finger ROC table
 * IROCTable roctable = getROCTable(4);
 * 
 * // for a specified match score
 * double score = 50.0;
 * 
 * // get false acceptance rate
 * double far = roctable.getFAR(score);
 * 
 * // print the false acceptance rate
 * System.out.println("The false acceptance rate at score " + score + " is " + far); 
 * </pre> 
 */
public class ROCTableSet extends NativeWrapperObject implements IROCTableSet, ExternalData, Externalizable
{
	static Logger logger = LoggerFactory.getLogger(ROCTableSet.class);

	/**
	 * Designated path where the ROCTables are expected to be stored.
	 */
	public static final String ROCTABLE_PATH = "roctables";

	/**
	 * Makes sure the native library is ready before any native method of this class runs.
	 */
	static 
	{ 
		ISTLibrary.checkInitialized();
	}
		
	/**
	 * Caches sets obtained from fetchInstance, keyed by algorithm and version.
	 */
	static Map<String, ROCTableSet> roctableSetMap = CollectionUtils.newMap();

	/**
	 * Default constructor needed for external serialisation.
	 */
	public ROCTableSet()
	{
		
	}
				
	/**
	 * Creates a ROCTable Set for the specified algorithm.
	 * @param algorithm 
	 *     The algorithm for which the ROC sets need to be obtained.
	 * 
	 * @param version
	 * 	The version of the algorithm;
	 */
	public ROCTableSet(String algorithm, String version) 
	{
		initialize(algorithm, version);
	}
	
    /**
     * Algorithm and version are set before checkLoaded, since the tables to load are found by
     * them.
     */
    public void initialize(String algorithm, String version)
	{
        setAlgorithm(algorithm);
        setVersion(version);
        checkLoaded();
	}
    
    @Override
	public void writeExternal(ObjectOutput out) throws IOException 
    {
		writeExternalData(out);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException 
	{
		readExternalData(in);
	}

	@Override
	public void writeExternalData(DataOutput output) throws IOException 
	{
		// Only algorithm and version are written, never the tables. The reader decodes them in the
		// same order and reloads the tables through initialize.
		EncodingUtils.encodeString(output, getAlgorithm());
		EncodingUtils.encodeString(output, getVersion());
	}

	@Override
	public void readExternalData(DataInput input) throws IOException 
	{
		String algorithm = EncodingUtils.decodeString(input);
		String version = EncodingUtils.decodeString(input);
		
		// ensure that initialization has begun
		initialize(algorithm, version);
	}
	
	
    public static ROCTableSet createFromDirectory(String directory)
    {
    	ROCTableSet result = new ROCTableSet();
    	result.loadFromDirectory(directory);
    	return result;
    }


    public static native void setROCTableFolder(String folder);
    
    private native void loadFromDirectory(String directory);
    
    
    private synchronized native void checkLoaded();
    
    /**
     * Reads every resource under the algorithm and version path. A resource whose name does not
     * give a positive finger count is skipped, and an IOException is rethrown unchecked as
     * GKRuntimeException.
     */
    private synchronized void loadROCTables()
    {
        try 
        {
            String locationPath = getLocationPath(getAlgorithm(), getVersion());
            
        	String envValue = System.getenv("IST_CONFIG_HOME");
        	logger.info("Loading ROCTables from " + locationPath + " with configuation path set to " + FileUtils.getConfigurationPath() + " and IST_CONFIG_PATH = " + envValue);
            
            List<String> paths = ResourceUtils.findPathResources(locationPath);
            for(String path : paths) 
            {
                String text = ResourceUtils.getResourceAsText(path);
                Reference<Integer> numSamplesRef = new Reference<Integer>();
                int numFingers = parseROCPath(path, numSamplesRef);
                if(numFingers > 0)
                {
                	ROCTable rocTable = new ROCTable();
                    rocTable.fromString(text);
                    addROCTable(numFingers, numSamplesRef.get(), rocTable);
                }
            }
        }
        catch(IOException e) {
            throw new GKRuntimeException(e);
        }
    }
    
    /**
     * Accepts two name forms. With four tokens led by tbl, a one-character suffix is dropped, so
     * tbl_4f_32s_x gives 4 fingers and 32 samples. With two tokens, a one-character prefix is
     * dropped, so f2_s64 gives 2 fingers and 64 samples. Any other form or parse failure returns
     * -1 and leaves numSamplesRef unset.
     */
    public static int parseROCPath(String path,Reference<Integer> numSamplesRef)
    {
    	try
    	{
	        String baseName = FileUtils.baseName(path);
	        int numFingers, numSamples;
	        List<String> tokens = Commons.getTokens(baseName,"_");
	        
			if(tokens.size() == 4 && tokens.get(0).equals("tbl"))
			{
		        numFingers = stripEndToken(tokens.get(1));
		        numSamples = stripEndToken(tokens.get(2));
			}
			/*
			 * e.g. f2_s64.csv
			 */
			else if(tokens.size() == 2)
			{
		        numFingers = stripToken(tokens.get(0));
		        numSamples = stripToken(tokens.get(1));
			}
			else
			{
		        logger.error("Invalid class resource for ROCTable");
		        return -1;
			}
			
	        numSamplesRef.set(numSamples);
	        return numFingers;
    	}
    	catch(Throwable e)
    	{
    		return -1;
    	}
    }
    
    private static int stripEndToken(String string)
    {
    	// Drops the last character. An empty token throws, which parseROCPath turns into -1.
    	String numberString = string.substring(0, string.length()-1);
    	return Integer.parseInt(numberString);
    }
    
    private static int stripToken(String string)
    {
        return Integer.parseInt(string.substring(1));    	
    }
        
    /**
     * Returns the path to the resource.
     */
    public static String getLocationPath(String algorithmName, String version)
    {
		return StringUtils.concat2("/", ROCTABLE_PATH,algorithmName, version);
    }
	
	/*@
     * Native methods to implement the ROC Table set
     */
	public native int size();
	public native int getMaximumFingers();
	
	/**
	 * Returns the ROC table for the specified number of fingers.
	 */
	public native IROCTable getROCTable(int numFingers);
		
	/**
	 * Returns the ROC table for the specified number of fingers
	 * and samples.
	 * 
	 * @param numFingers
	 *     The number of fingers for which the ROC tables must be 
	 *     returned.
	 */
	public native IROCTable getROCTable(int numFingers, int numSamples);
	
	public native void addROCTable(int numFingers, int numSamples, ROCTable table);
	
    
	public native void setAlgorithm(String fingerprintAlgorithm);
	public native String getAlgorithm();

	
	public native void setVersion(String algorithmVersion);
	public native String getVersion();
	
	/**
	 * The constructor has already called checkLoaded. The set is registered only if it holds at
	 * least one table, and the return value tells whether it was.
	 */
	public static boolean registerAlgorithm(String rocAlgorithm, String rocVersion) 
	{
		ROCTableSet tableSet = new ROCTableSet(rocAlgorithm, rocVersion);
		tableSet.checkLoaded();
		boolean success = (tableSet.size() > 0);
		if(success)
		{
			registerInstance(rocAlgorithm, rocVersion, tableSet);
		}
		return success;
	}
	
	
	protected static native void registerInstance(String rocAlgorithm, String rocVersion, ROCTableSet roctableSet);
	
	
	/**
	 * Checks the map without a lock, then again under the lock, so that only one caller asks
	 * fetchInstance for a given key.
	 */
	protected static ROCTableSet fetchJavaInstance(String rocAlgorithm, String rocVersion)
	{
		ROCTableSet result = null;
		
		String key = StringUtils.concat(rocAlgorithm, rocVersion);
		result = roctableSetMap.get(key);
		if(result == null)
		{
			synchronized(roctableSetMap)
			{
				result = roctableSetMap.get(key);
				if(result == null)
				{
					result = fetchInstance(rocAlgorithm, rocVersion);
					roctableSetMap.put(key, result);
				}
			}
		}
		return result;
	}

	/**
	 * When no instance is found, one is built and loaded under the same lock, and an empty set
	 * yields null. A set built here is registered natively but never put into roctableSetMap.
	 */
	public static ROCTableSet getInstance(String rocAlgorithm, String rocVersion)
	{
		logger.debug("Retrieving instance for " + rocAlgorithm + "/" + rocVersion + " with " + System.getenv("IST_CONFIG_HOME"));
		ROCTableSet tableSet = fetchJavaInstance(rocAlgorithm, rocVersion);
		logger.debug("Instance retrieved");
		if(tableSet == null)
		{
			synchronized(roctableSetMap)
			{
				logger.warn("Going to the well! for {}/{}", rocAlgorithm, rocVersion);
				tableSet = new ROCTableSet(rocAlgorithm, rocVersion);
				tableSet.checkLoaded();
				if(tableSet.size() > 0)
				{
					registerInstance(rocAlgorithm, rocVersion, tableSet);
				}
				else
				{
					tableSet = null;
				}
			}
		}
		
		return tableSet;
	}

	protected native static ROCTableSet fetchInstance(String rocAlgorithm, String rocVersion);
	
	@Override
	public native String toString(); 
	
	@Override
	protected native void closeHandle();

	@Override
	protected native void initHandle();




	/**
	 * A set with no tables counts as null.
	 */
	@Override
	public boolean isNull() {
		return size() == 0;
	}

}
