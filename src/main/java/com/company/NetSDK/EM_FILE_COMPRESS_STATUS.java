/*
 * Gives the file compress status codes 0 to 3 as non-static int fields, so reading one needs an
 * object of this class.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class EM_FILE_COMPRESS_STATUS implements Serializable {
    private static final long serialVersionUID = 1L;

    public int EM_FILE_COMPRESS_STATUS_UNKNOWN = 0; // Unknown
    public int EM_FILE_COMPRESS_STATUS_FAILED = 1; // Failed
    public int EM_FILE_COMPRESS_STATUS_SUCCEED = 2; // Succeed
    public int EM_FILE_COMPRESS_STATUS_DOING_TASK = 3; // Doing task

}
