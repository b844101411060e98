package com.eltenix.platform.springsupport;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.ResourceUtils;
import com.eltenix.platform.utils.StringUtils;

import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

/**
 * This class is a programmatically controllable drop-in for
 * {@link PropertyPlaceholderConfigurer} providing functionality currently not
 * accessible.
 * <p>
 * It automatically integrates {@link GKPropertiesPersister} which takes care of
 * the java XML properties padding quirk that emplaces a linefeed after text
 * values.
 * <p>
 * This class also allows <em>selective</em> overriding of loaded Spring
 * properties. This can used to configure an application based on tests or run
 * scenario without having to maintain numerous copies of the property files. It
 * works as follows:
 * <p>
 *
 * <ul>
 * <li>First we load the default version of the properties just as the regular
 * {@link PropertyPlaceholderConfigurer} would.
 * <li>Then if an overridden version of properties is provided in the
 * {@code overrideLocation} and that resource is available, its contents are
 * used to selectively override those properties contained therein.
 * <li>Note that in the absence of an override location, the behavior of the
 * basic class is unchanged.
 *
 * 
 */
public class GKSpringPropertyLoader extends PropertyPlaceholderConfigurer implements BeanNameAware
{
    static Logger logger = LoggerFactory.getLogger(GKSpringPropertyLoader.class);
    boolean traceSources = true;
    boolean traceProps = true;
    String contextName;

    /**
     * Field initializers run after super() returns, so the persister exists by the time the
     * constructor body installs it.
     */
    GKPropertiesPersister persister = new GKPropertiesPersister(this);

    static Boolean IgnoreOverrides;

    String overrideLocation;
    Resource overrideResource;
    BeanFactory beanFactoryRef;
    /**
     * A context or bean name equal to this, ignoring case, is stored as null.
     */
    final static String NullContext = "beanName";

    ResourceLoader getResourceLoader()
    {
        // Creates a new context on every call.
        return new GenericApplicationContext();
    }

    /**
     * Shared by all loaders and keyed by the unresolved location string. Misses are cached as
     * null. An override file that appears later, or a location whose variables later resolve
     * differently, therefore keeps the first result.
     */
    static Map<String, Resource> resourceMap = CollectionUtils.newMap();

    public GKSpringPropertyLoader()
    {
        super();
        super.setPropertiesPersister(persister);
    }

    public GKSpringPropertyLoader(String contextName, String override)
    {
        this();
        setContextName(contextName);
        setOverrideLocation(override);
    }

    Resource getOverrideResource()
    {
        return overrideResource;
    }

    /**
     * overrideResource is read at this point, so setOverrideLocation must be called first or the
     * override is not appended. Tracing sees only the given locations, not the override.
     */
    @Override
    public void setLocations(Resource[] locations)
    {
        checkTraceLocations(locations);
        locations = appendOverrides(locations);
        super.setLocations(locations);
    }

    @Override
    public void setLocation(Resource location)
    {
        checkTraceLocations(new Resource[] { location });
        Resource[] locations = appendOverrides(location);
        super.setLocations(locations);
    }

    private Resource[] appendOverrides(Resource[] locations)
    {
        Resource[] result;
        // The persister puts each file's entries over the earlier ones, so the override is placed
        // last. It then replaces only the keys it defines.
        if (hasOverrides())
        {
            // if we have override then append as last
            result = Arrays.copyOf(locations, locations.length + 1);
            result[locations.length] = getOverrideResource();
        }
        else
        {
            result = locations;
        }
        return result;

    }

    private Resource[] appendOverrides(Resource location)
    {
        Resource[] result;
        if (hasOverrides())
        {
            // if we have override then append as last
            result = new Resource[] { location, getOverrideResource() };
        }
        else
        {
            result = new Resource[] { location };
        }
        return result;
    }

    boolean hasOverrides()
    {
        return overrideResource != null;
    }

    /**
     * Unlike GKPropertiesPersister.overrideProps, values are copied here untrimmed.
     */
    public static void overrideProps(Properties tgtProps, Properties newProps)
    {

        newProps.entrySet().forEach(e -> tgtProps.put(e.getKey(), e.getValue()));
    }

    /**
     * traceSources and traceProps are checked independently, and both default to true.
     */
    private void checkTraceLocations(Resource[] locations)
    {
        if (isTraceSources())
        {
            for (Resource location : locations)
            {
                SpringDiagnostics.checkTraceSource(location, getContextName());
            }
        }
        if (traceProps)
        {
            for (Resource location : locations)
            {
                SpringDiagnostics.checkTraceProps(location);
            }
        }
    }

    /**
     * Goes through setLocation, so a configured override is appended.
     */
    public void setResourceName(String resourcePath)
    {
        Resource resource = ResourceUtils.getResource(resourcePath);
        setLocation(resource);
    }

    public boolean isTraceSources()
    {
        return traceSources;
    }

    public void setTraceSources(boolean traceSources)
    {
        this.traceSources = traceSources;
    }

    public boolean isTraceProps()
    {
        return traceProps;
    }

    public void setTraceProps(boolean traceProps)
    {
        this.traceProps = traceProps;
    }

    public String getContextName()
    {
        return contextName;
    }

    /**
     * contextName must not be null, because equalsIgnoreCase is called on it.
     */
    public void setContextName(String contextName)
    {
        if (contextName.equalsIgnoreCase(NullContext))
            contextName = null;
        this.contextName = contextName;
    }

    /**
     * The persister receives the raw bean name even when it matches NullContext and is cleared
     * here.
     */
    @Override
    public void setBeanName(String beanName)
    {
        setContextName(beanName);
        if (persister != null)
            persister.setContext(beanName);
        super.setBeanName(beanName);
    }

    public String getOverrideLocation()
    {
        return overrideLocation;
    }

    /**
     * Resolves the resource at once. A missing or unresolvable file leaves overrideResource null,
     * and the loader then behaves like its base class.
     */
    public void setOverrideLocation(String overrideLocation)
    {
        this.overrideLocation = overrideLocation;
        this.overrideResource = getResourceFor(overrideLocation);
    }
    
    @Override
    public void setBeanFactory(BeanFactory beanFactory)
    {
        beanFactoryRef = beanFactory;
        super.setBeanFactory(beanFactory);
    }

    Resource getResourceFor(String location)
    {
        Resource result;
        // A location that StringUtils.isNullString accepts means no override and is not cached.
        if (StringUtils.isNullString(location))
        {
            result = null;
        }
        else if (resourceMap.containsKey(location))
        {
            result = resourceMap.get(location);
        }
        else
        {
            // Any failure while resolving variables or checking existence means no override, not a
            // failed context start.
            try
            {
                String resolvedName = StringUtils.replacePropertyVariables(location);
                if (ResourceUtils.existsPathResource(resolvedName))
                {
                    // Built from the resolved name, while the cache key stays the unresolved one.
                    result = new ClassPathResource(resolvedName);
                }
                else
                {
                    result = null;
                }
        
            }
            catch (Exception e)
            {
                result = null;
            }
            resourceMap.put(location, result);
        }
        return result;
    }
}
