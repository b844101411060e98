package com.eltenix.platform.configuration;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.Profiler;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Maintains an entry in an ROC Table. This captures the correspondence
 * between a raw score as generated in a system and a matching 
 * decision. The matching decision can be captured either as (a) the 
 * False Accept Rate (FAR) and/or (b) the False Reject Rate (FRR), or 
 * (c) the set of decisions implied by the match score based on an ROC 
 * table capturing prior benchmark performance.
 * 
 * <p> In addition, auxiliary support functions are provided to convert
 * scores to other formats to facilitate comparison between competing
 * implementations.
 * 
 * <p> This class extends the {@link Comparable} interface which permits
 * arranging the entries in a sorted order according to the match score.
 */
public class ROCTableEntry implements Comparable<ROCTableEntry>, CSVExportable, Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * The lowest FAR the similarity scale reaches; getMaximumScore derives the top of the scale
	 * from it.
	 */
	public static final double FAR_LIMIT = 1e-12;
	
	
	private static final String ATTRIBUTE_SCORE = "score";
	private static final String ATTRIBUTE_FAR = "FAR";
	private static final String ATTRIBUTE_FRR = "FRR";
	/**
	 * The generic value used to indicate that the value for a particular value is not available.
	 */
	public static final double UNDEFINED = -1.0;
	
	/**
	 * These defaults, FAR 1 and FRR 0, are the same values NullMatchScore uses.
	 */
	double score = 0.0;
	double FAR = 1.0; 
	double FRR = 0.0;
	
	IROCTable roctable = null;	
	
	
	static long nLookupCalls = 0;
	
	/**
	 * Creates an instance of this.
	 */
	public ROCTableEntry()
	{
		
	}
	
	/**
	 * FAR and FRR start undefined, so the first getter call fetches them from the given table at
	 * this score.
	 */
	public ROCTableEntry(IROCTable roctable, double score)
	{
		setScore(score);
		setROCTable(roctable);
		setFAR(UNDEFINED);
		setFRR(UNDEFINED);
	}

	
	public ROCTableEntry(double score, double FAR, double FRR)
	{
		setScore(score);
		setFAR(FAR);
		setFRR(FRR);
	}
	
	public static ROCTableEntry NullMatchScore()
	{
		// Only the score is undefined here. FAR and FRR are set, so no table lookup happens.
		return new ROCTableEntry(UNDEFINED,1.0,0.0);
	}
	
	
    /**
     *  Returns the associated ROC table, if any.
     */
    public IROCTable getROCTable()
    {
    	return roctable;
    }
    

	public void setROCTable(IROCTable roctable) {
		this.roctable = roctable;
	}

	/**
	 * Returns the normalised score based on logarithmically scaled
	 * FAR scores.
	 */
	public static int getSimilarityScore(double FAR)
	{
		// Ten points per decade of FAR: FAR 1e-3 gives about 30, and the int cast truncates, so a
		// product just under a whole number loses one. FAR 1 gives 0 and FAR above 1 goes
		// negative. FAR 0 gives Integer.MAX_VALUE, and a negative FAR gives 0 through NaN.
		return (int)(-Math.log10(FAR)*10.0);
	}
	
	public int getSimilarityScore()
	{
		return getSimilarityScore(getFAR());
	}
	
	/**
	 * Returns a similarity score normalised to a scale of 0-1. 
	 */
	public static double getNormalisedScore(double FAR)
	{
		double normalizedScore = (double)getSimilarityScore(FAR) / (double)getMaximumScore();
		// The clamp keeps a FAR below FAR_LIMIT, including 0, at 1.0.
		return Math.min(normalizedScore, 1.0);
	}
	
	/**
	 * Returns the maximum possilble score value (at FAR_LIMIT)
	 */
	public static int getMaximumScore()
	{
		return getSimilarityScore(FAR_LIMIT);
	}
	
	@Override
	public int hashCode() 
	{
		// Hashing goes through the getters, so it resolves undefined rates from the table. A zero
		// rate makes Math.log return negative infinity, which casts to Integer.MIN_VALUE, and the
		// int sum wraps on overflow.
		int hc = (int)(1000*getScore());
		hc += (int)(100*Math.log(getFAR()));
		hc += (int)(100*Math.log(getFRR()));
		
		return hc;
	}
			
	/**
	 * Returns the raw algorithm specific similarity score.
	 */	
	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}
	
    public double getFAR() 
    {
    	dynamicCheckFAR();
        return FAR;
    }
    public void setFAR(double FAR) {
        this.FAR = FAR;
    }
    public double getFRR() 
    {
    	dynamicCheckFRR();
        return FRR;
    }
    public void setFRR(double FRR) {
        this.FRR = FRR;
    }
    
    /**
     * Any negative value counts as undefined, not only UNDEFINED.
     */
    boolean isUndefined(double setting)
    {
    	return (setting<0);
    }
    
    
    /**
     * The looked-up value replaces the field, so a rate is fetched once unless the table returns a
     * negative value. nLookupCalls counts lookups across all entries.
     */
    private void dynamicCheckFAR()
    {
    	if(isUndefined(FAR) && roctable != null)
    	{
    		Profiler.TimeStamp ts = Profiler.getTimeStamp("FAR-lookup");
    		nLookupCalls++;
    		FAR = roctable.getFAR(getScore());
    		ts.log();
    	}
    }

    private void dynamicCheckFRR()
    {
    	if(isUndefined(FRR) && roctable != null)
    	{
    		Profiler.TimeStamp ts = Profiler.getTimeStamp("FRR-lookup");
    		nLookupCalls++;
    		FRR = roctable.getFRR(getScore());
    		ts.log();
    	}
    }

    
	public static long getNumLookupCalls() {
		return nLookupCalls;
	}

	/**
	 * Compares two ROC table entries.
	 */
    public int compareTo(ROCTableEntry that)
    {
        // Orders by score only, so entries with equal scores compare as equal and a TreeSet keeps
        // just the first one.
        return new Double(this.getScore()).compareTo(that.getScore());
    }
    
    @Override
    public String toString()
    {
        return formatString("\t");
    }
    
    /**
     *  Returns a CSV formatted string for this entry.
     */
    public String toCSV()
    {	
        return formatString(",");
    }
    
    public void fromCSV(String entry)
    {
        fromString(entry,",");
    }
    
	/*@
	 * ---------------------------------------------------------------------
	 * The next part implements the interface for a CSV Exportable object
	 * ---------------------------------------------------------------------
	 */

    @Override
	public void exportCSVHeaders(List<String> headers) 
	{
    	headers.add(ATTRIBUTE_SCORE);
    	headers.add(ATTRIBUTE_FAR);
    	headers.add(ATTRIBUTE_FRR);
	}
	
	@Override
	public int importCSVTokens(List<String> tokens, int startIndex) 
	{
		int index = startIndex;
		
		// Writes the fields directly, bypassing the setters, and returns the number of tokens
		// consumed. A token that fails to parse throws, leaving the earlier fields already
		// overwritten.
		score = Double.valueOf(tokens.get(index++));
		FAR = Double.valueOf(tokens.get(index++));
		FRR = Double.valueOf(tokens.get(index++));
		
		return 3;
	}
	
	/**
	 * Provides a CSV export of this object by accumulating the values
	 * in the provided tokens container.
	 */
	@Override
	public void exportCSVTokens(List<String> tokens) 
	{
	    tokens.add(formatDouble(getScore()));
	    tokens.add(formatDouble(getFAR()));
	    tokens.add(formatDouble(getFRR()));
	}

	/*@
	 * ---------------------------------------------------------------------
	 *                       End CSV Support 
	 * ---------------------------------------------------------------------
	 */

	/**
	 * Formats the object as a String
	 */
	public String formatString(String sep)
	{
	    List<String> tokens = CollectionUtils.newList();
	    exportCSVTokens(tokens);
	    return CollectionUtils.containerToString(tokens, sep);
	}
	
	public void fromString(String rocEntry, String sep)
	{
		List<String> tokens = Commons.getTokens(rocEntry, sep); 
		// A line without exactly three tokens leaves the entry unchanged. Parse failures are
		// printed, not thrown.
		if(tokens.size() != 3) { return; }
		
		try
		{
			importCSVTokens(tokens, 0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
        
    static String formatDouble(double score)
    {
        // Locale.ROOT and no grouping keep the output free of the default locale and of the ','
        // used as the CSV separator.
        NumberFormat scoreFormatter = NumberFormat.getInstance(Locale.ROOT);
        DecimalFormat decFormatter = new DecimalFormat("0.#####E0", DecimalFormatSymbols.getInstance(Locale.ROOT));
        scoreFormatter.setMaximumFractionDigits(8);        
        scoreFormatter.setGroupingUsed(false);
        // Values above 0.001 print plainly with up to 8 fraction digits. Anything else, including
        // 0 and UNDEFINED, prints in scientific form, e.g. 0.00012345678 becomes 1.23457E-4.
        if(score>0.001) {
            return scoreFormatter.format(score);
        }
        else {
            return decFormatter.format(score);
        }        
    }

}
