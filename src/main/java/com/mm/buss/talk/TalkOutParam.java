package com.mm.buss.talk;

/**
 * Result of a talk start: TalkModule.TALK_OK, TalkModule.TALK_FAILED or the login error code.
 */
public class TalkOutParam {
	public int errorCode;
}
