/*
 * Holds a ROC table in plain Java as three parallel arrays of score, FAR and FRR, built from a
 * flat array of triples or from CSV text and written back out as CSV. Both construction paths
 * collect rows into a TreeSet-based set and copy it into the arrays through fromEntrySet. Forward
 * lookups interpolate linearly between rows, extrapolate on a log scale outside them and clamp to
 * [0,1]. inverseLookUp maps a rate back to a score the same way, and getEER bisects the score
 * range using the forward lookups.
 */
package com.eltenix.platform.configuration;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.GKRuntimeException;
import com.eltenix.platform.utils.ObjectFormatter;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A logarithmic look-up table for forward (FAR) and 
 * reverse (FRR) ROC scores.
 */
public class ROCTableJ implements IROCTable
{
    /**
     * These are the column names of the header row that toString writes through getHeaders.
     */
    private static final String HEADER_SCORE = "Score";
    private static final String HEADER_FAR = "FAR";
    private static final String HEADER_FRR = "FRR";
    
    /**
     * Row i of the table is scores[i], farValues[i] and frrValues[i]; all three arrays have the
     * same length and stay null until fromEntrySet fills them, which both constructors do.
     */
    double[] scores = null;
    double[] farValues = null;
    double[] frrValues = null;
        
    public ROCTableJ(double[] flatArray) {
        fromArray(flatArray);
    }
    
    public ROCTableJ(String text) {
        fromString(text);
    }
    
    /**
     * An ordered set to hold ROC entries. The ROC 
     * entries will be ordered in sequence of increasing
     * (most similar) matching scores.
     * 
     */
    public static class ROCTableEntrySet extends TreeSet<ROCTableEntry>
    {
        
    }
    
    public int size()
    {
        return scores.length;
    }
    
    /**
     * Get's the Equal Error Rate for an algorithm
     * by performing a bi-section search across the
     * table's score range and computing the mid-point at
     * which the FAR and FRR curves intersect.
     */
    public double getEER()
    {
        double FAR=-1, FRR=-1;
        // The bracket spans the first and last scores, and the loop stops once it is at most 0.001
        // wide; a table whose score span is already that small returns -1, because FAR and FRR
        // keep their initial values.
        double upper=scores[scores.length-1];
        double lower=scores[0];
        
        while((upper-lower)>0.001) {
            double middle=(upper+lower)/2;
            FAR=getFAR(middle);
            FRR=getFRR(middle);
            
            // This assumes FAR falls and FRR rises with score, so FRR below FAR means the crossing
            // lies higher and the lower bound moves up.
            if(FRR<FAR) {
                lower = middle;
            }
            else {
                upper = middle;
            }
        }
        
        return (FAR+FRR)/2;
    }
    
    public double getFAR(double score)
    {
        return lookUp(score,scores,farValues);
    }
    
    public double getFRR(double score)
    {
    	return lookUp(score,scores,frrValues);
    }
    
    public ROCTableEntry getROCTableEntry(double score)
    {
    	ROCTableEntry entry = new ROCTableEntry();
    	entry.setScore(score);
    	entry.setFAR(getFAR(score));
    	entry.setFRR(getFRR(score));
    	return entry;
    }
    
    
    public static double lookUp(double score, double[] scoreIndex, double[] valueIndex)
    {
        // lookUp needs at least two rows, since the extrapolation branches read indices 0 and 1 or
        // topIndex-1 and topIndex.
        int ix=0;
        int topIndex = scoreIndex.length-1;
        double value=-1;
        
        // A linear scan finds the first score not below the query, capped at the last row; for
        // scores [0,10] and query 5 it stops at ix=1.
        while((ix<topIndex) && (scoreIndex[ix]<score)) {
            ix++;
        }
        
        // Past the last score only, the value follows the log-linear line through the last two
        // rows; for scores [0,10], values [0.1,0.01] and query 20 this gives exp(ln 0.1 + 20*(-ln
        // 10/10)) = 0.001.
        if((ix==topIndex) && (scoreIndex[topIndex]<score)) {
            double score1=scoreIndex[topIndex-1];
            double score2=scoreIndex[topIndex];
            value = logExtrapolate(valueIndex[topIndex-1],valueIndex[topIndex],score2-score1,score-score1);
        }
        else if(ix==0) {
            double value1=valueIndex[0];
            double value2=valueIndex[1];
            double score1=scoreIndex[0];
            double score2=scoreIndex[1];
            
            // A first value at or beyond 0 or 1 is returned as that bound directly, so Math.log is
            // never applied to a non-positive first value here.
            if(value1<=0) {
                value = 0;
            }
            else if(value1>=1) {
                value = 1;
            }
            else {
                value = logExtrapolate(value1,value2,score2-score1,score-score1);
            }
        }
        else {
            // The query lies in (scoreIndex[ix-1], scoreIndex[ix]]; for scores [0,10], values
            // [0.2,0.4] and query 5, the ratio is 0.5 and the value is 0.3.
            double lScore=scoreIndex[ix-1];
            double hScore=scoreIndex[ix];
            double intervalRatio=(score-lScore)/(hScore-lScore);
            
            double lValue=valueIndex[ix-1];
            double hValue=valueIndex[ix];
            value = lValue + (intervalRatio)*(hValue-lValue);
        }  
        
        // Every branch's result is clamped to [0,1], because the extrapolation branches can leave
        // that range.
        if(value<0) {
            value=0;
        }
        else if(value>1) {
            value=1;
        }
        
        return value;
    }
    
    static double logExtrapolate(double refValue1,double refValue2,double interval, 
                                double delta)
    {
        double logValue1 = Math.log(refValue1);
        double logValue2 = Math.log(refValue2);
        
        // Equal reference values give a zero slope, so the result is refValue1 at any delta;
        // otherwise the slope is the change in natural log per unit score, and the result scales
        // geometrically with delta.
        double grad=(refValue1==refValue2) ? 0 : (logValue2-logValue1)/interval;
        double logValue3=0;
        logValue3 = logValue1+delta*grad;
        
        return Math.exp(logValue3);
    }
    
    /**
     * Initializes from an array of values. The array needs
     * to be exactly divisible by 3 with each set of 3 specifying
     * a score, a FAR and an FRR in sequnece.
     */
    void fromArray(double[] values)
    {
        // Arrays that do not split into whole score, FAR, FRR triples are rejected; an empty array
        // passes and yields an empty table.
        if(values.length%3!=0) {
            throw new GKRuntimeException("bad initialisation artay for FAR table");
        }
        
        int nRows=values.length/3;
        ROCTableEntrySet entrySet = new ROCTableEntrySet();
        
        for(int ix=0; ix<nRows; ix++) {
            int base=ix*3;
            double score=values[base++];
            double far=values[base++];
            double frr=values[base++];
            
            ROCTableEntry entry = new ROCTableEntry(score,far,frr);
            // The set orders rows by ROCTableEntry's ordering and keeps only one of any entries
            // that compare equal, so the order of the input triples does not matter.
            entrySet.add(entry);
        }
        
        fromEntrySet(entrySet);
    }

    /**
     * Initializes from a set of entry values.
     */
    void fromEntrySet(Set<ROCTableEntry> entrySet)
    {
        // All three arrays are replaced at once, with rows copied in the set's iteration order,
        // which is sorted order for the TreeSet-based sets built in this class.
        int size=entrySet.size();
        
        scores = new double[size];
        farValues = new double[size];
        frrValues = new double[size];
        
        int ix=0;
        
        for(ROCTableEntry entry : entrySet) {
            scores[ix] = entry.getScore();
            farValues[ix] = entry.getFAR();
            frrValues[ix] = entry.getFRR();
            ix++;
        } 
    }
    
    public void fromString(String text) 
    {
    	List<String> headers = CollectionUtils.newList();
    	List<CSVRecord> records = CollectionUtils.newList();
    	// The CSV text fills both headers and records, but only records are read afterwards.
    	CSVRecord.parseCSVRecords(text,headers,records);
    	
    	ROCTableEntrySet entrySet = new ROCTableEntrySet();
    	
    	for(CSVRecord record : records) {
            List<Double> values = record.getValuesDouble();
            // Rows that do not give exactly three values are skipped silently, not rejected.
            if(values.size() == 3) {
                double score = values.get(0);
                double far = values.get(1);
                double frr = values.get(2);
                
                ROCTableEntry entry = new ROCTableEntry(score,far,frr);
                entrySet.add(entry);
            }
    	}
    	
    	fromEntrySet(entrySet);
    }
        
    @Override
    public String toString() 
    {
    	ObjectFormatter formatter = new ObjectFormatter();
    	// The header row is written first, then one CSV row per table row in array order.
    	formatter.printCSVRecord(getHeaders().toArray());
    	printCSVRows(formatter);
    	return formatter.toString();
    }
    
    public static List<String> getHeaders()
    {
    	return CollectionUtils.newList(HEADER_SCORE, HEADER_FAR, HEADER_FRR);
    }
    
    public void printCSVRows(ObjectFormatter formatter)
    {
		for(int ix = 0; ix < scores.length; ix++)
		{
			formatter.printCSVRecord(scores[ix], farValues[ix], frrValues[ix]);
		}
    }

	@Override
	public double getScoreForFRR(double FRR) {
		return inverseLookUp(FRR, scores, frrValues);
	}


	@Override
	public double getScoreForFAR(double FAR) {
		return inverseLookUp(FAR, scores, farValues);
	}

    /**
     * Inverse of lookUp for monotonic values: the score at which the value is reached,
     * interpolated between entries and log-extrapolated beyond the table.
     */
    public static double inverseLookUp(double value, double[] scoreIndex, double[] valueIndex)
    {
        int topIndex = scoreIndex.length-1;
        // The loop finds the first adjacent pair whose values bracket the target, inclusive at
        // both ends and skipping flat pairs, then interpolates the score linearly; scores [0,10],
        // values [0.2,0.4] and target 0.3 give 5.
        for(int ix=1; ix<=topIndex; ix++) {
            double lValue=valueIndex[ix-1];
            double hValue=valueIndex[ix];
            if(lValue!=hValue && (value-lValue)*(value-hValue)<=0) {
                return scoreIndex[ix-1] + (value-lValue)/(hValue-lValue)*(scoreIndex[ix]-scoreIndex[ix-1]);
            }
        }
        // When no pair brackets the target, it counts as beyond the top if it lies past the last
        // value in the direction the values change, and as before the first row otherwise; the log
        // slope of that end's pair is then extended from that end's row.
        boolean beyondTop = (value-valueIndex[topIndex])*(valueIndex[topIndex]-valueIndex[0]) > 0;
        int ix = beyondTop ? topIndex : 1;
        double grad = (Math.log(valueIndex[ix])-Math.log(valueIndex[ix-1]))/(scoreIndex[ix]-scoreIndex[ix-1]);
        int ref = beyondTop ? topIndex : 0;
        // For scores [0,10], FAR [0.1,0.01] and target 0.001, beyondTop is true and grad is -ln
        // 10/10, so the score is 10 + (ln 0.001 - ln 0.01)/grad = 20, which inverts the lookUp
        // example.
        return scoreIndex[ref] + (Math.log(value)-Math.log(valueIndex[ref]))/grad;
    }
}
