package com.eltenix.platform.springsupport;

import com.eltenix.platform.utils.FormatUtils;
import com.eltenix.platform.utils.StringUtils;

/*
 * Class used to support bean script processing
 * to send formatting commands to the output writer under interactive context
 * 
 * !!!NOTE : this class is only intended to work together  with CLI based input and output
 */
class CommandFormatter 
{
	/**
	 * Percent commands call these public methods by name with string arguments, e.g.
	 * %header(Totals) calls header("Totals") and %nl calls nl().
	 */
	static CommandFormatter instance = new CommandFormatter ();

	public void nl ()
	{
		FormatUtils.nl();
	}
	
	public static CommandFormatter getInstance() {
		return instance;
	}
	
	public void lineBreak ()
	{
		String headerLine = StringUtils.makeString('-', 40);
		FormatUtils.println(headerLine);
	}
	
	public void header (String header)
	{
		FormatUtils.printHeader(header);
	}
	
	public void banner (String header)
	{
		FormatUtils.printBanner(header, '*');
	}


}
