/*
 * Plain ImageView subclass with the three standard constructors, so it can be built in code or
 * inflated from XML, with or without a default style.
 */
package com.evvorix.plannotes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NoteDisplayView extends ImageView{

	public NoteDisplayView(Context context) {
		super(context);
	}

	public NoteDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoteDisplayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
