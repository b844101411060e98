// Part of the plain stand-in for the proprietary native library ImageToolsJNI (not the real SDK).
package standin.imagetoolsjni;

import java.awt.image.BufferedImage;

import com.eltenix.platform.imageutils.ImageDataStruct;
import com.eltenix.platform.imageutils.ImageTools;
import com.eltenix.platform.utils.GKRuntimeException;
import com.eltenix.platform.utils.ImageUtils;

/**
 * Stand-in for the natives of com.eltenix.platform.imageutils.ImageTools: image coding through ImageCodec,
 * rescaling by bilinear interpolation of the grey pixels, and a distance that is the mean grey difference
 * (0 to 1) of the sampled pixels that are not white in both images.
 */
public class ImageToolsNatives {

	public static void initCPP() {
	}

	public static byte[] encodeImageData(ImageTools self, int width, int height, byte[] data, String contentType) {
		return ImageCodec.encode(width, height, data, contentType);
	}

	public static ImageDataStruct decodeImageData(ImageTools self, byte[] imageData, String contentType) {
		BufferedImage image = ImageCodec.decode(imageData, contentType);
		return ImageUtils.asImageDataStruct(image);
	}

	public static void decodeImageSize(ImageTools self, byte[] imageData, String contentType, ImageDataStruct result) {
		int[] size = ImageCodec.size(imageData, contentType);
		result.setWidth(size[0]);
		result.setHeight(size[1]);
	}

	/**
	 * Resamples the image from its resolution to the new one (pixels per inch)
	 */
	public static void rescaleImage(ImageTools self, ImageDataStruct image, int newScale) {
		if (image.getResolution() <= 0 || newScale <= 0) {
			throw new GKRuntimeException("Cannot rescale from resolution " + image.getResolution() + " to " + newScale);
		}
		double factor = (double) newScale / image.getResolution();
		int width = image.getWidth(), height = image.getHeight();
		int newWidth = Math.max(1, (int) Math.round(width * factor));
		int newHeight = Math.max(1, (int) Math.round(height * factor));
		byte[] pixels = image.getPixels();
		byte[] result = new byte[newWidth * newHeight];
		for (int y = 0; y < newHeight; y++) {
			double sy = Math.max(0, Math.min(height - 1, (y + 0.5) / factor - 0.5));
			int y0 = (int) sy, y1 = Math.min(height - 1, y0 + 1);
			for (int x = 0; x < newWidth; x++) {
				double sx = Math.max(0, Math.min(width - 1, (x + 0.5) / factor - 0.5));
				int x0 = (int) sx, x1 = Math.min(width - 1, x0 + 1);
				double top = grey(pixels, width, x0, y0) * (1 - (sx - x0)) + grey(pixels, width, x1, y0) * (sx - x0);
				double bottom = grey(pixels, width, x0, y1) * (1 - (sx - x0)) + grey(pixels, width, x1, y1) * (sx - x0);
				result[y * newWidth + x] = (byte) Math.round(top * (1 - (sy - y0)) + bottom * (sy - y0));
			}
		}
		image.setWidth(newWidth);
		image.setHeight(newHeight);
		image.setPixels(result);
		image.setResolution(newScale);
	}

	/**
	 * Mean grey difference in grey levels (0 identical, 255 black against white) of the two images, both seen at ratioX by ratioY
	 * of their size and sampled every sampleRateX columns and sampleRateY rows, skipping points white (at or above
	 * whiteFilter) in both. ratioY and sampleRateY below 1 mean the X values.
	 */
	public static double getImageDistance(ImageTools self, ImageDataStruct image1, ImageDataStruct image2, double ratioX,
			int sampleRateX, int whiteFilter, double ratioY, int sampleRateY) {
		if (ratioY <= 0) {
			ratioY = ratioX;
		}
		if (sampleRateY < 1) {
			sampleRateY = sampleRateX;
		}
		int width = (int) (image1.getWidth() * ratioX), height = (int) (image1.getHeight() * ratioY);
		double sum = 0;
		int count = 0;
		for (int y = 0; y < height; y += Math.max(1, sampleRateY)) {
			for (int x = 0; x < width; x += Math.max(1, sampleRateX)) {
				int grey1 = grey(image1.getPixels(), image1.getWidth(), x * image1.getWidth() / width, y * image1.getHeight() / height);
				int grey2 = grey(image2.getPixels(), image2.getWidth(), x * image2.getWidth() / width, y * image2.getHeight() / height);
				if (grey1 < whiteFilter || grey2 < whiteFilter) {
					sum += Math.abs(grey1 - grey2);
					count++;
				}
			}
		}
		return count == 0 ? 0 : sum / count;
	}

	static int grey(byte[] pixels, int width, int x, int y) {
		return pixels[y * width + x] & 0xFF;
	}
}
