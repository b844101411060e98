package com.eltenix.platform.test.ui;

/**
 * Controller interface for test cases. Controls user-interaction and
 * display for text and GUI objects.
 */
public interface TestUIController
{
	/**
	 * Common calls, so tests can switch between console and Swing interaction.
	 */
	public void promptContinue(String string);
	public void displayMessage(String string);
	public void displayPauseMessage(String string, long wait);
}
