/*
 * Finds a child view by id under parent and sets its text or text color from a resource or a
 * string; nothing happens if the id is not found or the view is not a TextView, since instanceof
 * is false for null.
 */
package com.solvavex.android.util;

import android.view.View;
import android.widget.TextView;

public class UiUtil {

	public static void setTextColor(View parent, int textViewId, int colorId){
		View v = parent.findViewById(textViewId);
		if(v instanceof TextView){
			((TextView) v).setTextColor(v.getResources().getColor(colorId));
		}
	}
	
	public static void setText(View parent, int viewId, int textId){
		View v =  parent.findViewById(viewId);
		if(v instanceof TextView){
			((TextView) v).setText(v.getResources().getString(textId));
		}
	}
	
	public static void setText(View parent, int viewId, String text){
		View v =  parent.findViewById(viewId);
		if(v instanceof TextView){
			((TextView) v).setText(text);
		}
	}
	
}
