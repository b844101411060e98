/*
 * Recomputes a match's score from its per-instance scores and maps the result through ROC tables
 * to an equivalent FAR. correctMatchScores drives the flow: recomputeRawScore averages the
 * instance scores, either plainly or with the OSF pass. The OSF pass sorts the instances by score
 * and trims the match's own instance list to the prefix that keeps lowering the FAR. The ROC table
 * for the retained instance count then gives the FAR, and the global matchScoreMode decides
 * whether the stored score is its log10 score or the raw average. Both the mode and the OSF
 * default are static, so changing them affects every caller.
 */
package com.eltenix.afis.jaxb.utils;

import com.eltenix.afis.jaxb.InspectInstanceScore;
import com.eltenix.afis.jaxb.InspectMatch;
import com.eltenix.platform.configuration.IROCTable;
import com.eltenix.platform.configuration.IROCTableSet;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.JAXBMarshallUtils;
import com.eltenix.platform.utils.MathUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InspectMatches {
    static Logger logger = LoggerFactory.getLogger(InspectMatches.class);
    /**
     * Chooses the OSF pass for the one-argument correctMatchScores.
     */
    public static boolean DefaultUseOSF = true;
    /**
     * LOG10_FAR stores the log10 score of the FAR as the match score; any other mode keeps the raw
     * average.
     */
    public static InstanceScoreMode matchScoreMode = InstanceScoreMode.LOG10_FAR;

    public static InstanceScoreMode getMatchScoreMode() {
        return matchScoreMode;
    }

    public static void setMatchScoreMode(
            InstanceScoreMode matchScoreMode) {
        InspectMatches.matchScoreMode = matchScoreMode;
    }

    public static IROCTableSet getROCTableSet() {
        return InspectJAXBUtils.getROCTableSet();
    }

    public static boolean correctMatchScores(InspectMatch match) {
        return correctMatchScores(match, DefaultUseOSF);
    }

    /**
     * Returns true only when the FAR or the score was rewritten. It returns false on lookup
     * failures, on an already corrected match, and on a match without instance scores, which gets
     * score 0 and FAR 1 but is not flagged as corrected.
     */
    public static boolean correctMatchScores(InspectMatch match, boolean useOSF) {
        IROCTableSet rocTableSet = getROCTableSet();
        if (rocTableSet == null) {
            logger.error("Failure to access ROC TableSet");
            return false;
        }
        // in the case that the score is 0, the far needs to be set to 1.00
        if (match.getScore() == 0 && match.getEquivalentFAR() != 1.0) {
            logger.warn("Fixing uncorrected FAR for score 0");
            match.setEquivalentFAR(1.0);
        }
        boolean changeStatus = false;
        if (!match.isScoreCorrected()) {
            if (!InspectJAXBUtils.hasInstanceScores(match)) {
                match.setScore(0.0);
                match.setEquivalentFAR(1.0);
            } else {
                double originalScore = match.getScore();
                // With OSF this also trims the match's instance list, so nFingers below counts
                // only the retained instances.
                double rawScore = recomputeRawScore(match, useOSF);
                int nFingers = match.getInstanceScores().getInstanceScore().size();
                if (nFingers < 1 || nFingers > 10) {
                    logger.warn("Invalid number of finger scores {}", nFingers);
                    return false;
                }
                // The table is chosen by instance count, which is why only counts from 1 to 10 get
                // this far.
                IROCTable rocTable = rocTableSet.getROCTable(nFingers, 1);
                if (rocTable == null) {
                    logger.error("No ROC table located for {}", nFingers);
                    return false;
                }
                double farScore = rocTable.getFAR(rawScore);
                if (farScore != match.getEquivalentFAR()) {
                    match.setEquivalentFAR(farScore);
                    changeStatus = true;
                }
                // In LOG10_FAR mode the score is rewritten and reported as changed even when the
                // value is the same.
                if (getMatchScoreMode() == InstanceScoreMode.LOG10_FAR) {
                    double log10Score = MathUtils.getLog10Score(farScore);
                    match.setScore(log10Score);
                    changeStatus = true;
                } else if (rawScore != originalScore) {
                    match.setScore((rawScore));
                    changeStatus = true;
                }
                // Set only on the successful path, so an early return leaves the match uncorrected
                // for a later call.
                match.setScoreCorrected(true);
            }
        }
        return changeStatus;
    }

    public static int getInstanceCount(InspectMatch match) {
        int result;
        if (!InspectJAXBUtils.hasInstanceScores(match)) {
            result = 0;
        } else {
            result = match.getInstanceScores().getInstanceScore().size();
        }
        return result;
    }

    /**
     * Reads the instance list without a null check, so callers must first make sure instance
     * scores exist.
     */
    public static double recomputeRawScore(InspectMatch match, boolean osf) {
        List<InspectInstanceScore> matchDetails = match.getInstanceScores().getInstanceScore();
        boolean debug = logger.isTraceEnabled();
        double rawScore = -1, optimizedScore;
        if (osf) {
            if (debug) {
                rawScore = recomputeScoreStandard(matchDetails);
            }
            if (logger.isTraceEnabled()) {
                logger.trace("Recompute score for {}",
                        JAXBMarshallUtils.marshallXML(match, false));
            }
            optimizedScore = recomputeScoreOSF(matchDetails);
            rawScore = optimizedScore;
        } else {
            rawScore = recomputeScoreStandard(matchDetails);
        }
        return rawScore;
    }

    /**
     * Plain mean of the instance scores; an empty list yields NaN from 0.0 divided by 0.
     */
    private static double recomputeScoreStandard(List<InspectInstanceScore> matchDetails) {
        double score = 0.0;

        for (InspectInstanceScore instance : matchDetails) {
            score += instance.getScore();
        }
        score = score / matchDetails.size();
        return score;
    }

    /**
     * Adds instances from the highest score down, recomputing the running mean and its FAR from
     * the ROC table for that count, and stops at the first count whose FAR is not below the best
     * so far. For example, scores 50, 40 and 10 give means 50, 45 and 33.3. If the FAR for 45 with
     * two instances beats the FAR for 50 with one, but the FAR for 33.3 with three does not, two
     * instances remain and 45 is returned.
     */
    public static double recomputeScoreOSF(List<InspectInstanceScore> matchDetails) {
        IROCTableSet rocTableSet = getROCTableSet();
        List<InspectInstanceScore> osfDetails = CollectionUtils
                .newList();
        double lastScore = 0;
        double lastFar = 1.0;
        double score = 0.0;
        int instanceCount = 0;
        // Reverse rank order puts the highest scores first; this sorts the caller's list in place.
        Collections.sort(matchDetails, new InstanceRankComparator(true));
        logger.trace("Recompute score with {}/{}", InspectJAXBUtils.getRocAlgorithm(),
                InspectJAXBUtils.getRocVersion());
        for (InspectInstanceScore instance : matchDetails) {
            instanceCount++;
            score += instance.getScore();
            double resultScore = score / instanceCount;
            IROCTable rocTable = rocTableSet.getROCTable(instanceCount, 1);
            double farScore = rocTable.getFAR(resultScore);
            logger.trace("[{}] score={} , farScore={}", instanceCount, resultScore,
                    farScore);
            if (farScore < lastFar) {
                logger.trace("Continue with far score {} {}",
                        MathUtils.getLog10Score(farScore), farScore);
                lastFar = farScore;
                lastScore = resultScore;
                osfDetails.add(instance);
            } else {
                logger.trace("Exit on count {} with bestFar {}/{}", instanceCount,
                        MathUtils.getLog10Score(lastFar), lastFar);
                break;
            }
        }
        // Happens when the first FAR is not below 1.0; then every instance is kept and 0 is
        // returned.
        if (osfDetails.isEmpty()) {
            osfDetails.addAll(matchDetails);
        }
        // Restores instance id order for the kept instances.
        Collections.sort(osfDetails, new InstanceIndexComparator());
        // Replaces the list contents in place, which is how the trimming reaches the match.
        matchDetails.clear();
        matchDetails.addAll(osfDetails);
        return lastScore;
    }

    /**
     * Orders by score ascending, or descending when flgReverse is set.
     */
    public static class InstanceRankComparator implements
            Comparator<InspectInstanceScore> {
        boolean flgReverse = false;

        InstanceRankComparator() {
            this(false);
        }

        InstanceRankComparator(boolean flgReverse) {
            this.flgReverse = flgReverse;
        }

        @Override
        public int compare(InspectInstanceScore arg0, InspectInstanceScore arg1) {
            Double score0 = arg0.getScore();
            int result = score0.compareTo(arg1.getScore());
            return flgReverse ? -result : result;
        }
    }

    /**
     * Orders by instance id ascending.
     */
    public static class InstanceIndexComparator implements
            Comparator<InspectInstanceScore> {
        @Override
        public int compare(InspectInstanceScore arg0, InspectInstanceScore arg1) {
            return Integer.valueOf(arg0.getInstanceId()).compareTo(arg1.getInstanceId());
        }
    }
}
