/*
 * Keeps one floating member-center icon in an application window anchored top-left. The user drags
 * it freely with no edge snapping, a tap opens the member center, and the icon fades to alpha 80
 * three seconds after show() or a release. The position is stored under the same key strings as
 * FCFloatView but measured from the top. hide() only detaches the view and leaves the singleton
 * and its Timer in place.
 */
package com.galtalix.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galtalix.GaltaLix;
import com.galtalix.utils.PreferenceUtils;
import com.galtalix.utils.RUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 用户中心浮动图标
 * 
 */
public class FCFloatViewBak extends ImageView implements View.OnTouchListener {

	private Context context;

	private Timer timer;

	private final Handler uiHandler = new Handler();

	private WindowManager wm;

	private WindowManager.LayoutParams wmParams;

	private static FCFloatViewBak instance = null;

	private float StartX, StartY;

	private float x;

	private float y;

	private float mTouchStartX;
	private float mTouchStartY;

	private static final String FLOAT_VIEW_X_KEY = "float_x";
	
	private static final String FLOAT_VIEW_Y_KEY = "float_y";
	
	private TimerTask task;

	private final Runnable mUpdateRunnable = new Runnable() {
		public void run() {
			 setAlpha(80);
		}
	};

	private FCFloatViewBak(Context context) {
		this(context, null);
	}

	private FCFloatViewBak(Context context, AttributeSet attrs) {
		this(context, null, 0);
	}

	private FCFloatViewBak(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		setImageDrawable(context.getResources().getDrawable(RUtils.getDrawableId("fc_btn_float_view_icon_selector")));

		setOnTouchListener(this);
		this.wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		createFloatTask();
		timer =  new Timer(true);
	}

	public static FCFloatViewBak instance(Context context) {
		if (instance == null) {
			instance = new FCFloatViewBak(context);
		}
		return instance;
	}

	@SuppressWarnings("deprecation")
	public void show() {
		this.wmParams = new WindowManager.LayoutParams();
		// 设置window type
		this.wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		// Not focusable, so key input stays with the activity underneath.
		this.wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		this.wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		// The saved position is read back unclamped and used as it stands.
		this.wmParams.x = PreferenceUtils.instance().getInt(FLOAT_VIEW_X_KEY, 0);
		this.wmParams.y = PreferenceUtils.instance().getInt(FLOAT_VIEW_Y_KEY, 0);
		// 设置浮动图标宽度和高度
		this.wmParams.width = 100;
		this.wmParams.height = 100;
		// 设置图片格式，效果为背景透明
		wmParams.format =PixelFormat.RGBA_8888;

		try {
			wm.removeView(this);
		} catch (Exception e) {
		}
		this.wm.addView(this, wmParams);

		createFloatTask();
		timer.schedule(task, 3000);
	}

	/**
	 * The singleton and Timer survive, so a later show() on the same instance can add it again and
	 * schedule a new fade.
	 */
	public void hide() {
		if (wm != null) {
			this.wm.removeView(this);
		}
	}

	public Context getPrivateContext() {
		return this.context;
	}

	/**
	 * Raw y is used as is because the window is anchored at the top, and returning true keeps the
	 * whole gesture for this view.
	 */
	public boolean onTouch(View view, MotionEvent motionevent) {
		x = motionevent.getRawX();
		y = motionevent.getRawY();
		switch (motionevent.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			createFloatTask();
			setAlpha(255);
			setImageDrawable(this.context.getResources().getDrawable(RUtils.getDrawableId("fc_btn_float_view_icon_pressed")));
			StartX = x;
			StartY = y;
			mTouchStartX = motionevent.getX();
			mTouchStartY = motionevent.getY();

			break;
		}
		case MotionEvent.ACTION_MOVE: {
			updateViewPosition();
			break;
		}

		case MotionEvent.ACTION_UP: {
			// The task was created by this gesture's DOWN, so each release schedules a fresh one.
			timer.schedule(task, 3000);
			setImageDrawable(this.context.getResources().getDrawable(RUtils.getDrawableId("fc_btn_float_view_icon_normal")));
			// The release point is applied even for a tap, so a shift under 10 px still moves the
			// icon slightly before the member center opens.
			updateViewPosition();
			// Under 10 px on both axes counts as a tap, and the context must then be an Activity.
			if (Math.abs(x - StartX) < 10 && Math.abs(y - StartY) < 10){
				GaltaLix.instance().openMemberCenter((Activity) context);
			}

			mTouchStartY = mTouchStartX = 0;
			 // Saved on every release, taps included, with no clamping.
			 PreferenceUtils.instance().putInt(FLOAT_VIEW_X_KEY, this.wmParams.x);
			 PreferenceUtils.instance().putInt(FLOAT_VIEW_Y_KEY, this.wmParams.y);
			break;
		}
		}
		return true;
	}

	/**
	 * Places the view's top-left at the raw point minus the touch-down offset: raw (300, 500) with
	 * offset (40, 60) gives (260, 440).
	 */
	private void updateViewPosition() {
		this.wmParams.x = (int) (x - mTouchStartX);
		this.wmParams.y = (int) (y - mTouchStartY);
		wm.updateViewLayout(this, wmParams);
	}

	/**
	 * Cancels any unrun task so only the latest schedule can fade the icon.
	 */
	private void createFloatTask() {
		if (task != null) {
			task.cancel();
			task = null;
		}
		task = new TimerTask() {
			public void run() {
				try {
					uiHandler.post(mUpdateRunnable);
				} catch (Throwable e) {
				}
			}
		};
	}
}
