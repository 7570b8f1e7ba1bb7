package com.bradalin.global;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest
{
	private ActivityController<UnityPlayerActivity> controller;
	private UnityPlayerActivity activity;

	@Before public void launch()
	{
		controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		activity = controller.get();
	}

	// The first word of each call that reached the UnityPlayer stand-in.
	private static List<String> playerCalls()
	{
		// Robolectric clears ShadowLog between tests, so only this test's calls appear; for
		// example, the line windowFocusChanged true becomes windowFocusChanged.
		return ShadowLog.getLogsForTag("UnityPlayer").stream().map(log -> log.msg.split(" ")[0]).collect(Collectors.toList());
	}

	// The texts sent to the game's _GameApplication object for the given method.
	private static List<String> sent(String method)
	{
		// The trailing space makes the method name match whole, and the rest of the line, even if
		// empty, is the text: a line ending OnConnectDetail 87/MOBILE/3 yields 87/MOBILE/3.
		String prefix = "UnitySendMessage _GameApplication " + method + " ";
		return ShadowLog.getLogsForTag("UnityPlayer").stream().filter(log -> log.msg.startsWith(prefix))
				.map(log -> log.msg.substring(prefix.length())).collect(Collectors.toList());
	}

	private static Bitmap decode(File file) throws Exception
	{
		// The stream is closed after decoding; a file that is not an image decodes to null.
		try (FileInputStream in = new FileInputStream(file)) { return BitmapFactory.decodeStream(in); }
	}

	@Test public void hostsTheEngineThroughItsLifecycle()
	{
		// The player view is expected as the first child of the window's content frame, focused
		// and immersive with the navigation bar hidden.
		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content instanceof UnityPlayer);
		assertTrue(content.hasFocus());
		assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, content.getSystemUiVisibility());
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));

		// The logged calls must match the order of the calls below, after the start and resume
		// that setup produced.
		controller.windowFocusChanged(true);
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		// Three memory callbacks but only two lowMemory entries are expected, so one of them must
		// not reach the engine.
		activity.onLowMemory();
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
		controller.pause().stop().destroy();
		assertEquals(List.of("start", "resume", "windowFocusChanged", "configurationChanged", "lowMemory", "lowMemory",
				"pause", "stop", "destroy"), playerCalls());
	}

	@Test public void passesInputToTheEngine()
	{
		// Each of the five events (a key down and up, a multi-character key event, a touch and a
		// mouse hover) must be taken and logged as one injectEvent.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0)));
		assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
		MotionEvent hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 10, 10, 0);
		// The mouse source makes the hover a pointer event, the kind that generic-motion dispatch
		// carries.
		hover.setSource(InputDevice.SOURCE_MOUSE);
		assertTrue(activity.dispatchGenericMotionEvent(hover));
		assertEquals(5, playerCalls().stream().filter("injectEvent"::equals).count());
	}

	@Test public void joinsThePackageInfoFromTheManifest()
	{
		assertEquals("android/bradalin/official", activity.getPackageInfo());
	}

	@Test public void reportsTheConnectionDetail()
	{
		// The sticky broadcast must come first, since each report's leading field is this battery
		// level of 87.
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 87));
		// Mobile, Robolectric's default: reported on the first signal-strength update, once.
		activity.GetConnectDetail();
		// On mobile, GetConnectDetail sends nothing until the modem reports a signal strength.
		assertEquals(List.of(), sent("OnConnectDetail"));
		ShadowTelephonyManager modem = shadowOf(activity.getSystemService(TelephonyManager.class));
		// Two updates yield a single report, so only the first, at -75, counts, and it gives level
		// 3.
		for (int rssi : new int[] {-75, -105})
			modem.setSignalStrength(SignalStrengthBuilder.newBuilder()
					.setCellSignalStrengths(List.of(CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build())).build());
		assertEquals(List.of("87/MOBILE/3"), sent("OnConnectDetail"));

		// Wi-Fi with the percent level at 0.5 is expected to report level 2; with no active
		// network the report is NONE with level 0.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		shadowOf(activity.getApplicationContext().getSystemService(WifiManager.class)).setConnectionInfo(
				new WifiInfo.Builder().setBssid("02:00:00:00:00:01").build());
		ShadowWifiManager.setSignalLevelInPercent(0.5f); // Robolectric's calculateSignalLevel answers from this
		activity.GetConnectDetail();
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		activity.GetConnectDetail();
		assertEquals(List.of("87/MOBILE/3", "87/WIFI/2", "87/NONE/0"), sent("OnConnectDetail"));
	}

	@Test public void copiesTextToTheClipboardOnTheMainLooper() throws Exception
	{
		ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
		// The empty string checks that an empty text still replaces the clip rather than being
		// skipped.
		for (String text : new String[] {"hello", ""})
		{
			activity.copyTextToClipboard(text);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		}
	}

	@Test public void vibratesThePatternOnce()
	{
		activity.Shark();
		ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
		assertTrue(vibrator.isVibrating());
		// Android reads the pattern as alternating off and on times; a repeat of -1 plays it once.
		assertArrayEquals(new long[] {100, 10, 100, 1000}, vibrator.getPattern());
		assertEquals(-1, vibrator.getRepeat());
	}

	@Test public void picksCropsAndSendsAPhotoUnlessThePickIsCancelled() throws Exception
	{
		// Red in the centred 800x800 square, green outside it.
		Bitmap picture = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
		// The red square starts at x = 200, which is (1200 - 800) / 2, so a centred 1:1 crop takes
		// exactly the red part.
		picture.eraseColor(Color.GREEN);
		int[] red = new int[800 * 800];
		Arrays.fill(red, Color.RED);
		picture.setPixels(red, 0, 800, 200, 0, 800, 800);
		File file = new File(activity.getCacheDir(), "picture.png");
		try (FileOutputStream out = new FileOutputStream(file)) { picture.compress(Bitmap.CompressFormat.PNG, 100, out); }

		ShadowActivity shadow = shadowOf(activity);
		activity.PickPhoto("avatar");
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(1, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		assertEquals("image/*", pick.intent.getType());
		// Returning a file Uri as the picked picture makes the activity start the cropper with
		// request code 203, the stub's CROP_IMAGE_ACTIVITY_REQUEST_CODE.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals(203, crop.requestCode);
		// Building the crop stub runs its whole crop in onCreate; its result is then handed back
		// by hand.
		Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		List<String> paths = sent("OnMakePhotoDone");
		assertEquals(1, paths.size());
		File saved = new File(paths.get(0));
		// The saved file lies in the files directory's tmp folder, not the cropper's cache, so the
		// activity writes its own copy.
		assertEquals(new File(activity.getFilesDir(), "tmp"), saved.getParentFile());
		Bitmap jpeg = decode(saved);
		// An 800x800 crop scaled to fit 512 shrinks by 0.64 to 512x512.
		assertEquals(512, jpeg.getWidth());
		assertEquals(512, jpeg.getHeight());
		// Columns 4 and 507 sit just inside both edges; staying red there shows no green border
		// was kept, with loose bounds for JPEG loss.
		for (int x : new int[] {4, 507})
			assertTrue(Color.red(jpeg.getPixel(x, 256)) > 200 && Color.green(jpeg.getPixel(x, 256)) < 60);

		activity.PickPhoto("avatar");
		// A cancelled pick must start no crop and send no second path.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
		assertNull(shadow.getNextStartedActivityForResult());
		assertEquals(1, sent("OnMakePhotoDone").size());
	}

	@Test public void savesAndSendsAReturnedBitmap() throws Exception
	{
		// Request 2 with a bitmap in the data extra is expected to be saved and sent without any
		// crop.
		activity.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		File saved = new File(sent("OnMakePhotoDone").get(0));
		assertEquals(new File(activity.getFilesDir(), "tmp"), saved.getParentFile());
		assertEquals(64, decode(saved).getWidth());
	}
}
