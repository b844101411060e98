/*
 * Routes test UI calls to SwingDialogs; the pause variant ignores wait and shows an ordinary
 * message dialog.
 */
package com.eltenix.platform.test.ui;

public class SwingController implements TestUIController
{
	@Override
	public void promptContinue(String message)
	{
		SwingDialogs.promptContinue(message);
	}

	@Override
	public void displayMessage(String message)
	{
		SwingDialogs.displayMessage(message);
	}

	@Override
	public void displayPauseMessage(String message, long wait)
	{
		SwingDialogs.displayMessage(message);
	}

}
