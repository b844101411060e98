/*
 * Converts between BufferedImage and the binary greyscale PGM format "P5", in memory, in files and
 * on streams. Writing emits the magic, "width height" and a maximum grey value of 255, each on its
 * own line, followed by the bytes from ImageUtils.getImageData. Reading checks the magic, parses
 * the three header numbers with readInt, which skips whitespace and '#' comment lines, and copies
 * width*height raw bytes into a TYPE_BYTE_GRAY image. The byte-array variants differ in which
 * exceptions they catch and which unchecked type they wrap them in.
 */
package com.eltenix.platform.utils;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PGM_Utils {
   public static String PGM_TOKEN = "P5";

   /**
    * return a pgm encoded version of an image
    * 
    * @param image
    *           a Buffered Image
    * @return an array of bytes with the image
    */
   public static byte[] pgm_encode(BufferedImage image) {
      try {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         writePGM(bos, image);
         return bos.toByteArray();
      } catch (Exception e) {
         // Any exception, not only IOException, is rethrown as SystemError; encodePGM wraps only
         // IOException, in GKRuntimeException.
         throw new SystemError(e);
      }
   }

   /**
    * decode a pgm encoded image
    * 
    * @param data
    *           an array of bytes with the image
    * 
    * @return the Buffered Image
    */
   public static BufferedImage pgm_decode(byte[] data) {
      try {
         ByteArrayInputStream bis = new ByteArrayInputStream(data);
         return readPGM(bis);
      } catch (Exception e) {
         throw new SystemError(e);
      }
   }

   /**
    * return a buffered image based on PGM format
    * 
    * @param fnam
    *           file image
    * @return BufferedImage
    */
   public static BufferedImage readPGM(String fnam) throws IOException {
      BufferedImage image = null;
      try (FileInputStream ifs = new FileInputStream(fnam)) {
         image = readPGM(ifs);
      }
      return image;
   }

   public static void writePGM(BufferedImage image, String fileName) throws IOException {
      FileOutputStream ofs = new FileOutputStream(fileName);
      writePGM(ofs, image);
      ofs.close();
   }

   public static byte[] encodePGM(BufferedImage bufferedImage) {
      try {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         writePGM(bos, bufferedImage);
         return bos.toByteArray();
      } catch (IOException e) {
         throw new GKRuntimeException(e);
      }
   }

   public static BufferedImage decodePGM(byte[] imageData) {
      ByteArrayInputStream bis = new ByteArrayInputStream(imageData);
      try {
         return readPGM(bis);
      } catch (IOException e) {
         throw new GKRuntimeException(e);
      }
   }

   public static void writePGM(OutputStream ofs, BufferedImage image) throws IOException {
      int ht = image.getHeight();
      int wd = image.getWidth();
      writeLine(ofs, PGM_TOKEN);
      writeLine(ofs, wd + " " + ht);
      // Only 255 is written as the maximum grey value, and readPGM accepts no other, so each pixel
      // takes exactly one byte.
      writeLine(ofs, new Integer(255).toString());
      byte[] pixels = ImageUtils.getImageData(image);
      ofs.write(pixels);
   }

   public static BufferedImage readPGM(InputStream ifs) throws IOException {
      BufferedImage image = null;
      // Checks the two magic bytes exactly; any other pair, or end of stream, is rejected here.
      if (ifs.read() != 'P' || ifs.read() != '5') {
         throw new IOException("Bad magic");
      }
      if (!Character.isWhitespace((char) ifs.read())) {
         throw new IOException("Expected whitespace");
      }
      int width = readInt(ifs);
      if (width <= 0) {
         throw new IOException("Invalid width");
      }
      int height = readInt(ifs);
      if (height <= 0) {
         throw new IOException("Invalid height");
      }
      // The product is computed as a long, so a size such as 65536 x 65536 (4294967296 pixels) is
      // rejected instead of wrapping into a wrong array length.
      if ((long) width * height > Integer.MAX_VALUE) {
         throw new IOException("Image dimensions too large");
      }
      byte[] pixels = new byte[width * height];
      // Reading depth consumes exactly one whitespace byte after the number, so the pixel bytes
      // begin right after it.
      int depth = readInt(ifs);
      if (depth != 255) {
         throw new IOException("Unsupported depth");
      }
      readFully(ifs, pixels);
      image = new BufferedImage(width, height,
            BufferedImage.TYPE_BYTE_GRAY);
      byte[] resultPixels = ((DataBufferByte) image.getRaster()
            .getDataBuffer()).getData();
      // Copies the row-major raw bytes into the raster, which for TYPE_BYTE_GRAY holds one byte
      // per pixel.
      System.arraycopy(pixels, 0, resultPixels, 0, width * height);
      return image;
   }

   /**
    * InputStream.read may return fewer bytes than requested, so this loops until the array is full
    * and throws if the stream ends first.
    */
   private static int readFully(InputStream ifs, byte[] data) throws IOException {
      int nRead = 0;
      int nBytes;
      int nLeft = data.length;
      int numBytes = data.length;
      nRead = 0;
      while (nRead < numBytes) {
         nBytes = ifs.read(data, nRead, nLeft);
         if (nBytes < 0) {
            throw new IOException("Unexpected end of data");
         }
         nRead += nBytes;
         nLeft -= nBytes;
      }
      return nRead;
   }

   /**
    * Reads one unsigned decimal header field and also consumes the single character after its
    * digits. End of stream (-1) is neither a digit nor whitespace, so it ends in an IOException.
    */
   private static int readInt(InputStream ifs) throws IOException {
      /*
       * skip white space
       */
      int c = ifs.read();
      while (Character.isWhitespace((char) c)) {
         c = ifs.read();
      }
      /*
       * skip comments
       */
      while (c == '#') {
         // A comment runs from '#' to the newline; afterwards, further whitespace and further
         // comment lines are skipped as well.
         while (c != '\n') {
            c = ifs.read();
            if (c < 0) {
               throw new IOException("Unexpected end of data");
            }
         }
         while (Character.isWhitespace((char) c)) {
            c = ifs.read();
         }
      }
      /*
       * test for digit
       */
      if (c < '0' || c > '9') {
         throw new IOException("Number missing");
      }
      /*
       * read the digits
       */
      int result = 0;
      while (c >= '0' && c <= '9') {
         // Checks before multiplying. With result 214748364 and digit 8, the bound is
         // (2147483647-8)/10 = 214748363, so it throws; digit 7 gives a bound of 214748364 and
         // yields 2147483647.
         if (result > (Integer.MAX_VALUE - (c - '0')) / 10) {
            throw new IOException("Number too large");
         }
         result = 10 * result + c - '0';
         c = ifs.read();
      }
      // The digits must be followed by whitespace, so "640x", or a number that ends the stream, is
      // rejected.
      if (!Character.isWhitespace(c)) {
         throw new IOException("Whitespace missing");
      }
      return result;
   }

   /**
    * Each char is cut to its low byte, which leaves the ASCII header text unchanged.
    */
   private static void writeString(OutputStream ofs, String text) throws IOException {
      char[] chars = text.toCharArray();
      byte[] bytes = new byte[chars.length];
      for (int ix = 0; ix < chars.length; ix++)
         bytes[ix] = (byte) chars[ix];
      ofs.write(bytes);
   }

   private static void nl(OutputStream ofs) throws IOException {
      byte[] data = { '\n' };
      ofs.write(data);
   }

   private static void writeLine(OutputStream ofs, String text) throws IOException {
      writeString(ofs, text);
      nl(ofs);
   }

}
