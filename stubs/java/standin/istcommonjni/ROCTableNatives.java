// Part of the plain stand-in for the proprietary native library ISTCommonJNI (not the real SDK).
package standin.istcommonjni;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.eltenix.platform.configuration.CSVRecord;
import com.eltenix.platform.configuration.ROCTable;
import com.eltenix.platform.configuration.ROCTableJ;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.GKRuntimeException;

import standin.Handles;

/**
 * Stand-in for the natives of com.eltenix.platform.configuration.ROCTable: the entries are held per handle and
 * every look-up is done by the project's own ROCTableJ. A bounded table has its scores in the range 0 to 1.
 */
public class ROCTableNatives {

	static class State {
		boolean bounded = true;
		TreeMap<Double, double[]> entries = new TreeMap<>();
		ROCTableJ table = null;

		ROCTableJ table() {
			if (entries.isEmpty()) {
				throw new GKRuntimeException("The ROC table has no entries");
			}
			if (table == null) {
				double[] values = new double[entries.size() * 3];
				int ix = 0;
				for (Map.Entry<Double, double[]> entry : entries.entrySet()) {
					values[ix++] = entry.getKey();
					values[ix++] = entry.getValue()[0];
					values[ix++] = entry.getValue()[1];
				}
				table = new ROCTableJ(values);
			}
			return table;
		}

		void add(double score, double far, double frr) {
			entries.put(score, new double[] { far, frr });
			table = null;
		}

		double bound(double score) {
			return bounded ? Math.max(0, Math.min(1, score)) : score;
		}
	}

	static State state(ROCTable self) {
		return Handles.get(self);
	}

	public static void initHandle(ROCTable self) {
		Handles.attach(self, new State());
	}

	public static void closeHandle(ROCTable self) {
		Handles.release(self);
	}

	public static void setScoreRangeBounded(ROCTable self, boolean isBoundedScore) {
		state(self).bounded = isBoundedScore;
	}

	public static int size(ROCTable self) {
		return state(self).entries.size();
	}

	/**
	 * Replaces the entries with the Score,FAR,FRR rows of the CSV text (the ROC table file format)
	 */
	public static void fromString(ROCTable self, String newValue) {
		State state = state(self);
		List<String> headers = CollectionUtils.newList();
		List<CSVRecord> records = CollectionUtils.newList();
		CSVRecord.parseCSVRecords(newValue, headers, records);
		state.entries.clear();
		for (CSVRecord record : records) {
			List<Double> values = record.getValuesDouble();
			if (values.size() == 3) {
				state.add(values.get(0), values.get(1), values.get(2));
			}
		}
		state.table = null;
	}

	public static void addROCEntry(ROCTable self, double score, double FAR, double FRR) {
		state(self).add(score, FAR, FRR);
	}

	public static double getFAR(ROCTable self, double score) {
		State state = state(self);
		return state.table().getFAR(state.bound(score));
	}

	public static double getFRR(ROCTable self, double score) {
		State state = state(self);
		return state.table().getFRR(state.bound(score));
	}

	public static double getScoreForFAR(ROCTable self, double FAR) {
		State state = state(self);
		return state.bound(state.table().getScoreForFAR(FAR));
	}

	public static double getScoreForFRR(ROCTable self, double FRR) {
		State state = state(self);
		return state.bound(state.table().getScoreForFRR(FRR));
	}

	public static String toString(ROCTable self) {
		State state = state(self);
		return state.entries.isEmpty() ? "" : state.table().toString();
	}
}
