/*
 * Encodes finger indices as bit masks and converts between the Inspect JAXB request and response
 * types and the client's own image sets, enrollment references and match results. An export
 * request carries one reference per finger. The matching response is built from that request plus
 * an ImageWrapperSet, which adds one image per finger. Verify and error responses reuse
 * asRequestReference, so every response echoes the request's operation, id and biographic ids. The
 * bit helpers underpin computeInstanceID and parseInstanceID, which map between finger lists and a
 * single int mask.
 */
package com.eltenix.abisclient.service.entity;

import com.eltenix.abisclient.ImageBlob;
import com.eltenix.abisclient.ImageData;
import com.eltenix.abisclient.ext.ImageWrapperSet;
import com.eltenix.abisclient.matchengine.MatchResult;
import com.eltenix.abisclient.service.CoreRestServiceUtils;
import com.eltenix.abisclient.transport.FingerEnrollmentReference;
import com.eltenix.abisclient.transport.SubjectEnrollmentReference;
import com.eltenix.afis.jaxb.InspectEnrolment;
import com.eltenix.afis.jaxb.InspectFormatType;
import com.eltenix.afis.jaxb.InspectImage;
import com.eltenix.afis.jaxb.InspectInstanceScore;
import com.eltenix.afis.jaxb.InspectMatch;
import com.eltenix.afis.jaxb.InspectOperationResultType;
import com.eltenix.afis.jaxb.InspectOperationType;
import com.eltenix.afis.jaxb.InspectReference;
import com.eltenix.afis.jaxb.InspectRequest;
import com.eltenix.afis.jaxb.InspectRequestReference;
import com.eltenix.afis.jaxb.InspectResponse;
import com.eltenix.afis.jaxb.InspectSubject;
import com.eltenix.afis.jaxb.InspectSubjectReference;
import com.eltenix.platform.utils.ArrayIterator;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.MathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestEntityUtils extends CoreRestServiceUtils {



  public static int setBit(int value, final int bitIndex) {
    return value | getFlag(bitIndex);
  }

  public static boolean isBitSet(int value, final int bitIndex) {
    return (value & getFlag(bitIndex)) != 0;
  }
  public static int getFlag(final int bitIndex) {
    // Java uses only the low five bits of a shift count, so index 32 gives the same flag as 0, and
    // -1 gives bit 31 (Integer.MIN_VALUE).
    return 1 << bitIndex;
  }

  // Finger indices are 1-based: finger n is held in bit n - 1
  public static int setFingerIndex(int value, int fingerIndex) {
    // Finger 3 sets bit 2 (value 4); finger 0 would map to index -1 and so to bit 31.
    return setBit(value, fingerIndex - 1);
  }

  public static boolean hasFingerIndex(int value, int fingerIndex) {
    return isBitSet(value, fingerIndex - 1);
  }

  public static int computeInstanceID(int[] fingers) {
    return computeInstanceID(new ArrayIterator(fingers));
  }

  /**
   * ORs each finger's bit into a mask: {1, 3} gives 1 | 4 = 5. Repeated fingers leave the mask
   * unchanged, and an empty input gives 0.
   */
  public static int computeInstanceID(Iterable<? extends Number> indices) {
    int instanceID = 0;
    for (Number value : indices) {
      instanceID = setFingerIndex(instanceID, value.intValue());
    }
    return instanceID;
  }

  /**
   * Lists the finger indices (1 to 10) whose bits are set in the instance ID.
   */
  public static int[] parseInstanceID(int instanceID) {
    List<Integer> indices = new ArrayList<>();
    // Only bits 0 to 9 are checked, so higher bits are dropped and the result is ascending, e.g. 5
    // gives [1, 3].
    for (int ix = 1; ix <= 10; ix++) {
      if (hasFingerIndex(instanceID, ix)) {
        indices.add(ix);
      }
    }

    int[] values = new int[indices.size()];
    for (int ix = 0; ix < values.length; ix++) {
      values[ix] = indices.get(ix);
    }

    return values;
  }


  /**
   * Builds an EXPORT request with one reference per finger, storing the plain finger number as the
   * instance id rather than a mask. Repeated fingers give repeated references, and no request id
   * is set.
   */
  public static InspectRequest createImageExportRequest(String biographicId,
    int[] fingers) {
    computeInstanceID(fingers);
    InspectRequest request = new InspectRequest();
    request.setOperation(InspectOperationType.EXPORT);

    InspectSubject subject = new InspectSubject();
    subject.setBiographicId(biographicId);
    InspectEnrolment enrolment = new InspectEnrolment();
    InspectEnrolment.References references = new InspectEnrolment.References();
    for (int finger : fingers) {
      InspectReference ref = new InspectReference();
      ref.setInstanceId(finger);
      references.getReference().add(ref);
    }
    enrolment.setReferences(references);
    subject.setEnrolment(enrolment);

    request.setSubject(subject);
    return request;

  }

  public static List<InspectReference> getReferences(InspectRequest inspectRequest) {
    // Expects subject, enrolment and references all present, as createImageExportRequest builds
    // them; a missing level throws NullPointerException.
    return inspectRequest.getSubject().getEnrolment().getReferences()
      .getReference();
  }

  public static int[] getFingers(InspectRequest inspectRequest) {
    List<InspectReference> references = getReferences(inspectRequest);
    int nFingers = references.size();
    int[] result = new int[nFingers];
    for (int ix = 0; ix < nFingers; ix++) {
      InspectReference ref = references.get(ix);
      int finger = ref.getInstanceId();
      result[ix] = finger;
    }
    return result;
  }

  /**
   * Turns a request's per-finger instance ids back into a mask: a request for fingers {2, 5} gives
   * 2 | 16 = 18.
   */
  public static int getFingersIndex(InspectRequest inspectRequest) {
    int[] fingers = getFingers(inspectRequest);
    int result = computeInstanceID(fingers);
    return result;
  }



  /**
   * The response reuses the request's own subject object and replaces its enrolment, so after this
   * call the request also holds the image enrolment. The enrolment id is always "0".
   */
  public static InspectResponse createImageExportResponse(
    InspectRequest request, ImageWrapperSet imageMap) {
    InspectResponse response = new InspectResponse();
    InspectSubject subject = request.getSubject();
    String enrolId = "0";
    InspectEnrolment enrolment = createInspectEnrolment(enrolId, imageMap);

    InspectRequestReference inspectRef = asRequestReference(request);

    subject.setEnrolment(enrolment);
    response.setRequest(inspectRef);
    response.setSubject(subject);
    return response;
  }

  public static InspectRequestReference asRequestReference(
    InspectRequest request) {
    InspectRequestReference result = new InspectRequestReference();
    result.setOperation(request.getOperation());
    result.setRequestId(request.getRequestId());
    InspectSubjectReference subjectRef = asSubjectReference(request
      .getSubject());
    result.setSubject(subjectRef);

    return result;
  }

  private static InspectSubjectReference asSubjectReference(
    InspectSubject subject) {
    InspectSubjectReference result = new InspectSubjectReference();
    result.setBiographicId(subject.getBiographicId());
    result.setBiographicId2(subject.getBiographicId2());

    return result;
  }

  private static InspectEnrolment createInspectEnrolment(String enrolmentId,
    ImageWrapperSet imageMap) {
    InspectEnrolment enrolment = new InspectEnrolment();
    enrolment.setEnrolmentId(enrolmentId);

    InspectEnrolment.References references = asInspectReferences(imageMap);
    enrolment.setReferences(references);


    return enrolment;
  }

  private static InspectEnrolment.References asInspectReferences(ImageWrapperSet imageMap) {
    InspectEnrolment.References result = new InspectEnrolment.References();
    List<InspectReference> refList = result.getReference();
    
    // Adds one reference per map entry, in the set's iteration order, and looks up each finger's
    // resolution separately.
    for (Map.Entry<Integer, ImageBlob> entry: imageMap.entrySet()) {
      int finger = entry.getKey();
      ImageBlob imageBlob = entry.getValue();
      
      int resolution = imageMap.getResolution(finger);
      InspectReference inspectRef = asInspectReference(finger, imageBlob, resolution);
      refList.add(inspectRef);
    }
    
    return result;
  }

  private static InspectReference asInspectReference(int fingerId, ImageBlob value, int resolution) {
    InspectReference result = new InspectReference();
    result.setInstanceId(fingerId);

    InspectReference.Images images = new InspectReference.Images();
    result.setImages(images);
    List<InspectImage> imageList = result.getImages().getImage();
    // Each reference carries exactly one image, and its resolution is set after the image is
    // built.
    InspectImage image = asInspectImage(fingerId, value.getImageFormat(), value.getImageEncoding());
    image.setResolution(resolution);
    imageList.add(image);

    return result;
  }

  private static InspectImage asInspectImage(int fingerId, String imageFormat,
    byte[] imageEncoding) {
    InspectImage result = new InspectImage();

    // The format string must be one that InspectFormatType.fromValue accepts.
    result.setFormat(InspectFormatType.fromValue(imageFormat));
    result.setValue(imageEncoding);
    return result;
  }

  /**
   * The error response holds only the echoed request reference and the result, with no subject or
   * matches.
   */
  public static InspectResponse createErrorResponse(InspectRequest request,
      InspectOperationResultType operationResult) {
    
    InspectResponse result = new InspectResponse();

    InspectRequestReference inspectRef = asRequestReference(request);

    result.setRequest(inspectRef);

    result.setOperationResult(operationResult);
    
    return result;
  }

  public static SubjectEnrollmentReference asSubjectEnrollmentReference(
    String biographicId, ImageWrapperSet imageSet) {
    SubjectEnrollmentReference result = new SubjectEnrollmentReference();
    result.setSubjectID(biographicId);
    // Each map entry becomes one finger reference holding one image with its encoding, format and
    // resolution.
    for (Map.Entry<Integer, ImageBlob> entry: imageSet.entrySet()) {
      int finger = entry.getKey();
      ImageBlob blob = entry.getValue();
      int resolution = imageSet.getResolution(finger);
      FingerEnrollmentReference fingerRef = new FingerEnrollmentReference(entry.getKey(), false);
      fingerRef.addImage(blob.getImageEncoding(), blob.getImageFormat(), resolution);
      result.add(fingerRef);
    }

    return result;
  }

  /**
   * Resolution of the first image in the response, or 500 when it is missing.
   */
  public static int getImageResolution(InspectResponse response) {
    int resolution = 500;
    // Only the first image of the first reference is read. Catching every exception covers a
    // missing subject, enrolment or references as well as empty lists, and all of these fall back
    // to 500.
    try {
      InspectEnrolment.References refs = response.getSubject().getEnrolment()
          .getReferences();
      InspectReference inspectRef = refs.getReference().get(0);

      InspectImage image = inspectRef.getImages().getImage().get(0);
      resolution = image.getResolution() == null ? 500 : image.getResolution();
    } catch (Exception e) {
      resolution = 500;
    }
    
    return resolution;
  }

  public static List<ImageData> getImages(SubjectEnrollmentReference enrolRef) {
    List<ImageData> result = CollectionUtils.newList();
    // Takes sample 0 for each present finger, giving one ImageData per finger.
    for (int finger: enrolRef.getFingersPresent()) {
      FingerEnrollmentReference fingerRef = enrolRef.getReferenceForFingerSample(finger, 0);
      ImageData image = fingerRef.getImageData();
      result.add(image);
    }
    return result;
  }
  
  /**
   * The response subject is a new object that holds only the request's biographic id, and it
   * carries exactly one match, made from the whole MatchResult.
   */
  public static InspectResponse createVerifyResponse(InspectRequest request,
      MatchResult result, InspectOperationResultType opResult) {
    
    String biographicId = request.getSubject().getBiographicId();
    
    InspectResponse response = new InspectResponse();

    InspectRequestReference inspectRef = asRequestReference(request);

    response.setRequest(inspectRef);

    InspectSubject subject = new InspectSubject();

    subject.setBiographicId(biographicId);

    response.setSubject(subject);

    InspectResponse.Matches matches = asInspectMatches(result, biographicId);
    
    response.setMatches(matches);
  
    response.setOperationResult(opResult);
    
    return response;
  }

  private static InspectResponse.Matches asInspectMatches(MatchResult matchResult,
      String biographicId) {
    InspectResponse.Matches result = new InspectResponse.Matches();
    
    InspectMatch inspectMatch = asInspectMatch(matchResult, biographicId);
    
    result.getMatch().add(inspectMatch);
    return result;
  }

  private static InspectMatch asInspectMatch(MatchResult matchResult,
      String biographicId) {
    InspectMatch result = new InspectMatch();
    result.setBiographicId(biographicId);
    result.setScore(matchResult.getMatchScore());
    // The match-level FAR is derived from the overall score by MathUtils.getLog10ScoreInverse,
    // whereas per-instance scores get no derived rates.
    double equivalentFar = MathUtils.getLog10ScoreInverse(matchResult.getMatchScore());
    result.setEquivalentFAR(equivalentFar);
    
    InspectMatch.InstanceScores fingerScores =  asInstanceScores(matchResult.getMatchDetails());
    result.setInstanceScores(fingerScores);
    
    return result;
  }

  private static InspectMatch.InstanceScores asInstanceScores(List<MatchResult.MatchResultDetail> matchDetails) {
    InspectMatch.InstanceScores result = new InspectMatch.InstanceScores();
    
    List<InspectInstanceScore> scoreList = result.getInstanceScore();
    asInstanceScoreList(matchDetails, scoreList);
    
    return result;
  }

  private static void asInstanceScoreList(List<MatchResult.MatchResultDetail> matchDetails,
      List<InspectInstanceScore> instanceScores) {
    // Adds one instance score per match detail, in list order; an empty detail list leaves
    // InstanceScores present but empty.
    for (MatchResult.MatchResultDetail matchDetail: matchDetails) {
      InspectInstanceScore instanceScore = asInstanceScore(matchDetail);
      instanceScores.add(instanceScore);
    }
    
  }

  private static InspectInstanceScore asInstanceScore(
      MatchResult.MatchResultDetail matchDetail) {
    InspectInstanceScore result = new InspectInstanceScore();
    result.setScore(matchDetail.getScore());

    // index1 is stored as the probe's instance id and index2 as the matched instance id.
    result.setInstanceId(matchDetail.getIndex1());

    result.setMatchInstanceId(matchDetail.getIndex2());
    
    // Per-instance FAR and FRR are always 0.0; only the overall match gets a derived FAR.
    result.setEquivalentFAR(0.0);
    
    result.setEquivalentFRR(0.0);
    return result;
  }

  /**
   * Leaves the match scores unchanged.
   */
  public static void transformMatchScores(InspectResponse result) {
    
  }


}
