/*
 * Builds a dialog whose content is fixed when it is constructed. The constructor inflates one
 * layout, keeps references to its title, message and two button views, and installs it through the
 * superclass. The three setContentView overrides do nothing, so later calls cannot replace that
 * content. Callers change the text and click handling only through the setters, each of which
 * writes straight to one of the cached views.
 */
package com.bm.brarozo.custom.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brarozo.activity.R;

/**
 * 自定义消息提示
 *
 */
public class CustomDialog extends Dialog {
	private Button but_cancel;
	private Button but_confirm;
	private TextView tv_message;
	private TextView tv_titel;
	public CustomDialog(Context context,int theme) {
		super(context,theme);
		initWidget();
	}

	/**
	 * Calls super.setContentView directly because this class's own setContentView overrides do
	 * nothing. Must run in the constructor, before any setter, or the cached views would still be
	 * null.
	 */
	private void initWidget(){
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.activity_public_dialog_box, null);
		tv_titel = (TextView) rootView.findViewById(R.id.public_dialog_box_textview_title);
		tv_message = (TextView) rootView.findViewById(R.id.public_dialog_box_textview_message);
		but_cancel = (Button) rootView.findViewById(R.id.public_dialog_box_button_cancel);
		but_confirm = (Button) rootView.findViewById(R.id.public_dialog_box_button_confirm);
		super.setContentView(rootView);
	}

	/**
	 * Left empty so the layout installed by initWidget stays in place; a layout passed here is
	 * silently ignored.
	 */
	@Override
	public void setContentView(int layoutResID) {

	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {

	}

	@Override
	public void setContentView(View view) {
	}

	public void setTitle(String title){
		tv_titel.setText(title);
	}
	public void setMessage(String message){
		tv_message.setText(message);
	}
	public void setConfirmText(String text){
		but_confirm.setText(text);
	}
	public void setCancelText(String text){
		but_cancel.setText(text);
	}

	/**
	 * Only attaches the handler. Clicking a plain Button does not close the dialog, so the
	 * listener must call dismiss itself if the dialog should close.
	 */
	public void setOnConfirmListener(android.view.View.OnClickListener listener){
		but_confirm.setOnClickListener(listener);
	}
	/**
	 * This overloads Dialog's own setOnCancelListener, because the parameter is a View click
	 * listener rather than a DialogInterface one. The back-key cancel listener of the dialog is
	 * left untouched. It also forces the cancel button visible, whatever visibility it had before.
	 */
	public void setOnCancelListener(android.view.View.OnClickListener listener){
		but_cancel.setVisibility(android.view.View.VISIBLE);
		but_cancel.setOnClickListener(listener);
	}

}
