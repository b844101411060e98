// The README's example, not part of the product: uses the library as a caller does, against the server stand-in.
package standin.example;

import com.eltenix.abisclient.ABISClientLibrary;
import com.eltenix.abisclient.service.ABISServiceModule;
import com.eltenix.abisclient.service.GenkeyABISService;
import com.eltenix.abisclient.service.MatchEngineResponse;
import com.eltenix.abisclient.service.VerifyResponse;
import com.eltenix.abisclient.transport.FingerEnrollmentReference;
import com.eltenix.abisclient.transport.SubjectEnrollmentReference;
import com.eltenix.ist.abistools.biographic.FuzzyMatcher;
import com.eltenix.partner.biographic.BiographicProfileRecord;
import com.eltenix.partner.biographic.BiographicService;
import com.eltenix.partner.biographic.BiographicServiceModule;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

import standin.server.AbisStandinServer;

/**
 * The README example (runs against the plain server stand-in, not a real ABIS): initialise the SDK in server
 * mode, connect to an ABIS partner server, enrol two subjects from finger images, search, verify, fetch, store
 * and fetch a biographic record, score two names.
 * <p>
 * Usage: AbisClientExample [host port]; without a host it starts the server stand-in on a free loopback port.
 */
public class AbisClientExample {

	public static void main(String[] args) throws IOException {
		String host = args.length > 1 ? args[0] : "localhost";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : AbisStandinServer.start(0).getPort();

		ABISClientLibrary.initializeServerMode();
		ABISServiceModule.init(host, port, "example");
		GenkeyABISService abis = ABISServiceModule.getABISService();
		System.out.println("Connected: " + abis.testABISConnection());

		byte[] imageA = fingerImage(1), imageB = fingerImage(2);
		System.out.println("Enrol A: " + abis.insertSubject(subject("A", imageA), false).getOperationResult());
		System.out.println("Enrol B: " + abis.insertSubject(subject("B", imageB), false).getOperationResult());

		MatchEngineResponse search = abis.querySubject(subject("probe", imageA), false);
		System.out.println("Search with A's image: " + search.getOperationResult() + ", best "
				+ search.getMatchResults().get(0).getSubjectID() + " score " + search.getMatchResults().get(0).getMatchScore());
		VerifyResponse verify = abis.verifySubject(subject("B", imageA));
		System.out.println("Verify A's image as B: " + verify.getOperationResult() + " score "
				+ verify.getMatchResult().getMatchScore());
		SubjectEnrollmentReference fetched = abis.getSubject("A", new int[] {1});
		System.out.println("Fetched A: fingers " + Arrays.toString(fetched.getFingersPresent()) + ", same image "
				+ Arrays.equals(imageA, fetched.getReferenceForFingerSample(1, 0).getImageEncoding()));

		BiographicService biographic = BiographicServiceModule.getBiographicService();
		BiographicProfileRecord record = biographic.createProfileRecord("A");
		record.setFirstName("Jon");
		record.setLastName("Smith");
		System.out.println("Store record of A: " + biographic.insertBiographicRecord(record));
		BiographicProfileRecord stored = biographic.fetchBiographicRecord("A");
		System.out.println("Fetched record of A: " + stored.getFirstName() + " " + stored.getLastName());
		System.out.println("Name score Jon Smith / John Smyth: " + FuzzyMatcher.compareFirstNameLast(stored.getFirstName(),
				stored.getLastName(), "John", "Smyth", FuzzyMatcher.DefaultScoreAlgorithm).getScore());
		System.exit(0);
	}

	static SubjectEnrollmentReference subject(String id, byte[] image) {
		SubjectEnrollmentReference subject = new SubjectEnrollmentReference(id);
		FingerEnrollmentReference finger = new FingerEnrollmentReference(1, true);
		finger.addImage(image, "bmp", 0);
		subject.add(finger);
		return subject;
	}

	/**
	 * A made-up grey finger image (BMP) of 8x8 blocks drawn from the seed
	 */
	static byte[] fingerImage(int seed) throws IOException {
		Random random = new Random(seed);
		BufferedImage image = new BufferedImage(160, 200, BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 160; x++)
				image.getRaster().setSample(x, y, 0, x % 8 == 0 && y % 8 == 0 ? random.nextInt(220)
						: image.getRaster().getSample(x - x % 8, y - y % 8, 0));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "bmp", out);
		return out.toByteArray();
	}
}
