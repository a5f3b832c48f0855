/*
 * A TextView that adds no behaviour of its own; each of its three constructors passes its
 * arguments unchanged to the matching TextView constructor.
 */
package com.priberix.fearfighterlite;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextview extends TextView
{
	public CustomTextview(Context context)
	{
		super(context);
	}

	public CustomTextview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomTextview(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
