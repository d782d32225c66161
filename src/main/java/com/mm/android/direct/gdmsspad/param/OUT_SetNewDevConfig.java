package com.mm.android.direct.gdmsspad.param;

/**
 * The params OUT_SetNewDevConfig under the app's param package.
 */
public class OUT_SetNewDevConfig extends com.mm.params.OUT_SetNewDevConfig {
}
