/*
 * Wraps a ROC table whose storage and lookups are native methods, including the handle methods
 * closeHandle and initHandle. The Java methods only turn ROCTableEntry objects into native calls,
 * or native results back into entries, and getEER bisects scores using the native FAR, FRR and
 * inverse lookups.
 */
package com.eltenix.platform.configuration;

import com.eltenix.platform.utils.NativeWrapperObject;

/**
 * Maintains the ROC table for an algorithm.
 */
public class ROCTable extends NativeWrapperObject implements IROCTable 
{
    public ROCTable()
    {
    	this(true);
    }
    
    public ROCTable(boolean isBoundedScore)
    {
    	setScoreRangeBounded(isBoundedScore);
    }
    
    public void addROCTableEntry(ROCTableEntry entry)
    {
        addROCEntry(entry.getScore(), entry.getFAR(), entry.getFRR());
    }
    
    public ROCTableEntry getROCTableEntry(double score)
    {
        double far=getFAR(score);
        double frr=getFRR(score);
        return new ROCTableEntry(score,far,frr);
    }
    
    public double getEER()
    {
        double FAR=-1, FRR=-1;
        // The bisection bracket runs from the score where FAR reaches 1 up to the score where FRR
        // reaches 1, as the native inverse lookups report them.
        double upper=getScoreForFRR(1);
        double lower=getScoreForFAR(1);
        
        // The loop halves the bracket until it is at most 0.001 wide; a bracket that already
        // starts that narrow skips the loop and returns -1 from the initial values.
        while((upper-lower)>0.001) 
        {
            double score=(upper+lower)/2;
            FAR=getFAR(score);
            FRR=getFRR(score);
            
            // This assumes FAR falls and FRR rises with score, so FRR below FAR puts the crossing
            // higher and the lower bound moves up.
            if(FRR<FAR) 
            {
                lower=score;
            }
            else 
            {
                upper=score;
            }
        }
        
        return (FAR+FRR)/2;
    }

    /*@
     * JNI definitions
     */
    
    public native void setScoreRangeBounded(boolean isBoundedScore);
    
    public native int size();
    
    public native void fromString(String newValue);
    public native void addROCEntry(double score,double FAR, double FRR);
    public native double getFAR(double score);
    public native double getFRR(double score);
    public native double getScoreForFAR(double FAR);
    public native double getScoreForFRR(double FRR);
    public native String toString();
    
    /*@
     * Native handle management details   
     */

    /**
     * Closes the native handle
     */
    protected native void closeHandle();
    
    /**
     * Initializes the handle 
     */
    protected native void initHandle();
}
