package com.eltenix.platform.test.framework;

import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.FileUtils;
import com.eltenix.platform.utils.FormatUtils;
import com.eltenix.platform.utils.StringUtils;

import java.util.List;

/**
 *         TestFileInfo provides additional information from a test file name, beyond
 *         just subject and finger index, such as the sample set.
 */
public class TestFileInfo extends ITestFile {
  
  /** The sample set. */
  int sampleSet = DefaultSampleSet;
  
  /** The format. */
  String format = "pgm";
  
  /** The Constant DefaultSampleSet. */
  static final int DefaultSampleSet = 3;

  


  /**
 * Instantiates a new test file info.
 */
public TestFileInfo() {
    super();
  }

  /**
   * Instantiates a new test file info.
   *
   * @param fileName the file name
   */
  public TestFileInfo(String fileName) {
    super();
    // Parses immediately, so a name without three numeric "_" tokens throws from the constructor.
    setFileName(fileName);
  }

  /**
   * Instantiates a new test file info.
   *
   * @param testFile the test file
   */
  public TestFileInfo(ITestFile testFile) {
    super(testFile);
  }

  /* (non-Javadoc)
   * @see com.eltenix.platform.test.framework.ITestFile#setFileName(java.lang.String)
   */
  /**
   * Sets the file name.
   *
   * @param fileName the new file name
   */
  @Override
  public void setFileName(String fileName) {
    // The base name is parsed first and the extension applied after it; only a non-empty extension
    // replaces the current format.
    String baseName = FileUtils.baseName(fileName);
    parseBaseName(baseName);
    
    // Explicitly passed file extension has precedence
    String ext = FileUtils.extension(fileName);
    if (!ext.isEmpty()) {
      super.setFormat(ext);
    }
  }

  /* (non-Javadoc)
   * @see com.eltenix.platform.test.framework.ITestFile#parseBaseName(java.lang.String)
   */
  /**
   * Parses the base name.
   *
   * @param baseName the base name
   */
  @Override
  public void parseBaseName(String baseName) {
    // E.g. "00001_02_31" gives subject 1, finger 2 and sample number 31, which splits into sample
    // set 3 and sample 0. Fewer than three tokens, or a non-numeric token, throws.
    List<String> tokens = Commons.getTokens(baseName, "_");
    
    int subject = Integer.valueOf(tokens.get(0));
    int finger  = Integer.valueOf(tokens.get(1));
    int sampleNumber = Integer.valueOf(tokens.get(2));
    int sampleSet = (int) Math.floor(sampleNumber/10);
    // A units digit of 0 gives sample -1, e.g. 30 gives set 3 and sample -1.
    int sample = (sampleNumber % 10) - 1;
    
    super.setFinger(finger);
    super.setSubject(subject);
    super.setSample(sample);
    setSampleSet(sampleSet);
  }
  
  /* (non-Javadoc)
   * @see com.eltenix.platform.test.framework.ITestFile#renderBaseName()
   */
  /**
   * Render base name.
   *
   * @return the string
   */
  @Override
  public String renderBaseName(){
    String subjectName = FormatUtils.formatInteger(getSubject(), 5);
    String fingerName = FormatUtils.formatInteger(getFinger(), 2);
    
    // Inverse of parseBaseName: set 3 and sample 0 give 31. The round trip holds for samples 0 to
    // 8.
    int sampleNumber = getSampleSet() * 10 + getSample() + 1;
    String sampleName = FormatUtils.formatInteger(sampleNumber, 2);
    
    return StringUtils.concat(subjectName, fingerName, sampleName);   
  }
    
  /**
   * Gets the sample set.
   *
   * @return the sample set
   */
  public int getSampleSet() {
    return sampleSet;
  }

  /**
   * Sets the sample set.
   *
   * @param sampleSet the new sample set
   */
  public void setSampleSet(int sampleSet) {
    this.sampleSet = sampleSet;
  }

}
