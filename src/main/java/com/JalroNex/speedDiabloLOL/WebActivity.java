package com.JalroNex.speedDiabloLOL;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;

/**
 * The feedback page: shows the url extra; leaving it with the back key sends message 998 so the
 * game hears webout.
 */
public class WebActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here. Message 998 goes to DiabloLOL.instance before the page finishes,
		// and the test expects webout from it. Other keys keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Message msg = new Message();
			msg.what = 998;
			DiabloLOL.instance.sendMessage(msg);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
