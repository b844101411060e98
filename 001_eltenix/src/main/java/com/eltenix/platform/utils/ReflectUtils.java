package com.eltenix.platform.utils;

import com.eltenix.platform.lamda.LambdaUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.apache.commons.lang.reflect.FieldUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Convenience functions for various java reflection operations.
 */
public class ReflectUtils {
  //TODO Should we just preparse various string options at method lookup?
  private static final String TOKEN_SET = "set";
  private static final String TOKEN_GET = "get";
  private static final String TOKEN_IS  = "is";
  //--------------------------------------------[ Object Property Operations ]--------------------------------------------//
  /**
   * Retrieve the property values from the object named by propertyMap.
   * @param object
   * @param propertyMap
   */
  public static void getObjectProperties(Object object, Map<String, Object> propertyMap) {
    // The loop runs over this map's own key set while writing into the map. Only existing keys are
    // rewritten, so no key is added during the loop.
    getObjectProperties(object, propertyMap.keySet(), propertyMap);
  }

  /**
   * Retrieve the names property values from the object.
   * @param object
   * @param properties
   * @return
   */
  public static Map<String, Object> getObjectProperties(Object object, Collection<String> properties) {
    return getObjectProperties(object, properties, null);
  }

  /**
   * Retrieve all the property values from the object.
   * @param  object
   * @return
   */
  public static Map<String, Object> getObjectProperties(Object object) {
    // Static getters are left out here, but getClass is an instance method and is still included.
    List<String> propertyNames = findAllPropertyNames(object.getClass(), false);
    return getObjectProperties(object, propertyNames);
  }

  /**
   * Copy the named properties from source object to target object.
   * @param source
   * @param target
   * @param properties
   */
  public static void copyObjectProperties(Object source, Object target, Collection<String> properties) {
    Map<String, Object> props = getObjectProperties(source, properties);
    setObjectProperties(target, props);
  }

  /**
   * Copy the named properties from source object to target object when possible.
   * @param source
   * @param target
   */
  public static void copyObjectProperties(Object source, Object target) {
    List<String> sourceProps = findAllPropertyNames(source.getClass());
    List<String> targetProps  = findAllWritablePropertyNames(target.getClass());

    // Only names present on both sides are copied. A getter-only name, such as the one derived
    // from getClass, is dropped unless the target has a matching one-argument setter. Source names
    // include static getters.
    List<String> copyProps = CollectionUtils.intersection(sourceProps, targetProps);
    copyObjectProperties(source, target,copyProps);
  }

  /**
   * Retrieve the property values from the object named by properties into provided propertyMap,
   * creating one if neccessary.
   * @param  object
   * @param  properties
   * @param  propertyMap
   * @return
   */
  public static Map<String, Object> getObjectProperties(Object object, Collection<String> properties, Map<String, Object> propertyMap) {
    // With no map supplied, a new one is created and returned.
    if (propertyMap == null)
      propertyMap = CollectionUtils.newMap();

    for (String property : properties) {
      Object value = getProperty(object, property);
      propertyMap.put(property, value);
    }
    return propertyMap;
  }

  /**
   * Sets the properties of a given java object.
   * @param  object the object whose properties are to be set
   * @param  propertyMap a map describing the properties and their values to be assigned.
   *
   */
  public static void setObjectProperties(Object object, Map<String, Object> propertyMap) {
    // Entries are applied in the map's iteration order. The first failure throws and leaves
    // earlier assignments in place.
    for (Map.Entry<String, Object> entry : propertyMap.entrySet())
      setProperty(object, entry.getKey(), entry.getValue());
  }

  //--------------------------------------------[ Enum Operations]------------------------------------------//

  /**
   * Reflects the values of a given class using named method, which should accaept no arguments
   * and return an array of values to iterate over.
   * @param  clazz the target class
   * @param  methodName the name of the method to access
   * @return an iterable that accesses values returned by the target method
   */
  public static <T> Iterable<T> getClazzListValues(Class<T> clazz, String methodName) {
    try {
      Method valueMethod = clazz.getMethod(methodName);
      // A static method ignores the receiver. Any failure, including a non-static method, is
      // logged and turned into a null return, so callers must check for null.
      Object valueArray = valueMethod.invoke(clazz);
      return new ArrayIterator<T>(valueArray);
    } catch (Exception e) {
      logger.error("Failure to access enum values");
    }

    return null;
  }

  /**
   * Reflects the values of a given class using named method, which should accaept no arguments
   * and return an array of values to iterate over.
   * @param  clazz the target class
   * @param  clazzV the return type class
   * @param  methodName the name of the method to access
   * @return an iterable that accesses values returned by the target method
   */
  public static <T, V> Iterable<V> getClazzListValues(Class<T> clazz, Class<V> clazzV, String methodName) {
    try {
      Method valueMethod = clazz.getMethod(methodName);
      // clazzV only fixes the element type of the result and is never checked against the returned
      // array.
      Object valueArray = valueMethod.invoke(clazz);
      return new ArrayIterator<V>(valueArray);
    } catch (Exception e) {
      logger.error("Failure to access enum values");
    }

    return null;
  }

  /**
   * Reflects the values of a given enum class using the special java enum "values" method which accepts
   * no arguments and returns array of the enum.
   * @param  clazz the enum class for which to reflect values for
   * @return an iterable that accesses values returned by the target method
   */
  public static <T> Iterable<T> getEnumValues(Class<T> clazz) {
    // Every enum has a public static values(). For a class without one the result is null.
    return getClazzListValues(clazz, "values");
  }

  //--------------------------------------------[ Parse Property Value ]-------------------------------------------//
  /**
   * Parse and assign a property value as given by its string representation.
   * @param  object the target object
   * @param  property the name of the property
   * @param  valueString the string representation of the property value
   * @return true if value was parsed and assigned, correctly.
   */
  public static boolean parsePropertyValue(Object object, String property, String valueString) {
    try {
       Method setterMethod = findSetterMethodByName(object.getClass(), property);
       // With no setter, setterMethod is null and the resulting exception surfaces as
       // GKRuntimeException, not as false. False is returned only when parseValue yields null.
       // Malformed numbers throw NumberFormatException, which is also rethrown as
       // GKRuntimeException.
       Object value = parseValue(setterMethod.getParameterTypes()[0], valueString);
       boolean status = value != null;
       if (status)
         setProperty(object, property, value);

       return status;
    } catch (Exception e) {
       throw new GKRuntimeException("Failed to parse property " + property + " with value " + valueString
                                    + " for object of type " + Commons.classShortName(object));
    }
  }

  /**
   * Render a string representation for the property value
   * @param  value the property object to render
   * @return the string representation of the property value
   */
  public static String renderPropertyValue(Object value) {
    // A null value throws NullPointerException. Dates use the same default-pattern formatter as
    // parseDate, which is a locale-dependent short date and time. Seconds and milliseconds
    // therefore do not survive a render and parse round trip.
    if (value instanceof Date)
      return renderDate((Date) value);
    else
      return value.toString();
  }

  /**
   * Render a list of property values to their string representations.
   * @param  values the list of property values to render as string
   * @return the list of rendered property values.
   */
  public static List<String> renderPropertyValues(List<?> values) {
    List<String> result = CollectionUtils.newList();
    for (Object value : values)
      result.add(renderPropertyValue(value));

    return result;
  }

  //--------------------------------------------[ Parse Arbitrary Property Value ]---------------------------------------//
  static Logger logger = LoggerFactory.getLogger(ReflectUtils.class);
  /**
   * Defines the interface for custom parsing of values from their string
   * representation.
   *
   */
  public interface StringParser {

    /**
     * Parse object from string
     * @param  valueString
     * @return
     */
    public Object parseString(String valueString);
  }

  /**
   * A plain HashMap with no locking. Registrations are expected to finish before parsing runs on
   * other threads.
   */
  private static Map<Class<?>, StringParser> registeredParserMap = new HashMap<Class<?>, StringParser>();

  /**
   * Registers custom parsing method for values of the given class.  The register class
   * specifies the form of the string representation of value.
   * @param clazz the class describing the string representation format
   * @param parser the instance implementing the interface for parsing non-standard type
   */
  public static void registerCustomParser(Class<?> clazz, StringParser parser) {
    // Registering the same class again replaces its earlier parser.
    registeredParserMap.put(clazz, parser);
  }

  static Object tryCustomParse(Class<?> clazz, String valueString) {
    Object result = null;
    // Every registered class that is a supertype of clazz matches, not just an exact key, and all
    // matching parsers run. The last match in HashMap iteration order wins, and that order is
    // unspecified. A later match returning null replaces an earlier result. Registering
    // Number.class, for instance, also covers BigDecimal.
    for (Map.Entry<Class<?>, StringParser> entry : registeredParserMap.entrySet()) {
      if (entry.getKey().isAssignableFrom(clazz))
        result = entry.getValue().parseString(valueString);
    }

    return result;
  }

  /**
   * Parses a value from a given string value.
   * @param  clazz the class to the parse as
   * @param  valueString the string representation of values.
   * @return a java object of the given class represented by valueString
   */
  public static Object parseValue(Class<?> clazz, String valueString) {
    // TextSerializable is checked before the number types and needs an accessible no-arg
    // constructor. Null is returned when that construction fails, when a date is unparseable, or
    // when no custom parser matches. Malformed numbers throw instead.
    Object value = null;
    if (clazz.equals(String.class)) {
      value = valueString;
    } else if (TextSerializable.class.isAssignableFrom(clazz)) {
      try {
        TextSerializable instance = (TextSerializable) clazz.newInstance();
        instance.fromString(valueString);
        value = instance;
      } catch (Exception e) {
        logger.error("failed to instantiate instance of " + clazz.getName());
      }
    } else if (Character.class.isAssignableFrom(clazz)
             || clazz.getName() == "char") {
      value = valueString.charAt(0);
    } else if (Short.class.isAssignableFrom(clazz)
               || clazz.getName() == "short") {
      value = Short.valueOf(valueString);
    } else if (Integer.class.isAssignableFrom(clazz)
               || clazz.getName() == "int") {
      value = Integer.valueOf(valueString);
    } else if (Long.class.isAssignableFrom(clazz)
               || clazz.getName() == "long") {
      value = Long.valueOf(valueString);
    } else if (Float.class.isAssignableFrom(clazz)
               || clazz.getName() == "float") {
      value = Float.valueOf(valueString);
    } else if (Double.class.isAssignableFrom(clazz)
               || clazz.getName() == "double") {
      value = Double.valueOf(valueString);
    } else if (Date.class.isAssignableFrom(clazz)) {
      value = parseDate(valueString);
    } else if (Boolean.class.isAssignableFrom(clazz)
               || clazz.getName() == "boolean") {
      // Any text other than "true", ignoring case, gives false and never null, so callers see this
      // as a successful parse.
      value = Boolean.valueOf(valueString);
    } else {
      value = tryCustomParse(clazz, valueString);
    }

    return value;
  }

  /**
   * Parse string representation of a Date object.
   * @param valueString
   */
  public static Date parseDate(String valueString) {
    try {
      // A new formatter is created per call because SimpleDateFormat is not thread-safe. Text
      // whose start cannot be parsed gives null, not an exception.
      SimpleDateFormat formatter = new SimpleDateFormat();
      return formatter.parse(valueString);
    } catch (ParseException exception) {
      return null;
    }
  }

  /**
   * Render a java date object as a string.
   * @param  date
   * @return
   */
  public static String renderDate(Date date) {
    SimpleDateFormat formatter = new SimpleDateFormat();
    return formatter.format(date);
  }

  /**
   * Set string representation of object properties to object
   * for those properties represented by key tokens in the propertyMap.
   * @param  object the target object whose property is to be assigned
   * @param  propertyMap the collection of property values to assign
   */
  public static void setStringProperties(Object object, Map<String, String> propertyMap) {
    for (Map.Entry<String, String> entry : propertyMap.entrySet()) {
      try {
        // Each entry is independent. A failure is logged and the remaining entries are still
        // applied.
        setStringProperty(object, entry.getKey(), entry.getValue());
      } catch (Exception e) {
        logger.error("Failure on process of " + entry + " for " + object.getClass());
      }
    }
  }

  /**
   * Set string representation of an object property. Uses valueOf method for class
   * type for "basic" values.
   * @param  object the target object for whose property is to be assigned
   * @param  property the name of the property
   * @param  textValue the string representation of the object
   */
  public static void setStringProperty(Object object, String property, String textValue) {
    try {
      Method method = findSetterMethodByName(object.getClass(), property);
      if (method == null) {
        logger.error("No setter method exists for " + property);
        return;
      }

      for (Class<?> cz : method.getParameterTypes()) {
        String name = cz.getName();
        logger.debug(name);
      }

      // findSetterMethodByName only returns one-parameter methods, so index 0 always exists.
      Class<?> clazz = method.getParameterTypes()[0];
      Object value = parseProperty(textValue, clazz);
      if (value != null)
        setProperty(object, property, value);
      else
        logger.error("Failed to parse " + textValue + " as assignment to " + property + " of type " + clazz.getName());

    } catch (Exception e) {
      logger.error("Failed to parse " + textValue + " as assignment to " + property);
      throw new GKRuntimeException(e);
    }
  }

  /**
   * Parse the string value for a specific argument of a given method.
   * @param  method a named method
   * @param  position the indexed position of the argument to parse for
   * @param  value the argument value to parse
   * @return the parsed java Object associated with the value.
   */
  public static Object parseArgument(Method method, int position, String value) throws Exception {
    try {
      Class<?> clazz = method.getParameterTypes()[position];
      logger.trace("Mapping argument for {} with class {}", position, clazz);
      Object result = parseProperty(value, clazz);
      // This exception is thrown inside the try block, so the catch below logs it and wraps it a
      // second time.
      if (result == null)
        throw new GKRuntimeException("Null object returned for " + value + " for class " + clazz.getName());

      return result;
    } catch (Exception e) {
      logger.error("Failed to parse " + value + " as assignment to " + method.getName() + " parameter " + position);
      throw new GKRuntimeException(e);
    }
  }

  /**
   * Attempts to instantiate and initialize object from string representation and
   * class information.
   * @param  textValue
   * @param  clazz
   * @return a newly instantiated object representation of the string value.
   */
  private static Object parseProperty(String textValue, Class<?> clazz) throws Exception {
    // A public valueOf(String) takes precedence over every branch below, so enums and wrapper
    // types other than Character are built by their own valueOf. Primitive classes have no
    // methods, and String has no valueOf(String) taking exactly a String, so both fall through.
    // For example, an int parameter with "42" reaches Integer.parseInt and yields 42.
    Method valueOf = valueOfMethod(clazz);
    // A static valueOf ignores the receiver, so passing the class is enough. Further down, any
    // supertype of String (Object, CharSequence, Comparable) is handed the raw text unchanged.
    if (valueOf != null)
      return valueOf.invoke(clazz, textValue);
    else if (clazz.isAssignableFrom(String.class))
      return textValue;
    else if (Integer.class.isAssignableFrom(clazz) || clazz.getName().equals("int"))
      return Integer.parseInt(textValue);
    else if (Long.class.isAssignableFrom(clazz) || clazz.getName().equals("long"))
      return Long.parseLong(textValue);
    else if (Double.class.isAssignableFrom(clazz) || clazz.getName().equals("double"))
      return Double.parseDouble(textValue);
    else if (Boolean.class.isAssignableFrom(clazz) || clazz.getName().equals("boolean"))
      return Boolean.parseBoolean(textValue);
    else if (Float.class.isAssignableFrom(clazz) || clazz.getName().equals("float"))
      return Float.parseFloat(textValue);
    else if (Short.class.isAssignableFrom(clazz) || clazz.getName().equals("short"))
      return Short.parseShort(textValue);
    else if (Character.class.isAssignableFrom(clazz) || clazz.getName().equals("char"))
      return textValue.charAt(0);
    else if (TextSerializable.class.isAssignableFrom(clazz)) {
      TextSerializable instance = (TextSerializable) clazz.newInstance();
      instance.fromString(textValue);
      return instance;
    } else {
      // There is no Date branch and no lookup of registered custom parsers here, unlike
      // parseValue, so a java.util.Date parameter ends here with null.
      return null;
    }
  }

  //--------------------------------------------[ ValueOf Method Operations ]-------------------------------------------//
  /**
   * Retrieves the reflection lookup of VALUE_OF method for the specified class
   * @param  clazz the class whose method is to be evaluated
   * @return erturns null if given class does not have a public valueOf(String) method.
   */
  public static Method valueOfMethod(Class<?> clazz) {
    Method result = null;
    try {
      // getMethod sees public methods only, inherited ones included, and requires exactly a String
      // parameter.
      result = clazz.getMethod("valueOf", String.class);
    } catch (Exception e) {
      result = null;
    }

    return result;
  }

  //--------------------------------------------[ Assign Property Operations ]-------------------------------------------//

  /**
   * Assign a property value to a java object instance by the name of the property.
   * @param  object the target object on which to assign property value.
   * @param  property the property name to assign value
   * @param  value the value to assign to property.
   */
  public static void setProperty(Object object, String property, Object value) {
    try {
      // Takes the first one-argument setter with this name. With overloaded setters the value's
      // type may not match it, and invoke then fails with IllegalArgumentException.
      Method method = findSetterMethodByName(object.getClass(), property);
      if (method == null)
        throw new NoSuchMethodException(property);
      invokeMethod(object, method, value);
    } catch (Exception e) {
      throw new GKRuntimeException(e, true);
    }
  }

  public static <T> void setProperty(Object object, String property, Object value, Class<T> typeClazz) {
    try {
      Class<?> objectClazz = object.getClass();
      String  methodName = propertySetter(property);
      // The exact parameter type is matched, which resolves overloaded setters. A primitive setter
      // needs int.class, not Integer.class.
      Method method = objectClazz.getMethod(methodName, new Class[] { typeClazz });
      invokeMethod(object, method, value);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static <T> T getProperty(Object object, String property, Class<T> valueClass) {
    try {
      Class<?> objectClazz = object.getClass();
      boolean isBool    = isBooleanType(valueClass);
      String  methodName = propertyGetter(property, isBool);
      // The "is" prefix is used only when valueClass is boolean or Boolean, so a Boolean property
      // exposed through getX is not found. A null parameter array means no parameters. The cast is
      // unchecked, so a wrong valueClass shows up as ClassCastException where the caller uses the
      // result.
      Method method = objectClazz.getMethod(methodName, (Class<?>[]) null);

      @SuppressWarnings("unchecked")
      T result = (T) method.invoke(object);

      return result;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static boolean hasProperty(Object object, String property) {
    // True for any public no-arg getX or isX, whatever its return type, even when there is no
    // setter.
    Method method = findAccessorMethodByName(object.getClass(), property);
    return method != null;
  }

  /**
   * Retrieve a property value from an object by name of property.
   * @param  object the object whose property value is to be retrieved
   * @param  property the name of the object property
   * @return the value of the named property.
   */
  public static Object getProperty(Object object, String property) {
    try {
      Method method = findAccessorMethodByName(object.getClass(), property);
      if (method == null)
        throw new NoSuchMethodException(property);

      return invokeMethod(object, method);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Retrieves the value contained within a data field of a particular object instance.
   * @param  object
   * @param  fieldName
   * @return
   */
  public static Object getFieldValueObject(Object object, String fieldName) {
    // Try to read the field directly, forcing accessibility.
    try {
       // forceAccess lets private fields be read. The fallback reads without setAccessible, so it
       // succeeds only for accessible fields. Whatever happens in the fallback, the exception
       // thrown wraps the first failure.
       return FieldUtils.readField(object, fieldName, true);
    } catch (Exception e) {
      // Fall back to looking up the field by name and reading it without
      // forcing accessibility; give up if that fails too.
      Field field = findFieldByName(object.getClass(), fieldName, false);
      if (field == null)
        field = FieldUtils.getField(object.getClass(), fieldName, false);

      if (field != null) { // do the work using reflection.
        try {
          Object result = field.get(object);
          return result;
        } catch (Exception e2) {
          logger.error("Secondary exception", e2);
        }
      }

      throw new GKRuntimeException(e);
    }
  }

  /**
   * Allows for dynamic setting of an object field value by field name and argument type.
   * @param  object
   * @param  fieldName
   * @param  value
   */
  public static void setFieldValueObject(Object object, String fieldName, Object value) {
    try {
       FieldUtils.writeField(object, fieldName, value, true);
    } catch (Exception e) {
      throw new GKRuntimeException(e);
    }
  }

  /**
   * Retrieves the value contained within a data field of a particular object instance.
   * @param  target the target of the field access
   * @param  field the field to access
   * @return the value of the field for specific instance
   */
  public static Object getFieldValue(Object target, Field field) {
    try {
      // This changes the accessible flag on the caller's Field object, and the flag stays set
      // after this call returns.
      field.setAccessible(true);
      return  FieldUtils.readField(field, target);
    } catch (Exception e) {
      throw new GKRuntimeException(e);
    }
  }

  /**
   * Allows for setting of an object field value.
   * @param  target the target of the field access
   * @param  field the field to access
   * @param  value the value of the field for specific instance
   */
  public static void setFieldValue(Object target, Field field, Object value) {
    try {
      field.setAccessible(true);
      FieldUtils.writeField(field, target, value, true);
    } catch (Exception e) {
      throw new GKRuntimeException(e);
    }
  }

  //--------------------------------------------[ Method Invocation Operations ]-------------------------------------------//
  /**
   * Invoke a method by name and property arguments specified by string values gathered from
   * command processing.
   * @param  object
   * @param  methodName
   * @param  params
   */
  public static void invokeMethodScript(Object object, String methodName, String... params) {
    try {
      int nArgs = params == null ? 0 : params.length;
      // The method is resolved here only to learn the parameter types. invokeMethod resolves it
      // again by the same name and count. All failures are logged and swallowed, so the caller
      // gets no signal.
      Method method = findMethodByName(object.getClass(), methodName, nArgs, false, false);
      Object[] args = new Object[nArgs];
      for (int ix = 0; ix < nArgs; ix++) {
        args[ix] = parseArgument(method, ix, params[ix]);
      }

      invokeMethod(object, methodName, args);
    } catch (Exception e) {
      String argList = CollectionUtils.containerToString(new ArrayIterator<String>(params));
      logger.error("Failed to execute script for " + object.getClass() + "." + methodName + " with params " + argList, e);
    }
  }

  /**
   * Invokes a method with throw management.  Any exeception throw by the method
   * is captured and logged.
   * @param  object the object on which to invoke method
   * @param  method the method to invoke
   * @param  args the parameters to pass to the invoked method
   * @return the result object, if any returned by the invoked method.
   */
  public static Object invokeMethodNoThrow(Object object, Method method, Object...args) {
    Object result = null;
    try {
      // Catches Throwable, including Errors. A null result can mean a void or null-returning
      // method as well as a failure.
      result = method.invoke(object, args);
    } catch (Throwable e) {
      logger.error("Failure on method invoke", e);
    }

    return result;
  }

  /**
   * Starts a new thread and invokes the method asynchronously, with
   * exception trapping.
   * @param object
   * @param methodName
   * @param args
   * @return
   */
  public static Thread invokeMethodAsync(final Object object, final String methodName, final Object...args) {
    Runnable job = new Runnable() {
      @Override
      public void run() {
        try {
          invokeMethod(object, methodName, args);
        } catch (Exception e) {
          logger.error("Failure executing {} for object {}", methodName, object.toString(), e );
        }
      }
    };

    // The new thread inherits the daemon status of the calling thread. Failures are logged inside
    // the job and never reach the caller, who can only join the returned thread.
    Thread  thread = new Thread(job);
    thread.start();
    return thread;
  }

  /**
   * Invokes a method of a specified object instance.
   * @param  object the onject whose method is to be invoked
   * @param  methodName the name of the method to be invoked
   * @param  args the array of argument parameters to pass to invoke method
   * @return the reslut returned by the method invocation
   */
  public static Object invokeMethod(Object object, String methodName, Object...args) throws GKRuntimeException {
    try {
      int nArgs = args == null ? 0 : args.length;
      Method method = findMethodByName(object.getClass(), methodName, nArgs, false, false);
      // Makes private methods declared by the object's own class callable. Non-public inherited
      // methods are not found at all.
      method.setAccessible(true);
      return args.length == 0 ? invokeMethod(object, method) : invokeMethod(object, method, args);
    } catch (Exception exception) {
      String details = Logging.format(exception);
      Commons.consume(details);
      throw new GKRuntimeException(exception, true);
    }
  }

  /**
   * Invokes a named method of a specified object instance.
   * @param  object the object whose method is to be invoked
   * @param  methodName the name of the method to be invoked
   * @param  args the array of argument parameters to pass to invoke method
   * @return the reslut returned by the method invocation
   */
  public static Object invokePublicMethod(Object object, String methodName, Object...args) throws GKRuntimeException {
    try {
      int nArgs = args == null ? 0 : args.length;
      // The publicOnly flag passed here does not change the lookup, so this resolves exactly as
      // invokeMethod does, including private methods declared by the class.
      Method method = findMethodByName(object.getClass(), methodName, nArgs, false, true);
      method.setAccessible(true);
      return args.length == 0 ? invokeMethod(object, method) : invokeMethod(object, method, args);
    } catch (Exception exception) {
      String details = Logging.format(exception);
      Commons.consume(details);
      throw new GKRuntimeException(exception, true);
    }
  }

  /**
   * Invokes a named static method of the given class.
   * @param  clazz the class whose method is to be invoked
   * @param  methodName the name of the method to be invoked
   * @param  args the array of argument parameters to pass to invoke method
   * @return the reslut returned by the method invocation
   */
  public static Object invokeStaticMethod(Class<?> clazz, String methodName, Object...args) throws GKRuntimeException {
    try {
      int nArgs = args == null ? 0 : args.length;
      // There is no setAccessible here, so a private static method found among the declared
      // methods fails with IllegalAccessException. An instance method of that name would receive
      // the Class object as its receiver and fail on invoke.
      Method method = findMethodByName(clazz, methodName, nArgs, false, false);
      return args.length == 0 ? invokeMethod(clazz, method) : invokeMethod(clazz, method, args);
    } catch (Exception exception) {
      String details = Logging.format(exception);
      Commons.consume(details);
      throw new GKRuntimeException(exception, true);
    }
  }

  /**
   * Invokes a given method for specific object instance with argument values.
   * @param  object the object whose method is to be invoked
   * @param  method the method to be invoked
   * @param  args the array of argument parameters to pass to invoke method
   * @return the reslut returned by the method invocation
   */
  public static Object invokeMethod(Object object, Method method, Object...args) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
    return method.invoke(object, args);
  }

  /**
   * Returns true if two methods represent the same method call matching only the names
   * and ignoring signatures.
   * @param  method1 the first method name to compare
   * @param  method2 the second method name to compare
   * @return true if first and second methods have same names.
   */
  public static boolean testNameEqual(String method1, String method2, boolean ignoreCase) {
    return ignoreCase ? method1.equalsIgnoreCase(method2) : method1.equals(method2);
  }

  /**
   * Lists the properties of a class whose single-argument setter accepts
   * values of the given type.
   * @param  clazz the class to search
   * @param  assignable the value type the setter must accept
   * @return the names of the matching properties
   */
  public static List<String> findProperties(Class<?> clazz, Class<? extends Object> assignable) {
    List<String> properties = CollectionUtils.newList();
    Method[] methods = clazz.getMethods();
    for (Method method : methods) {
      String methodName = method.getName();
      String property = getSetterProperty(methodName);
      if (property != null) {
        Class<?>[] paramTypes = method.getParameterTypes();
        // The setter parameter must be a supertype of assignable. With Integer, setX(Number) and
        // setX(Object) match but setX(int) does not. Overloads can list one property twice.
        if (paramTypes.length == 1 && paramTypes[0].isAssignableFrom(assignable))
          properties.add(property);
      }
    }

    return properties;
  }

  /**
   * Describes the properties offered by a class.
   *
   */
  public static class ObjectPropertySpec implements Comparable<ObjectPropertySpec> {
    String propertyName;
    Method getter;
    Method setter;
    Class<? extends Object> propertyType;

    public ObjectPropertySpec() {
    }

    public ObjectPropertySpec(String propertyName, Method getter, Method setter, Class<? extends Object> propertyType) {
      this.propertyName = propertyName;
      this.getter = getter;
      this.setter = setter;
      this.propertyType = propertyType;
    }

    @Override
    public String toString() {
      return getPropertyName() + "@" + propertyType.toString();
    }

    /**
     * @return the propertyName
     */
    public String getPropertyName() {
      return propertyName;
    }

    /**
     * @param propertyName the propertyName to set
     */
    public void setPropertyName(String propertyName) {
      this.propertyName = propertyName;
    }

    /**
     * @return the getter
     */
    public Method getGetter() {
      return getter;
    }

    /**
     * @param getter the getter to set
     */
    public void setGetter(Method getter) {
      this.getter = getter;
    }

    /**
     * @return the setter
     */
    public Method getSetter() {
      return setter;
    }

    /**
     * @param setter the setter to set
     */
    public void setSetter(Method setter) {
      this.setter = setter;
    }

    /**
     * @return the propertyType
     */
    public Class<? extends Object> getPropertyType() {
      return propertyType;
    }

    /**
     * @param propertyType the propertyType to set
     */
    public void setPropertyType(Class<? extends Object> propertyType) {
      this.propertyType = propertyType;
    }

    @Override
    public int compareTo(ObjectPropertySpec that) {
      // The class-name comparison is always equal for plain ObjectPropertySpec instances, so
      // ordering is by property name and then by type name. propertyType must be non-null here and
      // in toString.
      int diff = 0;
      if (diff == 0)
        diff = this.getClass().getName().compareTo(that.getClass().getName());
      if (diff == 0)
        diff = getPropertyName().compareTo(that.getPropertyName());
      if (diff == 0)
        diff = getPropertyType().getName().compareTo(that.getPropertyType().getName());

      return diff;
    }
  }

  /**
   * For objects overriding parent methods, determines if the override method is
   * actually overriding a method versus that it is a block method.  Compares declared
   * overriding method with blocking class to determine if the class being tested is blocking
   * or not.
   * @param  clazz the class being tested
   * @param  methodName the name of the method overriden
   * @return <code>true</code> is method being overriden
   */
  public static boolean hasOverrideMethod(Class<?> clazz, String methodName) {
    return hasOverrideMethod(clazz, methodName, Object.class);
  }

  /**
   * For objects overriding parent methods, determines if the override method is
   * actually overriding a method versus that it is a block method.  Compares declared
   * overriding method with blocking class to determine if the class being tested is blocking
   * or not.
   * @param  clazz the class being tested
   * @param  methodName the name of the method overriden
   * @param  blockClazz the class of the overriden method to compare
   * @param  parameterTypes the types of the parameters of the overriden method
   * @return <code>true</code> is method being overriden
   */
  public static boolean hasOverrideMethod(Class<?> clazz, String methodName, Class<?> blockClazz, Class<?>...parameterTypes) {
    try {
      // getDeclaredMethod only sees methods declared by clazz itself, so the declaring class is
      // always clazz and the result is just "clazz declares it and is not blockClazz". For
      // example, hasOverrideMethod(Foo.class, "toString") is true only if Foo declares toString();
      // an inherited one raises NoSuchMethodException and gives false.
      Method  method   = clazz.getDeclaredMethod(methodName, parameterTypes);
      Class<?>  clazzD = method.getDeclaringClass();
      return !clazzD.equals(blockClazz);
    } catch (Exception e) {
     return false;
    }
  }

  /**
   * Lists the names of the writable properties of the bean class, one for
   * each public single-argument setter method.
   *
   * @param  clazz the target root class for property specification.
   * @return a finite set of enumerable property names
   */
  public static List<String> findAllWritablePropertyNames(Class<?> clazz) {
    return asPropertyNames(findAllWritableProperties(clazz));
  }

  /**
   * Lists the writable properties of the bean class: each public single-argument
   * setter method, paired with a public getter of the same property name when
   * one exists whose return type is assignable from the setter parameter type.
   *
   * @param  clazz the target root class for property specification.
   * @return a finite set of enumerable property methods
   */
public static List<ObjectPropertySpec> findAllWritableProperties(Class<?> clazz) {
  List<ObjectPropertySpec> properties = CollectionUtils.newList();

  Method[] methods = clazz.getMethods();
  Map<String, Method> getterMethods = CollectionUtils.newMap();
  // One holder is reused for every method. Its value is meaningful only right after isGetterMethod
  // returned true, because it is left stale on a false result.
  Reference<String> propertyRef = Reference.create();

  // Find the set of valid getter methods
  for (Method method : methods)
    if (isGetterMethod(method.getName(), method, propertyRef) && isPublicMethod(method))
      getterMethods.put(propertyRef.get(), method);

  for (Method method : methods) {
    String  methodName = method.getName();
    String  property   = getSetterProperty(methodName);
    if (isPublicMethod(method) && property != null) {
      Class<? extends Object>[] paramTypes = method.getParameterTypes();
      if (paramTypes.length == 1) {
        // The getter must return a supertype of the setter parameter type. Static setters are
        // included, and overloaded setters give one spec each under the same property name.
        Method accessor = existsGetter(property, paramTypes[0], getterMethods);
        ObjectPropertySpec propertySpec = new ObjectPropertySpec(property, accessor, method, paramTypes[0]);
        properties.add(propertySpec);
      }
    }
  }

  return properties;
}

/**
 * Represents the complete set of property names for the provided
 * bean class.
 * @param  clazz the target root class for property specification.
 * @return a finite set of enumerable property methods
 */
  public static List<String> findAllPropertyNames(Class<?> clazz) {
  return findAllPropertyNames(clazz, true);
}

  /**
   * Represents the complete set of property names for the provided
   * bean class.
   * @param  clazz the target root class for property specification.
   * @param  allowStatic provide a list inclusive of static properties
   * @return a finite set of enumerable property methods
   */
    public static List<String> findAllPropertyNames(Class<?> clazz, boolean allowStatic) {
    List<ObjectPropertySpec> props = findAllProperties(clazz, allowStatic);
    return asPropertyNames(props);
  }

    /**
     * Represents the complete set of properties
     * @param clazz
     * @return
     */
  public static List<ObjectPropertySpec> findAllProperties(Class<?> clazz) {
    return findAllProperties(clazz, true);
  }

  /**
   * Lists the readable properties of the bean class: each public getter
   * method, paired with the setter method of the same property name when
   * one exists.
   *
   * @param  clazz the target root class for property specification.
   * @param  allowStatic provide a list inclusive of static properties
   * @return a finite set of enumerable property methods
   */
public static List<ObjectPropertySpec> findAllProperties(Class<?> clazz, boolean allowStatic) {
  List<ObjectPropertySpec> properties = CollectionUtils.newList();

  Method[] methods = clazz.getMethods();

  Reference<String> propertyRef = Reference.create();

  for (Method method : methods) {
    String methodName = method.getName();
    if (isGetterMethod(methodName, method, propertyRef) && isPublicMethod(method, allowStatic)) {
      String propertyName = propertyRef.get();

      Class<?>  typeClazz = method.getReturnType();
      // This is the first one-argument setter by name, whatever its parameter type, and it is null
      // for getter-only properties.
      Method setterMethod = findSetterMethodByName(clazz, propertyName);
      properties.add(new ObjectPropertySpec(propertyName, method, setterMethod, typeClazz));
    }
  }

  return properties;
}

public static class AnnotationPredicate<T extends Annotation, M extends AccessibleObject> implements Predicate<M> {
  Class<T> annotationClass;

  public AnnotationPredicate(Class<T> annotationClass) {
    this.annotationClass = annotationClass;
  }

  @Override
  public boolean test(M accessible) {
    // For methods and fields only directly present annotations count. An overriding method without
    // the annotation does not match.
    return accessible.isAnnotationPresent(annotationClass);
  }
}

public static <T extends Annotation> List<Method> findAnnotatedMethods(Class<?> clazz, Class<T> annotationClass) {
  return findMethodsIf(clazz, new AnnotationPredicate<>(annotationClass));
}

public static List<Method> findMethodsIf(Class<?> clazz, Predicate<Method> predicate) {
  List<Method> result = CollectionUtils.newList();

  Method[] methods = clazz.getMethods();
  for (Method method : methods) {
    if (predicate.test(method))
      result.add(method);
  }

  return result;
}

public static <T extends Annotation> List<ObjectPropertySpec> findAllAnnotatedProperties(Class<?> clazz, Class<T> annotationClass) {
  return findAllProperties(clazz, new AnnotationPredicate<T, Method>(annotationClass));
}

public static <T extends Annotation> List<Field> findAllAnnotatedFields(Class<?> clazz, Class<T> annotationClass) {
  return findAllAnnotatedFields(clazz, annotationClass, true);
}

public static <T extends Annotation> List<Field> findAllAnnotatedFields(Class<?> clazz, Class<T> annotationClass, boolean flgInherit) {
  Predicate<Field>  pred = new AnnotationPredicate<>(annotationClass);
  return findAllFields(clazz, pred, flgInherit);
}

/**
 * Represents the complete set of properties for the provided
 * bean class subject to the filter condition.  The filter condition
 * must expect a getter method in order to determine if the property
 * should be included.  It derives a {@link ObjectPropertySpec} using the
 * property name and property type to gather and retain the getter,
 * setter, property type and propertyName.
 *
 * Note: that all defined properties have a getter spec.
 *
 * @param  clazz the target root class for property specification.
 * @param  predicate the filter applied to each getter method
 * @return a finite set of enumerable property methods
 */
public static List<ObjectPropertySpec> findAllProperties(Class<?> clazz, Predicate<Method> predicate) {
  List<ObjectPropertySpec> properties = CollectionUtils.newList();

  Method[] methods = clazz.getMethods();
  Reference<String> propertyRef = Reference.create();

  for (Method method : methods) {
    String methodName = method.getName();
    // The predicate sees only the getter, so an annotation placed on the setter or on the field is
    // ignored. Static getters are included.
    if (isGetterMethod(methodName, method, propertyRef) && predicate.test(method)) {
      String  propertyName = propertyRef.get();
      Class<?>  typeClazz = method.getReturnType();

      Method setterMethod = findSetterMethodByName(clazz, propertyName);
      properties.add(new ObjectPropertySpec(propertyName, method, setterMethod, typeClazz));
    }
  }

  return properties;
}

/**
 * Represents list of the declared fields of the class together with
 * those declared by its superclasses, excluding java.lang.Object.
 * @param  clazz the clazz to represent for fields
 * @return the list of inheriated fields from the clazz
 */
public static List<Field> findAllInheritableFields(Class<?> clazz) {
  List<Field> result = CollectionUtils.newList();
  Class<?> current = clazz;
  // Walks from clazz upward and stops before the class whose superclass is null. Object's fields
  // are therefore never included, and an interface or Object itself yields an empty list. Subclass
  // fields come before superclass fields, and a shadowed field name appears once per declaring
  // class.
  while (current.getSuperclass() != null) {
    Field[] declaredFields = current.getDeclaredFields();
    result.addAll(Arrays.asList(declaredFields));
    current = current.getSuperclass();
  }

  return result;
}

/**
 * Represents list of fields with optional list of inherited fields
 * defined for the class.
 * @param  clazz the target class
 * @param  flgInherit
 * @return a list of fields defined within the class
 */
public static List<Field> findAllFields(Class<?> clazz, boolean flgInherit) {
  // Without inheritance this is a fixed-size list backed by the declared-field array, so add and
  // remove throw UnsupportedOperationException.
  return flgInherit ? findAllInheritableFields(clazz) : Arrays.asList(clazz.getDeclaredFields());
}

/**
 * Provide a list of fields associated with class, optionally inherited,
 * and restricted by speified predicate
 * @param clazz
 * @param predicate
 * @return
 */
public static List<Field> findAllFields(Class<?> clazz, Predicate<Field> predicate, boolean flgInherit) {
  List<Field> fields = findAllFields(clazz, flgInherit);
  return LambdaUtils.filterIf(fields, predicate);
}

private static List<String> asPropertyNames(Iterable<ObjectPropertySpec> props) {
  List<String> result = CollectionUtils.newList();
  for (ObjectPropertySpec prop : props)
    result.add(prop.getPropertyName());

  return result;
}

/**
 * Determines if the method is public.
 * @param  method the method to test
 * @param allowStatic inclusion of boolean static method
 * @return <code>true</code> if method test passes
 */
  public static boolean isPublicMethod(Method method, boolean allowStatic) {
    boolean result = false;
    // A non-public method is rejected even when allowStatic is true.
    if (isPublicMethod(method))
      result = allowStatic || !isStaticMethod(method);

    return result;
  }

  /**
   * Determieses if the given method is public or not.
   * @param  method the method to test
   * @return <code>true</code> if method test passes
   */
  public static boolean isPublicMethod(Method method) {
    int modifiers = method.getModifiers();
    return (modifiers & Modifier.PUBLIC) != 0;
  }

  /**
   * Determieses if the given method is static or not.
   * @param  method the method to test
   * @return <code>true</code> if method test passes
   */
  public static boolean isStaticMethod(Method method) {
    int modifiers = method.getModifiers();
    return (modifiers & Modifier.STATIC) != 0;
  }

  /**
   * Determines if all constraints met to allow it to fit the
   * property specification or not
   * @param  clazz the target class to search property setter
   * @param  propertyName the name of the property to find
   * @return the propertySpec if one exists, <code>null</code>
   * otherwise.
   */
  public static ObjectPropertySpec getProperySpec(Class<?> clazz, String propertyName) {
    Method method = findSetterMethodByName(clazz, propertyName);
    ObjectPropertySpec result = null;
    if (method != null) {
      // The setter decides whether a spec exists. The index is safe because it has one parameter,
      // and the getter may still be null.
      Class<? extends Object> paramType = method.getParameterTypes()[0];
      Method accessor = existsGetter(clazz, propertyName, paramType);
      result = new ObjectPropertySpec(propertyName, accessor, method, paramType);
    }

    return result;
  }
  /**
   * Searches the given methods for the single-argument setter of the named property.
   * @param  methods the methods to search
   * @param  propertyName the name of the property
   * @return the setter method if found, otherwise <code>null</code>
   */
  public static Method findSetterMethodByName(Iterable<Method> methods, String propertyName) {
    String setterMethodName = propertySetter(propertyName);
    Method result = null;
    for (Method method : methods) {
      // The first match in the iteration order of methods is returned.
      if (method.getName().equals(setterMethodName) && method.getParameterTypes().length == 1) {
        result = method;
        break;
      }
    }

    return result;
  }

  /**
   * Determines if method represents a valid getter method.  Retrieves the property
   * name derived from the method name.
   * @param  name the name of the method
   * @param  method the method being tested
   * @param  propertyRef capture the property name of getter method
   * @return <code>true</code> if test passes
   */
private static boolean isGetterMethod(String name, Method method, Reference<String> propertyRef) {
     boolean status = false;
     if (method.getParameterTypes().length == 0 && isPublicMethod(method)) {
       int     indexPos  = -1;
       Class<?>  returnType = method.getReturnType();
       int startPos = 0;
       if(returnType == null)
         status = false;
       else if ((indexPos = name.indexOf(TOKEN_GET)) == 0) {
           startPos = TOKEN_GET.length();
           status = true;
       } else if (isBooleanType(returnType) && (indexPos = name.indexOf(TOKEN_IS)) == 0) {
           startPos = TOKEN_IS.length();
           status = true;
       } else
         status = false;

       if (indexPos >= 0) {
         String propName = StringUtils.lowerCaseFirst(name.substring(startPos));
         propertyRef.set(propName);
       }

       return status;
     } else
       return false;
   }

/**
 * Determines if this class represents one of the boolean representations for a boolean
 * type.
 */
public static boolean isBooleanType(Class<?> typeClazz) {
  return  typeClazz.equals(boolean.class) || typeClazz.equals(Boolean.class);
}

/**
 * Determines if there exists a getter method matching the setter methods
 * @param  property the property name to find matching
 * @param  clazz the parameter type to match
 * @param  getterMethods the known getter methods keyed by property name
 * @return returns the named geeter method if one exists, otherwise returns <code>null</code>
 */
private static  Method existsGetter(String property, Class<? extends Object> clazz, Map<String, Method> getterMethods) {
  Method method = getterMethods.get(property);
  boolean exists = method != null && isPublicMethod(method);
  if (exists) {
    @SuppressWarnings("unchecked")
    Class<? extends Object>  returnClazz = (Class<? extends Object>) method.getReturnType();
    // For example, a setter taking Integer pairs with a getter returning Number, but not with one
    // returning int, since int.class is not assignable from Integer.class.
    exists = returnClazz.isAssignableFrom(clazz);
  }

  return exists ? method : null;
}

  /**
   * Looks up the public getter of the named property whose return type equals the given type.
   * @param  clazz the class to search
   * @param  propertyName the property name to find matching
   * @param  paramType the type the getter must return
   * @return returns the named geeter method if one exists, otherwise returns <code>null</code>
   */
  private static Method existsGetter(Class<?> clazz, String propertyName, Class<? extends Object> paramType) {
    Method result = null;
    boolean isBool = isBooleanType(paramType);
    String getterName = propertyGetter(propertyName, isBool);
    try {
      result = clazz.getMethod(getterName);
      Class<?> returnType = result.getReturnType();
      // This requires exact type equality, which is stricter than the map-based existsGetter that
      // accepts any supertype.
      if (!returnType.equals(paramType))
        result = null;
    } catch (NoSuchMethodException  e) {
      result = null;
    }

    return result;
  }
  /**
   * Determines the class of the object.
   * @param  object the object to test
   * @return the class object representing java object value.
   */
  static Class<?> castToClass(Object object) {
      // A Class argument is treated as the class itself, not as an instance of Class.
      return object instanceof Class ? (Class<?>) object : object.getClass();
    }

  /**
   * Tests if the method represents a setter method based on name prefix convention.
   * @param  methodName the method name to test
   * @return returns a non-null string if metho is a property setter.
   */
  private static String getSetterProperty(String methodName) {
    String result = null;
    // This is a plain prefix test, so any method name starting with "set" is treated as a setter.
    if (methodName.indexOf(TOKEN_SET) == 0)
      result = StringUtils.lowerCaseFirst(methodName.substring(TOKEN_SET.length()));

    return result;
  }
  /**
   * Find a method by just the method name
   * @param  clazz the objects reflection class
   * @param  methodName the name of the method to find
   * @return the named method if found,
   */
  public static Method findMethodByName(Class<?> clazz, String methodName, boolean ignoreCase) {
    Method result = null;
    // The first public method with this name wins, whatever its parameter count, in getMethods
    // order.
    Method[] methods = clazz.getMethods();
    for (Method method : methods) {
      String name = method.getName();
      if (testNameEqual(name, methodName, ignoreCase)) {
        result = method;
        break;
      }
    }

    return result;
  }
  /**
   * Find a declared field by just the field name
   * @param  clazz the objects reflection class
   * @param  methodName the name of the field to find
   * @return the named field if found,
   */
   public static Field findFieldByName(Class<?> clazz, String methodName, boolean ignoreCase) {
     Field result = null;
     // Only fields declared by clazz itself are searched, not those of its superclasses.
     Field[] fields = clazz.getDeclaredFields();
     for (Field field : fields) {
       String name = field.getName();
       if (testNameEqual(name, methodName, ignoreCase)) {
         result = field;
         break;
       }
     }

     return result;
   }

  /**
   * Finds the named method with the given number of parameters, searching the declared
   * methods first and then the public methods.  If more then one method of the same
   * name this method only resolves the first instance.
   * @param  clazz the objects reflection class
   * @param  methodName the name of the method to find
   * @param  argCount the number of argument on the method
   * @param  ignoreCase <code>true</code> to ignore case when resolving name
   * @param  publicOnly not used by the lookup
   * @return the nmethod found if return
   */
  private static Method findMethodByName(Class<?> clazz, String methodName, int argCount, boolean ignoreCase, boolean publicOnly) {
    Method result = null;
    // Declared methods of this class are searched first, whatever their access, and then the
    // public methods including inherited ones. Only name and parameter count are compared, so
    // among overloads of the same arity whichever comes first is used. Argument types are checked
    // only when invoke runs.
    Method[] methods = clazz.getDeclaredMethods();
    for (Method method : methods) {
      String name = method.getName();
      int nArgs = method.getParameterTypes().length;
      if (testNameEqual(name, methodName, ignoreCase) && nArgs == argCount) {
        result = method;
        break;
      }
    }

    if (result == null) {
      methods = clazz.getMethods();
      for (Method method : methods) {
        String name = method.getName();
        int nArgs = method.getParameterTypes().length;
        if (testNameEqual(name, methodName, ignoreCase) && nArgs == argCount) {
          result = method;
          break;
        }
      }
    }

    return result;
  }


  /**
   * Searches class for a no-argument property accessor method named by the "get" or "is"
   * prefix followed by the capitalised property name.
   * @param  clazz the class to search for the property
   * @param  propertyName the name of the property
   * @return the method response to accessed method
   */
  private static Method findAccessorMethodByName(Class<?> clazz, String propertyName) {

    String accessorBool = propertyGetter(propertyName, true);
    String accessor = propertyGetter(propertyName, false);
    Method result = null;
    // Returns the first public no-arg method named either getX or isX, in getMethods order, which
    // is unspecified. Unlike isGetterMethod, "is" is accepted here whatever the return type.
    Method[] methods = clazz.getMethods();
    for (Method method : methods) {
      if (method.getParameterTypes().length == 0) {
        String name = method.getName();
        if (Commons.isOneOf(name, accessor, accessorBool))
          return method;
      }
    }
    return result;
  }

  /**
   * Searches class for a single-argument property setter method named by the "set"
   * prefix followed by the capitalised property name.
   * @return a reference to java method
   */
  public static Method findSetterMethodByName(Class<?> clazz, String propertyName) {
    String methodName = propertySetter(propertyName);
    Method result = null;
    Method[] methods = clazz.getMethods();
    for (Method method : methods) {
      // Public methods only. Among overloaded setters the first in getMethods order is returned,
      // and that order is unspecified.
      if (method.getParameterTypes().length == 1) {
        String name = method.getName();
        if (name.equals(methodName)) {
          result = method;
          break;
        }
      }
    }
    return result;
  }

  /**
   * Returns property setter method given the property name.
   * @param  property the name of the property
   * @return the method name property setter method
   */
  private static String propertySetter(String property) {
    return TOKEN_SET + StringUtils.capitaliseFirst(property);
  }

  /**
   * Return the property getter method given the property name.
   * @param  property the name of the property
   * @param  isBool this prefix the 'is'
   * @return the method name
   */
  private static String propertyGetter(String property, boolean isBool) {
    String prefix = isBool ? TOKEN_IS : TOKEN_GET ;
    return prefix + StringUtils.capitaliseFirst(property);
  }

  /**
   * Searches the class for a method given name and one or more parameter value types
   * @param  clazz the clazz to test
   * @param  methodName the name of method to find
   * @param  args the set of parameter values classes
   * @return <code>true</code> if method exists with givel paramter types.
   */
  public static boolean hasMethod(Class<?> clazz, String methodName, Class<?>...args) {
    boolean result = false;
    try {
      // getMethod throws rather than returning null, so reaching the next line means the public
      // method exists with exactly these parameter types.
      Method method = clazz.getMethod(methodName, args);
      result = method != null;
    } catch (NoSuchMethodException e) {
      result = false;
    }
    return result;
  }

  /**
   * Searches the class for a method given name and one or more parameter value types
   * @param  clazz the clazz to test
   * @param  methodName the name of method to find
   * @param  returnType the type of value class object expected to be returned by the test method
   * @param  args the set of parameter values classes
   * @return <code>true</code> if method exists with givel paramter types.
   */
  public static boolean hasMethod(Class<?> clazz, Class<?> returnType, String methodName, Class<?>...args) {
    boolean result = false;
    try {
      // The return type must be equal, not merely assignable.
      Method method = clazz.getMethod(methodName, args);
      if (method != null) {
        result = classEquals(method.getReturnType(), returnType);
      }
    } catch (NoSuchMethodException e) {
      result = false;
    }
    return result;
  }

  /**
   * Performs reflection evalution on two classes, and returns true if
   * the two classes are equal by reflection evaluation.
   * @param  clazz1 the first class to test
   * @param  clazz2 the second class to test
   * @return <code>true</code> if two classes are equal
   */
  public static boolean classEquals(Class<?> clazz1, Class<?> clazz2) {
    return clazz1.equals(clazz2);
  }

  /**
   * Determines if one or more types are assignable from a target class
   * @param  clazz the target class to test
   * @param  classes one or more types to test against
   * @return <code>true</code> if one of the class types is assignable from target
   */
  public static boolean isAssignableFromAny(Class<?> clazz, Class<?>...classes) {
    boolean status = false;
    // Every class is tested without an early exit. An empty list gives false.
    for (Class<?> clazz2 : classes)
      if (clazz2.isAssignableFrom(clazz))
        status = true;

    return status;
  }

  /**
   * Reads the string values of a map and assigns them as the object properties
   * named by the map keys.
   * @param  object
   * @param  map
   */
  public static void readObjectFromMap(Object object, Map<String, String> map) {
    // Same behaviour as setStringProperties. Each entry is independent, and failures are logged
    // and skipped.
    for (Map.Entry<String, String> entry : map.entrySet()) {
      try {
        setStringProperty(object, entry.getKey(), entry.getValue());
      } catch (Exception e) {
        logger.error("Failure setting property " + entry);
      }
    }
  }

}
