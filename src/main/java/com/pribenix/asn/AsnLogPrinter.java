/*
 * Prints each parse event to standard output, indented two spaces per nesting level, with the
 * object classes, the message and any error or exception stack trace.
 */
package com.pribenix.asn;

public class AsnLogPrinter implements AsnLogListener {
	private String eventTypes[] =
		{
			"ERROR",
			"WARNING",
			"INFO",
			"START_OBJECT",
			"END_OBJECT",
			"START_PRIMITIVE",
			"END_PRIMITIVE" };
	private int depth;

	/**
	 * @see com.pribenix.asn.AsnLogListener#sendEvent(com.pribenix.asn.AsnLogEvent)
	 */
	public void sendEvent(AsnLogEvent args) {
		// End events drop the depth before printing and start events raise it after, so a start
		// and its matching end print at the same indent.
		if (args.getType() == AsnLogEvent.ASN_LOG_EVENT_TYPE_END_OBJECT
			|| args.getType() == AsnLogEvent.ASN_LOG_EVENT_TYPE_END_PRIMITIVE) {
			depth--;
		}

		String dc = depthCharge();

		// Types 1 to 7 map to eventTypes by subtracting one; the root and source objects must be
		// non-null.
		System.out.println(
			dc
				+ eventTypes[args.getType() - 1]
				+ " : "
				+ args.getByteOffset()
				+ " : \n"
				+ dc
				+ args.getRootObject().getClass()
				+ " : "
				+ args.getObject().getClass()
				+ " : \n");

		if (args.getMessage() != null) {
			System.out.println(dc + args.getMessage() + " \n");
		}

		if (args.getError() != null) {
			System.out.println(dc + "-----------------------------------\n");
			System.out.println(dc + args.getError().getMessage() + " \n");
			args.getError().printStackTrace();
		}

		if (args.getException() != null) {
			System.out.println(dc + "-----------------------------------\n");
			System.out.println(dc + args.getException().getMessage() + "\n");
			args.getException().printStackTrace();
		}

		if (args.getType() == AsnLogEvent.ASN_LOG_EVENT_TYPE_START_OBJECT
			|| args.getType() == AsnLogEvent.ASN_LOG_EVENT_TYPE_START_PRIMITIVE) {
			depth++;
		}
	}

	private String depthCharge() {
		String ret = "";
		for (int i = 0; i < depth; ++i) {
			ret += "  ";
		}
		return ret;
	}

	/**
	 * Needed between parses, since an unbalanced event stream leaves depth off.
	 */
	public void resetDepth() {
		depth = 0;
	}
}
