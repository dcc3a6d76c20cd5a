package com.elbevel.createaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import com.elbevel.createaccount.bussinesscenter.BussinessCenter;
import com.elbevel.createaccount.utils.OCRUtil;
import com.elbevel.createaccount.utils.PublicData;
import com.elbevel.createaccount.utils.UpLoadImg;
import com.elbevel.createaccount.view.ShowDialog;

/**
 * Base of the app's tests: a fresh backend stand-in for each test with the app's HTTP and
 * Picasso's image requests pointed at it, the app's shared static state reset, and the parts of
 * the system (network, storage, gallery, camera) a test plays.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected BackendServer server;
	private HttpServer fixedReply;
	private static final List<String> gallery = new ArrayList<String>();

	@Before
	public void startBackend() throws Exception {
		server = BackendServer.start("stubs/data/backend.json", 0);
		server.pointRequestsHere();
		PublicData.CID = "";
		PublicData.messageCode = "";
		PublicData.phone = "";
		PublicData.PaperType = "";
		PublicData.userId = "";
		PublicData.userName = "";
		PublicData.joinMemId = "";
		PublicData.maps.clear();
		PublicData.IDPath_map.clear();
		PublicData.IDPath_maps.clear();
		PublicData.IDandBank_Path_maps.clear();
		PublicData.LicensePath_map.clear();
		PublicData.LicensePath_maps.clear();
		PublicData.photoPath_maps.clear();
		PublicData.mListCityId.clear();
		OCRUtil.map.clear();
		OCRUtil.paper.clear();
		UpLoadImg.i_over = 0;
		ShowDialog.list.clear();
		BussinessCenter.sessionItem = null;
		gallery.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(ConnectivityManager.TYPE_WIFI, 0);
		ShadowContentResolver.registerProviderInternal("media", new Gallery());
	}

	@After
	public void stopBackend() {
		server.stop();
		if (fixedReply != null) {
			fixedReply.stop(0);
		}
		System.clearProperty("app.server");
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** From now on every request of the app gets this body, as a server with a broken reply would answer. */
	protected void serverAnswers(final String body) throws Exception {
		fixedReply = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fixedReply.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] data = body.getBytes("UTF-8");
				ex.sendResponseHeaders(200, data.length);
				OutputStream out = ex.getResponseBody();
				out.write(data);
				out.close();
			}
		});
		fixedReply.start();
		System.setProperty("app.server", "http://127.0.0.1:" + fixedReply.getAddress().getPort());
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static <T extends Activity> T launch(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, as answers come from other threads. */
	protected static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the next screen the activity starts and returns its intent. */
	protected static Intent nextStarted(final Activity activity) {
		final ShadowActivity shadow = shadowOf(activity);
		waitFor("a started screen", new Callable<Boolean>() {
			public Boolean call() {
				return shadow.peekNextStartedActivity() != null;
			}
		});
		return shadow.getNextStartedActivity();
	}

	/** Asserts that the activity starts the given screen next, and starts it as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent intent = nextStarted(from);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return launch(screen, intent);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(final String text) {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(toast());
			}
		});
	}

	protected static void network(int type, int subtype) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, subtype, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(info);
	}

	/** Plays the system's connectivity broadcast, which screens wait for before loading. */
	@SuppressWarnings("deprecation")
	protected static void connectivityChanged() {
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an item of the list dialog that ShowDialog shows. */
	protected static void choose(String item) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.lv_list);
		list.getOnItemClickListener().onItemClick(list, null, ShowDialog.list.indexOf(item), 0);
	}

	/** Taps a view of the latest dialog, such as the picture source dialog. */
	protected static void tapInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	protected static File image(String name) throws Exception {
		File file = new File(app().getCacheDir(), name);
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** Plays the gallery: answers the screen's pick request with the image. */
	protected static void pickImage(Activity activity, File image) {
		ShadowActivity.IntentForResult request = answered(activity);
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		gallery.add(image.getPath());
		Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				gallery.size());
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().setData(picked));
	}

	/** Plays the camera: writes a picture where the screen asked for it and answers OK. */
	protected static void takePhoto(Activity activity) throws Exception {
		ShadowActivity.IntentForResult request = answered(activity);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		Uri out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg",
				new File(out.getPath()));
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Taps a view and runs what the tap posted. */
	protected static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view and asserts the toast it shows. */
	protected static void refused(Activity activity, int id, String toast) {
		ShadowToast.reset();
		tap(activity, id);
		assertEquals(toast, toast());
	}

	/** Takes the request that the system answers off both lists of started screens. */
	private static ShadowActivity.IntentForResult answered(Activity activity) {
		shadowOf(activity).getNextStartedActivity();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** The media store's images, as the gallery's content provider answers for a picked one. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { gallery.get((int) ContentUris.parseId(uri) - 1) });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
