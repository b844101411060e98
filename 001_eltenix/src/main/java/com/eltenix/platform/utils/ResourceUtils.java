package com.eltenix.platform.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.InputStreamSource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.core.io.VfsResource;

/**
 * Resource Utilities class,--- allow resources to be loaded from 
 * the Classpath. It also allows the selection of a particular class path resource as the value of
 * a system property expressed as a resource pathname.
 * 
 */
public class ResourceUtils {
	
	/**
	 * One shared context serves only as a resource loader and pattern resolver for every static
	 * method, including Ant-style patterns and "classpath:" prefixes.
	 */
	static GenericApplicationContext loader = new GenericApplicationContext();
	
	/**
	 * The colon is not part of this constant; stripProtocol appends it.
	 */
	static final String CLASSPATH_PROTOCOL = "classpath";
	
	/**
	 * Find a collection of resources that match the supplied pattern
	 * e.g /applcationContext/*.properties
	 * 
	 * @param pattern
	 * @return
	 * @throws IOException
	 */
	public static  List<String> findPathResources(String pattern) throws IOException {
		return findResources(pattern + "/*");
	}
	/**
	 * find a collection of resources that have a particular extension in the specified search path.
	 * 
	 * e.g. /applicationContext | xml
	 * 
	 * @param pattern
	 * @param extension
	 * @return
	 * @throws IOException
	 */
	public static List<String> findPathResources(String pattern, String extension) throws IOException {
		return findResources(pattern+"/*." + extension);
	}
	/**
	 * Does the classpath resource exist.
	 * @param resource
	 * @return true if the resource exists otherwise false
	 */
	public static boolean existsPathResource(String resource) {
		// The "classpath:" prefix is removed before the path is handed to ClassPathResource.
		String resourceName = stripProtocol(resource, CLASSPATH_PROTOCOL);
		ClassPathResource cpResource = new ClassPathResource(resourceName);
		return cpResource.exists();
	}

	/**
	 * Does the path contain any resources
	 * 
	 * @param pattern
	 * @param resourcesArg
	 * @return
	 */
	public static boolean hasPathResources(String pattern, List<String> resourcesArg) {
		// Errors are printed and swallowed, and the result is false. Any names found are appended
		// to the caller's list, never replacing its contents.
		boolean result = false;
		try {
			List<String> resources = findPathResources(pattern);
			result = resources.size() > 0;
			resourcesArg.addAll(resources);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	//
	// return the part of the path following the first occurrence of the separator
	//
	private static String splitString(String fullPath, String separator) {
		// For example, "/work/target/classes/conf/a.xml" split on "classes/" gives "conf/a.xml".
		// Without the separator, the full path is returned unchanged.
		int splitPos = fullPath.indexOf(separator);
		if (splitPos >= 0) {
			splitPos += separator.length();
			return fullPath.substring(splitPos);
		}
		else {
			return fullPath;
		}
	}
	/**
	 * Find resources matching the specified pattern
	 * 
	 * @param pattern
	 * @return
	 * @throws IOException
	 */
	public static List<String> findResources(String pattern) throws IOException {
		// The form of each name depends on the resource type: classpath path, file path trimmed
		// after "classes/", VFS URI or URL text. Resources of any other type are silently left
		// out.
		Resource[] resources = loader.getResources(pattern);
		List<String> resourceNames = CollectionUtils.<String>newList();
		for (Resource resource : resources) {
			if (resource instanceof ClassPathResource) {
				ClassPathResource cResource = (ClassPathResource) resource;
				resourceNames.add(cResource.getPath());
			}
			else if (resource instanceof FileSystemResource) {
				FileSystemResource fResource = (FileSystemResource) resource;
				DebugUtils.println("File resource " + fResource.getPath());
				String shortPath = splitString(fResource.getPath(), "classes/");
				DebugUtils.println("File resource " + shortPath);
				resourceNames.add(shortPath);
			}
			else if (resource instanceof VfsResource) {
				VfsResource vfsResource = (VfsResource) resource;
				resourceNames.add(vfsResource.getURI().toString());
			}
			else if (resource instanceof UrlResource) {
				UrlResource urlResource = (UrlResource) resource;
				resourceNames.add(urlResource.getURL().toString());
			}
		}
		return resourceNames;
	}
	/**
	 * Get a resource as a textual content string.
	 * 
	 * @param resource
	 * @return
	 * @throws IOException
	 */
	public static String getResourceAsText(String resource) throws IOException {
		byte[] data = getResourceAsBytes(resource);
		return Commons.byteArrayToString(data);
	}
	/**
	 * Get a resource and treat it as an object initialised by means java serailization.
	 * 
	 * @param resource
	 * @return
	 * @throws IOException
	 */
	public static Serializable getResourceAsObject(String resource) throws IOException {
		byte[] data = getResourceAsBytes(resource);
		// The bytes must hold a Java-serialized object. A non-Serializable result fails the cast
		// with ClassCastException.
		return (Serializable)Commons.deSerializeObject(data);
	}
	
	/**
	 * Get a resource as an array of bytes.
	 * 
	 * @param resource
	 * @return array of bytes
	 * @throws IOException
	 */
	public static byte[] getResourceAsBytes(String resource) throws IOException {
		InputStream stream = getResourceAsStream(resource);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		FileUtils.copyStream(stream, bos);
		return bos.toByteArray();
	}
	
	/**
	 * Treat an input stream as an array of bytes.
	 * 
	 * @param stream
	 * @return
	 * @throws IOException
	 */
	public static byte[] resourceStreamAsBytes(InputStream stream) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		FileUtils.copyStream(stream, bos);
		return bos.toByteArray();
	}
	
	/**
	 * Get a resource as a string
	 * 
	 * @param stream
	 * @return
	 * @throws IOException
	 */
	public static String resourceStreamAsString(InputStream stream) throws IOException {
		byte[] data = resourceStreamAsBytes(stream);
		return Commons.byteArrayToString(data);
	}
	/**
	 * Get a particular resource
	 * 
	 * @param resourcePath
	 * @return
	 */
	public static Resource getResource(String resourcePath) {
		return loader.getResource(resourcePath);
	}
	/**
	 * Return an input stream from class relative resource path, or
	 * a file system relative path
	 * 
	 * @param resource
	 * @return
	 * @throws IOException
	 */
	public static InputStream getResourceAsStream(String resource) throws IOException {
		// The location string decides the source: a "classpath:" prefix or a URL such as "file:".
		// A missing resource fails when the stream is opened.
		InputStreamSource source = loader.getResource(resource);
		return source.getInputStream();
	}
	/**
	 * Read resource & parse it into a list of objects delimited by 
	 * new lines. Blank lines and lines beginning with the hash symbol are ignored 
	 * and are presumed to be comments.
	 * <p>
	 * The object strings are returned without processing.
	 * 
	 * @param resourcePath
	 * @return
	 */
	public static List<String> readResourceEntries(String resourcePath)  {
		List<String> result = CollectionUtils.newList();
		// Existence is checked on the classpath only. A missing resource gives an empty list,
		// while read failures become GKRuntimeException.
		if (!existsPathResource(resourcePath)) {
			return result;
		}
		try {
			String contents = ResourceUtils.getResourceAsText(resourcePath);
			result = readResourceContents(contents);
			return result;
		}
		catch (Exception e) {
			throw new GKRuntimeException("Failed to process resource " +resourcePath, e);
		}
	}
	
	/**
	 * Read the contents of an object file into a list of lines and return that.
	 * 
	 * @param contents
	 * @return
	 */
	public static List<String> readResourceContents(String contents) {
		List<String> entries = Commons.getTokens(contents, "\n");
		filterComments(entries);
		return entries;
	}
	/**
	 * Remove blank lines and comment lines from the list
	 * 
	 * @param lines
	 */
	public static void filterComments(List<String> lines) {
		
		// The loop runs backwards so that remove(ix) never shifts an index that is still to be
		// visited.
		for (int ix = lines.size() - 1; ix >= 0; ix--) {
			if (isCommentLine(lines.get(ix))) {
				lines.remove(ix);
			}
		}
	}
	/**
	 * Is the line blank or a comment
	 * @return
	 */
	private static boolean isCommentLine(String line) {
		// "#" must be the very first character. An indented "  # note" is kept as an entry.
		return (line.trim().length() == 0 || line.indexOf('#') == 0);
	}
	/**
	 * Load system properties from a Resource import file line
	 * <p>
	 * The properties are presumed to have the java properties file form.
	 * 
	 * @param locationArg
	 * @throws IOException
	 */
	public static void loadSystemProperties(String locationArg) throws IOException {
		
		// Property variables in the location are expanded before it is resolved.
		String location = StringUtils.replacePropertyVariables(locationArg);		
		Properties props = new Properties();
		InputStream stream = getResourceAsStream(location);		
		props.load(stream);
		Set<?> keySet = props.keySet();
		for (Object key: keySet) {
			String keyS = key.toString();
			String value = props.getProperty(keyS);
			// Loaded values overwrite any system property with the same key for the whole JVM.
			System.getProperties().setProperty(keyS, value);
		}
	}
	
	public static String whichClass(Class clazz) {
		ClassLoader loader = clazz.getClassLoader();
		// For example, com.a.B maps to "com/a/B.class" and the nested class com.a.B$C maps to
		// "com/a/B$C.class".
		String resourcePath = org.springframework.util.StringUtils.replace(clazz.getName(), ".", "/") + ".class"; 
		return whichResource(loader, resourcePath);
	}
	
	public static String whichClassName(ClassLoader loader, String className) {
		String resourcePath = org.springframework.util.StringUtils.replace(className, ".", "/") + ".class"; 
		return whichResource(loader, resourcePath);
	}

	/**
	 * Get the resource file
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public static Resource findResource(String url) throws IOException {		
		Resource[] resources = loader.getResources(url);
		// Null is returned unless exactly one resource matches, so zero matches and several
		// matches look the same.
		Resource result = resources.length == 1 ? resources[0] : null;
		return result;
	}

	/**
	 * Return where the resource named resuourceName has been supplied from
	 * 
	 * @param url
	 * @return path of source, or an inline server reference
	 */
	public static String whichResource(String url) {
		final ClassLoader loader = ResourceUtils.class.getClassLoader();
		return whichResource(loader, url);
	}
	
	/**
	 * does the resource path exist
	 * 
	 * @param url
	 * @return
	 */
	public static boolean existsResourcePath(String url) {
		final ClassLoader loader = ResourceUtils.class.getClassLoader();
		return existsResourcePath(loader, url);
	}
	
	/**
	 * Return where the resource named resuourceName has been supplied from
	 * 
	 * @param context
	 * @param url
	 * @return path of source, or an inline server reference
	 */
	public static String whichResource(Object context, String url) {
		// The resource is looked up with the class loader of the context object's class.
		final ClassLoader loader = context.getClass().getClassLoader();
		return whichResource(loader, url);
	}
	
	/**
	 * if the resource name begins with a protocol, 'protocol:' then remove 
	 * the protocol prefix
	 * @param resourceName
	 * @param protocol
	 * @return
	 */
	static String stripProtocol(String resourceName, String protocol) {
		String prefix = protocol +":";
		String result;
		// The prefix is removed only at the start. A "classpath*:" prefix does not match and is
		// left as is.
		if (resourceName.indexOf(prefix) == 0) {
			result = resourceName.substring(prefix.length());
		}
		else {
			result = resourceName;
		}
		return result;
	}
	
	
	/**
	 * Return where the resource named resuourceName has been supplied from
	 * 
	 * @param resourceName
	 * @return path of source, or an inline server reference
	 */
	public static String whichResource(ClassLoader loader, String resourceName) {
		String resourcePath = stripProtocol(resourceName, CLASSPATH_PROTOCOL);
		URL resource = loader.getResource(resourcePath);	
		// When nothing is found, the name with a " NOT FOUND" marker is returned instead of null.
		// isNullResource recognises it.
		return resource != null ? resource.toString() : resourceName + " NOT FOUND";
	}
	
	/**
	 * does a classpath resource exists?
	 * 
	 * @param loader
	 * @param resourceName
	 * @return
	 */
	public static boolean existsResourcePath(ClassLoader loader, String resourceName) {
		String resourcePath = stripProtocol(resourceName, CLASSPATH_PROTOCOL);
		URL resource = loader.getResource(resourcePath);	
		return resource != null;
	}
	/**
	 * Return where all the resources with the same package and name were 
	 * sourced.
	 * 
	 * @param loader
	 * @param resourceName
	 * @return
	 */
	public static List<String> whichResources(ClassLoader loader, String resourceName) {
		String resourcePath = stripProtocol(resourceName, CLASSPATH_PROTOCOL);
		List<String> result = CollectionUtils.<String>newList();
		try {
			Enumeration<URL> resources = loader.getResources(resourcePath);
			if (resources != null) {
				while (resources.hasMoreElements()) {
					URL resource = resources.nextElement();
					result.add(resource.toString());
				}
			}
		} catch (Exception e) {
			// Errors are printed, and whatever URLs were collected so far are returned.
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Test Whether a resource is a null resource
	 * 
	 * @param resource
	 * @return
	 */
	public static boolean isNullResource(String resource) {
		// Null counts as a null resource, as does any text containing the marker from
		// whichResource.
		return resource == null || resource.indexOf("NOT FOUND") >= 0;
	}
}
