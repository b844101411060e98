package com.eltenix.abisclient.transport;

import com.eltenix.abisclient.ABISClientObject;
import com.eltenix.abisclient.Enums;
import com.eltenix.abisclient.ImageBlob;
import com.eltenix.abisclient.ReferenceDataItem;
import com.eltenix.abisclient.service.ABISOperation;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.FormattedObject;
import com.eltenix.platform.utils.ObjectFormatter;
import com.eltenix.platform.utils.Reference;
import com.eltenix.platform.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * Enrollment container that holds the FingerEnrollmentReference
 * samples of a subject.
 */
public class SubjectEnrollmentReference extends ABISClientObject implements Iterable<FingerEnrollmentReference>
{
   
   /**
    * Cache for the domain name of a default-constructed instance. It is filled on the first
    * getNullDomain call.
    */
   static String SdkNullDomain = null;
   
   /**
    * A domain counts as null when StringUtils.isNullString accepts it, or when it equals the
    * default domain name. The string check runs first, so a null domain never reaches equals.
    */
   public static boolean isNullDomain(String domain)
   {
      return StringUtils.isNullString(domain) || domain.equals(getNullDomain());
   }
   
   /**
    * Creates a throwaway instance once to learn the default domain. If that domain comes back
    * null, the lookup is repeated on each call.
    */
   public static String getNullDomain()
   {
      if(SdkNullDomain == null)
      {
         // The domain name of a default constructed instance.
         SubjectEnrollmentReference ref = new SubjectEnrollmentReference();
         SdkNullDomain = ref.getDomainName();
      }
      return SdkNullDomain;
   }
   
    public SubjectEnrollmentReference()
    {
    }
    
    public boolean isNullDomain()
    {
       return isNullDomain(getDomainName());
    }
    
    
    ImageBlob facePortrait;
    
    public ImageBlob getFacePortrait()
    {
        return facePortrait;
    }

    
    public void setFacePortrait(ImageBlob facePortrait)
    {
        this.facePortrait = facePortrait;
    }


    public void setFacePortrait(byte[] imageData,String format)
    {
        facePortrait = new ImageBlob(imageData,format);
    }


    /**
     * Walks every sample of every finger, finger by finger and in sample order. The finger list is
     * taken once, at construction, so fingers added later are not visited.
     */
    static public class FingerEnrollmentReferenceIterator implements Iterator<FingerEnrollmentReference>
    {
        SubjectEnrollmentReference subjectReference;
        /**
         * Both indexes start at -1, so the first hasNext or next call moves to the first finger.
         */
        int sampleIndex = -1;
        int fingerIndex = -1;
        int [] fingersPresent;
        int sampleCount = 0;
        
        
        public FingerEnrollmentReferenceIterator(SubjectEnrollmentReference subjectReference)
        {
            this.subjectReference = subjectReference;
            this.fingersPresent = subjectReference.getFingersPresent();
        }
    
        @Override
        public boolean hasNext()
        {
            // Not read-only: endOf may advance to the next finger when the current one's samples
            // are used up.
            return !endOf();
        }
        
        private void checkFingerIncrement()
        {
            // Moves on when the current finger's samples are used up, or before the first finger.
            // It moves at most one finger per call.
            if(sampleIndex >= sampleCount|| fingerIndex < 0)
            {
                nextFingerIncrement();
            }
        }
        
        @Override
        public FingerEnrollmentReference next()
        {
            // hasNext runs first, so any move to the next finger happens before fingerID and
            // sampleIndex are read. Past the end this returns null rather than throwing.
            FingerEnrollmentReference result = hasNext()?subjectReference.getReferenceForFingerSample(fingerID(),sampleIndex):null;
            sampleIndex ++;
            return result;
        }

        private void nextFingerIncrement()
        {
            fingerIndex ++;
            if(!this.endOfFingers())
            {
                // The sample count is re-read from the subject for each finger. sampleIndex
                // restarts at 0.
                sampleCount = this.subjectReference.getFingerSampleCount(fingerID());
                sampleIndex = 0;
            }
        }

        private int fingerID()
        {
            // Returns -1 when fingerIndex is outside the array, before the first or after the last
            // finger.
            return fingerInRange()?fingersPresent[fingerIndex]:-1;
        }

        private boolean fingerInRange()
        {
            return fingerIndex < fingersPresent.length && fingerIndex >= 0;   
        }
        
        public boolean endOf()
        {
            checkFingerIncrement();
            return endOfFingers() || endOfSamples();
        }
        
        boolean endOfFingers()
        {
            return fingerIndex >= fingersPresent.length;
        }
        boolean endOfSamples()
        {
            return sampleIndex>sampleCount;
        }
    }

    @Override
    public Iterator<FingerEnrollmentReference> iterator()
    {
        // Iterates the finger samples found in the object.
        return new FingerEnrollmentReferenceIterator(this);
    }
    
    /**
     * Sets only the subject ID; all other properties keep their native defaults.
     */
    public SubjectEnrollmentReference(String subjectId)
    {
        this.setSubjectID(subjectId);
    }
    
    /**
     * The ID is stored in its toString form, so 42L becomes "42". A null numericId throws.
     */
    public SubjectEnrollmentReference(Number numericId)
    {
        this(numericId.toString());
    }
    
    /*
     * Construct this enrollment reference from the specified
     * encoding, likely created from a prior getEncoding() call.
     */
    public SubjectEnrollmentReference(byte[] encoding)
    {
        setEncoding(encoding);
    }
    

    /* Get the SubjectID of this object.
     */
    public native String getSubjectID(); 
    /* Set the SubjectID of this object.
     */
    public native void setSubjectID(String subjectID); 
    
    /* Get the request ID of this object.
     */
    public native String getRequestID(); 

    /* Set the request ID of this object.
     */
    public native void setRequestID(String requestID); 

 
    /* Get the domain name of this object.
     */
    public native String getDomainName(); 
    /* Set the domain name of this object.
     */
    public native void setDomainName(String name); 

    /* Serializes this enrollment reference as XML text using the given schema.
     */
    public String toXml(Enums.GKXmlSchema schemaMode)
    {
       // The native side receives the enum's ordinal, so reordering GKXmlSchema constants changes
       // the schema selected.
       return toXml2(schemaMode.ordinal());
    }
    
    public String toXml(Enums.GKXmlSchema schemaMode,ABISOperation operation)
    {
       // The schema and operation are both passed as ordinals, so the declaration order of both
       // enums matters.
       return this.toXml3(schemaMode.ordinal(),operation.ordinal());
    }

    public String toXml(Enums.GKXmlSchema schemaMode,ABISOperation operation,Object requestId)
    {
       String defaultXml = toXml(schemaMode,operation);
       // Overwrites the quoted value after requestId= in the generated XML with
       // requestId.toString(). A null requestId throws.
       defaultXml = replaceRequestID(defaultXml,requestId.toString());
       return defaultXml;
    }
    
    private String replaceRequestID(String defaultXml,String requestId)
    {
       return StringUtils.stringReplace(defaultXml,"requestId=",'"','"',requestId);
    }

    private native String toXml2(int schemaMode);

    private native String toXml3(int schemaMode,int operation);

    /*
     * Returns an array of the finger IDs of the fingers that 
     * have references in this enrollment object.
     */
    public native int [] getFingersPresent();

    /*
     * Get the reference for the specified zero-based sample index
     * of the specified finger.
     */
    public native FingerEnrollmentReference getReferenceForFingerSample(int fingerID,int sampleID);

    // Returns the references for all samples stored for a finger ID.
    public List<FingerEnrollmentReference>getReferencesForFinger(int fingerID)
    {
        // Holds getFingerSampleCount(fingerID) entries in sample-index order. It is empty when
        // that count is 0.
        List<FingerEnrollmentReference> result = CollectionUtils.newList(new FingerEnrollmentReference[0]);
        int sampleCount = this.getFingerSampleCount(fingerID);
        for(int ix = 0;ix < sampleCount;++ix)
        {
            FingerEnrollmentReference reference = this.getReferenceForFingerSample(fingerID,ix);
            result.add(reference);
        }
        return result;
    }
 
    // Return a reference that consolidates all the reference information for a specified fingerID
    public ReferenceDataItem getConsolidatedReference(int fingerId)
    {
        byte [] refData = getConsolidatedReferenceData(fingerId);
        // Returns null when the native side has no consolidated data for the finger.
        return refData == null ? null : new ReferenceDataItem(refData);
    }
    
    private native byte[] getConsolidatedReferenceData(int fingerId);
    
    /*
     * Get the number of samples stored for a particular finger.
     */

    public native int getFingerSampleCount(int fingerID);

    /*
     * Get the number of finger instances available.
     */
    public native int getFingerInstanceCount();
    
    /*
     * Returns the number of usable samples for a finger.
     */
    public int getUsableFingerSampleCount(int fingerID)
    {    
       // Delegates with -1 as minimumScore.
       return this.getUsableFingerSampleCount(fingerID,-1);
    }

    public native int getUsableFingerSampleCount(int fingerID,int minimumScore);
    
    /*
     * Adds a finger reference to this enrollment.
     */
    
    public native void add(FingerEnrollmentReference reference);
    
    /*
     * Checked version of add.
     */
    public native boolean addChecked(FingerEnrollmentReference reference);


    // Set the encoding of the enrollment from a binary encoding.
    @Override
    public native void setEncoding(byte[] encoding);

    // Get the encoding for this enrollment.
    @Override
    public native byte[] getEncoding();

    public native int getEncodingSize();

    /*
     * Sets the finger data size.
     */
    public static native void setFingerDataSize(int fingerDataSize);

    // getter for finger data size.
    public static native int getFingerDataSize();

    /* Set the default fingers to track.
     */
    public static native void setDefaultTargetFingers(int[] tracking);

    /*
     *  Return the default fingers to track.
     */
    public static native int[] getDefaultTargetFingers();


    /* Sets the default number of samples to track for each finger.
     */
    public static native void setDefaultTargetSampleCount(int count);

    /* Default number of samples to track per finger.
     */
    public static native int getDefaultTargetSampleCount();

    // Default quality threshold for tracked samples.
    public static native void setDefaultQualityThreshold(int qualityThreshold);


    // getter for default quality threshold.
    public static native int getDefaultQualityThreshold();

    /* Set what fingers this instance tracks.
     */
    public native void setTargetFingers(int[] tracking);

    /*
     *  Return the fingers this instance tracks.
     */
    public native int[] getTargetFingers();


    /*
     * Sets the number of samples this instance tracks for each finger.
     */
    public native void setTargetSampleCount(int count);

    /*
     * getter for the target sample count of this instance.
     */
    public native int getTargetSampleCount();

    /*
     * Sets the quality threshold for tracked samples.
     */
    public native void setQualityThreshold(int trackFinger);

    /*
     * getter for the quality threshold of this instance.
     */
    public native int getQualityThreshold();

    /*
     * Removes samples that are outside the constraints applied to this enrollment.
     * @param recursive -- if true, purges by the sample limit, otherwise purges references.
     */
    public void purgeSamples(boolean recursive)
    {
        // The flag selects exactly one of the two purges, never both.
        if(recursive)
            this.purgeLimit();
        else
            this.purgeReferences();
   }
   
    // Purge references of all samples.
    private void purgeReferences()
    {
        // Passes -1 for both finger and reference ID.
        this.purgeReferences(-1,-1);
    }
    
    // Purge references.
    private native void purgeReferences(int fingerID,int referenceID);

    private void purgeLimit()
    {
        this.purgeLimit(-1);
    }
        
    // Purge samples beyond the limit.
    private native void purgeLimit(int capacityLimit);

    /*
     * Returns list of finger IDs whose samples are complete
     * in the data set.
     */
    public int[] getFingersComplete()
    {
        return getFingersComplete(-1,-1);
    }

    /*
     * Returns list of finger IDs whose samples are in progress
     * in the data set.
     */
    public int[] getFingersInProgress()
    {
        return getFingersInProgress(-1,-1);
    }

    /*
     * Returns list of finger IDs whose samples are incomplete
     * in the data set.
     */
    public int[] getFingersIncomplete()
    {
        return getFingersIncomplete(-1,-1);
    }

    // Returns true if no finger is incomplete.
    public boolean isComplete()
    {
        // Only the incomplete list is consulted; the complete and in-progress lists play no part.
        return getFingersIncomplete().length == 0;
    }
    
  
    /*
     * Return a list of all fingers with at least one usable reference.
     */
    public int[] getUsableFingersPresent()
    {
        return getUsableFingersPresent(-1);
    }

    public native int[] getFingersComplete(int legacyParam1,int legacyParam2);
    public native int[] getFingersInProgress(int legacyParam1,int legacyParam2);
    public native int[] getFingersIncomplete(int legacyParam1,int legacyParam2);

    /*
     * @return a list of fingerIDs that have a usable reference.
     */
    public native int[] getUsableFingersPresent(int legacyParam1);

    // Print the reference state in a human readable form.
    public native String printReferenceState();
    
    // Sort the stored references.
    public native void sortReferences();

    static public native void setDefaultConsistencyThresholds(int crossfinger,int inter);
    
    /*
     * Set the cross-finger and inter-sample consistency thresholds of this instance.
     */
    public native void setConsistencyThresholds(int crossfinger,int inter);
    
    // return the default cross-finger threshold.
    static public native int getDefaultCrossFingerThreshold();
    
    // return the default inter-sample match threshold.
    static public native int getDefaultInterSampleThreshold();

    // return the cross-finger threshold of this instance.
    public native int getCrossFingerThreshold();
    
    /*
     * @return the inter-sample threshold of this instance.
     */
    public native int getInterSampleThreshold();

    /*
     * Remove samples of the specified finger ID.
     * 
     * @param fingerID to remove
     * @param sampleID to remove for the specified finger ID or
     * -1 to remove all samples of the finger.
     */
    public native void removeSamples(int fingerID, int sampleID);
    
    /*
     * Remove all samples of a finger.
     */
    public void removeSamples(int fingerID)
    {
        removeSamples(fingerID, -1);
    }
    
    public void clearSamples(int fingerID)
    {
        // Same effect as removeSamples(fingerID): every sample of the finger, sampleID -1.
        removeSamples(fingerID, -1);
    }
    
    // see checkReferenceConsistent
    private native boolean checkReferenceConsistent(FingerEnrollmentReference reference,List<Integer> matchSamples,List<Integer>matchFingers);

    /**
     * Result of checkReferenceConsistent. The getters return the live lists the native check
     * filled in.
     */
    static public class ReferenceConsistencyState implements FormattedObject
    {
       List<Integer> matchSamples = CollectionUtils.newList(new Integer[0]);
        
        List<Integer> matchFingers = CollectionUtils.newList(new Integer[0]);
        
        boolean consistent;
        
        boolean selfConsistent;

        public List<Integer> getMatchConflictSamples()
        {
            return this.matchSamples;
        }
        
        void setMatchSamples(List<Integer> matchSamples)
        {
            this.matchSamples = matchSamples;
        }
        
        public List<Integer> getMatchFingers()
        {
            return this.matchFingers;
        }
        
        void setMatchFingers(List<Integer> matchFingers)
        {
            this.matchFingers = matchFingers;
        }
        
        public boolean isConsistent()
        {
            return this.consistent;
        }
        
        public void setConsistent(Boolean matchResult)
        {
            this.consistent = matchResult;
        }
        
        public boolean isSelfConsistent()
        {
            return this.selfConsistent;
        }
        
        void setSelfConsistent(Boolean selfConsistent)
        {
            this.selfConsistent = selfConsistent;
        }
        
        @Override
        public String toString()
        {
            return ObjectFormatter.format(this);
        }

        @Override
        public void format(ObjectFormatter formatter)
        {
           formatter.printAttribute("Consistent",isConsistent());  
           formatter.printAttribute("Self Consistent",isSelfConsistent());  
           formatter.printAttribute("Conflict samples",getMatchConflictSamples());  
           // The attribute labels are output text, so changing them changes the formatted result.
           formatter.printAttribute("Confict fingers",getMatchFingers());  
        }
        

    }
    
    /*
     * Returns the consistency state and conflicting samples and fingers
     * for a reference vs. this enrollment.
     */
    public ReferenceConsistencyState checkReferenceConsistent(FingerEnrollmentReference reference)
    {
        ReferenceConsistencyState result = new ReferenceConsistencyState();
        
        // The native call fills the two result lists in place, so they must be the mutable lists
        // created with the state.
        result.selfConsistent = checkReferenceConsistent(reference,result.matchSamples,result.matchFingers);
        
        // Conflicting fingers alone make the state inconsistent. Conflicting samples do not,
        // unless the native call also reports not self-consistent.
        result.consistent = result.selfConsistent && result.matchFingers.size() == 0;
        
        return result;
    }
    
    /*
     * Remove samples in this subject that are inconsistent
     * with the specified reference.
     */
    public native void removeInconsistentDependencies(FingerEnrollmentReference reference);

    /**
     * Result of checkReferenceMatchValues. Finger scores are keyed by finger ID.
     */
    static public class ReferenceMatchValues implements FormattedObject
    {
        private boolean consistent;
        private boolean selfConsistent;
        private List<Integer>sampleMatchScores;
        private Map<Integer,Integer> fingerScoreMap;
       public boolean isConsistent()
       {
          return consistent;
       }
       public boolean isSelfConsistent()
       {
          return selfConsistent;
       }
       public List<Integer> getSampleMatchScores()
       {
          return sampleMatchScores;
       }
       public Map<Integer, Integer> getFingerScoreMap()
       {
          return fingerScoreMap;
       }
       @Override
       public String toString()
       {
          return ObjectFormatter.format(this);
       }

       @Override
       public void format(ObjectFormatter formatter)
       {
           formatter.printAttribute("Consistent",isConsistent());  
           formatter.printAttribute("Self Consistent",isSelfConsistent());  
           formatter.printAttribute("Sample Match scores",getSampleMatchScores());  
           formatter.printAttribute("Finger Match Scores",getFingerScoreMap());
       }
       
    }

     /*
      * Returns the match scores of the specified reference against the
      * samples and fingers of this subject.
      * @param reference Reference to check against the current enrollment.
      * @return the consistency and match scores.
      */

    public ReferenceMatchValues checkReferenceMatchValues(FingerEnrollmentReference reference)
    {
       ReferenceMatchValues result = new ReferenceMatchValues();
       
       Reference<Boolean> selfConsistentRef = Reference.create();
       result.sampleMatchScores = CollectionUtils.newList(new Integer[0]);
       List<Integer>fingerScores = CollectionUtils.newList(new Integer[0]);
       
       result.consistent = checkReferenceMatchValues(reference,selfConsistentRef,result.sampleMatchScores,fingerScores);
       result.selfConsistent = selfConsistentRef.get();
       result.fingerScoreMap = CollectionUtils.newMap();
       // The native score list is assumed to follow getFingersPresent order index by index. With
       // fingers [2,7] and scores [40,55], the map becomes {2=40, 7=55}. A shorter score list
       // throws IndexOutOfBoundsException.
       int [] fingersPresent = getFingersPresent();
       for(int ix = 0; ix < fingersPresent.length; ++ix)
       {
          result.fingerScoreMap.put(fingersPresent[ix],fingerScores.get(ix));
       }
       
       return result;
    }

    // Fills the sample and finger match scores of a reference against this enrollment.
    private native boolean checkReferenceMatchValues(FingerEnrollmentReference referenceUnderTest,Reference<Boolean> selfConsistent,List<Integer>sampleMatchScores,List<Integer>fingerScores);

    public native int getFingerSampleMatchInfo(int fingerID,List<Integer>sampleScores);


    public native int getSampleMatchInfo(List<Integer>sampleScores);
    
    /**
     * Fills the caller's map keyed by finger ID, using the same index alignment with
     * getFingersPresent as checkReferenceMatchValues.
     */
    public int getSampleMatchInfo(Map<Integer,Integer>  fingerScores)
    {
       List<Integer> fingerScoreList = new ArrayList<Integer>();
       int result = getSampleMatchInfo(fingerScoreList);
       int [] fingers = getFingersPresent();
       // The caller's map is emptied first, so entries from an earlier call do not survive.
       fingerScores.clear();
       for(int ix = 0;ix < fingers.length;++ix)
       {
          fingerScores.put(fingers[ix], fingerScoreList.get(ix));
       }
       return result;
    }

    @Override
    protected native void initHandle();
    @Override
    protected native void closeHandle();
    
   
    /**
     * Only fingers listed in legacyFingers are copied; a finger listed twice is added twice. Apart
     * from samples, only the subject ID is carried over.
     */
    public SubjectEnrollmentReference clone(int[] legacyFingers, boolean includeReferences, boolean includeImages)
    {
      SubjectEnrollmentReference  result = new SubjectEnrollmentReference(this.getSubjectID());
      for(int finger : legacyFingers)
      {
         // With images, every sample is cloned separately, and the per-sample clone honours
         // includeReferences.
         if(includeImages)
         {
            List<FingerEnrollmentReference> fingerRefs = this.getReferencesForFinger(finger);
            for(FingerEnrollmentReference fingerRef : fingerRefs)
            {
               FingerEnrollmentReference cloneRef = fingerRef.clone(includeReferences, includeImages);
               result.add(cloneRef);;
            }
         }
         else
         {
            // Without images, each finger gets one new reference holding its consolidated data.
            // With both flags false, the clone has no fingers.
            if(includeReferences)
            {
               FingerEnrollmentReference fingerRef = new FingerEnrollmentReference(finger);
               // One consolidated reference per finger.
               ReferenceDataItem refItem = this.getConsolidatedReference(finger);
               fingerRef.addReferenceData(refItem);
               result.add(fingerRef);
            }
         }
      }
       return result;
   }
    
    /**
     * See FingerEnrollmentReference.disposeImage()
     */
   public void disposeImages()
    {
       // Visits every sample of every present finger, each fetched through
       // getReferenceForFingerSample.
       for(int finger : getFingersPresent())
       {
          for(FingerEnrollmentReference fingerRef : getReferencesForFinger(finger))
          {
             fingerRef.disposeImage();
          }
       }
    }

   /**
    * Appends to the current target list without checking for duplicates. For example, [1,2] plus 6
    * gives [1,2,6].
    */
   public void addTargetFinger(int fingerNumber)
   {
      int [] fingers = getTargetFingers();
      int [] newValue = Arrays.copyOf(fingers,fingers.length + 1);
      newValue[fingers.length] = fingerNumber;
      setTargetFingers(newValue);
   }
}
