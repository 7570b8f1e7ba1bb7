/*
 * Hosts a UnityPlayer as the activity's entire content view, forwards lifecycle, focus,
 * configuration, memory and input events to it, and reapplies immersive full-screen flags after
 * most of them. Public helpers report results to the Unity object "_GameApplication" through
 * UnitySendMessage. A photo request goes from DoPickPhoto through onActivityResult and the crop
 * activity to a JPEG file, whose path is sent back. GetConnectDetail sends a
 * battery/network/signal string, and its fields are shared with a signal-strength callback that
 * may run later.
 */
package com.bradalin.global;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UnityPlayerActivity extends Activity
{
	/**
	 * Last bitmap taken from an Intent's "data" extra; it keeps its old value when a later Intent
	 * has no extras.
	 */
	Bitmap mBitmap;
	private static String resUrl;	
	/**
	 * Signal level reported by GetConnectDetail: 0 to 4 for Wi-Fi, level minus one for mobile, and
	 * 0 when not connected.
	 */
	private int Networkstrength;
	/**
	 * Set in onCreate, so methods that use it must not run before the activity is created.
	 */
	private Context mContext ;
	private static final int SDK_COPY_FLAG = 3;
	public static Uri tempUriFromSource;
	public static File tempFileFromSource;
	public static ClipboardManager clipboard;
	private String NetworkType;
	private int rawLevel;
	Uri	corpUri;
	
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_COPY_FLAG:
				clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("data", (String)msg.obj);
				clipboard.setPrimaryClip(clip);
				
				break;
			
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.e("onActivityResult ", "onActivityResult:" + requestCode + " " + resultCode + " " + data);
		if (data == null)
			return;
		Log.d("onActivityResult", "data is not null");
		switch (requestCode) {
		
		// Result of the gallery pick started by DoPickPhoto: the chosen image goes to the crop
		// activity, fixed to a 1:1 aspect and fitted within 512x512.
		case 1:
			if (resultCode != RESULT_OK) {
				return;
			}
			try {
				CropImage.activity(data.getData())
				.setAspectRatio(1, 1)
				.setRequestedSize(512, 512, CropImageView.RequestSizeOptions.RESIZE_FIT)
				.start(this);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Takes a bitmap from the result's "data" extra rather than from a URI.
		case 2:
			if (data != null) {
				try {
					setImageToView(data);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		// The cropped image is loaded from its URI and written out as a file; failures are only
		// logged, so Unity then gets no callback.
		case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE: // Crop Activity
			try {
				CropImage.ActivityResult result = CropImage.getActivityResult(data);
				Uri resultUri = result.getUri();
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
				setImageToView(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		
		}
		// Reached only when data is non-null, since the null case returns above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void setImageToView(Bitmap bitmap) {
		try {
			// Files go into a "tmp" folder under internal app storage; createTempFile adds a
			// unique suffix, so earlier files are not overwritten.
			File path = new File(mContext.getFilesDir().getPath() + "/tmp");

			if (!path.exists())
				path.mkdir();
			File file = File.createTempFile("avatar_tmp", ".jpg", path);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			try {
				// JPEG at quality 90; the stream is closed in finally even if compression throws.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
				bos.flush();
			} finally {
				bos.close();
			}

			// Sends the absolute file path only after the file is fully written and closed.
			UnityPlayer.UnitySendMessage("_GameApplication", "OnMakePhotoDone", file.getPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void setImageToView(Intent data) throws IOException {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// When extras are absent, mBitmap is not reset, so the previous bitmap is saved again.
			mBitmap = extras.getParcelable("data");
		}
		setImageToView(mBitmap);
	}

	public void copyTextToClipboard(String clipString) throws Exception {
		Log.d("copyTextToClipboard", clipString);
		// The text is passed through mHandler instead of touching the clipboard directly, which
		// moves the work onto the handler's thread.
		Message msg = new Message();
		msg.what = SDK_COPY_FLAG;
		msg.obj = clipString;
		mHandler.sendMessage(msg);
	}
	
	
	public void Shark()
	{
		mVibrator = (Vibrator)this.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		// Pattern entries alternate off and on: wait 100 ms, vibrate 10 ms, wait 100 ms, vibrate
		// 1000 ms; -1 plays it once with no repeat.
		mVibrator.vibrate(new long[]{100,10,100,1000},-1);
	}
	
	public void PickPhoto(String picUrl)
	{
		// Stored in a static field; the pick flow below does not read it.
		resUrl = picUrl;
		DoPickPhoto();
	}
	
	public void DoPickPhoto()
	{
		Intent intent = new Intent(Intent.ACTION_PICK);

		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

		// Request code 1 routes the result to the first case of onActivityResult.
		startActivityForResult(intent, 1);
		
	}
	
	public void GetConnectDetail()
	{
		// Reset so Wi-Fi without a BSSID and the no-network case report strength 0.
		Networkstrength = 0;
		NetworkType = checkNetworkType(this);
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// A null receiver returns the last sticky battery broadcast without registering anything;
		// the level is used as reported, not divided by EXTRA_SCALE.
		Intent batteryStatus = mContext.registerReceiver(null, ifilter);
		rawLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		
		if(NetworkType == TYPE_WIFI)
		{
			WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if(wifiInfo.getBSSID() != null)
			{
				// Maps RSSI into five buckets, 0 to 4; for example, "80/WIFI/3" is sent at 80
				// battery and level 3.
				Networkstrength = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
			}
			String result = String.valueOf(rawLevel) + "/"+NetworkType+"/"+String.valueOf(Networkstrength);
			Log.d("GetConnectDetail result = ", result);
			UnityPlayer.UnitySendMessage("_GameApplication", "OnConnectDetail", result);	
		}
		else if(NetworkType == TYPE_MOBILE)
		{
			// Reporting for mobile is asynchronous: the message is sent from the callback, which
			// reads rawLevel and NetworkType when it fires, so a second GetConnectDetail call in
			// between changes what it reports.
			final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// Report once on the first signal strength update, then stop listening
			tm.listen(new PhoneStateListener() {
				@Override
				public void onSignalStrengthsChanged(SignalStrength signalStrength) {
					super.onSignalStrengthsChanged(signalStrength);
					// getLevel gives 0 to 4, so this sends -1 to 3; level 0 becomes -1.
					Networkstrength = signalStrength.getLevel() - 1;
					String result = String.valueOf(rawLevel) + "/"+NetworkType+"/"+String.valueOf(Networkstrength);
					Log.d("GetConnectDetail result = ", result);
					UnityPlayer.UnitySendMessage("_GameApplication", "OnConnectDetail", result);	
				    tm.listen(this, PhoneStateListener.LISTEN_NONE);
				}
			}, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
		else
		{
			// Covers TYPE_NET_WORK_DISABLED, so the message is sent immediately with strength 0.
			String result = String.valueOf(rawLevel) + "/"+NetworkType+"/"+String.valueOf(Networkstrength);
			Log.d("GetConnectDetail result = ", result);
			UnityPlayer.UnitySendMessage("_GameApplication", "OnConnectDetail", result);	
		}
		
	}
	
	public static final String TYPE_WIFI = "WIFI";
	public static final String TYPE_MOBILE = "MOBILE";
	public static final String TYPE_NET_WORK_DISABLED = "NONE";
	/**
	 * Returns one of the three constants above; the same instances are returned, so callers can
	 * compare them by reference.
	 */
	public static String checkNetworkType(Context context)
	{
		try
		{
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable())
			{
				int nType = networkInfo.getType();
				if (nType == ConnectivityManager.TYPE_WIFI)
				{
					//wifi net
					return TYPE_WIFI;
				}
				else if (nType == ConnectivityManager.TYPE_MOBILE)
				{
					//mobile net
					return TYPE_MOBILE;
				}
			}
			else
			{
				//no net
				return TYPE_NET_WORK_DISABLED;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// Reached for an active network that is neither Wi-Fi nor mobile, and after any exception.
		return TYPE_NET_WORK_DISABLED;
	}

	private Vibrator mVibrator;
	protected UnityPlayer mUnityPlayer;
	// Setup activity layout
	@Override protected void onCreate (Bundle savedInstanceState)
	{
		// Window features must be requested before content is added, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mContext = this;
		
		// Opaque 32-bit pixel format for the window surface that the Unity view draws into.
		getWindow().setFormat(PixelFormat.RGBX_8888);

		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		mUnityPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}
	
	/**
	 * Reads the "platform", "promoter" and "channel" manifest meta-data keys and joins them with
	 * "/"; a missing key becomes empty, so only "promoter" set to "x" yields "/x/".
	 */
	public String getPackageInfo()
	{
		try 
		{
			PackageManager packageManager = this.getPackageManager();   
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);  
			String platformCode = applicationInfo.metaData.get("platform")==null?"":applicationInfo.metaData.get("platform").toString();
			Log.d("platform", platformCode);
			String promoter = applicationInfo.metaData.get("promoter")==null?"":applicationInfo.metaData.get("promoter").toString();
			Log.d("promoter", promoter);
			String channel = applicationInfo.metaData.get("channel")==null?"":applicationInfo.metaData.get("channel").toString();
			Log.d("channel", channel);
			String code = platformCode + "/" + promoter + "/" + channel;
			Log.d("code", code);
			return code;
		} 
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}   
		// Reached only when the package lookup fails.
		return "";
	}
	
	// Quit Unity
	@Override protected void onDestroy ()
	{
		mUnityPlayer.destroy();
		super.onDestroy();
	}

	// Pause Unity
	@Override protected void onPause()
	{
		super.onPause();
		mUnityPlayer.pause();
		mUnityPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	// Resume Unity
	@Override protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
		mUnityPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	// Notify Unity of the configuration change.
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
		mUnityPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	// Notify Unity of the focus change.
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
		mUnityPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	// Force event injection of multiple-type key events by overriding dispatchKeyEvent().
	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Multiple-character key events are not delivered through onKeyDown, so they are injected
		// here.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override public boolean onKeyUp     (int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onKeyDown   (int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onTouchEvent        (MotionEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
	
	@Override protected void onStart()
	{
		super.onStart();
		mUnityPlayer.start();
		mUnityPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}
	
	@Override protected void onStop()
	{
		super.onStop();
		mUnityPlayer.stop();
		mUnityPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}
	
	// Low Memory Unity
	@Override public void onLowMemory()
	{
		super.onLowMemory();
		mUnityPlayer.lowMemory();
		mUnityPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}
	
	// Trim Memory Unity
	@Override public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// Only the critical level while running is forwarded; lower trim levels are passed only to
		// the superclass.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL)
		{
			mUnityPlayer.lowMemory();
		}
	}
}
