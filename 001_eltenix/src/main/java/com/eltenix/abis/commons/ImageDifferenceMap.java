/*
 * Records, for each finger index, whether two image sets match, differ, or hold that finger on one
 * side only, and condenses this into a MapStatus. Entries arrive through put, either directly or
 * from a boolean equality result. Every query scans the current values, so it reflects all puts
 * made so far.
 */
package com.eltenix.abis.commons;

import com.eltenix.platform.utils.CollectionUtils;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ImageDifferenceMap 
{
	public enum DiffStatus
	{
		Equal,
		LeftOnly,
		RightOnly,
		Different
	}

	public enum MapStatus 
	{
		Equal,
		LeftEqual,
		RightEqual,
		UpdateEqual,
		AllDifferent
	}
	
	/**
	 * Keyed by finger index; putting the same finger again replaces its earlier status.
	 */
	Map<Integer,DiffStatus> differenceMap = CollectionUtils.newMap();
	
	public boolean isUpdateEqual()
	{
		// True when at least one finger matches, or when every finger exists only on the left; an
		// empty map also passes the second test.
		return (differenceMap.values().stream().anyMatch(e -> e == DiffStatus.Equal) ||
				differenceMap.values().stream().allMatch(e -> e == DiffStatus.LeftOnly));
	}
	
	public boolean missingLeft()
	{
		return (differenceMap.values().stream().anyMatch(e -> e == DiffStatus.LeftOnly));
	}
	
	public boolean missingRight()
	{
		return (differenceMap.values().stream().anyMatch(e -> e == DiffStatus.RightOnly));
	}
	
	public boolean anyDifferent()
	{
		return (differenceMap.values().stream().anyMatch(e -> e == DiffStatus.Different));
	}
	
	/**
	 * Left-only and differing fingers break this, while right-only fingers are tolerated.
	 */
	public boolean leftEquals()
	{
		return !missingLeft() && !anyDifferent();
	}

	public boolean rightEquals()
	{
		return !missingRight() && !anyDifferent();
	}

	public boolean isEqual()
	{
		return (differenceMap.values().stream().allMatch(e -> e == DiffStatus.Equal));
	}
	
	public void put(int finger,boolean isEqual)
	{
		put(finger,isEqual ? DiffStatus.Equal:DiffStatus.Different);
	}
	
	public void put(int finger,DiffStatus status)
	{
		differenceMap.put(finger,status);
	}
	
	public List<Integer> fetchFingersIf(DiffStatus status)
	{
		return fetchFingersIf(d -> d == status);
	}
	
	public List<Integer> fetchFingersIf(Predicate<DiffStatus> predicate)
	{
		List<Integer> result = CollectionUtils.newList();
		this.differenceMap.entrySet().forEach(e -> {
			if (predicate.test(e.getValue())) {
				result.add(e.getKey());
			}
		});
		return result;
	}
	
	public DiffStatus getDiffStatus(int finger)
	{
		return this.differenceMap.get(finger);
	}
	
	public String toString()
	{
		return CollectionUtils.mapToString(this.differenceMap);
	}
	
	/**
	 * Order matters: an empty map is Equal; Equal plus RightOnly entries give LeftEqual because
	 * leftEquals is tried before rightEquals; Equal plus Different entries fall through to
	 * UpdateEqual.
	 */
	public MapStatus getMapStatus()
	{
		MapStatus result;
		if (this.isEqual()) {
			result = MapStatus.Equal;
		}
		else if (this.leftEquals()) {
			result = MapStatus.LeftEqual;
		}
		else if (this.rightEquals()) {
			result = MapStatus.RightEqual;
		}
		else if (this.isUpdateEqual()) {
			result = MapStatus.UpdateEqual;
		}
		else {
			result = MapStatus.AllDifferent;
		}
		
		return result;
	}
}
