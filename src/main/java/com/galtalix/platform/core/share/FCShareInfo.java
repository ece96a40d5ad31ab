package com.galtalix.platform.core.share;

/**
 * 分享信息：由游戏传入，FCManager.share 原样交给负责分享的连接
 */
public class FCShareInfo {
}
