package com.eltenix.platform.test.framework;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.FileUtils;
import com.eltenix.platform.utils.GenkeyObject;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Set;

/**
 * File helpers used for testing.
 */
public class TestFile {

  /** The test path. */
  public static String TestPath = "java";

  // Test image subdirectory relative to root
  /** The image test path. */
  public static String IMAGE_TEST_PATH = "images/sonatech100";

  // Default test file extension
  /** The Constant EXT_TEST. */
  static final String EXT_TEST = "tst";

  // Pure text file extension
  /** The Constant EXT_TEXT. */
  static final String EXT_TEXT = "txt";

  /** The Constant ENV_IST_CONFIG. */
  public static final String ENV_IST_CONFIG = "IST_CONFIG_HOME";

  /** The Constant EXT_JPEG. */
  public static final String EXT_JPEG = "jpg";
  
  /** The Constant EXT_PGM. */
  public static final String EXT_PGM = "pgm";
  
  /** The Constant EXT_PNG. */
  public static final String EXT_PNG = "png";

  /** The subject. */
  int subject;

  /** The finger. */
  int finger;
  
  /** The sample. */
  int sample;

  // Configuration root path lookup order
  // 1. Set from main program
  // 2. Test configuration path environment variable, e.g., IST_CONFIG_HOME
  // 3. Otherwise the current directory
  /** The root path. */
  static String rootPath;

  // Initialise the root path when the class is loaded
  static {
    // Runs once when the class loads, so IST_CONFIG_HOME is read at that moment; a later change to
    // the variable takes effect only through another call to setDefaultRootPath.
    setDefaultRootPath();
  }

  /** The flg init. */
  static boolean flgInit = false;

  /**
   * Gets the root path.
   *
   * @return the root path
   */
  public static String getRootPath() {
    // rootPath can become null through setRootPath(null) or setRootPathEnv with an unset variable;
    // in that case the default is computed again here.
    if (rootPath == null) {
      setDefaultRootPath();
    }
    return rootPath;
  }

  /**
   * Sets the default root path.
   */
  public static void setDefaultRootPath() {
    // System.getenv returns null for an unset variable, and the current directory is then used.
    String path = System.getenv(ENV_IST_CONFIG);
    if (path == null) {
      path = ".";
    }
    setRootPath(path);
  }

  /**
   * Set the root path from an environment variable.
   *
   * @param env the env
   */
  public static void setRootPathEnv(String env) {
    // An unset variable stores a null root; getRootPath then falls back to the default lookup.
    String path = System.getenv(env);
    setRootPath(path);
  }

  /**
   * Set the root path from an environment variable + a fixed relative path.
   *
   * @param env the env
   * @param val the val
   */
  public static void setRootPathEnv(String env, String val) {
    String envVal = System.getenv(env);
    String path = FileUtils.mkFilePath(envVal, val);
    setRootPath(path);
  }

  /**
   * Sets the root path.
   *
   * @param rootPath the root path
   */
  public static void setRootPath(String rootPath) {
    TestFile.rootPath = rootPath;
  }

  /**
   * Sets the image path.
   *
   * @param path the new image path
   */
  public static void setImagePath(String path) {
    IMAGE_TEST_PATH = path;
  }

  /**
   * Save test object as a file in the test path. This is typically used to
   * save the result of a method.
   *
   * @param name name of the destination object
   * @param object a serializable object
   * @return true, if successful
   */
  public static boolean saveTestObject(String name, Serializable object) {
    // Only an IOException yields false; any other exception from serialisation propagates to the
    // caller.
    boolean status = true;
    try {
      String fileName = getTestFileName(name);
      byte[] data = Commons.serializeObject(object);
      FileUtils.byteArrayToFile(data, fileName);
      status = true;
    } catch (IOException e) {
      status = false;
    }

    return status;
  }

  /**
   * Load test object for an object given a name. The name is expanded to a
   * file in the test path.
   * 
   * Returns null when the file does not exist or cannot be read.
   *
   * @param name the object name
   * @return object a serializable object
   */
  public static Object loadTestObject(String name) {
    // The existence check comes first, so a missing file returns null without an attempt to read
    // it. A null result cannot tell apart a missing file, an unreadable file and a stored null.
    if (!existsTestObject(name)) {
      return null;
    }

    try {
      String fileName = getTestFileName(name);
      byte[] data = FileUtils.byteArrayFromFile(fileName);
      return Commons.deSerializeObject(data);
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Save object as text. An object's toString() method is used.
   *
   * @param name the name
   * @param object the object
   */
  public static void saveObjectText(String name, Object object) {
    // An IOException is swallowed with no signal to the caller, while a null object still throws
    // from toString().
    try {
      String fileName = getTestFileName(name, EXT_TEXT);
      String text = object.toString();
      FileUtils.stringToFile(text, fileName);
    } catch (IOException e) {
    }
  }

  /**
   * Load object text. An object's fromString() method is used.
   *
   * @param name the name
   * @param object the object
   */
  public static void loadObjectText(String name, GenkeyObject object) {
    // If reading fails, fromString is never called and the object keeps its previous state.
    try {
      String fileName = getTestFileName(name, EXT_TEXT);
      String text = FileUtils.stringFromFile(fileName);
      object.fromString(text);
    } catch (IOException e) {
    }
  }

  /**
   * Load a test object as a string from a text file.
   *
   * @param name
   *          the name of the test object
   * @return the string
   */
  public static String loadObjectAsText(String name) {
    return loadObjectAsText(name, EXT_TEXT);
  }

  /**
   * Gets the object as text.
   *
   * @param name the name
   * @param ext the ext
   * @return the object as text
   */
  public static String loadObjectAsText(String name, String ext) {
    try {
      String fileName = getTestFileName(name, ext);
      return FileUtils.stringFromFile(fileName);
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Check if there is a test object.
   *
   * @param name an object name
   * @return true, if successful
   */
  public static boolean existsTestObject(String name) {
    // Looks only for the ".tst" file, so text saved by saveObjectText under the same name is not
    // detected.
    String fileName = getTestFileName(name);
    return FileUtils.existsFile(fileName);
  }

  /**
   * Gets the test file name, expanding to a complete file path.
   * 
   * Ensures a default extension of tst is used.
   *
   * @param objectName
   *          the name of the test object
   * @return the test file name
   */
  public static String getTestFileName(String objectName) {
    return getTestFileName(objectName, EXT_TEST);
  }

  /**
   * Gets the test file name. Apply file expansion.
   *
   * @param objectName the object name
   * @param ext the ext
   * @return the test file name
   */
  public static String getTestFileName(String objectName, String ext) {
    // Names resolve under the mutable static TestPath ("java" by default); changing it redirects
    // every later load and save.
    return expandConfigFile(TestPath, objectName, ext);
  }

  // Expand a configuration file, e.g., for reading test data
  /**
   * Expand config file.
   *
   * @param pathName the path name
   * @param fileName the file name
   * @param ext the ext
   * @return the string
   */
  public static String expandConfigFile(String pathName, String fileName,
      String ext) {
    return FileUtils.expandFileName(expandConfigPath(pathName), fileName, ext);
  }

  /**
   * Expand config file.
   *
   * @param pathName
   *          the file path name
   * @param fileName
   *          a stem of file name
   * @return the expanded file name
   */
  public static String expandConfigFile(String pathName, String fileName) {
    // An empty extension leaves the extension choice to FileUtils.expandFileName.
    return expandConfigFile(pathName, fileName, "");
  }

  /**
   * Expand a pathname to its full path.
   * 
   * @param pathName
   *          a possibly relative path
   * @return a complete path
   */
  public static String expandConfigPath(String pathName) {
    String fullPath = pathName;

    fullPath = FileUtils.expandConfigPath(pathName);
    FileUtils.tryCheckPath(fullPath);

    return fullPath;
  }

  /**
   * Gets the test images whose names start with the formatted subject index.
   * 		  
   * @param subject an integer subject index
   * @return the subject image set
   */
  public static String[] getSubjectImageFiles(int subject) {
    String stem = formatSubject(subject);
    String[] fileNames = getImageTestFiles(stem);
    return fileNames;
  }
  

  /**
   * Gets the subject image files with numSamples limit.
   * Get an image set relative to a subject. Select from a subject and finger index range.
   *
   * @param subject the subject index
   * @param finger the finger index
   * @param numSamples the number of samples to be taken; if negative, the samples
   *          are taken from the end in reverse order
   * @return the subject image files
   */
  public static String[] getSubjectImageFiles(int subject, int finger, int numSamples) {
    String[] fileNames = getSubjectImageFiles(subject, finger);
    // When the request covers the whole list, all files are returned in sorted order, even for a
    // negative count (no reversal).
    if (fileNames.length <= Math.abs(numSamples)) {
      numSamples = fileNames.length;
      return fileNames;
    }
    
    // A negative count takes files from the end in reverse: 5 files and -2 give files[4],
    // files[3]. A count of 0 with a non-empty list gives an empty array.
    boolean flgReverse = numSamples < 0;
    if (numSamples < 0) {
      numSamples = -numSamples;
    }
  
    String[] sampleFiles = new String[numSamples];
    for (int ix = 0; ix < numSamples; ix += 1) {
      int index = (flgReverse)? (fileNames.length - ix - 1) : ix;
      sampleFiles[ix] = fileNames[index];
    }
    return sampleFiles;
  }
  
  /**
   * Gets the subject fingerprint image file for a given subject
   * finger and specific sample index. The first matching file is returned.
   * 
   * @param subject a subject index
   * @param finger a finger index
   * @param sampleIndex a sample image index
   * @return the subject image file, or null if none matches
   */
  public static String getSubjectImageFile(int subject, int finger, int sampleIndex) {
    // The stem comes from getTestFileName(int, int, int) and is used as a regex prefix; the first
    // match in sorted order is returned.
    String stem = getTestFileName(subject, finger, sampleIndex);
    String[] fileNames = getImageTestFiles(stem);
    return (fileNames.length > 0)? fileNames[0] : null;
  }

  /**
   * Gets the subject image files with respect a given finger index.
   *
   * @param subject the subject index
   * @param finger the finger index
   * @return the subject image files
   */
  public static String[] getSubjectImageFiles(int subject, int finger) {
    // Must stay in step with getMatchStem, which builds the same subject_finger stem.
    String stem = formatSubject(subject) + "_" + formatFinger(finger);
    String[] fileNames = getImageTestFiles(stem);
    return fileNames;
  }

  /**
   * Gets one image file per finger for a subject; null where a finger has no files.
   *
   * @param subject subject index
   * @param fingers an array of finger types
   * @param sampleIx the sample index
   * @return the subject image set
   */
  public static String[] getSubjectImageSet(int subject, int [] fingers, int sampleIx) {
    String[] fileNames = new String[fingers.length];

    for (int ix = 0; ix < fingers.length; ix += 1) {
      int finger = fingers[ix];
      String[] files = getSubjectImageFiles(subject, finger);
      // Clamps to the last file, e.g. 3 files and sampleIx 7 give index 2. Expects sampleIx >= 0;
      // getSubjectImageSet2 accepts negative indexes. With no files the index is -1 but is not
      // used.
      int index = Math.min(sampleIx, files.length-1);
      if (files.length == 0) {
    	  fileNames[ix] = null;	
      } else {
    	  fileNames[ix] = files[index];
      }
    }
    
    return fileNames;
  }
  
  /**
   * Get the subject image files from a list specifying fingers to be selected.
   * A negative sample index counts from the end.
   *
   * @param subject the subject
   * @param fingers Finger types
   * @param sampleIx the sample index
   * @return the subject image set2
   */
  public static String[] getSubjectImageSet2(int subject, int [] fingers, int sampleIx) {
    String[] fileNames = new String[fingers.length];

    for (int ix = 0; ix < fingers.length; ix += 1) {
      int finger = fingers[ix];
      String[] files = getSubjectImageFiles(subject, finger);
      // Only used when files is non-empty, because with 0 files the index can be -1.
      int index = getSampleIndex(sampleIx, files.length);
      fileNames[ix] = (files.length == 0) ? null : files[index];
    }
    
    return fileNames;
  }
  
  /**
   * Negative values count from the end and clamp at 0: with 5 files, -1 gives 4 and -7 gives 0.
   * Positive values clamp to the last file: 9 gives 4.
   */
  private static int getSampleIndex(int sampleIndex, int nFiles) {
    int index = 0;
    if (sampleIndex < 0) {
      index = Math.max(0, nFiles + sampleIndex);
    } else {
      index = Math.min(sampleIndex, nFiles-1);
    }
    return index;
  }
  
  /**
   * Gets the image test files whose names start with the given stem.
   *
   * @param stem the stem of the image filenames
   * @return the image test files
   */
  public static String[] getImageTestFiles(String stem) {
	// The stem goes into the regex unescaped, so any regex metacharacters in it are interpreted.
	// Stems built by the format methods contain only digits and underscores.
	String pattern = "^"+stem+".*";
    return getMatchingTestFiles(IMAGE_TEST_PATH, pattern);
  }
  
  /**
   * Gets the image test file.
   * 
   * @param imageName image's name
   * @return the image test file
   */
  public static String getImageTestFile(String imageName) {
    return getImageTestFile(imageName, EXT_JPEG);    
  }

  /**
   * Gets the image test file.
   *
   * @param imageName source image file
   * @param extension the extension
   * @return the image test file
   */
  public static String getImageTestFile(String imageName, String extension) {
    return expandConfigFile(IMAGE_TEST_PATH, imageName, extension);    
  }

  /**
   * Gets the image path.
   *
   * @return the image path
   */
  public static String getImagePath() {
    return expandConfigPath(IMAGE_TEST_PATH);
  }

  /**
   * Return an array of files in a directory matching a regular expression pattern.
   *
   * @param pathName
   *          the path name
   * @param pattern
   *          a regular expression
   * @return a list of files matching the pattern
   */
  public static String[] getMatchingTestFiles(String pathName, String pattern) {
    // Expand test path relative to configuration path
    String testPath = expandConfigPath(pathName);

    // Return all files in the named test directory matching the pattern
    String[] fileNames = FileUtils.getMatchingFilenames(testPath, pattern, true);
    // Sorting fixes the order that the first, last and indexed sample selection above rely on.
    Arrays.sort(fileNames);
    return fileNames;
  }

  /**
   * Get all possible filename prefixes for the default image path.
   * baseName divided by the underscore tokens (e.g., 00000_101_01)
   * is assumed for the set of all files.
   *
   * @return set of distinct base names
   */
  public static Set<String> getAllPrefixes() {
    // Passes an already expanded path; the overloads below use pathName exactly as given, with no
    // expandConfigPath.
    return getAllPrefixes(getImagePath());
  }

  /**
   * Get all possible filename prefixes for a given path.
   * baseName tokens seperated by the underscore (e.g., 00000_101_01)
   * is assumed as the default naming convention.
   *
   * @param pathName the path name
   * @return set of distinct base names
   */
  public static Set<String> getAllPrefixes(String pathName) {
    return getAllPrefixes(pathName, "_");
  }

  
  /**
   * Gets all prefixes based on a given token separator.
   *
   * @param pathName the directory path
   * @param sep the sep
   * @return the all prefixes
   */
  public static Set<String> getAllPrefixes(String pathName, String sep) {
    // Keeps only the text before the first separator of each base name, so the set collapses
    // duplicates, e.g. "00000_101_01" and "00000_101_02" both give "00000".
    Set<String> prefixNames = CollectionUtils.newSet();
    String[] fileNames = FileUtils.getFilenames(pathName, false);
    for (String fileName : fileNames) {
      String baseName = FileUtils.baseName(fileName);
      String stem = Commons.getFirstToken(baseName, sep);
      prefixNames.add(stem);
    }
    return prefixNames;
  }
  
  /**
   * Subject filename.
   *
   * @param subject the subject
   * @param finger the finger
   * @param sample the sample
   * @return the string
   */
  public static String getTestFileName(int subject, int finger, int sample) {
    // The fields are subject, finger and sample with widths 5, 2 and 2, joined by "_"; subject 1,
    // finger 2 and sample 0 give a sample field of 31.
    String baseName = formatSubject(subject) + "_" + formatFinger(finger) + "_" + formatSample(sample);

    return FileUtils.expandExtension(baseName, EXT_PGM);
  }
  
  /**
   * Format subject.
   *
   * @param subject the subject
   * @return the string
   */
  public static String formatSubject(int subject) {
    return Commons.formatNumber(subject, 5);    
  }

  /**
   * Format finger.
   *
   * @param finger the finger
   * @return the string
   */
  public static String formatFinger(int finger) {
    return Commons.formatNumber(finger, 2);
  }
  
  /**
   * Format sample.
   *
   * @param sample the sample
   * @return the string
   */
  public static String formatSample(int sample) {
	    // The +31 equals TestFileInfo's sampleSet * 10 + sample + 1 with its default sample set of
	    // 3: 3*10 + 0 + 1 = 31.
	    return Commons.formatNumber(sample+31, 2);    
	  }

  /**
   * Gets the matching stem for a subject and finger type.
   *
   * @param subject the subject
   * @param finger the finger
   * @return the matching stem
   */
  public static String getMatchStem(int subject, int finger) {
    return formatSubject(subject) + "_" + formatFinger(finger);
  }
  
  /**
   * For debugging pathway only.
   *
   * @param args the arguments
   */
  public static void main(String[] args) {
    String dosFile = "C:/dir1/dir2/file.dat";
    String config = "C:/projects/config/testFile";

    String baseName = FileUtils.baseName(config);

    String newFile1 = FileUtils.expandFileName(config, "newfile", "txt");
    String newFile2 = FileUtils.expandFileName(config, "newfile.dat", "txt");
    String newFile3 = FileUtils.expandFileName(config, "/dir/newfile", "txt");
    String newFile4 = FileUtils.expandFileName(config, "C:/dir/newfile", "txt");
    String newFile5 = FileUtils.expandFileName(config, "C:/dir/newfile", "txt");

    // Set root path to this file
    setRootPath(config);

    // setRootPath above changed the global root, so this and every later expansion in the process
    // resolve under config.
    String testFile1 = expandConfigFile("images", "testFile1");

    String testFile2 = expandConfigPath("testFile2");

    // Keeps the debug values referenced so they can be inspected in a debugger.
    Commons.consume(dosFile, config, baseName, newFile1, newFile2, newFile3,
        newFile4, newFile5, testFile1, testFile2);
  }

}
