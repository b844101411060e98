// Part of the plain stand-in for the proprietary native library ABISClientJava (not the real SDK).
package standin.abisclientjava;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import com.eltenix.abisclient.ABISClientException;
import com.eltenix.abisclient.ErrorStatusCodes;
import com.eltenix.abisclient.ImageData;
import com.eltenix.abisclient.SegmentationRegion;

/**
 * Part of the plain stand-in for the proprietary native library ABISClientJava, not the real SDK:
 * the natives of ImageData. Rotation with Java2D on a white page big enough for the whole image; alignment is
 * the angle (degrees, clockwise) of the ink's main axis from the vertical, from its second moments.
 */
public class ImageDataNatives {

	static BufferedImage image(ImageData self) {
		return ImageContextSDKNatives.asImage(self.getWidth(), self.getHeight(), self.getPixelData());
	}

	/** The image turned clockwise by rotation degrees about its centre, on a white page that holds it all */
	public static ImageData rotate(ImageData self, double rotation) {
		BufferedImage source = image(self);
		double theta = Math.toRadians(rotation);
		double cos = Math.abs(Math.cos(theta)), sin = Math.abs(Math.sin(theta));
		int width = (int) Math.ceil(source.getWidth() * cos + source.getHeight() * sin - 1e-6);
		int height = (int) Math.ceil(source.getWidth() * sin + source.getHeight() * cos - 1e-6);
		BufferedImage target = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = target.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		AffineTransform transform = new AffineTransform();
		transform.translate(width / 2.0, height / 2.0);
		transform.rotate(theta);
		transform.translate(-source.getWidth() / 2.0, -source.getHeight() / 2.0);
		g.drawImage(source, transform, null);
		g.dispose();
		return new ImageData(width, height, ImageContextSDKNatives.greyPixels(target), self.getResolution(),
				self.getAlignment() + rotation);
	}

	/** The image turned so that the ink's main axis is vertical */
	public static ImageData alignFingers(ImageData self) {
		SegmentationRegion region = getSegmentationRegion(self);
		ImageData aligned = rotate(self, -region.getAlignment());
		aligned.setAlignment(0);
		return aligned;
	}

	/** The bounding box of the ink and its alignment; FINGER_NOT_FOUND when there is no ink */
	public static SegmentationRegion getSegmentationRegion(ImageData self) {
		image(self);
		byte[] pixels = self.getPixelData();
		int level = Templates.inkLevel(pixels);
		int[] box = Templates.inkBounds(self.getWidth(), pixels, level, 0, 0, self.getWidth(), self.getHeight());
		if (box == null)
			throw new ABISClientException("No finger in the image", ErrorStatusCodes.FINGER_NOT_FOUND);
		return new SegmentationRegion(box[0], box[1], box[2], box[3], alignment(self.getWidth(), pixels, level, box));
	}

	/** The region cut out of the image (clipped to it); enhance stretches its grey levels to 0..255 */
	public static ImageData extractSubImage(ImageData self, SegmentationRegion region, boolean enhance) {
		image(self);
		int x0 = Math.max(0, region.getLocation().getX()), y0 = Math.max(0, region.getLocation().getY());
		int x1 = Math.min(self.getWidth(), region.getLocation().getX() + region.getWidth());
		int y1 = Math.min(self.getHeight(), region.getLocation().getY() + region.getHeight());
		if (x1 <= x0 || y1 <= y0)
			throw new ABISClientException("Region outside the image", ErrorStatusCodes.INVALID_PARAMETER);
		int[] box = {x0, y0, x1 - x0, y1 - y0};
		byte[] pixels = crop(self.getWidth(), self.getPixelData(), box);
		if (enhance) {
			int min = 255, max = 0;
			for (byte b : pixels) {
				min = Math.min(min, b & 0xff);
				max = Math.max(max, b & 0xff);
			}
			for (int i = 0; max > min && i < pixels.length; i++)
				pixels[i] = (byte) (((pixels[i] & 0xff) - min) * 255 / (max - min));
		}
		return new ImageData(box[2], box[3], pixels, self.getResolution(), region.getAlignment());
	}

	static byte[] crop(int width, byte[] pixels, int[] box) {
		byte[] result = new byte[box[2] * box[3]];
		for (int y = 0; y < box[3]; y++)
			System.arraycopy(pixels, (box[1] + y) * width + box[0], result, y * box[2], box[2]);
		return result;
	}

	/** Angle in degrees (clockwise, -90..90) of the main axis of the ink within box from the vertical */
	static double alignment(int width, byte[] pixels, int level, int[] box) {
		double n = 0, sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0;
		for (int y = box[1]; y < box[1] + box[3]; y++)
			for (int x = box[0]; x < box[0] + box[2]; x++)
				if ((pixels[y * width + x] & 0xff) < level) {
					n++; sx += x; sy += y; sxx += (double) x * x; syy += (double) y * y; sxy += (double) x * y;
				}
		if (n < 2)
			return 0;
		double mxx = sxx / n - (sx / n) * (sx / n), myy = syy / n - (sy / n) * (sy / n), mxy = sxy / n - (sx / n) * (sy / n);
		double theta = 0.5 * Math.atan2(2 * mxy, mxx - myy);
		double angle = Math.toDegrees(theta) - 90;
		if (angle <= -90)
			angle += 180;
		return angle;
	}
}
