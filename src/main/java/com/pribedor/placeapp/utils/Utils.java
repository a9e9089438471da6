/*
 * Static helpers for the screens, some of which read or write shared state. getIntranetTextColor
 * and isShowCart read app configs through ConfigsDataHelper, and getCurrentLocation writes
 * Commons.currentLocation. The alarm methods all build their PendingIntent in getAlarmIntent, so a
 * later clear matches an earlier add by task id. The image helpers copy, stream and downscale
 * files in 8 KB chunks.
 */
package com.pribedor.placeapp.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Patterns;

import com.google.android.gms.maps.model.LatLng;
import com.pribedor.placeapp.controls.db.crm.TaskTableAdapter;
import com.pribedor.placeapp.objects.crm.Task;
import com.pribedor.placeapp.views.IStateListDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by every screen.
 */
public class Utils {

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as offline rather than throwing.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isEmpty(String s) {
		// Null and whitespace-only text both count as empty.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	public static float convertDpToPixel(float dp, Context context) {
		// Scales by densityDpi over the 160 dpi baseline: at 480 dpi, 10 dp gives 30 px.
		return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
	}

	/**
	 * Inverse of convertDpToPixel: at 480 dpi, 30 px gives 10 dp.
	 */
	public static float convertPixelsToDp(float px, Context context) {
		return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
	}

	public static float min(float... values) {
		// Starts at Float.MAX_VALUE, so a call with no values returns Float.MAX_VALUE.
		float min = Float.MAX_VALUE;
		for (float v : values) {
			min = Math.min(min, v);
		}
		return min;
	}

	// Button background: the colour, and a darker shade while pressed.
	public static Drawable generateStalistButton(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Lowers only the HSV value by 20%, keeping hue, saturation and alpha; a value of 1.0
		// becomes 0.8.
		hsv[2] *= 0.8f;
		return new IStateListDrawable(color, Color.HSVToColor(Color.alpha(color), hsv));
	}

	public static Drawable createRoundedConerDrawable(int color, int radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		return drawable;
	}

	// Text colour of intranet lists: the app's "color_text" config, black by default.
	public static int getIntranetTextColor(Context context) {
		String color = ConfigsDataHelper.getInstance(context).getConfig("color_text");
		try {
			// The config holds hex digits without the hash, so "#" is prefixed; a missing or empty
			// config, or one Color cannot parse, gives black.
			return color == null ? Color.BLACK : Color.parseColor("#" + color);
		} catch (IllegalArgumentException e) {
			return Color.BLACK;
		}
	}

	public static String removeAccent(String s) {
		// NFD splits letters from their accents, and the combining marks are then stripped, so "é"
		// becomes "e".
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	// Last fix of any enabled provider (the newest one); also kept in Commons.currentLocation.
	public static LatLng getCurrentLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			// getProviders(true) lists only enabled providers, and the fix with the newest
			// timestamp wins; without location permission the SecurityException leaves best null.
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			}
		} catch (SecurityException e) {
		}
		// When no provider has a fix, Commons.currentLocation keeps its previous value.
		if (best == null)
			return null;
		Commons.currentLocation = new LatLng(best.getLatitude(), best.getLongitude());
		return Commons.currentLocation;
	}

	// Great-circle distance; unit 'K' kilometres, 'N' nautical miles, else statute miles.
	public static double distance(double lat1, double lon1, double lat2, double lon2, char unit) {
		// Spherical law of cosines: dist is the cosine of the central angle between the two
		// points.
		double dist = Math.sin(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lon1 - lon2));
		// Math.min clamps rounding above 1, which would make acos return NaN for identical points;
		// degrees of arc times 60 give nautical miles, and times 1.1515 give statute miles.
		dist = Math.toDegrees(Math.acos(Math.min(1, dist))) * 60 * 1.1515;
		// 1.609344 km per statute mile, and 0.8684 turns statute miles into nautical miles; one
		// degree on the equator gives 60 × 1.1515 = 69.09 miles, or about 111.2 km.
		if (unit == 'K')
			dist *= 1.609344;
		else if (unit == 'N')
			dist *= 0.8684;
		return dist;
	}

	// File path behind a picked content URI, or null when it cannot be resolved.
	public static String getPathFromGallery(Context context, Uri uri) {
		if (uri == null)
			return null;
		// A file URI already carries the path.
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		String selection = null;
		String[] args = null;
		// From KitKat on, a document URI's id has the form type:id, such as "image:42"; only
		// primary external storage and media documents are resolved, and every other authority
		// gives null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if (split.length < 2)
				return null;
			if ("com.android.externalstorage.documents".equals(uri.getAuthority()))
				return "primary".equalsIgnoreCase(split[0]) ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
			if (!"com.android.providers.media.documents".equals(uri.getAuthority()))
				return null;
			// The id is looked up in the matching MediaStore table; any type other than image or
			// video goes to the audio table.
			uri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
					: "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
					: MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			selection = "_id=?";
			args = new String[] { split[1] };
		}
		Cursor cursor = null;
		try {
			// Reads the DATA column of the first row; for a plain content URI, selection and args
			// stay null. Any query failure is swallowed, and the method returns null.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, selection, args, null);
			if (cursor != null && cursor.moveToFirst())
				return cursor.getString(0);
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	// Copies a picked image into the app's pictures folder; the copy's path, or null when it cannot be read.
	public static String copyFromGallery(Context context, Uri uri) {
		File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// The name carries the current time to the second in a fixed US-locale pattern, so the
		// digits are never localised.
		File out = new File(folder, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
		InputStream in = null;
		OutputStream os = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			// A provider may return a null stream; that case returns null before any folder or
			// file is created.
			if (in == null)
				return null;
			if (folder != null)
				folder.mkdirs();
			os = new FileOutputStream(out);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0)
				os.write(buffer, 0, count);
			return out.getAbsolutePath();
		} catch (IOException e) {
			return null;
		} finally {
			// Each stream is closed in its own try, so a failure closing the input still lets the
			// output close.
			try { if (in != null) in.close(); } catch (IOException ignored) { }
			try { if (os != null) os.close(); } catch (IOException ignored) { }
		}
	}

	/**
	 * Streams the source into dest in 8 KB chunks, creating or truncating dest; the input opens
	 * first, so a missing source throws before dest is touched.
	 */
	public static void copyFileUsingFileStreams(File source, File dest) throws IOException {
		InputStream in = new FileInputStream(source);
		OutputStream out = null;
		try {
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
			if (out != null)
				out.close();
		}
	}

	// Downscales a photo in place so that its longer side is at most 1280 px.
	public static void resizeImage(Context context, File file) {
		resize(file, 1280);
	}

	// Tour photos travel inside SOAP messages, so they are kept smaller.
	public static void resizeTourneeImage(Context context, File file) {
		resize(file, 800);
	}

	/**
	 * Decodes only the bounds to get the size, then decodes with a power-of-two subsample, then
	 * scales exactly. The result is re-encoded as JPEG into a temp file, which replaces the
	 * original only when both compress and rename succeed.
	 */
	private static void resize(File file, int max) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		// An unreadable file leaves outWidth and outHeight at -1, so side stays under max and the
		// file is left alone.
		int side = Math.max(options.outWidth, options.outHeight);
		if (side <= max)
			return;
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Doubles the sample size while the halved side would still reach max, so the decoded
		// bitmap never drops below max: for side 5000 and max 1280, 5000/2 = 2500 passes and
		// 5000/4 = 1250 fails, so inSampleSize is 2.
		while (side / (options.inSampleSize * 2) >= max) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null)
			return;
		// Continuing that example, 1280/2500 = 0.512 brings the longer side to exactly 1280 while
		// keeping the aspect ratio.
		float scale = (float) max / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1)
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
		File tmp = new File(file.getPath() + ".tmp");
		OutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			// JPEG at quality 80; the stream is closed and nulled before the rename, so the
			// finally block does not close it again.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			out = null;
			if (ok && tmp.renameTo(file))
				return;
		} catch (IOException e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		// Reached on any failure: the temp file is removed and the original is kept.
		tmp.delete();
	}

	/**
	 * Returns the store id when that store's slot (StoreId1..10) has cart type 10 or 11, else 0.
	 */
	public static long isShowCart(Context context, long storeId) {
		ConfigsDataHelper configs = ConfigsDataHelper.getInstance(context);
		for (int i = 1; i <= 10; i++) {
			// Scans slots StoreId1 to StoreId10; a missing slot reads as "0", and a storeId of 0
			// never matches. Both config values must parse as integers, or a NumberFormatException
			// is thrown.
			if (storeId != 0 && storeId == Long.parseLong(configs.getConfig("StoreId" + i, "0"))) {
				// A missing type reads as 1, which shows no cart; a matching slot of another type
				// lets the scan go on.
				int type = Integer.parseInt(configs.getConfig("MagasinTypeId" + i, "1"));
				if (type == 10 || type == 11)
					return storeId;
			}
		}
		return 0;
	}

	private static PendingIntent getAlarmIntent(Context context, Task task, long taskId) {
		// The receiver is named rather than linked: it opens the CRM screens, which Utils need not load.
		Intent intent = new Intent().setClassName(context, "com.pribedor.placeapp.receivers.AlarmReceiver");
		intent.putExtra("task_id", taskId);
		if (task != null) {
			intent.putExtra("company_name", task.getCompanyName());
			intent.putExtra("project_name", task.getProjectName());
			intent.putExtra("action", task.getAction());
		}
		// The task id is the request code, and FLAG_UPDATE_CURRENT replaces the extras of an
		// existing intent for that id. clearScheduleAlarm builds the intent without task extras
		// and still matches, because extras do not count when PendingIntents are compared.
		return PendingIntent.getBroadcast(context, (int) taskId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	// Reminder at the task's begin date; tasks already begun get none.
	public static void addScheduleAlarm(Context context, Task task) {
		if (task.getBeginDate() < System.currentTimeMillis())
			return;
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires at wall-clock time and wakes the device; on newer releases set() lets
		// the system defer delivery a little.
		am.set(AlarmManager.RTC_WAKEUP, task.getBeginDate(), getAlarmIntent(context, task, task.getId()));
	}

	// Reminders for all of the user's not-started tasks.
	public static void addScheduleAlarm(Context context, String userId) {
		for (Task task : TaskTableAdapter.getInstance(context).getNotStartedTask(userId)) {
			addScheduleAlarm(context, task);
		}
	}

	public static void clearScheduleAlarm(Context context, long taskId) {
		// Cancels both the alarm and the PendingIntent token itself.
		PendingIntent pendingIntent = getAlarmIntent(context, null, taskId);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
		pendingIntent.cancel();
	}

	public static void clearScheduleAlarm(Context context, String userId) {
		for (Task task : TaskTableAdapter.getInstance(context).getNotStartedTask(userId)) {
			clearScheduleAlarm(context, task.getId());
		}
	}
}
