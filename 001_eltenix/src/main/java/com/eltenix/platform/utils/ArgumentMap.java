package com.eltenix.platform.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Splits command-line arguments into named values (flags "-name [value]" and switches
 * "-Dname=value") and positional arguments. Named values can also come from option files.
 */
public class ArgumentMap {

	private static final String ARG_INI = "ini";
	NamedArgumentMap 	argMap = new NamedArgumentMap();
	List<String> 		arguments = new ArrayList<String>();
	List<String> 		booleanFlags = new ArrayList<String>();
	Map<String, String> paramDescriptorMap = new HashMap<String, String>();
	List<String> 		argDescriptors = new ArrayList<String>();

	public ArgumentMap() {
		;
	}

	public ArgumentMap(String args[]) {
		processArguments(args);
	}

	/**
	 * The file is read into an empty map first, so every file entry goes in. The command-line
	 * values parsed next then overwrite any file entries with the same key.
	 */
	public ArgumentMap(String defaultLoadFile, String args[]) {
		argMap.clear();
		loadOptions(defaultLoadFile);
		processArguments(args);
	}

	public NamedArgumentMap getNamedArguments() {
		return argMap;
	}

	/**
	 * Return a list of all non-switch style arguments
	 * 
	 * @return List
	 */
	public List<String> getStandardArguments() {
		return arguments;
	}

	public void processArguments(String[] args) {
		// The positional list is replaced on each call, while named values pile up in argMap
		// across calls.
		arguments = processArgs(args, argMap);
	}

	public void setBooleanFlags(Iterable<String> flags) {
		for (String flag : flags) {
			setBooleanFlag(flag);
		}
	}

	public void setBooleanFlags(String[] flags) {
		setBooleanFlags(new ArrayIterator<String>(flags));
	}

	public void setBooleanFlag(String flag) {
		booleanFlags.add(flag);
	}

	public boolean isBooleanFlag(String flag) {
		return booleanFlags.contains(flag);
	}

	public int getArgumentInt(String key, int defaultValue) {
		String value = getArgument(key);
		// A value that is present but not numeric throws NumberFormatException instead of falling
		// back to the default.
		return (value == null) ? defaultValue : Integer.valueOf(value);
	}

	public long getArgumentLong(String key, long defaultValue) {
		String value = getArgument(key);
		return (value == null) ? defaultValue : Long.valueOf(value);
	}

	public List<String> getArgumentList(String key) {
		String listString = getArgument(key, "");
		return Commons.getRecordTokens(listString, ",");
	}

	public List<Long> getArgumentListLong(String key) {
		List<String> argValues = getArgumentList(key);
		return castListLong(argValues);
	}

	public static List<Long> castListLong(List<String> argValues) {
		List<Long> results = CollectionUtils.newList();
		for (String svalue : argValues) {
			Long lvalue = Long.valueOf(svalue);
			results.add(lvalue);
		}
		return results;
	}

	public int[] getArgumentIntList(String key) {
		// Gives null, not an empty array, when the key is absent.
		int[] values = null;
		String listString = getArgument(key);
		if (listString != null) {
			values = intArrayFromString(listString);
		}
		return values;
	}

	private static int[] intArrayFromString(String intListString) {
		List<String> tokens = Commons.getTokens(intListString, ",");
		int[] fingers = new int[tokens.size()];
		for (int ix = 0; ix < tokens.size(); ix++) {
			fingers[ix] = Integer.valueOf(tokens.get(ix));
		}
		return fingers;
	}

	public String getArgument(String key) {
		return argMap.getProperty(key);
	}

	public void setDescriptor(String flag, String description) {
		paramDescriptorMap.put(flag, description);
	}

	/**
	 * descriptors must be at least as long as flags, or this throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected void setDescriptors(String[] flags, String[] descriptors) {
		for (int ix = 0; ix < flags.length; ix++) {
			setDescriptor(flags[ix], descriptors[ix]);
		}
	}

	public String getUsageString(String commandName) {
		ObjectFormatter formatter = new ObjectFormatter();

		formatter.println("Usage is :");
		formatter.print(commandName + " ");
		// HashMap order, so parameters are not listed in the order they were registered. Boolean
		// flags get no value placeholder.
		for (String param : paramDescriptorMap.keySet()) {
			// add as punctuated list
			String description = paramDescriptorMap.get(param);
			formatter.print(" [-");
			if (isBooleanFlag(param)) {
				formatter.print(param);
			} else {
				formatter.print(param + " {" + description + "}");
			}
			formatter.print("]");
		}

		for (String argument : argDescriptors) {
			formatter.print(" " + argument);
		}

		// finish the line and put the descriptions one per line
		formatter.nl();
		for (String param : paramDescriptorMap.keySet()) {
			String description = paramDescriptorMap.get(param);
			formatter.printAttribute("-" + param, description);
		}

		return formatter.toString();
	}

	public <T> void showHelp(Class<T> clazz) {
		showHelp(Commons.classShortName(clazz));
	}

	public void showHelp(String commandName) {
		String usage = getUsageString(commandName);
		System.out.println(usage);
	}

	/**
	 * Scan through arguments and process the switch or flag type arguments.
	 * 
	 * The FLAG type arguments are of the form -flag [value]; the value is the
	 * following argument, unless that is another flag or switch, there is none,
	 * or the flag is a boolean flag, in which case the value is "true".
	 * 
	 * The SWITCH type arguments are of the form -Dflag=value.
	 * 
	 * Both kinds are stored in argMap.
	 * 
	 * Note that we return only non-flag-arg or Non-switch-arg arguments in the
	 * return
	 * 
	 * @param args
	 * @param argMap
	 * @return
	 */
	public List<String> processArgs(String[] args, Map<Object, Object> argMap) {
		List<String> nonSwitchArgs = new ArrayList<String>();
		for (int ix = 0; ix < args.length; ix++) {

			// Switches are tested first because every switch also starts with '-' and would
			// otherwise be taken as a flag.
			if (isSwitchArg(args[ix])) {
				parseArg(args[ix].toString(), argMap);
			} else if (isFlagArg(args[ix])) {
				String flag = getFlagValue(args[ix]);
				String value = null;
				// A negative number counts as a flag. For example, "-n -5" stores n="true" and
				// then 5="true".
				if ((ix == args.length - 1) || isParamArg(args[ix + 1]) || isBooleanFlag(flag)) {
					// second argument is another flag, or null or simply a
					// no-argument flag
					value = Boolean.toString(true);
				} else {
					// take the next argument as the value
					value = args[++ix];
				}
				// A repeated flag overwrites the earlier value.
				argMap.put(flag, value);
			} else {
				// neither switch nor flag - so is a character argument
				nonSwitchArgs.add(args[ix]);
			}
		}

		// finally do any file loads we specified
		// pick up file specifications
		processIniFileArgument(argMap);
		return nonSwitchArgs;
	}

	private void processIniFileArgument(Map<Object, Object> argMap) {
		Object iniFile = argMap.get(ARG_INI);
		if (iniFile != null) {
			loadOptions(iniFile.toString(), false);
		}
	}

	private static void parseArg(String arg, Map<Object, Object> argMap) {
		// -D arguments are of the form -Dflag=value
		// so extract the flag and value
		int startPos = 2;
		int splitPos = arg.indexOf("=");
		String key = arg.substring(startPos, splitPos);
		String value = arg.substring(splitPos + 1);
		// store this in argMap
		argMap.put(key, value);
	}

	private static boolean isParamArg(String arg) {
		return isSwitchArg(arg) || isFlagArg(arg);
	}

	// a value argument is anything that is neither a switch nor a flag
	static boolean isValueArg(String arg) {
		return !isParamArg(arg);
	}

	private static boolean isSwitchArg(String string) {
		// "-Dname" with no '=' is not a switch; it is parsed as the flag "Dname".
		return string.indexOf("-D") == 0 && string.indexOf('=') > 0;
	}

	private static boolean isFlagArg(String arg) {
		return arg.indexOf('-') == 0;
	}

	private static String getFlagValue(String arg) {
		return arg.substring(1);
	}

	/**
	 * Load a properties style option file into the named argument map.
	 * 
	 * The keys in the file will be added to the ARG map loaded through
	 * processArgs()
	 * 
	 * @param optionFile
	 */
	public void loadOptions(String optionFile) {
		loadOptions(optionFile, false);
	}

	/**
	 * A missing file is ignored and IO errors are swallowed. With override true, file values
	 * replace existing ones.
	 */
	public void loadOptions(String optionFile, boolean override) {
		try {
			if (!FileUtils.existsFile(optionFile)) {
				return;
			}

			String mapString = FileUtils.stringFromFile(optionFile);
			Map<String, String> map = CollectionUtils.newMap();
			CollectionUtils.mapFromString(map, mapString);
			for (Map.Entry<String, String> entry : map.entrySet()) {
				// values on command-line take precedence
				// so insert only if the value is not already present
				if (!argMap.containsKey(entry.getKey()) || override) {
					argMap.put(entry.getKey(), entry.getValue());
				}
			}

		} catch( IOException e) {
			// no action for IO error
		}

	}

	public static class NamedArgumentMap extends PropertyMap {

		public Set<String> getArgumentNames() {
			// TreeSet returns the names sorted, not in insertion order.
			Set<String> argSet = new TreeSet<String>();
			for (Object key : keySet()) {
				argSet.add(key.toString());
			}
			return argSet;
		}
	}

	public String getArgument(String key, String defaultValue) {
		String value = getArgument(key);
		return (value != null) ? value : defaultValue;
	}

	public boolean getArgumentBoolean(String flag) {
		String value = getArgument(flag);
		// Only "true", in any letter case, parses as true; any other text gives false.
		return (value == null) ? false : Boolean.parseBoolean(value);
	}

	public boolean getArgumentBoolean(String flag, boolean defaultValue) {
		String value = getArgument(flag);
		return (value == null) ? defaultValue : Boolean.parseBoolean(value);
	}

	@Override
	public String toString() {
		return CollectionUtils.mapToString(argMap, "\n");
	}
}
