/*
 * Holds one cross-region detection rule as plain public fields: the rule switch, the name, a
 * polygon region, the crossing direction, timing, object types, a weekly time table, a size filter
 * and linked actions. The constructor fills every slot of the region array and the time-table
 * array with a new element, so callers can write into any index without a null check.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 跨区域检测
 */
public class CFG_CROSSREGION_INFO implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean             bRuleEnable;                        // 此条规则使能
    public byte[]              szRuleName = new byte[128];         // 规则名 UTF-8编码
    /**
     * The stuDetectRegion array always keeps its fixed length of 20, so this count says how many
     * of those slots are real vertices.
     */
    public int                 nDetectRegionPoint;                // 检测区域多边形顶点数
    public int                 nDirection;                        // 跨越方向,-1:双向,0:A->B,1:B->A
    public boolean               bSizeFileter;                    // 是否开启过滤物功能
    public int                 nMinDuration;                    // 判断越界的单位时间 单位:秒
    public int                 nReportInterval;                    // 持续报警的时间间隔 单位:秒
    public CFG_POLYGON[]       stuDetectRegion = new CFG_POLYGON[20];// 检测区域点坐标
    public CFG_ALARM_MSG_HANDLE      stuEventHandler = new CFG_ALARM_MSG_HANDLE(); // 联动
    public int                 nObjectTypeNum;            // 可识别物体的种类数
    /**
     * A fixed 16 by 128 byte grid, with nObjectTypeNum telling how many rows are in use.
     */
    public byte[][]            szObjectTypes = new byte[16][128]; // 可识别物体的种类,如"Human"、"Car" 16-为数组最大值 128-UTF8的字节数
    //时间段
    public CFG_TIME_SECTION[][] stuTimeSection = new CFG_TIME_SECTION[7][10]; // 第一维为星期 第二维为时间段
    public CFG_SIZEFILTER_INFO          stuSizeFileter = new CFG_SIZEFILTER_INFO(); // 物体在屏幕中的大小过滤器
    public byte[]              bActionType = new byte[4];       // Action的类型，按bit分类 【Action】进行描述
    public byte                bTrackEnable;       // 轨迹跟踪使能
    public int                 nTrackDuration;                    // 跟踪物体的时间段
    public int                 nMaxTargets;                    // 规则允许触发的最多的目标数，为0则不限制
    public int                 nMinTargets;                    // 规则允许触发的最少的目标数
    public int                 nPtzPresetId;                   // 对应预置点号
    public int                 nActionType;                    // 动传感器类型
    public boolean             bDisableTimeSection;            // 禁用时间段
    /**
     * Only the two object arrays are filled here; stuEventHandler and stuSizeFileter get their
     * objects from their field initializers, and the byte arrays start zeroed.
     */
    public CFG_CROSSREGION_INFO()
    {
        for (int i = 0; i < 20; i++) {
            this.stuDetectRegion[i] = new CFG_POLYGON();
        }

        // Seven day rows by ten sections gives 70 CFG_TIME_SECTION objects.
        for (int i = 0; i < 7; i++) {
            for(int j=0;j<10;j++){
                this.stuTimeSection[i][j] = new CFG_TIME_SECTION();
            }
        }
    }

}
