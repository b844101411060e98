/*
 * Keeps one exponentially weighted moving average per configured window size, and each reported
 * value updates all of them. Window sizes come from a list or a token string and default to 3, 5
 * and 10. A query for a size that is not configured is interpolated between the neighbouring
 * windows.
 */
package com.eltenix.platform.monitor;

import com.eltenix.platform.lamda.LambdaUtils;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class AverageStatisticsMonitor {
	
	private static Collection<Integer> DefaultHistoryList = CollectionUtils.newList(3,5,10);

	/**
	 * Cap for count; it starts at 0, so count stays 0 unless setHistory is called.
	 */
	int history;

	int count = 0;
	
	double lastValue = 0.0;
	
	Map<Integer,Double> resultMap = CollectionUtils.newTreeMap();


	public AverageStatisticsMonitor() {
	}

	public AverageStatisticsMonitor(Iterable<Integer> ranges) {
		setRanges(ranges);
	}
	
	public AverageStatisticsMonitor(String rangeSpec) {
		setRangeSpec(rangeSpec);
	}

	public void setRangeSpec(String historySpec) {
		// Each token must parse as an integer, or Integer.valueOf throws NumberFormatException.
		List<String> tokens = Commons.getTokens(historySpec,null);
		List<Integer> values = LambdaUtils.transformList(tokens,s-> Integer.valueOf(s));
		setRanges(values);
		
	}

	public String getRangeSpec() {
		return CollectionUtils.containerToString(getResultMap().keySet(),",");
	}
	
	public void setRanges(Iterable<Integer> historySpec) {
		// Replaces the window set rather than merging into it, and zeroes every average.
		this.resultMap = CollectionUtils.<Integer,Double>newTreeMap();
		for (int history : historySpec) {
			resultMap.put(history,0d);
		}
	}

	public void notifyValue(double value,int requestSize) {
		notifyValue(value / requestSize);
	}

	public void notifyValue(double value) {
		if (count < history)
			count++;
		lastValue = value;
		for (int history : getResultMap().keySet()) {
			double movingAverage = resultMap.get(history);
			double newValue = updateMovingAverage(movingAverage, value, history);
			resultMap.put(history, newValue);
		}
	}
	
	public double getLastValue() {
		return lastValue;
	}

	/**
	 * Weights the old average by n-1 parts: window 3, old 6 and new 9 give (12+9)/3 = 7. Averages
	 * start at 0, so early results lean toward 0.
	 */
	private double updateMovingAverage(double lastValue,double newValue, int history) {
		return (lastValue * (history -1) + newValue) / history;
	}

	public int getHistory() {
		return history;
	}

	public void setHistory(int history) {
		this.history = history;
	}

	public int getCount() {
		return count;
	}

	/**
	 * With windows 3, 5 and 10: n=7 gives 0.4 of the 10-window value plus 0.6 of the 5-window
	 * value, n=1 takes the smallest window, and n=20 takes the largest.
	 */
	public double getMovingAverage(int nValues) {
		Double value = getResultMap().get(nValues);
		if (value == null) {
			int lastKey = -1;
			for (int key : resultMap.keySet()) {
				if (key <= nValues) {
					lastKey = key;
				} else if (lastKey >= 1) {
					value = interpolate(lastKey,key,nValues);
					break;
				}
			}
			if (value == null) 
				value = lastKey < 0 ? resultMap.values().iterator().next() : resultMap.get(lastKey);
		}
		return value;
	}
	
	private Double interpolate(int lastKey, int key,int sequence) {
		double value1 = getResultMap().get(lastKey);
		double value2 = resultMap.get(key);
		double ratio = (double) (sequence - lastKey)/(key -lastKey);
		return ratio * value2 + (1 - ratio) * value1;
	}

	public Map<Integer,Double> getResultMap() {
		if (CollectionUtils.isNullContainer(resultMap))
			setRanges(DefaultHistoryList);
		return resultMap;
	}
	
	

}
