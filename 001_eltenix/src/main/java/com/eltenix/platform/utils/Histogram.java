/*
 * Counts values into a fixed number of equal-width bins between min and max, and answers
 * percentile questions by interpolating linearly inside a bin. The range comes from a constructor
 * or init, or from calibrate, which scans the values for min and max when no range is set before
 * adding each one. Values outside the range are clamped into the first or last bin. Counts live in
 * one list that is locked by synchronizing on it, and ratios are recomputed from the bin counts on
 * each call. Output is two CSV rows: bin upper bounds, then counts, ratios or cumulative ratios.
 */
package com.eltenix.platform.utils;

import com.eltenix.platform.configuration.CSVExportable;

import java.util.Collection;
import java.util.List;

public class Histogram
    implements CSVExportable, FormattedObject {
    private static final long serialVersionUID = 1L;

    int resolution = 20;

    /**
     * One count per bin, with index 0 holding the lowest values; rebuilt with resolution zeroed
     * entries by setResolution.
     */
    List<Long> histogram = CollectionUtils.newList();

    double max = 0;
    double min = 0;

    int count = 0;
    boolean displayRatios;
    boolean displayCumulative;

    public Histogram() {
        this(20);
    }
    public Histogram(int resolution) {
        setResolution(resolution);
    }

    public Histogram(Collection<Double> values) {
        this(20, values);
    }

    public Histogram(int resolution, Collection<Double> values) {
        setResolution(resolution);
        calibrate(values);
    }


    public Histogram(int resolution, double min, double max) {
        setResolution(resolution);
        this.min = min;
        this.max = max;
    }

    public int getResolution() {
        return resolution;
    }

    /**
     * Discards all counts; min and max are kept, so the bin width changes with the resolution.
     */
    public void setResolution(int resolution) {
        this.resolution = resolution;
        histogram.clear();
        for (int ix = 0; ix < resolution; ix++)
            histogram.add(0L);
    }

    public void init(int resolution, double min, double max) {
        setResolution(resolution);
        this.min = min;
        this.max = max;
    }


    /**
     * A zero interval, as when min and max are both 0 before any range is set, means no range yet.
     */
    boolean isScaled() {
        return getInterval() != 0;
    }
    /**
     * When no range is set, min and max are taken from the values first; an already scaled
     * histogram keeps its range and clamps outliers.
     */
    public void calibrate(Collection<Double> values) {
        count = values.size();
        if (! isScaled()) {
            min = CollectionUtils.firstElement(values);
            max = min;
            for (double valueD : values) {
                if (valueD > max)
                    max = valueD;
                else if (valueD < min)
                    min = valueD;
            }
        }
        // iterate again to fill the histogram
        for (double value : values) {
            add(value);
        }

    }

    private double getInterval(){
        return (max - min) / getResolution();
    }

    public void add(double value) {
        int ix = getValueInterval(value);
        // Locking here and again inside incrementHistogramValue is allowed because Java monitors
        // are reentrant.
        synchronized (histogram) {
            incrementHistogramValue(ix, 1);
        }
    }

    /**
     * Records nValues entries in the lowest bin, since minValue maps to index 0.
     */
    public void registerNoScores(long nValues) {
        addMultiple(minValue(), nValues);
    }

    public void addMultiple(double value, long nValues) {
        int ix = getValueInterval(value);
        incrementHistogramValue(ix, nValues);
    }

    /**
     * Adds another histogram's bin counts to this one. The two must share resolution, min and max
     * exactly, or GKRuntimeException is thrown before anything changes.
     */
    public void importAll(Histogram histogram) {
        if (! isCompatible(this, histogram))
            throw new GKRuntimeException("Incompatible  histogram  for operation");
        for (int ix=0; ix < getResolution(); ix++) {
            long nValues = histogram.getIntervalCount(ix);
            incrementHistogramValue(ix, nValues);
        }
    }

    public static boolean isCompatible(Histogram histogram1, Histogram histogram2) {
        return histogram1.getResolution() == histogram2.getResolution() &&
            histogram1.min == histogram2.min &&
            histogram1.max == histogram2.max;
    }

    /**
     * The read and the write happen under one lock, so concurrent additions to the same bin are
     * not lost.
     */
    private void incrementHistogramValue(int ix, long increment) {
        synchronized (histogram) {
            long current = histogram.get(ix);
            histogram.set(ix, current + increment);
        }
    }
    /**
     * With min 0, max 100 and resolution 20 the interval is 5. Value 37 gives floor(7.4) = 7.
     * Value 100 gives 20 and is clamped to 19. Value -3 gives -1 and is clamped to 0.
     */
    private int getValueInterval(double value) {
        double interval = getInterval();
        double range = value - min;
        int index = (int) Math.floor(range / interval);
        if (index >= resolution)
            index = resolution - 1;
        else if (index < 0)
            index = 0;
        return index;
    }

    /**
     * Take min 0, max 100, resolution 4 and counts 10, 20, 30, 40, so the cumulative ratios are
     * 0.1, 0.3, 0.6 and 1.0. Percentile 0.45 falls in bin 2, which spans 50 to 75. drop is
     * (0.6-0.45)/0.3 = 0.5, and the result is 75 - 0.5*25 = 62.5.
     */
    public double getPercentileValue(double percentile) {
        int index = getPercentileIndex(percentile);

        double lbound = getIntervalValueLower(index);
        double ubound = getIntervalValueUpper(index);
        double spread = ubound - lbound;

        double sliceRatio = getIntervalRatio(index);
        double baseRatio = getCumulativeRatio(index);

        double drop = baseRatio - percentile;
        drop /= sliceRatio;

        return ubound - drop * spread;
    }

    /**
     * Finds the first bin whose cumulative ratio reaches percentile; with no counts every ratio is
     * 0 and the first loop stops at resolution.
     */
    public int getPercentileIndex(double percentile) {
        int index = 0;
        while (index < resolution && getCumulativeRatio(index) < percentile) {
            index++;
        }
        while (index > 0 && getCumulativeRatio(index - 1) > percentile) {
            index--;
        }
        return index;
    }

    public double getIntervalValueLower(int index) {
        return min + index * getInterval();
    }

    /**
     * A bin's upper bound is the next bin's lower bound, min + (index+1)*interval; an index equal
     * to resolution returns max.
     */
    public double getIntervalValueUpper(int index) {
        return index == resolution ? max : getIntervalValueLower(index + 1);
    }

    public double getIntervalValueMid(int index) {
        return (getIntervalValueLower(index) + getIntervalValueUpper(index)) / 2.0;
    }

    /**
     * Returns 0 for an empty histogram instead of dividing by zero.
     */
    private double getCumulativeRatio(int index) {
        return getCount() == 0 ? 0 : (getCumulativeValue(index) / (double) getCount());
    }

    /**
     * Totals the bins on each call rather than reading the count field, so entries from
     * addMultiple and importAll are included.
     */
    private long getCount() {
        long total = 0;
        for (int ix = 0; ix < getResolution(); ix++)
            total += getIntervalCount(ix);
        return total;
    }

    public long getCumulativeValue(int index) {
        long total = 0;
        for (int ix = 0; ix <= index; ix++)
            total += getIntervalCount(ix);
        return total;
    }

    public long getIntervalCount(int ix) {
        return histogram.get(ix);
    }

    public List<Double> getCumulativeRatios() {
        List<Double> values = CollectionUtils.newList();
        for (int ix = 0; ix < getResolution(); ix++)
            values.add(getCumulativeRatio(ix));
        return values;
    }
    public List<Double> getIntervalRatios() {
        List<Double> values = CollectionUtils.newList();
        for (int ix = 0; ix < getResolution(); ix++)
            values.add(getIndexRatio(ix));
        return values;
    }

    /**
     * Share of all entries in bin index; an index at or past size() gives 0, where
     * getIntervalRatio gives -1.
     */
    public Double getIndexRatio(int index) {
        double val = 0;
        if (index == 0)
            val = getCumulativeRatio(0);
        else if (index < size())
            val = getCumulativeRatio(index) - getCumulativeRatio(index - 1);
        return val;
    }

    private double getIntervalRatio(int index) {
        if (index >= resolution)
            return -1;
        if (index == 0)
            return getCumulativeRatio(index);
        else
            return getCumulativeRatio(index) - getCumulativeRatio(index - 1);
    }

    /**
     * Inverse of getPercentileValue. With the example there, 62.5 lies halfway through bin 2, so
     * the result is 0.3 + 0.5*0.3 = 0.45. Values below minValue give 0, and values above maxValue
     * give 1.
     */
    public double getValuePercentile(double greyValue) {

        if (greyValue < minValue())
            return 0;
        if (greyValue > maxValue())
            return 1;

        int index = getValueInterval(greyValue);

        double lbound = getIntervalValueLower(index);
        double remainder = greyValue - lbound;

        double interval = getInterval();
        double step = remainder / interval;

        double lPercentile = (index == 0) ? 0 : getCumulativeRatio(index - 1);

        double intervalRatio = getIntervalRatio(index);

        double percentile = lPercentile + step * intervalRatio;
        return percentile;
    }

    public double minValue() {
        return getIntervalValueLower(0);
    }

    public double maxValue() {
        // The last bin's upper bound, min + resolution*interval, which equals max up to
        // floating-point rounding.
        return getIntervalValueUpper(size() - 1);
    }

    public int size() {
        return getResolution();
    }

    public String toString() {
        return ObjectFormatter.format(this);
    }


    /**
     * Writes a header row of bin upper bounds followed by one row of values.
     */
    public void format(ObjectFormatter formatter) {
        List<String> headers = CollectionUtils.newList();
        List<String> values = CollectionUtils.newList();
        exportCSVHeaders(headers);
        exportCSVTokens(values);
        formatter.printCSVRecord2(headers, ",");
        formatter.printCSVRecord2(values, ",");
    }

    /**
     * Returns the formatter's entire text, so anything already written to it comes first.
     */
    public String asCSV(ObjectFormatter formatter) {
        format(formatter);
        return formatter.toString();
    }


    /**
     * Cumulative display takes precedence over ratios; with neither flag set, the raw counts are
     * written.
     */
    public void exportCSVTokens(List<String> csvTokens) {
        for (int ix = 0; ix < getResolution(); ix++) {
            if (isDisplayCumulative()) {
                double cumulativeRatio = getCumulativeRatio(ix);
                csvTokens.add(String.valueOf(cumulativeRatio));
            } else if (isDisplayRatios()) {
                double value = getIntervalRatio(ix);
                csvTokens.add(String.valueOf(value));
            } else {
                long intervalNumber = getIntervalCount(ix);
                csvTokens.add(String.valueOf(intervalNumber));
            }
        }
    }


    public int importCSVTokens(List<String> csvTokens, int startIndex) {
        return 0;
    }

    public void exportCSVHeaders(List<String> headers) {
        for (int ix = 0; ix < getResolution(); ix++) {
            double upper = getIntervalValueUpper(ix);
            headers.add(String.valueOf(upper));
        }
    }

    public boolean isDisplayRatios() {
        return displayRatios;
    }

    public void setDisplayRatios(boolean displayRatios) {
        this.displayRatios = displayRatios;
    }

    public void setDisplayCumulative(boolean displayCumulative) {
        this.displayCumulative = displayCumulative;
    }

    public boolean isDisplayCumulative() {
        return displayCumulative;
    }


    public void addAll(Iterable<Double> scores) {
        for (double score : scores)
            add(score);
    }
}
