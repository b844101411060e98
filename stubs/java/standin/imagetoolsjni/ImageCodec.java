// Part of the plain stand-in for the proprietary native libraries ImageToolsJNI and ImageProcessJNI (not the real SDK).
package standin.imagetoolsjni;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import com.eltenix.platform.utils.GKRuntimeException;
import com.eltenix.platform.utils.ImageUtils;
import com.eltenix.platform.utils.PGM_Utils;

/**
 * Decodes and encodes 8-bit grey images of the formats the stand-ins support: pgm through the project's
 * PGM_Utils and every format the JDK's ImageIO reads or writes (png, bmp, jpg, gif, and jp2 or wsq only when
 * an ImageIO plugin for them is on the classpath). Any other format is refused with an error, as the SDK
 * refuses an unsupported format.
 */
public class ImageCodec {

	public static final String FORMAT_PGM = "pgm";
	public static final String FORMAT_RAW = "raw";

	/**
	 * The ImageIO format name of the content type or extension
	 */
	static String ioFormat(String format) {
		String name = ImageUtils.formatFromExtension(format == null ? "" : format);
		return name.equals("jp2") ? "jpeg2000" : name;
	}

	static GKRuntimeException unsupported(String format) {
		return new GKRuntimeException("Unsupported image format " + format);
	}

	public static BufferedImage decode(byte[] data, String format) {
		String name = ioFormat(format);
		if (name.equals(FORMAT_PGM)) {
			return PGM_Utils.decodePGM(data);
		}
		try (ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
			ImageReader reader = reader(name, format, input);
			try {
				return reader.read(0);
			} finally {
				reader.dispose();
			}
		} catch (IOException e) {
			throw new GKRuntimeException("Cannot decode " + format + " image", e);
		}
	}

	/**
	 * Width and height of the image, read from its header where the format allows
	 */
	public static int[] size(byte[] data, String format) {
		String name = ioFormat(format);
		if (name.equals(FORMAT_PGM)) {
			BufferedImage image = PGM_Utils.decodePGM(data);
			return new int[] { image.getWidth(), image.getHeight() };
		}
		try (ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
			ImageReader reader = reader(name, format, input);
			try {
				return new int[] { reader.getWidth(0), reader.getHeight(0) };
			} finally {
				reader.dispose();
			}
		} catch (IOException e) {
			throw new GKRuntimeException("Cannot decode " + format + " image", e);
		}
	}

	public static byte[] encode(int width, int height, byte[] pixels, String format) {
		String name = ioFormat(format);
		if (name.equals(FORMAT_RAW)) {
			return java.util.Arrays.copyOf(pixels, width * height);
		}
		BufferedImage image = ImageUtils.createBufferedImage(width, height, pixels);
		if (name.equals(FORMAT_PGM)) {
			return PGM_Utils.encodePGM(image);
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			if (!ImageIO.write(image, name, output)) {
				throw unsupported(format);
			}
		} catch (IOException e) {
			throw new GKRuntimeException("Cannot encode " + format + " image", e);
		}
		return output.toByteArray();
	}

	private static ImageReader reader(String name, String format, ImageInputStream input) {
		Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(name);
		if (!readers.hasNext()) {
			throw unsupported(format);
		}
		ImageReader reader = readers.next();
		reader.setInput(input);
		return reader;
	}
}
