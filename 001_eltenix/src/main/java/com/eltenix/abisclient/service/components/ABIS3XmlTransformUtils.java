package com.eltenix.abisclient.service.components;

import com.eltenix.abisclient.matchengine.MatchResult;
import com.eltenix.abisclient.matchengine.MatchResult.MatchResultDetail;
import com.eltenix.abisclient.service.ABISOperation;
import com.eltenix.abisclient.service.ABISResponse;
import com.eltenix.abisclient.service.CompareResponse;
import com.eltenix.abisclient.service.MatchEngineResponse;
import com.eltenix.abisclient.service.VerifyResponse;
import com.eltenix.afis.jaxb.InspectInstanceScore;
import com.eltenix.afis.jaxb.InspectMatch;
import com.eltenix.afis.jaxb.InspectOperationResultType;
import com.eltenix.afis.jaxb.InspectOperationType;
import com.eltenix.afis.jaxb.InspectResponse;
import com.eltenix.platform.configuration.IROCTable;
import com.eltenix.platform.configuration.IROCTableSet;
import com.eltenix.platform.configuration.ROCTableEntry;
import com.eltenix.platform.configuration.ROCTableSet;
import com.eltenix.platform.utils.CollectionUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Transform 'external' InspectResponse & related classes into corresponding
 * internal XML representations for MatchEngineRequest/MatchEngineResposne etc.
 */
public class ABIS3XmlTransformUtils {
	/**
	 * Always true, so asMatchResult takes FAR/FRR from the ROC table for every match that has
	 * instances.
	 */
	private final static boolean UseROCTableOverride = true;
	private static boolean UseOSF = true;
	private static boolean RecomputeScore = true;
	private static String ROC_ALGORITHM = "biofinger";
	private static String ROC_VERSION = "700";

	public static boolean isUseROCTableOverride() {
		return UseROCTableOverride;
	}

	/**
	 * Loaded on the first getROCTableSet call and kept for the life of the class.
	 */
	private static IROCTableSet abis3RocTableSet;

	/**
	 * Selects how FAR/FRR are filled for instance scores. RAW leaves them as received.
	 */
	public enum InstanceScoreMode {
		RAW, // i.e, use where no transformation is performed
		LOG10_FAR, // use MatchResultDetail.EqivalentFAR instead
		COMPLETE
		// use both EquivalentFAR & EquivalentFRR
	};

	/**
	 * RAW by default, so checkFarFrr does nothing unless this is changed.
	 */
	static InstanceScoreMode instanceScoreMode = InstanceScoreMode.RAW;

	public static InstanceScoreMode getInstanceScoreMode() {
		return instanceScoreMode;
	}

	public static void setInstanceScoreMode(InstanceScoreMode instanceScoreMode) {
		ABIS3XmlTransformUtils.instanceScoreMode = instanceScoreMode;
	}

	static InstanceScoreMode matchScoreMode = InstanceScoreMode.LOG10_FAR;

	public static InstanceScoreMode getMatchScoreMode() {
		return matchScoreMode;
	}

	public static void setMatchScoreMode(InstanceScoreMode matchScoreMode) {
		ABIS3XmlTransformUtils.matchScoreMode = matchScoreMode;
	}

	/**
	 * The table set for ROC_ALGORITHM/ROC_VERSION is fetched once. Changing those fields after the
	 * first call has no effect.
	 */
	public static IROCTableSet getROCTableSet() {
		if (abis3RocTableSet == null) {
			abis3RocTableSet = ROCTableSet.getInstance(ROC_ALGORITHM,
					ROC_VERSION);
		}
		return abis3RocTableSet;
	}

	public static MatchEngineResponse asMatchEngineResponse(
			InspectResponse inspectResponse) {
		MatchEngineResponse response = new MatchEngineResponse();
		// operationName
		InspectOperationType inspectOp = inspectResponse.getRequest()
				.getOperation();
		ABISOperation operation = asABISOperation(inspectOp);
		response.setOperation(operation);
		// Query responses carry no biographic ID. Every other operation copies it from the request
		// subject.
		if (operation != ABISOperation.Query) {
			// i.e, biographicID does not apply to a Query operation
			String biographicId = inspectResponse.getRequest() // inspectRequest
					.getSubject() // subject
					.getBiographicId(); // external ID. Map to BiographicID
			response.setBiographicID(biographicId);
		}

		InspectOperationResultType inspectResult = inspectResponse
				.getOperationResult();

		// allow all error types to pass-through intact
		response.setOperationResult(inspectResult.toString());

		List<MatchResult> matchResults = asMatchResults(inspectResponse
				.getMatches().getMatch());
		response.setMatchResults(matchResults);

		return response;
	}

	/**
	 * retrieve the VerifyResponse representation for the corresponding
	 * InspectResponse.
	 * 
	 * @param inspectResponse
	 * @return
	 */
	public static VerifyResponse asVerifyResponse(
			InspectResponse inspectResponse) {
		VerifyResponse response = new VerifyResponse();
		// operationName
		InspectOperationType inspectOp = inspectResponse.getRequest()
				.getOperation();
		ABISOperation operation = asABISOperation(inspectOp);
		response.setOperation(operation);

		// always assert that subject-id1 must exist for a
		// verify-operation/response..
		String biographicId = inspectResponse.getRequest() // inspectRequest
				.getSubject() // subject
				.getBiographicId(); // subjec-id1
		response.setBiographicID(biographicId); // set subject-UID1

		List<MatchResult> matchResults = asMatchResults(inspectResponse
				.getMatches().getMatch());

		// verify-response will have one and only one of them....
		MatchResult matchResult = matchResults.get(0);
		response.setMatchResult(matchResult);
		return response;
	}

	/**
	 * retrieve the CompareResponse representation for the corresponding
	 * InspectResponse.
	 * 
	 * @param inspectResponse
	 * @return
	 */
	public static CompareResponse asCompareResponse(
			InspectResponse inspectResponse) {
		CompareResponse response = new CompareResponse();
		// operationName
		InspectOperationType inspectOp = inspectResponse.getRequest()
				.getOperation();
		ABISOperation operation = asABISOperation(inspectOp);
		response.setOperation(operation);

		// always assert that subject-id1 & subject-id2 must exist for a
		// compare-operation/response..
		String biographicId = inspectResponse.getRequest() // inspectRequest
				.getSubject() // subject
				.getBiographicId(); // subjec-id1
		// for compare-responses..
		String biographicId2 = inspectResponse.getRequest() // inspectRequest
				.getSubject() // subject
				.getBiographicId2(); // subjec-id2

		response.setBiographicID(biographicId); // set primary subject ID
		response.setBiographicID2(biographicId2); // set secondary subject ID

		List<MatchResult> matchResults = asMatchResults(inspectResponse
				.getMatches().getMatch());

		// compare-response will have one and only one of them....
		MatchResult matchResult = matchResults.get(0);
		response.setMatchResult(matchResult);
		return response;
	}

	/**
	 * return correct internal XML Representation for the corresponding
	 * ExternalResponse.
	 * 
	 * @param inspectResponse
	 * @return
	 */
	public static ABISResponse asABISResponse(InspectResponse inspectResponse) {
		ABISResponse result = null;
		ABISOperation operation = asABISOperation(inspectResponse.getRequest()
				.getOperation());

		// Any operation other than Insert, Query or Verify yields null.
		switch (operation) {
		case Insert:
		case Query:
			result = asMatchEngineResponse(inspectResponse);
			break;

		case Verify:
			result = asVerifyResponse(inspectResponse);
			break;

		default:
			break;
		}

		return result;
	}

	/**
	 * transform inspect-operationTyoe value to internal XML representation of
	 * ABISOperation.. Simple string interpretation.
	 * 
	 * @param inspectOp
	 * @return
	 */
	public static ABISOperation asABISOperation(InspectOperationType inspectOp) {
		// Relies on the external operation's toString text being a name that
		// ABISOperation.parseValue accepts.
		return ABISOperation.parseValue(inspectOp.toString());
	}

	/**
	 * converting <match> elements to internal MatchResult objects
	 * 
	 * @param matchList
	 * @return
	 */
	public static List<MatchResult> asMatchResults(List<InspectMatch> matchList) {
		List<MatchResult> matchResults = CollectionUtils
				.<MatchResult> newList();

		MatchResult result;
		for (InspectMatch match : matchList) {
			result = asMatchResult(match);
			matchResults.add(result);
		}

		return matchResults;
	}

	/**
	 * converting <match> element to internal MatchResult object
	 * 
	 * @param match
	 * @return
	 */
	public static MatchResult asMatchResult(InspectMatch match) {
		double far = match.getEquivalentFAR();
		double frr = match.getEquivalentFRR();
		double score = match.getScore();

		// Starts as the number of received instance scores. It is replaced below when the score is
		// recomputed.
		int instanceCount = match.getInstanceScores().getInstanceScore().size(); // aka
																				// zcount
																				// (score_count
																				// match)
		MatchResult result = new MatchResult();
		result.setSubjectID(match.getBiographicId());

		// set instance-level-match-details.
		List<MatchResultDetail> matchDetails = asMatchResultDetails(match
				.getInstanceScores().getInstanceScore());

		result.setMatchDetails(matchDetails);

		// With UseOSF, recomputeScore replaces the contents of matchDetails with only the kept
		// instances. instanceCount is therefore read after the call. It can become 0 when no
		// instance lowers the FAR.
		if (matchDetails.size() > 0 && RecomputeScore) {
			score = recomputeScore(matchDetails);
			instanceCount = matchDetails.size();
		}

		// look up FAR/FRR for the score and instance count in the ROC table
		if (instanceCount == 0) {
			// no finger kept: the no-match result
			score = 0;
			far = 1.0;
		} else if (isUseROCTableOverride()) {
			IROCTableSet rocTableSet = getROCTableSet();
			// The table is chosen by how many instances make up the score, then indexed by that
			// score.
			ROCTableEntry entry = rocTableSet.getROCTable(instanceCount, 1)
					.getROCTableEntry(score);
			far = entry.getFAR();
			frr = entry.getFRR();
		}

		result.setMatchScore(score);
		result.setInstanceCount(instanceCount);
		return result;
	}

	private static double recomputeScore(List<MatchResultDetail> matchDetails) {
		// UseOSF is true, so the ranked-subset fusion is used rather than the plain mean.
		return UseOSF ? recomputeScoreOSF(matchDetails)
				: recomputeScorePD(matchDetails);
	}

	/**
	 * Plain mean of all instance scores. The caller guarantees the list is not empty.
	 */
	private static double recomputeScorePD(List<MatchResultDetail> matchDetails) {
		double total = 0;
		for (MatchResultDetail instance : matchDetails) {
			total += instance.getScore();
		}

		double result = total / matchDetails.size();

		return result;
	}

	/**
	 * Sorts instances best-first and takes the running mean of the top k. It keeps growing k while
	 * the FAR for k instances keeps dropping and stops at the first k that does not improve.
	 * Example: scores 90, 80, 20 give means 90, 85 and about 63.3. Each mean is looked up in the
	 * table for 1, 2 and 3 instances. Returns 0 if even the top instance gives FAR >= 1.
	 */
	private static double recomputeScoreOSF(List<MatchResultDetail> matchDetails) {
		IROCTableSet rocTableSet = getROCTableSet();
		List<MatchResultDetail> osfDetails = CollectionUtils
				.<MatchResultDetail> newList();

		double bestScore = 0;
		double bestFar = 1;

		double total = 0;
		int count = 0;

		// Sorts the caller's list in place, descending by score.
		Collections.sort(matchDetails, new InstanceRankComparator(true));

		for (MatchResultDetail instance : matchDetails) {
			count++;
			total += instance.getScore();
			double score = total / count;
			double farScore = rocTableSet.getROCTable(count, 1).getFAR(score);
			if (farScore < bestFar) {
				// this data-point is better !
				bestFar = farScore;
				bestScore = score;

				osfDetails.add(instance);
			} else
				break;

		}

		// replace matchDetails with 'better' responses.
		Collections.sort(osfDetails, new InstanceIndexComparator());

		// Overwrites the caller's list, which is how asMatchResult sees the reduced instance set.
		matchDetails.clear();
		matchDetails.addAll(osfDetails);

		return bestScore;
	}

	static class InstanceRankComparator implements
			Comparator<MatchResultDetail> {

		boolean flgReverse = false;

		InstanceRankComparator() {
			this(false);
		}

		/**
		 * true gives descending score order.
		 */
		InstanceRankComparator(boolean flgReverse) {
			this.flgReverse = flgReverse;
		}

		/**
		 * natural or descending order
		 * 
		 * @param index0
		 * @param index1
		 * @return
		 */
		public int compare(MatchResultDetail index0, MatchResultDetail index1) {

			Double f0 = index0.getScore();
			double f1 = index1.getScore();
			int result = f0.compareTo(f1);

			return flgReverse ? -result : result;
		}
	}

	static class InstanceIndexComparator implements
			Comparator<MatchResultDetail> {
		// ascending order of the first instance index
		public int compare(MatchResultDetail index0, MatchResultDetail index1) {
			return new Integer(index0.getIndex1())
					.compareTo(index1.getIndex1());
		}
	}

	/**
	 * converting <instance-score> elements to internal MatchResultDetail
	 * objects
	 * 
	 * @param instanceScores
	 * @return
	 */
	public static List<MatchResultDetail> asMatchResultDetails(
			List<InspectInstanceScore> instanceScores) {
		List<MatchResultDetail> matchDetails = CollectionUtils
				.<MatchResultDetail> newList();

		MatchResultDetail matchDetail;

		for (InspectInstanceScore instanceScore : instanceScores) {
			matchDetail = asMatchResultDetail(instanceScore);
			matchDetails.add(matchDetail);
		}

		return matchDetails;
	}

	private static MatchResultDetail asMatchResultDetail(
			InspectInstanceScore instanceScore) {
		MatchResultDetail matchDetail = new MatchResultDetail();

		checkFarFrr(instanceScore);

		// set index and score
		int finger1 = instanceScore.getInstanceId();
		int finger2 = instanceScore.getMatchInstanceId();
		double score = instanceScore.getScore();

		matchDetail.setIndex1(finger1);
		matchDetail.setIndex2(finger2);

		matchDetail.setScore(score);

		return matchDetail;
	}

	private static void checkFarFrr(InspectInstanceScore instance) {
		if (getInstanceScoreMode() == InstanceScoreMode.RAW)
			// nothing to populate in RAW mode
			return;

		// Only fills values that are missing. It writes into the received instance score, not into
		// the MatchResultDetail built from it.
		if (instance.getEquivalentFAR() == null) {
			// fetch from the ROC table and populate.
			double rawScore = instance.getScore();
			IROCTableSet rocTableSet = getROCTableSet();
			if (rocTableSet != null) {
				// Single-instance table, since each instance score stands alone.
				IROCTable rocTable = getROCTableSet().getROCTable(1, 1);
				ROCTableEntry rocEntry = rocTable.getROCTableEntry(rawScore);
				instance.setEquivalentFAR(rocEntry.getFAR());
				instance.setEquivalentFRR(rocEntry.getFRR());
			}
		}
	}
}
