/*
 * Assigns a fixed integer code to each external platform as public static final ints, so callers
 * compare platforms by value; codes 0 and 15 to 35 (without 19 and 20) name platforms, and 100
 * upward name statistics platforms.
 */
package com.galtalix.platform.core;

/**
 * 平台代码
 */
public class PlatformCode {

    /**
     * 方寸平台
     */
    public static final int FC_PLATFORM_GALTALIX = 0;

    /**
     * 网易游戏
     */
    public static final int FC_PLATFORM_NETEASE = 15;

    /**
     * facebook
     */
    public static final int FC_PLATFORM_FACEBOOK = 16;

    /**
     * google
     */
    public static final int FC_PLATFORM_GOOGLE = 17;

    /**
     * NGame
     */
    public static final int FC_PLATFORM_NGAME = 18;
    /**
     * firefly
     */
    public static final int FC_PLATFORM_FIREFLY= 21;

    /**
     * Codes 19 and 20 go unused, so numbering resumes at 22 after the firefly code 21.
     */
    public static final int FC_PLATFORM_MYCARD= 22;

    public static final int FC_PLATFORM_17WAA = 23;

    public static final int FC_PLATFORM_17MOBILE = 24;

    /**
     * datatest
     */
    public static final int FC_PLATFORM_DATATEST = 25;

    public static final int FC_PLATFORM_MYMAJI = 26;
    /**
     * UC
     */
    public static final int FC_PLATFORM_UC = 27;

    /**
     * 360
     */
    public static final int FC_PLATFORM_QIHOO = 28;

    /**
     * JOY
     */
    public static final int FC_PLATFORM_JOY = 29;

    public static final int FC_PLATFORM_OVERSEASFC = 30;

    /**
     * 仙趣
     */
    public static final int FC_PLATFORM_XIANQU = 31;

    public static final int FC_PLATFORM_ONESTORE = 32;

    /**
     * MIGU
     */
    public static final int FC_PLATFORM_MIGU = 33;

    /**
     * TENCENT
     */
    public static final int FC_PLATFORM_TENCENT = 34;


    /**
     * Highest code below the statistics block; a further platform would take 36, well clear of
     * 100.
     */
    public static final int FC_PLATFORM_NAVERCAFE = 35;

    /**
     * 以下是统计平台code
     */
    public static final int FC_PLATFORM_APPSFLYER = 100;

    public static final int FC_PLATFORM_TALKINGDATA = 101;

    public static final int FC_PLATFORM_FLURRY = 102;

    public static final int FC_PLATFORM_KOCHAVA = 103;

    /**
     * Statistics codes run from 100 to 104 with no gaps, so this is the last.
     */
    public static final int FC_PLATFORM_HELPSHIFT = 104;
}
