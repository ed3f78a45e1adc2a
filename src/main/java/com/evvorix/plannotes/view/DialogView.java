/*
 * Custom layout for a generic dialog whose child views come from XML. onFinishInflate looks up the
 * title, the buttons, the divider and the content frame, and the setters then fill them in, so the
 * setters work only after inflation. addView is overridden so that views go inside the content
 * frame instead of beside it.
 */
package com.evvorix.plannotes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvorix.plannotes.R;

/**
 * The view for the generic dialog.
 */
public class DialogView extends LinearLayout{
	
	private TextView title;
	private Button positiveButton, negativeButton;
	private FrameLayout content;
	private View buttonDivider;

	public DialogView(Context context) {
		super(context);
	}
	
	public DialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void setPositiveButton(String text, android.view.View.OnClickListener listener){
		this.positiveButton.setText(text);
		this.positiveButton.setOnClickListener(listener);
	}
	
	public final void setNegativeButton(String text,android.view.View.OnClickListener listener){
		this.negativeButton.setText(text);
		this.negativeButton.setOnClickListener(listener);
	}
	
	/**
	 * Reuses the positive button with the close label; the negative button stays visible unless
	 * hideButtons is also called.
	 */
	public final void setCloseButton(android.view.View.OnClickListener listener){
		//the close button is just the positive button
		String close = getResources().getString(R.string.btn_close);
		setPositiveButton(close,listener);
	}
	
	public final void hideButtons(){
		this.negativeButton.setVisibility(View.GONE);
		this.buttonDivider.setVisibility(View.GONE);
	}
	
	/**
	 * Only this one-argument overload is redirected; the other addView overloads, which inflation
	 * itself uses, still add to the layout directly.
	 */
	@Override
	public final void addView(View view){
		this.content.addView(view);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		//get references to all the components
		this.title = (TextView)findViewById(R.id.titleText);
		this.positiveButton = (Button)findViewById(R.id.positiveButton);
		this.negativeButton = (Button)findViewById(R.id.negativeButton);
		this.content = (FrameLayout)findViewById(R.id.content);
		this.buttonDivider = findViewById(R.id.buttonDivider);
	}
	
	/**
	 * Each call adds a new padded TextView to the content frame, so repeated calls add more views
	 * instead of replacing the first message.
	 */
	public final void setMessage(CharSequence msg){
		TextView message = new TextView(getContext());
		message.setTextAppearance(getContext(), R.style.DialogMsg);
		message.setPadding(20, 20, 20, 20);
		message.setText(msg);
	    this.content.addView(message);
		
	}
	
	public final void setTitle(int sId){
		String t = getResources().getString(sId);
		this.title.setText(t);
	}
	
	public final void setTitle(String str){
		this.title.setText(str);
	}

	/**
	 * getText is used, so styled text in the string resource keeps its formatting.
	 */
	public final void setMessage(int sId) {
		setMessage(getResources().getText(sId));
	}

}
