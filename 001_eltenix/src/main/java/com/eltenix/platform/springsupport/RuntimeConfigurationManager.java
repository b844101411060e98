/*
 * Keeps named runtime configurations in a single shared instance and turns a configuration into
 * "-p=", "-f=" and "-c=" program arguments. Each entry line has the form name:localFile
 * springFactory [context] and becomes a RuntimeConfiguration. Entries can be loaded from a
 * classpath resource, from a file, or from a list of lines. All of these go through loadEntry, so
 * a later entry with the same name replaces an earlier one, and lines that fail to parse are
 * logged and skipped.
 */
package com.eltenix.platform.springsupport;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.FileUtils;
import com.eltenix.platform.utils.ResourceUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class manages a set of named runtime configurations.
 */
public class RuntimeConfigurationManager
{
    static Logger logger = LoggerFactory.getLogger(RuntimeConfigurationManager.class);
    private final static String DefaultResource = "RuntimeConfigurations.cfg";
    
    public static String PROPERTY_TEST_CONFIG = "com.eltenix.test.configurationName";
    public static String PROPERTY_CONFIG_RESOURCE ="com.eltenix.test.resourceFile";
    Map<String, RuntimeConfiguration> configurationMap = CollectionUtils.newMap();

    static RuntimeConfigurationManager instance = new RuntimeConfigurationManager();

    public static String[] getConfigArgs(String configName)
    {
       // An unknown name gives an empty array, never null.
       RuntimeConfiguration config = getInstance().getConfiguration(configName);
       return config != null ? config.getProgramArgs() : new String[0];
    }

    public static RuntimeConfigurationManager getInstance()
    {

        return instance;
    }

    public void loadDefaultConfigurations()
    {
        loadDefaultConfigurations(DefaultResource);
    }
    
    public void loadDefaultConfigurations(String defaultResource)
    {
        String defaultResourceName = FileUtils.applyExtension(defaultResource, "cfg");
        // When the PROPERTY_CONFIG_RESOURCE system property is set, it names the resource instead
        // of the default.
        String resourceFile = System.getProperty(PROPERTY_CONFIG_RESOURCE, defaultResourceName);
        loadFromResource(resourceFile);
    }

    public void loadFromResource(String resource)
    {
        List<String> entrySet = ResourceUtils.readResourceEntries(resource);
        loadEntrySet(entrySet);
    }

    public void loadEntrySet(List<String> entrySet)
    {
        entrySet.forEach(line->loadEntry(line));
    }

    public void loadEntry(String entry)
    {
        RuntimeConfiguration config = RuntimeConfiguration.createFromString(entry);
        if (config != null)
        {
            // put replaces any configuration already stored under this name.
            configurationMap.put(config.getName(), config);
        }
    }

    public void loadFromFile(String fileName) throws IOException
    {
        String text = FileUtils.stringFromFile(fileName);
        // The file text is split into entry lines and then goes through the same parsing as
        // resource entries.
        List<String> entrySet = ResourceUtils.readResourceContents(text);
        loadEntrySet(entrySet);
    }

    public RuntimeConfiguration getConfiguration(String name)
    {
       return configurationMap.get(name);
    }
    

    public static class RuntimeConfiguration
    {
        String localFile;
        String springFactory;
        String context;
        String name;  // descriptive name of test application
 
        public RuntimeConfiguration(String name, String localFile, String springFactory)
        {
            // This constructor takes the name first and uses it for both name and context. The
            // four-argument constructor takes the name last.
            this(localFile,springFactory,name,name);
        }
        
        public RuntimeConfiguration(String localFile, String springFactory, String context, String name)
        {
            super();
            this.localFile = localFile;
            this.springFactory = springFactory;
            this.context = context;
            this.name = name;
        }

        /**
         * Used only by createFromString; parse fills in the fields afterwards.
         */
        private RuntimeConfiguration()
        {
            
        }

        
        public static RuntimeConfiguration createFromString(String spec)
        {
            RuntimeConfiguration result = new RuntimeConfiguration();
            if (result.parse(spec))
                return result;
            else
                return null;                
        }
    
        @Override
        public String toString()
        {
            return String.format("%s:%s,%s,%s",name,localFile,springFactory,context);
        }



        public boolean parse(String value)
        {
            // The part before the colon is the name, and the rest is split again. Any line that
            // does not split into exactly two colon tokens is rejected.
            List<String> tokens = Commons.getTokens(value, ":");
            if (tokens.size() != 2)
            {
                logger.error("Invalid spec {}",value);
                return false;
            }
            name = tokens.get(0);
            List<String> spec = Commons.getTokens(tokens.get(1),null);
            // Two parts give localFile and springFactory; a third, optional part gives the
            // context.
            if ((spec.size() > 3 )|| (spec.size() < 2) )
            {
                logger.error("Invalid spec {}",value);
                return false;
            }
            int index = 0;
            localFile = spec.get(index++);
            springFactory = spec.get(index++);
            if (spec.size() > 2)
            {
                context = spec.get(index++);
            }
            else
            {
                // Without a third part, the context is the configuration name.
                context = name;
            }
            return true;
            
        }

        public String[] getProgramArgs()
        {
           // For example, name demo with localFile a.properties and factory f.xml gives
           // "-p=a.properties", "-f=f.xml" and "-c=demo".
           String[] result = {
                   String.format("-p=%s", localFile),
                   String.format("-f=%s", springFactory),
                   String.format("-c=%s", context)
                   };
            return  result;
        }
        
        public String getLocalFile()
        {
            return localFile;
        }

        public String getSpringFactory()
        {
            return springFactory;
        }

        public String getContext()
        {
            return context;
        }

        public String getName()
        {
            return name;
        }
    }






}
