package com.eltenix.platform.test.framework;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The Class TestInputStream.
 */
public class TestInputStream extends TestDataStream implements DataInput {

  /** The data stream. */
  DataInputStream dataStream = null;
  
  /** The byte stream. */
  ByteArrayInputStream byteStream = null;
  
  /** The size. */
  int size = 0;

  /**
   * Instantiates a new test input stream.
   *
   * @param data the data
   */
  public TestInputStream(byte[] data) {
    // data.length is taken once; null data throws here.
    size = data.length;
    byteStream = new ByteArrayInputStream(data);
    dataStream = new DataInputStream(byteStream);
  }

  @Override
  public int getCursorPosition() {
    // ByteArrayInputStream.available() is the number of unread bytes, so this is the count already
    // consumed. With 10 bytes, after readInt it is 10 - 6 = 4.
    return size - byteStream.available();
  }
  
  /* (non-Javadoc)
   * @see java.io.DataInput#readBoolean()
   */
  @Override
  public boolean readBoolean() throws IOException {
    // The check runs before the read, so at this point the cursor still gives the offset of the
    // value about to be read. The same order is used in every read method below.
    checkBreakPoint();
    return dataStream.readBoolean();
  }

  /* (non-Javadoc)
   * @see java.io.DataInput#readByte()
   */
  @Override
  public byte readByte() throws IOException {
    checkBreakPoint();
    return dataStream.readByte();
  }

  /* (non-Javadoc)
   * @see java.io.DataInput#readChar()
   */
  @Override
  public char readChar() throws IOException {
    checkBreakPoint();
    return dataStream.readChar();
  }

  /* (non-Javadoc)
   * @see java.io.DataInput#readDouble()
   */
  @Override
  public double readDouble() throws IOException {
    checkBreakPoint();
    return dataStream.readDouble();
  }

  /* (non-Javadoc)
   * @see java.io.DataInput#readFloat()
   */
  @Override
  public float readFloat() throws IOException {
    checkBreakPoint();
    return dataStream.readFloat();
  }

  /* (non-Javadoc)
   * @see java.io.DataInput#readFully(byte[])
   */
  @Override
  public void readFully(byte[] bytes) throws IOException {
    checkBreakPoint();
    dataStream.readFully(bytes);
  }

  /* (non-Javadoc)
   * @see java.io.DataInput#readFully(byte[], int, int)
   */
  @Override
  public void readFully(byte[] b, int off, int len) throws IOException {
    checkBreakPoint();
    dataStream.readFully(b, off, len);
  }

  /* (non-Javadoc)
   * @see java.io.DataInput#readInt()
   */
  @Override
  public int readInt() throws IOException {
    checkBreakPoint();
    return dataStream.readInt();
  }

  /* (non-Javadoc)
   * @see java.io.DataInput#readLine()
   */
  @Override
  public String readLine() throws IOException {
    checkBreakPoint();
    return dataStream.readLine();
  }

  /* (non-Javadoc)
   * @see java.io.DataInput#readLong()
   */
  @Override
  public long readLong() throws IOException {
    checkBreakPoint();
    return dataStream.readLong();
  }

  /* (non-Javadoc)
   * @see java.io.DataInput#readShort()
   */
  @Override
  public short readShort() throws IOException {
    checkBreakPoint();
    return dataStream.readShort();
  }

  /* (non-Javadoc)
   * @see java.io.DataInput#readUTF()
   */
  @Override
  public String readUTF() throws IOException {
    checkBreakPoint();
    return dataStream.readUTF();
  }

  /* (non-Javadoc)
   * @see java.io.DataInput#readUnsignedByte()
   */
  @Override
  public int readUnsignedByte() throws IOException {
    checkBreakPoint();
    return dataStream.readUnsignedByte();
  }

  /* (non-Javadoc)
   * @see java.io.DataInput#readUnsignedShort()
   */
  @Override
  public int readUnsignedShort() throws IOException {
    checkBreakPoint();
    return dataStream.readUnsignedShort();
  }

  /* (non-Javadoc)
   * @see java.io.DataInput#skipBytes(int)
   */
  @Override
  public int skipBytes(int count) throws IOException {
    checkBreakPoint();
    return dataStream.skipBytes(count);
  }
}
