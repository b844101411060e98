/*
 * Configuration object that fills its fields from text and remembers the file it came from, so
 * paths written inside it can be resolved against that file's folder. loadFromFile records the
 * name and reads the file, setFileProperties and setModuleFile read a further file into the same
 * object, and expandFileName and expandFileElement turn relative paths into paths beside the
 * source file.
 */
package com.eltenix.platform.utils;

import java.io.IOException;

/**
 * Targets a textSerializable object with configuration specification, that represents a sub-part - attached file. 
 * The file the object was loaded from is remembered so that relative file references can be resolved against it.
 */
public class ConfigurationFileSpec implements TextSerializable {
	private static final long serialVersionUID = 1L;

	String fileName = null;
	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public void loadFromFile(String fileName)  throws  IOException {
		assignConfigFile(this, fileName);
	}
	
	/**
	 * Absolute paths pass through unchanged; others are joined to the folder of the loaded file,
	 * so with config/app.cfg loaded, db.cfg resolves inside config.
	 */
	public String expandFileName(String fileLocation) {
		String result;
		if (FileUtils.isAbsolutePath(fileLocation) ) {
			result = fileLocation;
		} else {
			result = FileUtils.mkFilePath(FileUtils.dirName(getFileName()), fileLocation);
		}
		return result;
	}
	
	/**
	 * The referenced file is read into this same object rather than into a new one.
	 */
	public void setFileProperties(String fileName ) throws IOException {
		String filePath =expandFileName(fileName);
		ObjectParser.readReflectedObjectFomFile(this, filePath);
	}
	public void setModuleFile(String fileName) throws IOException {
		setFileProperties(fileName);
	}

	@Override
	public void fromString(String text) {
		ObjectParser.readReflectedObject(this, text);
	
	}

	/**
	 * The file name is recorded before the text is applied, so any expandFileName call made while
	 * parsing already sees the source folder. Returns whether the object was a
	 * ConfigurationFileSpec; the file is read in either case.
	 */
	public static boolean assignConfigFile(TextSerializable configObject, String configFile) throws IOException {
		boolean status = configObject instanceof ConfigurationFileSpec  ;
		if (status) {
			ConfigurationFileSpec fileSpec = (ConfigurationFileSpec) configObject;
			fileSpec.setFileName(configFile);
		} 
		fromFile(configObject, configFile);
		return status;
	}
	
	private static void fromFile(TextSerializable configObject, String configFile) throws IOException {
		String text = FileUtils.stringFromFile( configFile );
		configObject.fromString(text);
		
	}

	/**
	 * Tries the path as given, then relative to the loaded file's folder, and returns null if
	 * neither exists or no file name is set; any failure while checking becomes a
	 * GKRuntimeException naming the path.
	 */
	protected String expandFileElement(String configurationFile) {
		try {
			String result;
			if (FileUtils.existsFile(configurationFile)) {
				result = configurationFile;
			} else if ( ! StringUtils.isNullString(this.getFileName() )) {
				String folderPath = FileUtils.dirName(getFileName());
				String fullFilePath = FileUtils.mkFilePath(folderPath, configurationFile, false);
				if (FileUtils.existsFile(fullFilePath)) {
					result = fullFilePath;
				} else {
					result = null;
				}
			} else {
				result = null;
			}
			return result;
		} catch (Exception exception) {
			throw new GKRuntimeException("Error accessing " + configurationFile);
		}

	}

}
