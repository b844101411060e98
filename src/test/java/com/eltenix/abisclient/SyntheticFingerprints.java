package com.eltenix.abisclient;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Test images: a synthetic ridge pattern per finger (curved stripes whose direction and spacing depend on
 * the finger ID) filling a print area with a white margin, as PNG. Samples of one finger differ by noise
 * only; a low-contrast print gives a poor-quality sample.
 */
public class SyntheticFingerprints {

	public static final int WIDTH = 200;
	public static final int HEIGHT = 260;

	/** Sample of a finger, good contrast */
	public static byte[] png(int finger, int sample) {
		return png(finger, sample, 40, 210);
	}

	/** Sample of a finger with little contrast between ridges and valleys */
	public static byte[] faintPng(int finger, int sample) {
		return png(finger, sample, 180, 215);
	}

	static byte[] png(int finger, int sample, int ridge, int valley) {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_BYTE_GRAY);
		// Seeding with finger*1000+sample makes each sample repeatable. Finger 3, sample 2 gives
		// seed 3002. Seeds stay distinct only while sample is below 1000.
		Random noise = new Random(finger * 1000L + sample);
		double angle = Math.toRadians(finger * 37);
		// The ridge spacing is 7, 10, 13 or 16 pixels, chosen by finger % 4.
		double period = 7 + (finger % 4) * 3;
		double bend = 0.0004 * (finger % 3 + 1);
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				int grey = 255;
				// This leaves a 10-pixel white margin, so the print area is x 10..189 and y
				// 10..249.
				if (x >= 10 && x < WIDTH - 10 && y >= 10 && y < HEIGHT - 10) {
					// The squared distance from (100, 130), the image centre, bends the straight
					// stripes into curves.
					double u = (x * Math.cos(angle) + y * Math.sin(angle)) + bend * ((x - 100) * (x - 100) + (y - 130) * (y - 130));
					double wave = (1 + Math.sin(2 * Math.PI * u / period)) / 2;
					// Sample 0 is noise-free, so it is the reference sample. Every other sample
					// adds noise in -30..30.
					grey = (int) (ridge + (valley - ridge) * wave) + (sample == 0 ? 0 : noise.nextInt(61) - 30);
					// The clamp stops at 250, so a print pixel never reaches the margin's 255.
					grey = Math.max(0, Math.min(250, grey));
				}
				image.getRaster().setSample(x, y, 0, grey);
			}
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageIO.write(image, "png", bytes);
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
