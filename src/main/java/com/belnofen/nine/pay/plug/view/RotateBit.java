/*
 * Draws a bitmap spinning in place. Each draw call paints it at the current angle, advances the
 * angle, pauses briefly and invalidates the view, so new frames keep coming while the view is
 * shown.
 */
package com.belnofen.nine.pay.plug.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.belnofen.nine.pay.plug.utils.Utils;

public class RotateBit extends View{
	private Context con;
	private Bitmap bit;
	private Matrix matr;
	private int angle = 0;
	private static final long SLEEP_SECENDS = 5;

	public RotateBit(Context context,AttributeSet attrs) {	
		super(context,attrs);
		con = context;
		// The bitmap is looked up by resource name through Utils and decoded once here, then
		// reused for every frame.
		bit = BitmapFactory.decodeResource(this.getResources(), Utils.getDrawable(con, "wait_mid"));
		matr = new Matrix();
	}

	@Override
	public void draw(Canvas canvas) {		
		super.draw(canvas);	
		int x = 0;
		x = (int) (x + (float) bit.getWidth()/2);
		matr.setTranslate(x, 10);
		// The rotation is about the bitmap's own centre, so it spins in place; angle 362 rotates
		// by 2 degrees.
		matr.preRotate(angle%360, (float) bit.getWidth()/2, (float) bit.getHeight()/2);			
		canvas.drawBitmap(bit, matr, null);		
		// At 2 degrees per frame, a full turn takes 180 frames.
		angle += 2;
		try {
			// Thread.sleep takes milliseconds, so each frame waits 5 ms.
			Thread.sleep(SLEEP_SECENDS);		
		} catch (InterruptedException e) {			
			Log.e("RotateBit", e.getMessage());
		}
		// keep redrawing so the bitmap keeps rotating
		invalidate();
	}
}
