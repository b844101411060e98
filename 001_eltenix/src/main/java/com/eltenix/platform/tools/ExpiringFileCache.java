/*
 * Manages a folder of timestamped cache files sharing a name prefix. It reports which file is
 * newest and whether that file is within its expiry age, and it deletes older copies. Writers get
 * a fresh timestamped name from generateFileCacheName, and readers ask getCachedFile, which finds
 * the newest matching file and checks its age.
 */
package com.eltenix.platform.tools;

import com.eltenix.platform.utils.ArrayIterator;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.FileUtils;
import com.eltenix.platform.utils.StringUtils;

import java.util.Date;
import java.util.List;

import org.apache.http.client.utils.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExpiringFileCache {
	static Logger logger = LoggerFactory.getLogger(ExpiringFileCache.class);

	String folderName;

	String stem = "cacheFile";

	String extension = "csv";

	/**
	 * Maximum file age in milliseconds; 0 means files never expire.
	 */
	long expiryTime = 0L;

	public ExpiringFileCache() {

	}

	public ExpiringFileCache(String folderName, String stem, long expiryTime) {
		setFolderName(folderName);
		setStem(stem);
		setExpiryTime(expiryTime);
	}

	public void setExpiryTime(long value) {
		expiryTime = value;
	}

	public String generateFileCacheName() {
		String fileName = FileUtils.expandConfigFile(getFolderName(),
				getStem(), getExtension());
		return FileUtils.applyTimestamp(fileName);
	}

	public boolean isValid(String fileName) {
		if (fileName == null)
			return false;
		long timeStamp = FileUtils.readFileTimestamp(fileName, true);
		long age = System.currentTimeMillis() - timeStamp;
		// With expiryTime 60000 and a file written 90 seconds ago, age is 90000 and the file is
		// invalid.
		return expiryTime == 0L || age < expiryTime;
	}

	public String getCachedFile(boolean allowExpired) {
		String fileName = null;
		fileName = getMostRecentFile();
		if (fileName == null) {
			logger.info("No cache file is found");
			return null;
		}

		if (allowExpired) {
			return fileName;
		} else if (!isValid(fileName)) {
			logger.info("Filename {} failed validity test", fileName);
			return null;
		}

		return fileName;
	}

	/**
	 * Picks the file with the highest timestamp: ties keep the earlier entry, the first file is
	 * taken even at timestamp 0, and an empty array gives null. With flush set, every other file
	 * in the array is deleted.
	 */
	public static String getMostRecentFile(String[] files, boolean flush) {
		long maxTimeStamp = 0L;
		String best = null;
		for (String file : files) {
			long timestamp = FileUtils.readFileTimestamp(file, true);
			if ((timestamp > maxTimeStamp) || (best == null)) {
				best = file;
				maxTimeStamp = timestamp;
			}
		}
		if (flush) {
			for (String fileName : files) {
				if (!fileName.equals(best)) {
					FileUtils.deleteFile(fileName);
				}
			}
		}
		return best;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getStem() {
		return stem;
	}

	public void setStem(String stem) {
		this.stem = stem;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	List<String> getSortedFiles() {
		String[] files = getCacheFiles();
		List<String> result;

		if (files == null)
			result = CollectionUtils.newList(new String[0]);
		else {
			ArrayIterator<String> iter = new ArrayIterator<String>(files);
			result = FileUtils.sortFilesByTime(iter, true, true);
		}
		return result;
	}

	/**
	 * Keeps the first preserveFiles entries of the time-sorted list and deletes the rest. With
	 * five files and 2, indices 2 to 4 go; 0 deletes all; a negative or too-large count deletes
	 * nothing.
	 */
	public void flushFiles(int preserveFiles) {
		List<String> sortedFiles = getSortedFiles();
		if (preserveFiles >= 0 && preserveFiles < sortedFiles.size()) {
			for (int ix = preserveFiles; ix < sortedFiles.size(); ix++) {
				FileUtils.deleteFile(sortedFiles.get(ix));
			}
		}
	}

	public String[] getCacheFiles() {
		String cachePath = FileUtils.expandConfigPath(getFolderName());
		// Matching is by prefix, so a stem of cache also picks up files whose names start with
		// cacheFile.
		return FileUtils.getMatchByPrefixFilenames(cachePath, getStem(), true);
	}

	public int cacheFileCount() {
		return getSortedFiles().size();
	}

	public String getMostRecentFile() {
		List<String> sortedFiles = getSortedFiles();
		// Index 0 of the time-sorted list is taken as the most recent file.
		return sortedFiles.size() > 0 ? sortedFiles.get(0) : null;
	}

	public long timeStamp() {
		String mostRecentFile = getMostRecentFile();
		return (mostRecentFile == null) ? 0L : FileUtils.readFileTimestamp(mostRecentFile, true);
	}

	public String logDescribe() {
		long timeStamp = timeStamp();
		// An empty cache has timestamp 0 and shows an empty date.
		String dateDesc = timeStamp > 0L ? DateUtils.formatDate(new Date(timeStamp)) : "";
		String description = StringUtils.replaceTextArgs("{}/{} :{} @ {}", getFolderName(), getStem(),
				cacheFileCount(), dateDesc);
		return description;
	}

}
