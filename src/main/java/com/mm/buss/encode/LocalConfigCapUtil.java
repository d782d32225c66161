/*
 * Turns device capability data (bit masks and stream-config structures) into lists of resolution,
 * encoding and bitrate choices for display, and maps a width and height back to a numeric
 * resolution code. The order of RSNAME fixes which bit of a mask stands for which resolution and
 * which code resolutionInttoSize returns, and it matches the names in ResolutionTransform's table,
 * which getF6Resolution uses to name sizes. A caller can pass the lower and upper bounds from
 * getBitRateScope, together with the current value, to getBitRateStrs to build the bitrate list.
 * All methods are static and keep no state, but resolutionInttoSize writes the standard back into
 * its argument.
 */
package com.mm.buss.encode;

import com.company.NetSDK.NET_STREAM_CFG_CAPS;
import com.mm.params.VideoStandar;

import java.util.ArrayList;
import java.util.List;

public class LocalConfigCapUtil
{
    /**
     * Position i names resolution code i: getResolutionType reads bit i of a mask as this entry,
     * resolutionInttoSize returns these indexes, and the names and their order match the table in
     * ResolutionTransform.
     */
    public static final String[] RSNAME = new String[]{"D1", "HD1", "BCIF", "CIF", "QCIF", "VGA", "QVGA",
            "SVCD", "QQVGA", "SVGA", "XVGA", "WXGA", "SXGA", "WSXGA", "UXGA", "WUXGA", "LFT", "720", "1080",
            "1.3M (1280*960)", "2.5M (1872*1408)", "5M (3744*1408)", "3M (2048*1536)", "5M (2432*2050)", "1.2M (1216*1024)", "1408*1024", "8M (3296*2472)", "5M (2560*1920)", "960H", "960*720", "NHD", "QNHD", "QQNHD"
    };

    /**
     * Entry j names the encoding whose bit is j in the mask given to getEncode, so only the first
     * 10 bits of that mask are read.
     */
    public static final String[] ECNAME = new String[]{"MPEG4", "MS-MPEG4", "MPEG2", "MPEG1", "H.263", "MJPEG", "FCC-MPEG4", "H.264", "H.265", "SVAC"};
    /**
     * getEncode picks entry i when profile rank i+1 appears in the device's H.264 rank list.
     */
    public static final String[] MODEPROFILE = new String[]{"H.264B", "H.264", "H.264E", "H.264H"};

    /**
     * These two per-frame bounds for a CIF picture are the base factors of the minimum and maximum
     * formulas in getBitRateScope.
     */
    private static final int MIN_CIF_PFRAME_SIZE = 7;// CIF
    private static final int MAX_CIF_PFRAME_SIZE = 40;// CIF
    /**
     * Added to the I-frame interval minus one to form the frame multiplier imsf in
     * getBitRateScope.
     */
    private static final int IFRAME_PFRAME_QUOTIENT = 3;

    /**
     * Ascending preset bitrates, parsed with Integer.valueOf in getBitRateStrs, which keeps those
     * inside the caller's range.
     */
    private static final String[] BITRATE = {
            "10", "20", "32", "48", "64", "80",
            "96", "128", "160", "192", "224", "256",
            "320", "384", "448", "512", "640", "768", "896",
            "1024", "1280", "1536", "1792", "2048", "4096",
            "6144", "8192", "10240", "12288", "14336",
            "16384"};
    /**
     * 获取支持的分辨率
     *
     * @param dwImageSizeMask
     * @return
     */
    public static List<String> getResolutionType(int dwImageSizeMask)
    {
        // Bit i of the mask selects RSNAME[i], and results come out in table order; e.g. mask 9
        // (binary 1001) gives D1 and CIF.
        List<String> resolutionType = new ArrayList<String>();

        for (int i = 0; i < RSNAME.length; i++)
        {
            // The Integer.SIZE bound skips index 32 (QQNHD), because in Java 1 << 32 wraps to 1 <<
            // 0 and would test the D1 bit instead.
            if (i < Integer.SIZE && ((1 << i) & dwImageSizeMask) != 0)
            {
                resolutionType.add(RSNAME[i]);
            }
        }
        return resolutionType;
    }

    /**
     *
     * @param compression （主码流 0、辅码流 1、辅码流 2。。。）
     * @param streamCaps
     * @return
     */
    public static List<String> getF6Resolution(int compression,NET_STREAM_CFG_CAPS streamCaps)
    {
        // compression selects which stream's row of individual resolutions is read, and any value
        // above 9 yields an empty list.
        List<String> resolutionType = new ArrayList<String>();

        if (compression <= 9)
        {
            String resolutionStr = "";
            int width = 0,height = 0;
            // 视频码流编码分辨率
            if (streamCaps.abIndivResolution)
            {
                // When the device reports per-stream resolutions, only the first
                // nIndivResolutionNums[compression] entries of that stream's row are read;
                // otherwise the shared list of nResolutionTypeNum entries is used.
                for (int i = 0; i < streamCaps.nIndivResolutionNums[compression]; i++)
                {
                    width= streamCaps.stuIndivResolutionTypes[compression][i].snWidth;
                    height= streamCaps.stuIndivResolutionTypes[compression][i].snHight;
                    // Entries with a zero width or height are skipped; any other size becomes its
                    // table name, or width*height text when ResolutionTransform's table does not
                    // contain it.
                    if(width != 0 && height != 0) {
                        resolutionStr = ResolutionTransform.getImageSizeStr(width, height);
                        resolutionType.add(resolutionStr);
                    }
                }
            }
            else
            {
                for (int i = 0; i < streamCaps.nResolutionTypeNum; i++)
                {
                    width = streamCaps.stuResolutionTypes[i].snWidth;
                    height = streamCaps.stuResolutionTypes[i].snHight;
                    if(width != 0 && height != 0) {
                        resolutionStr = ResolutionTransform.getImageSizeStr(width, height);
                        resolutionType.add(resolutionStr);
                    }
                }
            }
        }
        return resolutionType;
    }

    /**
     * 根据分辨率映射到dwConf值
     * @param nWidth
     * @param nHeight
     * @param videoStandard       西欧 0 日本 1
     * @return
     */
    public static int resolutionInttoSize(int nWidth, int nHeight, VideoStandar videoStandard) {
        // A size matched by neither chain below keeps this initial 0, which is also the code for
        // D1.
        int nResolution = 0;
        // The caller's standard is kept unless the first chain matches one of the sizes found in
        // only one standard; e.g. 352x240 gives code 3 and sets standard 1.
        int standar= videoStandard.videoStandar;

        // 西欧制式下 分辨率最大值 704*576
        if ((nWidth == 704) && (nHeight == 576)) {
            nResolution  = 0;
            standar=0;
        }else if ((nWidth == 352) && (nHeight == 576)) {
            nResolution  = 1;
            standar=0;
        }else if ((nWidth == 704) && (nHeight == 288)) {
            nResolution  = 2;
            standar=0;
        }else if ((nWidth == 352) && (nHeight == 288)) {
            nResolution  = 3;
            standar=0;
        }else if ((nWidth == 176) && (nHeight == 144)) {
            nResolution  = 4;
            standar=0;
        }
        // 日本制式（D1最大值为704x480）
        else if ((nWidth == 704) && (nHeight == 480)) {
            nResolution  = 0;
            standar=1;
        }else if ((nWidth == 352) && (nHeight == 480)) {
            nResolution  = 1;
            standar=1;
        }else if ((nWidth == 704) && (nHeight == 240)) {
            nResolution  = 2;
            standar=1;
        }else if ((nWidth == 352) && (nHeight == 240)) {
            nResolution  = 3;
            standar=1;
        }else if ((nWidth == 176) && (nHeight == 120)) {
            nResolution  = 4;
            standar=1;
        }

        // Codes 5 to 32 follow RSNAME order. The two branches differ only at code 28, which is
        // 960x576 under standard 0 and 960x480 otherwise, so 960x480 under standard 0 falls
        // through to 0.
        if(standar==0){
            if ((nWidth == 640) && (nHeight == 480)) {
                nResolution = 5;
            } else if ((nWidth == 320) && (nHeight == 240)) {
                nResolution = 6;
            } else if ((nWidth == 480) && (nHeight == 480)) {
                nResolution = 7;
            } else if ((nWidth == 160) && (nHeight == 128)) {
                nResolution = 8;
            } else if ((nWidth == 800) && (nHeight == 592)) {
                nResolution = 9;
            } else if ((nWidth == 1024) && (nHeight == 768)) {
                nResolution = 10;
            } else if ((nWidth == 1280) && (nHeight == 800)) {
                nResolution = 11;
            } else if ((nWidth == 1280) && (nHeight == 1024)) {
                nResolution = 12;
            } else if ((nWidth == 1600) && (nHeight == 1024)) {
                nResolution = 13;
            } else if ((nWidth == 1600) && (nHeight == 1200)) {
                nResolution = 14;
            } else if ((nWidth == 1920) && (nHeight == 1200)) {
                nResolution = 15;
            } else if ((nWidth == 240) && (nHeight == 192)) {
                nResolution = 16;
            } else if ((nWidth == 1280) && (nHeight == 720)) {
                nResolution = 17;
            } else if ((nWidth == 1920) && (nHeight == 1080)) {
                nResolution = 18;
            } else if ((nWidth == 1280) && (nHeight == 960)) {
                nResolution = 19;
            } else if ((nWidth == 1872) && (nHeight == 1408)) {
                nResolution = 20;
            } else if ((nWidth == 3744) && (nHeight == 1408)) {
                nResolution = 21;
            } else if ((nWidth == 2048) && (nHeight == 1536)) {
                nResolution = 22;
            } else if ((nWidth == 2432) && (nHeight == 2050)) {
                nResolution = 23;
            } else if ((nWidth == 1216) && (nHeight == 1024)) {
                nResolution = 24;
            } else if ((nWidth == 1408) && (nHeight == 1024)) {
                nResolution = 25;
            } else if ((nWidth == 3296) && (nHeight == 2472)) {
                nResolution = 26;
            } else if ((nWidth == 2560) && (nHeight == 1920)) {
                nResolution = 27;
            } else if ((nWidth == 960) && (nHeight == 576)) {
                nResolution = 28;
            } else if ((nWidth == 960) && (nHeight == 720)) {
                nResolution = 29;
            } else if ((nWidth == 640) && (nHeight == 360)) {
                nResolution = 30;
            } else if ((nWidth == 320) && (nHeight == 180)) {
                nResolution = 31;
            } else if ((nWidth == 160) && (nHeight == 90)) {
                nResolution = 32;
            }
        }else {
            if ((nWidth == 640) && (nHeight == 480)) {
                nResolution = 5;
            } else if ((nWidth == 320) && (nHeight == 240)) {
                nResolution = 6;
            } else if ((nWidth == 480) && (nHeight == 480)) {
                nResolution = 7;
            } else if ((nWidth == 160) && (nHeight == 128)) {
                nResolution = 8;
            } else if ((nWidth == 800) && (nHeight == 592)) {
                nResolution = 9;
            } else if ((nWidth == 1024) && (nHeight == 768)) {
                nResolution = 10;
            } else if ((nWidth == 1280) && (nHeight == 800)) {
                nResolution = 11;
            } else if ((nWidth == 1280) && (nHeight == 1024)) {
                nResolution = 12;
            } else if ((nWidth == 1600) && (nHeight == 1024)) {
                nResolution = 13;
            } else if ((nWidth == 1600) && (nHeight == 1200)) {
                nResolution = 14;
            } else if ((nWidth == 1920) && (nHeight == 1200)) {
                nResolution = 15;
            } else if ((nWidth == 240) && (nHeight == 192)) {
                nResolution = 16;
            } else if ((nWidth == 1280) && (nHeight == 720)) {
                nResolution = 17;
            } else if ((nWidth == 1920) && (nHeight == 1080)) {
                nResolution = 18;
            } else if ((nWidth == 1280) && (nHeight == 960)) {
                nResolution = 19;
            } else if ((nWidth == 1872) && (nHeight == 1408)) {
                nResolution = 20;
            } else if ((nWidth == 3744) && (nHeight == 1408)) {
                nResolution = 21;
            } else if ((nWidth == 2048) && (nHeight == 1536)) {
                nResolution = 22;
            } else if ((nWidth == 2432) && (nHeight == 2050)) {
                nResolution = 23;
            } else if ((nWidth == 1216) && (nHeight == 1024)) {
                nResolution = 24;
            } else if ((nWidth == 1408) && (nHeight == 1024)) {
                nResolution = 25;
            } else if ((nWidth == 3296) && (nHeight == 2472)) {
                nResolution = 26;
            } else if ((nWidth == 2560) && (nHeight == 1920)) {
                nResolution = 27;
            } else if ((nWidth == 960) && (nHeight == 480)) {
                nResolution = 28;
            } else if ((nWidth == 960) && (nHeight == 720)) {
                nResolution = 29;
            } else if ((nWidth == 640) && (nHeight == 360)) {
                nResolution = 30;
            } else if ((nWidth == 320) && (nHeight == 180)) {
                nResolution = 31;
            } else if ((nWidth == 160) && (nHeight == 90)) {
                nResolution = 32;
            }
        }
        // The standard, possibly changed above, is written back into the caller's object, so this
        // call changes its argument.
        videoStandard.videoStandar=standar;
        return nResolution;
    }


    /**
     * Bit j of encodeModeMask selects ECNAME[j]. When the H.264 bit is set and the device lists
     * H.264 profiles, the supported profile names replace the plain H.264 entry. formatCaps is
     * read only in that case.
     */
    public static List<String> getEncode(int encodeModeMask, NET_STREAM_CFG_CAPS formatCaps)
    {
        List<String> baseEncode = new ArrayList<String>();

        int len = ECNAME.length;
        for (int j = 0; j < len; j++)
        {
            if (((1 << j) & encodeModeMask) != 0)
            {
                // H264需要取得配置
                if (ECNAME[j].equals("H.264") && formatCaps.nH264ProfileRankNum > 0)
                {
                    // Profiles come out in MODEPROFILE order whatever order the ranks are listed
                    // in, and a rank listed twice adds its name once; e.g. ranks {3, 1} give
                    // H.264B then H.264E. Ranks outside 1 to 4 match nothing.
                    for(int i = 0;i<MODEPROFILE.length;i++){
                        boolean contaims = false;
                        for (int k = 0; k < formatCaps.nH264ProfileRankNum; k++)
                        {
                            if(i == formatCaps.bH264ProfileRank[k]-1){
                                contaims = true;
                                break;
                            }
                        }
                        if(contaims){
                            baseEncode.add(MODEPROFILE[i]);
                        }
                    }
                }
                else
                {
                    baseEncode.add(ECNAME[j]);
                }
            }
        }

        return baseEncode;
    }
    /**
     * CIF 帧的最小值7 最大值40
     * 根据分辨率 帧率 I帧间隔 获取动态码流的最大最小范围
     *
     * @param fps          帧率
     * @param iframes      I帧间隔
     * @param width        分辨率宽
     * @param height       分辨率高
     * @param encodemode   码流类型
     * @param nTmp         输出：[0] 码流下限，[1] 码流上限
     */
    public static void  getBitRateScope(int fps,int iframes,int width,int height,int encodemode,int[] nTmp){
        // Any interval above 149 is replaced by 50 before the computation.
        if(iframes > 149){
            iframes=50;
        }
        double minRaw;
        double maxRaw;
        int minBitrate = 0;
        int maxBitrate = 0;

        // 相对CIF(352*288)的比例，按I帧间隔平均
        double resolution =  ((width * height) / (352.0 * 288.0)) / iframes;
        // resolution is the pixel area relative to CIF divided by the interval, and imsf is the
        // interval plus 2; e.g. CIF at 25 fps with interval 50 gives resolution 0.02 and imsf 52.
        int imsf = iframes + IFRAME_PFRAME_QUOTIENT - 1;

        // Mode 5 triples only the lower bound; the upper bound uses the same formula for every
        // mode.
        if(5==encodemode){
            minRaw = imsf * fps * MIN_CIF_PFRAME_SIZE * 3 * resolution;
        }else{
            minRaw = imsf * fps * MIN_CIF_PFRAME_SIZE * resolution;
        }

        // The rounding step is a quarter of the largest power of two not above the raw value. In
        // the example, minRaw = 52 * 25 * 7 * 0.02 = 182, the step is 128 >> 2 = 32, and nTmp[0] =
        // 192. For raw values from 1 up to under 4 the step is 0, and Round_x returns the
        // truncated value.
        minBitrate = (1 << (int)log2i(minRaw)) >> 2;
        nTmp[0] = Round_x((int)minRaw, minBitrate);//码流下限

        // In the same example, maxRaw = 52 * 25 * 40 * 0.02 = 1040, the step is 1024 >> 2 = 256,
        // and nTmp[1] = 4 * 256 = 1024.
        maxRaw = imsf * fps * MAX_CIF_PFRAME_SIZE * resolution;
        maxBitrate = (1 << (int)log2i(maxRaw)) >> 2;
        nTmp[1] = Round_x((int)maxRaw, maxBitrate);//取整
    }

    private static double log2i(double x)
    {
        // Base-2 logarithm by change of base; the caller casts it to int to get the exponent.
        return Math.log(x) / Math.log(2.0);
    }

    /**
     * Rounds x to the nearest multiple of y, e.g. (182, 32) gives 192; a zero step returns x
     * unchanged instead of dividing by zero.
     */
    private static int Round_x(int x, int y)
    {
        if (y != 0)
        {
            return y * roundf(((float)x) / ((float)y));
        }
        else
        {
            return (x);
        }
    }

    private static int roundf(float a)
    {
        // Adding 0.5 and then truncating rounds halves up only for non-negative input, because the
        // cast truncates toward zero.
        return (int)(a + 0.5);
    }

    /**
     * 根据范围取出基本的码流大小
     * @param min
     * @param cur
     * @param max
     * @return
     */
    public static List<String> getBitRateStrs(int min,int cur,int max){
        // Keeps the presets within [min, max] in ascending order and then adds cur at its sorted
        // place; e.g. min 192, cur 300 and max 1024 give 192, 224, 256, 300, 320 and so on up to
        // 1024.
        List<String> bitRatrList = new ArrayList<String>();
        for(int i=0;i<BITRATE.length;i++){
            if(Integer.valueOf(BITRATE[i])>=min&&Integer.valueOf(BITRATE[i])<=max){
                bitRatrList.add(BITRATE[i]);
            }
        }
        // When no preset lies in the range, the list is just min, cur and max, in that order, even
        // if they repeat or are not ascending.
        if(bitRatrList.size()==0){
            bitRatrList.add(String.valueOf(min));
            bitRatrList.add(String.valueOf(cur));
            bitRatrList.add(String.valueOf(max));
        }else if (cur<Integer.valueOf(bitRatrList.get(0))){
            bitRatrList.add(0,String.valueOf(cur));
        }else if(cur>Integer.valueOf(bitRatrList.get(bitRatrList.size()-1))){
            bitRatrList.add(String.valueOf(cur));
        }else{
            // Because both comparisons are strict, a cur equal to an existing preset is not added
            // a second time.
            for(int i=0;i<bitRatrList.size()-1;i++){
                if(Integer.valueOf(bitRatrList.get(i))<cur&&Integer.valueOf(bitRatrList.get(i+1))>cur){
                    bitRatrList.add(i+1,String.valueOf(cur));
                    break;
                }
            }
        }

        return bitRatrList;
    }
}
