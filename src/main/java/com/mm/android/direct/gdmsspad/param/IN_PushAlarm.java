package com.mm.android.direct.gdmsspad.param;

/**
 * The params IN_PushAlarm under the app's param package.
 */
public class IN_PushAlarm extends com.mm.params.IN_PushAlarm {
}
