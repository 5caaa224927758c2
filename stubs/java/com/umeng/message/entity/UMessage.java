// Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves: a push message.
package com.umeng.message.entity;

public class UMessage {

	/** The message's custom payload. */
	public String custom;
}
