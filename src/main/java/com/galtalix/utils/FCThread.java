/*
 * A Thread with a destroyed flag that AndroidUtils sets from the UI thread; the flag is volatile,
 * so a worker calling isDestory sees that write.
 */
package com.galtalix.utils;

/**
 * 后台线程：所属界面销毁或进度框取消后被标记为已销毁，不再回调界面
 */
public class FCThread extends Thread {

	private volatile boolean destory = false;

	public boolean isDestory() {
		return destory;
	}

	public void setDestory(boolean destory) {
		this.destory = destory;
	}
}
