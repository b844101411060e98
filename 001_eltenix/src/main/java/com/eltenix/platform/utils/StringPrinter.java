package com.eltenix.platform.utils;

/**
 * Utility class to aid in the production of strings whilst keeping the API clean.
 *
 */
class StringPrinter implements ObjectFormatter.Printer
	{
		StringBuilder buffer = new StringBuilder();

		public StringPrinter()
			{
			}

		@Override
		public void print(String text)
			{
				buffer.append(text);
			}

		@Override
		public void printChar(char ch)
			{
				buffer.append(ch);
			}

		public char getLastChar()
			{
				int index = lastIndex();
				// An empty buffer gives index -1, so char 0 is returned.
				return index < 0 ? (char) 0 : buffer.charAt(index);
			}

		@Override
		public void deleteLastChar()
			{
				// The buffer must be non-empty; with nothing in it, index -1 makes deleteCharAt
				// throw.
				buffer.deleteCharAt(lastIndex());
			}

		/* 
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString()
			{
				return buffer.toString();
			}

		private int lastIndex()
			{
				return buffer.length() - 1;
			}

		@Override
		public void flush()
			{
				// nothing;
			}

		@Override
		public void close()
			{
				// nothing;
			}
	}
