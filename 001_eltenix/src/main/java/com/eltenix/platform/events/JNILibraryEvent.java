/*
 * Carries one native library event: a module name, an integer event id, an optional parameter list
 * and the source object. It also holds the JNIEventDispatcher that routes it, plus send and
 * receive timestamps in ms. The full constructor stamps the receive time at creation and the
 * dispatcher later sets the send time, so getLatency returns receive minus send. toString renders
 * every field through an ObjectFormatter, resolving the id to a constant name through the module's
 * ConstantDescriptor and hiding byte arrays among the parameters.
 */
package com.eltenix.platform.events;

import com.eltenix.platform.utils.ConstantDescriptor;
import com.eltenix.platform.utils.ConstantDescriptors;
import com.eltenix.platform.utils.ImageData;
import com.eltenix.platform.utils.ObjectFormatter;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.EventObject;
import java.util.List;

public class JNILibraryEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	
	private static final String  ATT_MODULE_NAME = "moduleName";
	private static final String  ATT_EVENT_ID = "eventId";
	private static final String  ATT_EVENT_NAME = "eventName";
	private static final String  ATT_SOURCE = "eventObject";
	private static final String  ATT_PARAMETERS = "parameter";
	
	private static final String ATT_TIMESTAMP_SEND = "timestamp-send";
	private static final String ATT_TIMESTAMP_RECEIVE = "timestamp-receive";
	private static final String ATT_LATENCY = "latency";
	
	String moduleName = null;
	Object eventObject = null;
	int eventId ;

	List<Object> parameters ;
	long timeStampSend;
	long timeStampReceive;
	
	/**
	 * Source for the no-argument constructor, since EventObject rejects a null source.
	 */
	static String surrogateSource = "Surrogate-Source-Object";   // Surrogate source used when no source object is given

	JNIEventDispatcher dispatcher;

	/**
	 * Builds an event with only a module and an id; nothing is printed or returned.
	 */
	public static void main(String[] args) {
		JNILibraryEvent event = new JNILibraryEvent();
		event.setModuleName("module");
		event.setEventID(21);
	}

//***********************************************************************
//		Construction 
//***********************************************************************
	public JNILibraryEvent() {

		// Unlike the one-argument constructor, this sets no receive time, so it stays 0.
		super(surrogateSource);
	}

	public JNILibraryEvent(Object source) {

		super(source);
		// The receive time defaults to the moment of creation; a dispatcher may overwrite it
		// later.
		setTimeStampReceive(System.currentTimeMillis());
	}

	public JNILibraryEvent(String module, int eventID, Object source) {
		this(module, eventID, source, null);
	}

	public JNILibraryEvent(String module, int eventIDArg, Object source, List<Object> parameters) {
		this(source);
		setModuleName(module);
		setEventID(eventIDArg);
		setParameters( parameters);
		// The source is kept twice: as the EventObject source and as eventObject, which
		// formatObject prints.
		setEventObject(source);
	}

	@Override
	public String toString() {
		ObjectFormatter formatter = new ObjectFormatter();
		formatObject(formatter);
		return formatter.toString();
	}
	
	public ImageData readImageEvent(int index) {
		// The parameter at index must be an ImageData, or the cast throws ClassCastException; a
		// null parameter list throws as well.
		return (ImageData) getParameter(index);
	}
	/**
	 * @return the timeStampSend
	 */
	public long getTimeStampSend() {
		return timeStampSend;
	}

	/**
	 * @param timeStampSend the timeStampSend to set
	 */
	public void setTimeStampSend(long timeStampSend) {
		this.timeStampSend = timeStampSend;
	}

	/**
	 * @return the timeStampReceive
	 */
	public long getTimeStampReceive() {
		return timeStampReceive;
	}

	/**
	 * @param timeStampReceive the timeStampReceive to set
	 */
	public void setTimeStampReceive(long timeStampReceive) {
		this.timeStampReceive = timeStampReceive;
	}

	public long getLatency() {
		// Example: sent at 1000 ms and received at 1040 ms gives 40; if the send time was never
		// set it is 0, and the result is the whole receive time.
		return getTimeStampReceive() - getTimeStampSend();
	}

	public int getNumParameters() {
		// A null parameter list counts as empty.
		return parameters == null ? 0 : parameters.size();
	}

	public void formatObject(ObjectFormatter formatter) {

		String moduleName = getModuleName();
		int eventId = getEventID();
		ConstantDescriptor  descriptor = ConstantDescriptors.getDescriptor(moduleName);
		// Turns the numeric id into a readable name through the module's ConstantDescriptor.
		String eventName = descriptor.getConstantName(eventId);
		
		long ts = getTimeStampSend();
		String dateSend = formatTimestamp(ts);
		String dateRecv = formatTimestamp(getTimeStampReceive());
		
		//  Print the attributes
		formatter.printAttribute(ATT_MODULE_NAME, moduleName);
		formatter.printAttribute(ATT_EVENT_ID, eventId);
		formatter.printAttribute(ATT_EVENT_NAME, eventName);
		formatter.printAttribute(ATT_SOURCE, getEventObject());
		
		formatter.printAttribute(ATT_TIMESTAMP_SEND, dateSend);
		formatter.printAttribute(ATT_TIMESTAMP_RECEIVE, dateRecv);
		formatter.printAttribute(ATT_LATENCY, getLatency());
		
		if (getNumParameters() > 0) {
			formatParameters(formatter);
		}
	}

	private static String formatTimestamp(long timestamp) {
		// Example: 13:05:07.250 local time prints as 01:05:07 250, because hh is the 12-hour clock
		// with no AM/PM marker.
		String formatString = "hh:mm:ss SSS";
		SimpleDateFormat formatter = new SimpleDateFormat(formatString);
		Date date = new Date(timestamp);
		return formatter.format(date);
	}

	private void formatParameters(ObjectFormatter formatter) {
		// Parameters print one tab level deeper, indexed from 0, and byte arrays show as a fixed
		// label instead of their contents.
		formatter.incrementTabDepth();
		
		int ix = 0;
		for (Object parameter : getParameters()) {
			if (!isBigObject(parameter)) {
				formatter.printIndexAttribute(ATT_PARAMETERS, ix++, parameter);
			} else {
				formatter.printIndexAttribute(ATT_PARAMETERS, ix++, "Big object");
			}
			
		}
		
		formatter.decrementTabDepth();
		
	}

	private boolean isBigObject(Object parameter) {
		// Any byte array counts as big, whatever its length.
		return parameter instanceof byte[];
	}

	public static JNILibraryEvent newInstance(String module, int eventID,
			Object source, List<Object> params) {
		return new JNILibraryEvent(module, eventID, source, params);
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public Object getEventObject() {
		return eventObject;
	}

	public void setEventObject(Object eventObject) {
		this.eventObject = eventObject;
	}

	public int getEventID() {
		return eventId;
	}

	public void setEventID(int eventID) {
		this.eventId = eventID;
	}

	
	public Object getParameter(int index) {
		// Throws when parameters is null or the index is out of range.
		return parameters.get(index);
	}
	
	public List<Object> getParameters() {
		return parameters;
	}

	public void setParameters(List<Object> parameters) {
		this.parameters = parameters;
	}

	public JNIEventDispatcher getDispatcher() {
		return dispatcher;
	}

	public void setDispatcher(JNIEventDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}
	
	public String getDispatcherName() {
		// Throws NullPointerException when no dispatcher has been set.
		return getDispatcher().getName();
	}
}
