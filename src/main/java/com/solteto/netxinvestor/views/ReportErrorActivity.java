package com.solteto.netxinvestor.views;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the message of a fatal error, passed in the ERROR_MESSAGE extra.
 */
public class ReportErrorActivity extends Activity {

	public TextView messageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messageView = new TextView(this);
		messageView.setText(getIntent().getStringExtra("ERROR_MESSAGE"));
		setContentView(messageView);
	}
}
