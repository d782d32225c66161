package com.mm.android.direct.gdmsspad.param;

/**
 * The params IN_SetNewDevConfig under the app's param package.
 */
public class IN_SetNewDevConfig extends com.mm.params.IN_SetNewDevConfig {
}
