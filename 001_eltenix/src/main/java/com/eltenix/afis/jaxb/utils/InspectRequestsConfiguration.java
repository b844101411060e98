/*
 * Offers one shared object whose getters and setters mostly forward to static settings in
 * InspectJAXBUtils and InspectMatches. A change made through any reference therefore affects the
 * whole process. Only the template encoding version is held on the object itself, and it defaults
 * to 4.
 */
package com.eltenix.afis.jaxb.utils;

public class InspectRequestsConfiguration {
    int templateEncodingVersion = 4;
    /**
     * Eagerly created shared instance. Further instances can still be built, but they share every
     * forwarded setting and differ only in templateEncodingVersion.
     */
    static InspectRequestsConfiguration instance = new InspectRequestsConfiguration();

    public static InspectRequestsConfiguration getInstance() {
        return instance;
    }

    public boolean isSkipReferences() {
        return InspectJAXBUtils.isSkipReferences();
    }

    public void setSkipReferences(boolean skipReferences) {
        InspectJAXBUtils.setSkipReferences(skipReferences);
    }

    public boolean isCleanDuplicateImages() {
        return InspectJAXBUtils.isCleanDuplicateImages();
    }

    public void setCleanDuplicateImages(boolean cleanDuplicateImages) {
        InspectJAXBUtils.setCleanDuplicateImages(cleanDuplicateImages);
    }

    public boolean isCheckImageDimensions() {
        return InspectJAXBUtils.isCheckImageDimensions();
    }

    public void setCheckImageDimensions(boolean checkImageDimensions) {
        InspectJAXBUtils.setCheckImageDimensions(checkImageDimensions);
    }

    public boolean isUseBitSetInstanceID() {
        return InspectJAXBUtils.isUseBitSetInstanceID();
    }

    public void setUseBitSetInstanceID(boolean useBitSetInstanceID) {
        InspectJAXBUtils.setUseBitSetInstanceID(useBitSetInstanceID);
    }

    /**
     * The instance score mode lives in InspectJAXBUtils and is separate from the match score mode
     * kept in InspectMatches.
     */
    public InstanceScoreMode getInstanceScoreMode() {
        return InspectJAXBUtils.getInstanceScoreMode();
    }

    public int getTemplateEncodingVersion() {
        return templateEncodingVersion;
    }

    public void setTemplateEncodingVersion(int templateEncodingVersion) {
        this.templateEncodingVersion = templateEncodingVersion;
    }

    public void setInstanceScoreMode(InstanceScoreMode instanceScoreMode) {
        InspectJAXBUtils.setInstanceScoreMode(instanceScoreMode);
    }


    public InstanceScoreMode getMatchScoreMode() {
        return InspectMatches.getMatchScoreMode();
    }


    public void setMatchScoreMode(
            InstanceScoreMode matchScoreMode) {
        InspectMatches.setMatchScoreMode(matchScoreMode);
    }

}
