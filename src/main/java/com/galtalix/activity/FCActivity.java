/*
 * Base class for SDK screens. It applies the orientation stored in FCCommonData when the screen is
 * created, runs the three init hooks once a layout is set, and on destroy closes any progress
 * dialog the screen owns.
 */
package com.galtalix.activity;

import android.app.Activity;
import android.os.Bundle;

import com.galtalix.FCCommonData;
import com.galtalix.utils.AndroidUtils;

/**
 * SDK所有界面的基类：设置布局后依次调用initView、initEvent、initData
 */
public abstract class FCActivity extends Activity {

	/** 查找控件 */
	public abstract void initView();

	/** 设置控件的事件监听 */
	public abstract void initEvent();

	/** 填充数据 */
	public abstract void initData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(FCCommonData.screenOrientation);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The hooks run only after the layout is inflated, so initView can find its views. A
		// subclass that never calls setContentView(int) never gets these hooks.
		initView();
		initEvent();
		initData();
	}

	/** 界面销毁时关闭其进度框，并标记其后台线程已销毁 */
	@Override
	protected void onDestroy() {
		AndroidUtils.cancelProgress(this);
		super.onDestroy();
	}
}
