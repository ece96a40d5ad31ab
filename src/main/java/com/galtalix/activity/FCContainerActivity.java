package com.galtalix.activity;

import com.galtalix.platform.core.activity.WebViewActivity;

/**
 * 会员中心等网页的容器页面
 */
public class FCContainerActivity extends WebViewActivity {
}
