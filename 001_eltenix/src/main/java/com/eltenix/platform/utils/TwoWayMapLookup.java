/*
 * Holds a step-function mapping between doubles in both directions: a sorted primary map and a
 * reverse map whose keys are the primary values. fromString parses a comma-separated spec into the
 * primary map, and setPrimaryMap rebuilds the reverse map from it. put keeps both maps in step.
 * Lookups use floor semantics: the value of the greatest key not above the input. The two zero
 * thresholds are only stored and returned.
 */
package com.eltenix.platform.utils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Maintains 2 maps, one of which is derived by table inversion from the other
 */
public class TwoWayMapLookup {
    Map<Double, Double> primaryMap = CollectionUtils.newTreeMap();
    Map<Double, Double> reverseMap = CollectionUtils.newTreeMap();
    List<Double> keySet = null;
    double primaryZeroThreshold;
    double reverseZeroThreshold;

    public TwoWayMapLookup() {
    }

    public TwoWayMapLookup(String spec) {
        fromString(spec);
    }

    public String toString() {
        return CollectionUtils.mapToString(primaryMap, ",");
    }

    public void fromString(String value) {
        Map<String, String> tokenMap = CollectionUtils.newMap();
        CollectionUtils.parseMapTextLine(tokenMap, value, ",");
        Map<Double, Double> doubleMap = CollectionUtils.newTreeMap();
        // A key or value that is not a number makes Double.valueOf throw NumberFormatException.
        CollectionUtils.transformMap(tokenMap, k -> Double.valueOf(k), v -> Double.valueOf(v), doubleMap);
        setPrimaryMap(doubleMap);
    }

    public double mapLookUp(double key, boolean primary) {
        Map<Double, Double> map = getMapTable(primary);
        return mapLookup(map, key);
    }

    /**
     * Rejects a pair if the primary key already maps to a smaller value, or if the value is
     * already keyed to a smaller primary key, so the smallest pairing is kept. Example: put(1,5)
     * then put(1,7) is ignored because 5 < 7. put(1,3) is stored, giving primary 1→3, while
     * reverse keeps the old 5→1 and adds 3→1.
     */
    public void put(double primaryScore, double secondaryScore) {
        Double current = primaryMap.get(primaryScore);
        if (current != null) {
            if (current < secondaryScore) {
                return;
            }
        }
        Double currentKey = reverseMap.get(secondaryScore);
        if (currentKey != null) {
            if (currentKey < primaryScore) {
                return;
            }
        }
        primaryMap.put(primaryScore, secondaryScore);
        reverseMap.put(secondaryScore, primaryScore);
    }

    /**
     * Relies on ascending key iteration, so it suits sorted maps. Example: with {0:10, 5:20}, 3
     * gives 10, 5 gives 20, and -1 gives -1. An empty map also returns -1.
     */
    public double mapLookup(Map<Double, Double> map, double value) {
        double result = -1;
        for (Map.Entry<Double, Double> entry : map.entrySet()) {
            if (value >= entry.getKey()) {
                result = entry.getValue();
            } else {
                break;
            }
        }
        return result;
    }

    /**
     * Parses string keys and values into a sorted map the same way fromString does, but stands
     * alone and sets no state.
     */
    static Map<Double, Double> asDoubleMap(Map<String, String> tokenMap) {
        Map<Double, Double> result = CollectionUtils.newTreeMap();
        for (Map.Entry<String, String> entry : tokenMap.entrySet()) {
            double key = Double.parseDouble(entry.getKey());
            double value = Double.parseDouble(entry.getValue());
            result.put(key, value);
        }
        return result;
    }

    private Map<Double, Double> getMapTable(boolean primary) {
        return primary ? primaryMap : reverseMap;
    }

    public Map<Double, Double> getPrimaryMap() {
        return primaryMap;
    }

    public void setPrimaryMap(Map<Double, Double> primaryMap) {
        if (primaryMap instanceof TreeMap) {
            // A TreeMap is adopted by reference, so later changes by the caller reach this lookup.
            // Other maps go to CollectionUtils.copyMapFrom with the current primary map as the
            // target.
            this.primaryMap = primaryMap;
        } else {
            CollectionUtils.copyMapFrom(this.primaryMap, primaryMap);
        }
        // The reverse map is always rebuilt from the primary map. When primary values repeat, the
        // higher key wins: {1:5, 2:5} gives a reverse of {5:2}.
        this.resetReverseMap();
    }

    private void resetReverseMap() {
        this.reverseMap = CollectionUtils.newTreeMap();
        for (Map.Entry<Double, Double> entry : this.primaryMap.entrySet()) {
            reverseMap.put(entry.getValue(), entry.getKey());
        }
    }

    public double getPrimaryZeroThreshold() {
        return primaryZeroThreshold;
    }

    public void setPrimaryZeroThreshold(double primaryZeroThreshold) {
        this.primaryZeroThreshold = primaryZeroThreshold;
    }

    public double getReverseZeroThreshold() {
        return reverseZeroThreshold;
    }

    public void setReverseZeroThreshold(double reverseZeroThreshold) {
        this.reverseZeroThreshold = reverseZeroThreshold;
    }
}
