/*
 * Console implementation of TestUIController. Prompts and messages are printed through
 * FormatUtils, and the user confirms by pressing Enter on standard input. A pause message is
 * printed with its wait value, and then the thread sleeps that many milliseconds.
 */
package com.eltenix.platform.test.ui;

import com.eltenix.platform.utils.FormatUtils;

/**
 * A console based text controller used for testing and keyboard-based
 * interaction during testing.
 */
public class TextController
		implements TestUIController
{
	@Override
	public void promptContinue(String message)
	{
		promptText(message);
		printText("[Enter]");
		readReturn();
		printText("\n");

	}

	@Override
	public void displayMessage(String message)
	{
		printText(message);
	}

	char readReturn()
	{
		try
		{
			// Reads to the newline or end of input so the rest of the line is consumed, and
			// returns only the first character, or 0 when reading fails.
			int first	= System.in.read();
			int c		= first;
			while (c != -1 && c != '\n')
				c = System.in.read();
			return (char)first;
		}
		catch (Exception e)
		{
			//Ignore
		}
		return (char)0;
	}

	void println(String text)
	{
		FormatUtils.println(text);
	}
	void promptText(String text)
	{
		printText(text + " >>");
	}

	void printText(String text)
	{
		FormatUtils.print(text);
	}

	@Override
	public void displayPauseMessage(String message, long wait)
	{
		displayMessage(message + " pause[" + wait +"]");
		sleepMs(wait);
	}

	public static void sleepMs(long wait)
	{
		long ts	= System.currentTimeMillis();
		try
		{
			Thread.sleep(wait);
		}
		catch (Exception e)
		{
			// sleep the remaining time after an interruption
			long lapseTime	= System.currentTimeMillis() - ts;
			// After an interruption the remaining time is slept recursively, e.g. a wait of 1000
			// interrupted at 300 sleeps 700 more.
			long moreSleep	= wait - lapseTime;
			if (moreSleep > 0)
				sleepMs(moreSleep);
		}
	}



}
