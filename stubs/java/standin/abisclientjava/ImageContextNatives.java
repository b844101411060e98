// Part of the plain stand-in for the proprietary native library ABISClientJava (not the real SDK).
package standin.abisclientjava;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import com.eltenix.abisclient.ABISClientException;
import com.eltenix.abisclient.Enums.GKSwitchParameter;
import com.eltenix.abisclient.Enums.GKThresholdParameter;
import com.eltenix.abisclient.ErrorStatusCodes;
import com.eltenix.abisclient.ImageContext;
import com.eltenix.abisclient.ImageData;
import com.eltenix.abisclient.QualityInfo;
import com.eltenix.abisclient.ReferenceDataItem;
import com.eltenix.abisclient.SegmentationRegion;

import standin.Handles;

/**
 * Part of the plain stand-in for the proprietary native library ABISClientJava, not the real SDK:
 * the natives of ImageContext. Segmentation splits the image at ink-free columns into as many fingers as were
 * asked for (the largest ones, left to right, in the order given); quality is the contrast of each segment
 * (Templates.quality), a finger is detected when its quality reaches the QualityThreshold; references are
 * Templates made from each segment, unless the QualityAssessOnly switch is on.
 */
public class ImageContextNatives {

	static final int MIN_FINGER_WIDTH = 8;
	static final int MAX_GAP = 2;

	static class Segment {
		int finger;
		int[] box;
		double alignment;
		int quality;
		int coverage;
		byte[] reference;
	}

	static class State {
		int width, height, resolution, version, status;
		byte[] pixels;
		int[] fingers = new int[0];
		boolean verificationMode;
		List<Segment> segments = new ArrayList<>();
	}

	public static void initHandle(ImageContext self) {
		Handles.attach(self, new State());
	}

	public static void closeHandle(ImageContext self) {
		Handles.release(self);
	}

	public static void dispose(ImageContext self) {
		if (self.getHandle() != 0)
			closeHandle(self);
	}

	static State state(ImageContext self) {
		State state = Handles.get(self);
		if (state == null)
			throw new ABISClientException("Image context disposed", ErrorStatusCodes.INVALID_CONTEXT_HANDLE);
		return state;
	}

	public static void init(ImageContext self, int width, int height, int resolution, byte[] data,
			int[] fingerList, int version, boolean verificationMode) {
		State state = state(self);
		state.width = width;
		state.height = height;
		state.resolution = resolution;
		state.pixels = data;
		state.fingers = fingerList == null ? new int[0] : fingerList.clone();
		state.version = version == 0 ? ABISClientLibraryNatives.enrollmentVersion() : version;
		state.verificationMode = verificationMode || ImageContextSDKNatives.isSwitch(GKSwitchParameter.VerificationMode);
		state.segments.clear();
		state.status = check(state);
		if (state.status == ErrorStatusCodes.ABIS_CLIENT_NO_ERROR)
			segment(state);
	}

	private static int check(State state) {
		if (state.pixels == null || state.width <= 0 || state.height <= 0 || state.pixels.length < state.width * state.height)
			return ErrorStatusCodes.INVALID_BUFFER_SIZE;
		if (state.fingers.length == 0)
			return ErrorStatusCodes.INCORRECT_FINGER_COUNT;
		for (int finger : state.fingers)
			if (finger < 0 || finger > 10)
				return ErrorStatusCodes.INVALID_FINGER_ID;
		if (!ABISClientLibraryNatives.isRegistered(state.version))
			return ErrorStatusCodes.INVALID_PARAMETER;
		return ErrorStatusCodes.ABIS_CLIENT_NO_ERROR;
	}

	/** Column runs {start, end, inkCount} of the image holding ink, gaps of up to MAX_GAP columns bridged */
	static List<int[]> inkColumns(int width, int height, byte[] pixels, int level) {
		List<int[]> runs = new ArrayList<>();
		int[] run = null;
		int gap = 0;
		for (int x = 0; x < width; x++) {
			int ink = 0;
			for (int y = 0; y < height && level >= 0; y++)
				if ((pixels[y * width + x] & 0xff) < level)
					ink++;
			if (ink >= 2) {
				if (run == null || gap > MAX_GAP) {
					run = new int[] {x, x, 0};
					runs.add(run);
				}
				run[1] = x;
				run[2] += ink;
				gap = 0;
			} else {
				gap++;
			}
		}
		runs.removeIf(r -> r[1] - r[0] + 1 < MIN_FINGER_WIDTH);
		return runs;
	}

	private static void segment(State state) {
		int level = Templates.inkLevel(state.pixels);
		List<int[]> runs = inkColumns(state.width, state.height, state.pixels, level);
		if (runs.isEmpty()) {
			state.status = ErrorStatusCodes.FINGER_NOT_FOUND;
			return;
		}
		if (runs.size() > state.fingers.length) {
			runs.sort(Comparator.comparingInt((int[] r) -> -r[2]));
			runs = new ArrayList<>(runs.subList(0, state.fingers.length));
			runs.sort(Comparator.comparingInt((int[] r) -> r[0]));
		}
		if (runs.size() < state.fingers.length)
			state.status = ErrorStatusCodes.INCORRECT_FINGER_COUNT;
		double qualityThreshold = ImageContextSDKNatives.threshold(GKThresholdParameter.QualityThreshold);
		for (int i = 0; i < runs.size(); i++) {
			int[] run = runs.get(i);
			Segment segment = new Segment();
			segment.finger = state.fingers[i];
			segment.box = Templates.inkBounds(state.width, state.pixels, level, run[0], 0, run[1] - run[0] + 1, state.height);
			segment.quality = Templates.quality(state.width, state.height, state.pixels, segment.box[0], segment.box[1], segment.box[2], segment.box[3]);
			segment.coverage = (int) Math.round(100.0 * inkCount(state, segment.box, level) / (segment.box[2] * segment.box[3]));
			segment.alignment = ImageDataNatives.alignment(state.width, state.pixels, level, segment.box);
			if (segment.quality < qualityThreshold && state.status == ErrorStatusCodes.ABIS_CLIENT_NO_ERROR)
				state.status = ErrorStatusCodes.FINGER_TOO_LIGHT;
			if (!ImageContextSDKNatives.isSwitch(GKSwitchParameter.QualityAssessOnly))
				segment.reference = Templates.encode(Templates.fromImage(state.width, state.height, state.resolution,
						state.pixels, segment.box[0], segment.box[1], segment.box[2], segment.box[3], segment.finger, state.version));
			state.segments.add(segment);
		}
	}

	private static int inkCount(State state, int[] box, int level) {
		int count = 0;
		for (int y = box[1]; y < box[1] + box[3]; y++)
			for (int x = box[0]; x < box[0] + box[2]; x++)
				if ((state.pixels[y * state.width + x] & 0xff) < level)
					count++;
		return count;
	}

	static Segment segment(ImageContext self, int imageIndex) {
		State state = state(self);
		if (imageIndex < 0 || imageIndex >= state.segments.size())
			throw new ABISClientException("No image " + imageIndex, ErrorStatusCodes.INVALID_IMAGE_INDEX);
		return state.segments.get(imageIndex);
	}

	public static int count(ImageContext self) {
		return state(self).segments.size();
	}

	public static int getStatus(ImageContext self) {
		return state(self).status;
	}

	public static int[] getDetectedFingers(ImageContext self) {
		double qualityThreshold = ImageContextSDKNatives.threshold(GKThresholdParameter.QualityThreshold);
		return state(self).segments.stream().filter(s -> s.quality >= qualityThreshold).mapToInt(s -> s.finger).toArray();
	}

	public static boolean isFingersConsistent(ImageContext self) {
		State state = state(self);
		return !ImageContextSDKNatives.isBlockingError(state.status) && getDetectedFingers(self).length == state.fingers.length;
	}

	public static ImageData extractImageSegment(ImageContext self, int imageIndex, boolean includeImage) {
		Segment segment = segment(self, imageIndex);
		State state = state(self);
		byte[] pixels = includeImage ? ImageDataNatives.crop(state.width, state.pixels, segment.box) : null;
		return new ImageData(segment.box[2], segment.box[3], pixels, state.resolution, segment.alignment);
	}

	public static SegmentationRegion getSegmentationRegion(ImageContext self, int imageIndex) {
		Segment segment = segment(self, imageIndex);
		return new SegmentationRegion(segment.box[0], segment.box[1], segment.box[2], segment.box[3], segment.alignment);
	}

	/** The segment's reference, null when only quality was assessed (QualityAssessOnly) */
	public static ReferenceDataItem getReferenceData(ImageContext self, int imageIndex) {
		Segment segment = segment(self, imageIndex);
		return segment.reference == null ? null : new ReferenceDataItem(segment.reference);
	}

	public static QualityInfo getQualityInfo(ImageContext self, int imageIndex) {
		Segment segment = segment(self, imageIndex);
		State state = state(self);
		double meanTop = state.segments.stream().mapToInt(s -> s.box[1]).average().orElse(0);
		QualityInfo info = new QualityInfo();
		info.setQualityScore(segment.quality);
		info.setCoverage(segment.coverage);
		info.setRotation((int) Math.round(segment.alignment));
		info.setTilt((int) Math.round(segment.box[1] - meanTop));
		info.setRank(rank(segment.quality, ImageContextSDKNatives.threshold(GKThresholdParameter.QualityThreshold)));
		return info;
	}

	/** FTE under the quality threshold, then LOW, MEDIUM, HIGH, EXCELLENT by quarters of the range above it */
	static QualityInfo.QualityRank rank(int quality, double threshold) {
		if (quality <= 0)
			return QualityInfo.QualityRank.FTE;
		if (quality < threshold)
			return QualityInfo.QualityRank.FTE_PREFILTER;
		int quarter = (int) Math.min(3, (quality - threshold) * 4 / Math.max(1, 101 - threshold));
		return QualityInfo.QualityRank.fromInt(QualityInfo.QualityRank.LOW.ordinal() + quarter);
	}

	public static int[] getFingers(ImageContext self) {
		return state(self).fingers.clone();
	}

	public static void displaySegments(ImageContext self, String name, boolean showSegments, boolean showGrabCut) {
		BufferedImage image = draw(self, true, showSegments);
		if (GraphicsEnvironment.isHeadless()) {
			ImageContextSDKNatives.logger.info("No display for {}: {} segments", name, count(self));
			return;
		}
		JFrame frame = new JFrame(name);
		frame.add(new JLabel(new ImageIcon(image)));
		frame.pack();
		frame.setVisible(true);
	}

	/** A PNG of the image (or a white page) with the segments' boxes drawn in */
	public static byte[] drawSegments(ImageContext self, boolean includeImage, boolean showSegments) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(draw(self, includeImage, showSegments), "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new ABISClientException("Drawing failed", e);
		}
	}

	private static BufferedImage draw(ImageContext self, boolean includeImage, boolean showSegments) {
		State state = state(self);
		if (state.width <= 0 || state.height <= 0)
			throw new ABISClientException("No image", ErrorStatusCodes.INVALID_BUFFER_SIZE);
		BufferedImage image = new BufferedImage(state.width, state.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, state.width, state.height);
		if (includeImage && state.pixels != null)
			g.drawImage(ImageContextSDKNatives.asImage(state.width, state.height, state.pixels), 0, 0, null);
		if (showSegments) {
			g.setColor(Color.RED);
			g.setStroke(new BasicStroke(2));
			for (Segment segment : state.segments)
				g.drawRect(segment.box[0], segment.box[1], segment.box[2], segment.box[3]);
		}
		g.dispose();
		return image;
	}
}
