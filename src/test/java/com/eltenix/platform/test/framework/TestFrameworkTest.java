package com.eltenix.platform.test.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * J56: test data streams with break points (TestDataStream), test file names (TestFileInfo via ITestFile)
 * and test failure handling (GKTestCase, GKTestException).
 */
public class TestFrameworkTest {

	@Test
	public void streamsRoundTripAndHitTheBreakPointAtTheCursor() throws Exception {
		TestOutputStream out = new TestOutputStream();
		out.setBreakPoint(4);
		out.writeInt(7);
		assertTrue(out.checkBreakPoint());
		out.writeUTF("ab");
		assertFalse(out.checkBreakPoint());

		List<Integer> hits = new ArrayList<Integer>();
		TestInputStream in = new TestInputStream(out.toByteArray()) {
			@Override
			public boolean checkBreakPoint() {
				if (super.checkBreakPoint())
					hits.add(getCursorPosition());
				return false;
			}
		};
		in.setBreakPoint(4);
		assertEquals(7, in.readInt());
		assertEquals("ab", in.readUTF());
		assertEquals(Arrays.asList(4), hits);
	}

	@Test
	public void testFileInfoParsesAndRendersTheFileName() {
		TestFileInfo info = new TestFileInfo("images/00012_03_32.png");
		assertEquals(12, info.getSubject());
		assertEquals(3, info.getFinger());
		assertEquals(3, info.getSampleSet());
		assertEquals(1, info.getSample());
		assertEquals("png", ((ITestFile) info).format);
		assertEquals("00012_03_32", info.renderBaseName());
	}

	/** Mended: a name without extension set the format to "" instead of keeping the default. */
	@Test
	public void nameWithoutExtensionKeepsTheFormat() {
		TestFileInfo info = new TestFileInfo("00012_03_32");
		assertEquals(TestFile.EXT_PGM, ((ITestFile) info).format);
	}

	@Test
	public void testExceptionFailsTheCallerWithTheCause() {
		try {
			TestUtils.newInstance(Integer.valueOf(1));
			fail();
		} catch (GKTestException e) {
			assertTrue(e.getCause() instanceof ReflectiveOperationException);
		}
	}
}
