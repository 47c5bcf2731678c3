/*
 * Base for the job tests: it starts BackendServer before each test, runs AsyncTask background work
 * at once, and offers helpers that open screens, type, click and follow started intents. Clicks
 * idle the main looper afterwards, so posted results, toasts and dialogs are in place before the
 * next check.
 */
package com.telrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telrenex.ksb.R;

import com.util.IdCreater;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/**
 * The host of the job tests: the backend stand-in runs, AsyncTasks run their background work as
 * they are started, and screens are opened and used as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void startHost() throws IOException {
		BackendServer.start();
		// With Runnable::run as executor, doInBackground runs synchronously inside execute;
		// onPostExecute is still posted to the main looper and runs on the next idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling lets queued work run, such as an AsyncTask's onPostExecute and the toast it
		// shows.
		idle();
	}

	protected static void clickItem(AdapterView<?> list, int position) {
		// The row must be laid out and visible, since getChildAt is indexed from the first visible
		// row; the position also serves as the id, matching adapters whose getItemId returns the
		// position.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		idle();
	}

	/** Picks an item of the pop-up list that an SMSpinner opens. */
	protected static void pick(View spinner, int position) {
		spinner.performClick();
		// Assumes the click opened a PopupWindow whose content is a ListView.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		clickItem((ListView) popup.getContentView(), position);
	}

	protected static <T extends Activity> T open(Class<T> screen) {
		// setup drives create, start and resume, so the screen is fully shown when returned.
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Opens the screen that the activity started last, checking that it is the expected one. */
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		// Takes the intent off the queue, so a second call sees only later starts.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Logs in through the login screen; returns it, with the main menu started when it succeeded. */
	protected static LoginActivity login(String name, String pass) {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.text_name, name);
		type(login, R.id.text_password, pass);
		click(login, R.id.btn_login);
		return login;
	}

	/** Calls the backend as the app does: form fields, md5 over the values in the given order. */
	protected static String call(String page, String... keyValues) throws Exception {
		Map<String, String> params = new HashMap<>();
		StringBuilder signed = new StringBuilder();
		// keyValues alternate key and value, and the signature joins the values only, in argument
		// order, so call(p, "name", "a", "pass", "b") signs "ab"; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
			signed.append(keyValues[i + 1]);
		}
		params.put("md5", IdCreater.crypt16(signed.toString()));
		return HttpSubmitHelper.post("https://m.pay.example/app/" + page, params, "utf-8");
	}

	protected static String newAccount() throws Exception {
		// Registers straight through the backend page, bypassing the screens, with password pw1
		// for later logins.
		String phone = "138" + String.format("%08d", new Random().nextInt(100_000_000));
		call("regSave1.asp", "name", phone, "fname", "赵六", "pass", "pw1", "no", "110101199001010011", "qq", "1",
				"bank1", "招商银行", "branches1", "b", "subbranch1", "s", "bankCard1", "6225880100001111", "province1", "广东",
				"city1", "深圳", "snumber", "SN8003");
		return phone;
	}

	protected static MainActivity loginDemo() {
		return next(login(BackendServer.DEMO_NAME, BackendServer.DEMO_PASS), MainActivity.class);
	}
}
