/*
 * Keeps one table of named resolutions, each with a width and height for standard 0 and for
 * standard 1, and converts between names, table indexes and sizes. A table index is the resolution
 * code, in the same order as RSNAME in LocalConfigCapUtil. getImageSize searches the sizes for an
 * index, and getImageSizeStr turns that index into a name or falls back to width*height text. The
 * name-based GetWidthHeight reverses both steps, so a size that is not in the table survives the
 * round trip as text.
 */
package com.mm.buss.encode;

import com.mm.params.DHResolution;
import com.mm.params.Resolution;

public class ResolutionTransform
{
    /**
     * Index i holds code i; only D1, HD1, BCIF, CIF, QCIF and 960H have different sizes for the
     * two standards.
     */
    private static DHResolution[] allDHResolution = {
            // 0-7
            new DHResolution("D1", new Resolution(704, 576), new Resolution(704,480)), new DHResolution("HD1", new Resolution(352, 576), new Resolution(352,480)),
            new DHResolution("BCIF", new Resolution(704, 288), new Resolution(704,240)), new DHResolution("CIF", new Resolution(352, 288), new Resolution(352,240)),
            new DHResolution("QCIF", new Resolution(176, 144), new Resolution(176,120)), new DHResolution("VGA", new Resolution(640, 480), new Resolution(640,480)),
            new DHResolution("QVGA", new Resolution(320, 240), new Resolution(320,240)), new DHResolution("SVCD", new Resolution(480, 480), new Resolution(480,480)),

            // 8-15
            new DHResolution("QQVGA", new Resolution(160, 128), new Resolution(160,128)), new DHResolution("SVGA", new Resolution(800, 592), new Resolution(800,592)),
            new DHResolution("XVGA", new Resolution(1024, 768), new Resolution(1024,768)), new DHResolution("WXGA", new Resolution(1280, 800), new Resolution(1280,800)),
            new DHResolution("SXGA", new Resolution(1280, 1024), new Resolution(1280,1024)), new DHResolution("WSXGA", new Resolution(1600, 1024), new Resolution(1600,1024)),
            new DHResolution("UXGA", new Resolution(1600, 1200), new Resolution(1600,1200)), new DHResolution("WUXGA", new Resolution(1920, 1200), new Resolution(1920,1200)),

            // 16-23
            new DHResolution("LFT", new Resolution(240, 192), new Resolution(240,192)), new DHResolution("720", new Resolution(1280, 720), new Resolution(1280,720)),
            new DHResolution("1080", new Resolution(1920, 1080), new Resolution(1920,1080)), new DHResolution("1.3M (1280*960)", new Resolution(1280, 960), new Resolution(1280,960)),
            new DHResolution("2.5M (1872*1408)", new Resolution(1872, 1408), new Resolution(1872,1408)), new DHResolution("5M (3744*1408)", new Resolution(3744, 1408), new Resolution(3744,1408)),
            new DHResolution("3M (2048*1536)", new Resolution(2048, 1536), new Resolution(2048,1536)), new DHResolution("5M (2432*2050)", new Resolution(2432, 2050), new Resolution(2432,2050)),

            // 24~31
            new DHResolution("1.2M (1216*1024)", new Resolution(1216, 1024), new Resolution(1216,1024)), new DHResolution("1408*1024", new Resolution(1408, 1024), new Resolution(1408,1024)),
            new DHResolution("8M (3296*2472)", new Resolution(3296, 2472), new Resolution(3296,2472)), new DHResolution("5M (2560*1920)", new Resolution(2560, 1920), new Resolution(2560,1920)),
            new DHResolution("960H", new Resolution(960,576), new Resolution(960,480)), new DHResolution("960*720", new Resolution(960,720), new Resolution(960,720)),
            new DHResolution("NHD",new Resolution(640,360), new Resolution(640,360)), new DHResolution("QNHD",new Resolution(320,180), new Resolution(320,180)),

            // 32
            new DHResolution("QQNHD",new Resolution(160,90), new Resolution(160,90))
    };

    /**
     * Scans for an exact name match. Standard 0 takes the first size and standard 1 the second;
     * any other standard leaves both values at 0.
     */
    public static int[] GetWidthHeight(String resName, int videoStandard)
    {
        int[] ret = new int[2];

        int i = 0;
        while(i < allDHResolution.length)
        {
            if (!resName.equals(allDHResolution[i].getName()))
            {
                i++;
                continue;
            }

            // 根据制式取宽高
            if (videoStandard == 0)
            {
                ret[0] = allDHResolution[i].getResolutionPAL().getWidth();
                ret[1] = allDHResolution[i].getResolutionPAL().getHeight();
            }
            else if (videoStandard == 1)
            {
                ret[0] = allDHResolution[i].getResolutionNTSC().getWidth();
                ret[1] = allDHResolution[i].getResolutionNTSC().getHeight();
            }
            break;
        }

        // 使用了diy分辨率，需要解析resName来获得结果
        if (ret[0] == 0 || ret[1] == 0)
        {
            // Reached when the name was not found or a dimension is still 0. The name is then
            // split on '*', so e.g. 2688*1520 gives [2688, 1520].
            String[] values = resName.split("\\*");
            ret[0] = Integer.valueOf(values[0]);
            ret[1] = Integer.valueOf(values[1]);
        }

        return ret;
    }

    /**
     * Indexes the table directly by code with no range check. Like the name-based version, it
     * returns zeros for a standard other than 0 or 1.
     */
    public static int[] GetWidthHeight(int wImageSize, int m_nVideoStandard)
    {
        int[] ret = new int[2];

        if (m_nVideoStandard == 0)
        {
            ret[0] = allDHResolution[wImageSize].getResolutionPAL().getWidth();
            ret[1] = allDHResolution[wImageSize].getResolutionPAL().getHeight();
        }
        else if (m_nVideoStandard == 1)
        {
            ret[0] = allDHResolution[wImageSize].getResolutionNTSC().getWidth();
            ret[1] = allDHResolution[wImageSize].getResolutionNTSC().getHeight();
        }

        return ret;
    }

    /**
     * 根据分辨率反解析出所在数组下标。
     *
     * @param width
     * @param height
     * @return
     */
    public static int getImageSize(int width, int height)
    {
        // Returns the first index whose size for either standard matches, or -1 when none does;
        // e.g. 352x240 gives 3 (CIF), and 640x480 gives 5, because D1's standard-1 size is
        // 704x480.
        int resSize = -1;

        for (int i = 0; i < allDHResolution.length; i++)
        {
            if (allDHResolution[i].getResolutionPAL().equals(width, height) || allDHResolution[i].getResolutionNTSC().equals(width, height))
            {
                resSize = i;
                break;
            }
        }
        return resSize;
    }

    /**
     * 根据分辨率获得字符串
     *
     */
    public static String getImageSizeStr(int width, int height)
    {
        // Uses the table name when the size matches, and otherwise width*height text, which is the
        // form the name-based GetWidthHeight parses back.
        int imageSize = ResolutionTransform.getImageSize(width, height);
        String imageSizeStr = "";
        if(imageSize != -1 && imageSize < allDHResolution.length){
            imageSizeStr = allDHResolution[imageSize].getName();
        }else{
            imageSizeStr = width + "*" + height;
        }

        return imageSizeStr;
    }
}
