// Part of the plain stand-in for the proprietary native library ImageProcessJNI (not the real SDK).
package standin.imageprocessjni;

import java.awt.image.BufferedImage;

import com.eltenix.platform.utils.ImageData;
import com.eltenix.platform.utils.ImageUtils;

import standin.imagetoolsjni.ImageCodec;

/**
 * Stand-in for the natives of com.eltenix.platform.utils.ImageProcessUtils: image coding through the
 * ImageToolsJNI stand-in's ImageCodec and a Sobel sharpness score.
 */
public class ImageProcessUtilsNatives {

	/** Largest Sobel gradient magnitude of 8-bit pixels */
	static final double MAX_GRADIENT = 4 * 255 * Math.sqrt(2);

	public static void initCPPLibrary() {
	}

	public static byte[] encodeImage(ImageData imageData, String format) {
		return ImageCodec.encode(imageData.getWidth(), imageData.getHeight(), imageData.getPixels(), format);
	}

	public static ImageData decodeImage(byte[] imageData, String format) {
		BufferedImage image = ImageCodec.decode(imageData, format);
		return new ImageData(image.getWidth(), image.getHeight(), ImageUtils.getImageData(image));
	}

	/**
	 * Mean Sobel gradient magnitude of the inner pixels, from 0 (flat) to 1
	 */
	public static double getSobelSharpScore(ImageData imageData) {
		int width = imageData.getWidth(), height = imageData.getHeight();
		byte[] p = imageData.getPixels();
		double sum = 0;
		int count = 0;
		for (int y = 1; y < height - 1; y++) {
			for (int x = 1; x < width - 1; x++) {
				int gx = g(p, width, x + 1, y - 1) + 2 * g(p, width, x + 1, y) + g(p, width, x + 1, y + 1)
						- g(p, width, x - 1, y - 1) - 2 * g(p, width, x - 1, y) - g(p, width, x - 1, y + 1);
				int gy = g(p, width, x - 1, y + 1) + 2 * g(p, width, x, y + 1) + g(p, width, x + 1, y + 1)
						- g(p, width, x - 1, y - 1) - 2 * g(p, width, x, y - 1) - g(p, width, x + 1, y - 1);
				sum += Math.sqrt(gx * gx + gy * gy);
				count++;
			}
		}
		return count == 0 ? 0 : sum / count / MAX_GRADIENT;
	}

	static int g(byte[] pixels, int width, int x, int y) {
		return pixels[y * width + x] & 0xFF;
	}
}
