/*
 * Keeps one person's name tokens, with slot 0 for the first name and slot 1 for the last. Every
 * token goes through appendToken, which updates all four maps together. crushTokens removes a
 * slot's tokens from all four before appending their merged form, so the maps stay in step. The
 * constructor fills slot 0 before slot 1.
 */
package com.eltenix.ist.abistools.biographic;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.KeyListMap;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

class TokenIndexMap {
	@Deprecated
	KeyListMap<String,Integer> nameMap = new KeyListMap<>();
	
	@Deprecated
	KeyListMap<Integer,String> indexKeyMap = new KeyListMap<>();
	
	/**
	 * Token to slot; computeOptimalPairs reads it to find which slot a matched token belongs to,
	 * and getTokenElements lists its keys.
	 */
	Map<TokenIndex, Integer> tokenMap = CollectionUtils.newOrderedMap();
	

	KeyListMap<Integer,TokenIndex> indexTokenMap = new KeyListMap<>();
	
	private static final long serialVersionUID = 1L;
	
	public TokenIndexMap() {
	}
	
	/**
	 * Replaces a slot's tokens with one token holding their concatenation in the given order, at
	 * position 0; a slot with a single token is left alone.
	 */
	public void crushTokens(int index, boolean reverse) {
		List<TokenIndex> tokens = indexTokenMap.get(index);
		if (tokens.size() > 1) {
			String crushToken = crushTokenSet(tokens, reverse);
			nameMap.removeAll(TokenIndex.asStringList(tokens));
			indexKeyMap.remove(index);
			tokens.forEach( t -> tokenMap.remove(t));
			indexTokenMap.remove(index);
			appendToken(crushToken,index);
		}
	}

	/**
	 * Returns the live list for a slot, or a new empty list when the slot has none, so callers can
	 * size it without a null check.
	 */
	List<TokenIndex> getIndexTokens(int index) {
		List<TokenIndex> result = indexTokenMap.get(index);
		return result == null ? CollectionUtils.newList() : result;
	}
	
	
	@Deprecated
	public static String crushTokenSet1(Iterable<String> tokens) {
		StringBuffer b = new StringBuffer();
		tokens.forEach(t -> b.append(t));
		return b.toString();
	}
	
	public static <T> List<T> asReverseList(Iterable<T> elements) {
		List<T> list = CollectionUtils.newList(elements);
		java.util.Collections.reverse(list);
		return list;
	}

	/**
	 * Joins texts with no separator: tokens a and b give ab, or ba when reverse is set.
	 */
	public static String crushTokenSet(Iterable<TokenIndex> tokens,boolean reverse) {
		if (reverse) {// Need to reverse list.
			tokens =  CollectionUtils.asReverseList(tokens);
		}
		StringBuffer b = new StringBuffer();
		tokens.forEach(t -> b.append(t.text));
		return b.toString();
	}

	
	@Deprecated
	public KeyListMap<Integer, String> indexTokens1(Collection<String> refList ) {
		KeyListMap<Integer,String> result = new KeyListMap<>();
		for (Entry<Integer, List<String>> entry : indexKeyMap.entrySet()) {
			List<String> values = CollectionUtils.intersection(entry.getValue(),refList);
			if (!CollectionUtils.isNullContainer(values)) {
				result.put(entry.getKey(), values);
			}
		}
		return result;
	}
	
	/**
	 * Groups the given tokens by the slot recorded for each one in tokenMap.
	 */
	public KeyListMap<Integer, TokenIndex> indexTokens(Set<TokenIndex> refList ) {
		KeyListMap<Integer,TokenIndex> result = new KeyListMap<>();
		for (TokenIndex token : refList) {
			Integer index = tokenMap.get(token);
			result.putElement(index, token);
		}
		return result;
	}
	
	public TokenIndexMap(String first, String last) {
		super();
		addIndexedName(first, 0);
		addIndexedName(last, 1);
	}
	
	public List<TokenIndex> getTokenElements() {
		return CollectionUtils.newList(tokenMap.keySet());
	}

	public List<String> getNameElements() {
		List<String> elements = CollectionUtils.newList();
		for (Map.Entry<Integer, List<String>> entry : indexKeyMap.entrySet()) {
			elements.addAll(entry.getValue());
		}
		return elements;
	}

	public List<Integer> getIndices(String name) {
		return nameMap.get(name);
	}
	
	/**
	 * A slot appears here only once a token has been appended to it, so an empty name part has no
	 * entry.
	 */
	public Set<Integer> getIndices() {
		return indexKeyMap.keySet();
	}
	
	public void addIndexedName(String name, int index) {
		List<String> nameTokens = FuzzyMatcher.getNameTokens(name);
		appendTokens(nameTokens, index);
	}
	
	/**
	 * A token appended without a position gets position 0, as a crushed token does.
	 */
	public void appendToken(String token, int index){
		appendToken(token,0, index);
	}
	
	public void appendToken(String token, int position, int index){
		appendToken(new TokenIndex(token,position), index);
	}
	
	public void appendToken(TokenIndex token, int index){
		nameMap.putElement(token.text, index);
		indexKeyMap.putElement(index, token.text);
		tokenMap.put(token, index);
		indexTokenMap.putElement(index, token);
	}
	
	/**
	 * Each token's position is its place in the list, starting at 0.
	 */
	public void appendTokens(List<String> tokens, int index) {
		for (int ix=0; ix< tokens.size(); ix++) {
			TokenIndex token = new TokenIndex(tokens.get(ix),ix);
			appendToken(token,index);
		}
	}


}
