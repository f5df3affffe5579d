/*
 * Base for most payload events here: an id, a state, a message object and an int error code, plus
 * three status constants.
 */
package com.alveza.morning.controller.event;

public class DataEvent {
	public static final int SUCC = 1;
	public static final int HEADER = 2;
	public static final int FAIL = 3;
	public int id;
	public int state;
	/**
	 * 错误信息
	 */
	public Object msg;
	/**
	 * 错误码
	 */
	public int error;

	/**
	 * Inner class holding only an error-code constant, read as DataEvent.DefErrorCode.NO_AUTHO; it
	 * has no instance state.
	 */
	public class DefErrorCode{
		public static final int NO_AUTHO = 194;
	}
}
