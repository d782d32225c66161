package com.mm.android.direct.gdmsspad.param;

/**
 * The params IN_GetNewDevConfig under the app's param package.
 */
public class IN_GetNewDevConfig extends com.mm.params.IN_GetNewDevConfig {
}
