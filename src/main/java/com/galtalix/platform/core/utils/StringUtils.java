package com.galtalix.platform.core.utils;

/**
 * 聚合核心的字符串工具，同com.galtalix.utils.StringUtils
 */
public class StringUtils extends com.galtalix.utils.StringUtils {
}
