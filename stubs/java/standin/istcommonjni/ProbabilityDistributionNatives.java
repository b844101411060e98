// Part of the plain stand-in for the proprietary native library ISTCommonJNI (not the real SDK).
package standin.istcommonjni;

import java.util.ArrayList;
import java.util.List;

import com.eltenix.platform.configuration.ProbabilityDistribution;

import standin.Handles;

/**
 * Stand-in for the natives of com.eltenix.platform.configuration.ProbabilityDistribution: weighted scores
 * (score, value) binned into a histogram over the range given to init, or over the range of the scores
 * when none is given. Densities sum to 1.
 */
public class ProbabilityDistributionNatives {

	static class State {
		int bins = 0;
		double min;
		double max;
		List<double[]> results = new ArrayList<>();

		double lower() {
			return bins > 0 ? min : results.stream().mapToDouble(r -> r[0]).min().orElse(0);
		}

		double upper() {
			double upper = bins > 0 ? max : results.stream().mapToDouble(r -> r[0]).max().orElse(1);
			return upper > lower() ? upper : lower() + 1;
		}

		double[] histogram(int nBins) {
			double[] histogram = new double[nBins];
			double lower = lower(), upper = upper();
			for (double[] result : results) {
				int ix = (int) ((result[0] - lower) / (upper - lower) * nBins);
				histogram[Math.max(0, Math.min(nBins - 1, ix))] += result[1];
			}
			return histogram;
		}

		double[] density(int nBins) {
			double[] histogram = histogram(nBins);
			double total = 0;
			for (double value : histogram) {
				total += value;
			}
			for (int ix = 0; total != 0 && ix < nBins; ix++) {
				histogram[ix] /= total;
			}
			return histogram;
		}
	}

	static State state(ProbabilityDistribution self) {
		return Handles.get(self);
	}

	static List<Double> asList(double[] values) {
		List<Double> result = new ArrayList<>();
		for (double value : values) {
			result.add(value);
		}
		return result;
	}

	public static void initHandle(ProbabilityDistribution self) {
		Handles.attach(self, new State());
	}

	public static void closeHandle(ProbabilityDistribution self) {
		Handles.release(self);
	}

	public static void init(ProbabilityDistribution self, int bins, double min, double max) {
		State state = state(self);
		state.bins = bins;
		state.min = min;
		state.max = max;
	}

	/**
	 * Starts from a density over bins of the range: each bin's density is a result at the bin's centre
	 */
	public static void initByPDF(ProbabilityDistribution self, List<Double> density, double min, double max) {
		init(self, density.size(), min, max);
		double width = (max - min) / density.size();
		for (int ix = 0; ix < density.size(); ix++) {
			addResult(self, min + (ix + 0.5) * width, density.get(ix));
		}
	}

	public static void addResult(ProbabilityDistribution self, double score, double value) {
		state(self).results.add(new double[] { score, value });
	}

	public static List<Double> getProbabilityDensity(ProbabilityDistribution self, int bins) {
		return asList(state(self).density(bins));
	}

	/**
	 * Cumulative density per bin, summed from the first bin (front) or from the last
	 */
	public static List<Double> getCumulativeDistribution(ProbabilityDistribution self, int bins, boolean front) {
		double[] density = state(self).density(bins);
		double sum = 0;
		for (int ix = 0; ix < bins; ix++) {
			int bin = front ? ix : bins - 1 - ix;
			sum += density[bin];
			density[bin] = sum;
		}
		return asList(density);
	}

	/**
	 * The summed values per bin, over the bins given to init (one bin per result when none were given)
	 */
	public static List<Double> getRawDistribution(ProbabilityDistribution self) {
		State state = state(self);
		return asList(state.histogram(state.bins > 0 ? state.bins : Math.max(1, state.results.size())));
	}

	public static String toString(ProbabilityDistribution self) {
		State state = state(self);
		return "ProbabilityDistribution results=" + state.results.size() + " range=[" + state.lower() + "," + state.upper()
				+ "] raw=" + getRawDistribution(self);
	}
}
