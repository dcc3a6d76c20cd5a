/*
 * Host stand-in: starts the app the way a launcher does, under Robolectric (this machine has no
 * device). It starts the backend stand-in on a free loopback port, points the app's HTTP stand-in
 * at it (system property app.server) and Picasso's image requests too (http.proxyHost and
 * http.proxyPort), resolves the launcher's ACTION_MAIN / CATEGORY_LAUNCHER intent from the
 * manifest, launches that activity and prints what the first screen shows.
 * Run by the README's start command; left out of the test run.
 */
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start("stubs/data/backend.json", 0);
		server.pointRequestsHere();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launch, 0);
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		System.out.println("backend stand-in at " + server.url());
		System.out.println("started " + info.activityInfo.name + ", the screen shows:");
		print(activity.getWindow().getDecorView());
		server.stop();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
