package com.mm.params;

/**
 * The app's F6CommonResponse under the params package.
 */
public class F6CommonResponse extends com.mm.android.direct.gdmsspad.config.F6CommonResponse {
}
