package com.mm.android.direct.gdmsspad.talk;

/**
 * Result of TalkManager.startTalk: one of the TalkManager.TALK_* codes.
 */
public class TalkOutParam {
	public int errorCode;
}
