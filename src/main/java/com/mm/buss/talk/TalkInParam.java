package com.mm.buss.talk;

import com.mm.Component.Login.LoginHandle;

/**
 * What TalkServer.startTalk needs: the device login, and with isTalkWithChannel the channel
 * (mTargetID, a number as text) the talk is forwarded to.
 */
public class TalkInParam {
	public LoginHandle loginHandle;
	public boolean isTalkWithChannel;
	public String mTargetID;
}
