/*
 * Provides static layout helpers: two-digit number formatting, array truncation, and title and
 * action bar heights. The bar heights are derived from the display height minus the status bar,
 * whose height is read by reflection.
 */
package com.eldevan.healthalarm.alarm;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class FuncUtil {
	public FuncUtil() {
	}
	
	/**
	 * 格式化成2位整数
	 */
	public static String twoDigitalFormat(int x) {
		String str = "";
		if(x < 10 && x >= 0) 
			str  = "0" + x;
		else if (x > 9) 
			str  = x+"";

		return str;
	}
	/**
	 * 构造个新的数组，含有len个元素
	 * @param str[]
	 * @param len
	 * @return String[len]
	 */
	public static String[] getSubStrings(String[] str, int len) {
		String[] result = new String[len];
		for(int i = 0; i < len; i ++){
			result[i] = str[i];
		}
		return result;
	}
	
	//获得标题栏高度  
	public static int getDynamicTitleHeight(Context context) {
		WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
		Display d = m.getDefaultDisplay();  
		
		// Truncates to an integer: a 1280px display with a 50px status bar gives 1230/9.1 =
		// 135.16, so 135. The value is recomputed and stored on every call.
		int height = (int)((d.getHeight() - getStatusBarHeight(context)) / 9.1); // 标题栏高度为除状态栏外屏幕高度的(1/9.1)
		if (height != -1) 
			sMenuOptionTitleH = height;
		
		return sMenuOptionTitleH;
	}
	
	public static int getStatusBarHeight(Context context) { 
	    Class<?> c = null; 
	    Object obj = null; 
	    Field field = null; 
	    int x = 0, statusBarHeight = 0; 
	    try { 
	        // Any failure along the reflection path is caught, and the method then returns 0.
	        c = Class.forName("com.android.internal.R$dimen"); 
	        obj = c.newInstance(); 
	        field = c.getField("status_bar_height"); 
	        x = Integer.parseInt(field.get(obj).toString());
	        statusBarHeight = context.getResources().getDimensionPixelSize(x); 
	    } catch (Exception e1) { 
	        e1.printStackTrace(); 
	    } 
	    return statusBarHeight; 
	} 
	
	
	public static int sMenuOptionTitleH = -1;
	public static int sMenuOptionActionH = -1;
	
	//获得动作栏高度
	public static int getMenuOptionActionHeight(Context context){
		// Computed once and then cached for the process; for example, (1280-50)*120/960 = 153.
		if(sMenuOptionActionH != -1){
			return sMenuOptionActionH;
		}
		WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
		Display d = m.getDefaultDisplay();  
		int height = (d.getHeight() - getStatusBarHeight(context))*120/960; // 动作栏高度为除状态栏外屏幕高度的 (1/8)
		if (height != -1) 
			sMenuOptionActionH = height;
		
		return sMenuOptionActionH;
	}
}
