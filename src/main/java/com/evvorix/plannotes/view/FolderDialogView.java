/*
 * Layout for a dialog that shows a folder list together with a title and two buttons.
 * onFinishInflate finds these views after the XML is inflated, and the title and button setters
 * need that lookup to have run first. Hiding the buttons leaves only the positive button, which
 * setCancelButton labels as cancel.
 */
package com.evvorix.plannotes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvorix.plannotes.R;
import com.evvorix.plannotes.activity.FoldersCursorAdapter;

/**
 * The view for the folder list dialog.
 */
public class FolderDialogView extends LinearLayout{
	
	private String tag = "FolderDialogView";
	private TextView title;
	private Button positiveButton, negativeButton;
	private View divider;
	private FoldersCursorAdapter adapter;

	private ListView foldersList;

	public FolderDialogView(Context context) {
		super(context);
	}
	
	public FolderDialogView(Context context, AttributeSet attrs) {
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
	 * The cancel label goes on the positive button; the negative button is left unchanged.
	 */
	public final void setCancelButton(android.view.View.OnClickListener listener){
		//the cancel button is just the positive button
		String close = getResources().getString(R.string.btn_cancel);
		setPositiveButton(close,listener);
	}
	
	/**
	 * The divider is hidden together with the negative button, so no separator is left beside the
	 * remaining button.
	 */
	public final void hideButtons(){
		this.negativeButton.setVisibility(View.GONE);
		this.divider.setVisibility(View.GONE);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		//get references to all the components
		this.title = (TextView)findViewById(R.id.titleText);
		this.positiveButton = (Button)findViewById(R.id.positiveButton);
		this.negativeButton = (Button)findViewById(R.id.negativeButton);
		this.divider = findViewById(R.id.buttonDivider);
		this.foldersList = (ListView)findViewById(R.id.folders_list);
	}
	
	public final void setTitle(int sId){
		String t = getResources().getString(sId);
		this.title.setText(t);
	}
	
	public final void setTitle(String str){
		this.title.setText(str);
	}
	
	/**
	 * The adapter is always stored, but it is attached only if the list was already found during
	 * inflation.
	 */
	public void setAdapter(FoldersCursorAdapter adapter){
		this.adapter = adapter;
		if(foldersList != null){
			foldersList.setAdapter(this.adapter);
		}
	}
}
