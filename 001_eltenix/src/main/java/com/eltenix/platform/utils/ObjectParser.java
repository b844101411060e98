/*
 * Reads line-oriented text from a string, file or stream and turns it into lines, delimited
 * blocks, tokens, CSV records and "name=value" attributes. Reads go through readNextLine_1, which
 * returns the single pushed-back line first, if there is one, and only then asks the reader. It
 * also records each returned line so putBackLast can undo one read. When skipBlankLines is set,
 * lines matched by StringUtils.isCommentLine or isNullString are discarded before each read and
 * each end-of-input test. An initialise method, or a constructor that takes a source, must run
 * before any read.
 */
package com.eltenix.platform.utils;

import com.eltenix.platform.lamda.LambdaUtils;

import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extraction of object from hierarchy of text form
 *
 */
public class ObjectParser {
   static Logger logger = LoggerFactory.getLogger(ObjectParser.class);
   /**
    * Stays null until an initialise method runs; every read and close goes through it.
    */
   BufferedReader reader = null;
   /**
    * Holds one pushed-back line; a second putBack before a read overwrites the first, so at most
    * one line can be returned to the stream.
    */
   String bufferLine = null;
   /**
    * The line most recently handed out by readNextLine_1, which is null once the input is
    * exhausted.
    */
   String lastLine = null;
   private boolean skipBlankLines;

   public ObjectParser() {
   }

   public ObjectParser(String text) {
      initialiseFromString(text);
   }

   public ObjectParser(File file) throws FileNotFoundException {
      initialiseFromFile(file);
   }

   public ObjectParser(InputStream stream) {
      initialiseFromStream(stream);
   }

   /**
    * Wraps the checked FileNotFoundException in an unchecked GKRuntimeException, so callers need
    * no throws clause.
    */
   public static ObjectParser forFile(String fileName) {
      ObjectParser parser = new ObjectParser();
      try {
         parser.initialiseFromFile(fileName);
         return parser;
      } catch (Exception e) {
         throw new GKRuntimeException(e);
      }
   }

   /**
    * Closes the reader when the parser is garbage-collected.
    */
   protected void finalize() throws Throwable {
      super.finalize();
      close();
   }

   public void initialiseFromFile(String fileName) throws FileNotFoundException {
      initialiseFromFile(new File(fileName));
   }

   public void initialiseFromString(String text) {
      CharArrayReader charReader = new CharArrayReader(text.toCharArray());
      reader = new BufferedReader(charReader);
   }

   public void initialiseFromFile(File file) throws FileNotFoundException {
      FileReader fileReader = new FileReader(file);
      reader = new BufferedReader(fileReader);
   }

   public void initialiseFromStream(InputStream stream) {
      // An InputStreamReader built without a charset decodes with the platform default charset.
      reader = new BufferedReader(new InputStreamReader(stream));
   }

   public boolean eof() {
      return eof(true);
   }

   /**
    * Passing false lets checkSkip test for end of input without calling itself again: eof()
    * reaches checkSkip, which calls eof(false), and passing true there would recurse without end.
    */
   public boolean eof(boolean checkSkip) {
      return !readyInternal(checkSkip);
   }

   public boolean ready() {
      return readyInternal(true);
   }

   /**
    * Answers by peeking: with no buffered line it reads one and puts it back, so the next read
    * returns that same line. A null line means end of input and leaves nothing buffered.
    */
   private boolean readyInternal(boolean checkSkip) {
      if (checkSkip) {
         checkSkip();
      }
      if (hasBuffer()) {
         return true;
      }
      String line = readLine();
      if (line != null) {
         putBack(line);
      }
      return line != null;
   }

   public String readNextLine() {
      checkSkip();
      return readNextLine_1();
   }

   /**
    * Skips only when the pushback slot is empty, because a buffered line has already been accepted
    * as the next line. The first line that is kept is pushed back, not consumed.
    */
   private void checkSkip() {
      if (!isSkipBlankLines() || hasBuffer()) {
         return;
      }
      // skip blank lines and comment
      boolean terminated = false;
      while (!terminated && !eof(false)) {
         String line = readNextLine_1();
         if (StringUtils.isCommentLine(line) || StringUtils.isNullString(line)) {
            // ignore
         } else {
            putBack(line);
            terminated = true;
            return;
         }
      }
   }

   /**
    * Does not skip comments or blank lines, so callers that want raw lines use this instead of
    * readNextLine.
    */
   public String readNextLine_1() {
      String nextLine = null;
      if (hasBuffer()) {
         nextLine = readBuffer();
      } else {
         nextLine = readLine();
      }
      lastLine = nextLine;
      return nextLine;
   }

   private boolean hasBuffer() {
      return bufferLine != null;
   }

   private String readBuffer() {
      String nextLine = bufferLine;
      bufferLine = null;
      return nextLine;
   }

   /**
    * If no initialise method ran, reader is null and the resulting exception is logged, not
    * thrown.
    */
   public void close() {
      try {
         reader.close();
      } catch (Exception e) {
         logger.error("Failure on close",e);
      }
   }

   private String readLine() {
      try {
         return reader.readLine();
      } catch (IOException e) {
         throw new GKRuntimeException("Unexpected exception", e);
      }
   }

   public void putBack(String line) {
      bufferLine = line;
   }

   public void putBackLast() {
      putBack(lastLine);
   }

   /**
    * The delimiter line is consumed but not included, and each collected line gets a trailing
    * newline. With lines "a", "b", "END" and delimiter "END" the result is "a\nb\n". If no
    * delimiter line appears, it reads to the end of input.
    */
   public String readUntil(String delimiter) {
      StringBuilder buffer = new StringBuilder();
      String line = readNextLine();
      while (line != null && !line.equals(delimiter)) {
         buffer.append(line);
         buffer.append('\n');
         line = readNextLine();
      }
      return buffer.toString();
   }

   public String skipUntilStartsWith(String pattern, int maxLines) {
      String val = skipUntil(s -> StringUtils.startsWith(s, pattern), maxLines);
      return val;
   }

   /**
    * A maxLines of zero or less means no limit; otherwise at most maxLines lines are tested. The
    * matching line is consumed and returned, and the lines before it are discarded. Null means no
    * line matched within the limit or before end of input.
    */
   public String skipUntil(Predicate<String> pred, int maxLines) {
      String result = null;
      boolean status = false;
      String line = null;
      int lineCount = 0;
      while (!status && !eof() && (maxLines <= 0 || lineCount < maxLines)) {
         line = readNextLine();
         lineCount++;
         status = pred.test(line);
      }
      if (status) {
         result = line;
      }
      return result;
   }

   public String readRest() {
      StringBuffer buffer = new StringBuffer();
      String line = readNextLine();
      while (line != null) {
         buffer.append(line);
         buffer.append('\n');
         line = readNextLine();
      }
      return buffer.toString();
   }

   public String readHeader() {
      // return and remove line and header
      String header = readNextLine();
      // The line following the header is read only to remove it; its content is never examined.
      readNextLine();
      return header;
   }

   public String readAttribute(String attribute) {
      AttributeValue av = readNextAttribute();
      // The line is consumed even when its name differs from attribute, so a mismatch returns null
      // without restoring the line.
      return av != null && av.attribute.equals(attribute) ? av.value : null;
   }

   public String readAttributeHeader(String attribute) {
      return readAttributeHeader(attribute, null);
   }

   public String readAttributeHeader(String attribute, String delimiter) {
      String header = readNextLine();
      // The header must equal attribute exactly. On a mismatch, putBackLast restores the line for
      // the next read; at end of input lastLine is null, so nothing is buffered.
      if (header == null || !header.equals(attribute)) {
         putBackLast();
         return null;
      }
      // Drops the line right after the header before the block is collected.
      readNextLine();
      if (delimiter == null) {
         delimiter = ObjectFormatter.defaultDelimiter(attribute);
      }
      return readUntil(delimiter);
   }

   public Object parseAttributeHeader(String attribute, Object value) {
      return parseAttributeHeader(attribute, value, null);
   }

   public Object parseAttributeHeader(String attribute, Object value, String delimiter) {
      String text = readAttributeHeader(attribute, delimiter);
      return StringUtils.fromString(value, text);
   }

   public boolean readAttribute(String attribute, TextSerializable object) {
      String value = readAttribute(attribute);
      boolean status = value != null;
      if (status) {
         // The object is updated only when a matching attribute was read.
         object.fromString(value);
      }
      return status;
   }

   public Number readAttributeNumber(String attribute) {
      String value = readAttribute(attribute);
      // Double.valueOf throws NumberFormatException for a value that is not numeric.
      return value != null ? Double.valueOf(value) : null;
   }

   public String readAttribute() {
      AttributeValue av = readNextAttribute();
      return av != null ? av.value : null;
   }

   public List<String> readNextTokens(String delim) {
      String text = readNextLine();
      List<String> result = text == null ? null : Commons.getTokens(text, delim);
      return result;
   }

   public List<String> readCSVRecord() {
      String text = readNextLine();
      if (text == null) {
         return null;
      }
      List<String> tokens = Commons.getFieldSeparatedTokens(text, ',');
      // rebuild, stripping quotes
      List<String> record = LambdaUtils.transformList(tokens, s -> StringUtils.replaceAll(s, "\"", ""));
      return record;
   }

   public AttributeValue readNextAttribute() {
      String text = readNextLine();
      // Splits at the first '=', so "a = b=c" gives attribute "a" and value "b=c", both trimmed. A
      // line without '=' and end of input both give null, and the line is consumed either way.
      int pos = text == null ? -1 : text.indexOf('=');
      if (pos < 0) {
         logger.error("Skipping line with null attribute");
         return null;
      }
      return new AttributeValue(text.substring(0, pos).trim(), text.substring(pos + 1).trim());
   }

   /**
    * Collects consecutive attribute lines into a TreeMap, so keys come back sorted and a repeated
    * key keeps its last value. The first line without '=' ends the map and is put back for the
    * caller; the loop also stops when ready reports no more lines.
    */
   public Map<String, String> readMap() {
      Map<String, String> map = new TreeMap<String, String>();
      AttributeValue av = readNextAttribute();
      boolean flgContinue = true;
      while (flgContinue) {
         if (av == null) {
            putBackLast();
            flgContinue = false;
         } else {
            map.put(av.attribute, av.value);
         }
         // ready applies comment and blank-line skipping when it is enabled, so in that mode blank
         // lines between attributes do not end the map.
         if (!flgContinue || !ready()) {
            flgContinue = false;
         } else {
            av = readNextAttribute();
         }
      }
      return map;
   }

   /**
    * Holds one name/value pair; toString joins them back as name=value.
    */
   public static class AttributeValue {
      public AttributeValue(String attribute, String value) {
         this.attribute = attribute;
         this.value = value;
      }

      public String attribute;
      public String value;

      public String getAttribute() {
         return attribute;
      }

      public void setAttribute(String attribute) {
         this.attribute = attribute;
      }

      public String getValue() {
         return value;
      }

      public void setValue(String value) {
         this.value = value;
      }

      public String toString() {
         return getAttribute() + "=" + getValue();
      }
   }

   public boolean isSkipBlankLines() {
      return skipBlankLines;
   }

   public void setSkipBlankLines(boolean setting) {
      this.skipBlankLines = setting;
   }

   public static Map<String, String> readConfigurationMap(String text) {
      ObjectParser parser = new ObjectParser();
      parser.initialiseFromString(text);
      return parser.readAttributeMap();
   }

   /**
    * Parses text as attribute lines and hands the resulting map to ReflectUtils to fill object.
    */
   public static void readReflectedObject(Object object, String text) {
      Map<String, String> map = readConfigurationMap(text);
      ReflectUtils.readObjectFromMap(object, map);
   }

   public static void readReflectedObjectFomFile(Object object, String fileName) throws IOException {
      String text = FileUtils.stringFromFile(fileName);
      readReflectedObject(object, text);
   }

   /**
    * Turns skipping on for this parser and leaves it on. Reads to end of input: lines without '='
    * are dropped, an exception on a line is logged and parsing continues, and a repeated key keeps
    * its last value.
    */
   public Map<String, String> readAttributeMap() {
      setSkipBlankLines(true);
      Map<String, String> result = CollectionUtils.newMap();
      while (!eof()) {
         try {
            AttributeValue av = readNextAttribute();
            if (av != null) {
               result.put(av.getAttribute().trim(), av.getValue().trim());
            }
         } catch (Exception e) {
            logger.error("failure on parsing configuration file");
         }
      }
      return result;
   }

}
