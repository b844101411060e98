/*
 * Collects static helpers used across the platform: reflective array and collection conversion and
 * comparison, class-name parsing, string tokenising, Java serialization and externalization to
 * bytes, streams, files and Base64, number formatting, simple statistics, timed waits, null and
 * zero tests, and fuzzy enum lookup. Most helpers keep no state; the shared state is the logger
 * and one Random instance, which updateRandomEntropy reseeds under that instance's own lock. The
 * byte-array and file serialization variants are built on the stream variants and insert a ZLIB
 * stream when flgZip is set, so the writer and the reader must pass the same flag. Several stream
 * helpers close the stream they are handed.
 */
package com.eltenix.platform.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.lang.reflect.Array;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Commons
{
  /**
   * Shared by trySerializeObject, calculateDigestBytes, getHostName and the debug stop helpers.
   */
  public static final Logger logger=LoggerFactory.getLogger(Commons.class) ;

  /**
   * The same '\0' sentinel that collectionToString treats as "no brackets".
   */
  public static final char NULL_BRACKET='\0';

  static public final String  NULL_STRING       ="" ;

  public static String  IST_VERSION_CORE   =  "3.1.10" ;

  public static String NULL_TEXT_STRING="null" ;
  
  /**
   * Seeded from nanoTime when the class loads; getRandom hands out this one instance, and
   * updateRandomEntropy reseeds it while holding its monitor.
   */
  static Random random=new Random(System.nanoTime()) ;

  /**
   * Treats source and tgt as parallel arrays: the key's position in source, found by arrayFind,
   * selects the element at that same position in tgt. For example, source {"a","b"}, tgt {1,2} and
   * key "b" give 2; a missing key gives null.
   */
  public static Object arrayLookUp(Object source, Object tgt, Object key)
  { int index=arrayFind(source, key) ;
    return index>=0 ? Array.get(tgt,index):null ;
  }
  public static int  arrayFind(Object source, Object find)
  { int len=Array.getLength(source) ;
    int index=-1 ;
    for (int ix=0; ix<len; ix++) 
    { Object value=Array.get(source, ix) ;  
      if (value.equals(find)) 
      { index=ix ;
        break ;
      }
    } 
    return index ;
  }
  /**
   * Accepts any array type, primitive ones included. The cheap length check runs first, then both
   * arrays are wrapped as ArrayCollection and compared element by element, in order, by
   * collectionEquals.
   */
  public static boolean arrayEquals(Object  array1, Object  array2)
  { int  len1      =Array.getLength(array1) ;
    int  len2      =Array.getLength(array2) ;
    if (len1!=len2)
    { return false ;
    }
    ArrayCollection<Object> coll1=new ArrayCollection<Object>(array1) ;
    ArrayCollection<Object> coll2=new ArrayCollection<Object>(array2) ;
    return collectionEquals(coll1,coll2) ;
  }

  /**
   * The comparison depends on order. The loop runs only when the sizes match, so iter2.next()
   * never steps past the end of c2, and it stops at the first pair that is not equal.
   */
  public static boolean collectionEquals(Collection<?> c1, Collection<?> c2)
  {
    int   s1=c1.size() ;
    int   s2=c2.size() ;
    
    boolean status=s1==s2 ;
    
    Iterator<?> iter1=c1.iterator() ;
    Iterator<?> iter2=c2.iterator() ;
    
    while (status && iter1.hasNext())
    { 
      Object v1=iter1.next() ;
      Object v2=iter2.next() ;
      if (!v1.equals(v2))
      { status=false ;
      }
    }
    return status ;
  }
  

  /**
   * Relies on JVM array class names starting with '[', e.g. int[] is "[I"; passing a Class object
   * tests that class itself rather than java.lang.Class.
   */
  public static boolean isArray(Object array) throws IllegalArgumentException
  { 
    char   ch  =classFullName(array).charAt(0) ; 
    return ch=='[' ;
  }

  /**
   * List counterpart of arrayLookUp: List.indexOf finds the first equal element in source, and tgt
   * supplies the value at that index.
   */
  public static Object listLookUp(List<?> source, List<?> tgt, Object key)
  { int index=source.indexOf(key) ;
    return index>=0 ? tgt.get(index):null ;
  }

  public static boolean arrayEquals(int[]  array1, int[]  array2)
  { boolean status=true ;
    if (array1.length!=array2.length) return false ;
    for (int ix=0 ; ix<array1.length; ix++)
    { status=array1[ix]==array2[ix] ;
      if (!status) break ;
    }
    return status ;
  }
  public static boolean arrayEquals(byte[]  array1, byte[]  array2)
  { boolean status=true ;
    if (array1.length!=array2.length) return false ;
    for (int ix=0 ; ix<array1.length; ix++)
    { status=array1[ix]==array2[ix] ;
      if (!status) break ;
    }
    return status ;
  }
  public static boolean arrayEquals(String[]  array1, String[]  array2)
  { boolean status=true ;
    if (array1.length!=array2.length) return false ;
    for (int ix=0 ; ix<array1.length; ix++)
    { status=array1[ix].equals(array2[ix]) ;
      if (!status) break ;
    }
    return status ;
  }
  /**
   * Uses exact ==, so NaN never equals itself and 0.0 equals -0.0; floatEquals gives a
   * tolerance-based comparison.
   */
  public static boolean arrayEquals(double[] array1, double[] array2)
  { boolean status=true ;
    if (array1.length!=array2.length) return false ;
    for (int ix=0 ; ix<array1.length; ix++)
    { status=array1[ix]==array2[ix] ;
      if (!status) break ;
    }
    return status ;
  }
  /**
   * Default absolute tolerance of 1e-6.
   */
  public static boolean  floatEquals(double val1, double val2)
  { return floatEquals(val1, val2, 0.000001) ;
  }
  public static boolean  floatEquals(double val1, double val2, double diff)
  { 
    // Strict less-than on the absolute difference, and the sign of diff is ignored; a diff of 0
    // always gives false. Example: 1.0 and 1.0000005 under the default tolerance give 5e-7 < 1e-6,
    // which is true.
    return Math.abs(val1-val2)<Math.abs(diff) ;
  }

  /**
   * A null array gives null back; otherwise a new, mutable ArrayList copy is returned.
   */
  public static List<Object> listFromArray(Object[] objs)
  { if (objs==null) return null ;
    ArrayList<Object>  arrList=new ArrayList<Object>() ;
    for (int i=0; i< objs.length; i++)
    { arrList.add(objs[i]) ;
    }
    return  arrList ;
  }
  
  /**
   * Returns the fixed-size Arrays.asList view over asObjectArray's result; for an Object[] that is
   * the caller's own array, so set() writes through to it.
   */
  public static  List  arrayToList(Object array)
  { return Arrays.asList(asObjectArray(array)) ; }
    
 
  /**
   * clazz only fixes T; elements are not checked, and the cast is left to
   * CollectionUtils.castList.
   */
  public static  <T>  List<T> arrayToList(Object array, Class<T> clazz)
  { List<Object> objList=Arrays.asList(asObjectArray(array)) ;
    return  CollectionUtils.castList(objList) ;
  }
  
  /**
   * Object[] comes back as the same reference without copying, and null or an empty array gives a
   * new Object[0]. A primitive array is boxed into a new array typed by its first element's class,
   * e.g. int[]{3,4} becomes Integer[]{3,4}.
   */
  public static  Object[] asObjectArray(Object source)
  { if (source instanceof Object[])
    { return (Object[]) source ;  // Simple cast
    }
    
    if (source==null) return new Object[0] ;  
    
    // Anything that is not an array is rejected before Array.getLength is called.
    if (!source.getClass().isArray())
    { throw new IllegalArgumentException("Source is not an array: " + source) ;
    }
    
    int length=Array.getLength(source)  ;
    
    if (length==0) return new Object[0] ;
     
    Class<?> wrapperType=Array.get(source,0).getClass() ;  // Get class of first element
    
    Object[] newArray=(Object[])Array.newInstance(wrapperType,length) ;
    
    for (int i=0;i<length; i++)
    {
      newArray[i]=Array.get(source, i) ;
    }
    return newArray ;
  }

  /**
   * Allocates an Object[] of exactly list.size() and fills it through the reflective overload
   * below.
   */
  public static  Object[] listToArray(List<? extends Object> list)
  { Object[] array=new Object[list.size()] ;
    listToArray(list, array) ;
    return array ;
  }
    
  /**
   * The target may be a primitive array, because Array.set unboxes each element; it must hold at
   * least list.size() slots.
   */
  public static void listToArray(List<? extends Object> list, Object array)
  { int nElements=list.size() ;
    for (int ix=0; ix<nElements; ix++)
    { Array.set(array,ix,list.get(ix)) ;
    }
  }

  /**
   * Same as listToArray, but it walks any Iterable in iteration order, so the target must be sized
   * to the element count beforehand.
   */
  public static void collectionToArray(Iterable<? extends Object> list, Object array)
  { int ix=0 ;
    for (Object object : list)
    { Array.set(array,ix++,object) ;
    }
  }

  public static  List<String> arrayToList(String[] tokens)
  { List<String>  list = new ArrayList<String>() ; 
    // Unlike listFromArray, a null input gives an empty mutable list rather than null.
    if (tokens == null) return list ;
    for (String token: tokens)
    { list.add(token) ; 
    }
    return list ; 
  }

  public static  String[]     stringListToArray(List<String> tokens)
  { String[]  elements= new String[tokens.size()] ;
    for (int ix=0; ix<tokens.size(); ix++)
    { elements[ix]=tokens.get(ix) ;
    }
    return elements ;
  }

  public static  int[]     listToArrayInt(List<Integer> list)
  { int[]  elements= new int[list.size()] ;
    // Array.set unboxes each Integer into the int slots.
    listToArray(list, elements) ;
    return elements ;
  }
    
  public static  int[]         collectionToArrayInt(Iterable<Integer> list)
  { int  nElements=CollectionUtils.sizeOf(list) ;
  
    int[]  elements= new int[nElements] ;
    collectionToArray(list, elements) ;
    return elements ;
  }

    
  public static String classFullName(Object obj)
  { if (obj instanceof java.lang.Class<?>)
    { Class<?> clazz=(Class<?>)obj ;
      return clazz.getName() ;
    }
    else
      return obj.getClass().getName() ;
  }

  public static String classShortName(Object obj)
  { return classShortName(classFullName(obj)) ;
  }
  /**
   * Marker found in proxy class names; classShortName cuts the name just before it.
   */
  static String CGLIBClass="EnhancerBySpringCGLIB" ;
  public static String classShortName(String className)
  { int lastPos=0 ;
    // When the marker appears after position 0, the two characters before it (the separator) are
    // dropped too, e.g. "com.x.Foo$$EnhancerBySpringCGLIB$$abc" becomes "com.x.Foo" and then
    // "Foo".
    if ((lastPos=className.indexOf(CGLIBClass))>0)
    { className=className.substring(0,lastPos-2) ;
    }
    
    String shortName=className.substring(className.lastIndexOf(".")+1) ;
    
    // In the case of inner classes strip the outer part
    int dollarPos=shortName.lastIndexOf("$") ;
    // dollarPos > 0, so a name that starts with '$' is left whole; otherwise "Outer$Inner" becomes
    // "Inner".
    if (dollarPos>0)
    { shortName=shortName.substring(dollarPos+1) ;
    }
    return shortName ;
  }

  /**
   * Returns everything before the last dot, so className must contain a dot; with none,
   * lastIndexOf gives -1 and substring throws.
   */
  public static String packageName(String  className)
  { int splitPos=className.lastIndexOf(".") ;
    return className.substring(0, splitPos) ;
  }

  /**
   * Mutable pair of package name and short class name. The full name is rebuilt on each request by
   * joining the two with a dot, so setters and extendPackageSelf change what getFullName,
   * getPathName and getInstance produce.
   */
  public static class ClassPathInfo 
  { 
    String packageName ;
    String classShortName ;


    public <T> ClassPathInfo(Class<T> clazz)
    { this(clazz.getName()) ;
    }
    public ClassPathInfo(ClassPathInfo info)
    { copyFrom(info) ;
    }
    public ClassPathInfo(String value)
    { fromString(value) ;
    }


    public void copyFrom(ClassPathInfo info)
    { packageName   =info.packageName ;
      classShortName=info.classShortName ;
    }
    public void fromString(String value)
    { int splitPos=value.lastIndexOf('.') ;
        packageName    =value.substring(0, splitPos) ;
        classShortName =value.substring(value.lastIndexOf(".")+1) ;
    }

    public String  getFullName()
    {
      return mkClassName(packageName, classShortName) ;
    }
    
    private static String mkClassName(String packageName, String className)
    { return packageName+"."+className ;
    }

    public  String  getPathName() 
    {
        // Turns dots into slashes and keeps '$', e.g. "a.b.Outer$In" gives "a/b/Outer$In".
        return getFullName().replaceAll("[.]", "/") ;
    }

    public String getPackageName()
    { return packageName ;
    }

    public void setPackageName(String packageName)
    { this.packageName = packageName ;
    }

    public String  appendClassName(String suffix)
    {
        // Builds a new name and leaves the fields unchanged; package "a.b", class "Foo" and suffix
        // "Impl" give "a.b.FooImpl". prependClassName works the same way at the front.
        return mkClassName(packageName, classShortName+suffix) ;
    }
    public String  prependClassName(String prefix)
    {
        return mkClassName(packageName,prefix+classShortName) ;
    }
    public String getClassShortName()
    { return classShortName ;
    }

    public String getInnerClassName() 
    {
        // Returns the part after the last '$' when that '$' is past the first character, e.g.
        // "Outer$Inner" gives "Inner".
        int pos=classShortName.lastIndexOf('$') ;
        return pos>0 ?classShortName.substring(pos+1) :classShortName ;
    }

    public void setClassShortName(String className)
    { this.classShortName = className ;
    }

    public boolean isInnerClass()
    {
      return classShortName.lastIndexOf('$')>0 ;
    }
    
    /**
     * Get an instance of the specified Class. 
     * @return the new instance, or null if the class is not found
     */
    public Object getInstance() 
    {
        try
        {
          // The class needs an accessible no-argument constructor; only ClassNotFoundException
          // maps to null, and any other failure, such as instantiation or access, is wrapped in
          // GKRuntimeException.
          return Class.forName(getFullName()).newInstance() ;
        }
        catch (ClassNotFoundException  noError)
        {
          return null ;
        }
        catch (Exception e)
        {
           throw new GKRuntimeException(e) ;
        }
    }
    public String toString()
    { return getFullName() ;
    }
    /**
     * Append the name to the package name.
     */
    public void extendPackageSelf(String name)
    { packageName=packageName + "." + name ;
    }
  };
  
  public static String classPathName(String className)
  { return className.replaceAll("[.]", "/") ;
  }
  /**
   * Slash-separated form as used in JNI class signatures, e.g. "java/lang/String".
   */
  public static String jniClassPathName(Object object)
  { return classPathName( classFullName(object)) ;
  }

  /**
   * Converts a single text token into a typed value; the two implementations below delegate to
   * Integer.valueOf and Double.valueOf, which throw NumberFormatException on bad text.
   */
  public static interface StringParser<T>
  {
    public T valueOf(String value) ;
  }

  public static class IntegerParser implements StringParser<Integer>
  {
    public Integer valueOf(String value) 
    { return Integer.valueOf(value) ;
    }
  }

  public static class  DoubleParser implements StringParser<Double>
  {
    public Double valueOf(String value) 
    { return Double.valueOf(value) ;
    }
  }

  public static<T> List<T> getTokens(String string, String delim, Function<String, T> parser)
  {
    // Empty tokens become null entries by default.
    return getTokens(string, delim, parser, true) ;
  }

  public static<T> List<T> getTokens(String string, String delim, Function<String, T> parser, boolean allowNull)
  {
    // Splitting follows getTokens(String, String). Tokens that StringUtils.isNullString reports as
    // empty become null entries when allowNull is set and are dropped otherwise; the rest go
    // through parser, whose exceptions propagate. Example: "1, ,3" with "," trims to "1", "", "3"
    // and gives [1, null, 3].
    List<String>  tokens=getTokens(string, delim) ;
    List<T>       result=CollectionUtils.newList() ;
    for (String token : tokens)
    {
      if (StringUtils.isNullString(token))
      {
        if (allowNull) result.add(null);
      }
      else
      { T value=parser.apply(token) ;
        result.add(value) ;
      }
    }
    return result ;
  }

  public static List<Integer> getIntegerTokens(String string, String delim)
  {
    return getTokens(string, delim, t -> Integer.valueOf(t)) ;
  }

  public static List<Double> getDoubleTokens(String string, String delim)
  {
    return getTokens(string, delim, t -> Double.valueOf(t)) ;
  }

  public static List<String> getTokens(String string, String delim)
  {
    // A null string yields an empty list. With a null delimiter the code splits on commas when the
    // string contains one and on whitespace otherwise.
    if (string==null)  string="" ;
    StringTokenizer  tokeniser ;
    if (delim !=null)
    { tokeniser=new StringTokenizer(string,delim) ;
    }
    else if (string.indexOf(',')>=0)
    { tokeniser=new StringTokenizer(string,",") ;
    }
    else 
    { tokeniser=new StringTokenizer(string) ;
    }

    ArrayList<String>  tokens=new ArrayList<String>() ;
    // StringTokenizer merges adjacent delimiters, so "a,,b" gives [a, b] with no empty field;
    // getRecordTokens keeps empty fields. Each token is trimmed.
    while (tokeniser.hasMoreTokens())
    { String nextToken = tokeniser.nextToken() ;
      tokens.add(nextToken.trim());
    }
    return tokens ;
  }

  public static String getLastToken(String tokenString, String delim)
  { List<String> tokens=getTokens(tokenString, delim) ;
    int   nTok=tokens.size() ;
    // Returns null when the string holds no tokens.
    return nTok<1 ? null:tokens.get(nTok-1) ; 
  }

  public static String getFirstToken(String tokenString, String delim)
  { int pos=tokenString.indexOf(delim) ;
    if (pos>0)
    return tokenString.substring(0, pos) ;
    else
      return tokenString ;
  }

  /**
   * Unlike getTokens, keeps empty fields between delimiters. Trace of "a,,b" with ",": pos=1 adds
   * "a"; next=2 adds ""; next=-1 adds "b"; the result is [a, "", b]. Only fields after the first
   * are trimmed, and "a," gives just [a] because the loop needs pos < length - sepLen.
   */
  public static List<String> getRecordTokens(String string, String delim)
  {
    int  sepLen=delim.length()  ;
    List<String>  fields=new ArrayList<String>() ;
    if (StringUtils.isNullString(string)) return fields ;
    // First get start field
    //
    int pos=string.indexOf(delim) ;
    if (pos>=0)
    {
        String  token=string.substring(0, pos) ;
        fields.add(token) ;
    }
    else
      fields.add(string) ;
    //
    // Now iterate to end of string getting each successive field and its
    // head and tail separators.
    //
    while (pos>=0 && pos <  string.length()-sepLen)
    { String nextToken=null ;
      int next=string.indexOf(delim, pos+1) ;
      // next > 0 marks another delimiter; otherwise the field runs to the end of the string and
      // pos becomes -1, which ends the loop.
      if (next>0)
      {
         nextToken=string.substring(pos+sepLen, next) ;
      }
      else
         nextToken=string.substring(pos+sepLen) ;
      fields.add(nextToken.trim()) ;
      pos=next ;
    }
    return fields ;
  }

  /**
   * Single-character variant of getRecordTokens, with StringUtils.findNextOccurrence locating
   * separators. Every field, the first included, passes through addStripped instead of trim.
   */
  public static List<String> getFieldSeparatedTokens(String string, char sep)
  {
    List<String>  fields=new ArrayList<String>() ;
    if (StringUtils.isNullString(string)) return fields ;
    // First get start field
    //
    int pos=StringUtils.findNextOccurrence(string,0,sep) ;
    if (pos>=0)
    {
        String  token=string.substring(0, pos) ;
        addStripped(fields, token) ;
    }
    else
        addStripped(fields, string) ;
    //
    // Now iterate to end of string getting each successive field and its
    // head and tail separators.
    //
    while (pos>=0 && pos <  string.length()-1)
    { String nextToken=null ;
      int next=StringUtils.findNextOccurrence(string,pos+1,sep) ;
      if (next>0)
      {
         nextToken=string.substring(pos+1, next) ;
      }
      else
         nextToken=string.substring(pos+1) ;
      addStripped(fields,nextToken) ;
      pos=next ;
    }
    return fields ;
  }

  public static void addStripped(Collection<String> container, String token)
  {
    // A token without commas has its quotes stripped; a token that contains a comma is passed to
    // StringUtils.applyQuotes with '"' instead, which keeps comma-bearing values marked as one
    // field.
    if (token.indexOf(',')==-1)
       token=StringUtils.stripQuotes(token) ;
    else
      token=StringUtils.applyQuotes(token,'"',false) ;
    container.add(token) ;
  }



  public static Object removeByName(Collection<? extends Object> objects, String name)
  { Object removal=null ;
    for (Object object : objects)
    { String    className=classFullName(object) ;
      String    shortName=classShortName(className) ;
      // Matches on either the full or the short class name of each element.
      if (name.equals(className) || name.equals(shortName))
      { objects.remove(object) ; removal=object ;
        // Breaking right after remove keeps the for-each iterator from advancing over a collection
        // that has just been modified; only the first match is removed, and null is returned when
        // nothing matches.
        break ;
      }
    }
    return removal ;
  }

  /**
     * Add the contents of the array to the collection.
     *
     * @param collection the collection.
     * @param array the array.
     */
  public static <T> void collectionFromArray(Collection<T> collection, Object array)
  {
    for (int ix = 0; ix < Array.getLength(array); ix++)
    { T obj = (T)Array.get(array, ix);

      collection.add(obj);
    }
  }

  public static String collectionToString(Collection<? extends Object> list, String sep)
  { return collectionToString(list, sep, '\0') ;
  }

  public static String collectionToString(Collection<? extends Object> list, String sep, char bracket)
  { StringBuffer   listStrBuf=new StringBuffer() ;
    String         listStr   =null ;
    int            index=0 ;
    // Joins each element's toString with sep, e.g. [1,2], "," and '(' give "(1,2)"; an empty
    // collection gives "" or just the bracket pair.
    for (Object object : list)
    { if (index>0)
      listStrBuf.append(sep) ;
      listStrBuf.append(object.toString()) ;
      index++ ;
    }
    listStr=listStrBuf.toString() ;
    return bracket!='\0' ?bracketTerm(listStr,bracket):listStr ;
  }

  public static String bracketTerm(String term, char bracket)
  { char  lBracket=' ',rBracket=' ' ;
    // Either the opening or the closing character selects the pair; any other character leaves
    // both at ' ', so '#' wraps "x" as " x ".
    switch (bracket)
    { case '{':
      case '}':  lBracket='{' ; rBracket='}' ; break ;
      case '(':
      case ')':  lBracket='(' ; rBracket=')' ; break ;
      case '<':
      case '>':  lBracket='<' ; rBracket='>' ; break ;
      case '[':
      case ']':  lBracket='[' ; rBracket=']' ; break ;
    }
    return lBracket+term+rBracket ;
    
  }

  /**
   * Logs and returns null on failure, where serializeObject would throw.
   */
  public static byte[] trySerializeObject(Serializable obj)
  { byte[] result=null ;
    try
    {
     result=serializeObject(obj) ;
    }
    catch (Exception e)
    {
      logger.error("** Serialize failure on serialize of CLASS {}", obj.getClass(), e) ;
    }
    return result ;
  }
  public static byte[] serializeObject(Serializable obj)
  {
    byte[] data =null ;
    try
    {
      // Standard Java serialization into memory. The bytes are taken only after the
      // ObjectOutputStream is closed, so all buffered block data has reached bout; any failure is
      // rethrown as SystemError.
      ByteArrayOutputStream bout =new ByteArrayOutputStream() ;
      ObjectOutputStream    oout =new ObjectOutputStream(bout) ;

      oout.writeObject(obj) ;
      oout.flush() ;
      oout.close() ;
      bout.close() ;
      data =bout.toByteArray() ;

      return data ;
    }
    catch (Exception e)
    {
      throw new SystemError(e) ;
    }
  }
  
  /**
   * Any failure, including ClassNotFoundException or corrupt data, is rethrown as SystemError.
   */
  public static Object deSerializeObject(byte[]  serialData)
  { try
    {
      ByteArrayInputStream  bin=new ByteArrayInputStream(serialData) ;
      ObjectInputStream     oin=new ObjectInputStream(bin) ;

      return oin.readObject() ;
    }
    catch (Exception e)
    {
      throw new SystemError(e) ;
    }
  }


  @SuppressWarnings("unchecked")
  public static <T> T deSerializeTypedObject(byte[]  serialData)
  { try
    {
      ByteArrayInputStream  bin=new ByteArrayInputStream(serialData) ;
      ObjectInputStream     oin=new ObjectInputStream(bin) ;

      // The cast to T is unchecked, so a wrong type surfaces as ClassCastException where the
      // caller assigns the result.
      return (T)oin.readObject() ;
    }
    catch (Exception e)
    {
      throw new SystemError(e) ;
    }
  }

  public static String  byteArrayToString(byte[] data)
  {
    char[]  cArray=new char[data.length] ;
    for (int ix=0; ix<data.length; ix++)
    { cArray[ix]=(char)(data[ix] & 0xFF) ;
    }
    return new String(cArray) ;
  }

  public static byte[]  stringToByteArray(String text)
  {
    char[]  cArray=text.toCharArray() ;
    byte[]  data=new byte[cArray.length] ;
    for (int ix=0; ix<cArray.length; ix++)
    { data[ix]=(byte)cArray[ix] ;
    }
    return data ;
  }

  public static Serializable serializeCopy(Serializable object)
  { 
    // Deep copy through a full serialize and deserialize round trip; every reachable object must
    // be Serializable, or SystemError is thrown.
    byte[]  data=serializeObject(object) ;
    return (Serializable)deSerializeObject(data) ;
  }

  @SuppressWarnings("unchecked")
  public static <T extends Serializable> T serializeCopyT(T object)
  { 
    byte[]  data=serializeObject(object) ;
    return (T)deSerializeObject(data) ;
  }
  public static Object  textCopy(GenkeyObject  object)
  { try
    { String         text=object.toString() ;
      GenkeyObject   objectCopy= (GenkeyObject)object.getClass().newInstance() ;
      
      objectCopy.fromString(text) ;
      return objectCopy ;
    }
    catch (Exception e)
    { throw new GKRuntimeException(e) ;
    }
  }

  public static void serializeObjectToStream(Object object, OutputStream os) throws  IOException
  { 
    // Closes both the ObjectOutputStream and os, so the caller's stream cannot be used afterwards;
    // callers holding a ByteArrayOutputStream read it only after this returns.
    ObjectOutputStream oout       = new ObjectOutputStream(os) ;

    oout.writeObject(object) ;
    oout.flush() ;
    oout.close() ;
    os.close() ;
  }

  public static Serializable deSerializeObjectFromStream(InputStream is) throws  IOException,ClassNotFoundException
  { 
    // Leaves is open; the result is cast to Serializable.
    ObjectInputStream    oin     =new ObjectInputStream(is) ;

    return (Serializable)oin.readObject() ;
  }

  /**
   * Serialize an object to a byte array. If the zip flag is set, the output
   * is zipped.
   * @return byte[] Output array.
   */
  public static byte[] serializeObject(Serializable object, boolean flgZip)
  {
    // bout stays outside the stream chain so it can still be read after serializeObjectToStream
    // has closed the chain; unlike serializeObject(Serializable), failures here become
    // GKRuntimeException.
    ByteArrayOutputStream bout = new ByteArrayOutputStream() ;

    try
    {
       OutputStream os=(flgZip ? ZLIB.getZipStream(bout) :bout) ;
       serializeObjectToStream(object, os) ;
     }
     catch (Exception e) // Report all exceptions to caller
     { throw new GKRuntimeException("Serialisation failure", e) ;
     }
     return bout.toByteArray() ;
  }

  public static String[]  appendArrays(String[] array1, String[] array2)
  {
    int l1=array1==null ? 0 : array1.length ;
    int l2=array2==null ? 0 : array2.length ;
    String[]  result=new String[l1+l2] ;
    appendArrays(array1, array2, result) ;
    return result ;
  }
  
  public static <T>  void   appendArrays(T[] array1, T[] array2, T[] result)
  {
    // Convert to collection
    List<T>  list=CollectionUtils.newList() ;
    if (array1!=null) for (T element : array1) list.add(element) ;
    if (array2!=null) for (T element : array2) list.add(element) ;
    
    listToArray(list, result) ;
  }
  

  public static byte[]  appendArrays(byte[] array1, byte[] array2)
  {
    if (array1==null) array1=new byte[0] ;
    if (array2==null) array2=new byte[0] ;
    byte[]  result=new byte[array1.length+array2.length] ;
    copyArray(result, array1, 0) ;
    copyArray(result, array2, array1.length);
    return result ;
  }
  
  public static void copyArray(byte[] target, byte[] source, int tgtOffset)
  {
    for (int ix=0 ; ix<source.length ; ix++)
    { target[tgtOffset+ix]=source[ix] ;
    }
  }
  
  public static void copyArray(byte[] target, byte[] source, int tgtOffset, int srcLength, int srcOffset)
  { byte[] subArray=Arrays.copyOfRange(source, srcOffset, srcOffset+srcLength) ; 
    copyArray(target, subArray, tgtOffset) ;
  }

  
  public static String  byteArrayToHex(byte[]  data)
  {
    // A null array gives the literal "{null}"; otherwise the hex is upper case, two characters per
    // byte, e.g. {0x0A, 0xFF} gives "0AFF".
    return data==null ? "{null}" : DatatypeConverter.printHexBinary(data)  ;
  }

  public static byte[]  hexToByteArray(String hex)
  {
    // parseHexBinary throws IllegalArgumentException on an odd length or a non-hex character.
    return  DatatypeConverter.parseHexBinary(hex)  ;
  }
  
  
  
  public static byte[]  calculateDigestBytes(byte[]  input)
  { byte[]  result=null ;
    
    try
    { MessageDigest   md=MessageDigest.getInstance("MD5") ;
      
      md.update(input);
      result=md.digest();
    }
    catch (Exception  e)
    { logger.error("Failure on access to message digest algorithm") ;
      throw new GKRuntimeException(e) ;
    }
    return result ;
  }
  
  
  public static Object deSerializeObject(byte[] serialData, boolean flgZip) throws IOException,ClassNotFoundException 
  { ByteArrayInputStream  bin=new ByteArrayInputStream(serialData) ;
    // flgZip must match the flag used when the data was written.
    InputStream          is=(flgZip ? ZLIB.getZipStream(bin):bin) ;
    
    return deSerializeObjectFromStream(is) ;
  }
  public static void serializeObjectToFile(Object object, String fileName) throws IOException
  { FileOutputStream fos       = new FileOutputStream(fileName) ;
    serializeObjectToStream(object, fos) ;
  }

  public static Serializable deSerializeObjectFromFile(String fileName) throws IOException,ClassNotFoundException
  { FileInputStream    fis       =new FileInputStream(fileName) ;
    // The file is closed after a successful read.
    Serializable result=deSerializeObjectFromStream(fis) ;
    fis.close() ;
    return result ;
  }


  public static void serializeObjectToBase64File(Object object, String fileName) throws IOException
  { ByteArrayOutputStream  bos       = new ByteArrayOutputStream() ;
    serializeObjectToStream(object, bos) ;
    byte[]   encoding=bos.toByteArray() ;
    
    String base64Encoding=base64Encode(encoding) ;
    FileUtils.stringToFile(base64Encoding,fileName) ;
  }

  public static Serializable deSerializeObjectFromBase64File(String fileName) throws IOException,ClassNotFoundException
  { String   b64Encoding= FileUtils.stringFromFile(fileName) ;
    byte[]   encoding   =base64Decode(b64Encoding) ;
    ByteArrayInputStream    bis=new ByteArrayInputStream(encoding) ;
    return deSerializeObjectFromStream(bis) ;
  }

  public static void externalizeObjectToStream(Externalizable object, OutputStream os) throws IOException
  { 
    // Writes only what writeExternal writes, with no class descriptor, so the reader must supply
    // an instance of the right class to internalizeObjectFromStream; closing oout also closes os.
    ObjectOutputStream oout       = new ObjectOutputStream(os) ;
    object.writeExternal(oout) ;
    oout.flush() ;
    oout.close() ;
  }

  public static void   internalizeObjectFromStream(Externalizable object, InputStream is) throws IOException,ClassNotFoundException
  { ObjectInputStream    oin     =new ObjectInputStream(is) ;
    object.readExternal(oin) ;
  }

  public static byte[] externalizeObject(Externalizable object)
  {
    return externalizeObject(object, false);
  }

  public static byte[] externalizeObject(Externalizable object, boolean flgZip)
  {
    // Same shape as serializeObject(Serializable, boolean): the chain is closed inside
    // externalizeObjectToStream before bout is read.
    ByteArrayOutputStream bout = new ByteArrayOutputStream() ;

    try
    {
       OutputStream os=(flgZip ? ZLIB.getZipStream(bout) :bout) ;
       externalizeObjectToStream(object, os) ;
     }
     catch (Exception e)
     {
       throw new GKRuntimeException("Externalisation failure", e) ;
     }
     return bout.toByteArray() ;
  }

  public static void   internalizeObject(Externalizable object, byte[] serialData) throws StreamCorruptedException, IOException, ClassNotFoundException 
  { internalizeObject(object, serialData, false) ;
  }
  
  public static void   internalizeObject(Externalizable object, byte[] serialData, boolean flgZip) throws StreamCorruptedException, IOException, ClassNotFoundException 
  { ByteArrayInputStream  bin=new ByteArrayInputStream(serialData) ;
    // flgZip must match the flag used when externalizing.
    InputStream          is=(flgZip ? ZLIB.getZipStream(bin):bin) ;
    
    internalizeObjectFromStream(object, is) ;
  }
  
  public static void externalizeObjectToFile(Externalizable object, String fileName) throws IOException
  { FileOutputStream fos       = new FileOutputStream(fileName) ;
    externalizeObjectToStream(object, fos) ;
  }

  public static void   internalizeObjectFromFile(Externalizable object, String fileName) throws IOException,ClassNotFoundException
  {
    // Checks that the file exists first and throws FileNotFoundException with the file name if it
    // does not.
    boolean exists=FileUtils.existsFile(fileName) ;
    if (exists)
    { FileInputStream    fis       =new FileInputStream(fileName) ;
      internalizeObjectFromStream(object, fis) ;
      fis.close() ;
      return ;
    }
    throw new FileNotFoundException(fileName) ;
  }

  public static  String  textSerializeObject(TextSerializable object)
  { ObjectFormatter  formatter=new ObjectFormatter() ;
    formatter.println(classFullName(object)) ;
    formatter.println(object.toString()) ;
    return formatter.toString() ;
  }

  public static TextSerializable  textDeserializeObject(String inputText)
  { try
    { ObjectParser    parser=new ObjectParser(inputText) ;

      // The first line names the class, which needs an accessible no-argument constructor;
      // everything after it goes to fromString, and failures are printed and wrapped.
      String          className=parser.readNextLine() ;
      Object          object=Class.forName(className).newInstance() ;
      TextSerializable  textObject=(TextSerializable)object ;
      
      String            text=parser.readRest() ;
      textObject.fromString(text) ;
      return textObject ;
    }
    catch (Exception  e)
    {
      e.printStackTrace() ;
      throw new GKRuntimeException("Failed to instantiate text object", e) ;
    }
  }
  
 
  
  ///  BASE 64 encoding functions
  //
 
  public static String  BASE64Encode(byte[] data)
  { return Base64.getEncoder().encodeToString(data) ;
  }
  /**
   * Standard-alphabet decoder that rejects any character outside the Base64 alphabet with
   * IllegalArgumentException.
   */
  public static byte[]  BASE64Decode(String encoding)
  { 
    return Base64.getDecoder().decode(encoding) ;
  }
  /**
   * URL-safe alphabet, using '-' and '_' in place of '+' and '/'.
   */
  public static String  BASE64URLEncode(byte[] data)
  { return Base64.getUrlEncoder().encodeToString(data) ;
  }

  public static byte[]  BASE64URLDecode(String encoding)
  { 
    return Base64.getUrlDecoder().decode(encoding) ;
  }

  public static String base64Encode(byte[] data)
  { return base64Encode(data, 72) ;
  }
  
  public static String toPrintableString(String textChars)
  {
    // Chars are cut to their low byte by stringToByteArray before the Base64 encoding.
    byte[]  data=stringToByteArray(textChars) ;
    
    return base64Encode(data) ;
  }
    
  /**
   * Native methods: the library that supplies them must be loaded before the first call, or
   * UnsatisfiedLinkError is thrown.
   */
  public static native String base64Encode(byte[] data, int lineLength)  ;
  public static native byte[] base64Decode(String encoding)  ;
  
  
  public static String formatErrorStack(Throwable error)
  { ByteArrayOutputStream  stream=new ByteArrayOutputStream() ;
    PrintStream            pStream=new PrintStream(stream) ;
    error.printStackTrace(pStream) ;
    pStream.flush() ;
    byte[]  data=stream.toByteArray() ;
    return byteArrayToString(data) ;
  }
  
  public static String formatNumber(int number, int minSize)
  { NumberFormat nf=NumberFormat.getInstance() ;
    nf.setMinimumIntegerDigits(minSize) ;
    nf.setGroupingUsed(false) ;
    return nf.format(number) ;
  }
  public static String formatDouble(double number, int maxFraction)
  { NumberFormat nf=NumberFormat.getInstance() ;
    nf.setMaximumFractionDigits(maxFraction) ;
    nf.setGroupingUsed(false) ;
    return nf.format(number) ;
  }
  

  public static String formatLong(long number, int minSize)
  { NumberFormat nf=NumberFormat.getInstance() ;
    nf.setMinimumIntegerDigits(minSize)  ;
    String formatValue=nf.format(number) ;
    // Strip the grouping separators
    formatValue=formatValue.replaceAll(",", "") ;
    return formatValue ;
  }
    
  public static<T> List<T> createSingletonList(T value)
  {
    // Mutable, unlike Collections.singletonList.
    ArrayList<T> arrayList=new ArrayList<T>() ;
    arrayList.add(value) ;
    return arrayList ;
  }
  
  public static<T> Set<T>  createSingletonSet(T value)
  { TreeSet<T>  set=new TreeSet<T>() ;
    set.add(value) ;
    return set ;
  }

  public static<T> void intersect(Iterable<T> list1, Collection<T> list2
                                      ,Collection<T> intersect)
  { Collection<T>  complement=new ArrayList<T>() ;
    intersect(list1, list2, intersect, complement) ;
  }

  public static<T> void complement(Iterable<T> list1, Collection<T> list2
                                      ,Collection<T> complement)
  { Collection<T>  intersect=new ArrayList<T>() ;
    intersect(list1, list2, intersect, complement) ;
  }

  public static<T> void intersect(Iterable<T> list1, Collection<T> list2
                                      ,Collection<T> intersect, Collection<T> complement)
  {
      // Splits list1 by membership in list2, keeping list1's order and duplicates; every element
      // costs one list2.contains call.
      for (T object: list1)
    { if (list2.contains(object))
         intersect.add(object) ;
      else
         complement.add(object) ;
    }
  }

  public static String  deTokenize(List<String>  tokens, String sep)
  { StringBuffer    buffer=new StringBuffer() ;
    // An empty list gives ""; otherwise sep goes only between tokens, e.g. [a,b] with "-" gives
    // "a-b".
    if (tokens.size()==0) return "" ;

    buffer.append(tokens.get(0)) ;
    for (int ix=1 ; ix <tokens.size(); ix++)
    {
      buffer.append(sep) ;
      buffer.append(tokens.get(ix)) ;
    }
    return buffer.toString() ;
  }

  public static String mkVersionedLibraryName(String libraryName, String version)
  {
   // Joins with a hyphen, e.g. ("lib", "2") gives "lib-2".
   return libraryName+"-"+version ;
  }


  public static<T> T  firstValue(Collection<T> collection)
  { 
    // Returns null for an empty collection, and also when the first element is null.
    return collection.size()==0 ? null :collection.iterator().next() ;
  }

  /**
   * Return the first n contained elements from a collection.
   */
  public static<T> List<T>  firstNOf(Collection<T> list, int max)
  { List<T> result=new ArrayList<T>() ;
    for (T element : list)
    { result.add(element) ;
      // The size check follows the add, so the loop ends once max elements are held, e.g. max 2 on
      // [a,b,c] gives [a,b].
      if (result.size()>=max) break ;
    }
    return result ;
  }

  public static double  getMeanValue(Collection<? extends Number> numberList)
  {
    double total=0 ;
    for (Number number: numberList)
    {
      total+=number.doubleValue() ;
    }
    // An empty collection gives 0/0, which is NaN.
    return total/numberList.size() ;
  }

  public static double  getMedianValue(Collection<? extends Number> numberList)
  { return getPercentileValue(numberList, 0.5, true);
  }

  public static double  getPercentileValue(Collection<? extends Number> numberList, double percentile)
  { return getPercentileValue(numberList, percentile, true);
  }

  public static double  getPercentileValue(Collection<? extends Number> numberList, double percentile, boolean ascending)
  {
    // Copies the values as doubles and sorts the copy, leaving the input untouched.
    List<Double> numbers=CollectionUtils.newList(new Double[0]) ;
    for (Number number: numberList)
    {
      numbers.add(number.doubleValue()) ;
    }
    Collections.sort(numbers) ;
    // Descending order is handled by mirroring the percentile, e.g. 0.9 becomes 0.1.
    if (!ascending)
    { percentile=1-percentile ;
    }

    int    size=numbers.size() ;
    // Linear interpolation between neighbouring ranks at percentile*(size-1). Trace with
    // [10,20,30,40] and 0.25: index is 0.75, lower is 0 and residual is 0.75, giving 10*0.25 +
    // 20*0.75 = 17.5.
    double index=percentile*(size-1) ;
    
    int   lower=(int)Math.floor(index) ;
    double residual=index-lower ;
    int    index1, index2 ;

    index1=lower ;
    index2=lower+1 ;

    // Clamps to the ends, e.g. percentile 1.0 gives index2 = size, so the largest value is
    // returned.
    if (index1<0)    return numbers.get(0).doubleValue();
    if (index2>=size) return numbers.get(size-1).doubleValue();


    double v1=numbers.get(index1) ;
    double v2=numbers.get(index2) ;

    double result=(v1*(1.0-residual))+v2*residual ;
    return result ;
  }

  public static<T>   T  getMaximumValue(Collection<T> valueList)
  { T firstValue=firstValue(valueList) ;
    // A null first value is read as an empty collection.
    if (firstValue==null) return null ;

    T max=firstValue ;
    for (T value : valueList)
    { Comparable<T> value2=(Comparable<T>)value ;
      if (value2.compareTo(max)>0)
      {
        max=value ;
      }
    }
    return max ;
  }

  public static<T>   T  getMinimumValue(Collection<T> valueList)
  { T firstValue=firstValue(valueList) ;
    if (firstValue==null) return null ;

    T minimum=firstValue ;
    for (T value : valueList)
    { Comparable<T> value2=(Comparable<T>)value ;
      if (value2.compareTo(minimum)<0)
      {
        minimum=value ;
      }
    }
    return minimum ;
  }


  public static void stop()
  { logger.debug("Stop invoked");
  }

  public static void debugBreak()
  { logger.debug("Stop invoked") ;
  }

  public static  boolean isOneOf(Object value, Object...args)
  {
    boolean  status=false ;
    // An array argument matches when its boxed element list contains value, e.g. isOneOf(3, new
    // int[]{1,3}) is true; any other argument is compared with value.equals.
    for (Object arg : args)
    { if (isArray(arg))
      { List<?> list=arrayToList(arg) ;
        if (list.contains(value))
        {
          status=true ;
          break ;
        }
      }
      else if (value.equals(arg))
      { status=true ;
        break ;
      }
    }
    return status ;
  }

  public static boolean isOneOfString(String value, Object... args)
  {
    boolean  status=false ;
    for (Object arg : args)
    { if (value.equals(arg.toString()))
      {
        status=true ;
        break ;
      }
    }
    return status ;
  }

  public static boolean isOneOfNumber(Number value, Number... args)
  {
    boolean  status=false ;
    for (Number arg : args)
    { if (MathUtils.floatEquals(arg,value))
      {
        status=true ;
        break ;
      }
    }
    return status ;
  }

  public static double  getStandardDev(List<Double> values)
  {
    double  sumSquare=0 ;
    double  mean=getMeanValue(values) ;
    for (double value : values)
    { sumSquare+=Math.pow(value-mean, 2) ;
    }
    
    // Sample standard deviation with an n-1 divisor. Example: [2,4,4,4,5,5,7,9] has mean 5 and
    // squared deviations summing to 32, so 32/7 ≈ 4.571 and the result is ≈ 2.138; a single value
    // gives 0/0, which is NaN.
    double  variance=sumSquare/(values.size()-1) ;
    return Math.sqrt(variance) ;
  }

  public static boolean  inRange(double value, double lower, double upper)
  { return value>=lower && value <=upper ;
  }

  public static boolean checkStopFileSignal(String processName)
  {
    // The stop file's path comes from FileUtils.expandConfigFile for this process; only its
    // existence is checked.
    String  stopFile=FileUtils.expandConfigFile("stopFile", processName, "stop") ;
    return FileUtils.existsFile(stopFile);
  }

  public static void waitONStopFileSignal(String processName)
  {
    waitONStopFileSignal(processName, 500);
  }

  public static void waitMillis(long delay)
  {
    long ts = System.currentTimeMillis() ;
    long period = delay ;

    // Loops while the computed remaining time is positive, because sleep can return before the
    // full period.
    while (period > 0)
    { try
      {
        Thread.sleep(period) ;
      }
      catch (Exception  e)
      { // we probably have had an interrupt
// Any exception from sleep, such as an interrupt, ends the wait at once.
break ;
      }
      period -= (System.currentTimeMillis()-ts) ;
    }
  }

  public static<T> boolean  waitMillis(long delay, Predicate<T> predicate, T value, long pollPeriod)
  { 
    Profiler.TimeStamp  timer=Profiler.getTimer() ;
    boolean status=false ;
    // The predicate is tested before each sleep, so an immediate true returns without waiting, and
    // a delay of zero or less returns false without testing. The result tells whether the
    // predicate passed within the delay.
    while (timer.getDurationMillis()<delay && !status)
    { 
      if (predicate.test(value))
      { status=true ;
      }
      else
      { waitMillis(pollPeriod) ;
      }
    }
    return status ;
  }

  public static Random getRandom(boolean refreshEntropy)
  {
    // Always returns the same shared instance; a refresh passes a non-zero entropy, which triggers
    // a reseed.
    long entropy=refreshEntropy ? System.nanoTime() :0 ;
    updateRandomEntropy(entropy);
    return random ;
  }

  public static void updateRandomEntropy(long entropy)
  {
    // Zero means leave the seed alone. Otherwise the new seed is the generator's next long XOR
    // nanoTime, so the entropy value acts only as a switch; the lock keeps concurrent reseeds from
    // interleaving.
    if (entropy!=0)
    { synchronized(random)
      { long  value=random.nextLong() ;
        random.setSeed(value^System.nanoTime());
      }
    }
  }

  // Wait for a random delay of up to maxWait milliseconds.
  //
  public static void randomWait(long maxWait)
  { randomWait(maxWait, false) ;
  }
  // Wait for a random delay of up to maxWait milliseconds, optionally
  // reseeding the random generator first.
  //
  public static void randomWait(long maxWait, boolean refreshSeed)
  { 
    // nextDouble lies in [0, 1), so the wait falls in [0, maxWait) milliseconds.
    long value=(long)(getRandom(refreshSeed).nextDouble()*maxWait) ;
    waitMillis(value) ;
  }

  public static void waitONStopFileSignal(String processName, long polltime)
  {
    // Blocks while the stop file exists and returns once it is gone; sleep exceptions are ignored,
    // so an interrupt does not end the wait.
    while (checkStopFileSignal(processName))
    { try {
      Thread.sleep(polltime);
      }
      catch (Exception e)
      { // ignore
      }
    }
  }

  public static List<Integer> generateRangeList(int start, int nValues, int step)
  {
    // arrayToList(int[]) resolves to the Object overload, which boxes the values into Integer[];
    // e.g. (5, 3, 2) gives [5, 7, 9].
    int[] values=generateRangeArray(start, nValues, step) ;
    return arrayToList(values) ;
  }

  public static List<Long> generateRangeListLong(long start, int nValues, int step)
  {
    // Long counterpart; the long[] is boxed to Long[] by asObjectArray.
    long []  values=generateRangeArrayL(start, nValues, step) ;

    return arrayToList(values) ;
  }

  public static long[]  generateRangeArrayL(int start, int nValues)
  { return generateRangeArrayL(start,nValues,1) ;
  }

  public static long[]  generateRangeArrayL(long start, long nValues, int step)
  { long[]  range=new long[(int)nValues] ;
    for (int ix=0; ix<nValues; ix++)
    { range[ix]=start+(long)ix*step ;
    }
    return range ;
  }

  public static int[]  generateRangeArray(int start, int nValues)
  { return generateRangeArray(start,nValues,1) ;
  }

  public static int[]  generateRangeArray(int start, int nValues, int step)
  { int[]  range=new int[nValues] ;
    for (int ix=0; ix<nValues; ix++)
    { int value=start+ix*step ;
      range[ix]=value ;
    }
    return range ;
  }
  
  public static  String  generateSafeUUID()
  { Commons.waitMillis(1) ;
    return  UUID.randomUUID().toString() ;
      
  }

  public static  int[] generateRangeV(int... elements)
  { int[] rangeArray=new int[elements.length] ;
    int   index=0 ;
    for (int element : elements)
    {
      rangeArray[index++]=element ;
    }
    return rangeArray ;
  }

  
  public static long[] castLongArray(int[] iList)
  { long[]  array2=new long[iList.length] ;
    for (int ix=0; ix<iList.length; ix++)
    {
      array2[ix]=(long)iList[ix] ;
    }
    return array2 ;
  }

  static final String PROP_OS    = "os.name"  ;
  static final String OS_WINDOWS        = "Windows" ;

  public static boolean isWin32()
  { String osName = System.getProperty(PROP_OS) ;
    return (osName.indexOf(OS_WINDOWS) == 0) ;
  }

  public static native boolean isWin64()  ;


  /**
   * Returns the IP address of the current host, or
   * 'unknownHost' if it cannot be resolved (for some reason)
   */
  public static String getHostName()
  {
    String  result ;
    try
    {
      // Returns the local host's textual IP address rather than a name; a failure is logged and
      // "unknownHost" is returned.
      result= InetAddress.getLocalHost().getHostAddress() ;
    }
    catch (Exception e)
    {
      logger.error("Cannot establish host address", e) ;
      result="unknownHost" ;
    }
    return result ;
  }

  public static <T>  T  dynamicCast(Object object, Class<T> clazz)
  {
    if (object==null) return null ;
    // Returns null for a null or non-assignable object instead of throwing ClassCastException.
    return clazz.isAssignableFrom(object.getClass()) ?(T)object : null ;
  }

  /**
   * Does nothing with its arguments.
   */
  public static void consume(Object... objects) {};


  public static <T> T  nvl(T value, Object... defaultValues)
  { return  nvl2(value, false, defaultValues) ;
  }

  @SuppressWarnings("unchecked")
  public static <T> T  nvl2(T value, boolean zeroIsNull, Object... defaultValues)
  { Object  result=value ;
    // With zeroIsNull, a numeric zero is skipped too, e.g. nvl2(0, true, 5) gives 5. If every
    // default is null, the original value is returned; the final cast is unchecked.
    if (isNull(result,zeroIsNull))
    { for (Object defaultValue : defaultValues)
      { if (!isNull(defaultValue,zeroIsNull))
        { result=defaultValue ;
          break ;
        }
      }
    }
    return (T)result ;
  }

  public static boolean isNull(Object value)
  {
    return isNull(value, false) ;
  }

  public static boolean isNull(Object value, boolean zeroIsNull)
  {
    if (value==null) return true ;
    boolean status ;
    // The order of the checks matters: Collection and SizedContainer are tested before the general
    // Iterable case. Any other object is null only if it has a public boolean isNull(), invoked
    // reflectively; otherwise it is not null.
    if (value instanceof Number)
    { boolean isZero=((Number)value).doubleValue()==0.0  ;
      // A numeric zero counts as null only when zeroIsNull is set.
      status=isZero ? zeroIsNull :false ;
    }
    else if (value instanceof String)
    { status=StringUtils.isNullString((String)value) ;
    }
    else if (value instanceof Collection)
    { status=CollectionUtils.isNullContainer((Collection<?>)value) ;
    }
    else if (value instanceof SizedContainer)
    { status=((SizedContainer)value).size()==0 ;
    }
    else if (value instanceof Iterable)
    { status=CollectionUtils.isNullContainer((Iterable<?>)value) ;
    }
    else if (supportsNullChecks(value))
    { try
    { status =(Boolean)ReflectUtils.invokePublicMethod(value,"isNull") ;
    }
    catch (Throwable e)
    {
      throw new  GKRuntimeException("Bad invocation of isNull") ;
    }
    }
    else
      status=false ;
    return status ;
  }

  public static boolean  supportsNullChecks(Object value)
  { return ReflectUtils.hasMethod(value.getClass(), boolean.class, "isNull") ;
  }

  public static boolean isZero(Object value, boolean nullIsZero)
  {
    // With nullIsZero, null, NaN and the infinities all count as zero. Unlike isNull, plain
    // Iterables and isNull() methods are not consulted, so they give false.
    if (value==null) return nullIsZero ;
    boolean status=false ;
    if (value instanceof Number)
    { double  dValue=((Number)value).doubleValue();
      status=  (dValue==0.0) || (nullIsZero &&
            (Double.isNaN(dValue) || Double.isInfinite(dValue))) ;
    }
    else if (value instanceof String)
    { status=StringUtils.isNullString((String)value) ;
    }
    else if (value instanceof Collection)
    { status=((Collection<?>)value).size()==0 ;
    }
    else if (value instanceof SizedContainer)
    { status=((SizedContainer)value).size()==0 ;
    }
    else
      status=false ;
    return status ;
  }

  public static boolean arrayEquals(byte[] baseEncoding, byte[] matchString, int startPosition)
  {
    // Matches matchString at startPosition and gives false if it would run past the end, e.g. base
    // {1,2,3,4} with match {3,4} is true at start 2 but false at start 3, since 4 >= 5 fails.
    boolean result=baseEncoding.length >= (matchString.length+startPosition) ;
    if (result)
    { for (int ix=0; ix<matchString.length; ix++)
      { if (baseEncoding[startPosition+ix]!=matchString[ix])
        { result=false ;
          break ;
        }
      }
    }
    return result ;
  }

  public static boolean arrayStartsWith( byte[] encoding, byte[]  matchBytes)
  { return arrayEquals( encoding, matchBytes, 0) ;
  }

  public static boolean arrayEndsWith(byte[] encoding, byte[] matchBytes)
  { return encoding.length>=matchBytes.length && arrayEquals( encoding, matchBytes, encoding.length-matchBytes.length) ;
  }

  public static byte[] arrayExtract(byte[]  encoding, int startIndex, int length)
  { AssertUtils.assertTrue(startIndex+length<=encoding.length && encoding.length>=0);
    // Returns a new copy of [startIndex, startIndex+length), after AssertUtils checks the bounds.
    return Arrays.copyOfRange(encoding, startIndex, startIndex+length) ;
  }

  public static <T> T  parseEnumOrdinal(Class<T> enumClass, int ordinalValue)
  { Iterable<T> values=ReflectUtils.getClazzListValues(enumClass, "values") ;
    Iterable<Integer> ordinals=ReflectUtils.getClazzListValues(enumClass,Integer.class,"ordinals") ;
    T result=null ;
    Iterator<T>  iterator=values.iterator() ;
    for (int ordinal : ordinals)
    { T nextValue=iterator.next() ;
      if (ordinal==ordinalValue)
      { result=nextValue ;
        break ;
      }
    }
    return result ;
  }


  public static <T> T parseEnumValue(Class<T> enumClass, String value)
  {
    return parseEnumValue(enumClass, value, 0, true) ;
  }

  public static <T> T parseEnumValue(Class<T> enumClass, String textValue, int minChar, boolean ignoreCase)
  { if (StringUtils.isNullString(textValue)) return null ;
    Iterable<T> values=ReflectUtils.getClazzListValues(enumClass, "values") ;
    return fuzzySelect(values, textValue, null, minChar, ignoreCase) ;
  }

  public static <T> List<T>  parseEnumSpec(Class<T> enumClass, String enumSpec)
  {
    return parseEnumSpec(enumClass, enumSpec, 0, true) ;
  }

  public static <T> List<T>  parseEnumSpec(Class<T> enumClass, String enumSpec, int minChar, boolean ignoreCase)
  {
    // Splits on commas when present and on whitespace otherwise; an unmatched name adds a null
    // entry, so positions line up with the input names.
    List<String> enumNames=getTokens(enumSpec, null) ;
    List<T>  result=CollectionUtils.newList() ;
    for (String enumName : enumNames)
    {
      T enumValue=parseEnumValue(enumClass, enumName, minChar, ignoreCase) ;
      result.add(enumValue) ;
    }
    return result ;
  }

  public static <T> T fuzzySelect(Iterable<T> options, Object value)
  {
    return fuzzySelect(options, value, null) ;
  }

  public static <T> T fuzzySelect(Iterable<T> options, Object value, T defaultValue)
  {
    return fuzzySelect(options, value, defaultValue, 0, true) ;
  }

  public static <T> T fuzzySelect(Iterable<T> options, Object value, T defaultValue, int minChar, boolean ignoreCase)
  { T   result=defaultValue ;
    // Returns the first option, in iteration order, whose toString matches the value's text under
    // StringUtils.compareStringN with minChar and ignoreCase; defaultValue is returned when none
    // matches.
    for (T option: options)
    { if (StringUtils.compareStringN(value.toString(), option.toString(), minChar, ignoreCase))
      { result=option ;
        break ;
      }
    }
    return result ;
  }

  public static <T>  String formatObjectSpec(Iterable<T> values)
  {
    // Joins with single spaces, so parseEnumSpec, which splits on whitespace when there are no
    // commas, can read the result back.
    return StringUtils.concatElements(" ",values) ;
  }

}
