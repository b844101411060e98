package com.eltenix.platform.test.framework;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 *         In-memory data output stream that checks for a break point
 *         after writes.
 */


/**
 * The Class TestOutputStream.
 */
public class TestOutputStream extends TestDataStream implements DataOutput {
   
   /** The byte stream. */
   ByteArrayOutputStream byteStream;
   
   /** The data stream. */
   DataOutputStream dataStream;
   



/**
 * Instantiates a new test output stream.
 */
public TestOutputStream() {
      reset();
   }
   
   /* (non-Javadoc)
 * @see com.eltenix.platform.test.framework.TestDataStream#getCursorPosition()
 */
@Override
   public int getCursorPosition() {
      // DataOutputStream passes bytes straight through without buffering, so the size counts every
      // completed write.
      return byteStream.size();
   }
   
   /**
    * Reset.
    */
   public void reset() {
      // Replaces both streams, which discards earlier bytes and sets the cursor back to 0.
      byteStream = new ByteArrayOutputStream();
      dataStream = new DataOutputStream(byteStream);
   }
   
   /* (non-Javadoc)
    * @see java.io.DataOutput#write(int)
    */
   @Override
   public void write(int value) throws IOException {
      dataStream.write(value);
      // The check runs after the write, unlike TestInputStream, so the cursor already includes the
      // bytes just written, e.g. 4 after a first writeInt. The same order is used in every write
      // method below.
      super.checkBreakPoint();
   }
   
   /* (non-Javadoc)
    * @see java.io.DataOutput#write(byte[])
    */
   @Override
   public void write(byte[] bytes) throws IOException {
      dataStream.write(bytes);
      super.checkBreakPoint();
   }
   
   /* (non-Javadoc)
    * @see java.io.DataOutput#write(byte[], int, int)
    */
   @Override
   public void write(byte[] bytes, int offset, int length) throws IOException {
      dataStream.write(bytes, offset, length);
      super.checkBreakPoint();
   }
   
   /* (non-Javadoc)
    * @see java.io.DataOutput#writeBoolean(boolean)
    */
   @Override
   public void writeBoolean(boolean value) throws IOException {
      dataStream.writeBoolean(value);
      super.checkBreakPoint();
   }
   
   /* (non-Javadoc)
    * @see java.io.DataOutput#writeByte(int)
    */
   @Override
   public void writeByte(int value) throws IOException {
      dataStream.writeByte(value);
      super.checkBreakPoint();
   }
   
   /* (non-Javadoc)
    * @see java.io.DataOutput#writeBytes(java.lang.String)
    */
   @Override
   public void writeBytes(String s) throws IOException {
      // Writes one byte per char and drops the high byte, so the cursor advances by s.length().
      dataStream.writeBytes(s);
      super.checkBreakPoint();
   }
   
   /* (non-Javadoc)
    * @see java.io.DataOutput#writeChar(int)
    */
   @Override
   public void writeChar(int value) throws IOException {
      dataStream.writeChar(value);
      super.checkBreakPoint();
   }
   
   /* (non-Javadoc)
    * @see java.io.DataOutput#writeChars(java.lang.String)
    */
   @Override
   public void writeChars(String s) throws IOException {
      // Writes two bytes per char, so the cursor advances by 2 * s.length().
      dataStream.writeChars(s);
      super.checkBreakPoint();
   }
   
   /* (non-Javadoc)
    * @see java.io.DataOutput#writeDouble(double)
    */
   @Override
   public void writeDouble(double value) throws IOException {
      dataStream.writeDouble(value);
      super.checkBreakPoint();
   }
   
   /* (non-Javadoc)
    * @see java.io.DataOutput#writeFloat(float)
    */
   @Override
   public void writeFloat(float value) throws IOException {
      dataStream.writeFloat(value);
      super.checkBreakPoint();
   }
   
   /* (non-Javadoc)
    * @see java.io.DataOutput#writeInt(int)
    */
   @Override
   public void writeInt(int value) throws IOException {
      dataStream.writeInt(value);
      super.checkBreakPoint();
   }
   
   /* (non-Javadoc)
    * @see java.io.DataOutput#writeLong(long)
    */
   @Override
   public void writeLong(long value) throws IOException {
      dataStream.writeLong(value);
      super.checkBreakPoint();
   }
   
   /* (non-Javadoc)
    * @see java.io.DataOutput#writeShort(int)
    */
   @Override
   public void writeShort(int value) throws IOException {
      dataStream.writeShort(value);
      super.checkBreakPoint();
   }
   
   /* (non-Javadoc)
    * @see java.io.DataOutput#writeUTF(java.lang.String)
    */
   @Override
   public void writeUTF(String s) throws IOException {
      // Adds a 2-byte length prefix before the modified UTF-8 bytes, so the cursor advances by
      // more than the string length.
      dataStream.writeUTF(s);
      super.checkBreakPoint();
   }
   
   /**
    * To byte array.
    *
    * @return the byte[]
    */
   public byte[] toByteArray() {
      // Returns a copy; later writes do not change the returned array.
      return byteStream.toByteArray();
   }
}
