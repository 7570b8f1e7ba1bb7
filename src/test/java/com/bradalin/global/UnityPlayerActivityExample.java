/*
 * Runs one scripted session of UnityPlayerActivity and prints what comes of it rather than
 * asserting anything. Five system properties feed it: battery and rssi become device state, text
 * is copied, url is passed to PickPhoto, and photo is the file handed back as the picked picture.
 * The battery broadcast comes before GetConnectDetail and the signal update after it. The photo
 * flow then runs the pick result, the crop activity and the crop result before the saved JPEGs are
 * listed.
 */
package com.bradalin.global;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/**
 * The start: launches UnityPlayerActivity under Robolectric, plays the game's scripts and the
 * device, and prints every log line, the UnityPlayer stand-in's among them. Run it as the README says:
 * mvn -q test -Dtest=UnityPlayerActivityExample -Dbattery=87 -Drssi=-75 -Dtext=hello -Durl=avatar -Dphoto=picture.jpg
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityExample
{
	@Test public void run() throws Exception
	{
		ShadowLog.stream = System.out;
		ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		UnityPlayerActivity activity = controller.get();

		System.out.println("getPackageInfo() = " + activity.getPackageInfo());

		// The device: the sticky battery broadcast, then the modem's first signal-strength update.
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(System.getProperty("battery"))));
		activity.GetConnectDetail();
		// Battery and rssi go through Integer.parseInt, so each must be set as a property, or a
		// NumberFormatException ends the run.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(
				SignalStrengthBuilder.newBuilder().setCellSignalStrengths(List.of(CellSignalStrengthGsmBuilder.newBuilder()
						.setRssi(Integer.parseInt(System.getProperty("rssi"))).build())).build());

		activity.copyTextToClipboard(System.getProperty("text"));
		// Runs the queued main-looper tasks so the copy has happened before the clipboard is read.
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		System.out.println("clipboard = " + clipboard.getPrimaryClip().getItemAt(0).getText());

		activity.Shark();
		System.out.println("vibrating = " + shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		// The gallery hands back the picture; the crop activity runs and its result goes back too.
		activity.PickPhoto(System.getProperty("url"));
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		// A relative photo path resolves against the working directory; the crop stub reads it
		// back through the ContentResolver.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(System.getProperty("photo")))));
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		// Building the crop activity with the started intent runs its onCreate, which crops, sets
		// its result and finishes.
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		// listFiles gives null when the tmp directory was never made, so a failed save ends the
		// run here.
		for (File saved : new File(activity.getFilesDir(), "tmp").listFiles())
		{
			Bitmap jpeg = BitmapFactory.decodeStream(new FileInputStream(saved));
			System.out.println(saved + " is " + jpeg.getWidth() + "x" + jpeg.getHeight());
		}

		controller.pause().stop().destroy();
	}
}
