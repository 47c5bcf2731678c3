/*
 * Checks, without the AppTestBase host, that the login screen refuses an empty name or password
 * with a toast and starts no screen.
 */
package com.telrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.Button;

import com.telrenex.ksb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void emptyNameOrPasswordIsRefused() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.text_name));
		assertNotNull(activity.findViewById(R.id.text_password));
		Button login = activity.findViewById(R.id.btn_login);

		// Resetting before each click makes the latest toast the one this click produced.
		ShadowToast.reset();
		login.performClick();
		assertEquals("用户名或密码不能为空！", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// A name with an empty password must be refused the same way.
		activity.<android.widget.EditText>findViewById(R.id.text_name).setText("13800000000");
		login.performClick();
		assertEquals("用户名或密码不能为空！", ShadowToast.getTextOfLatestToast());
		assertNull(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
	}
}
