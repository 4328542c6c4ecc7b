package com.pribenix.utils;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Utility class to help trace where the code is being executed, or from where some action originated.
 * 
 */
public class Trace
{
	private Trace()
	{
		// Prevents instantiation and extension.
	}
	
	/**
	 * Prints the current stack trace.
	 */
	public static void trace()
	{
		// The Throwable is never thrown; it only captures the caller's stack. The output goes to
		// System.err.
		new Throwable("Trace").printStackTrace();
	}
	
	/**
	 * Prints the current stack trace.
	 */
	public static void trace(PrintStream out)
	{
		new Throwable("Trace").printStackTrace(out);
	}
	
	/**
	 * Prints the current stack trace.
	 */
	public static void trace(PrintWriter out)
	{
		new Throwable("Trace").printStackTrace(out);
	}
}
