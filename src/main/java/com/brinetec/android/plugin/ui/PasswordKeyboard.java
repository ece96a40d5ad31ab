/*
 * Shows a full-screen popup numeric keypad whose ten digit keys get their numbers in a new random
 * order each time one is built. The static show method stores the callback id and bridge, hides
 * any system soft keyboard, inflates the layout and builds the popup. The constructor finds views
 * by resource name and wires listener objects that each hold this instance and act on its
 * package-visible fields, chiefly the password button whose text holds the typed digits. showTip
 * swaps the input row background and shows a long toast.
 */
package com.brinetec.android.plugin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.brinetec.android.plugin.PluginUtils;
import com.brinetec.android.plugin.bridge.JsBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 安全自定义键盘
 */
public final class PasswordKeyboard extends PopupWindow {

	/**
	 * These are static, so every keyboard shares them, and each call to show overwrites them; only
	 * the most recent caller's id and bridge are held.
	 */
	static String callbackId;
	static JsBridge jsBridge;
	
	/**
	 * Its text is the entered value; the delete key trims its last character.
	 */
	Button passwordButton; //密码框
	LinearLayout editLayout;
	
	private View contentView;
	
	/**
	 * 数字键盘
	 */
	private static final int DIGIT_KEYBOARD = 1;
	
	private int keyType; //键盘类型，目前只有数字键盘
	
	/**
	 * Limits passed through show and stored as given; this class itself never checks them.
	 */
	int maxLength = 0; //最大长度
	int minLength = 0; //最小长度
	Activity activity;
	boolean errorShown; //是否已有错误提示
	
	/**
	 * Set by each constructor before setupDigits runs, since that method and the view lookups
	 * resolve ids by name through them.
	 */
	private static Resources resources;
	private static String packageName;
	
	String salt;

	/** 禁止创建这个对象 */
	private PasswordKeyboard(Activity activity, View view, int minLength, int maxLength, String salt) {
		// The popup fills the parent in both directions and is not focusable.
		super(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		this.activity = activity;
		PasswordKeyboard.resources = activity.getResources();
		PasswordKeyboard.packageName = activity.getPackageName();
		
		this.contentView = view;
		this.keyType = DIGIT_KEYBOARD;
		this.maxLength = maxLength;
		this.salt = salt;
		this.minLength = minLength;
		setupDigits();
		
		// 找到整个键盘的视图
		View keyboard = contentView.findViewById(resources.getIdentifier("brinetec_keyboardLayout", "id", packageName));
		
		// 找到输入框的视图和布局
		editLayout = (LinearLayout) contentView.findViewById(PluginUtils.getResId(activity, "id", "brinetec_keyboard_editText"));
		this.passwordButton = (Button) contentView.findViewById(resources.getIdentifier("brinetec_keyboard_password", "id", packageName));
		this.passwordButton.setTextColor(Color.BLACK);
		
		// Taps on the password field itself go to a separate listener that holds this keyboard.
		passwordButton.setOnClickListener(new ClearHintListener(this));
		
		// 为"取消"按钮添加监听事件
		int dismissId = PluginUtils.getResId(activity, "id", "brinetec_keyborad_cancel");
		// A zero id means no cancel view was resolved by that name, so the lookup and listener are
		// skipped.
		if(dismissId != 0) {
			contentView.findViewById(dismissId).setOnClickListener(new DismissListener(this));
		}
		
		this.confirmButton = (Button) contentView.findViewById(resources.getIdentifier("brinetec_confirm_keyboard", "id", packageName));
		this.confirmButton.setOnClickListener(new ConfirmListener(this));
	}
	
	private Button confirmButton;
	
	/** 立即显示安全键盘 */
	public static PasswordKeyboard show(Activity activity, View view, String callbackId, JsBridge jsBridge, int minLength, int maxLength, String salt) {
		PasswordKeyboard.callbackId = callbackId;
		PasswordKeyboard.jsBridge = jsBridge;
		
        // Hides the system soft keyboard for whichever view has focus so it does not sit over the
        // popup.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = activity.getCurrentFocus();
        if(v != null && imm.isActive()) {
    		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
		
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View keyboardLayout = inflater.inflate(activity.getResources().getIdentifier("brinetec_plugin_keyboard", "layout", activity.getPackageName()), null);

		PasswordKeyboard keyboard = new PasswordKeyboard(activity, keyboardLayout, minLength, maxLength, salt);
		
		// An empty background drawable is set and applied with update before the popup is anchored
		// at the bottom of the given view's window.
		keyboard.setBackgroundDrawable(new BitmapDrawable());
		keyboard.update();
		keyboard.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		return keyboard;
	}
	
	/**
	 * Field initializers run after the superclass constructor and before the constructor body, so
	 * this single shared listener already exists when setupDigits assigns it to every digit key.
	 */
	private View.OnClickListener digitListener = new DigitClickListener(this);
	
    private void setupDigits() {
		contentView.findViewById(resources.getIdentifier("brinetec_digitBodyLayout", "id", packageName)).setVisibility(View.VISIBLE);
		
        // 查找并设置删除按钮点监听器
        Button clearKey = (Button) contentView.findViewById(resources.getIdentifier("brinetec_digit_clear", "id", packageName));
        clearKey.setOnClickListener(new BackspaceListener(this));
        
        // 先把所有的按键放入一个集合中(步骤1)
        final List<Button> digitBtnsWithNumber = new ArrayList<Button>();
        Button brinetec_digit_0 = (Button) contentView.findViewById(resources.getIdentifier("brinetec_digit_0", "id", packageName));
        Button brinetec_digit_1 = (Button) contentView.findViewById(resources.getIdentifier("brinetec_digit_1", "id", packageName));
        Button brinetec_digit_2 = (Button) contentView.findViewById(resources.getIdentifier("brinetec_digit_2", "id", packageName));
        Button brinetec_digit_3 = (Button) contentView.findViewById(resources.getIdentifier("brinetec_digit_3", "id", packageName));
        Button brinetec_digit_4 = (Button) contentView.findViewById(resources.getIdentifier("brinetec_digit_4", "id", packageName));
        Button brinetec_digit_5 = (Button) contentView.findViewById(resources.getIdentifier("brinetec_digit_5", "id", packageName));
        Button brinetec_digit_6 = (Button) contentView.findViewById(resources.getIdentifier("brinetec_digit_6", "id", packageName));
        Button brinetec_digit_7 = (Button) contentView.findViewById(resources.getIdentifier("brinetec_digit_7", "id", packageName));
        Button brinetec_digit_8 = (Button) contentView.findViewById(resources.getIdentifier("brinetec_digit_8", "id", packageName));
        Button brinetec_digit_9 = (Button) contentView.findViewById(resources.getIdentifier("brinetec_digit_9", "id", packageName));
        digitBtnsWithNumber.add(brinetec_digit_0);
        digitBtnsWithNumber.add(brinetec_digit_1);
        digitBtnsWithNumber.add(brinetec_digit_2);
        digitBtnsWithNumber.add(brinetec_digit_3);
        digitBtnsWithNumber.add(brinetec_digit_4);
        digitBtnsWithNumber.add(brinetec_digit_5);
        digitBtnsWithNumber.add(brinetec_digit_6);
        digitBtnsWithNumber.add(brinetec_digit_7);
        digitBtnsWithNumber.add(brinetec_digit_8);
        digitBtnsWithNumber.add(brinetec_digit_9);
        
        // 生成随机数字(步骤2)
        final int[] digits = shuffleDigits();
        
        // 遍历所有的按键
        for(int i=0; i<digitBtnsWithNumber.size(); i++) {
    		Button btn = digitBtnsWithNumber.get(i);
    		btn.setOnClickListener(digitListener);
    		int digit = digits[i];
    		btn.setText(String.valueOf(digit));
        }
        
        // 释放资源
        digitBtnsWithNumber.clear();
    }
    
    /** 生成随机数字(0~9的无重复数字) */
    private static int[] shuffleDigits() {
    	// Draws without repeats in a partial Fisher-Yates pass: array[0..9-i] always holds the
    	// digits not yet picked.
    	int[] nums = new int[10];
    	int[] array = {0,1,2,3,4,5,6,7,8,9};
    	Random random = new Random();
    	for(int i=0; i<array.length; i++) {
    		// Example: with i = 0 and index = 3, nums[0] becomes 3 and the last live entry, 9,
    		// moves into slot 3, so the next draw from slots 0..8 can still reach 9 but never 3
    		// again.
    		int index = random.nextInt(array.length - i);
    		nums[i] = array[index];
    		array[index] = array[array.length - 1 - i];
    	}
    	return nums;
    }
	
	public final void showTip(String msg, String drawableName) {
		int resId = PluginUtils.getResId(activity, "drawable", drawableName);
		// A non-positive id or a missing input layout skips only the background change; the toast
		// is shown in every case.
		if(resId > 0 && editLayout != null) {
			editLayout.setBackgroundResource(resId);
		}
		Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();		
	}
	
	@Override
	public final void dismiss() {
		super.dismiss();
	}
}
