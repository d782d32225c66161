/*
 * Gives the file compress type codes as non-static int fields: unknown is 0, compress is 1 and
 * decompress is 2.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 文件压缩类型
 */
public class EM_FILE_COMPRESS_TYPE implements Serializable {
    private static final long serialVersionUID = 1L;

    public int EM_FILE_COMPRESS_TYPE_UNKNOWN = 0; // Unknown
    public int EM_FILE_COMPRESS_TYPE_COMPRESS = 1; // 压缩
    public int EM_FILE_COMPRESS_TYPE_DECOMPRESS = 2; // 解压缩

}
