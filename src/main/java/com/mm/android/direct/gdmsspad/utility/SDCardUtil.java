package com.mm.android.direct.gdmsspad.utility;

/**
 * The logic SDCardUtil under the app's utility package.
 */
public class SDCardUtil extends com.mm.logic.utility.SDCardUtil {
}
