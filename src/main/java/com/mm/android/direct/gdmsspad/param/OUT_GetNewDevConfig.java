package com.mm.android.direct.gdmsspad.param;

/**
 * The params OUT_GetNewDevConfig under the app's param package.
 */
public class OUT_GetNewDevConfig extends com.mm.params.OUT_GetNewDevConfig {
}
