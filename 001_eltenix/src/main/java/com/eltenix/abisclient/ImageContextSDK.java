/*
 * Exposes a native fingerprint imaging and matching library to Java, mostly as static native
 * methods. Thin Java wrappers turn enums and ImageData or ReferenceDataItem objects into the plain
 * ints, doubles and byte arrays the native side takes. Switch and threshold parameters are
 * addressed by enum ordinal. The load and apply methods copy whole EnrolmentSettings Switch and
 * Threshold objects out of or into that native state one parameter at a time. isDuplicate scans a
 * reference list with matchReferences, giving both a threshold decision and the best match. The
 * only setting held in a Java field is DefaultMatchThreshold.
 */
package com.eltenix.abisclient;

import com.eltenix.abisclient.EnrolmentSettings.Switch;
import com.eltenix.abisclient.EnrolmentSettings.Threshold;
import com.eltenix.abisclient.Enums.GKSwitchParameter;
import com.eltenix.abisclient.Enums.GKThresholdParameter;
import com.eltenix.platform.utils.Reference;

import java.util.Collection;
import java.util.List;

public class ImageContextSDK {	
	/**
	 * Result holder for isDuplicate: index is the list position of the highest score and score is
	 * that score. The defaults of -1 and 0 stand until isDuplicate overwrites both fields
	 * directly.
	 */
	public static class MatchDetails {
		int index = -1;
		double score = 0;
		
		public int getIndex() {return index;}
		public void setIndex(int index) {this.index = index;}
		
		public double getScore() {return score;}
		public void setScore(double score) {this.score = score;}
	}
	
	/**
	 * Threshold used by the isDuplicate overload that takes none. It is public, static and
	 * mutable, so assigning it changes that overload for every later call. A score must be
	 * strictly greater than it to count as a duplicate.
	 */
	public static double DefaultMatchThreshold = 0.2;
	
	public static native void setSDKProperty(String key,String value);
	public static native String getSDKProperty(String key);
		
	/**
	 * Passes the enum ordinal, not the enum, to the native setter, so the declaration order of
	 * GKSwitchParameter constants selects the native parameter. Reordering or inserting constants
	 * changes which setting each name reaches; the same holds for getSwitch and the threshold pair
	 * below.
	 */
	public static void setSwitch(GKSwitchParameter switchParam,boolean setting) {
		setSwitch(switchParam.ordinal(),setting);			
	}
	public static boolean getSwitch(GKSwitchParameter switchParam) {
		return getSwitch(switchParam.ordinal());
	}
	
	public static void setThreshold(GKThresholdParameter parm,double value) {
		setThreshold(parm.ordinal(),value);
	}
	public static double getThreshold(GKThresholdParameter parm) {
		return getThreshold(parm.ordinal());
	}
	    
    /**
     * Reads DefaultMatchThreshold at call time and delegates to the four-argument form.
     */
    public static boolean isDuplicate(ReferenceDataItem referenceDataItem,List<ReferenceDataItem> refList,MatchDetails details) {
    	return isDuplicate(referenceDataItem,refList,DefaultMatchThreshold,details);
    }
    
    /**
     * Scores referenceDataItem against every entry of refList and returns true if any score is
     * strictly above thresholdScore, recording the highest score and its index in details. Example
     * with threshold 0.2 and scores 0.1, 0.5, 0.3: the second score sets duplicate, and details
     * ends with index 1 and score 0.5. An empty list returns false with index -1 and score -1. On
     * equal top scores the first index is kept, since only a strictly greater score replaces it.
     */
    public static boolean isDuplicate(ReferenceDataItem referenceDataItem,List<ReferenceDataItem> refList,double thresholdScore,MatchDetails details) {
        boolean duplicate = false;
        // A null details is replaced by a local object so the loop can write into it, but those
        // results then reach no caller; pass an object to get the index and score back.
        if (details == null) {
        	details = new ImageContextSDK.MatchDetails();
        }
        // Starting at -1 means any score above -1 becomes the first best match; if every score is
        // -1 or lower, the index stays -1.
        double maxscore = -1;
        int matchedIndex = -1;
        for (int  i = 0; i < refList.size(); i++) {
                ReferenceDataItem storeRef = refList.get(i);
                double score = matchReferences(referenceDataItem,storeRef );
                // Once duplicate is true the threshold is no longer tested, but the loop still
                // runs to the end so the best match over the whole list is found.
                if(!duplicate){
                    if(score > thresholdScore){
                        duplicate = true;
                    }
                }
                if(score > maxscore){
                    maxscore = score;
                    matchedIndex = i;
                }
  
        }
        details.index = matchedIndex;
        details.score = maxscore;
        return duplicate;
    }
	
	/**
	 * Unwraps both items to their raw reference bytes for the native matcher; the returned score
	 * is what isDuplicate compares with its threshold.
	 */
	public static double matchReferences(ReferenceDataItem referenceDataItem1,ReferenceDataItem referenceDataItem2) {
		return matchReferences(referenceDataItem1.getReferenceData(),referenceDataItem2.getReferenceData());
	}
	
	public static native double mapLog10ScoreToProbability(int score);

	static native byte[] encodeImage(int width,int height,byte[] pixdata,String format);
	/**
	 * Returns the decoded pixel bytes and writes the image width and height into the two Reference
	 * arguments, which ImageData reads after the call.
	 */
	static native byte[] decodeImage(byte[] isoData,String format,Reference<Integer> width,Reference<Integer> height);
	
	static native void setSwitch(int switchParam,boolean setting);
	static native boolean getSwitch(int switchParam);
	static native void setThreshold(int parm,double value);
	static native double getThreshold(int parm);
    
	public static native void resetConfiguration();
	static native double matchReferences(byte[] ref1,byte[] ref2);	
	
	static native void initializeLibrary(Object o,boolean initDB,String configPath,int level);
	
	/**
	 * True when the native check returns zero or more, so any negative result means not loaded;
	 * default allocation is never forced here.
	 */
	public static boolean isAlgorithmLoaded(String algorithmName,ImageData imageData) {
		return checkAlgorithmLoaded(algorithmName,imageData,false) >= 0;
	}
	
	/**
	 * Unpacks width, height, resolution and pixel bytes from imageData for the native check and
	 * returns its raw int result unchanged.
	 */
	public static int checkAlgorithmLoaded(String algorithmName,ImageData imageData,boolean forceDefaultAllocation) {
		return checkAlgorithmLoaded(algorithmName,imageData.getWidth(),imageData.getHeight(),imageData.getResolution(),imageData.getPixelData(),forceDefaultAllocation);
	}

	private static native int checkAlgorithmLoaded(String algorithmName,int width,int height,int resolution,byte[] pixdata,boolean forceDefaultAllocation);
	public static native void initLogging(boolean initDB,boolean reinit);
	
	public static native String exploreFileSystem(String path,int level);
	public static native int exploreLibraryLoad(String libname,String path);
	public static native int exploreLogDiagnostics(String path,int level);
	public static native String readLogDiagnostics(String filePath,int lines);
	public static native void enableBackwardsCompatibility();
	public static native boolean isBackwardsCompatibilityEnabled();
	public static native void enableCurrentAlgorithms();
	public static native void shutdownLibrary();
	public static native boolean isBlockingError(int errorC); 
	public static native boolean isWarningCode(int errorC);
	public static native List<Integer> getAllErrorCodes();
	
	/**
	 * Zero, and any code the native side classes as a warning, count as not an error. Unlike the
	 * other members this is an instance method, so calling it needs an ImageContextSDK object.
	 */
	public boolean isErrorCode(int errorC) {
		return (errorC != 0) && !isWarningCode(errorC);
	}
	
	public static native String getErrorDescription(int code);
	/**
	 * Same as the two-argument form with excludeOdd set to false.
	 */
	public static ReferenceDataItem consolidateReferences(Collection<ReferenceDataItem> refCol) {
		return consolidateReferences(refCol,false);
	}
	
	public static native ReferenceDataItem consolidateReferences(Collection<ReferenceDataItem> refCol,boolean excludeOdd);
	public static native boolean checkConsistentFingerID(Collection<ReferenceDataItem> refCol);
	
	static native void setReferenceDataInfo(ReferenceDataItem refdata);
	static native byte[] modifyReferenceFingerIndex(byte[] refdata,int finger);
	static native byte[] compactReferenceData(byte[] refdata);
	static native byte[] truncateReferenceData(byte[] refdata,int length);
	public static native String printReferenceState(byte[] refdata,String format);
	public static native boolean isAndroid();
	
	/**
	 * Reads the 14 native switches into the matching fields of swt, the reverse of
	 * applySwitchSettings. Two field names differ from their constants (GenerateCardSignKey and
	 * RingLittleDiscrimination), so a new switch must be paired by hand in both methods.
	 */
	public static void loadSwitchSettings(Switch swt) {
		swt.ApplyMinutiaQualityThreshold = ImageContextSDK.getSwitch(GKSwitchParameter.ApplyMinutiaQualityThreshold);
		swt.AutoExtractReference = ImageContextSDK.getSwitch(GKSwitchParameter.AutoExtractReference);
		swt.GenerateCardSignKey = ImageContextSDK.getSwitch(GKSwitchParameter.AutoGenerateCardSignKey);
		swt.AutoQualityAssess = ImageContextSDK.getSwitch(GKSwitchParameter.AutoQualityAssess);
		swt.BackgroundThreadQualityAssess = ImageContextSDK.getSwitch(GKSwitchParameter.BackgroundThreadQualityAssess);
		swt.BackgroundThreadReferenceExtract = ImageContextSDK.getSwitch(GKSwitchParameter.BackgroundThreadReferenceExtract);		
		swt.RingLittleDiscrimination = ImageContextSDK.getSwitch(GKSwitchParameter.EnableRingLittleDiscrimination);
		swt.FastQualityAssessor = ImageContextSDK.getSwitch(GKSwitchParameter.FastQualityAssessor);
		swt.MultipleThreadsQualityAssess = ImageContextSDK.getSwitch(GKSwitchParameter.MultipleThreadsQualityAssess);		
		swt.MultipleThreadsReferenceExtract = ImageContextSDK.getSwitch(GKSwitchParameter.MultipleThreadsReferenceExtract);
		swt.QualityAssessOnly = ImageContextSDK.getSwitch(GKSwitchParameter.QualityAssessOnly);
		swt.ReferenceLogging = ImageContextSDK.getSwitch(GKSwitchParameter.ReferenceLogging);
		swt.VerificationMode = ImageContextSDK.getSwitch(GKSwitchParameter.VerificationMode);
		swt.UseEnvelopeEncryption = ImageContextSDK.getSwitch(GKSwitchParameter.UseEnvelopeEncryption);
	}
	
	/**
	 * Writes each of the 14 switch fields of swt to the native side, using the same
	 * field-to-parameter pairs that loadSwitchSettings reads.
	 */
	public static void applySwitchSettings(Switch swt) {
		ImageContextSDK.setSwitch(GKSwitchParameter.ApplyMinutiaQualityThreshold,swt.ApplyMinutiaQualityThreshold);
		ImageContextSDK.setSwitch(GKSwitchParameter.AutoExtractReference,swt.AutoExtractReference);
		ImageContextSDK.setSwitch(GKSwitchParameter.AutoGenerateCardSignKey,swt.GenerateCardSignKey);
		ImageContextSDK.setSwitch(GKSwitchParameter.AutoQualityAssess,swt.AutoQualityAssess);
		ImageContextSDK.setSwitch(GKSwitchParameter.BackgroundThreadQualityAssess,swt.BackgroundThreadQualityAssess);
		ImageContextSDK.setSwitch(GKSwitchParameter.BackgroundThreadReferenceExtract,swt.BackgroundThreadReferenceExtract);		
		ImageContextSDK.setSwitch(GKSwitchParameter.EnableRingLittleDiscrimination,swt.RingLittleDiscrimination);
		ImageContextSDK.setSwitch(GKSwitchParameter.FastQualityAssessor,swt.FastQualityAssessor);
		ImageContextSDK.setSwitch(GKSwitchParameter.MultipleThreadsQualityAssess,swt.MultipleThreadsQualityAssess);		
		ImageContextSDK.setSwitch(GKSwitchParameter.MultipleThreadsReferenceExtract,swt.MultipleThreadsReferenceExtract);
		ImageContextSDK.setSwitch(GKSwitchParameter.QualityAssessOnly,swt.QualityAssessOnly);
		ImageContextSDK.setSwitch(GKSwitchParameter.ReferenceLogging,swt.ReferenceLogging);
		ImageContextSDK.setSwitch(GKSwitchParameter.VerificationMode,swt.VerificationMode);
		ImageContextSDK.setSwitch(GKSwitchParameter.UseEnvelopeEncryption,swt.UseEnvelopeEncryption);
	}
	
	/**
	 * Pushes all 25 threshold fields to the native side as doubles, with QualityThreshold last.
	 * The field Jpeg2kCompressionRatio pairs with the constant Jpeg2KCompressionRatio despite the
	 * difference in case.
	 */
	public static void applyThresholdSettings(Threshold threshold) {
		ImageContextSDK.setThreshold(GKThresholdParameter.AlignmentMax,threshold.AlignmentMax);
		ImageContextSDK.setThreshold(GKThresholdParameter.AspectRatioMax,threshold.AspectRatioMax);
		ImageContextSDK.setThreshold(GKThresholdParameter.Contamination,threshold.Contamination);
		ImageContextSDK.setThreshold(GKThresholdParameter.FingerShortFallMin,threshold.FingerShortFallMin);
		ImageContextSDK.setThreshold(GKThresholdParameter.FocusThreshold,threshold.FocusThreshold);
		ImageContextSDK.setThreshold(GKThresholdParameter.HandDropMax,threshold.HandDropMax);
		ImageContextSDK.setThreshold(GKThresholdParameter.HeightMax,threshold.HeightMax);
		ImageContextSDK.setThreshold(GKThresholdParameter.IndexLittleDeltaMax,threshold.IndexLittleDeltaMax);
		ImageContextSDK.setThreshold(GKThresholdParameter.Jpeg2KCompressionRatio,threshold.Jpeg2kCompressionRatio);
		ImageContextSDK.setThreshold(GKThresholdParameter.LowerBorderHeightMin,threshold.LowerBorderHeightMin);
		ImageContextSDK.setThreshold(GKThresholdParameter.MaxPresentationDelay,threshold.MaxPresentationDelay);
		ImageContextSDK.setThreshold(GKThresholdParameter.MinimumMinutiaCount,threshold.MinimumMinutiaCount);
		ImageContextSDK.setThreshold(GKThresholdParameter.MinutiaQualityThreshold,threshold.MinutiaQualityThreshold);
		ImageContextSDK.setThreshold(GKThresholdParameter.RingLittleHighThreshold,threshold.RingLittleHighThreshold);
		ImageContextSDK.setThreshold(GKThresholdParameter.RingLittleLowThreshold,threshold.RingLittleLowThreshold);
		ImageContextSDK.setThreshold(GKThresholdParameter.RingLittleThreshold,threshold.RingLittleThreshold);
		ImageContextSDK.setThreshold(GKThresholdParameter.RingMiddleMin,threshold.RingMiddleMin);
		ImageContextSDK.setThreshold(GKThresholdParameter.SecurityDomain,threshold.SecurityDomain);
		ImageContextSDK.setThreshold(GKThresholdParameter.ServerEmulationDomain,threshold.ServerEmulationDomain);
		ImageContextSDK.setThreshold(GKThresholdParameter.SideBorderWidthMin,threshold.SideBorderWidthMin);
		ImageContextSDK.setThreshold(GKThresholdParameter.ThumbGapMax,threshold.ThumbGapMax);
		ImageContextSDK.setThreshold(GKThresholdParameter.VerificationFarScoreThreshold,threshold.VerificationFarScoreThreshold);
		ImageContextSDK.setThreshold(GKThresholdParameter.WidthMax,threshold.WidthMax);
		ImageContextSDK.setThreshold(GKThresholdParameter.WsqBitRate,threshold.WsqBitRate);
		ImageContextSDK.setThreshold(GKThresholdParameter.QualityThreshold,threshold.QualityThreshold);
	}
	
	/**
	 * Reads the same 25 native thresholds back into threshold. SecurityDomain and
	 * ServerEmulationDomain are cast to int, which drops any fraction toward zero; for example,
	 * 2.9 becomes 2.
	 */
	public static void loadThresholdSettings(Threshold threshold) {
		threshold.AlignmentMax = ImageContextSDK.getThreshold(GKThresholdParameter.AlignmentMax);
		threshold.AspectRatioMax = ImageContextSDK.getThreshold(GKThresholdParameter.AspectRatioMax);
		threshold.Contamination = ImageContextSDK.getThreshold(GKThresholdParameter.Contamination);
		threshold.FingerShortFallMin = ImageContextSDK.getThreshold(GKThresholdParameter.FingerShortFallMin);
		threshold.FocusThreshold = ImageContextSDK.getThreshold(GKThresholdParameter.FocusThreshold);
		threshold.HandDropMax = ImageContextSDK.getThreshold(GKThresholdParameter.HandDropMax);
		threshold.HeightMax = ImageContextSDK.getThreshold(GKThresholdParameter.HeightMax);
		threshold.IndexLittleDeltaMax = ImageContextSDK.getThreshold(GKThresholdParameter.IndexLittleDeltaMax);
		threshold.Jpeg2kCompressionRatio = ImageContextSDK.getThreshold(GKThresholdParameter.Jpeg2KCompressionRatio);
		threshold.LowerBorderHeightMin = ImageContextSDK.getThreshold(GKThresholdParameter.LowerBorderHeightMin);
		threshold.MaxPresentationDelay = ImageContextSDK.getThreshold(GKThresholdParameter.MaxPresentationDelay);
		threshold.MinimumMinutiaCount = ImageContextSDK.getThreshold(GKThresholdParameter.MinimumMinutiaCount);
		threshold.MinutiaQualityThreshold = ImageContextSDK.getThreshold(GKThresholdParameter.MinutiaQualityThreshold);
		threshold.RingLittleHighThreshold = ImageContextSDK.getThreshold(GKThresholdParameter.RingLittleHighThreshold);
		threshold.RingLittleLowThreshold = ImageContextSDK.getThreshold(GKThresholdParameter.RingLittleLowThreshold);
		threshold.RingLittleThreshold = ImageContextSDK.getThreshold(GKThresholdParameter.RingLittleThreshold);
		threshold.RingMiddleMin = ImageContextSDK.getThreshold(GKThresholdParameter.RingMiddleMin);
		threshold.SecurityDomain = (int)ImageContextSDK.getThreshold(GKThresholdParameter.SecurityDomain);
		threshold.ServerEmulationDomain = (int)ImageContextSDK.getThreshold(GKThresholdParameter.ServerEmulationDomain);
		threshold.SideBorderWidthMin = ImageContextSDK.getThreshold(GKThresholdParameter.SideBorderWidthMin);
		threshold.ThumbGapMax = ImageContextSDK.getThreshold(GKThresholdParameter.ThumbGapMax);
		threshold.VerificationFarScoreThreshold = ImageContextSDK.getThreshold(GKThresholdParameter.VerificationFarScoreThreshold);
		threshold.WidthMax = ImageContextSDK.getThreshold(GKThresholdParameter.WidthMax);
		threshold.WsqBitRate = ImageContextSDK.getThreshold(GKThresholdParameter.WsqBitRate);
		threshold.QualityThreshold = ImageContextSDK.getThreshold(GKThresholdParameter.QualityThreshold);
	}	

	/**
	 * Like decodeImage, this returns new pixels and writes the new size into outWidth and
	 * outHeight; ImageData.rescaleImage reads both afterwards.
	 */
	static native byte[] rescaleImage(int width,int height,byte[] pixdata,int srcRes,int destRes,Reference<Integer> outWidth,Reference<Integer> outHeight);
	
	public static native String getConfigurationPath();		
	private static native void setConfigurationPath(String path);
}
