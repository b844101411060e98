package com.eltenix.platform.test.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A swing dialog allows asynchronous user interaction with a swing user interface.
 * The object can collect many input options and return final results.
 */
public class SwingDialogs implements Runnable
{
	/**
	 * One instance holds the inputs and results for a single dialog. run() shows it on the Swing
	 * thread, and the static methods either show directly or post an instance and poll until it
	 * completes.
	 */
	private String title	= DefaultTitle;
	String prompt;
	boolean complete	= false;
	List<? extends Object> labels;
	List<? extends Object> values;
	/** Interface type: menu selection. */
	public static final int UI_MENU_SELECT	= 1001;
	/** Interface type: menu selection with default value. */
	public static final int UI_MENU_SELECT_DEFAULT	= 1002;
	/** Interface type: display message. */
	public static final int UI_DISPLAY_MESSAGE	= 1003;
	/** Interface type: confirm message. */
	public static final int UI_CONFIRM_MESSAGE	= 1004;
	/** Interface type: yes or no.  */
	public static final int UI_YES_NO= 1005;
	/** Interface type: text input. */
	public static final int UI_INPUT_STRING= 1006;
	/**
	 * Type 0 means a Yes/No question; the two-argument constructor selects it.
	 */
	int userInterfaceType	= 0;
	int messageType	= JOptionPane.PLAIN_MESSAGE;
	boolean responseBoolean;
	String responseString;

	Object result	= null;


	/** Default title. */
	public static String DefaultTitle	= "Confirmation";
	/** Default title for input dialog. */
	public static String DefaultInputTitle	= "Enter value";
	Object defaultValue	= null;

	/**
	 * Prompt a question.
	 * @param question prompt question to be answered
	 * @see #SwingDialogs(String, String)
	 */
	public SwingDialogs(String question)
	{
		this(question, DefaultTitle);
	}

	/**
	 * Prompt a question with a title.
	 * @param question prompt question to be answered
	 * @param title title for dialog
	 * @see #setTitle(String)
	 */
	public SwingDialogs(String question, String title)
	{
		setQuestion(question);
		setTitle(title);
		setUserInterfaceType(0);
	}

	/**
	 * Prompt for menu selection using values as labels.
	 * @param prompt menu selection prompt
	 * @param values menu values
	 * @see #setLabels(List)
	 * @see #setValues(List)
	 */
	public SwingDialogs(String prompt, List<? extends Object> values)
	{
		setPrompt(prompt);
		setValues(values);
		setUserInterfaceType(UI_MENU_SELECT);
	}

	/**
	 * Prompt for menu selection.
	 * @param labels labels
	 * @param values corresponding values
	 * @see #setLabels(List)
	 * @see #setValues(List)
	 */
	public SwingDialogs(String prompt, List<? extends Object> values, List<? extends Object> labels)
	{
		setPrompt(prompt);
		setValues(values);
		setLabels(labels);
		setUserInterfaceType(UI_MENU_SELECT);
	}

	/**
	 * Construct a message dialog.
	 * @param prompt message to be displayed
	 * @param title title for dialog window
	 * @param messageType message type
	 * @see #setMessageType(int)
	 */
	public SwingDialogs(String prompt, String title, int messageType)
	{
		setPrompt(prompt);
		setTitle(title);
		setMessageType(messageType);
		setUserInterfaceType(UI_DISPLAY_MESSAGE);
	}

	/**
	 * Check if current thread is the Swing(AWT) thread.
	 *
	 * @return {@code true}  if thread is Swing(AWT) thread
	 */
	public static boolean isSwingThread()
	{
		return SwingUtilities.isEventDispatchThread();
	}

	/**
	 * Run a dialog for the specified application type. This is intended to be run asynchronously.
	 */
	@Override
	public void run()
	{
		// complete is reset before the dialog and set in finally, so a polling caller also stops
		// waiting when the dialog throws.
		setComplete(false);
		try
		{
		switch (userInterfaceType)
		{
			case 0:
				responseBoolean	= promptYNSwing(getQuestion(), getTitle());
				break;

			// Both menu types run the same code; a default value is used whenever one is set.
			case UI_MENU_SELECT_DEFAULT:
			case UI_MENU_SELECT:
				result	= promptMenuSwing(getPrompt(), getTitle(),
						getLabels(), getValues(), getDefaultValue());
				break;

			case UI_DISPLAY_MESSAGE:
				displayMessageSwing(getPrompt(), getTitle(), getMessageType());
				break;

			case UI_CONFIRM_MESSAGE:
				confirmMessageSwing(getPrompt(), getTitle(), getMessageType());
				break;

			case UI_INPUT_STRING:
				responseString	= promptInputString(prompt, title, (String)getDefaultValue(), getMessageType());
				break;
		}
		}
		finally
		{
			setComplete(true);
		}
	}

	/**
	 * Check if run is complete.
	 * @return {@code true} if all commands have completed
	 */
	protected synchronized boolean isComplete()
	{
		return complete;
	}

	/**
	 * Check if run is complete.
	 * @param complete {@code true} if all commands have completed
	 */
	protected synchronized void setComplete(boolean complete)
	{
		this.complete	= complete;
	}

	/**
	 * Get boolean response. May be called after asynchronous run and thread is complete.
	 * @return boolean response value
	 */
	public boolean getResponseBoolean()
	{
		return responseBoolean;
	}

	/**
	 * Get string response. May be called after asynchronous run and thread is complete.
	 * @return string response value
	 */
	public String getResponseString()
	{
		return responseString;
	}

	/**
	 * Get user interface type.
	 * @return ui type
	 */
	public int getUserInterfaceType()
	{
		return userInterfaceType;
	}

	/**
	 * Set user interface type.
	 * @param userInterfaceType the ui type: {@code UI_DISPLAY_MESSAGE}, {@code UI_CONFIRM_MESSAGE} ...
	 */
	public void setUserInterfaceType(int userInterfaceType)
	{
		this.userInterfaceType	= userInterfaceType;
	}

	/**
	 * Get message type. Used for {@code UI_DISPLAY_MESSAGE}.
	 * @return message type
	 */
	public int getMessageType()
	{
		return messageType;
	}

	/**
	 * Set message type. Used for {@code UI_DISPLAY_MESSAGE}.
	 * @param messageType  message type
	 */
	public void setMessageType(int messageType)
	{
		this.messageType	= messageType;
	}

	/**
	 * Get result. May be called after asynchronous run and thread is complete.
	 * @return result selection result(e.g. menu selection)
	 */
	public Object getResult()
	{
		return result;
	}

	/**
	 * Set result.
	 * @param result selection result(e.g. menu selection)
	 */
	public void setResult(Object result)
	{
		this.result	= result;
	}

	/*
	 * Static methods
	 */

	/**
	 * Prompt a question that can be answered with a Yes/No.
	 *
	 * @param question prompt question to be answered
	 * @return the return result is a boolean that will be true for Yes and false for No.
	 * @see #promptYN(String, String)
	 */
	public static boolean promptYN(String question)
	{
		return promptYN(question, DefaultTitle);
	}

	/**
	 * Prompt a question that can be answered with a Yes/No.
	 *
	 * @param question prompt question to be answered
	 * @param title title for prompt dialogs
	 * @return the return result is a boolean that will be true for Yes and false for No.
	 * @see #promptYN(String)
	 */
	public static boolean promptYN(String question, String title)
	{
		// On the Swing thread the dialog is shown directly: posting it and sleeping there would
		// block the very thread that has to run it.
		if (isSwingThread())
			return promptYNSwing(question, title);

		SwingDialogs confirm	= new SwingDialogs(question, title);
		swingInvokeWait(confirm);
		return confirm.getResponseBoolean();
	}

	/**
	 * Prompt for a text input.
	 *
	 * @param prompt input prompt
	 * @return the entered text
	 * @see #promptInput(String, String, String)
	 */
	public static String promptInput(String prompt, String title,
			String defaultValue, int messageType)
	{
		if (isSwingThread())
			return promptInputString(prompt, title, defaultValue, messageType);

		SwingDialogs inputDialog	= new SwingDialogs(prompt, title);
		inputDialog.setMessageType(messageType);
		inputDialog.setUserInterfaceType(UI_INPUT_STRING);
		inputDialog.setDefaultValue(defaultValue);
		swingInvokeWait(inputDialog);
		return inputDialog.getResponseString();
	}

	/**
	 * Run given dialog asynchronously and wait for thread to complete.
	 * @param dialog dialog to be executed
	 */
	protected static void swingInvokeWait(SwingDialogs dialog)
	{
		swingInvokeWait(dialog, 100);
	}

	/**
	 * Run given dialog asynchronously and wait for thread to complete.
	 * This polls on completion and sleep a specified amount between polls.
	 *
	 * @param dialog dialog to be executed
	 * @param pollTime sleep time in between completion polls
	 */
	protected static void swingInvokeWait(SwingDialogs dialog, int pollTime)
	{
		// Posts the dialog and polls rather than blocking on the Swing thread. Interrupts are
		// ignored, so this returns only after completion, up to pollTime ms after the dialog
		// closes.
		SwingUtilities.invokeLater(dialog);
		while (!dialog.isComplete())
		{
			try
			{
				Thread.sleep(pollTime);
			}
			catch (Exception e)	{/** Suppress exception*/}
		}
	}

	/** Menu mechanisms
	 * Prompt for menu selection
	 * @param prompt menu selection prompt
	 * @param values menu values
	 * @param defaultValue default value
	 * @return selected value
	 */
	public static Object promptMenu(String prompt, String title,
			List<? extends Object> values, List<? extends Object> labels, Object defaultValue)
	{
		// Argument order differs: this method takes values then labels, promptMenuSwing takes
		// labels then values.
		if (isSwingThread())
			return promptMenuSwing(prompt, title, labels, values, defaultValue);

		SwingDialogs dialog	= new SwingDialogs(prompt, values, labels);
		dialog.setTitle(title);
		dialog.setDefaultValue(defaultValue);
		dialog.userInterfaceType	= UI_MENU_SELECT_DEFAULT;
		swingInvokeWait(dialog);
		return dialog.getResult();
	}

	/**
	 * Display message.
	 * @param message message to be displayed
	 */
	public static void displayMessage(String message)
	{
		displayMessage(message, DefaultTitle);
	}

	/**
	 * Display message.
	 * @param message the message to be displayed
	 * @param title title for window
	 */
	public static void displayMessage(String message, String title)
	{
		displayMessage(message, title, JOptionPane.PLAIN_MESSAGE);
	}

	/**
	 * Display message.
	 *
	 * @param message the message to be displayed
	 * @param title title for window
	 * @param messageType mesage type: {@code JOptionPane.INFORMATION_MESSAGE} etc.
	 * @see #displayMessage(String)
	 * @see #displayMessage(String, String)
	 * @see #confirmMessage(String, String, int)
	 */
	public static void displayMessage(String message, String title, int messageType)
	{
		if (isSwingThread())
		{
			displayMessageSwing(message, title, messageType);
			return;
		}

		SwingDialogs dialog	= new SwingDialogs(message, title, messageType);
		dialog.setUserInterfaceType(UI_DISPLAY_MESSAGE);
		swingInvokeWait(dialog);
	}

	/**
	 * Display message and wait for confirmation.
	 * @param message the message to be displayed
	 */
	public static void confirmMessage(String message)
	{
		confirmMessage(message, DefaultTitle);
	}

	/**
	 * Display message and wait for confirmation.
	 * @param message the message to be displayed
	 * @param title title for window
	 */
	public static void confirmMessage(String message, String title)
	{
		confirmMessage(message, title, JOptionPane.PLAIN_MESSAGE);
	}

	/**
	 * Display message with a confirmation dialog to be clicked by the user.
	 * @param message the message to be displayed
	 * @param title title for window
	 * @param messageType mesage type: {@code JOptionPane.INFORMATION_MESSAGE} etc.
	 * @see #confirmMessage(String)
	 * @see #confirmMessage(String, String)
	 */
	public static void confirmMessage(String message, String title, int messageType)
	{
		if (isSwingThread())
		{
			confirmMessageSwing(message, title, messageType);
			return;
		}

		SwingDialogs dialog	= new SwingDialogs(message, title, messageType);
		dialog.setUserInterfaceType(UI_CONFIRM_MESSAGE);
		swingInvokeWait(dialog);
	}

	/*
	 * Accessor methods
	 */

	/**
	 * Get title.
	 * @return prompt title
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * Set title.
	 * @param title for prompt/selection dialogs
	 * @see #getTitle()
	 */
	public void setTitle(String title)
	{
		this.title	= title;
	}

	/**
	 * Get default value.
	 * @return default value
	 * @see #promptMenu(String, String, List, List, Object)
	 */
	public Object getDefaultValue()
	{
		return defaultValue;
	}

	/**
	 * Set default value.
	 * @param defaultValue default value
	 */
	public void setDefaultValue(Object defaultValue)
	{
		this.defaultValue	= defaultValue;
	}

	/**
	 * Get labels for menu selection dialogs. Will generate default labels if none specified.
	 * @return dialog labels
	 * @see #setLabels(List)
	 */
	public List<? extends Object> getLabels()
	{
		// Default labels are built once from toString() and kept, so a later setValues does not
		// refresh them.
		if (labels == null && values != null)
			labels	= generateDefaultLabels(values);
		return labels;
	}

	static List<String> generateDefaultLabels(List<? extends Object> values)
	{
		List<String> defaultLabels	= new ArrayList<String>();
		for (Object object : values)
		{
			defaultLabels.add(object.toString());
		}
		return defaultLabels;
	}

	/**
	 * Set labels for menu selection dialogs.
	 *
	 * @param labels dialog labels
	 * @see #getLabels()
	 */
	public void setLabels(List<? extends Object> labels)
	{
		this.labels	= labels;
	}

	/**
	 * Get values for menu selection dialogs.
	 * @return menu selection values
	 * @see #setValues(List)
	 * @see #getLabels()
	 */
	public List<? extends Object> getValues()
	{
		return values;
	}

	/**
 	 * Set values for menu selection dialogs.
	 *
	 * @param values corresponding values
	 * @see #getValues()
	 * @see #getLabels()
	 */
	public void setValues(List<? extends Object> values)
	{
		this.values	= values;
	}

	/**
	 * Get the prompt string.
	 *
	 * @return prompt string
	 * @see #setPrompt(String)
	 */
	public String getPrompt()
	{
		return prompt;
	}

	/**
	 * Set the prompt string.
	 *
	 * @param prompt prompt string
	 * @see #getPrompt()
	 */
	public void setPrompt(String prompt)
	{
		this.prompt	= prompt;
	}

	/**
	 * Get the question string.
	 *
	 * @return question string
	 * @see #setQuestion(String)
	 */
	public String getQuestion()
	{
		return getPrompt();
	}
	/**
	 * Set the question string in YN prompt.
	 *
	 * @param question question string
	 * @see #getQuestion()
	 */
	public void setQuestion(String question)
	{
		setPrompt(question);
	}

	/*
	 * Dialog methods
	 */

	/**
	 * Prompt a question that can be answered with a Yes/No.
	 *
	 * @param message prompt question to be answered
	 * @return {@code true} for Yes and {@code false} for No
	 */
	private static boolean promptYNSwing(String message, String title)
	{
		return promptYNSwing(message, title, JOptionPane.QUESTION_MESSAGE);
	}

	/**
	 * Prompt a question.
	 *
	 * @param message prompt question to be answered
	 * @param title title for prompt
	 * @param messageType message type: {@code JOptionPane.QUESTION_MESSAGE}, etc.
	 * @return {@code true} for Yes and {@code false} for No
	 */
	private static boolean promptYNSwing(String message, String title,
			int messageType)
	{
		int response	= 0;
		response	= JOptionPane.showConfirmDialog(null, message, title,
				JOptionPane.YES_NO_OPTION, messageType);
		// Closing the window returns CLOSED_OPTION, which counts as No.
		return response == JOptionPane.YES_OPTION;
	}

	/**
	 * Display message.
	 *
	 * @param message the message to be displayed
	 * @param title title for window
	 * @param messageType mesage type: {@code JOptionPane.INFORMATION_MESSAGE} etc.
	 */
	private static void displayMessageSwing(String message, String title,
			int messageType)
	{
		JOptionPane.showMessageDialog(null, message, title,
				messageType);
	}

	/**
	 * Display message.
	 *
	 * @param message the message to be displayed
	 * @param title title for window
	 * @param messageType mesage type: {@code JOptionPane.INFORMATION_MESSAGE} etc.
	 */
	private static void confirmMessageSwing(String message, String title,
			int messageType)
	{
		// A single "Ok" button; the return value is ignored, so closing the window has the same
		// effect.
		Object[] options	= {"Ok"};
		JOptionPane.showOptionDialog(null, message, title, JOptionPane.DEFAULT_OPTION,
				messageType, null, options, options[0]);

	}

	private static String promptInputString(String prompt, String title, String defaultValue, int messageType)
	{
		// Returns null when the user cancels.
		return (String)
		JOptionPane.showInputDialog(null, prompt, title, messageType,
				null, null, defaultValue);
	}

	/**
	 * Prompt for menu selection
	 *
	 * @param prompt menu selection prompt
	 * @param labels menu labels to be used
	 * @param values menu values corresponding to labels
	 * @param defaultValue default value for menu selection
	 * @return object corresponding to selection
	 */
	private static Object promptMenuSwing(String prompt, String title,
			List<? extends Object> labels, List<? extends Object> values,
			Object defaultValue)
	{
		Object opt	= null;
		String defaultOption	= null;
		if (labels == null)
			labels	= generateDefaultLabels(values);

		if (defaultValue != null)
		{
			// The default is looked up in values, and the label at the same index is preselected;
			// with no match, nothing is preselected.
			int defaultIndex	= getArrayPosition(values, defaultValue);
			if (defaultIndex >= 0)
				defaultOption	= labels.get(defaultIndex).toString();
		}
		opt	= JOptionPane.showInputDialog(null, prompt, title,
				JOptionPane.QUESTION_MESSAGE, null, labels.toArray(), defaultOption);
		// The chosen label is mapped back to the value at the same index, so labels and values
		// must line up. Duplicate labels resolve to the first one. Cancel gives a null opt, which
		// matches nothing, so null is returned.
		int index	= getArrayPosition(labels, opt);
		return index != -1? values.get(index): null;
	}

	private static int getArrayPosition(List<? extends Object> options, Object val)
	{
		// Returns the first index whose element equals val, or -1. A null element in the list
		// throws NullPointerException.
		int pos	= -1;
		for (int i = 0; i < options.size(); i++)
		{
			if (options.get(i).equals(val))
			{
				pos	= i;
				break;
			}
		}
		return pos;
	}

	/**
	 * Prompt and continue. There may be no input result.
	 *
	 * @param string prompt message
	 * @return true if the user answers Yes
	 */
	public static boolean promptContinue(String string)
	{
		return promptContinue(string, DefaultTitle);
	}

	public static boolean promptContinue(String string, String title)
	{
		// Appends a continue question and returns whether the user answered Yes.
		return promptYN(string + "\nOk to continue", title);

	}

	public static String promptInput(String prompt)
	{
		return promptInput(prompt, DefaultInputTitle);
	}

	public static String promptInput(String prompt, String title)
	{
		// The input field starts empty.
		return promptInput(prompt, title, "");
	}

	public static String promptInput(String prompt, String title, String defaultValue)
	{
		return promptInput(prompt, title, defaultValue, JOptionPane.QUESTION_MESSAGE);
	}
}
