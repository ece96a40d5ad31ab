/*
 * Keeps one draggable icon in an application window anchored bottom-left, snaps it toward the side
 * edges on release, and opens the member center when it is tapped. instance() builds the view,
 * show() attaches it at the saved position, and onTouch() moves it and saves where it lands.
 * hide() detaches it and clears the singleton, so the next instance() builds a new view and Timer.
 * Three seconds after show() or a release, a one-shot timer task posts to uiHandler to fade the
 * icon, and each touch-down replaces that task and restores full opacity.
 */
package com.galtalix.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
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
public class FCFloatView extends ImageView implements View.OnTouchListener {

	private Context context;

	private Timer timer;

	/**
	 * Bound to the constructing thread's looper, so the fade runs there and not on the Timer
	 * thread.
	 */
	private final Handler uiHandler = new Handler();

	private WindowManager wm;

	private WindowManager.LayoutParams wmParams;

	private static FCFloatView instance = null;

	private float StartX, StartY;

	private float x;

	private float y;

	/**
	 * Touch offset inside the view at touch-down, subtracted so the icon does not jump under the
	 * finger.
	 */
	private float mTouchStartX;
	private float mTouchStartY;
	
	private static final String FLOAT_VIEW_X_KEY = "float_x";
	
	private static final String FLOAT_VIEW_Y_KEY = "float_y";
	
	// 浮动窗口的宽度
	private static final int FLOAT_VIEW_SIZE=100;
	
	// 拖动距离
	private static int TRACT_DISTANCE = 100;
	
	
	// 获取屏幕宽高
	
	private int deviceWidth;
	
	private int deviceHeight;

	private TimerTask task;

	/**
	 * setAlpha(int) takes 0 to 255, so 80 leaves the icon faded until a touch-down sets 255.
	 */
	private final Runnable mUpdateRunnable = new Runnable() {
		public void run() {
			 setAlpha(80);
		}
	};

	private FCFloatView(Context context) {
		this(context, null);
	}

	private FCFloatView(Context context, AttributeSet attrs) {
		this(context, null, 0);
	}

	private FCFloatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		setImageDrawable(context.getResources().getDrawable(RUtils.getDrawableId("fc_btn_float_view_icon_selector")));

		setOnTouchListener(this);
		this.wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		deviceWidth = dm.widthPixels;
		deviceHeight = dm.heightPixels;
		// The snap zone is a quarter of the width, for example 270 px on a 1080 px display.
		TRACT_DISTANCE = deviceWidth/4;
		createFloatTask();
		timer =  new Timer(true);
		
	}

	public static FCFloatView instance(Context context) {
		if (instance == null) {
			instance = new FCFloatView(context);
		}
		return instance;
	}

	@SuppressWarnings("deprecation")
	public void show() {
		this.wmParams = new WindowManager.LayoutParams();
		
		// 设置window type
		this.wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;

		// Keys stay with the activity and outside touches pass through, while NO_LIMITS lets a
		// snapped icon sit partly off-screen at x = -80.
		this.wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		
		this.wmParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		
		this.wmParams.x = PreferenceUtils.instance().getInt(FLOAT_VIEW_X_KEY, 0);
		this.wmParams.y =  PreferenceUtils.instance().getInt(FLOAT_VIEW_Y_KEY, 0);

		// Brings the saved x back into view: with width 1080, a saved -80 or 200 becomes 0, and a
		// saved 1060 becomes 980 since 1060 + 100 exceeds 810.
		wmParams.x = wmParams.x >=  TRACT_DISTANCE ?  wmParams.x : 0;
		
		wmParams.x = (wmParams.x + FLOAT_VIEW_SIZE > deviceWidth - TRACT_DISTANCE) ? deviceWidth - FLOAT_VIEW_SIZE : wmParams.x;
		
		// 设置浮动图标宽度和高度
		this.wmParams.width = FLOAT_VIEW_SIZE;
		this.wmParams.height = FLOAT_VIEW_SIZE;
		// 设置图片格式，效果为背景透明
		wmParams.format = PixelFormat.RGBA_8888;

		try {
			wm.removeView(instance);
		} catch (Exception e) {
		}
		
		this.wm.addView(instance, wmParams);

		// A TimerTask can be scheduled only once, so a new one is built before each schedule.
		createFloatTask();
		timer.schedule(task, 3000);
	}

	public void hide() {
		timer.cancel();
		// 已隐藏过（instance已置空）时不再移除，否则removeView(null)抛异常
		if (wm != null && instance != null) {
			this.wm.removeView(instance);
		}
		if (instance != null) {
			instance = null;
		}
	}

	public Context getPrivateContext() {
		return this.context;
	}

	/**
	 * DOWN must come first in each gesture, since it creates the fresh task that UP schedules.
	 */
	public boolean onTouch(View view, MotionEvent motionevent) {
		x = motionevent.getRawX();
		y = deviceHeight - motionevent.getRawY();
		switch (motionevent.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			createFloatTask();
			setAlpha(255);
			setImageDrawable(this.context.getResources()
					.getDrawable(RUtils.getDrawableId("fc_btn_float_view_icon_pressed")));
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
			setImageDrawable(this.context.getResources()
					.getDrawable(RUtils.getDrawableId("fc_btn_float_view_icon_normal")));
			// A move under 5 px on both axes counts as a tap; the context must then be an
			// Activity, and nothing is moved or saved.
			if (Math.abs(x - StartX) < 5 && Math.abs(y - StartY) < 5) {
				GaltaLix.instance().openMemberCenter((Activity) context);
				timer.schedule(task, 3000);
			} else {
				this.wmParams.x = (int) (x - mTouchStartX);
				this.wmParams.y = fixY((int) (y - mTouchStartY));
				// Checked in order: past either edge parks the icon partly hidden at -80 or width
				// - 20, and inside the zone snaps it flush. With width 1080, releasing at 200
				// gives 0, at 750 gives 980, and at 500 it stays.
				if (this.wmParams.x < 0) {
					this.wmParams.x = -80;
				} else if (this.wmParams.x + FLOAT_VIEW_SIZE > deviceWidth) {
					this.wmParams.x = deviceWidth - 20;
				} else if (this.wmParams.x < TRACT_DISTANCE) {
					this.wmParams.x = 0;
				} else if (this.wmParams.x + FLOAT_VIEW_SIZE > deviceWidth - TRACT_DISTANCE) {
					this.wmParams.x = deviceWidth - FLOAT_VIEW_SIZE;
				}
				wm.updateViewLayout(instance, wmParams);

				mTouchStartY = mTouchStartX = 0;
				
				PreferenceUtils.instance().putInt(FLOAT_VIEW_X_KEY,  this.wmParams.x);
				PreferenceUtils.instance().putInt(FLOAT_VIEW_Y_KEY, this.wmParams.y);
				
				timer.schedule(task, 3000);
			}
			break;
		}
		}
		return true;
	}

	private void updateViewPosition() {
		this.wmParams.x = (int) (x - mTouchStartX);
		this.wmParams.y = fixY((int) (y - mTouchStartY));
		wm.updateViewLayout(instance, wmParams);
	}
	
	// 修正y
	private int fixY(int Y) {
		// With height 1920, Y = -30 becomes 0 and Y = 1850 becomes 1820, keeping the whole icon on
		// screen.
		if (Y < 0) {
			Y = 0;
		} else if (Y + FLOAT_VIEW_SIZE > deviceHeight) {
			Y =  deviceHeight - FLOAT_VIEW_SIZE;
		}
		return Y;
	}
	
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
