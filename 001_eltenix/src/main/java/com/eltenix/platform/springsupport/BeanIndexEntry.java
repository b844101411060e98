package com.eltenix.platform.springsupport;

import com.eltenix.platform.lamda.LambdaUtils;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.DebugUtils;
import com.eltenix.platform.utils.FormattedObject;
import com.eltenix.platform.utils.ObjectFormatter;
import com.eltenix.platform.utils.StringUtils;
import com.eltenix.platform.utils.XMLUtils;

import java.io.Serializable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Index record for one bean element of a Spring XML file. It holds the name, class, parent and
 * scope, plus either the referenced bean names or the property file locations.
 */
public class BeanIndexEntry implements FormattedObject, Serializable {
	public enum BeanType {
		Leaf, Property, Direct, Invalid
	}

	public static class ElementUtils {

	}

	static Logger logger = LoggerFactory.getLogger(BeanIndexEntry.class);

	public static final String ATTRIBUTE_CLASS = "class";
	public static final String ATTRIBUTE_PARENT = "parent";
	public static final String ATTRIBUTE_SCOPE = "scope";
	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_NAME = "name";
	public static final String ATTRIBUTE_ABSTRACT = "abstract";

	private static final long serialVersionUID = 1L;

	/**
	 * Typed as Object so it can be added straight to the token list in format. equals on the scope
	 * string still compares text.
	 */
	private static final Object SCOPE_PROTOTYPE = "prototype";
	String beanName;

	String parent;

	String className;

	String projectName;

	String location;

	String scope;

	String comment;

	boolean abstractElement = false;

	/**
	 * Static, so switching short names changes the display of every entry at once.
	 */
	static boolean UseShortNames = false;

	List<String> dependencies = CollectionUtils.newList();
	List<String> precedents = CollectionUtils.newList();

	List<String> propertyFiles;

	public BeanIndexEntry() {

	}

	/**
	 * Construct a Bean Index Entry for the specified element.
	 * 
	 * @param element
	 * @param locationName
	 */
	public BeanIndexEntry(Element element, String locationName) {
		fromDocumentElement(element, locationName);

	}

	public void fromDocumentElement(Element element, String locationName) {

		setLocation(locationName);

		// The id attribute takes priority over name.
		String beanName = XMLUtils.getAttributeValue(element, BeanIndexEntry.ATTRIBUTE_ID);
		// Try name .. as a last resort
		if (beanName == null) {
			String localName = XMLUtils.getAttributeValue(element, BeanIndexEntry.ATTRIBUTE_NAME);

			if (localName != null) {
				beanName = localName + "@" + locationName;
			}
		}
		setBeanName(beanName);

		if (StringUtils.isNullString(beanName)) {
			// When neither attribute gives a name, the name attribute is read straight from the
			// DOM. A missing attribute yields an empty string there rather than null.
			this.beanName = element.getAttribute(ATTRIBUTE_NAME);
		}

		DebugUtils.checkTraceVariable(this.beanName);

		className = XMLUtils.getAttributeValue(element, ATTRIBUTE_CLASS);

		parent = XMLUtils.getAttributeValue(element, ATTRIBUTE_PARENT);

		scope = XMLUtils.getAttributeValue(element, ATTRIBUTE_SCOPE);

		// abstract defaults to false when the attribute is absent.
		abstractElement = XMLUtils.getAttributeBoolean(element, ATTRIBUTE_ABSTRACT, false);

		// parent, class and abstract must be set before this, because isPropertyConfigBean reads
		// them. A failure is only logged, and the entry keeps the fields already read.
		try {
			// An entry indexes either property files or dependencies, never both.
			if (isPropertyConfigBean()) {

				indexPropertyFiles(element);
			} else {
				indexElementDependencies(element);

			}
		} catch (Exception e) {
			logger.error("Failure on index", e);
		}

	}

	private void indexElementDependencies(Element element) {
		// Look for dependency attributes in the document element

		// Start with attributes
		NamedNodeMap attMap = element.getAttributes();

		// First parse any '-ref' attributes

		for (int ix = 0; ix < attMap.getLength(); ix++) {
			Node node = attMap.item(ix);
			int nodeType = node.getNodeType();

			// Check for attribute
			if (nodeType == Node.ATTRIBUTE_NODE) {
				Attr att = (Attr) node;
				String name = att.getName();
				// Only p-namespace attributes of the form "p:...-ref" count, e.g.
				// p:dataSource-ref="mainDs" adds "mainDs". Nested property elements are not
				// scanned here.
				if (isRefProperty(name)) {
					// This is a property that refers to another bean
					String value = att.getValue();
					dependencies.add(value);
				}
			}

		}
	}

	/**
	 * Returns whether the attribute name is a "p:...-ref" bean reference.
	 * 
	 * @param tagName
	 * @return
	 */
	private boolean isRefProperty(String tagName) {
		return (StringUtils.endsWith(tagName, "-ref") && StringUtils.startsWith(tagName, "p:"));
	}

	private void indexPropertyFiles(Element element) {

		List<Element> propElements = XMLUtils.getChildElements(element, "property");

		Element locationsElement = null;
		for (Element propElement : propElements) {
			String propName = XMLUtils.getAttributeValue(propElement, "name");
			if (propName.equals("locations")) {
				locationsElement = propElement;
				// The first property named "locations" is used, and any later ones are ignored.
				break;
			}

		}

		if (locationsElement == null) {
			return;
		}
		// Parse locations list
		List<String> locations = CollectionUtils.newList();
		Element listElement = XMLUtils.getSingleElement(locationsElement, "list");

		NodeList nodeList = listElement.getChildNodes();
		// Only "value" elements directly under the list are taken. Text and comment nodes between
		// them are skipped.
		for (int ix = 0; ix < nodeList.getLength(); ix++) {
			Node nodeElement = nodeList.item(ix);
			int nodeType = nodeElement.getNodeType();
			if (nodeType == Element.ELEMENT_NODE) {
				Element valueElement = (Element) nodeElement;
				String tagName = valueElement.getTagName();
				if (tagName.equals("value")) {
					String location = valueElement.getTextContent();
					// Each path is resolved against this entry's location, which
					// fromDocumentElement sets before indexing.
					String locationPath = SpringIndexMap.resolveResourcePath(location, getLocation());
					locations.add(locationPath);
				}
			}
		}
		// This is left null when there is no "locations" property, which is distinct from an empty
		// list.
		propertyFiles = locations;

	}

	/**
	 * If the bean has the property configurer parent or is of a property loader
	 * class, then it is a property config bean. Otherwise, we'll return false, and
	 * let the other process take over.
	 * 
	 * @return
	 */
	private boolean isPropertyConfigBean() {
		// Abstract beans are never treated as property configurers, even if their parent or class
		// would match.
		if (isAbstractElement()) {
			return false;
		}

		String parentName = getParent();
		if (parentName != null && parentName.equals("GKPropertyConfigurer")) {
			return true;
		}
		if (className == null) {
			return false;
		}

		String className = this.className;
		// Only an exact fully qualified name matches, so subclasses of these loaders are not
		// recognised.
		return (className.equals(com.eltenix.platform.springsupport.GKSpringPropertyLoader.class.getName())
				|| className.equals(PropertyPlaceholderConfigurer.class.getName()));
	}

	public BeanType getBeanType() {

		BeanType result;
		// The order matters: a class attribute wins over a parent, so a bean with both is Direct,
		// not Leaf. An abstract bean with neither is Property.
		if (!StringUtils.isNullString(className)) {
			result = BeanType.Direct;
		} else if (isLeafBean())
			result = BeanType.Leaf;
		else if (isAbstractElement())
			result = BeanType.Property;
		else
			result = BeanType.Invalid;
		return result;
	}

	/**
	 * @return the useShortNames
	 */
	public static boolean isUseShortNames() {
		return UseShortNames;
	}

	/**
	 * @param useShortNames the useShortNames to set
	 */
	public static void setUseShortNames(boolean useShortNames) {
		UseShortNames = useShortNames;
	}

	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @param comment the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return scope, e.g., singleton or prototype
	 */
	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	/**
	 * Select the beans whose property matches the value.
	 * 
	 * @param beans    {@link BeanIndexEntry} list
	 * @param property property in string format
	 * @param value    value to match on
	 * @return
	 */
	public static List<BeanIndexEntry> selectBeans(Iterable<BeanIndexEntry> beans, String property, String value) {
		return selectBeans(beans, property, value, false);
	}

	/**
	 * Select the beans whose property matches the value.
	 * 
	 * @param beans    {@link BeanIndexEntry} list
	 * @param property property in string format
	 * @param value    value to match on
	 * @param negate   invert condition, i.e., find all entries that do not match
	 *                 the property and the value.
	 * @return
	 */
	public static List<BeanIndexEntry> selectBeans(Iterable<BeanIndexEntry> beans, String property, String value,
			boolean negate) {

		// An unknown property name matches nothing, so with negate set every bean is selected.
		return LambdaUtils.filterIf(beans, (bean) -> bean.matches(property, value, negate));

	}

	public boolean matches(String property, String value) {
		return matches(property, value, false);
	}

	/**
	 * Parse the property and determine whether or not it matches the value
	 * specified by the user.
	 * 
	 * @param property
	 * @param value
	 * @param negate whether to negate the condition
	 * @return
	 */
	public boolean matches(String property, String value, boolean negate) {
		boolean status = false;
		// Any property other than these four leaves the status false before negation.
		if (property.equals(ATTRIBUTE_CLASS)) {
			status = matchesClass(value);
		} else if (property.equals(ATTRIBUTE_PARENT)) {
			status = matchesParent(value);
		} else if (property.equals(ATTRIBUTE_SCOPE)) {
			status = matchesScope(value);
		} else if (property.equals(ATTRIBUTE_ABSTRACT)) {
			status = matchesAbstract(value);

		}
		if (negate) {
			status = !status;
		}
		return status;
	}

	public boolean matchesScope(String value) {
		// This is a prefix match, e.g. "proto" matches "prototype".
		return scope != null && scope.startsWith(value);
	}

	public boolean matchesAbstract(String value) {
		// Any text other than "true" (in any case) parses as false, so "yes" selects non-abstract
		// beans.
		boolean status = Boolean.parseBoolean(value);
		return abstractElement == status;
	}

	public boolean matchesClass(String value) {
		// This is a suffix match, e.g. "Loader" matches a class name ending in
		// "GKSpringPropertyLoader". Leaf beans never match, even when they have a class.
		return !isLeafBean() && StringUtils.endsWith(className, value);
	}

	public boolean matchesParent(String value) {
		// isLeafBean is checked first so that parent holds a value before equals is called.
		return isLeafBean() && parent.equals(value);
	}

	/**
	 * @return the beanName
	 */
	public String getBeanName() {
		return beanName;
	}

	/**
	 * @param beanName the beanName to set
	 */
	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	/**
	 * @return the parent
	 */
	public String getParent() {
		return parent;
	}

	/**
	 * @param parent the parent to set
	 */
	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getClassDisplayName() {
		return UseShortNames ? Commons.classShortName(className) : className;
	}

	/**
	 * @return the className
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * @param className the className to set
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * @return the abstractElement
	 */
	public boolean isAbstractElement() {
		return abstractElement;
	}

	/**
	 * @param abstractElement the abstractElement to set
	 */
	public void setAbstractElement(boolean abstractElement) {
		this.abstractElement = abstractElement;
	}

	/**
	 * @return the projectName
	 */
	public String getProjectName() {
		return projectName;
	}

	/**
	 * @param projectName the projectName to set
	 */
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	/**
	 * @return the location
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * @param location the location to set
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	public boolean isLeafBean() {
		// Leaf means a parent is named. The bean may still also have a class.
		return !StringUtils.isNullString(getParent());
	}

	/**
	 * Method from Formatted Object
	 */
	@Override
	public void format(ObjectFormatter formatter) {
		format(formatter, false);
	}

	/**
	 * Format bean index to text.
	 * 
	 * @param formatter
	 * @param explicitLocation - whether to display the entry location. Leave false
	 *                         if listing as a bundle.
	 */
	public void format(ObjectFormatter formatter, boolean explicitLocation) {
		if (comment != null) {
			formatter.formatXMLComment(getComment());
		}

		List<Object> tokens = CollectionUtils.newList();
		if (explicitLocation) {
			// Example line: "proj#beans.xml::myBean::Direct::{com.x.Foo}::prototype".
			tokens.add(getProjectName() + "#" + getLocation());
		}
		tokens.add(getBeanName());
		tokens.add(getBeanType());

		switch (getBeanType()) {
		case Direct:
			tokens.add("{" + getClassDisplayName() + "}");
			break;
		case Leaf:
			tokens.add("->" + getParent());
			break;
		default:
		}

		if (isAbstractElement()) {
			tokens.add("abstract");
		}
		if (isProtoType())
			tokens.add(SCOPE_PROTOTYPE);

		formatter.println(CollectionUtils.containerToString(tokens, "::"));

	}

	/**
	 * Check if bean entry has prototype scope.
	 * 
	 * @return true if the bean scope is prototype
	 */
	public boolean isProtoType() {
		// This is an exact comparison, unlike the prefix match in matchesScope.
		return (scope != null && scope.equals(SCOPE_PROTOTYPE));
	}

	@Override
	public String toString() {
		return ObjectFormatter.format(this);
	}

	/**
	 * Check whether or not the bean is null.
	 * 
	 * @return
	 */
	public boolean isNull() {
		return StringUtils.isNullString(beanName);
	}

}
