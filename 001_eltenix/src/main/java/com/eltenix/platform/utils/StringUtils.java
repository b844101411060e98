package com.eltenix.platform.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to enhance streamlining process of generation of strings.
 *
 */
public class StringUtils
{
  static Logger logger = LoggerFactory.getLogger(StringUtils.class);

  public static final char DOUBLE_QUOTE_CHAR = '"';
  public static final char SINGLE_QUOTE_CHAR = '\'';
  public static final char QUOTE_CHAR = DOUBLE_QUOTE_CHAR;
  public static final char ESCAPE_CHAR = '\\';

  /**
   * String value is null if it is the literal string null, or it is empty string.
   * @param text - string to test
   * @return true if text is a null string.
   */
  public static boolean isNullString(String text)
  {
    // Whitespace-only text also counts as null, as does text exactly equal to
    // Commons.NULL_TEXT_STRING; that comparison is case-sensitive.
    return (text == null) || text.equals(Commons.NULL_TEXT_STRING) || (text.trim().length() == 0);
  }

  /**
   * compare two strings neither of which are null and not the same ignoring case.
   * @param value1 - 1st string value
   * @param value2 - 2nd string value
   * @return true if neither value is null and both values are not equals by {@link String#equalsIgnoreCase(String)}.
   */
  public static boolean isDifferentNotNull(String value1, String value2)
  {
    // Both values must first pass isNullString, so "a" against "A" gives false, and "a" against "
    // " also gives false.
    return testNotNull(value1, value2, (v1, v2) -> !v1.equalsIgnoreCase(v2));
  }

  /**
   * Test if two strings are non-null according to {@link #isNullString(String)} test
   * and if this condition holds, apply the given predicate to test further
   * @param value1 - 1st string value
   * @param value2 - 2nd string value
   * @param pred - predicate through which to call the strings
   * @return false if either string is null or if the constraint is not satisfied
   */
  public static boolean testNotNull(String value1, String value2, BiPredicate<String, String> pred)
  {
    return !isNullString(value1) && !isNullString(value2) && pred.test(value1, value2);
  }

  /**
   * Shortcut to {@link String#replaceAll(String, String)}
   * @param token - string token
   * @param find - string to find.
   * @param replace - string to replace.
   * @return String
   */
  public static String replaceAll(String token, String find, String replace)
  {
    // find is a regular expression and replace may refer to groups with $, so a literal "." or "$"
    // must be escaped.
    return token.replaceAll(find, replace);
  }

  /**
   * Replace a set of characters with a common character.
   * @param token - string to replace
   * @param chars - character sequence to replace
   * @param replaceChar - replacement char
   * @return string with replacements completed
   */
  public static String replaceAnyOfBy(String token, String chars, char replaceChar)
  {
    // Each character of token that occurs anywhere in chars is swapped: replaceAnyOfBy("a-b_c",
    // "-_", ' ') gives "a b c".
    StringBuffer buffer = new StringBuffer();
    for (int ix = 0; ix < token.length(); ix++)
    {
      char ch = token.charAt(ix);
      if (chars.indexOf(ch) >= 0)
        buffer.append(replaceChar);
      else
        buffer.append(ch);
    }
    return buffer.toString();
  }

  public static String removeNonPrintable(String value)
  {
    // With UNICODE_CHARACTER_CLASS, \w keeps Unicode letters, digits and connector punctuation
    // such as '_'; everything else is dropped, so "a b-c_1" becomes "abc_1".
    Pattern pattern = Pattern.compile("[^\\w]", Pattern.UNICODE_CHARACTER_CLASS);
    value = pattern.matcher(value).replaceAll("");
    return value;
  }

  /**
   * Allow variable definition in command line arguments.
   * An argument of the form <tt>-command ${varName}</tt> will substitute the contents of
   * <tt>${varName}</tt> with the value of the varName property as obtained from {@link System#getProperty(String)}
   * <p>
   * If there is no such member the variable is unchanged.
   * <p>
   * The variable is recognised by the syntax ${varName}, ie. without space. The name must be a valid property name.
   * 
   * 
   * @param value - command line arg
   * @return - new value of arg.
   */
  public static String replacePropertyVariables(String value)
  {
    String result = value;
    int lastPos = 0;
    int nextPos;
    // Every "${" must be followed by a '}'. A property that is found is spliced in; an unknown
    // name is left as written and the scan resumes at its '}'. With user.home=/h, "${user.home}/x"
    // becomes "/h/x".
    while ((nextPos = result.indexOf("${", lastPos)) >= 0)
    {
      lastPos = result.indexOf('}', nextPos + 2);
      String varName = result.substring(nextPos + 2, lastPos);
      String varValue = System.getProperty(varName);
      if (varValue != null)
      {
        result = result.substring(0, nextPos) + varValue + result.substring(lastPos + 1);
        // Resume after the inserted value so a value that itself contains "${" is not expanded
        // again.
        lastPos = nextPos + varValue.length();
      }
    }
    return result;
  }

  /**
   * Utility for replacing a sub string in a master string at some offset space.
   * 
   * Find the given location string and then replace the string between the tag characters following this location
   * string. The replacement inherits the tag characters.
   * 
   * For instances the string <tt>${format_number}</tt>, the location string could be <tt>$</tt>, the tag characters
   * would be <tt>{</tt> and <tt>}</tt>.
   * 
   * @param sourceString - string sequence
   * @param locationString - sub-string where the tag are located.
   * @param tagStart - start of tag instance.
   * @param tagEnd - end of tag instance.
   * @param insertValue - the replacement any instance of sourceString will be replaced with the insertValue. For
   * example, if the tag inserts ${format_number}, then the inserted value could be <tt>int</tt>
   * @return the new string.
   */
  public static String stringReplace(String sourceString, String locationString, char tagStart, char tagEnd,
      String insertValue)
  {
    // The tag search begins just after the first occurrence of locationString.
    int pos = sourceString.indexOf(locationString) + locationString.length();
    return stringReplace(sourceString, pos, tagStart, tagEnd, insertValue);
  }

  /**
   * Utility for replacing a sub string in a master string at some offset position.
   * 
   * The remainder of the string contains a context tagged by replaceable characters.
   * 
   * For instances the string ${format_number}, the commencing tag characters be <tt>{</tt> and ending tag as
   * <tt>}</tt>.
   * 
   * @param sourceString - string sequence
   * @param startPos - start position for a tag instance.
   * @param tagStart - start of tag instance.
   * @param tagEnd - end of tag instance.
   * @param insertValue - the replacement any instance of sourceString will be replaced with the insertValue. For
   * example, if the tag inserts ${format_number}, then the inserted value could be <tt>int</tt>
   * @return the new string.
   */
  public static String stringReplace(String sourceString, int startPos, char tagStart, char tagEnd, String insertValue)
  {
    // Only the text between the first tagStart at or after startPos and the next tagEnd is
    // replaced; both tag characters stay. stringReplace("x ${old} y", 0, '{', '}', "new") gives "x
    // ${new} y".
    int tagLeft = sourceString.indexOf(tagStart, startPos);
    int tagRight = sourceString.indexOf(tagEnd, tagLeft + 1);

    StringBuffer result = new StringBuffer();

    String preString = sourceString.substring(0, tagLeft + 1);
    String postString = sourceString.substring(tagRight);

    result.append(preString);
    result.append(insertValue);
    result.append(postString);

    return result.toString();
  }

  /**
   * Extract the first run of digits in the string, up to the first non-number following it.
   * 
   * @param baseName string to parse
   * @return 0 if no numberic
   */
  public static int splitAlphaNum(String baseName)
  {
    // Only digits are collected and a sign is ignored: "ab12c34" gives 12, "abc" gives 0. A run
    // too long for int makes Integer.valueOf throw NumberFormatException.
    StringBuffer buffer = new StringBuffer();
    for (int ix = 0; ix < baseName.length(); ix++)
    {
      char ch = baseName.charAt(ix);
      if (isNumeric(ch))
      {
        buffer.append(ch);
      }
      else if (buffer.length() > 0)
      {
        break;
      }
    }
    return (buffer.length() == 0 ? 0 : Integer.valueOf(buffer.toString()).intValue());
  }

  /**
   * Convert the first character of string token to a upper case.
   * 
   * @param tag string token
   * @return new string with first letter upper case.
   */
  public static String capitaliseFirst(String tag)
  {
    // tag must be non-empty; substring(0, 1) throws on "".
    return tag.substring(0, 1).toUpperCase() + tag.substring(1);
  }

  /**
   * Convert the first character of string token to a upper case.
   * 
   * @param tag string token
   * @param forceLowerCase - force lower case on remainder of token
   * @return new string with first letter upper case.
   */
  public static String capitaliseFirst(String tag, boolean forceLowerCase)
  {
    // tag must be non-empty. With forceLowerCase, "hELLO" becomes "Hello"; without it, "HELLO".
    return tag.substring(0, 1).toUpperCase() + (forceLowerCase ? tag.substring(1).toLowerCase() : tag.substring(1));
  }

  /**
   * Apply inner capitalisation to tokens to recreate camelCase naming conventions. All characters in remaining tokens
   * will be converted to lower case.
   * 
   * @param args - sequence of Strings
   * @return encoded string
   */
  public static String camelCaseTokens(Iterable<String> args)
  {
    StringBuffer result = new StringBuffer();
    for (String arg : args)
    {
      // Every token, the first included, is lower-cased and then capitalised, so ["padded",
      // "STRING"] gives "PaddedString". An empty token throws in capitaliseFirst.
      String capArg = capitaliseFirst(arg.toLowerCase());
      result.append(capArg);
    }
    return result.toString();
  }

  /**
   * Apply inner capitalisation to tokens to recreate camelCase naming conventions.
   * 
   * @param args - sequence of Strings
   * @return encoded string
   */
  public static String camelCaseV(String... args)
  {
    StringBuffer result = new StringBuffer();
    for (String arg : args)
    {
      // Same rule as camelCaseTokens: ("ab", "CD") gives "AbCd".
      String capArg = capitaliseFirst(arg.toLowerCase());
      result.append(capArg);
    }
    return result.toString();
  }

  /**
   * Break a string into tokens in which capitalised letters, further than the first token, denote the start of a new token.
   * 
   * @param camelCaseValue - input string in camelCaseforam
   * @param removeCaps if true all whole word tokens will be converted to lowercase first letter
   * @return parsed tokens
   */
  public static List<String> parseCamelCase(String camelCaseValue, boolean removeCaps)
  {
    List<String> result = CollectionUtils.newList();
    // A token starts at each capital after index 0, so a run of capitals splits per letter:
    // "URLMap" gives "U", "R", "L", "Map". Empty input gives an empty list.
    List<Integer> capIndices = getCapitalIndices(camelCaseValue, true);
    int lastIndex = 0;
    for (int capIndex : capIndices)
    {
      String token = camelCaseValue.substring(lastIndex, capIndex);
      if (removeCaps)
      {
        // lowerCaseFirst needs a non-empty token; capital indices strictly increase from 1, so
        // every token here holds at least one char.
        token = lowerCaseFirst(token);
      }
      result.add(token);
      lastIndex = capIndex;
    }
    // trailing token after the last capital
    if (lastIndex < camelCaseValue.length())
    {
      String token = camelCaseValue.substring(lastIndex);
      if (removeCaps)
      {
        token = lowerCaseFirst(token);
      }
      result.add(token);
    }
    return result;
  }

  /**
   * Convert a string camelCase representation to underscored tokens.
   * <p>
   * For example, camelCaseToUnderScore("PaddedStringField") will return padded_string_field.
   * 
   * @param camelCaseValue - value to convert
   * @return string return string of underscore words.
   */
  public static String camelCaseToUnderScore(String camelCaseValue)
  {
    List<String> tokens = parseCamelCase(camelCaseValue, true);
    return concatElements("_", tokens);
  }

  /**
   * Convert an underscored string to camelCase representation.
   * <p>
   * For example, underScoreToCamelCase("padded_string_field") will return PaddedStringField.
   * 
   * @param underScoreValue - string contain underscored words
   * @return string camelCaseString
   */
  public static String underScoreToCamelCase(String underScoreValue)
  {
    List<String> tokens = Commons.getRecordTokens(underScoreValue, "_");
    return camelCaseTokens(tokens);
  }

  /**
   * Generate a list of index positions where there is a capital letter in the string.
   * 
   * @param camelCaseValue
   * @param ignoreFirst
   * @return
   */
  private static List<Integer> getCapitalIndices(String camelCaseValue, boolean ignoreFirst)
  {
    List<Integer> result = CollectionUtils.newList();
    // Skipping index 0 keeps a leading capital from producing an empty first token.
    int startIndex = ignoreFirst ? 1 : 0;
    for (int ix = startIndex; ix < camelCaseValue.length(); ix++)
    {
      if (isUpperCase(camelCaseValue.charAt(ix)))
      {
        result.add(Integer.valueOf(ix));
      }
    }
    return result;
  }

  /**
   * Convert the first character of string token to a lower case.
   * 
   * @param tag string token
   * @return new string with first letter converted to a lower-case.
   */
  public static String lowerCaseFirst(String tag)
  {
    return tag.substring(0, 1).toLowerCase() + tag.substring(1);
  }

  /**
   * Create a string containing a sequence of characters.
   * 
   * @param ch - character to use
   * @param nChars - number of characters to copy
   * @return String
   */
  public static String makeString(char ch, int nChars)
  {
    // nChars of 0 gives ""; a negative count throws NegativeArraySizeException.
    char[] chars = new char[nChars];
    for (int ix = 0; ix < nChars; ix++)
    {
      chars[ix] = ch;
    }
    return new String(chars);
  }

  /**
   * Extract the sub-string before or after the first occurrence of another string.
   * 
   * @param input - string to split
   * @param separator - where to split
   * @param getFront - if true get the front of the string else get the remainder of the string.
   * @return resultant string.
   */
  public static String splitString(String input, String separator, boolean getFront)
  {
    // Without the separator, the whole input comes back either way. splitString("a=b=c", "=",
    // true) gives "a"; with false it gives "b=c".
    int pos = input.indexOf(separator);
    String result = null;
    if (pos == -1) result = input;
    else if (getFront) result = input.substring(0, pos);
    else
    {
      result = input.substring(pos + separator.length());
    }
    return result;
  }

  /**
   * Extract the sub-string in front of the first occurrence of another string.
   * 
   * @param input - string to split
   * @param separator - where to split
   * @return resultant string.
   */
  public static String splitFront(String input, String separator)
  {
    return splitString(input, separator, true);
  }

  /**
   * Extract the sub-string behind the first occurrence of another string.
   * 
   * @param input - string to split
   * @param separator - where to split
   * @return resultant string.
   */
  public static String splitBack(String input, String separator)
  {
    return splitString(input, separator, false);
  }

  /**
   * Internal list.
   * 
   * @param array
   * @return
   */
  private static List<Object> asList(Object array)
  {
    List<Object> objects = new ArrayList<Object>();
    // Array.get boxes primitive elements, so int[] and the like work; a non-array argument throws
    // IllegalArgumentException.
    for (int ix = 0; ix < Array.getLength(array); ix++)
    {
      Object object = Array.get(array, ix);
      objects.add(object);
    }
    return objects;
  }

  /**
   * Convert an array into a deliminated string.
   * 
   * @param array
   * @param sep
   * @param bracket
   * @return
   */
  public static String arrayToString(Object array, String sep, char bracket)
  {
    List<Object> objects = asList(array);
    return CollectionUtils.containerToString(objects, sep, bracket);
  }

  /**
   * Convert an object to a string.
   * 
   * @param object - value to convert.
   * @return string
   */
  public static String asString(Object object)
  {
    String text = null;

    // Checks run in this order: null first, then Collection and Map, then arrays; anything else
    // falls back to toString.
    if (object == null)
      text = Commons.NULL_TEXT_STRING;
    else if (object instanceof Collection)
      text = containerToString((Collection) object);
    else if (object instanceof Map)
      text = CollectionUtils.mapToString((Map)object);
    else if (Commons.isArray(object))
      text = CollectionUtils.containerToString(new ArrayIterator(object));
    else
      text = object.toString();
    return text;
  }

  /**
   * Convert an object to a string.
   * 
   * @param object - value to convert.
   * @param sep - separator for any strings.
   * @return string
   */
  public static String asString(Object object, String sep)
  {
    String text = asString(object);
    // Quotes are added only when sep occurs in the text; text already wrapped in double quotes is
    // left alone.
    if (text.indexOf(sep) >= 0) text = applyQuotes(text, QUOTE_CHAR, false);
    return text;
  }

  /**
   * Convert a string representation to an equivalent object type of same type.
   * 
   * @param value - value of object specifying object type.
   * @param text - text value to parse.
   * @return Object
   */
  public static Object fromString(Object value, String text)
  {
    if (value instanceof Number)
    {
      // Any Number template yields a Double whatever its own type: an Integer template with "7"
      // returns 7.0. Non-numeric text throws NumberFormatException.
      Double number = Double.valueOf(text);
      return number;
    }
    else if (value instanceof Boolean)
    {
      // Only "true", in any case, gives true; any other text gives false.
      return Boolean.valueOf(text);
    }
    else if (value instanceof String)
      return text;
    else if (value instanceof TextSerializable)
    {
      ((TextSerializable) value).fromString(text);
      // The template object itself is updated and returned; no new instance is made.
      return value;
    }
    else
      return null;
  }

  // Access points delegating to CollectionUtils.
  public static String containerToString(Iterable<? extends Object> objects)
  {
    return CollectionUtils.containerToString(objects);
  }

  public static String containerToString(Iterable<? extends Object> objects, String sep)
  {
    return CollectionUtils.containerToString(objects, sep);
  }

  public static String containerToString(Iterable<? extends Object> objects, String sep, char bracket)
  {
    return CollectionUtils.containerToString(objects, sep, bracket);
  }

  public static String mapToString(Map<? extends Object, ? extends Object> container, Collection<? extends Object> keys)
  {
    return CollectionUtils.mapToString(container, keys);
  }

  public static String mapToString(Map<? extends Object, ? extends Object> container, String sep)
  {
    return CollectionUtils.mapToString(container, sep);
  }

  public static String mapToString(Map<? extends Object, ? extends Object> container)
  {
    return CollectionUtils.mapToString(container);
  }

  /**
   * Map a bracket character to it's opposite partner.
   * <p>
   * Match (,<,[,{, otherwise return the original character.
   * 
   * @param bracket - char to match
   * @return char opposite partner.
   */
  public static char getMatchBracket(char bracket)
  {
    // Any other character, closing brackets included, maps to itself, so a quote pairs with
    // itself.
    char closeBracket;
    switch (bracket)
    {
      case '(':
        closeBracket = ')';
        break;

      case '<':
        closeBracket = '>';
        break;

      case '[':
        closeBracket = ']';
        break;

      case '{':
        closeBracket = '}';
        break;
      default:
        closeBracket = bracket;
    }
    return closeBracket;
  }

  /**
   * Generate a string reference to an indexed item in a sequence.
   * 
   * @param name - base string label.
   * @param ix - index of the item.
   * @return name[ix]
   */
  public static String indexedName(String name, int ix)
  {
    return name + "[" + ix + "]";
  }

  /**
   * Append current time to base name. Look like name_<Long>
   * 
   * @param name
   * @return
   */
  public static String timeStampedName(String name)
  {
    // Millisecond resolution: two calls within the same millisecond give the same name.
    return concat(name, new Long(System.currentTimeMillis()).toString());
  }

  public static void mapFromString(Map<String, String> map, String text)
  {
    CollectionUtils.mapFromString(map, text);
  }

  /**
   * Concat a list of strings each segmented by _.
   * <p>
   * Equivalent to <code>concat2("_", tokens)</code>
   * 
   * @param tokens
   * @return
   */
  public static String concat(Object... tokens)
  {
    return concat2("_", tokens);
  }

  /**
   * Concat a list of strings each segmented by sep.
   * 
   * @param sep
   * @param tokens
   * @return
   */
  public static String concat2(String sep, Object... tokens)
  {
    List<String> tokenList = CollectionUtils.newList();

    for (Object token : tokens)
    {
      // A null token becomes the text "null" rather than being skipped; concatSkipNull drops it
      // instead.
      tokenList.add(token == null ? "null" : token.toString());
    }
    return containerToString(tokenList, sep);
  }
  
  /**
   * Concat a list of strings each segmented by sep, skipping null values.
   * 
   * @param sep
   * @param tokens
   * @return
   */
  public static String concatSkipNull(String sep, Object... tokens)
  {
    List<String> tokenList = CollectionUtils.newList();

    for (Object token : tokens)
    {
      if (token != null)
      {
        String text = token.toString();
        // Blank tokens, and those equal to Commons.NULL_TEXT_STRING, are dropped as well as nulls.
        if (!isNullString(text)) tokenList.add(text);
      }
    }
    return containerToString(tokenList, sep);
  }
  /**
   * Concat an iterable using a separator.
   * 
   * @param sep
   * @param tokens
   * @return
   */
  public static String concatElements(String sep, Iterable<? extends Object> tokens)
  {
    List<String> tokenList = CollectionUtils.newList();

    for (Object token : tokens)
    {
      tokenList.add(token == null ? "null" : token.toString());
    }
    return containerToString(tokenList, sep);
  }

  /**
   * The first numTokenFields of the supplied tokens are segmented by sep1, the remaining by sep2.
   * 
   * @param numTokenFields - number of separated fields
   * @param sep1 - separator for first numTokenFields.
   * @param sep2 - separator for remaining fields.
   * @param args - list of string tokens
   * @return concatenated value.
   */
  public static String concat3(int numTokenFields, String sep1, String sep2, Object... args)
  {
    int counter = 0;

    StringBuffer buffer = new StringBuffer();

    for (Object arg : args)
    {
      String token = (arg == null ? "null" : arg.toString());
      buffer.append(token);
      // Separators go only between args, and the first numTokenFields of them are sep1. concat3(1,
      // ".", "_", "a", "b", "c") gives "a.b_c".
      if (counter < (args.length - 1))
      {
        if (counter < numTokenFields) buffer.append(sep1);
        else
        {
          buffer.append(sep2);
        }
      }
      counter++;
    }
    return buffer.toString();
  }

  public static boolean isNumeric(char ch)
  {
    return Commons.inRange(ch, '0', '9');
  }

  public static boolean isLowerCase(char ch)
  {
    return Commons.inRange(ch, 'a', 'z');
  }

  public static boolean isUpperCase(char ch)
  {
    return Commons.inRange(ch, 'A', 'Z');
  }

  public static boolean isAlpha(char ch)
  {
    return (ch == '_' || isLowerCase(ch) || isUpperCase(ch));
  }

  public static char toLowerCase(char ch)
  {
    // delta is 'A' - 'a' = 65 - 97 = -32, so subtracting it adds 32: 'C' (67) becomes 'c' (99). No
    // locale applies.
    int delta = (int) 'A' - (int) 'a';
    
    if (isUpperCase(ch))
      ch = (char) ((int) ch - delta);
    return ch;
  }

  public static char toUpperCase(char ch)
  {
    int delta = (int) 'A' - (int) 'a';
    // Adding delta (-32) maps 'c' (99) to 'C' (67).
    if (isLowerCase(ch))
      ch = (char) ((int) ch + delta);
    return ch;
  }
  
  public static String toLowerCase(String text)
  {
    // Unlike String.toLowerCase, no locale is used and a letter such as 'É' is kept as it is.
    StringBuffer result = new StringBuffer();
    for (int ix = 0; ix < text.length(); ix++)
    {
      char ch = text.charAt(ix);
      result.append(toLowerCase(ch));
    }
    return result.toString();
  }
  
  public static String toUpperCase(String text)
  {
    StringBuffer result = new StringBuffer();
    for (int ix = 0; ix < text.length(); ix++)
    {
      char ch = text.charAt(ix);
      result.append(toUpperCase(ch));
    }
    return result.toString();
  }

  public static boolean isAlphaNumeric(char ch)
  {
    return (isNumeric(ch) || isAlpha(ch));
  }

  public static boolean isNumeric(String numberWord)
  {
    boolean status = true;
    try
    {
      // parseDouble also accepts surrounding whitespace, "NaN", "Infinity", hex forms and a
      // trailing d or f; a null argument throws and is reported as false.
      Double.parseDouble(numberWord);
    }
    catch (Exception e)
    {
      status = false;
    }
    return status;
  }

  public static boolean isNumericLong(String numberWord)
  {
    boolean status = true;
    if (isNullString(numberWord))
    {
      return false;
    }

    for (int ix = 0; ix < numberWord.length(); ix++)
    {
      char ch = numberWord.charAt(ix);
      // A '+' or '-' is allowed only at index 0; every other char must be a digit.
      if (!(ix == 0 && isSignPrefix(ch)) && !isNumeric(ch))
      {
        status = false;
        break;
      }
    }
    return status;
  }

  public static boolean isSignPrefix(char ch)
  {
    return Commons.isOneOf(ch, '+', '-');
  }

  public static boolean endsWith(String token, String suffix)
  {
    // A suffix longer than token gives a negative pos and a false result instead of an exception.
    int pos = token.length() - suffix.length();

    boolean result = false;
    if (pos >= 0)
    {
      String tail = token.substring(pos);
      result = tail.equals(suffix);
    }
    return result;
  }

  /**
   * Checks whether the string parses as a double.
   * 
   * @param numberWord
   * @return
   */
  public static boolean isNumericFloat(String numberWord)
  {
    boolean status = true;
    try
    {
      Double.parseDouble(numberWord);
    }
    catch (Exception e)
    {
      status = false;
    }
    return status;
  }

  /**
   * Comment line is a line commencing with character #
   * 
   * @param textLine - line to check if comment.
   * @return boolean
   */
  public static boolean isCommentLine(String textLine)
  {
    // Only the very first char counts, so "  # x" is not a comment line.
    return (textLine != null && textLine.length() > 0 && textLine.charAt(0) == '#');
  }

  /**
   * If the first and last chars are some type of quote, then trim them.
   * 
   * @param token - string to strip of quotes. Noop if token is not quoted.
   * @return string
   */
  public static String stripQuotes(String token)
  {
    return stripQuotes(token, "'\"");
  }

  /**
   * If the first and last chars are some type of quote, then trim them.
   * 
   * @param token - string to strip of quotes. Noop if token is not quoted.
   * @param quoteChars - string sequence of quote characters.
   * @return string
   */
  public static String stripQuotes(String token, String quoteChars)
  {
    // The token is trimmed even when unquoted, and matching pairs are stripped repeatedly with a
    // trim each round: " \"' a '\" " becomes "a". Mixed ends such as 'x" are kept.
    String result = token.trim();
    if (result.length() == 0) return result;
    char startChar = result.charAt(0);
    char lastChar = result.charAt(result.length() - 1);
    // length > 1 keeps a lone quote char from being stripped to nothing.
    if (result.length() > 1 && lastChar == startChar && quoteChars.indexOf(startChar) != -1)
    {
      result = result.substring(1, result.length() - 1);
      result = stripQuotes(result, quoteChars);
    }
    return result;
  }

  /**
   * If the first and last chars are not some type of quote, then apply quotes.
   * 
   * @param token
   * @param ch
   * @param force
   * @return
   */
  public static String applyQuotes(String token, char ch, boolean force)
  {
    // Only double quotes are checked as already present, whatever ch is; force true always wraps
    // again.
    if (!force && token.length() > 0 && token.charAt(0) == '"' && token.charAt(token.length() - 1) == '"')
      return token;
    else
      return quoteString(token, ch);
  }

  public static String quoteString(String token, char ch)
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append(ch);
    buffer.append(token);
    buffer.append(ch);
    return buffer.toString();
  }

  public static int findNextOccurrence(String text, int start, char delim)
  {
    return findNextOccurrence(text, start, delim, 0);
  }

  /**
   * find the next field of text starting from given position and obeying double quote strings.
   * 
   * @param start - the starting position.
   * @param depth - level of recursion.
   */
  public static int findNextOccurrence(String text, int start, char delim, int depth)
  {

    // Returns the index of the next delim that is neither escaped nor inside a double-quoted
    // section, or -1.
    if (start < 0) return -1;

    // Starting past the end is logged and gives -1, so a caller stepping past the last field just
    // stops.
    if (start >= text.length())
    {
      logger.warn("length overflow with start " + start + "/" + text.length());
      return -1;
    }

    // Each quoted section skipped adds one to depth, so eleven or more quoted sections before the
    // delimiter give -1.
    if (depth > 10)
    {
      logger.error("Exiting on stacktrace limit " + depth + " on arguments " + text + "/" + start + "::" + delim);
      return -1;
    }

    int current = start;

    int nextFieldSep = findNextNonQuoted(text, delim, current);

    if (nextFieldSep < 0) return -1;

    int quotePos = findNextNonQuoted(text, DOUBLE_QUOTE_CHAR, current);

    // When delim is '"' itself, quotes are not paired; the inner call below relies on this to find
    // the closing quote.
    if (quotePos < 0 || quotePos >= nextFieldSep || delim == DOUBLE_QUOTE_CHAR) return nextFieldSep;

    // step over
    current = quotePos + 1; // >= length of string is ok
    // locate unquoted close quote
    int closeQuotePos = findNextOccurrence(text, current, DOUBLE_QUOTE_CHAR, depth + 1);

    // An unclosed quote means no delimiter can be found.
    if (closeQuotePos < 0) return -1;
    else
    { // tail recursion
      return findNextOccurrence(text, closeQuotePos + 1, delim, depth + 1);
    }
  }

  public static int findNextNonQuoted(String text, char ch, int pos)
  {
    int current = pos;
    int nextPos = text.indexOf(ch, pos);

    // An occurrence directly after ESCAPE_CHAR is skipped, unless that backslash lies before pos.
    // Searching a\,b,c for ',' from 0 gives 4.
    int escapePos = text.lastIndexOf(ESCAPE_CHAR, nextPos - 1);

    // nextPos > 0 because a match at index 0 has nothing in front of it; -1 ends the loop as not
    // found.
    while ((nextPos > 0) && escapePos >= current && escapePos == nextPos - 1)
    {
      current = nextPos + 1;
      nextPos = text.indexOf(ch, nextPos + 1);
      escapePos = text.lastIndexOf(ESCAPE_CHAR, nextPos - 1);
    }
    return nextPos;
  }

  public static boolean isBooleanString(String value)
  {
    boolean result = false;

    if (isNullString(value)) result = false;
    else if (isNumericLong(value))
    {
      // isNumericLong has ruled out all but a sign and digits, so only 0 and 1 count; "2" is not a
      // boolean string.
      long lValue = Long.parseLong(value);
      result = (lValue == 1 || lValue == 0);
    }
    else if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
    {
      result = true;
    }
    return result;
  }

  public static boolean parseBoolean(String value)
  {
    boolean result = false;
    if (isNullString(value)) result = false;
    else if (isNumericLong(value))
    {
      long lValue = Long.parseLong(value);
      // Any non-zero number is true, so "2" parses as true even though isBooleanString rejects it.
      // Other text is true only when it starts with 't' or 'T': "tomato" is true, "yes" false.
      result = (lValue != 0);
    }
    else
    {
      char first = value.toLowerCase().charAt(0);
      result = (first == 't');
    }
    return result;
  }

  public static char firstChar(String text)
  {
    // Returns char 0 for empty or all-whitespace text.
    char first = 0;
    for (int ix = 0; ix < text.length(); ix++)
    {
      char ch = text.charAt(ix);
      if (!isWhiteSpace(ch))
      {
        first = ch;
        break;
      }
    }
    return first;
  }

  public static boolean isWhiteSpace(char ch)
  {
    return Commons.isOneOf(ch, ' ', '\t', '\r', '\n');
  }

  public static boolean startsWith(String text, String pattern)
  {
    return (text.indexOf(pattern) == 0);
  }

  /**
   * Replace {} tokens in a message templates.
   * 
   * @param message
   * @param args - as written into the string.
   * @return
   */
  public static String replaceTextArgs(String message, Object... args)
  {
    String result = message;
    String find = "{}";
    for (Object arg : args)
    {
      result = replaceFirst(result, find, asString(arg));
    }
    return result;
  }

  /**
   * Replace text.
   * 
   * @param message - string sequence
   * @param find - token to find
   * @param replace - token to substitute.
   * @return
   */
  public static String replaceFirst(String message, String find, String replace)
  {
    String result;
    // find is matched literally, unlike String.replaceFirst, which takes a regular expression.
    int pos = message.indexOf(find);
    if (pos < 0) result = message;
    else
    {
      String stem = message.substring(0, pos);
      String suffix = message.substring(pos + find.length());
      result = stem + replace + suffix;
    }
    return result;
  }

  /**
   * Truncate string to maxChar.
   * 
   * @param value - input string.
   * @param maxChar - max chars.
   * @return string
   */
  public static String truncateString(String value, int maxChar)
  {
    return (value.length() > maxChar ? value.substring(0, maxChar) : value);
  }

  /**
   * Compare two string ignoring differences after maxChar.
   * 
   * @param value1 - 1st string
   * @param value2 - 2nd string
   * @param maxChar - max chars to compare. if 0 is set uses the smallest of the lengths.
   * @param ignoreCase - ignore case in compare.
   * @return true if both are equal else false.
   */
  public static boolean compareStringN(String value1, String value2, int maxChar, boolean ignoreCase)
  {
    if (value1 == null || value2 == null) return false;

    if (maxChar == 0)
    {
      // With 0, only the common prefix is compared, so "abc" equals "abcdef", and "" equals any
      // non-null string.
      maxChar = Math.min(value1.length(), value2.length());
    }
    String t1 = truncateString(value1, maxChar);
    String t2 = truncateString(value2, maxChar);
    return (ignoreCase ? t1.equalsIgnoreCase(t2) : t1.equals(t2));
  }

  /**
   * Return the string in the search list that matches the keyName to lengh maxChar
   * 
   * @param keyName
   * @param searchList
   * @param maxChar
   * @param ignoreCase
   * @return
   */
  public static String getMatchString(String keyName, Iterable<String> searchList, int maxChar, boolean ignoreCase)
  {
    String result = null;
    // The first match in iteration order wins; the result is null when none match or keyName is
    // null.
    for (String testName : searchList)
    {
      if (compareStringN(keyName, testName, maxChar, ignoreCase))
      {
        result = testName;
        break;
      }
    }
    return result;
  }

  /**
   * Trim leading and trailing characters of a given character type.
   * 
   * @param value - string sequence
   * @param ch - replacement char sequence
   * @return String
   */
  public static String trimStringChar(String value, char ch)
  {
    // Only ch is removed, not whitespace: trimStringChar("--a-b--", '-') gives "a-b".
    String val1 = replaceLeadingChars(value, ch);
    return replaceTrailingChars(val1, ch);
  }

  /**
   * Trim string value of leading characters.
   * 
   * @param value - string sequence
   * @param ch - replacement character
   * @return String
   */
  public static String replaceLeadingChars(String value, char ch)
  {
    int first = 0;
    while (first < value.length() && value.charAt(first) == ch)
      first++;
    // A value made only of ch becomes "".
    return value.substring(first, value.length());
  }

  /**
   * Trim string value of trailing characters.
   * 
   * @param value - string sequence
   * @param ch - replacement character
   * @return String
   */
  public static String replaceTrailingChars(String value, char ch)
  {
    int last = value.length() - 1;
    while (last >= 0 && value.charAt(last) == ch)
      last--;
    return value.substring(0, last + 1);
  }

  /**
   * Extract from the string those chars with passes by the given predicate {@code pred} 
   * @param value - string sequence
   * @param pred - predicate which signals which char will be extracted when condition true.
   * @param notFound - when true inverts the sense of the predicate
   * @return String
   */
  public static String filterString(String value, Predicate<Character> pred, boolean notFound)
  {
    StringBuffer buffer = new StringBuffer();
    for (int ix = 0; ix < value.length(); ix++)
    {
      char ch = value.charAt(ix);
      boolean test = pred.test(ch);
      // With notFound false, chars that pass pred are kept; with true, those that fail it.
      if (notFound != test)
      {
        buffer.append(ch);
      }
    }
    return buffer.toString();
    
  }
  
  /**
   * Eliminate alpha characters from string sequence.
   * 
   * @param value - value to parse.
   * @return string that is free of alpha characters.
   */
  public static String stripAlpha(String value)
  {
    // '_' counts as alpha here, so "ab_12.c" becomes "12.".
    return filterString(value, ch -> isAlpha(ch), true);
  }

  /**
   * Remove the prefix from the base string value if exists otherwise base string value returned.
   * 
   * 
   * @param baseString
   * @param prefix
   * @return string
   */
  public static String removePrefix(String baseString, String prefix)
  {
    String result;
    // A prefix equal to the whole string is kept: removePrefix("abc", "abc") gives "abc", whereas
    // removeSuffix("abc", "abc") gives "".
    if ((baseString.indexOf(prefix) == 0) && (baseString.length() > prefix.length()))
      result = baseString.substring(prefix.length());
    else
    {
      result = baseString;
    }
    return result;
  }

  /**
   * Remove the suffix from the base string value if exists otherwise base string value returned.
   * 
   * @param baseString
   * @param suffix
   * @return string
   */
  public static String removeSuffix(String baseString, String suffix)
  {
    String result;
    if (endsWith(baseString, suffix))
    {
      int pos = baseString.length() - suffix.length();
      result = baseString.substring(0, pos);
    }
    else
    {
      result = baseString;
    }
    return result;
  }
}
