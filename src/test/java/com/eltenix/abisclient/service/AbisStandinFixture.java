package com.eltenix.abisclient.service;

import com.eltenix.abisclient.ABISClientLibrary;
import com.eltenix.abisclient.transport.FingerEnrollmentReference;
import com.eltenix.abisclient.transport.SubjectEnrollmentReference;
import com.eltenix.partner.biographic.BiographicServiceModule;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

import standin.server.AbisStandinServer;

/**
 * Test support (not a test): the ABIS server stand-in on a free loopback port, the ABIS services connected to
 * it, and subjects enrolled from made-up finger images.
 */
public class AbisStandinFixture {

	public static final String DOMAIN = "standin";

	/**
	 * Starts the server stand-in (once per JVM) on a free port, initialises the SDK in server mode (no licence
	 * activation) and connects the ABIS services to it
	 */
	public static AbisStandinServer connect() {
		AbisStandinServer server = AbisStandinServer.start(0);
		if (!ABISClientLibrary.isInitialized())
			ABISClientLibrary.initializeServerMode();
		BiographicServiceModule.closeService();
		RestServices.getInstance().setABISPort(server.getPort());
		ABISServiceModule.init("localhost", server.getPort(), DOMAIN);
		ABISServiceModule.initService(true);
		return server;
	}

	/**
	 * A grey finger image (BMP, 160x200) of 8x8 blocks of grey levels drawn from the seed: the same seed gives
	 * the same image, different seeds images the SDK stand-in scores under its match threshold
	 */
	public static byte[] fingerImage(int seed) {
		// A seeded Random makes the image depend only on the seed.
		Random random = new Random(seed);
		BufferedImage image = new BufferedImage(160, 200, BufferedImage.TYPE_BYTE_GRAY);
		// 160 and 200 are multiples of 8, so the blocks tile the image exactly: 20 by 25, 500
		// blocks.
		for (int by = 0; by < 200; by += 8)
			for (int bx = 0; bx < 160; bx += 8) {
				// Grey levels are 0..219.
				int grey = random.nextInt(220);
				for (int y = by; y < by + 8; y++)
					for (int x = bx; x < bx + 8; x++)
						image.getRaster().setSample(x, y, 0, grey);
			}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "bmp", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A subject with one finger image per finger, the image of finger f made from seed*10+f
	 */
	public static SubjectEnrollmentReference subject(String id, int seed, int... fingers) {
		// With no fingers given, the subject carries no finger references.
		SubjectEnrollmentReference subject = new SubjectEnrollmentReference(id);
		for (int finger : fingers) {
			FingerEnrollmentReference ref = new FingerEnrollmentReference(finger, true);
			// Finger 4 with seed 21 uses seed 214. Seeds stay distinct only while finger numbers
			// are below 10.
			ref.addImage(fingerImage(seed * 10 + finger), "bmp", 0);
			subject.add(ref);
		}
		return subject;
	}
}
