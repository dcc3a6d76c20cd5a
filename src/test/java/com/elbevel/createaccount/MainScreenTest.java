/*
 * Robolectric tests of the app's entry screen: its version label, the screens its three buttons
 * start, and what it does when started with FLAG_ACTIVITY_BROUGHT_TO_FRONT. The last test pins a
 * lifecycle rule: a brought-to-front instance finishes during create and leaves the applyInfo,
 * userData and companyData preference stores alone, while destroying a normally started instance
 * empties all three.
 */
package com.elbevel.createaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.elbevel.createaccount.ui.ActivitySelectCompany;
import com.elbevel.createaccount.ui.LoginActivity;
import com.elbevel.createaccount.ui.MainActivity;
import com.elbevel.createaccount.ui.QualificationActivity;

public class MainScreenTest extends AppTest {

	@Test
	public void showsTheManifestVersion() throws Exception {
		MainActivity main = launch(MainActivity.class);
		String versionName = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
		// The label is the manifest versionName with a V prefix, so a versionName of 1.2 must show
		// as V1.2.
		assertEquals("V" + versionName, ((TextView) main.findViewById(R.id.tv_ma_version)).getText().toString());
	}

	@Test
	public void buttonsOpenTheirScreens() {
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.ma_rl_select_metals).performClick();
		assertEquals(ActivitySelectCompany.class.getName(), nextStarted(main).getComponent().getClassName());
		main.findViewById(R.id.tt_into_mycenter).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		main.findViewById(R.id.ma_rl_select_join).performClick();
		assertEquals(QualificationActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void closesWhenBroughtToFrontAndClearsApplicationDataOnDestroy() {
		String[] stores = { "applyInfo", "userData", "companyData" };
		for (String store : stores) {
			prefs(store).edit().putString("name", "张三").commit();
		}
		ActivityController<MainActivity> front = Robolectric.buildActivity(MainActivity.class,
				new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).create();
		assertTrue(front.get().isFinishing());
		// A missing version label shows that the layout was never set before the screen finished.
		assertNull(front.get().findViewById(R.id.tv_ma_version));
		front.destroy();
		for (String store : stores) {
			assertEquals(store, "张三", prefs(store).getString("name", null));
		}
		// Only this full lifecycle of a normally started instance must empty all three stores.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		for (String store : stores) {
			assertTrue(store, prefs(store).getAll().isEmpty());
		}
	}

	private static SharedPreferences prefs(String name) {
		return app().getSharedPreferences(name, 0);
	}
}
