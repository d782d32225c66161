/*
 * Helpers for files on external storage: recursive deletion, creating directory chains, checks on
 * mount state and free space, timestamped file names, and JPEG export of a bitmap. deleteFolder
 * sends a path to deleteFile or to deleteDirectory, and deleteDirectory calls itself for each
 * subdirectory. saveBitmapToSDCard builds the parent directories with createFilePath before it
 * writes. checkSDCard and SDCardLeft both compute free space as block size times available blocks.
 */
package com.mm.logic.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * description: SD卡文件操作工具类
 * 
 */

public class SDCardUtil {
    // 表明SD卡中磁盘分区的最小可用空间常量
    public static final long REC_MIN_MEM_SPACE = 30 * 1024 * 1024L;
    /**
     * 10 * 1024 * 1024L is 10,485,760 bytes; the L suffix makes the product a long.
     */
    public static final long PIC_MIN_MEM_SPACE = 10 * 1024 * 1024L;

    /***************************************************************************
     * note : 删除文件或者文件夹
     * ************************************************************************* 
     */
    public static boolean deleteFolder(String sPath) {

        boolean flag = false;
        File file = new File(sPath); // 判断目录或文件是否存在

        // A missing path reports false rather than success.
        if (!file.exists()) { // 不存在返回 false
            return flag;
        } else {
            if (file.isFile()) { // 判断是否为文件
                flag = deleteFile(sPath); // 为文件时调用删除文件方法
            } else {
                flag = deleteDirectory(sPath); // 为目录时调用删除目录方法
            }
        }
        return flag;
    }

    /***************************************************************************
     * note : 删除文件
     * ************************************************************************* 
     */
    private static boolean deleteFile(String sPath) {

        boolean flag = false;

        File file = new File(sPath); // 路径为文件且不为空则进行删除

        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }

        return flag;
    }

    /*******************************************************************************
     * note : 删除目录或文件夹
     * *****************************************************************************
     */
    private static boolean deleteDirectory(String sPath) {

        // 如果sPath不以文件分隔符结尾，自动添加文件分隔符

        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }

        // The trailing separator added above does not change which directory File resolves to.
        File dirFile = new File(sPath); // 如果dir对应的文件不存在，或者不是一个目录，则退出

        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }

        boolean flag = true;

        // 删除文件夹下的所有文件(包括子目录)

        File[] files = dirFile.listFiles();

        // listFiles returns null when the directory cannot be read, so deletion stops before
        // anything is removed.
        if (files == null) {
            return false;
        }
        // The loop stops at the first child that cannot be deleted, so any later entries are left
        // in place.
        for (int i = 0; i < files.length; i++) { // 删除子文件

            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            } else // 删除子目录
            {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }

        // The directory itself is removed only after all its children are gone, because
        // File.delete fails on a directory that is not empty.
        if (!flag) {
            return false;
        }
        // 删除当前目录

        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates a slash-separated directory chain one segment at a time, starting under file or,
     * when file is null, relative to the working directory. For example, "a/b/" creates "a", then
     * recurses with "b/" under it to create "a/b". The result reflects only the first segment,
     * because the recursive call's return value is ignored.
     */
    public static boolean createFilePath(File file, String filePath) {
        boolean result = false;
        int index = filePath.indexOf("/");
        // A path with no slash creates nothing and returns false.
        if (index == -1)
            return result;
        // A single leading slash is dropped, so the first segment is the text up to the next
        // slash.
        if (index == 0) {
            filePath = filePath.substring(index + 1, filePath.length());
            index = filePath.indexOf("/");
        }
        String path = filePath.substring(0, index);
        File fPath;
        if (file == null)
            fPath = new File(path);
        else
            fPath = new File(file.getPath() + "/" + path);

        if (fPath.exists() || fPath.mkdir()) {
            // Recursion happens only if characters follow this slash; a trailing slash ends the
            // chain.
            if (index < filePath.length() - 1) {
                String exPath = filePath.substring(index + 1, filePath.length());
                createFilePath(fPath, exPath);
            }
            result = true;
        }
        return result;
    }

    public static String getSDCardPath() {
        // 得到路径 File
        File sdcardDir = Environment.getExternalStorageDirectory();

        return sdcardDir.getPath();
    }

    public static boolean isSDCardUseable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean checkSDCard() {
        boolean bignEnough = false;

        File sdDir = Environment.getExternalStorageDirectory(); // 获取跟目录

        StatFs sf = new StatFs(sdDir.getPath());

        // Both factors are held as longs, so the product cannot overflow int. For example,
        // 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000.
        long blockSize = sf.getBlockSize();
        // 可用数据块数
        long availableBlocks = sf.getAvailableBlocks();
        // 可用存储空间
        long availableSpace = blockSize * availableBlocks;
        // Free space must exceed 30 MiB (31,457,280 bytes) strictly; exactly that amount is not
        // enough.
        if (availableSpace > REC_MIN_MEM_SPACE) {
            bignEnough = true;
        }
        return bignEnough;
    }

    /**
     * Returns a recording path and a snapshot path that share one yyyyMMddHHmmss stamp. The stamp
     * has second resolution, so two calls in the same second produce the same names. basePath is
     * concatenated as is, so it must end with a separator.
     */
    public static String[] createRecordPath(String basePath) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateString = formatter.format(new Date());
        String fileRecord = basePath + dateString + ".dav";
        String filePic = basePath + dateString + ".jpg";
        String[] string = { fileRecord, filePic };
        return string;
    }
    
    public static String getFacePicturePath(Context context){
    	String packageName = context.getPackageName();
    	// lastIndexOf keeps the dot. A package "x.y.z" gives the folder ".z", so the result is
    	// "<sdcard>/.z/facepicture/".
    	packageName = packageName.substring(packageName.lastIndexOf("."));
    	String packagePath = getSDCardPath() + "/" + packageName + "/facepicture/";
    	return packagePath;
    }

    public static boolean saveBitmapToSDCard(Bitmap bitmap, String path) {
        boolean bSaveResult = false;
        FileOutputStream fos = null;
        File file = null;
        try {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                return false;
            // Keeps everything up to and including the last slash, so createFilePath receives a
            // directory chain ending in a separator.
            String strPath = path.substring(0, path.lastIndexOf('/') + 1);

            if (createFilePath(null, strPath)) {
            }

            file = new File(path);
            // If the parent directories could not be made, this throws FileNotFoundException,
            // which the catch below turns into false.
            fos = new FileOutputStream(file);
            if (null != bitmap) {
                // Quality 100 is the maximum for JPEG. When compression fails, the partly written
                // file is deleted so no corrupt image remains.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    bSaveResult = true;
                } else {
                    bSaveResult = false;
                    if (file != null)
                        file.delete();
                }
            } else {
                bSaveResult = false;
                if (file != null)
                    file.delete();
            }
        } catch (FileNotFoundException e) {
            bSaveResult = false;
            if (file != null)
                file.delete();
            e.printStackTrace();
        } catch (Exception e) {
            bSaveResult = false;
            if (file != null)
                file.delete();
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, including after a failed write.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bSaveResult;
    }

    /**
     * Returns the free bytes on external storage, computed the same way as checkSDCard but without
     * a threshold.
     */
    public static long SDCardLeft() {
        long leftSpace = 0;
        File sdDir = Environment.getExternalStorageDirectory(); // 获取跟目录
        StatFs sf = new StatFs(sdDir.getPath());
        long blockSize = sf.getBlockSize();
        // 可用数据块数
        long availableBlocks = sf.getAvailableBlocks();
        // 可用存储空间
        leftSpace = blockSize * availableBlocks;
        return leftSpace;
    }
}
