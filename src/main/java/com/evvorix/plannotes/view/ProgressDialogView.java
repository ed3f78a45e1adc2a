/*
 * Custom dialog layout whose children are looked up once inflation finishes; the setters then
 * write into those children. Its fields stay null until onFinishInflate runs, so it must be
 * inflated from a layout that holds titleText, positiveButton, buttonDivider and progressBar
 * before any setter is called.
 */
package com.evvorix.plannotes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvorix.plannotes.R;

public class ProgressDialogView extends LinearLayout {

    private ProgressBar progressBar;

    private Button positiveButton;

    private View divider;

    private TextView titleView;

    public ProgressDialogView(Context context) {
        super(context);
    }

    public ProgressDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setPositiveButton(String text, OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (TextView) findViewById(R.id.titleText);
        positiveButton = (Button) this.findViewById(R.id.positiveButton);
        divider = this.findViewById(R.id.buttonDivider);
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
    }

    /**
     * Takes a string resource id and resolves it through the view's resources.
     */
    public final void setTitle(int resId) {
        titleView.setText(this.getResources().getString(resId));
    }
    
    public void setProgress(int progress) {
    	progressBar.setProgress(progress);
    }
    
    /**
     * Adds to the current value rather than setting it, which is why ProgressChromeClient resets
     * the bar to 0 first.
     */
    public final void incrementProgress(int progress) {
        progressBar.incrementProgressBy(progress);
    }
}
