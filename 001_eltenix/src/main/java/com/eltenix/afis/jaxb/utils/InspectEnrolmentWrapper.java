/*
 * Groups biometric images and templates for one enrolment into one InspectReference per finger,
 * with each reference created the first time a finger id is used. The references live in a map
 * keyed by finger id. Each new reference takes the wrapper's current modality and an instance id
 * derived from the finger id, either unchanged or as a bit flag. Duplicate images are screened out
 * through the global setting in InspectJAXBUtils, and setEnrolmentReferences rebuilds the map from
 * existing references by reversing the instance-id encoding.
 */
package com.eltenix.afis.jaxb.utils;

import com.eltenix.afis.jaxb.InspectImage;
import com.eltenix.afis.jaxb.InspectModalityType;
import com.eltenix.afis.jaxb.InspectReference;
import com.eltenix.afis.jaxb.InspectTemplate;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.MathUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class InspectEnrolmentWrapper  {
    /**
     * Keyed by the caller's finger id, never by the possibly bit-encoded instance id stored on the
     * reference.
     */
    Map<Integer, InspectReference> referenceMap = CollectionUtils.newMap();

    private InspectModalityType modality;
    /**
     * Per-wrapper setting, independent of the static UseBitSetInstanceID in InspectJAXBUtils.
     * Changing it later does not rewrite the instance ids of references that already exist.
     */
    boolean useBitSetInstanceID = false;

    public InspectEnrolmentWrapper() {
    }

    public InspectEnrolmentWrapper(InspectModalityType modality, boolean useBitFlags) {
        // No references exist yet, so only the field is set here.
        setModality(modality);
        setUseBitSetInstanceID(useBitFlags);
    }


    public boolean isUseBitSetInstanceID() {
        return useBitSetInstanceID;
    }

    public void setUseBitSetInstanceID(boolean useBitSetInstanceID) {
        this.useBitSetInstanceID = useBitSetInstanceID;
    }

    /**
     * This stores the image internally
     *
     * @param image
     */

    public void addInspectImage(InspectImage image, int fingerId) {
        InspectReference reference = getInspectReference(fingerId, true);

        List<InspectImage> images = getReferenceImages(reference);

        // The scan number is taken from the list size before the add, so images appear as "1",
        // "2", "3"… A duplicate that is then rejected still has its scan field set.
        image.setScan(String.valueOf(images.size() + 1));


        if (checkImageUnique(image, images))
            images.add(image);

    }

    /**
     * Returns true without comparing when duplicate cleaning is switched off globally. Otherwise
     * it returns false if any stored image has byte-identical content.
     */
    private boolean checkImageUnique(InspectImage newImage, List<InspectImage> images) {

        if (!InspectJAXBUtils.isCleanDuplicateImages())
            return true;

        boolean imageUnique = true;

        for (InspectImage image : images) {

            if (imageEquals(newImage, image))
                imageUnique = false;
        }

        return imageUnique;
    }

    public static boolean imageEquals(InspectImage image1, InspectImage image2) {
        // Compares pixel data only, so format and resolution are ignored. Two images whose values
        // are both null count as equal.
        return Arrays.equals(image1.getValue(), image2.getValue());
    }

    public void addInspectTemplate(InspectTemplate template, int fingerId) {
        InspectReference reference = getInspectReference(fingerId, true);
        getReferenceTemplates(reference).add(template);
    }


    private static List<InspectTemplate> getReferenceTemplates(
            InspectReference reference) {
        // The container is created and attached on first use, so callers can always append to the
        // returned list.
        InspectReference.Templates templateContainer = reference.getTemplates();
        if (templateContainer == null) {
            templateContainer = new InspectReference.Templates();
            reference.setTemplates(templateContainer);
        }
        return templateContainer.getTemplate();
    }

    private static List<InspectImage> getReferenceImages(InspectReference reference) {
        InspectReference.Images container = reference.getImages();

        if (container == null) {
            container = new InspectReference.Images();
            reference.setImages(container);

        }

        return container.getImage();
    }


    InspectReference getInspectReference(int fingerId) {
        // Lookup only: returns null for a finger that has not been added yet.
        return getInspectReference(fingerId, false);
    }

    InspectReference getInspectReference(int fingerId, boolean flgCreate) {
        InspectReference reference = referenceMap.get(fingerId);
        if (reference == null && flgCreate) {
            reference = createInspectReference();
            // The instance id is fixed at creation from the current bit-set setting, and the
            // modality from the current modality.
            reference.setInstanceId(asInstanceId(fingerId));
            reference.setModality(getModality());
            referenceMap.put(fingerId, reference);
        }
        return reference;
    }


    public static InspectReference createInspectReference() {
        InspectReference reference = new InspectReference();
        new InspectReference.Images();
        return reference;
    }

    int asInstanceId(int fingerId) {
        return useBitSetInstanceID ? computeInstanceID(fingerId) : fingerId;
    }


    private int computeInstanceID(int fingerId) {
        return MathUtils.setBit(0, fingerId - 1);
    }

    public Collection<InspectReference> getEnrolmentReferences() {
        return referenceMap.values();
    }

    public void setEnrolmentReferences(Collection<InspectReference> references) {
        referenceMap.clear();
        for (InspectReference reference : references) {
            // In bit-set mode the finger id is recovered as trailing zeros plus one, so an
            // instance id of 8 (binary 1000) gets map key 4. A later reference with the same key
            // replaces an earlier one.
            referenceMap.put(useBitSetInstanceID ? Integer.numberOfTrailingZeros(reference.getInstanceId()) + 1 : reference.getInstanceId(), reference);
        }
    }

    public void addInspectTemplates(int fingerInstanceIndex,
                                    List<InspectTemplate> inspectTemplates) {
        for (InspectTemplate inspectTemplate : inspectTemplates) {
            addInspectTemplate(inspectTemplate, fingerInstanceIndex);
        }

    }

    /**
     * Besides storing the field, this pushes the new modality onto every reference already
     * created, so all references stay consistent.
     */
    public void setModality(InspectModalityType modality) {
        this.modality = modality;

        for (InspectReference reference : referenceMap.values()) {
            reference.setModality(modality);
        }

    }

    public InspectModalityType getModality() {
        return modality;
    }

}
