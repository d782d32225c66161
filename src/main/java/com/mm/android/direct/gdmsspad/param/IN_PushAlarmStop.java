package com.mm.android.direct.gdmsspad.param;

/**
 * The params IN_PushAlarmStop under the app's param package.
 */
public class IN_PushAlarmStop extends com.mm.params.IN_PushAlarmStop {
}
