// Part of the plain stand-in for the proprietary native library ABISClientJava (not the real SDK).
package standin.abisclientjava;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import com.eltenix.abisclient.ABISClientException;
import com.eltenix.abisclient.Enums.GKSwitchParameter;
import com.eltenix.abisclient.Enums.GKThresholdParameter;
import com.eltenix.abisclient.ErrorStatusCodes;
import com.eltenix.abisclient.ReferenceDataItem;
import com.eltenix.afis.jaxb.utils.InspectJAXBUtils;
import com.eltenix.platform.utils.AndroidPlatform;
import com.eltenix.platform.utils.MathUtils;
import com.eltenix.platform.utils.PGM_Utils;
import com.eltenix.platform.utils.Reference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Part of the plain stand-in for the proprietary native library ABISClientJava, not the real SDK:
 * the natives of ImageContextSDK. Holds the SDK's properties, switches and thresholds, codes images with
 * ImageIO and PGM_Utils (png, bmp, jpg, gif, pgm, raw grey, jp2 through jai-imageio; wsq is not served: UNSUPPORTED_IMAGE_FORMAT),
 * rescales them, and matches and consolidates references through Templates.
 */
public class ImageContextSDKNatives {

	static Logger logger = LoggerFactory.getLogger(ImageContextSDKNatives.class);

	static final Map<String, String> properties = new ConcurrentHashMap<>();
	static final boolean[] switches = new boolean[GKSwitchParameter.values().length];
	static final double[] thresholds = new double[GKThresholdParameter.values().length];
	static String configurationPath;
	static boolean loggingInitialized;

	static {
		resetConfiguration();
	}

	public static void setSDKProperty(String key, String value) {
		if (key == null)
			throw new ABISClientException("No property name", ErrorStatusCodes.INVALID_PARAMETER);
		if (value == null)
			properties.remove(key);
		else
			properties.put(key, value);
	}

	public static String getSDKProperty(String key) {
		return key == null ? null : properties.get(key);
	}

	/** -10*log10 score to its probability (false acceptance rate) */
	public static double mapLog10ScoreToProbability(int score) {
		return MathUtils.getLog10ScoreInverse(score);
	}

	static String formatName(String format) {
		if (format == null)
			throw new ABISClientException("No image format", ErrorStatusCodes.UNSUPPORTED_IMAGE_FORMAT);
		String name = format.trim().toLowerCase(Locale.ROOT);
		if (name.startsWith("."))
			name = name.substring(1);
		return name.equals("jpeg") ? "jpg" : name.equals("jp2") ? "jpeg2000" : name;
	}

	static BufferedImage asImage(int width, int height, byte[] pixdata) {
		if (pixdata == null || width <= 0 || height <= 0 || pixdata.length < width * height)
			throw new ABISClientException("Image size does not fit its pixels", ErrorStatusCodes.INVALID_BUFFER_SIZE);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		image.getRaster().setDataElements(0, 0, width, height, pixdata);
		return image;
	}

	static byte[] greyPixels(BufferedImage image) {
		BufferedImage grey = image;
		if (image.getType() != BufferedImage.TYPE_BYTE_GRAY) {
			grey = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
			grey.getGraphics().drawImage(image, 0, 0, null);
		}
		return (byte[]) grey.getRaster().getDataElements(0, 0, grey.getWidth(), grey.getHeight(), null);
	}

	public static byte[] encodeImage(int width, int height, byte[] pixdata, String format) {
		String name = formatName(format);
		BufferedImage image = asImage(width, height, pixdata);
		if (name.equals("raw"))
			return java.util.Arrays.copyOf(pixdata, width * height);
		if (name.equals("pgm"))
			return PGM_Utils.encodePGM(image);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (!ImageIO.write(image, name, out))
				throw new ABISClientException("Unsupported image format " + format, ErrorStatusCodes.UNSUPPORTED_IMAGE_FORMAT);
			return out.toByteArray();
		} catch (IOException e) {
			throw new ABISClientException("Image encoding failed", e);
		}
	}

	/**
	 * Decodes an image to grey pixels; "raw" takes width and height from the references (a square image when
	 * they are empty)
	 */
	public static byte[] decodeImage(byte[] isoData, String format, Reference<Integer> width, Reference<Integer> height) {
		String name = formatName(format);
		if (isoData == null || isoData.length == 0)
			throw new ABISClientException("Empty image", ErrorStatusCodes.INVALID_BUFFER_SIZE);
		if (name.equals("raw")) {
			int wd = width.isNull() ? (int) Math.sqrt(isoData.length) : width.get();
			int ht = height.isNull() ? isoData.length / Math.max(1, wd) : height.get();
			if (wd <= 0 || ht <= 0 || wd * ht > isoData.length)
				throw new ABISClientException("Raw image size does not fit", ErrorStatusCodes.INVALID_BUFFER_SIZE);
			width.set(wd);
			height.set(ht);
			return java.util.Arrays.copyOf(isoData, wd * ht);
		}
		BufferedImage image;
		try {
			image = name.equals("pgm") ? PGM_Utils.decodePGM(isoData) : ImageIO.read(new ByteArrayInputStream(isoData));
		} catch (IOException | RuntimeException e) {
			image = null;
		}
		if (image == null) {
			boolean known = name.equals("pgm") || ImageIO.getImageReadersByFormatName(name).hasNext();
			throw new ABISClientException("Cannot decode " + format + " image",
					known ? ErrorStatusCodes.INVALID_FILE : ErrorStatusCodes.UNSUPPORTED_IMAGE_FORMAT);
		}
		width.set(image.getWidth());
		height.set(image.getHeight());
		return greyPixels(image);
	}

	public static void setSwitch(int switchParam, boolean setting) {
		switches[checkIndex(switchParam, switches.length)] = setting;
	}

	public static boolean getSwitch(int switchParam) {
		return switches[checkIndex(switchParam, switches.length)];
	}

	public static void setThreshold(int parm, double value) {
		thresholds[checkIndex(parm, thresholds.length)] = value;
	}

	public static double getThreshold(int parm) {
		return thresholds[checkIndex(parm, thresholds.length)];
	}

	static double threshold(GKThresholdParameter parm) {
		return thresholds[parm.ordinal()];
	}

	static boolean isSwitch(GKSwitchParameter parm) {
		return switches[parm.ordinal()];
	}

	private static int checkIndex(int index, int size) {
		if (index < 0 || index >= size)
			throw new ABISClientException("No such parameter " + index, ErrorStatusCodes.INVALID_PARAMETER);
		return index;
	}

	/** Back to the SDK's defaults: switches for automatic extraction and quality on, the documented thresholds */
	public static void resetConfiguration() {
		java.util.Arrays.fill(switches, false);
		switches[GKSwitchParameter.AutoExtractReference.ordinal()] = true;
		switches[GKSwitchParameter.AutoQualityAssess.ordinal()] = true;
		double[] defaults = thresholds;
		defaults[GKThresholdParameter.HandDropMax.ordinal()] = 0.3;
		defaults[GKThresholdParameter.FingerShortFallMin.ordinal()] = 0.1;
		defaults[GKThresholdParameter.RingMiddleMin.ordinal()] = 0.1;
		defaults[GKThresholdParameter.IndexLittleDeltaMax.ordinal()] = 0.5;
		defaults[GKThresholdParameter.AlignmentMax.ordinal()] = 45;
		defaults[GKThresholdParameter.SideBorderWidthMin.ordinal()] = 0;
		defaults[GKThresholdParameter.LowerBorderHeightMin.ordinal()] = 0;
		defaults[GKThresholdParameter.HeightMax.ordinal()] = 1000;
		defaults[GKThresholdParameter.WidthMax.ordinal()] = 500;
		defaults[GKThresholdParameter.AspectRatioMax.ordinal()] = 4;
		defaults[GKThresholdParameter.MaxPresentationDelay.ordinal()] = 5000;
		defaults[GKThresholdParameter.Contamination.ordinal()] = 0.5;
		defaults[GKThresholdParameter.WsqBitRate.ordinal()] = 0.75;
		defaults[GKThresholdParameter.Jpeg2KCompressionRatio.ordinal()] = 10;
		defaults[GKThresholdParameter.ThumbGapMax.ordinal()] = 0.5;
		defaults[GKThresholdParameter.RingLittleHighThreshold.ordinal()] = 0.8;
		defaults[GKThresholdParameter.RingLittleLowThreshold.ordinal()] = 0.2;
		defaults[GKThresholdParameter.RingLittleThreshold.ordinal()] = 0.5;
		defaults[GKThresholdParameter.MinutiaQualityThreshold.ordinal()] = 0;
		defaults[GKThresholdParameter.MinimumMinutiaCount.ordinal()] = 0;
		defaults[GKThresholdParameter.VerificationFarScoreThreshold.ordinal()] = Templates.log10Score(Templates.MATCH_THRESHOLD);
		defaults[GKThresholdParameter.FocusThreshold.ordinal()] = 0;
		defaults[GKThresholdParameter.SecurityDomain.ordinal()] = 0;
		defaults[GKThresholdParameter.ServerEmulationDomain.ordinal()] = 0;
		defaults[GKThresholdParameter.QualityThreshold.ordinal()] = 10;
	}

	/** Similarity 0..1 of two references (Templates.match) */
	public static double matchReferences(byte[] ref1, byte[] ref2) {
		return Templates.match(ref1, ref2);
	}

	public static void initializeLibrary(Object o, boolean initDB, String configPath, int level) {
		if (configPath != null)
			configurationPath = configPath;
		initLogging(initDB, false);
		logger.info("SDK stand-in initialised, configuration {}, level {}", configurationPath, level);
	}

	/**
	 * Index of the algorithm among those the stand-in makes (its own and the FastAFIS/BioFinger names that
	 * InspectJAXBUtils knows), -1 when unknown or when the image is no image
	 */
	public static int checkAlgorithmLoaded(String algorithmName, int width, int height, int resolution, byte[] pixdata, boolean forceDefaultAllocation) {
		if (algorithmName == null || pixdata == null || width <= 0 || height <= 0 || pixdata.length < width * height || resolution <= 0)
			return -1;
		if (algorithmName.equalsIgnoreCase(Templates.ALGORITHM))
			return 0;
		return InspectJAXBUtils.asInspectAlgorithmID(algorithmName) != null ? 1 : -1;
	}

	public static void initLogging(boolean initDB, boolean reinit) {
		if (!loggingInitialized || reinit)
			logger.info("SDK logging initialised (database {})", initDB);
		loggingInitialized = true;
	}

	/** A listing of the files under path, level directories deep, one a line */
	public static String exploreFileSystem(String path, int level) {
		StringBuilder result = new StringBuilder();
		explore(new File(path), level, "", result);
		return result.toString();
	}

	private static void explore(File file, int level, String indent, StringBuilder result) {
		result.append(indent).append(file.getName().isEmpty() ? file.getPath() : file.getName())
				.append(file.isDirectory() ? "/" : " " + file.length()).append('\n');
		File[] children = file.listFiles();
		if (level > 0 && children != null) {
			java.util.Arrays.sort(children);
			for (File child : children)
				explore(child, level - 1, indent + "  ", result);
		}
	}

	/** 0 when the library file lib&lt;name&gt;.so (or the name itself) is found in path, else INVALID_FILE_PATH */
	public static int exploreLibraryLoad(String libname, String path) {
		File dir = new File(path == null ? "." : path);
		boolean found = new File(dir, System.mapLibraryName(libname)).isFile() || new File(dir, libname).isFile();
		return found ? ErrorStatusCodes.ABIS_CLIENT_NO_ERROR : ErrorStatusCodes.INVALID_FILE_PATH;
	}

	/** The number of lines of the log file at level or above ("ERROR" 3, "WARN" 2, "INFO" 1, else 0), or INVALID_FILE */
	public static int exploreLogDiagnostics(String path, int level) {
		try {
			int count = 0;
			for (String line : Files.readAllLines(new File(path).toPath())) {
				int lineLevel = line.contains("ERROR") ? 3 : line.contains("WARN") ? 2 : line.contains("INFO") ? 1 : 0;
				if (lineLevel >= level)
					count++;
			}
			return count;
		} catch (IOException | RuntimeException e) {
			return ErrorStatusCodes.INVALID_FILE;
		}
	}

	/** The last lines of a log file */
	public static String readLogDiagnostics(String filePath, int lines) {
		try {
			List<String> all = Files.readAllLines(new File(filePath).toPath());
			return String.join("\n", all.subList(Math.max(0, all.size() - Math.max(0, lines)), all.size()));
		} catch (IOException | RuntimeException e) {
			throw new ABISClientException("Cannot read " + filePath, ErrorStatusCodes.INVALID_FILE_PATH);
		}
	}

	public static void enableBackwardsCompatibility() {
		ABISClientLibraryNatives.enabled.add(ABISClientLibraryNatives.getLegacyVersion());
	}

	public static boolean isBackwardsCompatibilityEnabled() {
		return ABISClientLibraryNatives.enabled.contains(ABISClientLibraryNatives.getLegacyVersion());
	}

	public static void enableCurrentAlgorithms() {
		ABISClientLibraryNatives.enabled.add(ABISClientLibraryNatives.getLatestVersion());
	}

	public static void shutdownLibrary() {
		ABISClientLibraryNatives.shutdown();
		loggingInitialized = false;
	}

	/** Errors that stop an image context: every error that is not a warning */
	public static boolean isBlockingError(int errorC) {
		return errorC != ErrorStatusCodes.ABIS_CLIENT_NO_ERROR && !isWarningCode(errorC);
	}

	public static boolean isWarningCode(int errorC) {
		for (int code : ErrorStatusCodes.WarningCodes)
			if (code == errorC)
				return true;
		return false;
	}

	/** The ErrorStatusCodes constants */
	public static List<Integer> getAllErrorCodes() {
		List<Integer> codes = new ArrayList<>();
		for (Map.Entry<Integer, String> entry : errorNames().entrySet())
			codes.add(entry.getKey());
		return codes;
	}

	/** "NAME: Description" from the ErrorStatusCodes constant's name; "UNKNOWN_STATUS: Unknown status code N" else */
	public static String getErrorDescription(int code) {
		String name = errorNames().get(code);
		if (name == null)
			return "UNKNOWN_STATUS: Unknown status code " + code;
		String words = name.replace("ABIS_CLIENT_", "").replace('_', ' ').toLowerCase(Locale.ROOT);
		return name + ": " + Character.toUpperCase(words.charAt(0)) + words.substring(1);
	}

	static Map<Integer, String> errorNames() {
		Map<Integer, String> names = new java.util.TreeMap<>(java.util.Collections.reverseOrder());
		for (Field field : ErrorStatusCodes.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
				try {
					names.putIfAbsent(field.getInt(null), field.getName());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return names;
	}

	static List<Templates.Template> decodeAll(Collection<ReferenceDataItem> refCol) {
		if (refCol == null)
			throw new ABISClientException("No references", ErrorStatusCodes.INVALID_PARAMETER);
		List<Templates.Template> templates = new ArrayList<>();
		for (ReferenceDataItem item : refCol)
			templates.add(Templates.decode(item.getReferenceData()));
		return templates;
	}

	public static ReferenceDataItem consolidateReferences(Collection<ReferenceDataItem> refCol, boolean excludeOdd) {
		return new ReferenceDataItem(Templates.encode(Templates.consolidate(decodeAll(refCol), excludeOdd)));
	}

	public static boolean checkConsistentFingerID(Collection<ReferenceDataItem> refCol) {
		return Templates.isConsistentFinger(decodeAll(refCol));
	}

	/** Checks that the item holds a reference the SDK reads (INVALID_PARAMETER otherwise) */
	public static void setReferenceDataInfo(ReferenceDataItem refdata) {
		Templates.decode(refdata.getReferenceData());
	}

	public static byte[] modifyReferenceFingerIndex(byte[] refdata, int finger) {
		if (finger < 0 || finger > 10)
			throw new ABISClientException("Invalid finger " + finger, ErrorStatusCodes.INVALID_FINGER_ID);
		Templates.Template t = Templates.decode(refdata);
		t.fingerId = finger;
		return Templates.encode(t);
	}

	/** The reference rewritten without anything after it */
	public static byte[] compactReferenceData(byte[] refdata) {
		return Templates.encode(Templates.decode(refdata));
	}

	public static byte[] truncateReferenceData(byte[] refdata, int length) {
		if (refdata == null || length < 0)
			throw new ABISClientException("Invalid truncation", ErrorStatusCodes.INVALID_PARAMETER);
		return java.util.Arrays.copyOf(refdata, Math.min(length, refdata.length));
	}

	/** The reference's tags as "xml" or as text lines */
	public static String printReferenceState(byte[] refdata, String format) {
		Templates.Template t = Templates.decode(refdata);
		Object[][] fields = {{"algorithm", t.algorithm}, {"version", t.version}, {"finger", t.fingerId},
				{"quality", t.quality}, {"samples", t.samples}, {"size", refdata.length}};
		StringBuilder result = new StringBuilder();
		boolean xml = "xml".equalsIgnoreCase(format);
		if (xml)
			result.append("<reference>");
		for (Object[] field : fields) {
			if (xml)
				result.append('<').append(field[0]).append('>').append(field[1]).append("</").append(field[0]).append('>');
			else
				result.append(field[0]).append('=').append(field[1]).append('\n');
		}
		if (xml)
			result.append("</reference>");
		return result.toString();
	}

	public static boolean isAndroid() {
		return AndroidPlatform.isAndroidPlatform();
	}

	/** Bilinear resampling from srcRes to destRes pixels an inch */
	public static byte[] rescaleImage(int width, int height, byte[] pixdata, int srcRes, int destRes, Reference<Integer> outWidth, Reference<Integer> outHeight) {
		asImage(width, height, pixdata);
		if (srcRes <= 0 || destRes <= 0)
			throw new ABISClientException("Invalid resolution", ErrorStatusCodes.INVALID_PARAMETER);
		int wd = Math.max(1, (int) Math.round((double) width * destRes / srcRes));
		int ht = Math.max(1, (int) Math.round((double) height * destRes / srcRes));
		byte[] out = new byte[wd * ht];
		for (int y = 0; y < ht; y++) {
			double sy = Math.min(height - 1, Math.max(0, (y + 0.5) * height / ht - 0.5));
			int y0 = (int) sy, y1 = Math.min(height - 1, y0 + 1);
			double fy = sy - y0;
			for (int x = 0; x < wd; x++) {
				double sx = Math.min(width - 1, Math.max(0, (x + 0.5) * width / wd - 0.5));
				int x0 = (int) sx, x1 = Math.min(width - 1, x0 + 1);
				double fx = sx - x0;
				double v = (1 - fy) * ((1 - fx) * (pixdata[y0 * width + x0] & 0xff) + fx * (pixdata[y0 * width + x1] & 0xff))
						+ fy * ((1 - fx) * (pixdata[y1 * width + x0] & 0xff) + fx * (pixdata[y1 * width + x1] & 0xff));
				out[y * wd + x] = (byte) Math.round(v);
			}
		}
		outWidth.set(wd);
		outHeight.set(ht);
		return out;
	}

	public static String getConfigurationPath() {
		return configurationPath;
	}

	public static void setConfigurationPath(String path) {
		configurationPath = path;
	}
}
