/*
 * Static helpers for building and reading Inspect JAXB request objects, with process-wide settings
 * held in static fields. A static initialiser fills two registries: format aliases mapping to
 * InspectFormatType, and algorithm ids mapping to InspectAlgorithmIdType. The conversion methods
 * consult these registries before falling back to enum parsing. Other helpers walk request →
 * subject → enrolment → references → images to pull out per-finger image bytes and instance ids.
 * The rest build images, templates, portraits and scan strings, and getROCTableSet loads a table
 * set on first use for the configured algorithm and version.
 */
package com.eltenix.afis.jaxb.utils;

import com.eltenix.abis.commons.ImageDifferenceMap;
import com.eltenix.abis.commons.RequestImageMap;
import com.eltenix.afis.jaxb.InspectAlgorithmIdType;
import com.eltenix.afis.jaxb.InspectEnrolment;
import com.eltenix.afis.jaxb.InspectFormatType;
import com.eltenix.afis.jaxb.InspectImage;
import com.eltenix.afis.jaxb.InspectMatch;
import com.eltenix.afis.jaxb.InspectMatchModeType;
import com.eltenix.afis.jaxb.InspectModalityType;
import com.eltenix.afis.jaxb.InspectPortraitImage;
import com.eltenix.afis.jaxb.InspectReference;
import com.eltenix.afis.jaxb.InspectRequest;
import com.eltenix.afis.jaxb.InspectSubject;
import com.eltenix.afis.jaxb.InspectTemplate;
import com.eltenix.platform.configuration.IROCTableSet;
import com.eltenix.platform.configuration.ROCTableSet;
import com.eltenix.platform.lamda.LambdaUtils;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.ImageUtils;
import com.eltenix.platform.utils.InstanceIndex;
import com.eltenix.platform.utils.StringUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InspectJAXBUtils {

    static Logger logger = LoggerFactory.getLogger(InspectJAXBUtils.class);

    /**
     * Filled on first call to getROCTableSet. Changing the algorithm or version afterwards does
     * not reload it.
     */
    static IROCTableSet abis3RocTableSet = null;


    /**
     * Read by InspectEnrolmentWrapper when adding images. When false, every image is appended even
     * if its bytes repeat.
     */
    static boolean CleanDuplicateImages = true;
    static boolean UseBitSetInstanceID = false;
    static boolean SkipReferences = true;

    static boolean CheckImageDimensions = false;

    public static String InspectRequestFormat = "INSPECT";

    private static String ROC_ALGORITHM = "biofinger";
    private static String ROC_VERSION = "800";


    static InstanceScoreMode instanceScoreMode = InstanceScoreMode.RAW;

    static String TAG_FAST_AFIS = "FastAFIS";
    static String TAG_BIOFINGER = "BioFinger";


    /**
     * Keys are matched exactly and case-sensitively by asAlgorithmType and isInspectSupported.
     */
    static Map<String, InspectAlgorithmIdType> inspectAlgorithmMap = CollectionUtils.newMap();

    /**
     * Keys are stored lower-case, and asInspectImageFormat lower-cases its input before the
     * lookup.
     */
    static Map<String, InspectFormatType> formatAliasMap = CollectionUtils.newMap();

    static {
        // Registers the defaults at class load. Calling init again only re-puts the same keys.
        init();
    }

    public static void init() {
        registerDefaultFormatAliases();
        registerInspectAlgorithms();
    }

    static void registerDefaultFormatAliases() {
        // Three aliases all map to JP_2, so reverse lookups from JP_2 find several matches.
        registerDefaultFormat(InspectFormatType.JP_2, "jp2");
        registerDefaultFormat(InspectFormatType.JP_2, "j2k");
        registerDefaultFormat(InspectFormatType.JP_2, "jpeg2000");
    }

    static void registerDefaultFormat(InspectFormatType format, String aliasName) {
        formatAliasMap.put(aliasName, format);
    }

    static void registerInspectAlgorithms() {
        registerInspectAlgorithm("FastAFIS.FastAFISTemplate.v8", InspectAlgorithmIdType.FAST_AFIS_8_TEMPLATE);
        registerInspectAlgorithm("FastAFIS.FastAFISTemplate.v7", InspectAlgorithmIdType.FAST_AFIS_7_TEMPLATE);


        registerInspectAlgorithm(
                "biofinger.template.v8",
                InspectAlgorithmIdType.BIO_FINGER_TEMPLATE);


    }


    /**
     * Returns the first alias whose value matches, so for JP_2 the choice depends on the map's
     * iteration order. Without an alias match it uses the enum's lower-cased toString, and the
     * result then goes through ImageUtils.formatFromExtension. A null format finds no alias and
     * throws NullPointerException at toString.
     */
    public static String fromImageFormatType(InspectFormatType format) {


        String result = null;

        for (Map.Entry<String, InspectFormatType> entry : formatAliasMap.entrySet()) {
            if (entry.getValue() == format) {
                result = entry.getKey();
                break;
            }
        }

        if (result == null) {
            result = format.toString().toLowerCase();
        }
        return ImageUtils.formatFromExtension(result);
    }


    /**
     * Tries the alias registry, then an enum constant name: "J2K" resolves through the alias
     * "j2k", and "jp_2" through valueOf("JP_2"). An unknown name yields null, but a null argument
     * throws before the try block.
     */
    public static InspectFormatType asInspectImageFormat(String format) {


        InspectFormatType result = formatAliasMap.get(format.toLowerCase());


        if (result == null) {
            try {
                result = InspectFormatType.valueOf(
                        format.toUpperCase()
                );
            } catch (Exception e) {
                result = null;
            }
        }

        return result;
    }


    public static RequestImageMap asRequestImageMap(InspectRequest request) {
        return asRequestImageMap(request, null);
    }

    public static boolean isRequestEqual(InspectRequest request1, InspectRequest request2, boolean flgUpdate) {


        RequestImageMap map1 = asRequestImageMap(request1);
        RequestImageMap map2 = asRequestImageMap(request2);


        // flgUpdate selects update-equality instead of strict equality on the computed
        // differences.
        ImageDifferenceMap imageMap = RequestImageMap.compareDifferences(map1, map2);


        return flgUpdate ? imageMap.isUpdateEqual(
        ) : imageMap.isEqual();

    }

    /**
     * Format and resolution come from the first image found and are applied to the whole map.
     * Returns null when the request has no enrolment or no reference carries an image.
     */
    public static RequestImageMap asRequestImageMap(InspectRequest request, Collection<Integer> fingers) {


        InspectImage image = getRequestImage(request);

        if (image == null)
            return null;


        String format = image.getFormat().value();

        int resolution = image.getResolution();

        Map<Integer, byte[]> imageMap = getImageMap(request, fingers);


        return new RequestImageMap(imageMap, format, resolution);
    }

    public static RequestImageMap asRequestImageMap(InspectEnrolment enrolment, Collection<Integer> fingers) {


        InspectImage image = getRequestImage(enrolment);

        if (image == null)
            return null;


        String format = image.getFormat().value();

        int resolution = image.getResolution();

        Map<Integer, byte[]> imageMap = getImageMap(enrolment, fingers);


        return new RequestImageMap(imageMap, format, resolution);
    }


    public static InspectImage getRequestImage(InspectRequest request) {


        if (!(hasEnrollment(request)))
            return null;


        InspectEnrolment enrolment = request.getSubject().getEnrolment();


        return getRequestImage(enrolment);
    }


    public static InspectImage getRequestImage(InspectEnrolment enrolment) {
        InspectImage result = null;

        // Reaching this loop requires a non-null References container. The first reference with a
        // non-empty image list wins, and its first image is returned.
        for (InspectReference reference : enrolment.getReferences().getReference()) {

            if (referenceHasImages(reference)) {
                result = reference.getImages().getImage().get(0);
                break;
            }

        }
        return result;
    }


    /**
     * Returns the image data per finger defined within the request
     */

    public static Map<Integer, byte[]> getImageMap(InspectRequest request, Collection<Integer> fingers) {


        // Unlike getRequestImage, this does not check hasEnrollment, so a request without a
        // subject or enrolment throws.
        InspectEnrolment enrolment = request.getSubject().getEnrolment();


        return getImageMap(enrolment, fingers);
    }

    /**
     * Keyed by instance id, so several images in one reference, or several references sharing an
     * id, overwrite each other and the last is kept. A reference with id 2 holding scans 1 then 2
     * leaves scan 2's bytes. A null fingers collection keeps every reference.
     */
    public static Map<Integer, byte[]> getImageMap(InspectEnrolment enrolment, Collection<Integer> fingers) {


        Map<Integer, byte[]> result = CollectionUtils.newMap();


        for (InspectReference reference : enrolment.getReferences().getReference()) {

            if (!referenceHasImages(reference))
                continue;


            int finger = reference.getInstanceId();

            if (fingers != null) { // keep only the requested fingers
                // The filter compares against instance ids as stored, so in bit-set mode the
                // caller must pass the encoded values.
                if (!fingers.contains(finger))
                    continue;
            }

            for (InspectImage image : reference.getImages().getImage()) {

                byte[] data = image.getValue();

                result.put(finger, data);

            }
        }
        return result;
    }


    public static boolean hasEnrollment(InspectRequest request) {
        return request.getSubject() != null && request.getSubject().getEnrolment() != null;
    }

    public static boolean referenceHasImages(InspectReference reference) {
        return reference.getImages() != null && (!CollectionUtils.isNullContainer(reference.getImages().getImage()))
                ;
    }

    /**
     * Collects the instance ids present and combines them through InstanceIndex.computeInstanceID.
     * No references gives an empty input list.
     */
    public static int getFingersIndex(InspectRequest request) {


        List<Integer> fingers = getFingersPresent(request);


        return InstanceIndex.computeInstanceID(
                fingers);


    }

    public static List<Integer> getFingersPresent(InspectRequest request) {
        List<Integer> result = CollectionUtils.newList();


        // Guards the chained getters, since hasReferences turns any null link into false.
        if (hasReferences(request)) {

            List<InspectReference> refList = request.getSubject().getEnrolment().getReferences().getReference();

            result = LambdaUtils.transformList(refList, r -> r.getInstanceId());
        }

        return result;
    }


    public static int getFingersIndex(InspectSubject subject) {

        return InstanceIndex.computeInstanceID(
                getFingersPresent(
                        subject));


    }

    /**
     * Any exception from the getter chain, such as a null enrolment or references container,
     * becomes an empty list.
     */
    public static List<Integer> getFingersPresent(InspectSubject subject) {

        try {

            List<InspectReference> refList = subject.getEnrolment().getReferences().getReference();
            return LambdaUtils.transformList(refList, r -> r.getInstanceId());
        } catch (Exception e) {
            return CollectionUtils.newList();
        }
    }

    /**
     * A failure anywhere in the chain leaves the result false, as does an empty or null reference
     * list.
     */
    public static boolean hasReferences(InspectRequest request) {
        boolean result = false;

        try {
            List<InspectReference> refList = request.getSubject().getEnrolment().getReferences().getReference();
            result = !CollectionUtils.isNullContainer(refList);
        } catch (Exception e) {

        }
        return result;
    }

    public static InstanceScoreMode getInstanceScoreMode() {
        return instanceScoreMode;
    }

    public static void setInstanceScoreMode(InstanceScoreMode instanceScoreMode) {
        InspectJAXBUtils.instanceScoreMode = instanceScoreMode;
    }

    public static boolean isCleanDuplicateImages() {
        return CleanDuplicateImages;
    }

    public static void setCleanDuplicateImages(boolean cleanDuplicateImages) {
        CleanDuplicateImages = cleanDuplicateImages;
    }

    public static String getRocAlgorithm() {
        return ROC_ALGORITHM;
    }

    public static void setRocAlgorithm(String rOC_ALGORITHM) {
        ROC_ALGORITHM = rOC_ALGORITHM;
    }

    public static String getRocVersion() {
        return ROC_VERSION;
    }

    public static void setRocVersion(String rOC_VERSION) {
        ROC_VERSION = rOC_VERSION;
    }


    public static boolean isSkipReferences() {
        return SkipReferences;
    }

    public static void setSkipReferences(boolean skipReferences) {
        SkipReferences = skipReferences;
    }

    public static boolean isUseBitSetInstanceID() {
        return UseBitSetInstanceID;
    }

    public static void setUseBitSetInstanceID(boolean useBitSetInstanceID) {
        UseBitSetInstanceID = useBitSetInstanceID;
    }

    public static boolean isCheckImageDimensions() {
        return CheckImageDimensions;
    }

    public static void setCheckImageDimensions(boolean checkImageDimensions) {
        CheckImageDimensions = checkImageDimensions;
    }

    /**
     * Loads on the first call only. A null result is not cached, so the next call tries again and
     * logs again.
     */
    public static IROCTableSet getROCTableSet() {

        if (abis3RocTableSet == null) {
            logger.warn("Fetching ROCTableSet for {}/{}",
                    ROC_ALGORITHM, ROC_VERSION);

            abis3RocTableSet = ROCTableSet.getInstance(ROC_ALGORITHM, ROC_VERSION);

            if (abis3RocTableSet == null)
                logger.warn("Failure to access ROCTableSet for {}/{}",
                        ROC_ALGORITHM, ROC_VERSION);


        }
        return abis3RocTableSet;
    }


    public static void setLIM(InspectRequest request, boolean useLim, boolean useV6) {


        // Only one of the two request fields is written: V6 uses the match-mode enum (LIM or LDM),
        // and older callers use the boolean lim flag.
        if (useV6) {

            InspectMatchModeType matchMode = asMatchMode(useLim);
            request.setMatchMode(matchMode);

        } else {
            request.setLim(useLim);
        }

    }


    public static InspectMatchModeType asMatchMode(boolean useLim) {

        return useLim ? InspectMatchModeType.LIM : InspectMatchModeType.LDM;

    }


    public static InspectEnrolment createInspectEnrolment() {
        InspectEnrolment enrolment = new InspectEnrolment();

        // The References container is attached up front so callers such as addMultimodalImage can
        // append to getReference() directly.
        InspectEnrolment.References references = new InspectEnrolment.References();
        enrolment.setReferences(references);
        return enrolment;
    }


    /**
     * An unrecognised format string stores a null format, and the scan number is stored as its
     * decimal string.
     */
    public static InspectImage asInspectImage(byte[] encoding, String format, int resolution, int scanNumber) {


        InspectImage image = new InspectImage();

        InspectFormatType formatType = asInspectImageFormat(format);

        image.setFormat(formatType);

        image.setResolution(resolution);

        image.setValue(encoding);

        image.setScan(String.valueOf(scanNumber));

        return image;
    }

    /**
     * Lower-cases the id, then picks a tag by prefix. "FastAFIS.FastAFISTemplate.v8" becomes
     * "FastAFIS8.Template" and any biofinger id becomes "BioFinger.Template" with no version.
     * Other prefixes return null, and a FastAFIS name without digits gets version -1.
     */
    public static String asInspectAlgorithmID(String algorithm) {


        String lName = algorithm.toLowerCase();

        int version = parseAlgorithmVersion(lName);

        String result = null;

        if (StringUtils.startsWith(lName, "fastafis")) {
            result = mkInspectAlgorithmName(TAG_FAST_AFIS, version);
        } else if (StringUtils.startsWith(lName, "biofinger")) {
            result = mkInspectAlgorithmName(TAG_BIOFINGER);
        }

        return result;
    }

    private static String mkInspectAlgorithmName(String tag, int version) {
        return mkInspectAlgorithmName(tag + version);
    }

    private static String mkInspectAlgorithmName(String tag) {
        return tag + ".Template";
    }

    /**
     * Gathers the characters kept by the numeric filter and parses them as one number, so "v10"
     * gives 10. When the filtered text is not numeric, the result stays -1.
     */
    private static int parseAlgorithmVersion(String lName) {

        int result = -1;
        String numberString = StringUtils.filterString(lName, ch -> StringUtils.isNumeric(ch), false);

        if (StringUtils.isNumericLong(numberString))
            result = Integer.parseInt(numberString);

        return result;
    }

    /**
     * The algorithm must resolve through the registry or fromValue, because a null type makes
     * algType.value() throw. The scan string is derived from the type's value, not from the
     * caller's string.
     */
    public static InspectTemplate asInspectTemplate(String algorithm, byte[] encoding, int sampleCount) {


        InspectAlgorithmIdType algType = asAlgorithmType(algorithm);

        InspectTemplate result = new InspectTemplate();


        result.setAlgorithmId(algType);

        result.setValue(encoding);

        String scanValue = asScanValue(sampleCount, algType.value());


        result.setScans(scanValue);


        return result;
    }


    /**
     * The registry is checked first by exact key, then the enum's fromValue. A parse failure is
     * logged and null is returned.
     */
    protected static InspectAlgorithmIdType asAlgorithmType(String algorithmId) {

        InspectAlgorithmIdType value = getInspectAlgorithmMap().get(algorithmId);
        if (value == null)
            try {
                value = InspectAlgorithmIdType.fromValue(algorithmId);
            } catch (Exception e) {
                logger.error("Failed to parse AlgorithmIdType " + algorithmId);
            }

        return value;
    }


    /**
     * Key for the scan attribute
     *
     * @param nReferences
     * @param singleIndex
     * @return
     */
    public static String asScanValue(int nReferences, boolean singleIndex) {

        String result;

        if (singleIndex || nReferences == 1) {
            result = String.valueOf(1);
        } else {
            result = asScanValueList(nReferences);
        }
        return result;
    }

    /**
     * An array of sequence numbers
     *
     * @param scanNumbers
     * @return
     */
    public static String asScanValueV(Integer... scanNumbers) {

        String result = null;


        if (scanNumbers.length == 0) {
            result = null;
        } else if (scanNumbers.length == 1) {
            result = scanNumbers[0].toString();
        } else {
            List<Integer> scanList = CollectionUtils.newList(scanNumbers);
            result = CollectionUtils.containerToString(scanList, ",", '(');
        }
        return result;
    }

    public static String asScanValueList(int nRefs) {

        String result;

        if (nRefs == 1) {
            result = String.valueOf(nRefs);

        } else {

            // Numbers start at 1 and step by 1 up to nRefs, then are joined with "," and the zero
            // char passed as the enclosing character.
            List<Integer> scanList = Commons.generateRangeList(1, nRefs, 1);


            result = CollectionUtils.containerToString(scanList, ",", (char) 0);
        }

        return result;
    }

    /**
     * Assumption is that multiple scans will automatically run from 1 upwards
     *
     * @param nReferences
     * @param algorithmId
     * @return
     */
    public static String asScanValue(int nReferences, String algorithmId) {
        String result;

        if (nReferences == 1) {
            result = String.valueOf(nReferences);
        } else {
            result = asScanValue(nReferences, isSingleScan(algorithmId));
        }
        return result;
    }


    public static boolean isMultipleScan(String algorithm) {
        return !isSingleScan(algorithm);
    }


    public static boolean isSingleScan(String algorithm) {

        // Case-insensitive prefix test, so "BioFinger.Template" counts as single-scan.
        return StringUtils.startsWith(algorithm.toLowerCase(), "biofinger");
    }



    /**
     * Only the registry is consulted, so ids that asAlgorithmType would still accept through
     * fromValue report false here.
     */
    public static boolean isInspectSupported(String algorithmId) {
        return getInspectAlgorithmMap().containsKey(algorithmId);
    }

    protected static Map<String, InspectAlgorithmIdType> getInspectAlgorithmMap() {
        return inspectAlgorithmMap;
    }

    /**
     * A second registration under the same id replaces the first.
     */
    public static void registerInspectAlgorithm(String algorithmID, InspectAlgorithmIdType inspectAlgorithm) {
        inspectAlgorithmMap.put(algorithmID, inspectAlgorithm);
    }


    public static void addPortrait(InspectEnrolment enrolment, byte[] imageEncoding, String imageFormat) {
        addPortraitBespoke(enrolment, imageEncoding, imageFormat);
    }

    /**
     * Replaces any portrait already on the enrolment. An unknown format string leaves the format
     * null.
     */
    private static void addPortraitBespoke(InspectEnrolment enrolment, byte[] imageEncoding, String imageFormat) {
        InspectPortraitImage portrait = new InspectPortraitImage();

        InspectFormatType format = asInspectImageFormat(imageFormat);
        portrait.setFormat(format);

        portrait.setValue(imageEncoding);

        enrolment.setPortrait(portrait);

    }


    public static void addMultimodalImage(InspectEnrolment enrolment,
                                          byte[] imageEncoding, String imageFormat, InspectModalityType modality, int instanceID) {

        // Resolution 0 and scan "0" are fixed for these images.
        InspectImage image = asInspectImage(imageEncoding, imageFormat, 0, 0);
        InspectReference inspectRef = new InspectReference();
        inspectRef.setModality(modality);
        inspectRef.setInstanceId(instanceID);
        inspectRef.setImages(new InspectReference.Images());

        inspectRef.getImages().getImage().add(image);
        // Needs the enrolment's References container to exist, e.g. from createInspectEnrolment.
        // The new reference is appended even if one with the same instance id is already present.
        enrolment.getReferences().getReference().add(inspectRef);

    }


    public static boolean hasInstanceScores(InspectMatch match) {
        boolean result = false;
        InspectMatch.InstanceScores scores = match.getInstanceScores();
        if (scores != null) {
            // True only when the InstanceScores container exists and its score list is non-empty.
            result = !CollectionUtils.isNullContainer(
                    scores.getInstanceScore());
        }
        return result;
    }


}
