/*
 * Generates a four-digit numeric captcha image and keeps its digits for checking. getBitmap frees
 * the previous bitmap, draws new digits into chs, paints a white background with 30 coloured dots,
 * and draws the digits at staggered heights. checkCode and valCode read chs, so they must be
 * called after getBitmap. Image and font sizes are fixed once, in the static block, from Utility's
 * stored screen height.
 */
package com.dorlabex.goldtrade.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

public final class VailManager {

	// 字符串
	public static char[] chs;
	// 图片大小
	public static int width = 80, height = 50;
	static int zoom=1;

	static Bitmap bitmap;

	// 字符大小
	public static int FontSize=40;
	// 验证码个数
	public static int vail_code_len = 4;

	static{
		// Runs once, when the class is first used. Heights 320 and 480 get 60x30 with font 22, 800
		// and 854 get 60x40 with font 30, and 1920 gets 120x80 with font 56 and zoom 2. Any other
		// height, including 0 when initSreen was never called, keeps the 80x50, font 40 defaults.
		int screenHeight=Utility.getScreenHeight();
		if (screenHeight==320 ) {
			width=60;
			height=30;
			FontSize=22;
			zoom=1;
		}
		if (screenHeight==480 ) {
			FontSize=22;
			width=60;
			height=30;
			zoom=1;
		}
		
		if (screenHeight==800 || screenHeight==854 ) {
			width=60;
			height=40;
			zoom=1;
			FontSize=30;
		}
		
		if (screenHeight==1920) {
			width=120;
			height=80;
			zoom=2;
			FontSize=56;
		}
	}
	public static boolean checkCode(String code) {
		// chs is null until getBitmap has run.
		String s = new String(chs);
		if (s.equals(code))
			return true;
		else
			return false;

	}

	// 生成背景颜色
	static void drawBackground(Canvas canvas, Paint paint) {
		canvas.drawColor(Color.WHITE);
		canvas.clipRect(0, 0, width, height);
		// Draws 30 tiny ovals at random positions, each colour channel ranging from 0 to 254.
		for (int i = 0; i < 30; i++) {
			int x = (int) (Math.random() * width);
			int y = (int) (Math.random() * height);
			paint.setColor(Color.rgb((int) (Math.random() * 255),
					(int) (Math.random() * 255), (int) (Math.random() * 255)));
			RectF rect = new RectF();
			rect.left = x;
			rect.top = y;
			rect.right = x - 3;
			rect.bottom = y - 3;
			canvas.drawOval(rect, paint);

		}
	}

	// 生成字符
	static void drawRands(Canvas canvas, Paint paint) {
		int red = (int) (Math.random() * 255);
		int green = (int) (Math.random() * 255);
		int blue = (int) (Math.random() * 255);
		
		Typeface typeface=Typeface.create("宋体", Typeface.BOLD);
		paint.setColor(Color.rgb(red, green, blue));
		paint.setTypeface(typeface);
		paint.setTextSize(FontSize);
		// Each digit starts a quarter of the width further right, and baseline offsets scaled by
		// zoom stagger them vertically.
		canvas.drawText(String.valueOf(chs[0]),width / 4f * 0 + 1, height - 6*zoom,paint);
		canvas.drawText(String.valueOf(chs[1]),width / 4f * 1 + 1, height - 8*zoom, paint);
		canvas.drawText(String.valueOf(chs[2]),width / 4f * 2 + 1, height - 5*zoom,paint);
		canvas.drawText(String.valueOf(chs[3]),width / 4f * 3 + 1, height - 7*zoom,paint);
	}

	static void generateCheckCode() {
		// The array length is fixed at 4, so vail_code_len cannot exceed 4.
		chs = new char[4];
		for (int i = 0; i < vail_code_len; i++) {
			int rand = (int) (Math.random() * 10);
			char ch = "0123456789".charAt(rand);
			chs[i] = ch;
		}
	}

	public static Bitmap getBitmap() {
		try {
			// Recycling here invalidates any bitmap returned earlier, so callers must drop it
			// before asking for a new one.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			Paint paint = new Paint();
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			generateCheckCode();
			drawBackground(canvas, paint);
			drawRands(canvas, paint);
		} catch (Exception e) {

		}
		return bitmap;
	}
 
	public static void recycle() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	public static String valCode() {	
		return new String(chs);
	}
}
