package com.eltenix.platform.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltenix.platform.db.RecordEntry;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CSV records saved and loaded through CSVRecord with DefaultCSVRecordSet, RecordEntrySet and RecordFieldSet.
 */
public class CSVRecordSetTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	String configPath;

	/** A plain record, not Comparable. */
	public static class Score implements CSVExportable {
		private static final long serialVersionUID = 1L;
		String name;
		double score;

		public Score() {
		}

		Score(String name, double score) {
			this.name = name;
			this.score = score;
		}

		@Override
		public void exportCSVTokens(List<String> tokens) {
			tokens.add(name);
			tokens.add(String.valueOf(score));
		}

		@Override
		public int importCSVTokens(List<String> tokens, int startIndex) {
			name = tokens.get(startIndex);
			score = Double.parseDouble(tokens.get(startIndex + 1));
			return startIndex + 2;
		}

		@Override
		public void exportCSVHeaders(List<String> headers) {
			headers.add("name");
			headers.add("score");
		}
	}

	/** A list of scores saved and loaded through AbstractCSVRecordSet. */
	public static class ScoreSet extends AbstractCSVRecordSet {
		private static final long serialVersionUID = 1L;
		List<CSVExportable> scores = new ArrayList<>();

		@Override
		public CSVExportable newCSVExportableInstance() {
			return new Score();
		}

		@Override
		public Iterable<CSVExportable> getCSVRecordIterator() {
			return scores;
		}

		@Override
		public void add(CSVExportable instance) {
			scores.add(instance);
		}

		@Override
		public int getRecordCount() {
			return scores.size();
		}
	}

	@Before
	public void setUp() throws Exception {
		configPath = FileUtils.getConfigurationPath();
		FileUtils.setConfigurationPath(temp.getRoot().getPath());
	}

	@After
	public void tearDown() {
		FileUtils.setConfigurationPath(configPath);
	}

	/** Mended: DefaultCSVRecordSet kept records in a TreeSet, so plain records were dropped and nothing was saved. */
	@Test
	public void recordsSaveAndLoadBack() throws Exception {
		String file = new File(temp.getRoot(), "scores.csv").getPath();
		CSVRecord.saveRecordsToFile(Arrays.asList(new Score("a", 0.5), new Score("b", 0.5), new Score("a", 0.5)), file);
		assertEquals("name,score\na,0.5\nb,0.5\na,0.5\n", FileUtils.stringFromFile(file).replace("\r", ""));

		DefaultCSVRecordSet loaded = new DefaultCSVRecordSet(Score.class);
		CSVRecord.loadFromFile(loaded, file);
		assertEquals(3, loaded.getRecordCount());
		Score second = (Score) CollectionUtils.newList(loaded.getCSVRecordIterator()).get(1);
		assertEquals("b", second.name);
		assertEquals(0.5, second.score, 0);

		// mended: a set saved with its own separator was loaded back with commas
		ScoreSet saved = new ScoreSet();
		saved.setCsvSeparator(';');
		saved.add(new Score("c", 0.25));
		saved.saveToFile(file);
		ScoreSet back = new ScoreSet();
		back.setCsvSeparator(';');
		back.loadFromFile(file);
		assertEquals(1, back.getRecordCount());
		assertEquals("c", ((Score) back.scores.get(0)).name);
	}

	/** Mended: a row with an empty field was split into fewer fields than the headers, so it was skipped. */
	@Test
	public void recordEntrySetReadsHeadedFileAndSkipsShortRows() throws Exception {
		String file = new File(temp.getRoot(), "entries.csv").getPath();
		FileUtils.stringToFile("\"id\",\"name\",\"grade\"\n7,x,a\n8\n9,,c\n", file);
		RecordEntry.RecordEntrySet set = RecordEntry.RecordEntrySet.readFromFile(file);
		assertEquals(2, set.getRecordCount());
		assertEquals(Integer.valueOf(9), set.getRecordSet().get(1).getValueInt("id"));
		assertEquals("c", set.getRecordSet().get(1).getValueAt("grade"));

		// mended: a row that starts with an empty field keeps that field empty
		FileUtils.stringToFile("\"id\",\"name\",\"grade\"\n,y,b\n", file);
		assertEquals("", RecordEntry.RecordEntrySet.readFromFile(file).getRecordSet().get(0).getValueAt("id"));
	}

	@Test
	public void recordFieldSetParsesTypedValues() {
		RecordFieldSet fields = new RecordFieldSet("3;x;1.5;0", ";");
		assertEquals(Long.valueOf(3), fields.getValueLong(0));
		assertNull(fields.getValueLong(1));
		assertEquals(-1L, (long) fields.getValueLong(1, -1));
		assertEquals(1.5, fields.getValueDouble(2), 0);
		assertFalse(fields.getValueBoolean(3));
		assertTrue(fields.getValueBoolean(0));
		assertEquals("3;x;1.5;0", fields.getRecordString());
	}
}
