package com.pribenix.asn;

/**
 * One parse or log notification. The type is one of the constants below, from 1 to 7.
 * AsnLogPrinter indexes its names with type - 1.
 */
public class AsnLogEvent {
	public static final int ASN_LOG_EVENT_TYPE_ERROR = 1;
	public static final int ASN_LOG_EVENT_TYPE_WARNING = 2;
	public static final int ASN_LOG_EVENT_TYPE_INFO = 3;
	public static final int ASN_LOG_EVENT_TYPE_START_OBJECT = 4;
	public static final int ASN_LOG_EVENT_TYPE_END_OBJECT = 5;
	public static final int ASN_LOG_EVENT_TYPE_START_PRIMITIVE = 6;
	public static final int ASN_LOG_EVENT_TYPE_END_PRIMITIVE = 7;

	private int type;
	private AsnObject rootObject;
	private AsnObject asnObject;
	private int byteOffset;
	private String message;
	private Exception exception;
	private Error error;

	/**
	 * Default constructor
	 */
	AsnLogEvent() {
	}

	/**
	 * Constructor with initialization
	 */
	AsnLogEvent(int type, AsnObject rootObject, AsnObject asnObject, int byteOffset, String message) {
		this.type = type;
		this.rootObject = rootObject;
		this.asnObject = asnObject;
		this.byteOffset = byteOffset;
		this.message = message;
	}

	/**
	 * The exception and the error are each null when not applicable.
	 */
	AsnLogEvent(
		int type,
		AsnObject rootObject,
		AsnObject asnObject,
		int byteOffset,
		String message,
		Exception exception,
		Error error) {
		this.type = type;
		this.rootObject = rootObject;
		this.asnObject = asnObject;
		this.byteOffset = byteOffset;
		this.message = message;
		this.exception = exception;
		this.error = error;
	}

	/**
	 * The event type.
	 */
	public int getType() {
		return type;
	}

	/**
	 * The byte offset into the array containing the data.
	 */
	public int getByteOffset() {
		return byteOffset;
	}

	/**
	 * The root AsnObject of the object the event concerns.
	 */
	public AsnObject getRootObject() {
		return rootObject;
	}

	/**
	 * The AsnObject that is the source of the message.
	 */
	public AsnObject getObject() {
		return asnObject;
	}

	/**
	 * The textual message associated with this event.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * The Exception that caused this event, if any.
	 */
	public Exception getException() {
		return exception;
	}

	/**
	 * The Error that caused this event, if any.
	 */
	public Error getError() {
		return error;
	}
}
