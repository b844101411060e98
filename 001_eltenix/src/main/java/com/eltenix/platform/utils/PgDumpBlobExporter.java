/*
 * Scans a text file line by line and, for each line containing "[BLOB[", takes the text from two
 * characters past that prefix up to the next "]". It converts that text with
 * Commons.hexToByteArray and passes the bytes to the consumer in file order. Lines without the
 * prefix or the closing bracket are skipped.
 */
package com.eltenix.platform.utils;

import java.io.IOException;
import java.util.function.Consumer;

public class PgDumpBlobExporter {

   private static final String BLOB_PREFIX = "[BLOB[";
   private static final String IMAGE_TERMINATOR = "]";

   public static void processObjectBlobs(String imageFile, Consumer<byte[]> consumer) throws IOException {
      ObjectParser parser = new ObjectParser();
      parser.initialiseFromFile(imageFile);
      while (!parser.eof()) {
         String imageString = parser.readNextLine();
         String hexImage = extractHexBlob(imageString);
         if (hexImage != null) {
            byte[] blobData = Commons.hexToByteArray(hexImage);
            consumer.accept(blobData);
         }
      }

   }

   private static String extractHexBlob(String imageString) {
      int ix1 = imageString.indexOf(BLOB_PREFIX), startIndex, endIndex;
      if (ix1 < 0) {
         return null;
      }
      startIndex = ix1 + BLOB_PREFIX.length();
      // skip the two characters following the prefix
      startIndex += 2;
      // For "[BLOB[xy0A1B]", the prefix ends at 6 and skipping two characters gives 8. "]" is
      // found at 12, so the result is "0A1B".
      endIndex = imageString.indexOf(IMAGE_TERMINATOR, startIndex);
      if (endIndex < 0) {
         return null;
      }
      int len = endIndex - startIndex;
      String result = imageString.substring(startIndex, endIndex);
      return result;
   }

   private static boolean isBlobString(String imageString) {
      int pos = imageString.indexOf(BLOB_PREFIX);
      return pos >= 0;
   }

}
