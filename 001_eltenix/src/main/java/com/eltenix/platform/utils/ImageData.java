/*
 * Holds an image as width, height, a pixel byte array and a resolution, and converts it to and
 * from encoded bytes. Decoding and encoding choose a codec by matching the format name,
 * case-insensitively, first against the ImageIO reader format names and then against a fixed list
 * handled by native code in ImageProcessUtils. File loading and export use the file extension as
 * the format name.
 */
package com.eltenix.platform.utils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageData implements FormattedObject {

	public ImageData() {

	}

	/**
	 * The array is kept as given, not copied, and nothing checks its length against wd and ht.
	 */
	public ImageData(int wd, int ht, byte[] imageData) {
		setWidth(wd);
		setHeight(ht);
		setPixels(imageData);
	}

	public ImageData(BufferedImage image) {
		fromBufferedImage(image);
	}

	/**
	 * Throws GKRuntimeException when the format matches neither list or when the bytes cannot be
	 * decoded.
	 */
	public ImageData(byte[] imageData, String format) {
		decode(imageData, format);
	}

	/**
	 * The extension returned by FileUtils.extension picks the codec, so the file's name and
	 * content must agree.
	 */
	public void loadFromFile(String fileName) throws IOException {
		String format = FileUtils.extension(fileName);
		byte[] imageData = FileUtils.byteArrayFromFile(fileName);
		decode(imageData, format);
	}

	public void exportToFile(String fileName) throws IOException {
		String format = FileUtils.extension(fileName);
		byte[] imageData = encode(format);
		FileUtils.byteArrayToFile(imageData, fileName);
	}

	/**
	 * ImageIO is tried first, so a format name in both lists is always decoded by ImageIO. A false
	 * result only means the name matched neither list, because a matched format that fails to
	 * decode throws instead.
	 */
	private boolean fromImageData(byte[] imageData, String format) {
		boolean result = fromJavaImageData(imageData, format);
		if (!result)
			result = fromFingerImageData(imageData, format);
		return result;
	}

	private boolean fromFingerImageData(byte[] imageData, String format) {
		Reference<String> formatRef = Reference.create();
		// formatRef receives the list's own spelling, so a name like "WSQ" reaches the native code
		// as "wsq".
		boolean isFingerFormat = isFingerSupportedFormat(format, formatRef);
		if (isFingerFormat) {
			try {
				ImageData newImage = ImageProcessUtils.decodeImage(imageData, formatRef.get());
				// This copies resolution as well, so a natively decoded image takes the resolution
				// set on the returned object instead of keeping the 500 default.
				fromImageData(newImage);
			} catch (Exception e) {
				throw new GKRuntimeException("Image decoding error", e);
			}
		}
		return isFingerFormat;
	}

	private boolean fromJavaImageData(byte[] imageData, String format) {
		// Null is passed because the matched spelling is not needed: ImageIO.read detects the
		// format from the bytes themselves.
		boolean isJavaFormat = isJavaSupportedFormat(format, null);
		if (isJavaFormat) {
			try {
				BufferedImage image = ImageIO.read(new ByteArrayInputStream(imageData));
				// ImageIO.read returns null when no installed reader recognises the bytes. Without
				// this throw, fromBufferedImage would ignore the null and decode would report
				// success with the old size and pixels.
				if (image == null)
					throw new IOException("Unreadable image data");
				fromBufferedImage(image);
			} catch (Exception exc) {
				throw new GKRuntimeException("Image decoding error", exc);
			}
		}
		return isJavaFormat;
	}

	/**
	 * The source's pixel array is shared, not copied.
	 */
	private void fromImageData(ImageData imageData) {
		setWidth(imageData.getWidth());
		setHeight(imageData.getHeight());
		setPixels(imageData.getPixels());
		setResolution(imageData.getResolution());
	}

	private void fromBufferedImage(BufferedImage image) {
		// A null image leaves the current size and pixels untouched.
		if (image == null)
			return;
		setWidth(image.getWidth());
		setHeight(image.getHeight());
		// This path does not touch resolution, so it keeps its current value.
		setPixels(ImageUtils.getImageData(image));
	}

	/**
	 * For ImageIO formats, the pixels go through asBufferedImage and ImageIO.write using the
	 * matched reader name. Otherwise the native encoder receives this object and the list's
	 * spelling of the format, and an unmatched name throws.
	 */
	public byte[] encode(String format) {
		Reference<String> formatRef = Reference.create();
		byte[] encoding = null;
		if (isJavaSupportedFormat(format, formatRef)) {
			BufferedImage bImage = asBufferedImage();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			try {
				ImageIO.write(bImage, formatRef.get(), stream);
				encoding = stream.toByteArray();
			} catch (Exception e) {
				throw new GKRuntimeException(e);
			}
		} else {
			if (!isFingerSupportedFormat(format, formatRef))
				throw new GKRuntimeException("Unhandled format " + format);
			encoding = ImageProcessUtils.encodeImage(this, formatRef.get());
		}

		return encoding;
	}

	public void decode(byte[] imageData, String format) {
		if (!fromImageData(imageData, format))
			throw new GKRuntimeException("Unhandled format " + format);
	}

	private static boolean isJavaSupportedFormat(String format, Reference<String> javaFormatRef) {
		return arrayContainsIgnoreCase(JavaImageFormats, format, javaFormatRef);
	}

	private static boolean isFingerSupportedFormat(String format, Reference<String> formatRef) {
		return arrayContainsIgnoreCase(FingerImageFormats, format, formatRef);
	}

	/**
	 * Returns on the first case-insensitive match and stores that entry in selected when selected
	 * is not null. With no match or a null value, it returns false and leaves selected unchanged.
	 */
	private static boolean arrayContainsIgnoreCase(String[] searchList, String value, Reference<String> selected) {
		boolean result = false;
		for (String searchValue : searchList)
			if (searchValue.equalsIgnoreCase(value)) {
				result = true;
				if (selected != null)
					selected.set(searchValue);
				break;
			}
		return result;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public byte[] getPixels() {
		return pixels;
	}

	public void setPixels(byte[] pixels) {
		this.pixels = pixels;
	}

	public int getResolution() {
		return resolution;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	public BufferedImage asBufferedImage() {
		return ImageUtils.createBufferedImage(width, height, pixels);
	}

	public String toString() {
		return ObjectFormatter.format(this);
	}

	public void format(ObjectFormatter formatter) {
		formatter.print("Image (" + getWidth() + "," + getHeight() + ")@" + getResolution());
	}

	int width = 0;
	int height = 0;
	/**
	 * This default stays until a natively decoded image or setResolution replaces it; the ImageIO
	 * path never changes it.
	 */
	int resolution = 500;
	byte[] pixels = null;

	/**
	 * Checked after JavaImageFormats. Both arrays are public and mutable, so editing them changes
	 * which codec decode and encode choose.
	 */
	public static String[] FingerImageFormats = {"jp2", "j2k", "wsq", "bmp", "pgm", "jpg"};
	/**
	 * Captured once when the class loads, so readers registered later are not matched.
	 */
	public static String[] JavaImageFormats = ImageIO.getReaderFormatNames();

}
