package com.eltenix.platform.springsupport;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.DebugUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.DefaultPropertiesPersister;

/**
 * 
 * This class disables the effect of a Java XML padding glitch, where text
 * attributes in XML Properties definitions such as &lt;entry key = "key">"value"&lt;/entry&gt;,
 * pad the actual value of the entry with a newline
 * (i.e. "value" above will be loaded as "value\n"). This behavior has several
 * deleterious effects: the value is long by a character and is hence not equal.
 * In most cases this does not affect normal functioning but could affect
 * operations using the length or comparisons using equals. Additionally it
 * could also have deeper consequences when differences in spaces are
 * consequential. For example strings such as character literals. In general the
 * XML behavior is surprising (certainly so to the developer) and mostly
 * undesirable.
 * <p>
 * This class reverts this behavior by removing whitespaces by simply trimming
 * each loaded value.
 * <p>
 * Additionally this class also provides information to a caller as to the
 * spring beans which are utilized to override specific values.
 * 
 */
public class GKPropertiesPersister extends DefaultPropertiesPersister
{
    static Logger logger = LoggerFactory.getLogger(GKPropertiesPersister.class);
    String context = "GKPropertiesPersister";
    static Map<String, String> allProps = CollectionUtils.newMap();
    /**
     * Shared by all persisters. When true, InputStream loads are wrapped by
     * SpringDiagnostics.indexStreams before reading. Reader and XML loads are never wrapped or
     * traced.
     */
    static boolean indexStreams = true;
    GKSpringPropertyLoader parent;

    public GKPropertiesPersister(GKSpringPropertyLoader parent)
    {
        super();
        this.parent = parent;
    }

    @Override
    public void load(Properties props, InputStream is) throws IOException
    {
        // Values are read into a separate Properties first so they can be trimmed before they
        // reach props. traceProps sees both sets before the merge, while props still holds the
        // earlier values.
        Properties loaded = new Properties();
        if (indexStreams)
        {
            is = SpringDiagnostics.indexStreams(is);
        }

        loaded.load(is);
        SpringDiagnostics.traceProps(loaded, props);

        overrideProps(props, loaded);
    }

    public void load(Properties props, Reader is) throws IOException
    {
        Properties loaded = new Properties();
        loaded.load(is);
        overrideProps(props, loaded);
    }

    @Override
    public void loadFromXml(Properties props, InputStream is) throws IOException
    {
        Properties loaded = new Properties();
        loaded.loadFromXML(is);
        overrideProps(props, loaded);
    }

    /**
     * Copies every entry into tgtProps with leading and trailing whitespace trimmed, replacing
     * existing keys. Example: the value "abc\n" is stored as "abc". Keys are not trimmed.
     */
    public static void overrideProps(Properties tgtProps, Properties newProps)
    {
        for (Map.Entry<Object, Object> entry : newProps.entrySet())
        {
            String original = entry.getValue().toString();
            String value = original.trim();
            if (!value.equals(original))
            {
                DebugUtils.stop();
            }
            // !Explicit override of padding glitch!
            tgtProps.put(entry.getKey(), value);

        }
    }

    /**
     * context starts as a fixed name, so the parent's context name is used only after
     * setContext(null).
     */
    public String getContext()
    {
        if (context == null && parent != null)
        {
           context = parent.getContextName();
        }
        return context;
    }
    
    
    public void setContext(String context)
    {
        this.context = context;
    }
}
