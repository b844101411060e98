/*
 * Holds an in-memory list of subject enrollment references and moves it to and from binary files
 * with the edb extension. Each file starts with three ints written by DataOutputStream: the magic
 * number, the version and the entry count. These are followed by one EncodingUtils byte-array
 * block per reference encoding, and loading checks the first two ints and then rebuilds each
 * reference from its bytes. Saving to a folder splits the list into batches with one file each,
 * and loading from a folder appends every file's entries to the same list. When loading, the
 * progress monitor is ticked once per reference read.
 */
package com.eltenix.abisclient.transport;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.EncodingUtils;
import com.eltenix.platform.utils.FileUtils;
import com.eltenix.platform.utils.FormatUtils;
import com.eltenix.platform.utils.GKRuntimeException;
import com.eltenix.platform.utils.ListBatchChunker;
import com.eltenix.platform.utils.ProgressMonitor;
import com.eltenix.platform.utils.ProgressMonitorAdapter;
import com.eltenix.platform.utils.StringUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class SubjectEnrollmentSet implements Iterable<SubjectEnrollmentReference> {
	public static final String EXT_SET= "edb";
	/**
	 * Static and changeable through setMagicNumber, so a new value applies to every instance, both
	 * when writing headers and when checking them on load.
	 */
	static int MagicNumber= 50053211;
	static int CurrentVersion= 1;
	/**
	 * Written into saved headers, while loading compares the file's version against CurrentVersion
	 * instead.
	 */
	int version= CurrentVersion;
	/**
	 * May be replaced or set to null through setSubjectRefenceSet; the private
	 * subjectReferenceSet() accessor creates an empty list when it is null.
	 */
	List<SubjectEnrollmentReference> subjectReferenceSet= CollectionUtils.newList();
	ProgressMonitor monitor= ProgressMonitorAdapter.nullMonitor();
	
	public int getVersion() {
		return version;
	}

	/* (non-Javadoc)
	 * @see java.lang.Iterable#iterator()
	 */
	@Override
	public Iterator<SubjectEnrollmentReference> iterator() {
		return subjectReferenceSet.iterator();
	}
	public void loadFromFile(String fileName) throws IOException {
		loadFromFile(fileName, subjectReferenceSet());
	}
	
	public void loadFromFile(String fileName,ProgressMonitor monitor) throws IOException {
		loadFromFile(fileName, subjectReferenceSet(),monitor);
	}

	/**
	 * Entries from each file are appended to the current list; nothing is cleared first, and
	 * duplicates across files are kept.
	 */
	public void loadFromFolder(String folder) throws IOException {
		String [] fileNames= FileUtils.getFilenames(folder, EXT_SET, true);
		for (String fileName : fileNames) {
			loadFromFile(fileName,subjectReferenceSet());
		}
	}
	
	/**
	 * Each batch from the chunker becomes one file whose name carries the running index, so the
	 * first batch goes to index 0, the next to 1, and so on.
	 */
	public void saveToFolder(String folder,int batchSize) throws IOException {
		ListBatchChunker<SubjectEnrollmentReference> chunker= new ListBatchChunker<SubjectEnrollmentReference>(subjectReferenceSet,batchSize);
		int index= 0;
		while (chunker.hasMore()) {
			List<SubjectEnrollmentReference> batch= chunker.getNextBatch();
			String fileName= makeFileName(folder,index++);
			saveToFile(fileName,batch);
		}
	}

	private String makeFileName(String folder,int index) {
		// The base name joins the class's short name with the index passed through
		// FormatUtils.formatInteger with 4, and FileUtils then combines it with the folder and the
		// edb extension.
		String baseName= StringUtils.concat(Commons.classShortName(this),
											FormatUtils.formatInteger(index, 4));
		return FileUtils.expandConfigFile(folder,baseName,EXT_SET);
	}
	public void saveToFile(String fileName) throws IOException {
		saveToFile(fileName,this);		
	}
	
	public void saveToFile(String fileName, Iterable<SubjectEnrollmentReference> referenceList) throws IOException {		
		FileOutputStream fos= new FileOutputStream(fileName);
		DataOutputStream dataStream= new DataOutputStream(fos);
		// The count is written before the entries, so it is taken up front with
		// CollectionUtils.sizeOf; the loader relies on it to know how many blocks to read.
		int nSubjects= CollectionUtils.sizeOf(referenceList);
		dataStream.writeInt(MagicNumber);
		dataStream.writeInt(getVersion());
		dataStream.writeInt(nSubjects);
		for (SubjectEnrollmentReference reference: referenceList) {
			byte [] encoding= reference.getEncoding();
			EncodingUtils.encodeByteArray(dataStream, encoding);
		}
		dataStream.close();
		fos.close();
	}
	
	/**
	 * Opens a "loadFromFile" session on the instance's monitor and signals its start, then reads
	 * through the three-argument overload, which ticks that session once per entry.
	 */
	public void loadFromFile(String fileName, Collection<SubjectEnrollmentReference> references) throws IOException {
		ProgressMonitor monitor= getProgressMonitor().generateSessionContext("loadFromFile");
		if (monitor != null) {
			monitor.notifyStart();
		}
		loadFromFile(fileName,references,monitor);
	}
	public void loadFromFile(String fileName, Collection<SubjectEnrollmentReference> references,ProgressMonitor monitor) throws IOException {
		FileInputStream fis= new FileInputStream(fileName);
		DataInputStream stream= new DataInputStream(fis);
		int magicNumber= stream.readInt();
		// A mismatch closes the stream and fails with a runtime exception before anything is added
		// to the target collection.
		if (magicNumber != MagicNumber) {
			stream.close();
			throw new GKRuntimeException("Bad file type with incorrect magic number "+magicNumber);
		}
		
		int version= stream.readInt();
		if (version != CurrentVersion) {
			stream.close();
			throw new GKRuntimeException("Unsupported version "+version);
		}
		
		int nSubjects= stream.readInt();
		
		// Reads exactly the count from the header; a count of zero leaves the collection
		// unchanged, and each decoded block is appended as a new reference.
		for (int ix= 0; ix<nSubjects; ix++) {
			byte [] data= EncodingUtils.decodeByteArray(stream);
			SubjectEnrollmentReference reference= new SubjectEnrollmentReference(data);
			references.add(reference);
			monitor.notifyNext();
		}
		stream.close();
	}

	/**
	 * @return the monitor
	 */
	public ProgressMonitor getProgressMonitor() {
		return monitor;
	}

	/**
	 * @param monitor the monitor to set
	 */
	public void setProgressMonitor(ProgressMonitor monitor) {
		this.monitor = monitor;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * @return the magicNumber
	 */
	public static int getMagicNumber() {
		return MagicNumber;
	}

	/**
	 * @param magicNumber the magicNumber to set
	 */
	public static void setMagicNumber(int magicNumber) {
		MagicNumber = magicNumber;
	}

	/**
	 * @return the subjectRefenceSet
	 */
	public  List<SubjectEnrollmentReference> getSubjectRefenceSet() {
		return subjectReferenceSet;
	}

	/**
	 * @param subjectRefenceSet the subjectRefenceSet to set
	 */
	public void setSubjectRefenceSet(
			List<SubjectEnrollmentReference> subjectRefenceSet) {
		this.subjectReferenceSet = subjectRefenceSet;
	}
	public void addSubject(SubjectEnrollmentReference ref) {
		subjectReferenceSet().add(ref);
	}
	
	private List<SubjectEnrollmentReference> subjectReferenceSet() {
		if (subjectReferenceSet == null) {
			subjectReferenceSet= CollectionUtils.newList();
		}
		return subjectReferenceSet;
	}
	
	
}
