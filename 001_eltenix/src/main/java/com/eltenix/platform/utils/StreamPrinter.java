/*
 * Adapts a PrintWriter to the ObjectFormatter.Printer interface, forwarding each print to the
 * writer and remembering the last character written, so callers can check it without reading back
 * the stream; deleteLastChar does nothing because written output cannot be taken back.
 */
package com.eltenix.platform.utils;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Wrapper for a {@link PrintWriter}.
 * 
 *
 */
class StreamPrinter implements ObjectFormatter.Printer
	{
		PrintWriter writer = null;
		/**
		 * Begins as a newline, so getLastChar reports a line start before anything is written.
		 */
		char lastChar = '\n';

		public StreamPrinter(PrintWriter writer)
			{
				this.writer = writer;
			}

		public StreamPrinter(OutputStream stream)
			{
				writer = new PrintWriter(stream);
			}

		/**
		 *
		 * @return get the writer.
		 */
		public PrintWriter getWriter()
			{
				return writer;
			}

		/**
		 * The underlying writer.
		 *
		 * @param writer
		 */
		public void setWriter(PrintWriter writer)
			{
				this.writer = writer;
			}

		@Override
		public void print(String text)
			{
				writer.print(text);
				// Skipped for empty text, where charAt(-1) would throw.
				if (text.length() > 0)
					lastChar = text.charAt(text.length() - 1);
			}

		@Override
		public void printChar(char ch)
			{
				writer.append(ch);
				lastChar = ch;
			}

		@Override
		public char getLastChar()
			{
				return lastChar;
			}

		@Override
		public void deleteLastChar()
			{
				// do nothing, can't
			}

		@Override
		public String toString()
			{
				return writer.toString();
			}

		@Override
		public void flush()
			{
				writer.flush();
			}

		@Override
		public void close()
			{
				writer.close();
			}
	}
