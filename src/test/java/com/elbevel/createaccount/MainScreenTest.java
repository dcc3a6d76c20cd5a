package com.elbevel.createaccount;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

import com.elbevel.createaccount.ui.MainActivity;

public class MainScreenTest extends AppTest {

	@Test
	public void showsTheManifestVersion() throws Exception {
		MainActivity main = launch(MainActivity.class);
		String versionName = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
		assertEquals("V" + versionName, ((TextView) main.findViewById(R.id.tv_ma_version)).getText().toString());
	}
}
