package com.mm.android.direct.gdmsspad.param;

/**
 * The params IN_GetDevConfig under the app's param package.
 */
public class IN_GetDevConfig extends com.mm.params.IN_GetDevConfig {
}
