// Part of the plain stand-in for the proprietary native library ABISClientJava (not the real SDK).
package standin.abisclientjava;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.eltenix.abisclient.ABISClientException;
import com.eltenix.abisclient.Enums.GKSwitchParameter;
import com.eltenix.abisclient.ErrorStatusCodes;
import com.eltenix.abisclient.ImageData;
import com.eltenix.abisclient.Minutia;
import com.eltenix.abisclient.transport.FingerEnrollmentReference;
import com.eltenix.abisclient.transport.StructuredTemplate;
import com.eltenix.platform.utils.EncodingUtils;

import standin.Handles;

/**
 * Part of the plain stand-in for the proprietary native library ABISClientJava (not the real SDK):
 * the natives of transport.FingerEnrollmentReference. Each reference holds one finger sample: its
 * finger ID, the encoded image with its pixels, and the reference data (template) and quality that the
 * stand-in's Templates core makes from the pixels when auto extraction is on.
 */
public class FingerEnrollmentReferenceNatives {

	static final int MAGIC = 0x46455231; // "FER1"

	/** What the native side holds for one finger sample */
	public static class State {
		int fingerID;
		boolean autoExtract = ImageContextSDKNatives.isSwitch(GKSwitchParameter.AutoExtractReference);
		byte[] imageEncoding;
		String imageFormat;
		int resolution;
		int width;
		int height;
		byte[] pixels;
		byte[] referenceData;
		int quality = -1;

		State copy() {
			State result = new State();
			result.fingerID = fingerID;
			result.autoExtract = autoExtract;
			result.imageEncoding = imageEncoding;
			result.imageFormat = imageFormat;
			result.resolution = resolution;
			result.width = width;
			result.height = height;
			result.pixels = pixels;
			result.referenceData = referenceData;
			result.quality = quality;
			return result;
		}

		boolean hasImage() {
			return imageEncoding != null || pixels != null;
		}

		boolean hasReference() {
			return referenceData != null && referenceData.length > 0;
		}

		void write(DataOutputStream out) throws IOException {
			out.writeInt(MAGIC);
			out.writeInt(fingerID);
			out.writeBoolean(autoExtract);
			out.writeInt(quality);
			out.writeInt(resolution);
			EncodingUtils.encodeString(out, imageFormat);
			EncodingUtils.encodeByteArray(out, imageEncoding);
			out.writeInt(width);
			out.writeInt(height);
			EncodingUtils.encodeByteArray(out, pixels);
			EncodingUtils.encodeByteArray(out, referenceData);
		}

		void read(DataInputStream in) throws IOException {
			if (in.readInt() != MAGIC) {
				throw new ABISClientException("Not a finger enrollment reference encoding", ErrorStatusCodes.INVALID_REFERENCE_HANDLE);
			}
			fingerID = in.readInt();
			autoExtract = in.readBoolean();
			quality = in.readInt();
			resolution = in.readInt();
			imageFormat = EncodingUtils.decodeString(in);
			imageEncoding = EncodingUtils.decodeByteArray(in);
			width = in.readInt();
			height = in.readInt();
			pixels = EncodingUtils.decodeByteArray(in);
			referenceData = EncodingUtils.decodeByteArray(in);
		}

		byte[] encode() {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				write(out);
				out.flush();
				return bytes.toByteArray();
			} catch (IOException e) {
				throw new ABISClientException("Unable to encode finger enrollment reference", e);
			}
		}

		void decode(byte[] encoding) {
			try {
				read(new DataInputStream(new ByteArrayInputStream(encoding)));
			} catch (IOException e) {
				throw new ABISClientException("Unable to decode finger enrollment reference", e);
			}
		}

		/** Keeps the pixels and, when auto extraction is on, extracts reference data and quality from them */
		void setImage(ImageData image, byte[] encoding, String format) {
			width = image.getWidth();
			height = image.getHeight();
			pixels = image.getPixelData();
			resolution = image.getResolution();
			imageEncoding = encoding;
			imageFormat = format;
			if (autoExtract) {
				// as ImageContext(image, finger) does for a single finger image: the whole image is the region
				quality = Templates.quality(width, height, pixels, 0, 0, width, height);
				referenceData = Templates.inkBounds(width, pixels, Templates.inkLevel(pixels), 0, 0, width, height) == null ? null
						: Templates.encode(Templates.fromImage(width, height, resolution, pixels, 0, 0, width, height, fingerID,
								ABISClientLibraryNatives.enrollmentVersion()));
			}
		}
	}

	static State state(FingerEnrollmentReference self) {
		return Handles.get(self);
	}

	/** The state of a sample a subject holds, as a new reference object */
	static FingerEnrollmentReference asReference(State sample) {
		FingerEnrollmentReference result = new FingerEnrollmentReference();
		Handles.release(result);
		Handles.attach(result, sample.copy());
		return result;
	}

	public static void initHandle(FingerEnrollmentReference self) {
		Handles.attach(self, new State());
	}

	public static void closeHandle(FingerEnrollmentReference self) {
		Handles.release(self);
	}

	public static boolean isAutoExtract(FingerEnrollmentReference self) {
		return state(self).autoExtract;
	}

	public static void setAutoExtract(FingerEnrollmentReference self, boolean autoExtract) {
		state(self).autoExtract = autoExtract;
	}

	public static void addImage(FingerEnrollmentReference self, byte[] imageData, String encoding, int compressionRatio) {
		ImageData image = new ImageData(imageData, encoding);
		state(self).setImage(image, imageData, encoding);
	}

	public static void addImageData(FingerEnrollmentReference self, ImageData imageData, String format) {
		state(self).setImage(imageData, imageData.asEncodedImage(format), format);
	}

	public static void addReferenceData2(FingerEnrollmentReference self, byte[] referenceData) {
		State state = state(self);
		state.referenceData = referenceData;
		if (state.quality < 0 && Templates.isTemplate(referenceData)) {
			state.quality = Templates.decode(referenceData).quality;
		}
	}

	public static byte[] getReferenceData2(FingerEnrollmentReference self) {
		return state(self).referenceData;
	}

	public static StructuredTemplate getStructuredTemplate(FingerEnrollmentReference self) {
		State state = state(self);
		return state.hasReference() ? new StructuredTemplate(state.referenceData) : null;
	}

	public static void setFingerID(FingerEnrollmentReference self, int fingerID) {
		state(self).fingerID = fingerID;
	}

	public static int getFingerID(FingerEnrollmentReference self) {
		return state(self).fingerID;
	}

	public static boolean hasImage(FingerEnrollmentReference self) {
		return state(self).hasImage();
	}

	public static boolean hasReference(FingerEnrollmentReference self) {
		return state(self).hasReference();
	}

	public static int getImageResolution(FingerEnrollmentReference self) {
		return state(self).resolution;
	}

	public static String getImageFormat(FingerEnrollmentReference self) {
		return state(self).imageFormat;
	}

	public static byte[] getImageEncoding(FingerEnrollmentReference self) {
		return state(self).imageEncoding;
	}

	public static ImageData getImageData(FingerEnrollmentReference self) {
		State state = state(self);
		return state.pixels == null ? null : new ImageData(state.width, state.height, state.pixels, state.resolution);
	}

	public static int getQualityScore(FingerEnrollmentReference self) {
		return state(self).quality;
	}

	public static void setEncoding(FingerEnrollmentReference self, byte[] encoding) {
		state(self).decode(encoding);
	}

	public static byte[] getEncoding(FingerEnrollmentReference self) {
		return state(self).encode();
	}

	public static int getEncodingSize(FingerEnrollmentReference self) {
		return state(self).encode().length;
	}

	public static void disposeImage(FingerEnrollmentReference self) {
		State state = state(self);
		state.imageEncoding = null;
		state.imageFormat = null;
		state.pixels = null;
		state.width = 0;
		state.height = 0;
	}

	/** The image (or a blank one of the template's source size) with the template's minutiae drawn on it, as PNG */
	public static byte[] drawMinutiaTemplate(FingerEnrollmentReference self) {
		State state = state(self);
		Templates.Template template = state.hasReference() ? Templates.decode(state.referenceData) : null;
		int width = state.pixels != null ? state.width : (template != null ? template.imageWidth : 0);
		int height = state.pixels != null ? state.height : (template != null ? template.imageHeight : 0);
		if (width <= 0 || height <= 0) {
			return null;
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, width, height);
		if (state.pixels != null) {
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int grey = state.pixels[y * width + x] & 0xff;
					image.setRGB(x, y, (grey << 16) | (grey << 8) | grey);
				}
			}
		}
		if (template != null) {
			graphics.setColor(Color.RED);
			for (Minutia minutia : Templates.minutiae(template)) {
				double angle = Math.toRadians(minutia.getAngle());
				graphics.drawOval(minutia.getX() - 3, minutia.getY() - 3, 6, 6);
				graphics.drawLine(minutia.getX(), minutia.getY(), minutia.getX() + (int) Math.round(8 * Math.cos(angle)),
						minutia.getY() - (int) Math.round(8 * Math.sin(angle)));
			}
		}
		graphics.dispose();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageIO.write(image, "png", bytes);
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new ABISClientException("Unable to draw the minutia template", e);
		}
	}
}
