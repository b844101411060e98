// Part of the plain stand-in for the proprietary native library ISTCommonJNI (not the real SDK).
package standin.istcommonjni;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import com.eltenix.platform.configuration.IROCTable;
import com.eltenix.platform.configuration.ROCTable;
import com.eltenix.platform.configuration.ROCTableSet;
import com.eltenix.platform.utils.FileUtils;
import com.eltenix.platform.utils.GKRuntimeException;
import com.eltenix.platform.utils.Reference;

import standin.Handles;

/**
 * Stand-in for the natives of com.eltenix.platform.configuration.ROCTableSet: the ROC tables of an algorithm
 * version, per number of fingers and samples, read from the ROC table CSV files (f&lt;fingers&gt;_s&lt;samples&gt;.csv)
 * of the classpath path roctables/&lt;algorithm&gt;/&lt;version&gt; by ROCTableSet's own loader, or from
 * &lt;folder&gt;/&lt;algorithm&gt;/&lt;version&gt; once setROCTableFolder has named a folder.
 */
public class ROCTableSetNatives {

	static class State {
		String algorithm;
		String version;
		boolean loaded = false;
		TreeMap<Integer, TreeMap<Integer, ROCTable>> tables = new TreeMap<>();
	}

	static final Map<String, ROCTableSet> instances = new ConcurrentHashMap<>();
	static volatile String folder = null;

	static State state(ROCTableSet self) {
		return Handles.get(self);
	}

	public static void initHandle(ROCTableSet self) {
		Handles.attach(self, new State());
	}

	public static void closeHandle(ROCTableSet self) {
		Handles.release(self);
	}

	public static void setROCTableFolder(String rocFolder) {
		folder = rocFolder;
	}

	public static void loadFromDirectory(ROCTableSet self, String directory) {
		File[] files = new File(directory).listFiles(File::isFile);
		if (files == null) {
			throw new GKRuntimeException("No ROC table directory " + directory);
		}
		Arrays.sort(files);
		try {
			for (File file : files) {
				Reference<Integer> numSamples = new Reference<Integer>();
				int numFingers = ROCTableSet.parseROCPath(file.getPath(), numSamples);
				if (numFingers > 0) {
					ROCTable table = new ROCTable();
					table.fromString(FileUtils.stringFromFile(file.getPath()));
					addROCTable(self, numFingers, numSamples.get(), table);
				}
			}
		} catch (IOException e) {
			throw new GKRuntimeException(e);
		}
		state(self).loaded = true;
	}

	public static void checkLoaded(ROCTableSet self) {
		State state = state(self);
		if (state.loaded || state.algorithm == null || state.version == null) {
			return;
		}
		state.loaded = true;
		if (folder != null) {
			loadFromDirectory(self, new File(new File(folder, state.algorithm), state.version).getPath());
			return;
		}
		try {
			Method load = ROCTableSet.class.getDeclaredMethod("loadROCTables");
			load.setAccessible(true);
			load.invoke(self);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new GKRuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new GKRuntimeException(e);
		}
	}

	public static int size(ROCTableSet self) {
		int size = 0;
		for (TreeMap<Integer, ROCTable> tables : state(self).tables.values()) {
			size += tables.size();
		}
		return size;
	}

	public static int getMaximumFingers(ROCTableSet self) {
		TreeMap<Integer, TreeMap<Integer, ROCTable>> tables = state(self).tables;
		return tables.isEmpty() ? 0 : tables.lastKey();
	}

	/**
	 * The table of the fewest samples for the number of fingers, or null
	 */
	public static IROCTable getROCTable(ROCTableSet self, int numFingers) {
		TreeMap<Integer, ROCTable> tables = state(self).tables.get(numFingers);
		return tables == null ? null : tables.firstEntry().getValue();
	}

	public static IROCTable getROCTable(ROCTableSet self, int numFingers, int numSamples) {
		TreeMap<Integer, ROCTable> tables = state(self).tables.get(numFingers);
		return tables == null ? null : tables.get(numSamples);
	}

	public static void addROCTable(ROCTableSet self, int numFingers, int numSamples, ROCTable table) {
		state(self).tables.computeIfAbsent(numFingers, k -> new TreeMap<>()).put(numSamples, table);
	}

	public static void setAlgorithm(ROCTableSet self, String fingerprintAlgorithm) {
		state(self).algorithm = fingerprintAlgorithm;
	}

	public static String getAlgorithm(ROCTableSet self) {
		return state(self).algorithm;
	}

	public static void setVersion(ROCTableSet self, String algorithmVersion) {
		state(self).version = algorithmVersion;
	}

	public static String getVersion(ROCTableSet self) {
		return state(self).version;
	}

	public static void registerInstance(String rocAlgorithm, String rocVersion, ROCTableSet roctableSet) {
		instances.put(rocAlgorithm + "/" + rocVersion, roctableSet);
	}

	public static ROCTableSet fetchInstance(String rocAlgorithm, String rocVersion) {
		return instances.get(rocAlgorithm + "/" + rocVersion);
	}

	public static String toString(ROCTableSet self) {
		State state = state(self);
		StringBuilder result = new StringBuilder("ROCTableSet " + state.algorithm + "/" + state.version + ":");
		state.tables.forEach((fingers, tables) -> tables.keySet().forEach(samples -> result.append(" f" + fingers + "_s" + samples)));
		return result.toString();
	}
}
