package com.eltenix.platform.springsupport;

/**
 * This class needs to be included if the referenced spring XML file includes
 * <p>
 * {@code
 * <property-placeholder system-properties-mode="OVERRIDE" .../>
 * }
 * <p>
 * This definition itself will ensure the <property-placeholder > XML
 * namespace be pre-loaded. It is required since otherwise during context
 * pre-processing, of the file will throw an error because the namespace will
 * not yet be loaded.
 */
public class DependencyManagerBean
{

}
