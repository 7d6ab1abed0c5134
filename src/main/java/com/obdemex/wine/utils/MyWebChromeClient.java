/*
 * Drives a progress bar while a WebView loads a page. Each progress callback looks up the bar by
 * R.id.pb in the given activity. It shows and updates the bar below 100, and at 100 it plays an
 * animation and hides the bar.
 */
package com.obdemex.wine.utils;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.obdemex.tea.android.activity.R;

public class MyWebChromeClient extends WebChromeClient {
	private ProgressBar pb;
	private Activity activity;
	private Animation animation;

	public MyWebChromeClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// The bar is looked up on every callback, so the activity layout must contain R.id.pb. If
		// it does not, findViewById returns null and the next line throws.
		pb = (ProgressBar) activity.findViewById(R.id.pb);
		pb.setMax(100);
		// For example, 40 makes the bar visible and sets it to 40. A later 100 sets it full,
		// starts the fade animation and hides it.
		if (newProgress < 100) {
			if (pb.getVisibility() == View.GONE) {
				pb.setVisibility(View.VISIBLE);
			}
			pb.setProgress(newProgress);
		} else {
			pb.setProgress(100);
			// 这儿是增加加载完成后动画，使进度条消失
			animation = AnimationUtils.loadAnimation(activity, R.anim.webview_progress_animation);
			pb.startAnimation(animation);
			pb.setVisibility(View.INVISIBLE);
			pb.setVisibility(View.GONE);
		}
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		// Only delegates. The title is not used here.
		super.onReceivedTitle(view, title);
	}
}
