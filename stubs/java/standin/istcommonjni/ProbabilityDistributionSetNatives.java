// Part of the plain stand-in for the proprietary native library ISTCommonJNI (not the real SDK).
package standin.istcommonjni;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.eltenix.platform.configuration.ProbabilityDistribution;
import com.eltenix.platform.configuration.ProbabilityDistributionSet;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.FileUtils;
import com.eltenix.platform.utils.GKRuntimeException;

import standin.Handles;

/**
 * Stand-in for the natives of com.eltenix.platform.configuration.ProbabilityDistributionSet: one
 * ProbabilityDistribution per finger index. saveToFile writes "bins,min,max" then one "index,score,value"
 * line per result, which importFromFile reads back; exportAsCSV writes the densities per bin.
 */
public class ProbabilityDistributionSetNatives {

	static class State {
		int bins = 0;
		double min;
		double max;
		TreeMap<Integer, ProbabilityDistribution> distributions = new TreeMap<>();
	}

	static State state(ProbabilityDistributionSet self) {
		return Handles.get(self);
	}

	public static void initHandle(ProbabilityDistributionSet self) {
		Handles.attach(self, new State());
	}

	public static void closeHandle(ProbabilityDistributionSet self) {
		Handles.release(self);
	}

	public static void init(ProbabilityDistributionSet self, int bins, double min, double max) {
		State state = state(self);
		state.bins = bins;
		state.min = min;
		state.max = max;
	}

	public static ProbabilityDistribution getProbabilityDistribution(ProbabilityDistributionSet self, int fingerIndex) {
		State state = state(self);
		return state.distributions.computeIfAbsent(fingerIndex, k -> {
			ProbabilityDistribution distribution = new ProbabilityDistribution();
			if (state.bins > 0) {
				ProbabilityDistributionNatives.init(distribution, state.bins, state.min, state.max);
			}
			return distribution;
		});
	}

	public static void addScore(ProbabilityDistributionSet self, int fingerIndex, double score, double value) {
		getProbabilityDistribution(self, fingerIndex).addResult(score, value);
	}

	/**
	 * Weights the values of the distribution of each finger index by the density at that index of the list
	 */
	public static void applyIndexDistribution(ProbabilityDistributionSet self, List<Double> densities) {
		for (Map.Entry<Integer, ProbabilityDistribution> entry : state(self).distributions.entrySet()) {
			if (entry.getKey() >= 0 && entry.getKey() < densities.size()) {
				for (double[] result : ProbabilityDistributionNatives.state(entry.getValue()).results) {
					result[1] *= densities.get(entry.getKey());
				}
			}
		}
	}

	public static void importDistribution(ProbabilityDistributionSet self, ProbabilityDistribution distribution) {
		TreeMap<Integer, ProbabilityDistribution> distributions = state(self).distributions;
		distributions.put(distributions.isEmpty() ? 0 : distributions.lastKey() + 1, distribution);
	}

	public static void saveToFile(ProbabilityDistributionSet self, String fileName) {
		State state = state(self);
		StringBuilder text = new StringBuilder(state.bins + "," + state.min + "," + state.max + "\n");
		state.distributions.forEach((index, distribution) -> {
			for (double[] result : ProbabilityDistributionNatives.state(distribution).results) {
				text.append(index).append(',').append(result[0]).append(',').append(result[1]).append('\n');
			}
		});
		write(text, fileName);
	}

	public static void importFromFile(ProbabilityDistributionSet self, String fileName) {
		try {
			List<String> lines = Commons.getTokens(FileUtils.stringFromFile(fileName), "\n");
			List<Double> range = Commons.getDoubleTokens(lines.get(0).trim(), ",");
			init(self, range.get(0).intValue(), range.get(1), range.get(2));
			for (String line : lines.subList(1, lines.size())) {
				List<Double> values = Commons.getDoubleTokens(line.trim(), ",");
				if (values.size() == 3) {
					addScore(self, values.get(0).intValue(), values.get(1), values.get(2));
				}
			}
		} catch (IOException | RuntimeException e) {
			throw new GKRuntimeException("Failed to import probability distributions from " + fileName, e);
		}
	}

	/**
	 * Writes Index,Bin,Score,Density rows: the density of each bin of each finger index at the bin's centre score
	 */
	public static void exportAsCSV(ProbabilityDistributionSet self, String fileName) {
		StringBuilder text = new StringBuilder("Index,Bin,Score,Density\n");
		state(self).distributions.forEach((index, distribution) -> {
			ProbabilityDistributionNatives.State state = ProbabilityDistributionNatives.state(distribution);
			int bins = state.bins > 0 ? state.bins : Math.max(1, state.results.size());
			double[] density = state.density(bins);
			double width = (state.upper() - state.lower()) / bins;
			for (int ix = 0; ix < bins; ix++) {
				text.append(index + "," + ix + "," + (state.lower() + (ix + 0.5) * width) + "," + density[ix] + "\n");
			}
		});
		write(text, fileName);
	}

	static void write(StringBuilder text, String fileName) {
		try {
			FileUtils.stringToFile(text.toString(), fileName);
		} catch (IOException e) {
			throw new GKRuntimeException(e);
		}
	}
}
