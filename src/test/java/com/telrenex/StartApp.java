/*
 * Prints the launch screen's visible text, so the app's first screen can be read as text without a
 * device.
 */
package com.telrenex;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/**
 * The start: starts the backend stand-in, launches the launcher activity in Robolectric, as a
 * device would, and prints what the screen shows. Run by the README's start command; the test suite's pattern leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer.start();
		// Runs every AsyncTask on the calling thread, so work started while the screen opens has
		// finished before it is printed.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		print(activity.getWindow().getDecorView());
		// Only a toast that is still the latest at print time is shown.
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Walks the view tree depth first; an invisible view hides its whole subtree, and views that
	 * are neither text nor groups print nothing.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Prefers the text; an empty field shows its hint in brackets, or an empty string if
			// it has no hint.
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() == null ? "" : "[" + text.getHint() + "]";
			System.out.println(view.getClass().getSimpleName() + ": " + shown);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
