package com.galtalix.platform.core.utils;

/**
 * 聚合核心的后台线程，同com.galtalix.utils.FCThread
 */
public class FCThread extends com.galtalix.utils.FCThread {
}
