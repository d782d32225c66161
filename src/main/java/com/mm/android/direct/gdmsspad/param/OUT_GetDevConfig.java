package com.mm.android.direct.gdmsspad.param;

/**
 * The params OUT_GetDevConfig under the app's param package.
 */
public class OUT_GetDevConfig extends com.mm.params.OUT_GetDevConfig {
}
