package com.eltenix.platform.utils;

import com.eltenix.platform.json.JsonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class FileUtils.
 */
public class FileUtils {
	/** The Constant FILE_SEP. */
	public final static String FILE_SEP = ".";
	
	/** The Constant DIR_SEP. */
	public final static String DIR_SEP = "/";

	public final static char DIR_SEP_CHAR = DIR_SEP.charAt(0);

	/** The Constant CURRENT_DIR. */
	public final static String CURRENT_DIR = ".";
	
	/** The Constant PARENT_DIR. */
	public final static String PARENT_DIR = "..";
	
	/** The Constant EXT_TXT. */
	public final static String EXT_TXT = "txt";

	/** The Constant EXT_B64. */
	public final static String EXT_B64 = "b64";

	/** The Constant EXT_HEX. */
	public final static String EXT_HEX = "hex";

	/** The Constant EXT_DAT. */
	public final static String EXT_DAT = "dat";

	/** The Constant EXT_CSV. */
	public final static String EXT_CSV = "csv";

	/** The Constant EXT_XML. */
	public final static String EXT_XML = "xml";

	public final static String EXT_JSON = "json";

	/** The Constant EXT_JSN. */
	public final static String EXT_JSN = "jsn";

	/** The Constant EXT_CFG. */
	public final static String EXT_CFG = "cfg";

	/** The Constant DEFAULT_CONFIG_PATH. */
	private final static String DEFAULT_CONFIG_PATH = CURRENT_DIR + DIR_SEP;

	/**
	 * Consulted first when the configuration path is resolved by default.
	 */
	public final static String ENV_IST_CONFIG = "IST_CONFIG_HOME";
	/**
	 * Consulted second, with "config" appended.
	 */
	public final static String ENV_GENKEY_HOME = "GENKEY_HOME";

	/** The configuration path. */
	private static String configurationPath = null;

	static Logger logger = LoggerFactory.getLogger(FileUtils.class);

	/**
	 * The Class FileNameStruct.
	 */
	public static class FileNameStruct {
		
		/** The dir name. */
		public String dirName;
		
		/** The base name. */
		public String baseName;
		
		/** The extension. */
		public String extension;

		/**
		 * Gets the file name.
		 *
		 * @return the file name
		 */
		public String getFileName() {
			return mkFilePath(dirName, getShortName());
		}

		/**
		 * Gets the short name.
		 *
		 * @return the short name
		 */
		public String getShortName() {
			// An empty or null extension gives the bare base name, with no trailing dot.
			return StringUtils.isNullString(extension) ? baseName : mkFileName(baseName, extension);
		}

		@Override
		public String toString() {
			return getFileName();
		}
	}

	/**
	 * Gets the configuration path. If not already set use default.
	 * 
	 * @return the configuration path
	 */

	public static String getConfigurationPath() {
		// Resolved lazily on first use. Passing null to setConfigurationPath makes the next call
		// fall back to the environment defaults again.
		if (configurationPath == null)
			setDefaultConfigurationPath();
		return configurationPath;
	}
	
	public static String getHomeDirectory() {
		return System.getProperty("user.home");
	}

	
	 /**
	  * Fallback order: $IST_CONFIG_HOME as is, then $GENKEY_HOME + "/config", then "./". The first
	  * one set wins, and the result is cached in configurationPath.
	  */
	 private static void setDefaultConfigurationPath()
	 {
		  if (configurationPath == null )
		    {
			  logger.debug("Setting configuration path using $" + ENV_IST_CONFIG);
		        String path = System.getenv(ENV_IST_CONFIG);
				logger.debug(ENV_IST_CONFIG + " = " + path);
				configurationPath = path;

		    }
		  if (configurationPath == null )
		  {
			  logger.debug("Setting configuration path using $" + ENV_GENKEY_HOME);
			  String path = System.getenv(ENV_GENKEY_HOME);
			  String cfgPath = path == null ? null : mkFilePath(path, "config");
			  logger.debug(ENV_GENKEY_HOME + "/config = " + cfgPath);
			  configurationPath = cfgPath;
		  }
		  if (configurationPath == null )
			  configurationPath = DEFAULT_CONFIG_PATH;
	 }

	/**
	 * Sets the configuration path.
	 * 
	 * @param dirName the new configuration path
	 */

	public static void setConfigurationPath(String dirName) {
		configurationPath = dirName;
	}

	public static void setConfigurationPathEnv(String envVar)
	{
		String path = System.getenv(envVar);
		// An unset variable leaves the current configuration path untouched.
		if (path != null)
			setConfigurationPath(path);
	}


	/**
	 * Expand config file.
	 * 
	 * @param fileName the file name
	 * @return the string
	 */

	public static String expandConfigFile(String fileName) {
		
		String result;
		
	    // An existing file, or a name whose directory part already exists, is returned as given.
	    // Only otherwise is the directory part resolved against the configuration path, and a bare
	    // name goes straight into it: "app.cfg" becomes "<config>/app.cfg".
	    if (existsFile(fileName))
		     result = fileName;
	    else {
	      String dirName = dirName(fileName);
	      if (isDirectory(dirName))
		    result = fileName;
	      else {
			dirName = dirName == null ? getConfigurationPath() : expandConfigPath(dirName);
			String shortName = shortName(fileName);
			result = mkFilePath(dirName, shortName);
	      }
	    }
		return result;
	}

	/**
	 * Expand config file.
	 * 
	 * @param pathName the path name
	 * @param fileName the file name
	 * @param ext      the ext
	 * @return the string
	 */

	public static String expandConfigFile(String pathName, String fileName, String ext) {
		try {
			// Side effect: the resolved directory is created if missing. A creation IOException
			// surfaces as GKRuntimeException.
			String fullPath = expandConfigPath(pathName);
			checkPathExists(fullPath);
			return expandFileName(fullPath, fileName, ext);
		} catch (IOException e) {
			throw new GKRuntimeException("Failed to establish configuration path " + pathName, e);
		}
	}

	/**
	 * Expand config path.
	 * 
	 * @param pathName the path name
	 * @return the string
	 */

	public static String expandConfigPath(String pathName) {
		return expandFilePath(getConfigurationPath(), pathName);
	}

	/**
	 * Expand config path.
	 * 
	 * @param pathName the path name
	 * @param subPath  the sub path
	 * @return the string
	 */

	public static String expandConfigPath(String pathName, String subPath) {
		// An absolute subPath replaces pathName entirely and is not rooted under the configuration
		// path.
		if (isAbsolutePath(subPath))
			return subPath;
		return expandFilePath(getConfigurationPath(), mkFilePath(pathName, subPath));
	}

	/**
	 * Expand config path 2.
	 * 
	 * @param pathName the path name
	 * @param subPaths the sub paths
	 * @return the string
	 */

	public static String expandConfigPath2(String pathName, String... subPaths) {
		String fullSubPath = mkFilePath2(subPaths);
		return expandConfigPath(pathName, fullSubPath);
	}

	/**
	 * Exists file.
	 * 
	 * @param fileName the file name
	 * @return true, if successful
	 */

	public static boolean existsFile(String fileName) {
		if (StringUtils.isNullString(fileName))
			return false;
		File file = new File(fileName);
		return file.exists();
	}

	public static boolean isDirectory(String pathName) {
		if (StringUtils.isNullString(pathName))
			return false;
		File file = new File(pathName);
		boolean result = file.exists() && file.isDirectory();
		return result;
	}

	/**
	 * Delete file.
	 * 
	 * @param fileName the file name
	 */

	public static void deleteFile(String fileName) {

	    if (!existsFile(fileName))
		 return;

	    File file = new File(fileName);
		boolean status = file.delete();
		if (!status)
			throw new GKRuntimeException("Failed to delete file");
	}

	/**
	 * Delete directory.
	 * 
	 * @param dirName the dir name
	 */

	public static void deleteDirectory(String dirName) {
		deleteDirectory(dirName, false);
	}

	/**
	 * Delete directory.
	 * 
	 * @param dirName      the dir name
	 * @param contentsOnly the contents only
	 */

	public static void deleteDirectory(String dirName, boolean contentsOnly) {
		if (!isDirectory(dirName)) {
			deleteFile(dirName);
			return;
		}
		// Files go first, then each subdirectory recursively, then this directory itself only once
		// it is empty. A path that is not a directory is treated as a plain file, and a missing
		// path is a no-op.
		String[] files = getFilenames(dirName, true);
		for (String file : files)
			deleteFile(file);
		String[] dirs = getSubDirectories(dirName);
		// getSubDirectories returns bare names, so they are rooted before the recursion.
		updatePath(dirName, dirs);
		for (String dir : dirs) {
			// contentsOnly is passed down, so with it set every level keeps its directories and
			// only the files are removed.
			deleteDirectory(dir, contentsOnly);
		}
		if (isEmptyDirectory(dirName) && !contentsOnly)
			deleteFile(dirName);

	}

	/**
	 * Delete directory ext.
	 * 
	 * @param dirName the dir name
	 * @param exts    the exts
	 */

	public static void deleteDirectoryExt(String dirName, String... exts) {
		List<String> extList = CollectionUtils.newList(exts);
		deleteDirectoryC(dirName, extList);
	}

	/**
	 * Delete directory C.
	 * 
	 * @param dirName the dir name
	 * @param exts    the exts
	 */

	public static void deleteDirectoryC(String dirName, Collection<String> exts) {
		if (!isDirectory(dirName)) {
			return;
		}
		// Only files with the listed extensions are removed, at every level. Each directory, the
		// top one included, is removed only if nothing else is left in it.
		for (String ext : exts) {
			String[] files = getFilenames(dirName, ext, true);
			for (String file : files)
				deleteFile(file);
		}
		String[] dirs = getSubDirectories(dirName);
		updatePath(dirName, dirs);
		for (String dir : dirs) {
			deleteDirectoryC(dir, exts);
		}
		if (isEmptyDirectory(dirName))
			deleteFile(dirName);
	}

	/**
	 * Parses the file name.
	 * 
	 * @param fileName the file name
	 * @return the file name struct
	 */

	public static FileNameStruct parseFileName(String fileName) {
		FileNameStruct struct = new FileNameStruct();

		// Example: "cfg/app.json" gives dirName "cfg", baseName "app", extension "json". "app"
		// gives dirName null and extension "".
		struct.dirName = dirName(fileName);
		String shortName = shortName(fileName);
		struct.baseName = baseName(shortName);
		struct.extension = extension(shortName);

		return struct;
	}

	/**
	 * Expand file name.
	 * 
	 * @param pathName the path name
	 * @param fileName the file name
	 * @param ext      the ext
	 * @return the string
	 */

	public static String expandFileName(String pathName, String fileName, String ext) {
		// The absolute check looks at the name as passed, so "/x/y" with ext "xml" gives
		// "/x/y.xml" and pathName is ignored.
		String fullName = applyExtension(fileName, ext);
		if (!isAbsolutePath(fileName))
			fullName = mkFilePath(pathName, fullName);
		return fullName;
	}

	/**
	 * Apply extension.
	 * 
	 * @param fileName the file name
	 * @param ext      the ext
	 * @return the string
	 */

	public static String applyExtension(String fileName, String ext) {
		if (StringUtils.isNullString(ext))
			return fileName;
		String extension = extension(fileName);
		// An existing extension is kept even when it differs from ext: ("b.txt", "xml") stays
		// "b.txt", while ("b", "xml") gives "b.xml".
		if (extension != null && !StringUtils.isNullString(extension))
			return fileName;
		else
			return mkFileName(fileName, ext);
	}

	/**
	 * Expand file path.
	 * 
	 * @param rootName the root name
	 * @param pathName the path name
	 * @return the string
	 */

	public static String expandFilePath(String rootName, String pathName) {
		String fullPath = pathName;
		// An existing directory or an absolute path is returned unchanged. Only other relative
		// paths are placed under rootName.
		if (!isDirectory(pathName) && !isAbsolutePath(pathName))
			fullPath = mkFilePath(rootName, pathName);
		return fullPath;
	}

	/**
	 * Mk file path.
	 * 
	 * @param dirName   the dir name
	 * @param fileName  the file name
	 * @param checkPath the check path
	 * @return the string
	 * @throws IOException Signals that an I/O exception has occurred.
	 */

	public static String mkFilePath(String dirName, String fileName, boolean checkPath) throws IOException {
		if (checkPath)
			checkPathExists(dirName);
		// Plain concatenation, with no separator stripping as in the two-argument form: ("a/",
		// "b") gives "a//b".
		return dirName + DIR_SEP + fileName;
	}

	/**
	 * Mk file path.
	 * 
	 * @param dirName  the dir name
	 * @param fileName the file name
	 * @return the string
	 */

	public static String mkFilePath(String dirName, String fileName) {
		// A null directory, as dirName() returns for a bare name, yields the file name alone
		// rather than "null/...".
		return dirName == null ? fileName :
		appendDirectorySeparator(dirName, fileName, DIR_SEP_CHAR);
	}
	
	public static String appendDirectorySeparator(String path, String subpath, String pathSep) {
		return appendDirectorySeparator(path, subpath, pathSep.charAt(0));
	}
	public static String appendDirectorySeparator(String path, String subpath, char pathSep) {
		
		// Exactly one separator ends up at the join: ("a/", "/b") and ("a", "b") both give "a/b".
		// Only one separator is stripped from each side, and an empty path or subpath throws on
		// charAt.
		return stripPathEnd(path,pathSep) + pathSep +
				stripPathStart(subpath, pathSep);
	}
	
	public static String stripPathEnd(String token) {
		return stripPathEnd(token, DIR_SEP_CHAR);
	}
	public static String stripPathEnd(String token, char pathSep) {
		return token.charAt(token.length() -1) == pathSep ? token.substring(0, token.length() -1) : token;
	}
	public static String stripPathStart(String token) {
		return stripPathStart(token, DIR_SEP_CHAR);
	}
	public static String stripPathStart(String token, char pathSep) {
		return token.charAt(0) == pathSep ? token.substring(1) : token;
	}

	/**
	 * Mk file path 2.
	 * 
	 * @param tokens the tokens
	 * @return the string
	 */

	public static String mkFilePath2(String... tokens) {
		StringBuffer path = new StringBuffer();
		for (String token : tokens) {
			if (path.length() > 0)
				path.append(DIR_SEP);
			path.append(token);
		}
		return path.toString();
	}

	/**
	 * Apply file name.
	 * 
	 * @param fileName the file name
	 * @param ext      the ext
	 * @return the string
	 */

	public static String mkFileName(String fileName, String ext) {
		return fileName + FILE_SEP + ext;
	}

	/**
	 * Apply extension.
	 * 
	 * @param fileName the file name
	 * @param ext      the ext
	 * @return the string
	 */

	public static String expandExtension(String fileName, String ext) {
		if (hasExtension(fileName))
			return fileName;
		return mkFileName(fileName, ext);
	}

	/**
	 * Checks for extension.
	 * 
	 * @param fileName the file name
	 * @return true, if successful
	 */

	public static boolean hasExtension(String fileName) {
		String shortName = shortName(fileName);
		// Uses the first dot, not the last, and needs it at index 2 or later, so "a.txt" and
		// ".cfg" both report no extension, while "ab.c.d" reports one.
		return shortName.indexOf(FILE_SEP) > 1;
	}

	/**
	 * Force extension.
	 * 
	 * @param fileName the file name
	 * @param ext      the ext
	 * @return the string
	 */

	public static String forceExtension(String fileName, String ext) {
		FileNameStruct struct = parseFileName(fileName);
		// Replaces whatever extension was there. A null or empty ext drops it altogether:
		// ("a/b.txt", "") gives "a/b".
		struct.extension = ext;
		return struct.getFileName();
	}

	/**
	 * Extend base name.
	 * 
	 * @param fileName the file name
	 * @param suffix   the suffix
	 * @return the string
	 */

	public static String extendBaseName(String fileName, String suffix) {
		return extendBaseName(fileName, suffix, "_");
	}

	/**
	 * Extend base name.
	 * 
	 * @param fileName the file name
	 * @param suffix   the suffix
	 * @param sep      the sep
	 * @return the string
	 */

	public static String extendBaseName(String fileName, String suffix, String sep) {
		FileNameStruct fileInfo = parseFileName(fileName);
		// Example: ("dir/log.txt", "2") gives "dir/log_2.txt". The suffix goes before the
		// extension.
		fileInfo.baseName = fileInfo.baseName + sep + suffix;
		return fileInfo.getFileName();
	}

	/**
	 * Apply base prefix.
	 * 
	 * @param fileName the file name
	 * @param prefix   the prefix
	 * @return the string
	 */

	public static String applyBasePrefix(String fileName, String prefix) {
		return applyBasePrefix(fileName, prefix, "_");
	}

	/**
	 * Apply base prefix.
	 * 
	 * @param fileName the file name
	 * @param prefix   the prefix
	 * @param sep      the sep
	 * @return the string
	 */

	public static String applyBasePrefix(String fileName, String prefix, String sep) {
		FileNameStruct fileInfo = parseFileName(fileName);
		fileInfo.baseName = prefix + sep + fileInfo.baseName;
		return fileInfo.getFileName();
	}

	/**
	 * Apply path extension.
	 * 
	 * @param fileName  the file name
	 * @param directory the directory
	 * @return the string
	 */

	public static String applyPathExtension(String fileName, String directory) {
		return applyPathExtension(fileName, directory, true);
	}

	/**
	 * Apply path extension.
	 * 
	 * @param fileName     the file name
	 * @param subDirectory the sub directory
	 * @param flgCreate    the flg create
	 * @return the string
	 */

	public static String applyPathExtension(String fileName, String subDirectory, boolean flgCreate) {
		FileNameStruct fileInfo = parseFileName(fileName);
		// Example: ("dir/a.txt", "sub") gives "dir/sub/a.txt", and a bare "a.txt" gives
		// "sub/a.txt".
		fileInfo.dirName = mkFilePath(fileInfo.dirName, subDirectory);
		// A failure to create the directory surfaces as GKRuntimeException, not IOException.
		if (flgCreate)
			tryCheckPath(fileInfo.dirName);
		return fileInfo.getFileName();
	}

	/**
	 * Checks if is absolute path.
	 * 
	 * @param fileName the file name
	 * @return true, if is absolute path
	 */

	public static boolean isAbsolutePath(String fileName) {
		// A leading "/", a drive letter ("C:...") or a leading "." all count as absolute, so "./x"
		// and "../x" are never rooted under another directory. A null name throws here.
		return (fileName.indexOf(DIR_SEP) == 0 || fileName.indexOf(":") == 1 || fileName.indexOf(".") == 0);
	}

	/**
	 * Short name.
	 * 
	 * @param pathName the path name
	 * @return the string
	 */

	public static String shortName(String pathName) {
		String shortName = pathName;
		int pos = getDirectorySplit(pathName);
		// pos > 0, so a name whose only separator is at index 0 ("/file") is returned unchanged
		// and dirName() gives null for it.
		if (pos > 0)
			shortName = pathName.substring(pos + 1);
		return shortName;
	}

	/**
	 * Dir name.
	 * 
	 * @param pathName the path name
	 * @return the string
	 */

	public static String dirName(String pathName) {
		String shortName = null;
		int pos = getDirectorySplit(pathName);
		if (pos > 0)
			shortName = pathName.substring(0, pos);
		return shortName;
	}

	public static String directoryShortName(String fileName) {
		return baseName(dirName(fileName));
	}

	/**
	 * Base name.
	 * 
	 * @param fileName the file name
	 * @return the string
	 */

	public static String baseName(String fileName) {
		return baseName(fileName, 10);
	}

	/**
	 * Base name.
	 * 
	 * @param fileName the file name
	 * @param maxExt   the max ext
	 * @return the string
	 */

	public static String baseName(String fileName, int maxExt) {
		String shortName = shortName(fileName);
		String baseName = shortName;
		int pos = shortName.lastIndexOf(FILE_SEP);
		if (pos > 0) {
			// extLen counts the dot too, so extLen < maxExt is the same rule extension() uses:
			// with the default 10, "a.json" gives "a", while "a.123456789" (extLen 10) is kept
			// whole.
			int extLen = shortName.length() - pos;
			if (extLen < maxExt)
				baseName = shortName.substring(0, pos);
		}
		return baseName;
	}

	/**
	 * Extension.
	 * 
	 * @param fileName the file name
	 * @return the string
	 */

	public static String extension(String fileName) {
		String shortName = shortName(fileName);
		String ext = "";
		int pos = shortName.lastIndexOf(FILE_SEP);
		// An extension is recognised only when the last dot falls within the final nine
		// characters, so it has at most 8 characters: "report.txt" gives "txt", but "a.123456789"
		// gives "". A dot at index 0 (a hidden-style name such as ".cfg") never starts an
		// extension.
		int maxExtPos = shortName.length() - 10;
		if (pos > 0 && pos > maxExtPos)
			ext = shortName.substring(pos + 1);
		return ext;
	}

	/**
	 * Gets the directory split.
	 * 
	 * @param pathName the path name
	 * @return the directory split
	 */

	public static int getDirectorySplit(String pathName) {
		int pos1 = pathName.lastIndexOf("/");
		int pos2 = pathName.lastIndexOf('\\');
		// Takes the later of '/' and '\\', so mixed separators split at the last one. -1 means the
		// path has no directory part.
		return Math.max(pos1, pos2);
	}

	/**
	 * Creates the directory.
	 * 
	 * @param fileName      the file name
	 * @param tryCreatePath the try create path
	 * @throws IOException Signals that an I/O exception has occurred.
	 */

	public static void createDirectory(String fileName, boolean tryCreatePath) throws IOException {
		if (existsFile(fileName))
			return;
		String pathName = dirName(fileName);
		if (tryCreatePath && pathName != null)
			checkPathExists(pathName);
		File file = new File(fileName);
		// mkdir makes one level only. Parents are created beforehand through checkPathExists when
		// tryCreatePath is set. A failure here is only logged, so callers must check existence
		// afterwards.
		if (!file.mkdir()) {
			if (!existsFile(pathName))
				logger.error("Failure to create path for " + pathName);
		}
	}

	/**
	 * Shared lock for directory creation in checkPathExists.
	 */
	static String fileLock = "fileLock";

	/**
	 * Check path exists.
	 * 
	 * @param pathName the path name
	 * @return true, if successful
	 * @throws IOException Signals that an I/O exception has occurred.
	 */

	public static boolean checkPathExists(String pathName) throws IOException {
		if (!existsFile(pathName))
			synchronized (fileLock) {
				createDirectory(pathName, true);
			}
		// Reports whether the path exists after the attempt. Failing to create it returns false
		// rather than throwing.
		return existsFile(pathName);
	}

	/**
	 * Check path exists for.
	 * 
	 * @param fileName the file name
	 * @return true, if successful
	 * @throws IOException Signals that an I/O exception has occurred.
	 */

	public static boolean checkPathExistsFor(String fileName) throws IOException{
		return checkPathExists(dirName(fileName));
	}

	/**
	 * Try check path.
	 * 
	 * @param pathName the path name
	 * @return true, if successful
	 */

	public static boolean tryCheckPath(String pathName) {
		try {
			boolean status = checkPathExists(pathName);
			return status;
		} catch (IOException e) {
			throw new GKRuntimeException("Failed to create directory " + pathName);
		}
	}

	/**
	 * Move directory.
	 * 
	 * @param srcPath         the src path
	 * @param targetDirectory the target directory
	 * @throws IOException Signals that an I/O exception has occurred.
	 */

	public static void moveDirectory(String srcPath, String targetDirectory) throws IOException {
		File file = new File(srcPath);
		String baseDirectory = dirName(targetDirectory);
		checkPathExists(baseDirectory);
		File dest = new File(targetDirectory);
		// renameTo can fail, for example across file systems. The fallback copies the tree entry
		// by entry, then deletes the source.
		boolean result = file.renameTo(dest);
		if (!result)
			moveDirectorySlow(srcPath, targetDirectory);
	}

	/**
	 * Move directory slow.
	 * 
	 * @param srcPath the src path
	 * @param tgtPath the tgt path
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private static void moveDirectorySlow(String srcPath, String tgtPath) throws IOException {
		String[] subDirs = FileUtils.getSubDirectories(srcPath);
		for (String subDir : subDirs) {
			// Both listings here return bare names, so each is joined to the source and target
			// paths explicitly.
			String srcSubPath = mkFilePath(srcPath, subDir);
			String tgtSubPath = mkFilePath(tgtPath, subDir);
			moveDirectory(srcSubPath, tgtSubPath);
		}

		String[] fileNames = FileUtils.getFilenames(srcPath, false);
		for (String fileName : fileNames) {
			String srcFile = mkFilePath(srcPath, fileName);
			moveFileTo(srcFile, tgtPath);
		}
		FileUtils.deleteDirectory(srcPath);
	}

	/**
	 * Move file to.
	 * 
	 * @param fileName  the file name
	 * @param destDir   the dest dir
	 * @throws IOException 
	 */

	public static void moveFileTo(String fileName, String destDir) throws IOException {
		String shortName = shortName(fileName);
		checkPathExists(destDir);
		String destFileName = mkFilePath(destDir, shortName);
		renameFile(fileName, destFileName);
	}

	/**
	 * Copy file to.
	 * 
	 * @param fileName  the file name
	 * @param destDir   the dest dir
	 * @throws IOException 
	 */

	public static void copyFileTo(String fileName, String destDir) throws IOException {
		String shortName = shortName(fileName);
		checkPathExists(destDir);
		String destFileName = mkFilePath(destDir, shortName);
		copyFile(fileName, destFileName);
	}

	/**
	 * Rename file.
	 * 
	 * @param oldName the old name
	 * @param newName the new name
	 * @throws IOException 
	 */

	public static void renameFile(String oldName, String newName) throws IOException {
		// Copy then delete, not an atomic rename. Any existing target is removed first, so it is
		// gone even if the copy then fails.
		if (existsFile(newName))
			deleteFile(newName);
		copyFile(oldName, newName);
		deleteFile(oldName);
	}

	/**
	 * Copy file.
	 * 
	 * @param fileName     the file name
	 * @param destFileName the dest file name
	 * @throws IOException 
	 */

	public static void copyFile(String fileName, String destFileName) throws IOException {
		String targetPath = dirName(destFileName);
		checkPathExists(targetPath);
		FileInputStream fis = new FileInputStream(fileName);
		FileOutputStream fos = new FileOutputStream(destFileName);
		// copyStream closes both streams itself.
		copyStream(fis, fos);
		fos.close();
		fis.close();
	}

	/**
	 * Appended after a dot by mkFileName, so it acts as an extension.
	 */
	static String EXT_TEMP = "_tmp";

	/**
	 * When true, byteArrayToFile writes to a temporary file and then renames it onto the target.
	 */
	static boolean useIntermediateSaveFile = false;

	/**
	 * Byte array to file.
	 * 
	 * @param data     the data
	 * @param fileName the file name
	 * @throws IOException Signals that an I/O exception has occurred.
	 */

	public static void byteArrayToFile(byte[] data, String fileName) throws IOException {
		byteArrayToFile(data, fileName, false);
	}

	/**
	 * Byte array to file.
	 * 
	 * <p>
	 * 
	 * @param data     the data
	 * @param fileName the file name
	 * @param append   the append
	 * @throws IOException Signals that an I/O exception has occurred.
	 */

	public static void byteArrayToFile(byte[] data, String fileName, boolean append) throws IOException {
		// mkFileName adds a dot, so "a.dat" gets the temporary name "a.dat._tmp". It is used only
		// when useIntermediateSaveFile is set, which is false by default.
		String tmpFile = mkFileName(fileName, EXT_TEMP);
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		FileOutputStream fos;
		if (useIntermediateSaveFile) {
			fos = new FileOutputStream(tmpFile, append);
			copyStream(bis, fos);
			renameFile(tmpFile, fileName);
		} else {
			fos = new FileOutputStream(fileName, append);
			copyStream(bis, fos);
		}
		bis.close();
		fos.close();
	}

	/**
	 * Append byte array to file.
	 * 
	 * @param data     the data
	 * @param fileName the file name
	 * @throws IOException 
	 */

	public static void appendByteArrayToFile(byte[] data, String fileName) throws IOException {
		byteArrayToFile(data, fileName, true);
	}

	/**
	 * String to file.
	 * 
	 * @param text     the text
	 * @param fileName the file name
	 * @throws IOException Signals that an I/O exception has occurred.
	 */

	public static void stringToFile(String text, String fileName) throws IOException {
		stringToFile(text, fileName, false);
	}

	/**
	 * String to file.
	 * 
	 * @param text     the text
	 * @param fileName the file name
	 * @param append   the append
	 * @throws IOException 
	 */

	public static void stringToFile(String text, String fileName, boolean append) throws IOException {
		byte[] data = Commons.stringToByteArray(text);
		byteArrayToFile(data, fileName, append);
	}

	/**
	 * String to file.
	 * 
	 * @param text the text
	 * @param file the file
	 * @throws IOException 
	 */

	public static void stringToFile(String text, File file) throws IOException {
		stringToFile(text, file, false);
	}

	/**
	 * String to file.
	 * 
	 * @param text   the text
	 * @param file   the file
	 * @param append the append
	 * @throws IOException 
	 */

	public static void stringToFile(String text, File file, boolean append) throws IOException {
		stringToFile(text, file.toString(), append);
	}

	/**
	 * Byte array from file.
	 * 
	 * @param fileName the file name
	 * @return the byte[]
	 * @throws IOException 
	 */

	public static byte[] byteArrayFromFile(String fileName) throws IOException {
		FileInputStream fis;
		fis = new FileInputStream(new File(fileName));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// copyStream closes fis, so no explicit close is needed on this path.
		copyStream(fis, bos);
		return bos.toByteArray();
	}

	/**
	 * String from file.
	 * 
	 * @param fileName the file name
	 * @return the string
	 * @throws IOException 
	 */

	public static String stringFromFile(String fileName) throws IOException {
		byte[] data = byteArrayFromFile(fileName);
		return Commons.byteArrayToString(data);
	}

	public static void printObjectToFile(Object object, String fileName) throws IOException {
		String text = ObjectFormatter.format(object);
		stringToFile(text, fileName);
	}
	
	/**
	 * Object to file.
	 * 
	 * @param object   the object
	 * @param fileName the file name
	 * @throws IOException 
	 */

	public static void objectToFile(Object object, String fileName) throws IOException {
		// TextSerializable takes precedence over Serializable, and the name is forced to ".txt",
		// so the file written may differ from fileName. Objects that are neither are not written
		// and no error is raised.
		if (object instanceof TextSerializable) {
			TextSerializable textObject = (TextSerializable) object;
			String text = Commons.textSerializeObject(textObject);
			fileName = forceExtension(fileName, EXT_TXT);
			stringToFile(text, fileName);
		} else if (object instanceof Serializable)
			Commons.serializeObjectToFile(object, fileName);
	}
	
	public static boolean xmlObjectToFile(String fileName, Object object) {
		// Reports failure through the return value and the log instead of throwing. The last catch
		// also takes Errors.
		boolean result = false;
		try {
			String xmlContent = JAXBMarshallUtils.marshallXML2(object);
			stringToFile(xmlContent, fileName);
			result = true;
		} catch (JAXBException exception) {
			logger.error("Failure marshalling XML for destination {}", fileName,
					exception);
		} catch (IOException exception) {
			logger.error("Failure writing to destination {}", fileName, exception);
		} catch (Throwable exception) {
			String exportLocation = dirName(fileName);
			String name = baseName(fileName);
			logger.error("Failure unhandled exception on exportLocation {} with name {}", exportLocation, name, exception);
		}
		return result;
	}
	
	public static boolean xmlObjectToFile(String exportLocation, String name, Object object) {
		logger.info("Saving {} to location {}", name, exportLocation);
		// A null object returns false before any directory is created.
		if (object == null) {
			logger.info("Cannot save null objct to location {}", exportLocation);
			return false;
		}

		// Resolves the location under the configuration path and creates it. ".xml" is added only
		// when name has no extension.
		String fileName = FileUtils.expandConfigFile(exportLocation, name, EXT_XML);
		boolean result = xmlObjectToFile(fileName, object);
		return result;
	}


	/**
	 * Decode byte array from file.
	 * 
	 * @param fileName the file name
	 * @return the byte[]
	 * @throws IOException 
	 */

	public static byte[] decodeByteArrayFromFile(String fileName) throws IOException {
		try {
			byte[] result;
			String extension = extension(fileName);
			boolean exists = existsFile(fileName);
			if (!exists) {
				throw new IOException("Filename " + fileName + " does not exist");
			}
			// The comparison is case sensitive here, so "x.B64" is read as raw bytes.
			// objectFromFile lower-cases the extension first.
			if (extension.equals(EXT_B64)) {
				String encoding = stringFromFile(fileName);
				result = Commons.base64Decode(encoding);
			} else if (extension.equals(EXT_HEX)) {
				String encoding = stringFromFile(fileName);
				result = Commons.hexToByteArray(encoding);
			} else {
				result = byteArrayFromFile(fileName);
			}
			return result;
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * Object from text file.
	 * 
	 * @param object   the object
	 * @param fileName the file name
	 * @throws IOException 
	 */

	public static void objectFromTextFile(TextSerializable object, String fileName) throws IOException {
		String textEncoding = stringFromFile(fileName);
		object.fromString(textEncoding);
	}

	public static void jsonObjectToFile(Object object, String fileName, boolean throwOnError) {
		try {
			String jsonText = JsonUtils.jsonMarshallPretty(object);
			stringToFile(jsonText, fileName);
		} catch (Exception e) {
			String message = StringUtils.replaceTextArgs("Failure exporting to file {}", fileName);
			logger.error(message, e);
			// With throwOnError false, a failure is only logged and the file may be missing or
			// partial.
			if (throwOnError)
				throw new GKRuntimeException(message, e);
		}
	}

	public static <T> T jsonObjectFromFile(Class<T> clazz, String fileName, boolean throwOnError) {
		T result = null;
		try {
			String contents = stringFromFile(fileName);
			result = JsonUtils.jsonUnmarshall(clazz, contents);
			// A null unmarshal result is logged but never thrown, even with throwOnError set.
			// Callers must check for null.
			if (result == null) {
				String message = StringUtils.replaceTextArgs("Failure extracting {} from file {}", clazz.toString(), fileName);
				logger.error(message);
			}
		} catch (Exception e) {
			String message = StringUtils.replaceTextArgs("Failure extracting {} from file {}", clazz.toString(), fileName);
			logger.error(message, e);
			if (throwOnError) {
				throw new GKRuntimeException(message, e);
			}
		}
		return result;
	}

	public static <T> T xmlObjectFromFile(Class<T> clazz, String fileName, boolean throwOnError) {
		T result = null;
		try {
			String contents = stringFromFile(fileName);
			result = JAXBMarshallUtils.unmarshallXML2(clazz, contents);
		} catch (Exception e) {
			String message = StringUtils.replaceTextArgs("Failure extracting {} from file {}", clazz.toString(), fileName);
			logger.error(message, e);
			if (throwOnError) {
				throw new GKRuntimeException(message, e);
			}
		}
		return result;
	}


	/**
	 * Object from file.
	 * 
	 * @param fileName the file name
	 * @return the object
	 * @throws IOException 
	 */

	public static Object objectFromFile(String fileName) throws IOException {

		try {
			Object object = null;
			// Lower-cased, so "X.TXT" is treated as text.
			String extension = extension(fileName).toLowerCase();
			boolean exists = existsFile(fileName);
			if (!exists) {
				throw new IOException("Filename " + fileName + " does not exist");
			}

			if (extension.equals(EXT_TXT)) {
				String text = stringFromFile(fileName);
				object = Commons.textDeserializeObject(text);
			} else if (extension.equals(EXT_B64))
				object = Commons.deSerializeObjectFromBase64File(fileName);
			else if (extension.equals(EXT_DAT))
				object = Commons.deSerializeObjectFromFile(fileName);
			else {
				// All other extensions are read as serialized binary files
				object = Commons.deSerializeObjectFromFile(fileName);
			}
			return object;
		} catch (IOException e) {
			// An IOException propagates unchanged. Any other failure, including deserialisation
			// errors, becomes GKRuntimeException.
			throw e;
		} catch (Exception e) {
			throw new GKRuntimeException("Failed to instantiate object for " + fileName, e);
		}
	}

	/**
	 * Object from file.
	 * 
	 * @param object   the object
	 * @param fileName the file name
	 * @param flgzip   the flgzip
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws ClassNotFoundException the class not found exception
	 */

	public static void objectFromFile(Externalizable object, String fileName, boolean flgzip)
			throws IOException, ClassNotFoundException {
		byte[] data = byteArrayFromFile(fileName);
		Commons.internalizeObject(object, data, flgzip);
	}

	/**
	 * Copy stream.
	 * 
	 * @param is the is
	 * @param os the os
	 * @throws IOException Signals that an I/O exception has occurred.
	 */

	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		int bufferSize = 1024;
		int nBytes = 0;
		byte[] buffer = new byte[bufferSize];

		// read returns -1 at end of stream and 0 only for an empty buffer, so the loop stops at
		// end of input.
		while ((nBytes = is.read(buffer)) > 0)
			os.write(buffer, 0, nBytes);
		// Both streams are closed here. Callers must not write to os afterwards; appendStream
		// leaves os open for that.
		is.close();
		os.flush();
		os.close();
	}

	/**
	 * Append stream.
	 * 
	 * @param is the is
	 * @param os the os
	 * @throws IOException Signals that an I/O exception has occurred.
	 */

	public static void appendStream(InputStream is, OutputStream os) throws IOException {
		int bufferSize = 1024;
		int nBytes = 0;
		byte[] buffer = new byte[bufferSize];

		while ((nBytes = is.read(buffer)) > 0)
			os.write(buffer, 0, nBytes);
		// os is flushed but left open so more data can follow. is is closed.
		is.close();
		os.flush();
	}

	/**
	 * Checks if is empty directory.
	 * 
	 * @param dirName the dir name
	 * @return true, if is empty directory
	 */

	public static boolean isEmptyDirectory(String dirName) {
		String[] fileNames = getFilenames(dirName);
		boolean status = (fileNames.length == 0);
		if (status) {
			String[] dirNames = getSubDirectories(dirName);
			status = (dirNames.length == 0);
		}

		return status;
	}

	/**
	 * Gets the filenames.
	 * 
	 * @param dirName the dir name
	 * @return the filenames
	 */

	public static String[] getFilenames(String dirName) {
		return getFilenames(dirName, false);
	}

	/**
	 * Gets the filenames.
	 * 
	 * @param dirName    the dir name
	 * @param expandName the expand name
	 * @return the filenames
	 */

	public static String[] getFilenames(String dirName, boolean expandName) {
		return getFilenames(dirName, null, expandName);
	}

	/**
	 * Gets the filenames.
	 * 
	 * @param dirName    the dir name
	 * @param ext        the ext
	 * @param expandName the expand name
	 * @return the filenames
	 */

	public static String[] getFilenames(String dirName, String ext, boolean expandName) {
		FilenameFilter filter = new ExtensionFileFilter(ext);
		File file = new File(dirName);
		// File.list returns null when dirName is not a readable directory. updatePath tolerates
		// that, so callers may receive null.
		String[] fileNames = file.list(filter);
		if (expandName)
			updatePath(dirName, fileNames);
		return fileNames;
	}

	/**
	 * Gets the prefix filter.
	 * 
	 * @param prefix the prefix
	 * @return the prefix filter
	 */

	public static FilenameFilter getPrefixFilter(String prefix) {
		return getPatternMatchFilter(getStartPattern(prefix));
	}

	/**
	 * Gets the suffix filter.
	 * 
	 * @param suffix the suffix
	 * @return the suffix filter
	 */

	public static FilenameFilter getSuffixFilter(String suffix) {
		return getPatternMatchFilter(getSuffixPattern(suffix));
	}

	/**
	 * Gets the pattern match filter.
	 * 
	 * @param pattern the pattern
	 * @return the pattern match filter
	 */

	public static FilenameFilter getPatternMatchFilter(String pattern) {
		return new NameMatchFilter(pattern);
	}

	/**
	 * Gets the start pattern.
	 * 
	 * @param stem the stem
	 * @return the start pattern
	 */

	public static String getStartPattern(String stem) {
		// The stem goes into a regular expression unquoted, so "." in it matches any character:
		// getMatchByBaseName("app") builds "^app..*", which also matches "appX".
		return "^" + stem + ".*";
	}

	/**
	 * Gets the start pattern.
	 * 
	 * @param stem      the stem
	 * @param extension the extension
	 * @return the start pattern
	 */

	public static String getStartPattern(String stem, String extension) {
		return "^" + stem + ".*" + extension;
	}

	/**
	 * Gets the suffix pattern.
	 * 
	 * @param suffix the suffix
	 * @return the suffix pattern
	 */

	public static String getSuffixPattern(String suffix) {
		// Matches the text anywhere in the name, not only at the end, which is why
		// getSubStringMatchPattern reuses it.
		return ".*" + suffix + ".*";
	}

	/**
	 * Gets the sub string match pattern.
	 * 
	 * @param subString the sub string
	 * @return the sub string match pattern
	 */

	public static String getSubStringMatchPattern(String subString) {
		return getSuffixPattern(subString);
	}

	/**
	 * Gets the matching filenames.
	 * 
	 * @param dirName    the dir name
	 * @param pattern    the pattern
	 * @param expandName the expand name
	 * @return the matching filenames
	 */

	public static String[] getMatchingFilenames(String dirName, String pattern, boolean expandName) {
		return getMatchingFilenames(dirName, pattern, expandName, false);
	}

	/**
	 * Gets the matching filenames.
	 * 
	 * @param dirName         the dir name
	 * @param pattern         the pattern
	 * @param expandName      the expand name
	 * @param caseInsensitive the case insensitive
	 * @return the matching filenames
	 */

	public static String[] getMatchingFilenames(String dirName, String pattern, boolean expandName, boolean caseInsensitive) {
		FilenameFilter filter = new NameMatchFilter(pattern, caseInsensitive);
		File file = new File(dirName);
		String[] fileNames = file.list(filter);
		if (expandName)
			updatePath(dirName, fileNames);
		return fileNames;
	}

	/**
	 * Gets the leaf directory paths below a directory.
	 * 
	 * @param dirName the dir name
	 * @return the leaf path names
	 */

	public static List<String> getPathNamesRecurse(String dirName) {
		// Returns full paths of the leaf directories in sorted order. A directory with no
		// subdirectories returns itself, so the list is never empty.
		List<String> result = CollectionUtils.newList();
		String[] subpaths = getSubDirectories(dirName, true);
		Arrays.sort(subpaths);
		for (String subpath : subpaths) {
			List<String> childPaths = getPathNamesRecurse(subpath);
			result.addAll(childPaths);
		}
		// a leaf node path return itself
		// a branch node path returns the list of child paths (which may also be a leaf node or a branch node)
		if (result.size() == 0)
			result.add(dirName);

		return result;
	}

	public static List<String> getFilenamesRecurse(String pathName) {
		return getMatchingFilenamesRecurse(pathName, NullFilter.getInstance());
	}

	/**
	 * Gets the filenames recurse.
	 * 
	 * @param dirName   the dir name
	 * @param extension the extension
	 * @return the filenames recurse
	 */

	public static List<String> getFilenamesRecurse(String dirName, String extension) {
		FilenameFilter filter = new ExtensionFileFilter(extension);
		return getMatchingFilenamesRecurse(dirName, filter);
	}

	/**
	 * Gets the matching filenames recurse.
	 * 
	 * @param dirName the dir name
	 * @param filter  the filter
	 * @return the matching filenames recurse
	 */

	public static List<String> getMatchingFilenamesRecurse(String dirName, FilenameFilter filter) {
		return getMatchingFilenamesRecurse(dirName, filter, true);
	}

	/**
	 * Gets the matching filenames recurse.
	 * 
	 * @param dirName    the dir name
	 * @param filter     the filter
	 * @param expandName the expand name
	 * @return the matching filenames recurse
	 */

	public static List<String> getMatchingFilenamesRecurse(String dirName, FilenameFilter filter, boolean expandName) {
		List<String> result = CollectionUtils.newList();
		// Depth first: this directory's matching files in sorted order come before those of its
		// subdirectories. Subdirectories are always entered, whatever the filter.
		String[] currentFiles = getFilteredFileNames(dirName, filter, expandName);
		appendAll(result, currentFiles);
		String[] subpaths = getSubDirectories(dirName);
		updatePath(dirName, subpaths);
		for (String subpath : subpaths) {
			List<String> pathResults = getMatchingFilenamesRecurse(subpath, filter, expandName);
			result.addAll(pathResults);
		}
		return result;
	}

	/**
	 * Gets the filtered file names.
	 * 
	 * @param dirName    the dir name
	 * @param filter     the filter
	 * @param expandName the expand name
	 * @return the filtered file names
	 */
	static String[] getFilteredFileNames(String dirName, FilenameFilter filter, boolean expandName) {
		File file = new File(dirName);
		String[] fileNames = file.list(filter);
		Arrays.sort(fileNames);
		if (expandName)
			updatePath(dirName, fileNames);
		return fileNames;
	}

	/**
	 * Append all.
	 * 
	 * @param result the result
	 * @param files  the files
	 */
	private static void appendAll(List<String> result, String[] files) {
		for (String file : files)
			result.add(file);
	}

	/**
	 * Gets the match by base name.
	 * 
	 * @param dirName    the dir name
	 * @param baseName   the base name
	 * @param expandName the expand name
	 * @return the match by base name
	 */

	public static String[] getMatchByBaseName(String dirName, String baseName, boolean expandName) {
		return getMatchByPrefixFilenames(dirName, baseName + FILE_SEP, expandName);
	}

	/**
	 * Gets the match by prefix filenames.
	 * 
	 * @param dirName    the dir name
	 * @param stem       the stem
	 * @param expandName the expand name
	 * @return the match by prefix filenames
	 */

	public static String[] getMatchByPrefixFilenames(String dirName, String stem, boolean expandName) {
		return getMatchingFilenames(dirName, getStartPattern(stem), expandName);
	}

	/**
	 * Gets the match by suffix filenames.
	 * 
	 * @param dirName    the dir name
	 * @param suffix     the suffix
	 * @param expandName the expand name
	 * @return the match by suffix filenames
	 */

	public static String[] getMatchBySuffixFilenames(String dirName, String suffix, boolean expandName) {
		return getMatchingFilenames(dirName, getSuffixPattern(suffix), expandName);
	}

	/**
	 * Gets the match by substring.
	 * 
	 * @param dirName         the dir name
	 * @param subString       the sub string
	 * @param expandName      the expand name
	 * @param caseInsensitive the case insensitive
	 * @return the match by substring
	 */

	public static String[] getMatchBySubstring(String dirName, String subString, boolean expandName,
			boolean caseInsensitive) {
		return getMatchingFilenames(dirName, getSuffixPattern(subString), expandName, caseInsensitive);
	}

	/**
	 * Update path.
	 * 
	 * @param dirName   the dir name
	 * @param fileNames the file names
	 */

	public static void updatePath(String dirName, String[] fileNames) {
		if (fileNames == null)
			return;
		// Rewrites the array in place. Entries become dirName + "/" + name.
		for (int ix = 0; ix < fileNames.length; ix++) {
			fileNames[ix] = mkFilePath(dirName, fileNames[ix]);
		}
	}

	/**
	 * Gets the sub directories.
	 * 
	 * @param dirName the dir name
	 * @return the sub directories
	 */

	public static String[] getSubDirectories(String dirName) {
		FilenameFilter filter = new DirectoryFileFilter();
		File file = new File(dirName);
		String[] result = file.list(filter);
		if (!CollectionUtils.isNullArray(result))
			Arrays.sort(result);
		// Never null, and sorted by name, so recursive walks visit directories in a stable order.
		return result != null ? result : new String[0];
	}

	/**
	 * Gets the sub directories.
	 * 
	 * @param dirName    the dir name
	 * @param filter     the filter
	 * @param updatePath the update path
	 * @return the sub directories
	 */

	public static String[] getSubDirectories(String dirName, FilenameFilter filter, boolean updatePath) {
		FilenameFilter directoryFilter = new DirectoryFileFilter();
		File file = new File(dirName);
		// A name must pass both the directory test and the caller's filter.
		AndFileFilter andFilter = new AndFileFilter(directoryFilter, filter);
		String[] result = file.list(andFilter);
		if (!CollectionUtils.isNullArray(result)) {
			Arrays.sort(result);
			if (updatePath)
				updatePath(dirName, result);
		}
		return result != null ? result : new String[0];
	}

	/**
	 * Gets the sub directories.
	 * 
	 * @param dirName    the dir name
	 * @param updatePath the update path
	 * @return the sub directories
	 */

	public static String[] getSubDirectories(String dirName, boolean updatePath) {
		String[] results = getSubDirectories(dirName);
		if (updatePath)
			updatePath(dirName, results);
		return results;
	}

	/**
	 * Separator shared by generateIDName and parseIDName, so both must use the same value for
	 * names to round-trip.
	 */
	static String DEFAULT_FILE_SEP = "_";

	/**
	 * Generate ID name.
	 * 
	 * @param stem the stem
	 * @param name the name
	 * @return the string
	 */

	public static String generateIDName(String stem, Object name) {
		return generateIDName(stem, name, DEFAULT_FILE_SEP);
	}

	/**
	 * Generate ID name.
	 * 
	 * @param stem the stem
	 * @param name the name
	 * @param sep  the sep
	 * @return the string
	 */

	public static String generateIDName(String stem, Object name, String sep) {
		return stem + sep + name;
	}

	/**
	 * Parses the ID names.
	 * 
	 * @param files the files
	 * @param stem  the stem
	 * @return the string[]
	 */

	public static String[] parseIDNames(String[] files, String stem) {
		return parseIDNames(files, stem, DEFAULT_FILE_SEP);
	}

	/**
	 * Parses the ID names.
	 * 
	 * @param files the files
	 * @param stem  the stem
	 * @param sep   the sep
	 * @return the string[]
	 */
	public static String[] parseIDNames(String[] files, String stem, String sep) {
		String[] parseValues = new String[files.length];
		for (int ix = 0; ix < files.length; ix++) {
			parseValues[ix] = parseIDName(files[ix], stem, sep);
		}
		return parseValues;
	}

	/**
	 * Parses the ID name.
	 * 
	 * @param fileName the file name
	 * @param stem     the stem
	 * @return the string
	 */

	public static String parseIDName(String fileName, String stem) {
		return parseIDName(fileName, stem, DEFAULT_FILE_SEP);
	}

	/**
	 * Parses the ID name.
	 * 
	 * @param fileName the file name
	 * @param stem     the stem
	 * @param sep      the sep
	 * @return the string
	 */

	public static String parseIDName(String fileName, String stem, String sep) {
		String baseName = baseName(fileName);
		// skip past the stem and separator to extract the ID
		int pos = stem.length() + sep.length();
		return baseName.substring(pos);
	}

	/**
	 * Mk file path.
	 * 
	 * @param checkExists the check exists
	 * @param args        the args
	 * @return the string
	 */

	public static String mkFilePath(boolean checkExists, String... args) {
		List<String> argList = CollectionUtils.newList(args);
		String filePath = Commons.deTokenize(argList, DIR_SEP);
		if (checkExists) {
			try {
				// Only the directory creation uses the configuration-rooted path. The returned
				// value is the unexpanded joined path.
				String fullPath = expandConfigPath(filePath);
				checkPathExists(fullPath);
			} catch (Exception e) {
				throw new GKRuntimeException("Failure to create path name " + filePath);
			}
		}
		return filePath;
	}

	/**
	 * Mk file path 3.
	 * 
	 * @param checkExists the check exists
	 * @param basePath    the base path
	 * @param args        the args
	 * @return the string
	 */

	public static String mkFilePath3(boolean checkExists, String basePath, String... args) {
		List<String> argList = CollectionUtils.newList(args);
		String filePath = basePath + "/" + Commons.deTokenize(argList, DIR_SEP);
		if (checkExists) {
			try {
				String fullPath = expandConfigPath(filePath);
				checkPathExists(fullPath);
			} catch (Exception e) {
				throw new GKRuntimeException("Failure to create path name " + filePath);
			}
		}
		return filePath;
	}

	/**
	 * Applies a timestamp for uniqueness, which consists of the raw system timestamp in milliseconds.
	 *
	 * @param filename the filename
	 * @param asPrefix the as prefix
	 * @return the string
	 */
	public static String applyTimestamp(String filename, boolean asPrefix) {
		// Example with a clock of 123 ms: "log.txt" becomes "T123_log.txt" as a prefix and
		// "log_123.txt" as a suffix.
		return asPrefix ? applyTimestampPrefix(filename) :
			applyTimestamp(filename);
	}

	public static String applyTimestampPrefix(String filename) {
		return applyBasePrefix(filename, "T"+System.currentTimeMillis());
	}

	public static String applyTimestamp(String filename) {
		return extendBaseName(filename, ""+System.currentTimeMillis());
	}

	/**
	 * File name comparator, ordering file names by their timestamp.
	 */
	public static class FileNameComparator implements Comparator<String> {
		boolean useBaseName = true;
		boolean descending = false;

		public FileNameComparator() {
			this(true, false);
		}

		public FileNameComparator(boolean useBaseName, boolean descending) {
			this.useBaseName = useBaseName;
			this.descending = descending;
		}

		@Override
		public int compare(String fileName1, String fileName2) {
			// Each comparison can hit the file system when a name carries no timestamp.
			Long v1 = readFileTimestamp(fileName1, useBaseName);
			Long v2 = readFileTimestamp(fileName2, useBaseName);
			int result = v1.compareTo(v2);
			// Ascending by default. descending reverses the sign.
			if (descending)
				result *= -1;
			return result;
		}
	}

	/**
	 * Sort files by time.
	 * 
	 * @param fileNames   the file names
	 * @param useBaseName the use base name
	 * @param descending  the descending
	 * @return the list
	 */

	public static List<String> sortFilesByTime(Iterable<String> fileNames, boolean useBaseName, boolean descending) {
		List<String> result = CollectionUtils.newList(fileNames);
		FileNameComparator c = new FileNameComparator(useBaseName, descending);
		Collections.sort(result, c);
		return result;
	}

	/**
	 * Read file timestamp.
	 * 
	 * @param fileName    the file name
	 * @param useBaseName the use base name
	 * @return the long
	 */

	public static long readFileTimestamp(String fileName, boolean useBaseName) {
		long value = 0;
		if (useBaseName) {
			String baseName = baseName(fileName);
			// Only the suffix form yields a timestamp here: "log_123" gives 123, while "T123_log"
			// gives "log" and falls back to the modification time.
			String timeToken = Commons.getLastToken(baseName, "_");
			if (StringUtils.isNumericLong(timeToken))
				value = Long.valueOf(timeToken);
		}
		if (value == 0) {
			File file = new File(fileName);
			// File.lastModified returns 0 for a missing file, so such names sort first in
			// ascending order.
			value = file.lastModified();
		}
		return value;
	}

	/**
	 * Extend path name.
	 * 
	 * @param inputFile the input file
	 * @param string    the string
	 * @return the string
	 */

	public static String extendPathName(String inputFile, String string) {
		return extendPathName(inputFile, string, false);
	}

	/**
	 * Extend path name.
	 * 
	 * @param inputFile the input file
	 * @param string    the string
	 * @param checkPath the check path
	 * @return the string
	 */

	public static String extendPathName(String inputFile, String string, boolean checkPath) {
		FileNameStruct fileSpec = FileUtils.parseFileName(inputFile);
		fileSpec.dirName = FileUtils.mkFilePath(fileSpec.dirName, string);

		if (checkPath)
			FileUtils.tryCheckPath(fileSpec.dirName);

		return fileSpec.getFileName();
	}

	/**
	 * The Enum MessageContentType.
	 */
	public enum MessageContentType {

		XML,
		JSON("jsn","json"),
		TXT;

		/**
		 * Starts empty for constants without aliases. Each constant fills its own set in the
		 * constructor.
		 */
		Set<String> aliasSet = CollectionUtils.newSet();

		MessageContentType() { }

		MessageContentType(String...aliasArgs) {
			for (String alias : aliasArgs)
				aliasSet.add(alias);
		}

		public static MessageContentType parseValue(String value) {
			MessageContentType result = null;
			for (MessageContentType eValue : MessageContentType.values()) {
				// Aliases are matched exactly, so "jsn" and "json" map to JSON. Anything else,
				// including other cases, falls through to parseEnumValue.
				if (eValue.aliasSet.contains(value)) {
					result = eValue;
					break;
				}
			}
			if (result == null)
				result = Commons.parseEnumValue(MessageContentType.class, value);
			return result;
		}
	}

	/**
	 * Infer message content type.
	 * 
	 * @param requestResponse
	 *            the request response
	 * @return the message content type
	 */
	public static MessageContentType inferMessageContentType(String requestResponse) {
		MessageContentType result = MessageContentType.TXT;
		char ch = StringUtils.firstChar(requestResponse);
		// Only the first character decides: '<' gives XML, '{' gives JSON, and anything else, '['
		// included, gives TXT.
		switch (ch) {
		case '<':
			result = MessageContentType.XML;
			break;
		case '{':
			result = MessageContentType.JSON;
			break;
		default:
			result = MessageContentType.TXT;
		}
		return result;
	}
}
