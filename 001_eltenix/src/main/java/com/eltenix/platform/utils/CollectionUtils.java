/*
 * Static helpers for Java collections, maps, arrays and queues: splitting one iterable against
 * another, building lists, sets and maps, parsing and printing key=value text, selecting by index
 * or predicate, and slicing or trimming lists. All the split routines work the same way. Each
 * element of the first iterable goes to an optional intersect sink or complement sink, depending
 * on whether the second iterable holds a match. The match is found by hashing, natural ordering, a
 * linear equals scan or a caller predicate, and the many overloads only choose the sinks and the
 * strategy. The text helpers pair up: mapToString writes records joined by a separator, and
 * mapFromString reads such lines back into a map. The class keeps no mutable state; most methods
 * fill a fresh ArrayList, HashMap or TreeSet, while some, such as castList and
 * truncateSetWithBuffer, can hand back the caller's own object.
 */
package com.eltenix.platform.utils;

import com.eltenix.platform.lamda.LambdaUtils;

import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Queue;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.function.BiPredicate;
import java.util.function.Function;

/**
 * Holds only static methods and nested helper types; the two string constants give the default
 * record and pair separators used by the string overloads.
 */
public class CollectionUtils {

    /**
     * Returns the elements of c1 that have no equal in c2, in c1's order and with c1's repeats
     * kept: c1 [1,2,2,3] and c2 [2] give [1,3]. Matching uses hashCode and equals through
     * intersectionHash, with null as the intersect sink so matches are dropped.
     */
    public static <T> List<T> complement(Iterable<T> c1, Iterable<T> c2)
    {
        List<T> result = new ArrayList<>();

        intersectionHash(c1, c2, null, result);

        return result;
    }

    /**
     * Same result as complement, but each element is matched by a linear equals scan of c2,
     * costing about |c1|×|c2| comparisons instead of using hashCode.
     */
    public static <T> List<T> complementEqual(Iterable<T> c1, Iterable<T> c2)
    {
        List<T> result = new ArrayList<>();

        intersectionEqual(c1, c2, null, result);

        return result;
    }

    /**
     * Appends the complement to the caller's collection instead of a new list; anything already in
     * it stays.
     */
    public static <T> void complement(Iterable<T> c1, Iterable<T> c2,
                                      Collection<T> complement
    )
    {
        intersectionHash(c1, c2, null, complement);
    }

    public static <T> void complementEqual(Iterable<T> c1, Iterable<T> c2,
                                      Collection<T> complement
    )
    {
        intersectionEqual(c1, c2, null, complement);
    }

    public static <T> List<T> intersectionArray(Object array1, Object array2)
    {
        Iterable<T> iter1 = new ArrayIterator<>(array1);
        Iterable<T> iter2 = new ArrayIterator<>(array2);

        return intersection(iter1, iter2);
    }

    /**
     * Keeps the elements of c1 that also occur in c2, in c1's order and with c1's repeats: c1
     * [1,2,2,3] and c2 [2,4] give [2,2]. Elements found only in c2 never appear.
     */
    public static <T> List<T> intersection(Iterable<T> c1, Iterable<T> c2)
    {
        List<T> intersect = new ArrayList<>();

        intersectionHash(c1, c2, intersect, null);

        return intersect;
    }

    /**
     * Equals-scan counterpart of intersection, with the same output rules and quadratic cost.
     */
    public static <T> List<T> intersectionEqual(Iterable<T> c1, Iterable<T> c2)
    {
        List<T> intersect = new ArrayList<>();

        intersectionEqual(c1, c2, intersect, null);

        return intersect;
    }

    /**
     * Appends the matches to the caller's collection, leaving its prior contents in place.
     */
    public static <T> void intersection(Iterable<T> c1, Iterable<T> c2,
                                        Collection<T> intersect
    )
    {
        intersectionHash(c1, c2, intersect, null);
    }

    public static <T> void intersectionEqual(Iterable<T> c1, Iterable<T> c2,
                                        Collection<T> intersect
    )
    {
        intersectionEqual(c1, c2, intersect, null);
    }

    /**
     * Fills both sinks in one pass; either may be null to discard that side.
     */
    public static <T> void intersection(Iterable<T> c1, Iterable<T> c2,
                                        Collection<T> intersect,
                                        Collection<T> complement
    )
    {
        intersectionHash(c1, c2, intersect,complement);
    }


    /**
     * Copies c2 into a HashSet first, so each membership test is an expected constant-time hash
     * lookup and the whole split costs roughly |c1|+|c2|. Each c1 element lands in exactly one of
     * the two sinks, or nowhere if that sink is null. The result relies on T's hashCode agreeing
     * with its equals.
     */
    public static <T> void intersectionHash(Iterable<T> c1, Iterable<T> c2,
                                            Collection<T> intersect,
                                            Collection<T> complement
    )
    {
        Set<T> setC2 = new HashSet<>();
        for(T element : c2) {
            setC2.add(element);
        }

        for(T element : c1) {
            if(setC2.contains(element))
            {
                if(intersect != null) intersect.add(element);
            }
            else
            {
                if(complement != null) complement.add(element);
            }
        }
    }

    /**
     * Delegates to intersectionSlow, the linear equals scan.
     */
    public static <T> void intersectionEqual(Iterable<T> c1, Iterable<T> c2,
                                            Collection<T> intersect,
                                            Collection<T> complement
    )
    {
        intersectionSlow(c1, c2, intersect,complement);
    }

    /**
     * Works like intersectionHash, but c2 goes into a TreeSet with natural ordering. T must
     * therefore be Comparable, or adding throws ClassCastException. Two elements match when
     * compareTo returns 0, even if equals would disagree.
     */
    public static <T> void intersectionTree(Iterable<T> c1, Iterable<T> c2,
                                            Collection<T> intersect,
                                            Collection<T> complement
    )
    {
        Set<T> setC2 = new TreeSet<>();
        for(T element : c2) {
            setC2.add(element);
        }

        for (T element : c1) {
            if (setC2.contains(element)) {
                if (intersect != null) intersect.add(element);
            } else {
                if (complement != null) complement.add(element);
            }
        }
    }


    /**
     * Checks each c1 element against c2 with containsEqual and rescans c2 every time, so the cost
     * is |c1|×|c2|. c2 is walked once per c1 element, so it must support repeated iteration.
     */
    public static <T> void intersectionSlow(Iterable<T> c1, Iterable<T> c2,
                                            Collection<T> intersect,
                                            Collection<T> complement
    )
    {
        for(T element : c1) {
            if(containsEqual(c2, element))
            {
                if(intersect != null) intersect.add(element);
            }
            else
            {
                if(complement != null) complement.add(element);
            }
        }
    }

    /**
     * Splits with a caller predicate instead of equals. A c1 element counts as matched when
     * predicate(c2Element, c1Element) is true for any c2 element, so the argument order matters
     * for asymmetric predicates.
     */
    public static <T> void intersectionIf(Iterable<T> c1, Iterable<T> c2,
                                          Collection<T> intersect,
                                          BiPredicate<T, T> predicate
    )
    {
        intersectionIf(c1, c2, intersect, null, predicate);
    }

    /**
     * Collects the c1 elements for which no c2 element satisfies the predicate.
     */
    public static <T> void complementIf(Iterable<T> c1, Iterable<T> c2,
                                        Collection<T> complement, BiPredicate<T, T> predicate
    )
    {
        intersectionIf(c1, c2, null, complement, predicate);
    }

    public static <T> void intersectionIf(Iterable<T> c1, Iterable<T> c2,
                                          Collection<T> intersect,
                                          Collection<T> complement,
                                          BiPredicate<T, T> predicate
    )
    {
        // A null sink is replaced by a local list, so results for that side are gathered and then
        // dropped when the method returns.
        if(intersect == null) intersect = newList();
        if(complement == null) complement = newList();

        for(T element : c1) {
            if(contains(c2, element, predicate))
            {
                if(intersect != null) intersect.add(element);
            }
            else
            {
                if(complement != null) complement.add(element);
            }
        }
    }

    /**
     * Linear scan that stops at the first element for which predicate(element, value) holds; an
     * empty collection yields false.
     */
    private static <T> boolean contains(Iterable<T> collection, T value,
                                        BiPredicate<T, T> predicate
    )
    {
        boolean result = false;

        for(T element : collection)
        {
            if(predicate.test(element, value))
            {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Calls equals on each collection element, with value as the argument, and stops at the first
     * true. A null element in the collection throws NullPointerException, while a null value
     * simply never matches a non-null element.
     */
    public static <T> boolean containsEqual(Iterable<T> collection, T value)
    {
        boolean result = false;

        for(T element : collection)
        {
            if(element.equals(value))
            {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Removes and returns the last element. An empty list returns null instead of throwing, so a
     * null result can also mean the removed element itself was null.
     */
    public static <T> T popLast(List<T> list)
    {
        return list.size() == 0 ? null: list.remove(list.size()-1);
    }


    /**
     * Default separator between records (map entries or container items) for the overloads that
     * take none.
     */
    static final String DEFAULT_RECORD_SEPERATOR = ",";
    /**
     * Default separator placed between a key and its value.
     */
    static final String DEFAULT_EQUALS = "=";

    public static String containerToString(Iterable<?> objects)
    {
        return containerToString(objects, DEFAULT_RECORD_SEPERATOR);
    }

    public static String containerToString(Iterable<?> objects,
                                           String sep)
    {
        // Passing (char)0 as the bracket means no brackets are written.
        return containerToString(objects, sep, (char)0);
    }

    public static String containerToString(Iterable<?> objects,
                                           String sep, char bracket)
    {
        return containerToString(objects, sep, bracket, false);
    }

    /**
     * Joins the items with sep, writing sep only before the second and later items, so an empty
     * iterable gives an empty string, or just the two brackets. When bracket is non-zero, the
     * closing character comes from StringUtils.getMatchBracket. With quoteDelim set, sep is also
     * passed to StringUtils.asString for each item.
     */
    public static String containerToString(Iterable<?> objects,
                                           String sep, char bracket,
                                           boolean quoteDelim
    )
    {
        boolean flgFirst = true;
        StringBuilder buffer = new StringBuilder();

        if(bracket != 0) buffer.append(bracket);
        for(Object object : objects)
        {
            if(!flgFirst) buffer.append(sep);
            else flgFirst = false;

            String objectText = (quoteDelim)
                    ? StringUtils.asString(object, sep)
                    : StringUtils.asString(object);

            buffer.append(objectText);
        }

        if(bracket != 0)
        {
            char closeBracket = StringUtils.getMatchBracket(bracket);
            buffer.append(closeBracket);
        }

        return buffer.toString();
    }

    /**
     * Writes only the given keys, in that collection's order, looking up each value in the map.
     */
    public static String mapToString(Map<? extends Object, ? extends Object> container,
                                     Collection<? extends Object> keys)
    {
        return mapToString(container, keys, DEFAULT_RECORD_SEPERATOR);
    }

    public static String mapToString(Map<? extends Object, ? extends Object> container,
                                     Collection<? extends Object> keys,
                                     String recordSeperator)
    {
        return mapToString(container, keys, recordSeperator, DEFAULT_EQUALS);
    }

    /**
     * Writes every key in the map's own iteration order, with the default pair separator.
     */
    public static String mapToString(Map<? extends Object, ? extends Object> container,
                                     String sep)
    {
        return mapToString(container, sep, DEFAULT_EQUALS);
    }

    public static String mapToString(Map<? extends Object, ? extends Object> container,
                                     String sep, String pairSep)
    {
        return mapToString(container, container.keySet(), sep, pairSep);
    }

    /**
     * Prints each key, then pairSep, then the value, with sep between records, through an
     * ObjectFormatter, and returns its text. A key absent from the map is still printed, with
     * whatever get returns for it.
     */
    public static String mapToString(Map<? extends Object, ? extends Object> container,
                                     Iterable<?> keySet,
                                     String sep, String pairSep)
    {
        ObjectFormatter formatter = new ObjectFormatter();

        boolean flgFirst = true;

        for(Object key : keySet)
        {
            if(flgFirst) flgFirst = false;
            else
                formatter.print(sep);

            formatter.print(StringUtils.asString(key)+ pairSep + StringUtils.asString(container.get(key)));
        }

        return formatter.toString();
    }

    public static String mapToString(Map<? extends Object,? extends Object> container)
    {
        return mapToString(container, DEFAULT_RECORD_SEPERATOR);
    }

    /**
     * Parses the text into a string map first, then hands that map and the function to
     * LambdaUtils.transformMap to produce the typed map.
     */
    public static <T> Map<String, T> mapFromString(String textLine, Function<String, T> function) {
        Map<String, String> stringMap = mapFromString(textLine);
        return LambdaUtils.transformMap(stringMap, function);
    }

    public static Map<String, String> mapFromString(String textLine)
    {
        return mapFromString(textLine, DEFAULT_EQUALS);
    }

    public static Map<String, String> mapFromString(String textLine,
                                         String valueSep)
    {
        return mapFromString(textLine, valueSep, DEFAULT_RECORD_SEPERATOR);
    }

    /**
     * Fills a new HashMap, so the resulting entry order follows hashing, not the order of the
     * text.
     */
    public static Map<String,String> mapFromString(String textLine,
                                                  String valueSep, String tokenSep)
    {
        Map<String, String> map = newMap();

        mapFromString(map, textLine, valueSep, tokenSep);

        return map;
    }

    public static void mapFromString(Map<String, String> map, String text)
    {
        mapFromString(map, text, DEFAULT_EQUALS);
    }

    public static void mapFromString(Map<String, String> map, String text,
                                                 String valueSep)
    {
        mapFromString(map, text, valueSep, DEFAULT_RECORD_SEPERATOR);
    }

    /**
     * Reads the text line by line; lines flagged by StringUtils.isCommentLine or isNullString are
     * skipped. Every other line is split into records by tokenSep, and each record into a key and
     * value by valueSep. A later record with the same key overwrites an earlier one, since map.put
     * replaces.
     */
    public static void mapFromString(Map<String, String> map, String text,
                                     String valueSep, String tokenSep)
    {
        try {
            // The reader works over the string's characters in memory; readLine still declares
            // IOException, which is rethrown below wrapped in GKRuntimeException.
            BufferedReader reader = new BufferedReader(new CharArrayReader(text.toCharArray()));

            // textLine is assigned inside the condition, so the loop ends when readLine returns
            // null at the end of the text.
            for(String textLine = null; (textLine = reader.readLine()) != null; )
            {
                if(!StringUtils.isCommentLine(textLine)
                        && !StringUtils.isNullString(textLine))
                {
                    parseMapTextLine(map, textLine, valueSep, tokenSep);
                }
            }
        } catch (IOException e) {
            throw new GKRuntimeException("Unexpected exception", e);
        }
    }

    public static void parseMapTextLine(Map<String, String> map, String textLine, String tokenSep)
    {
        parseMapTextLine(map, textLine, DEFAULT_EQUALS, tokenSep);
    }

    /**
     * Splits one line into records with Commons.getTokens and tokenSep, then parses each record as
     * a key/value pair into the map.
     */
    public static void parseMapTextLine(Map<String, String> map,
                                        String textLine, String valueSep,
                                        String tokenSep)
    {
        List<String> tokens = Commons.getTokens(textLine, tokenSep);

        for(String token : tokens)
        {
            parseMapValue(map, token, valueSep);
        }
    }

    /**
     * A record is stored only when splitting it by valueSep yields exactly two tokens; any other
     * token count drops the record without error.
     */
    private static void parseMapValue(Map<String, String> map,
                                      String textLine, String valueSep)
    {
        List<String> tokens = Commons.getTokens(textLine, valueSep);

        if(tokens.size() == 2)
        {
            map.put(tokens.get(0), tokens.get(1));
        }
    }

    /**
     * Linear search for the first entry whose value equals the given value, returning null when
     * none does. With several matching keys, the one returned follows the map's iteration order.
     * An entry holding a null value throws NullPointerException on equals.
     */
    public static<K, V> K reverseMapGet(Map<K,V> map, V value)
    {
        K result = null;

        for( Map.Entry<K,V> entry : map.entrySet())
        {
            if(entry.getValue().equals(value))
            {
                result = entry.getKey();
                break;
            }
        }

        return result;
    }

    /**
     * Returns a mutable ArrayList holding the one value.
     */
    public static <T> List<T> singleValueList(T value)
    {
        ArrayList<T> list = new ArrayList<T>();
        list.add(value);
        return list;
    }

    /**
     * Copies the varargs into a growable ArrayList, so the result can be resized.
     */
    @SafeVarargs
    public static <T> List<T> createList(T... objects)
    {
        List<T> list = new ArrayList<>();
        for(T object : objects)
        {
            list.add(object);
        }

        return list;
    }

    /**
     * Indexed access makes this constant time for an ArrayList; null comes back both for an empty
     * list and for a null last element.
     */
    public static <T> T lastElement(List<T> list)
    {
        return (list.size() == 0)?
                null
                : list.get(list.size()-1);
    }

    /**
     * Walks the whole iterable to reach its end; an empty one gives null.
     */
    public static <T> T lastElement(Iterable<T> list)
    {
        T last = null;

        for(T value : list)
        {
            last = value;
        }

        return last;
    }

    /**
     * A null or empty collection gives null. For an argument whose static type is a Collection,
     * this overload is chosen at compile time over the Iterable one.
     */
    public static<T> T firstElement(Collection<T> set)
    {
        return (set == null || set.size() == 0)
                ? null : set.iterator().next();
    }

    /**
     * Null-safe; delegates to the Iterator overload with a fresh iterator.
     */
    public static<T> T firstElement(Iterable<T> set)
    {
        return (set == null)
                ? null : firstElement(set.iterator());
    }

    /**
     * Consumes one element from the iterator when one is there.
     */
    public static<T> T firstElement(Iterator<T> set)
    {
        return (set == null || !set.hasNext())
                ? null : set.next();
    }

    /**
     * Predicate that compares each candidate with a fixed reference using one Operator, optionally
     * inverted. The less-than forms below are built by inverting the greater-than forms: x < r is
     * !(x >= r).
     */
    public static class OperatorPredicate<T>
        implements Predicate<T> {

        public enum Operator {
            EQUAL, GREATER_THAN, GREATER_THAN_EQUAL;
        }

        /**
         * Reference every candidate is compared against; it is the argument of equals and
         * compareTo, not the receiver.
         */
        T referenceElement = null;
        Operator operator = null;
        /**
         * When true, isSelected returns the negation of the operator's result.
         */
        boolean inverse = false;

        public OperatorPredicate(T referenceElement, Operator operator)
        {
            this(referenceElement, operator, false);
        }

        public OperatorPredicate(T referenceElement, Operator operator, boolean isInverse)
        {
            this.referenceElement = referenceElement;
            this.operator = operator;
            this.inverse = isInverse;
        }

        @Override
        public boolean isSelected(T element) {
            boolean opResult = operatorCheck(operator, element, referenceElement);
            return (inverse) ? !opResult : opResult;
        }

        /**
         * EQUAL uses element.equals(reference). The two ordered operators cast element to
         * Comparable and test the sign of compareTo, so a non-Comparable element throws
         * ClassCastException. A null operator leaves status false.
         */
        private boolean operatorCheck(Operator operator, T element, T referenceElement) {

            boolean status = false;

            if(operator == Operator.EQUAL)
            {
                status = element.equals(referenceElement);
            }
            else if(operator == Operator.GREATER_THAN)
            {
                Comparable<T> c1 = (Comparable<T>)element;
                int diff = c1.compareTo(referenceElement);
                status = (diff > 0);
            }
            else if(operator == Operator.GREATER_THAN_EQUAL) {
                Comparable<T> c1 = (Comparable<T>)element;
                int diff = c1.compareTo(referenceElement);
                status = (diff >= 0);
            }

            return status;
        }
    }

    public static <T> Predicate<T> equalityPredicate(T value)
    {
        return new OperatorPredicate<T>(value, OperatorPredicate.Operator.EQUAL);
    }

    /**
     * Selects elements not equal to value, by inverting EQUAL.
     */
    public static <T> Predicate<T> inEqualityPredicate(T value)
    {
        return new OperatorPredicate<T>(value, OperatorPredicate.Operator.EQUAL, true);
    }

    public static <T> Predicate<T> greaterThanPredicate(T value) {
        return new OperatorPredicate<T>(value, OperatorPredicate.Operator.GREATER_THAN);
    }

    public static <T> Predicate<T> greaterThanOrEqualPredicate(T value) {
        return new OperatorPredicate<T>(value, OperatorPredicate.Operator.GREATER_THAN_EQUAL);
    }

    /**
     * Built as the inverse of GREATER_THAN_EQUAL. With reference 5, element 3 gives 3>=5 false,
     * inverted to true, so 3 is selected; element 5 gives true, inverted to false, so 5 is not.
     */
    public static <T> Predicate<T> lessThanPredicate(T value) {
        return new OperatorPredicate<T>(value, OperatorPredicate.Operator.GREATER_THAN_EQUAL, true);
    }

    /**
     * Built as the inverse of GREATER_THAN. With reference 5, element 5 gives 5>5 false, inverted
     * to true, so values equal to the reference are selected.
     */
    public static <T> Predicate<T> lessThanOrEqualPredicate(T value) {
        return new OperatorPredicate<T>(value, OperatorPredicate.Operator.GREATER_THAN, true);
    }

    /**
     * Selection test used by findIndices and findElements. It is separate from
     * java.util.function.Predicate, which newListIf uses.
     */
    public interface Predicate<T>
    {
        boolean isSelected(T element);
    }

    /**
     * Returns, in ascending order, the positions of the elements the predicate selects. get(ix) is
     * called for each index, so a LinkedList makes this quadratic.
     */
    public static <T> List<Integer> findIndices(List<T> list, Predicate<T> predicate)
    {
        List<Integer> indices = new ArrayList<Integer>();

        for(int ix = 0; ix < list.size(); ++ix)
        {
            if(predicate.isSelected(list.get(ix)))
            {
                indices.add(ix);
            }
        }

        return indices;
    }

    /**
     * Finds the matching indices, then copies those elements in index order.
     */
    public static <T> List<T> findElements(List<T> list, Predicate<T> predicate) {
        List<Integer> indices = findIndices(list, predicate);
        return fetchByIndex(list, indices);
    }

    /**
     * Matches by equals through an EQUAL OperatorPredicate.
     */
    public static <T> List<Integer> findIndices(List<T> list, T searchValue)
    {
        return findIndices(list, equalityPredicate(searchValue));
    }

    /**
     * Collects the indices whose element equals searchValue by equals.
     */
    public static <T> List<Integer> findIndicesOld(List<T> list, T searchValue)
    {
        List<Integer> indices = new ArrayList<Integer>();

        for(int ix = 0; ix < list.size(); ++ix)
        {
            checkEqual(list.get(ix),searchValue);

            if(list.get(ix).equals(searchValue))
            {
                indices.add(ix);
            }
        }

        return indices;
    }

    /**
     * Returns the first element whose runtime class is clazz or a subtype of it, or null if none
     * is. A null element throws NullPointerException from getClass.
     */
    public static <T> T findByClass(Collection<? extends Object> collection, Class<T> clazz)
    {
        T seek = null;

        for(Object object : collection)
        {
            if(clazz.isAssignableFrom(object.getClass()))
            {
                seek = (T)object;
                break;
            }
        }
        return seek;
    }

    // Two numbers are compared through MathUtils.floatEquals, other objects through equals
    public static boolean checkEqual(Object object1, Object object2) {
        if(object1 instanceof Number && object2 instanceof Number) {
            Number n1 = (Number)object1;
            Number n2 = (Number)object2;

            boolean result = MathUtils.floatEquals(n1, n2);
            return result;
        }
        // When either argument is not a Number, object1.equals decides, so a null object1 throws
        // NullPointerException.
        return object1.equals(object2);
    }

    /**
     * Index of the first element equal to key, or -1 if there is none.
     */
    public static <T> int listFind(List<T> list, T key) {
        int index = -1;
        for(int ix = 0; ix < list.size(); ++ix) {
            if(list.get(ix).equals(key)) {
                index = ix;
                break;
            }
        }
        return index;
    }

    /**
     * Copies the elements at the given indices, in the order the indices are listed and with
     * repeats kept. An index at or past the list size is skipped. Example: list [a,b,c] with
     * indices [2,0,5] gives [c,a].
     */
    public static <T> List<T> fetchByIndex(List<T> list, List<Integer> indices)
    {
        int listSize = indices.size();
        List<T> values = new ArrayList<T>(listSize);

        for(int index: indices)
        {
            if(index < list.size()) {
                T value = list.get(index);
                values.add(value);
            }
        }

        return values;
    }

    /**
     * Keeps the elements whose positions are not listed, in list order. The indices go into a
     * TreeSet for lookup, so repeated or out-of-range indices have no effect. Example: [a,b,c,d]
     * without [1,3] gives [a,c].
     */
    public static<T> List<T> fetchByIndexComplement(List<T> list, List<Integer> indices)
    {
        int listSize = indices.size();
        Set<Integer> set = new TreeSet<Integer>(indices);
        List<T> values = new ArrayList<T>(listSize);

        for(int ix = 0; ix < list.size(); ++ix)
        {
            if(!set.contains(ix)) values.add(list.get(ix));
        }

        return values;
    }

    public static List<Integer> makeSequenceList(int size) {
        return makeSequenceList(0, size);
    }

    public static List<Integer> makeSequenceList(int start, int size) {
        return makeSequenceList(start, size, 1);
    }

    /**
     * Produces size values: start, start+step, and so on. (10, 3, 5) gives [10, 15, 20]. A size of
     * zero or less gives an empty list, and step may be zero or negative.
     */
    public static List<Integer> makeSequenceList(int start, int size, int step) {
        List<Integer> list = newList();
        for(int ix = 0; ix < size; ++ix) {
            list.add(start + ix*step);
        }
        return list;
    }

    /**
     * Wraps a new ArrayList in Collections.synchronizedList, so each single call is synchronized.
     */
    public static<T, M extends T> List<T> newSyncList(M... args)
    {
        return Collections.synchronizedList(newList(args));
    }

    public static<T, M extends T> List<T> newSyncList()
    {
        return Collections.synchronizedList(newList());
    }

    public static<T> List<T> newList()
    {
        return new ArrayList<T>();
    }

    /**
     * M extends T lets values of a subtype build a list typed as the supertype, for example
     * Integers into a List<Number>.
     */
    @SafeVarargs
    public static<T, M extends T> List<T> newList(M... args)
    {
        List<T> list = new ArrayList<T>();

        for(M arg: args)
        {
            list.add(arg);
        }

        return list;
    }

    /**
     * Drops null arguments and keeps the rest in order.
     */
    @SafeVarargs
    public static<T, M extends T> List<T> newListNotNull(M... args)
    {
        return newListIf(e -> e != null, args);
    }

    /**
     * Adds only the arguments the java.util.function.Predicate accepts, keeping argument order.
     */
    @SafeVarargs
    public static<T, M extends T> List<T> newListIf(java.util.function.Predicate<M> pred, M... args)
    {
        List<T> list = new ArrayList<T>();

        for(M arg: args)
        {
            if(pred.test(arg)) {
                list.add(arg);
            }
        }

        return list;
    }

    /**
     * Drains the iterator, leaving it exhausted.
     */
    public static<T, M extends T> List<T> newListI(Iterator<M> iterator)
    {
        List<T> list = new ArrayList<T>();

        while(iterator.hasNext())
        {
            list.add(iterator.next());
        }
        return list;
    }

    public static<T, M extends T> List<T> newList(Iterable<M> collection)
    {
        List<T> list = new ArrayList<T>();

        for(M element: collection)
        {
            list.add(element);
        }

        return list;
    }

    /**
     * Varargs copy with a single type parameter, so the list's type is the argument type.
     */
    @SafeVarargs
    public static<T> List<T> newListD(T... args) {
        List<T> list = new ArrayList<T>();

        for(T arg: args)
        {
            list.add(arg);
        }

        return list;
    }

    public static<T> List<T> newListD(Iterable<T> collection) {
        List<T> list = new ArrayList<T>();

        for(T element: collection)
        {
            list.add(element);
        }

        return list;
    }


    /**
     * Adds each element through the target's own add, so a Set target drops duplicates and a List
     * keeps them.
     */
    public static <T> void addAll(Collection<T> collection, Iterable<? extends T> elements)
    {
        for(T element : elements)
        {
            collection.add(element);
        }
    }

    /**
     * Keys missing from the map are ignored by remove.
     */
    public static <K, V> void mapRemoveAll(Map<K,V> result, Iterable<K> keys)
    {
        keys.forEach(k -> result.remove(k));
    }

    /**
     * Entries in source overwrite entries in result that have the same key.
     */
    public static <K, V> void mapAddAll(Map<K,V> result, Map<K, V> source)
    {
        for(Map.Entry<K,V> entry: source.entrySet())
        {
            result.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Same-type element transform used by transformList; Transform2 allows a different output
     * type.
     */
    public interface Transform<T>
    {
        T transformValue(T element);
    }


    /**
     * Builds a new list of transformed values, leaving the input list unchanged.
     */
    public static<T> List<T> transformList(List<T> list, Transform<T> transform)
    {
        List<T> results = newList();
        for(T element : list)
        {
            results.add(transform.transformValue(element));
        }
        return results;
    }

    public interface Transform2<T, V>
    {
        V transformValue(T element);
    }


    /**
     * Applies the function to each element into a new list, keeping order.
     */
    public static<T, S> List<T> mapList(List<S> list, Function<S,T> transform)
    {
        List<T> results = newList();
        for(S element : list)
        {
            results.add(transform.apply(element));
        }
        return results;
    }

    /**
     * Builds a new HashMap from the transformed keys and values.
     */
    public static<K, V, S, T> Map<K, V> transformMap(Map<S,T> tokenMap,
                                                     Function<S,K> keyTransform,
                                                     Function<T,V> valueTransform)
    {
        Map<K,V> result = newMap();
        transformMap(tokenMap, keyTransform, valueTransform, result);
        return result;
    }

    /**
     * Keeps keys as they are; only the values pass through the function.
     */
    public static<K, V, T> Map<K, V> transformMapValues(Map<K,T> tokenMap,
                                                         Function<T,V> valueTransform)
    {
        Map<K,V> result = newMap();
        transformMap(tokenMap, k -> k, valueTransform, result);
        return result;
    }

    public static <K, V, T> void transformMapValues(Map<K, T> tokenMap, Function<T, V> valueTransform, Map<K,V> targetMap) {
        transformMap(tokenMap, k -> k, valueTransform, targetMap);
    }

    /**
     * Puts each transformed entry into targetMap. If two source keys transform to the same key,
     * the entry iterated later overwrites the earlier one, and keys already in targetMap are
     * replaced.
     */
    public static<K, V, S, T> void transformMap(Map<S,T> sourceMap,
                                                     Function<S,K> keyTransform,
                                                     Function<T,V> valueTransform,
                                                     Map<K,V> targetMap)
    {
        for(Map.Entry<S,T> entry : sourceMap.entrySet())
        {
            K key = keyTransform.apply(entry.getKey());
            V value = valueTransform.apply(entry.getValue());

            targetMap.put(key, value);
        }
    }

    /**
     * A List argument is returned as the same object, only retyped, so later changes to either
     * show in both; other iterables are copied. The casts are unchecked, so a wrong element type
     * fails only when an element is read as T.
     */
    public static<T, M> List<T> castList(Iterable<M> items) {
        if(items instanceof List) return castListFast((List<?>)items);

        List<T> list = newList();

        for(Object item: items) {
            list.add((T)item);
        }

        return list;
    }

    /**
     * A Collection is returned as itself; any other Iterable is copied into a new list.
     */
    public static<T> Collection<T> castCollection(Iterable<T> items) {
        Collection<T> result;
        if(items instanceof Collection) {
            result = (Collection<T>) items;
        }
        else {
            result = newList(items);
        }

        return result;
    }

    /**
     * Retypes the same list object without copying it or checking its elements.
     */
    public static<T> List<T> castListFast(List<?> items) {
        return (List<T>)items;
    }

    public static<K, V> Map<K,V> newTreeMap()
    {
        return new TreeMap<K,V>();
    }

    /**
     * Returns a HashMap wrapped by Collections.synchronizedMap.
     */
    public static<K, V> Map<K,V> newSyncMap()
    {
        return Collections.synchronizedMap(newMap());
    }

    public static<K, V> Map<K,V> newMap()
    {
        return new HashMap<K,V>();
    }

    /**
     * ConcurrentSkipListMap keeps its keys sorted, so keys must be Comparable, and null keys are
     * rejected.
     */
    public static<K, V> Map<K,V> newConcurrentMap()
    {
        return new ConcurrentSkipListMap<K, V>();
    }


    /**
     * Returns a TreeSet, not a HashSet: elements must be mutually Comparable and iterate in sorted
     * order. newDefaultSet gives the hashed form.
     */
    public static <T> Set<T> newSet() {
        return new TreeSet<T>();
    }

    /**
     * Sorted and safe for concurrent access, with the same Comparable requirement as newSet.
     */
    public static <T> Set<T> newConcurrentSet() {
        return new ConcurrentSkipListSet<T>();
    }

    public static <T> Set<T> newDefaultSet() {
        return new HashSet<T>();
    }

    /**
     * A null iterable gives an empty sorted set.
     */
    public static<T> Set<T> newSet(Iterable<T> values) {
        Set<T> set = newSet();

        if(values != null)
        {
            for(T value : values)
            {
                set.add(value);
            }
        }
        return set;
    }

    @SafeVarargs
    public static<T> Set<T> newSetV(T... args) {
        Set<T> set = newSet();
        for(T arg : args)
        {
            set.add(arg);
        }
        return set;
    }

    /**
     * Keeps every element at or above pivot, plus the bufferSize largest elements below it.
     * Example: for {1..10}, pivot 8 and buffer 2, the head {1..7} has 7 > 2 elements, so the
     * result is {8,9,10} plus 7 and 6. When the head is no larger than the buffer, the input set
     * itself is returned, not a copy.
     */
    public static<T> Set<T> truncateSetWithBuffer(Set<T> elements, T pivot, int bufferSize)
    {
        NavigableSet<T> navigableSet = asNavigableSet(elements);
        // The head is copied into a TreeSet, so pollLast below removes from the copy and not from
        // the caller's set.
        NavigableSet<T> headSet = new TreeSet<>(navigableSet.headSet(pivot));

        if(headSet.size() <= bufferSize) return elements;

        Set<T> result = null;
        try
        {
            // Tries to create an empty set of the same class through its no-argument constructor;
            // if that fails, a TreeSet from newSet is used instead.
            result = elements.getClass().newInstance();
        }
        catch(Exception e)
        {
            result = newSet();
        }

        SortedSet<T> tailSet= navigableSet.tailSet(pivot);
        result.addAll(tailSet);

        // Takes the buffer from the top of the head set, so the values kept are those just below
        // pivot.
        for(int ix = 0; ix < bufferSize; ++ix)
        {
            T value = headSet.pollLast();
            result.add(value);
        }

        return result;
    }

    /**
     * A NavigableSet is returned as the same object; any other set is copied into a TreeSet, which
     * needs Comparable elements.
     */
    public static<T> NavigableSet<T> asNavigableSet(Set<T> elements)
    {
        if(elements instanceof NavigableSet)
        {
            return (NavigableSet<T>) elements;
        }

        return new TreeSet<>(elements);
    }

    /**
     * Repeats the same reference size times; value is not copied.
     */
    public static<T> List<T> mklist(T value, int size)
    {
        List<T> list = new ArrayList<>();
        for(int ix = 0; ix < size; ++ix)
        {
            list.add(value);
        }
        return list;
    }

    /**
     * Position of the first element equal to element in iteration order, or -1. equals is called
     * on the collection's elements.
     */
    public static<T> int findFirstIndexOf(Iterable<T> collection, T element)
    {
        int index = 0;
        int result = -1;
        for(T testElement : collection)
        {
            if(testElement.equals(element))
            {
                result = index;
                break;
            }
            ++index;
        }

        return result;
    }

    /**
     * Returns a LinkedHashMap, which iterates in insertion order.
     */
    public static <K, V> Map<K,V> newOrderedMap()
    {
        return new LinkedHashMap<K,V>();
    }

    /**
     * Copies into a new list and sorts that list with the comparator; the source is untouched.
     */
    public static<E> List<E> asSortedList(Iterable<? extends E> elements, Comparator<E> comparator)
    {
        List<E> list = newList();

        for(E element : elements)
        {
            list.add(element);
        }

        Collections.sort(list, comparator);

        return list;
    }

    /**
     * Sorts a copy by natural order through a raw Comparable view of the same list.
     */
    public static <E> List<E> asSortedList(Iterable<? extends  E> elements)
    {
        List<E> list = newList();
        for(E element : elements)
        {
            list.add(element);
        }

        // castList returns the same list object, so sorting sortable sorts list.
        List<Comparable> sortable = castList(list);

        try
        {
            // A ClassCastException from non-Comparable elements, or any other exception from
            // sorting, is caught, and list is still returned.
            Collections.sort(sortable);
        }
        catch(Exception e)
        {
            // Cannot sort the list.
        }
        return list;
    }

    /**
     * Clears first, so the list ends with exactly size null entries whatever it held before.
     */
    public static void initNullList(List<? extends Object> list, int size)
    {
        list.clear();
        for(int ix = 0; ix < size; ++ix)
        {
            list.add(null);
        }
    }

    public static <T> List<T> newNullList(int size)
    {
        List<T> result = newList();

        initNullList(result, size);

        return result;
    }

    /**
     * Treats null and empty alike.
     */
    public static<T> boolean isNullContainer(Collection<T> container)
    {
        return container == null || container.size() == 0;
    }

    /**
     * Uses sizeOf, which may walk the whole iterable to count it.
     */
    public static<T> boolean isNullContainer(Iterable<T> container)
    {
        return container == null || sizeOf(container) == 0;
    }

    public static boolean isNullIteration(Iterable<?> container) {
        return container == null || sizeOf(container) == 0;
    }


    public static<K, V> boolean isNullContainer(Map<K, V> container)
    {
        return container == null || container.size() == 0;
    }


    /**
     * Filters rather than casts: only elements whose class is clazz or a subtype are kept, so the
     * result may be shorter than the input.
     */
    public static<T> List<T> castList(Iterable<? extends Object> list, Class<T> clazz)
    {
        List<T> result = newList();
        for(Object element : list)
        {
            if(clazz.isAssignableFrom(element.getClass()))
            {
                result.add((T)element);
            }
        }

        return result;
    }

    /**
     * Removes the listed positions, walking erasures from last to first. For ascending indices,
     * each removal then leaves the still-pending lower indices in place: [a,b,c,d] with erasures
     * [1,3] removes index 3, then index 1, giving [a,c].
     */
    public static <T> void applyErasures(List<T> requestList, List<Integer> erasures)
    {
        for(int index = erasures.size()-1; index >= 0; --index)
        {
            // Unboxing to int makes remove pick the index overload rather than remove(Object).
            int erasure = erasures.get(index);
            requestList.remove(erasure);
        }
    }

    /**
     * Takes every moduloRange-th element, starting at index modulo. For 7 elements, range 3 and
     * modulo 1, it takes indices 1 and 4. A modulo at or past the size gives an empty list.
     */
    public static<T> List<T> moduloSubset(List<T> elements, int moduloRange, int modulo)
    {
        List<T> result = newList();

        for(int index = modulo; index < elements.size(); index += moduloRange)
        {
            result.add(elements.get(index));
        }

        return result;
    }

    /**
     * Splits the list into batchCount batches of ceil(size/batchCount) elements and returns batch
     * number sequenceIndex. Example: 10 elements in 3 batches gives a batch size of 4, and batch 2
     * starts at index 8 and returns elements 8 and 9. Float division plus ceil keeps the earlier
     * batches full and leaves the last one short.
     */
    public static<T> List<T> sequenceSubset(List<T> elements, int batchCount, int sequenceIndex)
    {
        float listSize = (float)elements.size();

        int partitionSize = (int)Math.ceil(listSize/batchCount);

        List<T> result = newList();

        for(int index = (sequenceIndex*partitionSize); index < elements.size(); ++index)
        {
            // The loop runs to the end of the list, but this check stops adding once one batch is
            // full.
            if(result.size() < partitionSize) {
                result.add(elements.get(index));
            }
        }

        return result;
    }

    /**
     * Array classes have runtime names beginning with '[', for example "[I" for int[]; a null
     * argument throws NullPointerException.
     */
    public static boolean isArray(Object object)
    {
        String cname = object.getClass().getName();
        return cname.charAt(0) == '[';
    }

    /**
     * Null and zero-length arrays count as null; a non-array object gives false.
     */
    public static boolean isNullArray(Object array) {
        boolean status = false;

        if(array == null) {
            status = true;
        }
        else if(!isArray(array)) {
            status = false;
        }
        else if(Array.getLength(array) == 0) {
            status = true;
        }

        return status;
    }

    /**
     * Gets the count without walking when it can: a Collection or SizedContainer reports its size
     * directly, and only other iterables are iterated. Counting those takes a fresh iterator, so
     * an iterable that can be walked only once is used up by the count. Null gives 0.
     */
    public static<T> int sizeOf(Iterable<T> iteration)
    {
        int result = 0;
        if(iteration == null)
        {
            result = 0;
        }
        else if(iteration instanceof Collection)
        {
            result = ((Collection)iteration).size();
        }
        else if(iteration instanceof SizedContainer)
        {
            SizedContainer szContainer = (SizedContainer)iteration;
            result = szContainer.size();
        }
        else {
            Iterator<T> iterator = iteration.iterator();
            result = sizeOf(iterator);
        }
        return result;
    }

    /**
     * Advances the iterator to its end, counting the steps.
     */
    private static int sizeOf(Iterator<?> iterator)
    {
        int result = 0;
        while(iterator.hasNext())
        {
            iterator.next();
            result += 1;
        }
        return result;
    }

    /**
     * Adds only when contains is false, and reports whether it added; for a List, contains is a
     * linear scan.
     */
    public static<T> boolean addUnique(Collection<T> list, T element)
    {
        boolean status = false;
        if(!list.contains(element))
        {
            list.add(element);
            status = true;
        }
        return status;
    }

    /**
     * Appends each non-null iterable in argument order; null entries are skipped.
     */
    @SafeVarargs
    public static<T> List<T> concatenateListsN(Iterable<T>... lists) {
        List<T> result = newList();

        for(Iterable<T> list: lists) {
            if(list != null) {
                list.forEach(e -> {
                    result.add(e);
                });
            }
        }
        return result;
    }

    /**
     * Null arguments are skipped by appendList.
     */
    public static <T> List<T> concatenateLists(Iterable<T> list1, Iterable<T> list2, Iterable<T> list3) {
        List<T> result = newList();

        appendList(result, list1);
        appendList(result, list2);
        appendList(result, list3);

        return result;
    }

    public static <T> void appendList(Collection<T> target, Iterable<T> source) {
        if(source != null) {
            source.forEach(e -> {
                target.add(e);
            });
        }
    }

    public static <T> List<T> concatenateLists(Iterable<T> list1, Iterable<T> list2) {
        List<T> result = newList();
        if(list1 != null) {
            list1.forEach(e -> {
                result.add(e);
            });
        }

        if(list2 != null) {
            list2.forEach(e -> {
                result.add(e);
            });
        }

        return result;
    }

    /**
     * Keeps the first occurrence of each value, in input order. A HashSet handles membership, so
     * the cost is linear in the input.
     */
    public static <T> List<T> removeDuplicates(Iterable<T> values) {
        List<T> result = newList();

        Set<T> set = newDefaultSet();
        for(T value : values) {
            if(!set.contains(value)) {
                result.add(value);
                set.add(value);
            }
        }
        return result;
    }

    /**
     * Recursively flattens nested containers into one list without repeats, in order of first
     * appearance in a depth-first walk. Leaves pass through Commons.dynamicCast and are added only
     * when it returns non-null.
     */
    public static<T> List<T> flattenMultiList(Collection<?> resourceLists, Class<T> clazz)
    {
        List<T> superSet = newList();

        for(Object item : resourceLists)
        {
            if(item instanceof Iterable)
            {
                // Anything Iterable is cast to Collection here, so nested items must be
                // Collections or a ClassCastException is thrown.
                Collection<?> coll = (Collection<?>)item;
                List<T> subset = flattenMultiList(coll, clazz);

                // addUnique scans the list for each element, so repeats across different nested
                // containers are dropped.
                subset.forEach(e -> addUnique(superSet, e));
            }
            else
            {
                T value = Commons.dynamicCast(item, clazz);
                if(value != null) addUnique(superSet, value);
            }
        }

        return superSet;
    }

    /**
     * Widens an iterator of a subtype to the supertype; since M extends T, no runtime cast is
     * made.
     */
    public static<M extends T, T> Iterator<T> castIterator(Iterator<M> processors)
    {
        return new CastIterator<>(processors);
    }

    /**
     * Forwards hasNext and next to the wrapped iterator. remove is not overridden, so the Iterator
     * default throws UnsupportedOperationException.
     */
    public static class CastIterator<M extends T, T> implements Iterator<T> {

        Iterator<M> baseIterator;

        public CastIterator(Iterator<M> baseIterator)
        {
            this.baseIterator = baseIterator;
        }

        @Override
        public boolean hasNext() {
            return baseIterator.hasNext();
        }

        @Override
        public T next() {
            return baseIterator.next();
        }
    }

    /**
     * Returns the only element, or null when the container is empty. With several elements it
     * gives the first only if useFirstIfMultiple is set, and null otherwise. sizeOf and
     * firstElement each start their own iteration.
     */
    public static<T> T castSingleElement(Iterable<T> container, boolean useFirstIfMultiple)
    {
        T result = null;

        int size = CollectionUtils.sizeOf(container);
        if(size == 0) {
            result = null;
        }
        else if(size == 1 || useFirstIfMultiple) {
            result = firstElement(container);
        }
        else {
            result = null;
        }

        return result;
    }

    /**
     * Skips start elements, then copies up to nElements. Running out of source at either stage
     * just yields a shorter or empty list.
     */
    public static <T> List<T> subList(Iterable<T> sourceList, int start, int nElements)
    {
        List<T> result = newList();

        Iterator<T> sourceIter = sourceList.iterator();
        int skipCount = 0;

        for(; skipCount < start && sourceIter.hasNext(); ++skipCount)
        {
           sourceIter.next();
        }
        while(result.size() < nElements && sourceIter.hasNext())
        {
            result.add(sourceIter.next());
        }

        return result;
    }

    /**
     * Returns the first name equal to entityName ignoring case. With allowStem, names longer than
     * entityName that start with it (ignoring case) are collected, and one is returned only if it
     * is the sole prefix match. For the names Order, Orders and OrderLine, "orderl" gives
     * OrderLine, while "ord" matches all three and gives null.
     */
    public static String containsIgnoreCase(Collection<String> names, String entityName, boolean allowStem)
    {
        String result = null;
        // A sorted set, so a name listed twice counts as one stem match.
        Set<String> matchList = newSet();
        int nChars = entityName.length();

        for(String name : names)
        {
            if(name.equalsIgnoreCase(entityName))
            {
                result = name;
                break;
            }
            else if(allowStem && name.length() > nChars
                    && name.substring(0, nChars).equalsIgnoreCase(entityName))
            {
                matchList.add(name);
            }
        }

        if(result == null && matchList.size() == 1)
        {
            result = firstElement(matchList);
        }

        return result;
    }

    public static<K, V> void copyMapFrom(Map<K, V> targetMap, Map<K, V> sourceMap)
    {
        for(Map.Entry<K, V> entry : sourceMap.entrySet())
        {
            targetMap.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Sorts in place, descending when ascending is false, then keeps the first size entries.
     * Example: [3,1,2] with the natural comparator, size 2 and ascending false sorts to [3,2,1]
     * and trims to [3,2].
     */
    public static<T> void trimList(List<T> list, Comparator<T> comparator, int size, boolean ascending) {
        if(!ascending) comparator = Collections.reverseOrder(comparator);
        Collections.sort(list, comparator);
        if(list.size() > size) {
            trimList(list, size);
        }
    }

    /**
     * Removes from the tail backwards so each remove hits the current last index; returns true if
     * anything was removed.
     */
    public static boolean trimList(List<?> profileList, int size) {
        boolean status = profileList.size() > size;
        if(status) {
            for(int ix = profileList.size()-1; ix >= size; --ix) {
                profileList.remove(ix);
            }
        }
        return status;
    }

    /**
     * Default form: the first marker is included and the last is excluded.
     */
    public static List<String> extractSegment(List<String> subjects, String fromSubject, String lastSubject)
    {
        return extractSegment(subjects, fromSubject, lastSubject, true, false);
    }


    /**
     * Returns the run of elements from the first occurrence of fromElement to the first occurrence
     * of lastElement at or after it. Example: [a,b,c,d] from b to d, with only the first marker
     * inclusive, copies indices 1 up to 3, giving [b,c]. A null marker means the start or end of
     * the list; a marker that is not found throws IllegalArgumentException.
     */
    public static<T> List<T> extractSegment(List<T> elements,
                                            T fromElement, T lastElement, boolean inclusiveFirst,
                                            boolean inclusiveLast)
    {
        List<String> result = newList();

        int firstIndex = 0;
        // result is empty here, so lastIndex starts at -1, which extractSegmentIndex reads as the
        // end of the list when no lastElement is given.
        int lastIndex = result.size()-1;

        if(fromElement != null) {
            firstIndex = indexOf(elements, fromElement, 0);

            if(firstIndex < 0)
            {
                throw new IllegalArgumentException("Invalid splitter argument" + fromElement);
            }
            if(!inclusiveFirst) ++firstIndex;
        }

        if(lastElement != null) {
            // Searching from firstIndex stops the end marker from matching before the start.
            lastIndex = indexOf(elements, lastElement, firstIndex);

            if(lastIndex < 0) {
                throw new IllegalArgumentException("Invalid splitter argument" + lastElement);
            }

            if(inclusiveLast) ++lastIndex;
        }

        return extractSegmentIndex(elements, firstIndex, lastIndex);
    }

    /**
     * Copies the indices from firstIndex up to, but not including, lastIndex. Any lastIndex at or
     * below zero, or past the list size, is replaced by the size, so the copy runs to the end.
     */
    public static<T> List<T> extractSegmentIndex(List<T> elements, int firstIndex, int lastIndex) {
        List<T> result = newList();

        if(lastIndex > elements.size() || lastIndex <= 0) lastIndex = elements.size();

        for(int ix = firstIndex; ix < lastIndex; ++ix) {
            result.add(elements.get(ix));
        }

        return result;
    }

    /**
     * A negative start is clamped to 0; returns -1 when no equal element is found.
     */
    public static<T> int indexOf(List<T> elements, T fromSubject, int start) {

        int result = -1;

        for(int ix = Math.max(start, 0); ix < elements.size(); ++ix) {
            if(elements.get(ix).equals(fromSubject)) {
                result = ix;
                break;
            }
        }
        return result;
    }

    /**
     * A key mapped to null is treated the same as an absent key and yields defaultValue.
     */
    public static <K, V> V mapGet(Map<K,V> map, K key, V defaultValue)
    {
        V result = map.get(key);
        return (result != null)? result: defaultValue;
    }

    /**
     * Same linear value search as reverseMapGet: the first matching key in map iteration order, or
     * null.
     */
    public static <K, V> K mapGetKey(Map<K,V> map, V value)
    {
        K result = null;

        for( Map.Entry<K,V> entry : map.entrySet())
        {
            if(entry.getValue().equals(value))
            {
                result = entry.getKey();
                break;
            }
        }

        return result;
    }

    /**
     * Returns the value of the first entry, in map iteration order, whose key
     * StringUtils.compareStringN accepts against key with maxChar and ignoreCase; null if none
     * does.
     */
    public static <T> T mapFuzzyGet(Map<String,T> map,
                                    String key, int maxChar,
                                    boolean ignoreCase)
    {
        T result = null;
        for( Map.Entry<String,T> entry : map.entrySet())
        {
            String entryKey = entry.getKey();
            if(StringUtils.compareStringN(entryKey, key, maxChar, ignoreCase))
            {
                result = entry.getValue();
                break;
            }
        }

        return result;
    }

    public static <T> Deque<T> newQueue()
    {
        return new ArrayDeque<T>();
    }

    public static <T> Deque<T> newQueue(Iterable<T> elements)
    {
        return newQueue(elements, true);
    }

    /**
     * With append true, each element is added at the tail, keeping order. With false, each is
     * pushed at the head, so the queue comes out reversed: [a,b,c] becomes c,b,a.
     */
    public static <T> Deque<T> newQueue(Iterable<T> elements, boolean append)
    {
        Deque<T> result = newQueue();
        elements.forEach(e -> queueAdd(result, e, append));
        return result;
    }

    public static <T> void queueAddAll(Deque<T> queue, Iterable<T> elements, boolean append)
    {
        elements.forEach(e -> queueAdd(queue, e, append));
    }

    /**
     * An ArrayDeque rejects null elements in both add and push.
     */
    public static <T> void queueAdd(Deque<T> queue, T element, boolean append)
    {
        if(append)
        {
            queue.add(element);
        }
        else
        {
            queue.push(element);
        }
    }

    /**
     * Polls from the head until maxElements are taken or the queue is empty; a zero or negative
     * maxElements takes nothing.
     */
    public static <T> List<T> queuePollN(Queue<T> queue, int maxElements)
    {
        List<T> result = newList();
        while(queue.size() > 0 && result.size() < maxElements)
        {
            result.add(queue.poll());
        }

        return result;
    }

    /**
     * Checks equal sizes first, then compares element by element with equals, in each collection's
     * own iteration order.
     */
    public static boolean isContainerEqual(Collection<?> c1, Collection<?> c2)
    {
        boolean status = sizeOf(c1) == sizeOf(c2);

        if(status)
        {
            Iterator<?> i1 = c1.iterator();
            Iterator<?> i2 = c2.iterator();

            while(i1.hasNext())
            {
                Object o1 = i1.next();
                Object o2 = i2.next();

                if(!o1.equals(o2))
                {
                    status = false;
                    break;
                }
            }
        }

        return status;
    }

    /**
     * Skips up to sequence elements, stopping early if the iterator runs out.
     */
    public static void advanceIterator(Iterator<File> iterator, int sequence)
    {
        for(int ix = 0; ix< sequence && iterator.hasNext(); ++ix)
        {
            iterator.next();
        }
    }

    /**
     * Inverts the map: each value becomes a key, and the original key is passed to putElement
     * under it, so source keys sharing a value are put under the same result key.
     */
    public static<K,V> KeyListMap<K,V> transposeMap(Map<V,K> sourceMap)
    {
        KeyListMap<K,V> result = new KeyListMap<>();

        for(Map.Entry<V,K> entry : sourceMap.entrySet())
        {
            result.putElement(entry.getValue(), entry.getKey());
        }

        return result;
    }

    /**
     * Copies into a new list before reversing, so the source is unchanged.
     */
    public static<T> List<T> asReverseList(Iterable<T> elements)
    {
        List<T> list = newList(elements);

        Collections.reverse(list);
        return list;
    }
}
