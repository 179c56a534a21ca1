/*
 * Makes a toggle button square by letting the base class measure it, then shrinking the longer
 * side to match the shorter one unless that side was given an exact size.
 */
package com.velnovel.android.da.client.common.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class WeekButton extends ToggleButton
{
	/**
	 * Static, so one value is shared by every instance and set through setSuggestedWidth.
	 */
	private static int suggestedSize = 0;
	
	public WeekButton(Context context)
	{
		super(context);
	}
	
	public WeekButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public WeekButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public static void setSuggestedWidth(int width)
	{
		suggestedSize = width;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   		
		int w = this.getMeasuredWidth();
   		int h = this.getMeasuredHeight();
   		
   		// Example: measured 120x80 with width AT_MOST gives 80x80, while width EXACTLY keeps
   		// 120x80; a zero side leaves both sizes as measured.
   		if((h > 0) && (w > 0))
   		{
   			if(w < h)
   			{
   				if(MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
   					h = w;
   			}
   			else
   			{
   				if(w > h)
   				{
   					if((MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY))
   						w = h;
   				}
   			}
   		}
   		
		setMeasuredDimension(w, h);
	}

}
