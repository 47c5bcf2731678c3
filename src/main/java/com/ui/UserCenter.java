/*
 * Shows a titled screen that hosts Fragment3 in text_user_center. The fragment is added only on
 * first creation: after recreation the fragment manager restores it, and another add would stack a
 * second copy.
 */
package com.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.telrenex.ksb.R;

/**
 * 用户中心：显示 Fragment3 的银行卡信息。
 */
public class UserCenter extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center);
		((TextView) findViewById(R.id.tv_title)).setText("用户中心");
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.text_user_center, new Fragment3()).commit();
		}
	}

	public void back(View view) {
		finish();
	}
}
