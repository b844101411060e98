/*
 * Writes objects to files under one or more configured folders, reads them back by entity type,
 * and deletes them. Each file is named from its entity type and name plus an applied timestamp,
 * and holds Java serialization, JAXB XML or plain text according to CacheFormat. Every written
 * path is registered in expiringCache. Garbage collection runs on a background thread at most
 * every five minutes, triggered from cacheObject. It deletes the paths that expiringCache.gc()
 * returns and re-enables error folders that exist again. A separate filesystem clean, started
 * through checkFileCleaning, recursively deletes files whose name timestamp is older than the
 * timeout period.
 */
package com.eltenix.platform.cache;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.FileUtils;
import com.eltenix.platform.utils.JAXBMarshallUtils;
import com.eltenix.platform.utils.StringUtils;
import com.eltenix.platform.utils.TextSerializable;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestRequestCacher
{
  
  public enum CacheFormat
  {
    JAVA,
    XML,
    STRING
  }
  

  /**
   * One minute is 60000 ms, so the ten-minute defaults below are 600000 ms.
   */
  static final long MIN_AS_MSEC = 60*1000;
  
  

  
  static Logger logger = LoggerFactory.getLogger(RestRequestCacher.class);
 
  /**
   * Used as the lifetime of expiringCache. getTimeoutPeriod and setTimeoutPeriod read and change
   * it through that list.
   */
  static long DefaultTimeoutPeriod = 10*MIN_AS_MSEC;
 
  static long ErrorFolderTimeOut = 10*MIN_AS_MSEC;
  
  List<String> folderNames = CollectionUtils.newList();
  
  // timeout period after which file can be deleted during filecleaning
  
  
  ExpiringList<String> expiringCache =new ExpiringList<String>(DefaultTimeoutPeriod);
  
  /**
   * Folders whose last write failed. cacheObject skips them until checkErrorFolders finds they
   * exist again.
   */
  Set<String> errorFolders  = CollectionUtils.newDefaultSet();
  
  /**
   * Both start at 0, so the first interval check always passes.
   */
  long lastGarbageCollectionTime = 0;
  long lastFileCleanTime  = 0;
  
  long garbageCollectionInterval = 5*MIN_AS_MSEC;
  /**
   * The file clean interval is one hour, 3600000 ms.
   */
  long fileSystemCleanInterval = 3600*1000;

  public long getTimeoutPeriod()
  {
    return expiringCache.getDuration();
  }

  public void setTimeoutPeriod(long timeoutPeriod)
  {
    expiringCache.setDuration(timeoutPeriod);;
  }

  public List<String> getFolderNames()
  {
    return folderNames;
  }

  public void setFolderNames(List<String> folderNames)
  {
    this.folderNames = folderNames;
  }

 
  /**
   * Clears the current list in place. That list is the same object that setFolderNames or
   * setFolderSpec stored.
   */
  public void setFolderName(String folder)
  {
    folderNames.clear();
    folderNames.add(folder);
  }
  
  /**
   * Returns the first folder, or null when none is configured. Reads through getEntityFiles look
   * only at this folder.
   */
  public String getFolderName()
  {
    return folderNames.size()>=1?folderNames.get(0):null;
  }
 
  /**
   * Builds folder/entityType/name with the format's extension and makes sure the directory exists.
   * It then applies a timestamp to the name; getFileTimestamp later expects that timestamp as the
   * last "_" token.
   */
  private String  getEntityFileName(String folderName,String entityType, String name,CacheFormat format)
  {
    String entityPath = FileUtils.expandConfigPath(folderName, entityType);
    String fileName = FileUtils.expandFileName(entityPath, name,getCacheFormatExtension(format));
    FileUtils.tryCheckPath(FileUtils.dirName(fileName));
  
    return FileUtils.applyTimestamp(fileName);
  }
  
  private String []  getEntityFiles(String entityType)
  {
    String entityPath = FileUtils.expandConfigPath(getFolderName(), entityType);
    return FileUtils.getFilenames(entityPath,true);
  }
  
  public void cacheObject(String entityType, Serializable object,String name)
  {
    cacheObject(entityType, object, name, CacheFormat.JAVA);
  }
  
  
  public void cacheXMLObject(String entityType, Object object,String name)
  {
    cacheObject(entityType, object, name, CacheFormat.XML);
  }
  
  public void cacheObject(String entityType, Object object,String name,CacheFormat format)
  {
    

    // Each folder is written on its own, so a failure in one folder does not stop the others or
    // reach the caller.
    for (String folderName: folderNames)
    {
      if (errorFolders.contains(folderName))
      {
        logger.debug("Skipping folder "+folderName+" because it is in an error state");
        continue;
      }
      try
      {
  
        String entityFile = getEntityFileName(folderName,entityType, name,format);
        // The path is registered before the write. A path whose write then fails is still in
        // expiringCache, and the folder is marked as an error.
        expiringCache.add(entityFile);
        persistObjectToFile(object, entityFile,format);
        
        checkRunGarbageCollection();
      }
      catch (Throwable e)
      {
        errorFolders.add(folderName);
        logger.error("Caching failure occurred on folder "+folderName);
      }
    }
    
  }
  
  
  
  
 
  /**
   * Any format without its own case falls back to "dat".
   */
  public static String getCacheFormatExtension(CacheFormat format)
  {
    String result;
    switch (format)
    {
      case JAVA:  result = "dat";break;
      case XML:  result = "xml";break;
      case STRING:  result = "txt";break;
      default:  result = "dat";break;
    }
    return result;
  }
  
  
  
  
  
  /**
   * Anything other than "xml" or "txt", including "dat", is read back as Java serialization.
   */
  public static CacheFormat getExtensionFormat(String extension)
  {
    CacheFormat result;
    if (extension.equals("xml"))
    {
      result = CacheFormat.XML;
    }
    else if(extension.equals("txt"))
    {
      result = CacheFormat.STRING;
    }
    else
    {
      result = CacheFormat.JAVA;
    }
    return result;
  }
  
  private void persistObjectToFile(Object object, String entityFile, CacheFormat format)
  {
    String extension = getCacheFormatExtension(format);
    entityFile = FileUtils.forceExtension(entityFile, extension);
    try
    {
      switch (format)
      {
      case JAVA:
        // If the object is not Serializable, this cast fails. The failure is rethrown as a
        // RuntimeException, and cacheObject catches it and marks the folder as an error.
        Serializable sobject = (Serializable) object;
        byte[] encoding = Commons.serializeObject(sobject);
        FileUtils.byteArrayToFile(encoding, entityFile);
        break;
      case XML:
        String xmlContents = JAXBMarshallUtils.marshallXML2(object);
        FileUtils.stringToFile(xmlContents, entityFile);
        break;
      case STRING:
        String contents = object.toString();
        FileUtils.stringToFile(contents, entityFile);
        break;
     
        
      }
      
    }
    catch (Exception e)
    {
      logger.error("Failure persisting object to "+entityFile,e);
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Picks the decoder from the file's extension. Text files need clazz to have a no-argument
   * constructor and to implement TextSerializable. Any failure is logged and yields null. A
   * Java-serialized value is cast without a check, so a type mismatch shows up only where the
   * caller uses it.
   */
  @SuppressWarnings("unchecked")

  <T> T extractObjectFromFile(String entityFile, Class<T> clazz)
  {
    CacheFormat format = getExtensionFormat(FileUtils.extension(entityFile));
    T result = null;
    try
    {
      T item;
      switch (format)
      {
      case JAVA:
        byte[] encoding =  FileUtils.byteArrayFromFile(entityFile);
        item = (T) Commons.deSerializeObject(encoding);
        result = item; 
        break;
      case XML:
        String xmlContents =  FileUtils.stringFromFile(entityFile);
        T item2 = JAXBMarshallUtils.unmarshallXML2(clazz, xmlContents);
        result = item2;
        break;
      case STRING:
        String contents =  FileUtils.stringFromFile(entityFile);
        TextSerializable ts = (TextSerializable) clazz.newInstance();
        ts.fromString(contents);
        result = (T) ts;
        break;
      default:
        logger.warn("Skipping unrecognised file type for "+entityFile);
        break;
        
      }
      
    }
    catch (Exception e)
    {
      logger.error("FAilure decoding object from "+entityFile);
    }
    return result;
  }
  

  
  
  public void deleteCacheRecord(String entityType,String name)
  {
    try
    {
      // The trailing "_" makes name "abc" match "abc_123" but not "abcd_123". An exception in one
      // folder skips all the folders after it.
      String pattern = name+"_";
      for (String folderName: folderNames)
      {
        
        
        String [] fileNames = FileUtils.getMatchByPrefixFilenames(FileUtils.expandConfigPath(folderName, entityType), pattern, true);
        if (fileNames == null)
        {
          continue;
        }
        for (String fileName:fileNames)
        {
          FileUtils.deleteFile(fileName);
        }
       
      }
    }
    catch (Exception e)
    {
      logger.error("Delete cache failure",e);
    }
  }
  
  
  public void checkRunGarbageCollection()
  {
    if (needsGarbageCollection())
    {
      // Deletion runs on its own thread so the writing caller does not wait. The thread checks the
      // interval again before collecting.
      Thread thread = new Thread(new Runnable()
      {
        public void run() 
        {
          RestRequestCacher.this.checkGarbageCollection();
        }
      });
      thread.start();
    
    }
  }
  
  private boolean needsGarbageCollection()
  {
    long currentTime = System.currentTimeMillis();
    
    long gcInterval = currentTime - lastGarbageCollectionTime;
    
    return (gcInterval > garbageCollectionInterval);
  }
  
  private boolean needsFileCleaning()
  {
    long currentTime = System.currentTimeMillis();
    
    long fcInterval = currentTime - lastFileCleanTime;
    
    return (fcInterval > fileSystemCleanInterval);
  }
  
  public void checkGarbageCollection()
  {
    if (needsGarbageCollection())
    {
      garbageCollectFiles();
      checkErrorFolders();
      
    }
  }
  
  private void checkErrorFolders()
  {
    // Matches are collected first and removed afterwards, so errorFolders is not changed while it
    // is being iterated.
    List<String> erasures = CollectionUtils.newList();
    for (String folder:errorFolders)
    {
      if (FileUtils.existsFile(folder))
      {
        erasures.add(folder);
      }
    }
    for (String folder: erasures)
    {
      errorFolders.remove(folder);
    }
  }
 
  public void checkFileCleaning()
  {
    if (needsFileCleaning())
    {
      doFileCleaning();
    }
  }
  
  private void doFileCleaning()
  {
    // Each folder is cleaned separately; a failure in one is logged and the rest still run.
    for (String folderName:getFolderNames())
    {
      String pathName = FileUtils.expandConfigPath(folderName);
      try
      {
        filesystemClean(pathName);
      }
      catch (Exception e)
      {
        logger.error("Failure on file cleaning for {}",pathName,e);
      }
    }
  }
  
  
  public <T>  List<T> getObjectsOfType(String entityType, Class<T> clazz)
  {
    List<T> result = CollectionUtils.newList();
    String [] fileNames = getEntityFiles(entityType);
    // A null or empty listing gives an empty list. Files that fail to decode come back as null and
    // are left out.
    if (CollectionUtils.isNullArray(fileNames))
    {
      return result;
    }
    else
    {
      for (String fileName:fileNames)
      {
        T object;
        object = extractObjectFromFile(fileName,clazz);
        if (object != null)
        {
          result.add(object);
        }
        
      }
    }
    return result;
  }
  
  public void garbageCollectFiles()
  {
    try
    {
      // lastGarbageCollectionTime moves forward only when this block completes. After a failure,
      // the next cacheObject schedules collection again.
      List<String> fileNames = expiringCache.gc();
      for (String fileName: fileNames)
      {
        FileUtils.deleteFile(fileName);
      }
      lastGarbageCollectionTime = System.currentTimeMillis();
    }
    catch (Throwable e)
    {
      logger.error("Failure on garbage collection",e);
    }
 }
  
  public void filesystemClean(String folderName)
  {
    if (!FileUtils.isDirectory(folderName))
    {
      return;
    }
    String [] directories = FileUtils.getSubDirectories(folderName, true);

    String [] fileNames = FileUtils.getFilenames(folderName, true);

 
    
    for (String fileName:fileNames)
    {
     
      // With a 600000 ms timeout, a file stamped 700000 ms ago has age 700000 and is deleted. A
      // name with no parsable timestamp gives -1, so its age is now+1, which exceeds the timeout
      // and the file is deleted too.
      long fileAge = System.currentTimeMillis() - getFileTimestamp(fileName);
      if (fileAge > getTimeoutPeriod())
      {
        FileUtils.deleteFile(fileName);
      }
    }
    // Each subdirectory gets its own catch, so one unreadable directory does not stop its
    // siblings.
    for (String directory: directories)
    {
      try
      {
        filesystemClean(directory);
      }
      catch (Throwable e)
      {
        logger.error("Failure on filesystem access for "+directory,e);
      }
      
    }
    // Every recursive call sets this, including calls for subdirectories.
    lastFileCleanTime = System.currentTimeMillis();
  }
  
  

  /**
   * Tries to get the file timestamp assuming that this was created using the
   * FileUtils framework. The timestamp used is the last "_" separated token
   * of the file base name.
   * @param fileName
   * @return -1 if not available
   */
  public static long getFileTimestamp(String fileName)
  {
    String baseName = FileUtils.baseName(fileName);
    String tsToken = Commons.getLastToken(baseName, "_");
    
    long result = -1;
    try
    {
      // For a base name such as "abc_12345" the last token is "12345", which parses to 12345. A
      // token that is not a number leaves -1.
      result = Long.parseLong(tsToken);
    }
    catch (Exception e)
    {
      // no timestamp available
    }
    return result;
  }
  
  public void setFolderSpec(String folderSpec)
  {
    // Takes a comma-separated list such as "a,b"; getFolderSpec joins the folders back with ",".
    List<String> folders  = Commons.getRecordTokens(folderSpec, ",");
    this.setFolderNames(folders);
  }
  
  public String getFolderSpec()
  {
    return StringUtils.concat2(",", getFolderNames());
  }
  

}
