package com.eltenix.platform.rest;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.ObjectFormatter;
import com.eltenix.platform.utils.ReflectUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jmx.export.annotation.ManagedAttribute;

/**
 * Spring-managed REST utility methods. Used to extract spring attributes from
 * Java classes. This implementation detects {@link SpringAttribute} annotations
 * from Java fields.
 * <p>
 * Classes are parsed through reflection for annotations, then they are cached
 * for future reference.
 */
public class SpringRestUtils {
	static Logger logger = LoggerFactory.getLogger(SpringRestUtils.class);

	/**
	 * Cache of the annotated fields per class. Entries are only added, never removed, so each
	 * class is scanned once while caching is on.
	 */
	static Map<Class<?>, List<Field>> classAttributeMap = CollectionUtils.newMap();

	static boolean useCache = true;

	public static List<Field> getSpringAttributes(Class<?> clazz) {
		return getSpringAttributes(clazz, isUseCache());
	}

	/**
	 * Extract fields annotated with {@link SpringAttribute} from a Java class.
	 * 
	 * @param clazz
	 * @param useCache - whether to cache the class attribute
	 * @return
	 */
	public static List<Field> getSpringAttributes(Class<?> clazz, boolean useCache) {
		List<Field> result;
		// A class with no annotated fields is cached as an empty list, so it is not scanned again.
		if (useCache && classAttributeMap.containsKey(clazz)) {
			result = classAttributeMap.get(clazz);
		} else {
			result = analyzeConfigFields(clazz);
			if (useCache) {
				// The list stored here is the same one returned to the caller, so changing the
				// returned list also changes what later calls get.
				classAttributeMap.put(clazz, result);
			}
		}
		return result;
	}

	/**
	 * Analyze configuration fields in a class.
	 * 
	 * @param clazz
	 * @return
	 */
	public static List<Field> analyzeConfigFields(Class<?> clazz) {
		List<Field> result = CollectionUtils.newList();
		// getDeclaredFields covers only fields declared on this class itself, so annotated fields
		// inherited from a superclass are not found.
		for (Field field : clazz.getDeclaredFields()) {
			SpringAttribute annotation = field.getAnnotation(SpringAttribute.class);
			if (annotation != null) {
				result.add(field);
			}
		}
		return result;
	}

	/**
	 * Extract {@link ManagedAttribute} annotated properties.
	 * 
	 * @param clazz
	 * @return
	 */
	public static List<ReflectUtils.ObjectPropertySpec> analyzeManagedAttributes(Class<?> clazz) {
		return ReflectUtils.findAllAnnotatedProperties(clazz, ManagedAttribute.class);
	}

	/**
	 * Copy managed fields from one Spring object to another. This method walks the
	 * type of the source object. It finds all {@link SpringAttribute} annotated
	 * fields. It then matches the fields on the target object and copies the values
	 * into the corresponding fields on the target object.
	 * 
	 * @param source
	 * @param target
	 */
	public static void copySpringObjects(Object source, Object target) {
		// The fields come from the source's runtime class, so the target is expected to be of that
		// class or a subclass for the same fields to apply.
		Class<?> clazz = source.getClass();
		List<Field> fields = getSpringAttributes(clazz, isUseCache());
		for (Field field : fields) {
			Object srcValue = ReflectUtils.getFieldValue(source, field);
			ReflectUtils.setFieldValue(target, field, srcValue);
		}
	}

	/**
	 * Generate a text representation of the configuration object.
	 * 
	 * @param source
	 * @return
	 */
	public static String displayConfigurationObject(Object source) {
		ObjectFormatter formatter = new ObjectFormatter();
		formatConfigurationObject(source, formatter);
		return formatter.toString();
	}

	/**
	 * Generate a representation of the configuration object as a plaintext output.
	 * 
	 * @param source
	 * @param formatter
	 */
	public static void formatConfigurationObject(Object source, ObjectFormatter formatter) {

		Class<?> clazz = source.getClass();

		formatter.printHeader("Configuration fields");

		// Process Spring attributes
		for (Field field : getSpringAttributes(clazz)) {
			String key = field.getName();
			Object value = ReflectUtils.getFieldValue(source, field);
			formatter.printAttribute(key, value);
		}

		formatter.printHeader("JMX Attributes");

		// Process Managed attributes
		for (ReflectUtils.ObjectPropertySpec spec : analyzeManagedAttributes(clazz)) {
			// A getter that throws skips only that property. It is left out of the output without
			// any message, and the rest still print.
			try {
				String key = spec.getPropertyName();

				Object value = ReflectUtils.invokeMethod(source, spec.getGetter());
				formatter.printAttribute(key, value);
			} catch (Exception e) {
				continue;
			}

		}
	}

	public static boolean isUseCache() {
		return useCache;
	}

	/**
	 * By default, the Spring attributes for each class is analyzed from first
	 * principles and then cached.
	 * 
	 * @param useFieldCache
	 */
	public static void setUseCache(boolean useFieldCache) {
		// This affects later lookups only. Entries already cached stay in the map and are used
		// again once caching is turned back on.
		SpringRestUtils.useCache = useFieldCache;
	}

}
