/*
 * Shows JOptionPane dialogs for yes/no questions, menu choices, messages, confirmations and text
 * input, and returns the answer to callers on any thread. Each static helper calls the matching
 * JOptionPane wrapper directly when it is already on the event dispatch thread. Otherwise it fills
 * an instance with the request, queues it with invokeLater, and polls until run marks it complete,
 * then reads the answer back from the instance. The synchronized complete flag is the only
 * hand-off between the two threads, and run sets each answer field before raising it.
 */
package com.eltenix.platform.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class SwingDialogs implements Runnable {

	/**
	 * Taken from DefaultTitle when the instance is built, so later changes to DefaultTitle do not
	 * affect existing instances; the list constructors leave the title at this default.
	 */
	private String title = DefaultTitle;

	String prompt;
	boolean complete = false;
	
	List<? extends Object>labels;
	List<?extends Object> values;
	
	/**
	 * Request kinds that run dispatches on; kind 0, which the question constructors set, means a
	 * yes/no question.
	 */
	public final static int UI_MENU_SELECT = 1001;
	public final static int UI_MENU_SELECT_DEFAULT = 1002;

	public final static int UI_DISPLAY_MESSAGE = 1003;
	public final static int UI_CONFIRM_MESSAGE = 1004;
	public final static int UI_YES_NO = 1005;
	public final static int UI_INPUT_STRING = 1006;

	int userInterfaceType = 0;
	int messageType= -1;

	/**
	 * Answer slots that run fills on the event dispatch thread and the waiting caller reads after
	 * completion: responseBoolean for yes/no, responseString for text input, and result for menus.
	 */
	boolean responseBoolean;
	String responseString;
	
	
	Object result = null;
	static public String DefaultTitle = "Confirmation";

	static public String DefaultInputTitle = "Enter value";

	Object defaultValue = null;
	
	public SwingDialogs(String question)
	{
		this(question,DefaultTitle);
	}
	
	public SwingDialogs(String question, String title )
	{
		this.setQuestion(question);
		this.setTitle(title);
		this.setUserInterfaceType(0);
	}

	public SwingDialogs(String prompt, List<? extends Object> values )
	{
		this.setPrompt(prompt);
		this.setValues(values);
		this.setUserInterfaceType(UI_MENU_SELECT);
	}

	public SwingDialogs(String prompt, List<? extends Object> values, List<? extends Object>labels )
	{
		this.setPrompt(prompt);
		this.setValues(values);
		this.setLabels(labels);
		this.setUserInterfaceType(UI_MENU_SELECT);
	}

	public SwingDialogs(String prompt, String title, int messageType)
	{
		this.setPrompt(prompt);
		this.setTitle(title);
		this.setMessageType(messageType);
		this.setUserInterfaceType(UI_DISPLAY_MESSAGE);
	}
	
	
	
	public static boolean isSwingThread()
	{
		return(SwingUtilities.isEventDispatchThread());
	}
	
	
    /**
     * Runs on the event dispatch thread. Completion is set in the finally block, so a waiting
     * caller stops polling even if the dialog throws, but that exception never reaches the caller.
     */
    public void run()
    {
    	setComplete(false);
    	try
    	{
    	switch (userInterfaceType)
    	{
    	case 0:
    			responseBoolean = promptYNSwing(getQuestion(),getTitle());
    			break;
    			
    	case UI_MENU_SELECT:
    	case UI_MENU_SELECT_DEFAULT:
    			result = promptMenuSwing(getPrompt(), getTitle(), getLabels(), getValues(),getDefaultValue());
    			break;
    			
    	case UI_DISPLAY_MESSAGE:
    			displayMessageSwing(getPrompt(), getTitle(), getMessageType());
    			break;
    			
    	case UI_CONFIRM_MESSAGE:
    			confirmMessageSwing(getPrompt(), getTitle(), getMessageType());
    			break;
    			
    	// The default value is cast to String, so this kind needs a String or null stored as its
    	// default.
    	case UI_INPUT_STRING:
    			responseString = promptInputString(prompt,title, (String)getDefaultValue(),getMessageType() );
    			break;
    			
    			
    	}
    	}
    	finally
    	{
    		setComplete(true);
    	}
    }

    
    /**
     * Synchronized so the polling thread sees the flag change and, through the same lock, every
     * answer written before setComplete(true).
     */
    protected synchronized boolean isComplete() {
		return complete;
	}

	protected synchronized void setComplete(boolean complete) {
		this.complete = complete;
	}
	
	public boolean getResponseBoolean() {return(responseBoolean);
	}
	public String getResponseString() {return responseString;}

	
	public int getUserInterfaceType() {
		return userInterfaceType;
	}

	public void setUserInterfaceType(int userInterfaceType) {
		this.userInterfaceType = userInterfaceType;
	}


	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	
	
	
	public static boolean promptYN(String question)
	{
		return(promptYN(question,DefaultTitle));
	}
	
	/**
	 * Returns true only when the user picks Yes; choosing No or closing the window gives false.
	 */
	public static boolean promptYN(String question, String title)
	{
		if ( isSwingThread() )
		{
			return(promptYNSwing(question,title));
		}
		else
		{
			SwingDialogs confirm = new SwingDialogs(question,title);
			swingInvokeWait(confirm);
			return(confirm.getResponseBoolean());
		}
		
	}
	
	static public String promptInput(String prompt, String title, String defaultValue, int messageType)
	{
		
		if (isSwingThread())
		{
			return(promptInputString(prompt,title,defaultValue, messageType));
		}
		else
		{
			// The question constructor sets kind 0, so the kind is overwritten here before the
			// instance is queued.
			SwingDialogs inputDialog = new SwingDialogs(prompt,title);
			inputDialog.setMessageType(messageType);
			inputDialog.setUserInterfaceType(UI_INPUT_STRING);
			inputDialog.setDefaultValue(defaultValue);
			swingInvokeWait(inputDialog);
			return(inputDialog.getResponseString());
		}
	}

	
	
	protected static void swingInvokeWait(SwingDialogs dialog)
	{
		swingInvokeWait(dialog,100);
	}
	
	/**
	 * Blocks the calling thread until run finishes, checking every pollTime milliseconds. It must
	 * not be called on the event dispatch thread, because the queued run could never start while
	 * that thread sleeps here. Interrupts are swallowed, so an interrupted caller keeps waiting.
	 */
	protected static void swingInvokeWait(SwingDialogs dialog, int pollTime)
	{
		
		SwingUtilities.invokeLater(dialog);
		
        while (!dialog.isComplete()) 
        {
            try 
            {
                Thread.sleep(pollTime); //to allow other threads to run
            } 
            catch (Exception ex) {
            }
        }
    }
    
		
	
	
	
	/**
	 * Parameter order matters: values come before labels here and in the constructor, but labels
	 * come before values in promptMenuSwing. Returns the value paired with the chosen label, or
	 * null on cancel.
	 */
	static public Object promptMenu(
			String prompt,
			String title, 
			List<? extends Object> values,
			List<? extends Object>labels,
			Object defaultValue
			)
	{
		
		if (isSwingThread())
		{
			return(promptMenuSwing(prompt,title, labels, values, defaultValue));
		}
		else
		{
			SwingDialogs dialog = new SwingDialogs(prompt, values, labels);
			dialog.setTitle(title);
			dialog.setDefaultValue(defaultValue);
			dialog.userInterfaceType = UI_MENU_SELECT_DEFAULT;
			
			swingInvokeWait(dialog);
			return(dialog.getResult());
		}
    }
	
	static public void displayMessage(String message)
	{
		displayMessage(message,DefaultTitle);
	}
	static public void displayMessage(String message, String title)
	{
		displayMessage(message,title, JOptionPane.PLAIN_MESSAGE);
	}
    static public void displayMessage(String message, String title, int messageType)
    {
		if (isSwingThread())
		{
			displayMessageSwing(message, title, messageType);
		}
		else
		{
			SwingDialogs dialog = new SwingDialogs(message, title, messageType);
			dialog.setUserInterfaceType(UI_DISPLAY_MESSAGE);
			swingInvokeWait(dialog);
		}
		
    }
    
	static public void confirmMessage(String message)
	{
		confirmMessage(message,DefaultTitle);
	}
    static public void confirmMessage(String message, String title)
    {
    	confirmMessage(message, title, JOptionPane.PLAIN_MESSAGE);
    }

    static public void confirmMessage(String message, String title, int messageType)
    {
		if (isSwingThread())
		{
			confirmMessageSwing(message, title, messageType);
		}
		else
		{
			// The message constructor sets UI_DISPLAY_MESSAGE, so the kind is switched to the
			// confirmation kind before queuing.
			SwingDialogs dialog = new SwingDialogs(message, title, messageType);
			dialog.setUserInterfaceType(UI_CONFIRM_MESSAGE);
			swingInvokeWait(dialog);
		}
		
    }
    

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Builds labels from the values' toString results when first needed and keeps them in the
	 * field, so a later setValues call does not refresh them.
	 */
	public List<? extends Object> getLabels() 
	{
		if ( labels == null && values != null)
			labels = generateDefaultLabels(values);
		
		return labels;
	}

	/**
	 * Each element must be non-null because toString is called on it.
	 */
	static List<String> generateDefaultLabels(List<? extends Object> values) 
	{
		List<String> defaultLabels = new ArrayList<String>();
		
		for (Object object : values)
		{
			defaultLabels.add(object.toString());
		}
		return defaultLabels;
	}

	public void setLabels(List<? extends Object> labels) {
		this.labels = labels;
	}

	public List<? extends Object> getValues() {
		return values;
	}

	public void setValues(List<?extends Object> values) {
		this.values = values;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	/**
	 * @return the prompt
	 */
	public String getQuestion() {
		return getPrompt();
	}

	/**
	 * @param question the prompt to set
	 */
	public void setQuestion(String question) {
		setPrompt(question);
	}

	
	private static boolean promptYNSwing(String message, String title) {
		return(promptYNSwing(message,title,JOptionPane.QUESTION_MESSAGE));
	}
	private static boolean promptYNSwing(String message, String title, int messageType)
	{
		int response = 0;
		response =
			JOptionPane.showConfirmDialog(
					null, // parent
					message,
					title,
					JOptionPane.YES_NO_OPTION,
					messageType);
		return (response == JOptionPane.YES_OPTION);
	}
    private static void displayMessageSwing(String message,String title,int messageType) {
		JOptionPane.showMessageDialog(null, message, title, messageType);
	}
    /**
     * Shows a single Ok button and ignores the returned choice, so closing the window has the same
     * effect as pressing Ok.
     */
    private static void confirmMessageSwing(String message, String title, int messageType) {
    	Object options[] = new Object[] {"Ok"};
		JOptionPane.showOptionDialog(null,message,title,JOptionPane.DEFAULT_OPTION,messageType,null,options,options[0]);
	}

    /**
     * Works through labels. The default value becomes its label by its position in values, the
     * user picks a label, and that label's position selects the value returned. For example, with
     * values [10, 20], labels [a, b] and default 20, b is preselected and picking b returns 20.
     * Duplicate labels map to the first matching position.
     */
    private static Object promptMenuSwing(String prompt,String title, List<? extends Object> labels, List<? extends Object> values, Object defaultValue)
    {
  	
    	
    	Object opt = null;
    	String defaultOption = null;
    	
    	if ( labels == null)
    		labels = generateDefaultLabels(values);

    	if ( defaultValue != null)
    	{
    		int defaultIndex = getArrayPosition(values,defaultValue);
    		if ( defaultIndex >= 0)
    			defaultOption = labels.get(defaultIndex).toString();
    	}


    	// Given a selection array, JOptionPane shows a chooser instead of a text field and returns
    	// the chosen element, or null on cancel; null matches no label, so the method then returns
    	// null.
    	opt = JOptionPane.showInputDialog(null,prompt, title,
    	                JOptionPane.QUESTION_MESSAGE,
    	                null,			// icon
    	                labels.toArray(),
    	                defaultOption);

		int index = getArrayPosition(labels, opt);
		
		return(index != -1 ? values.get(index) : null);

    }
    
	/**
	 * Linear search using equals on the list elements, where the first match wins and -1 means no
	 * match; the elements must be non-null.
	 */
	private static int getArrayPosition(List<? extends Object> options, Object val) 
	{
		int pos = -1;
		for (int i = 0; i < options.size(); i++) 
		{
			if (options.get(i).equals(val)) 
			{
				pos = i;
				break;
			}
		}
		return pos;

	}

	public static boolean promptContinue(String string)
	{
		return(promptContinue(string, DefaultTitle));
	}
	
	public static boolean promptContinue(String string, String title)
	{
		// Puts the continuation question on its own line below the message.
		return(promptYN(string+"\nOk to continue", title));
	}

	
		public static String promptInput(String prompt)
	{
		return(promptInput(prompt,DefaultInputTitle));
	}

	public static String promptInput(String prompt, String title)
	{
		// An empty default leaves the text field blank when the dialog opens.
		return(promptInput(prompt,title,""));
	}

	public static String promptInput(String prompt, String title, String defaultValue)
	{
		return(promptInput(prompt,title,defaultValue,JOptionPane.QUESTION_MESSAGE));
	}

	
	/**
	 * With no selection values, JOptionPane shows a free-text field prefilled with defaultValue
	 * and returns null on cancel.
	 */
	private static String promptInputString(String prompt, String title, String defaultValue, int messageType)
	{
			
		String value = (String) JOptionPane.showInputDialog(null,
				prompt,
		                title,
		                messageType,
		                null, null,defaultValue);
		
		return(value);
		
	}
	

}
