/*
 * Downloads one file from a link into the public Downloads directory while a horizontal progress
 * dialog shows the percentage done, then offers the saved file to other apps through a chooser.
 * The constructor fixes the target file and builds the dialog. performDownload shows the dialog
 * and starts a background task that streams the response to disk. The dialog, the target file and
 * the running task are shared fields: cancelling the dialog cancels the task, and the task
 * dismisses the dialog when it ends on either path. A failed download shows an error toast, and a
 * failure while preparing the open request shows a different toast.
 */
package com.pribedor.placeapp.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.pribedor.placeapp.utils.ServerSetting;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class DownloadFileDialog {
	private Context mContext;
	private File mFile;
	private String mLink;
	private ProgressDialog mDialog;

	private DownloadFileTask mTask;
	public DownloadFileDialog(Context context, String link) {
		mContext = context;
		mLink = link;
		// The name is whatever follows the last slash, so a link ending in "/docs/menu.pdf" gives
		// "menu.pdf". With no slash, lastIndexOf returns -1 and the whole link is used. An
		// existing file of the same name is overwritten when the download opens it.
		String filename = link.substring(link.lastIndexOf("/") + 1);
		File dir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		mFile = new File(dir, filename);

		mDialog = new ProgressDialog(mContext);
		mDialog.setMax(100);
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setProgress(0);
		mDialog.setMessage(filename);
		// Cancelling the dialog only asks the task to stop. mTask is null until performDownload
		// runs, hence the check.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (mTask != null) {
					mTask.cancel(true);
				}
			}
		});
	}

	public void performDownload() {
		mDialog.show();
		// A new task is made for each call because an AsyncTask instance can be executed only
		// once.
		mTask = new DownloadFileTask();
		mTask.execute();
	}

	private class DownloadFileTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Creates the Downloads directory if it is missing, before the background thread opens
			// the file for writing.
			mFile.getParentFile().mkdirs();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			InputStream is = null;
			OutputStream os = null;
			try {
				URL url = new URL(ServerSetting.apply(mLink));
				URLConnection connection = url.openConnection();
				connection.setConnectTimeout(60000);
				connection.setReadTimeout(60000);
				connection.connect();
				int fileLength = connection.getContentLength();
				is = new BufferedInputStream(connection.getInputStream());
				os = new BufferedOutputStream(new FileOutputStream(mFile));

				// The 128 KiB buffer is filled across several reads. Each read starts at newCount
				// and asks only for the space left, so it never overruns. For example, reads of
				// 100,000 and 31,072 bytes fill all 131,072 bytes, which are then written, and
				// newCount goes back to 0.
				byte[] data = new byte[128 * 1024];
				long totalScan = 0;
				int newCount = 0;
				int count;
				long lastDownload = new Date().getTime();
				while ((count = is.read(data, newCount, data.length - newCount)) != -1) {
					// On cancellation this returns false at once, and the finally block still
					// closes both streams.
					if (isCancelled()) {
						return false;
					}

					newCount += count;
					totalScan += count;
					if (newCount == data.length) {
						newCount = 0;
						os.write(data);
						os.flush();
					}

					// Progress is published at most once per second, however many reads happen in
					// between.
					if (new Date().getTime() - lastDownload >= 1000) {
						lastDownload = new Date().getTime();
						// getContentLength returns -1 when the length is unknown, and then no
						// progress is published.
						if (fileLength > 0) {
							// totalScan is a long, so the multiplication by 100 cannot overflow an
							// int. With 262,144 of 1,048,576 bytes read, the progress is 25.
							int progress = (int) (totalScan * 100 / fileLength);
							publishProgress(progress);
						}
					}
				}

				// Writes the partly filled last buffer. Without this, the tail of any file whose
				// size is not a multiple of 128 KiB would never reach disk.
				if (newCount != 0) {
					os.write(data, 0, newCount);
				}
				os.flush();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mDialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}

			if (result != null && result) {
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				// pdf, Excel, Word and PowerPoint extensions get fixed types, matched
				// case-insensitively; other extensions use the MimeTypeMap lookup. When that
				// lookup finds nothing, or the name has no dot, no type is set. For example,
				// "Report.XLSX" gets application/vnd.ms-excel.
				if (mFile.getName().contains(".")) {
					MimeTypeMap mime = MimeTypeMap.getSingleton();
					String type = mime.getMimeTypeFromExtension(mFile.getName()
							.substring(mFile.getName().lastIndexOf(".") + 1));

					String extension = mFile.getName().substring(
							mFile.getName().lastIndexOf(".") + 1);
					if (extension.equalsIgnoreCase("pdf")) {
						intent.setDataAndType(Uri.fromFile(mFile),
								"application/pdf");
					} else if (extension.equalsIgnoreCase("xls")
							|| extension.equalsIgnoreCase("xlsx")) {
						intent.setDataAndType(Uri.fromFile(mFile),
								"application/vnd.ms-excel");
					} else if (extension.equalsIgnoreCase("doc")
							|| extension.equalsIgnoreCase("docx")
							|| extension.equalsIgnoreCase("rtf")) {
						intent.setDataAndType(Uri.fromFile(mFile),
								"application/msword");
					} else if (extension.equalsIgnoreCase("ppt")
							|| extension.equalsIgnoreCase("pptx")
							|| extension.equalsIgnoreCase("pptm")) {
						intent.setDataAndType(Uri.fromFile(mFile),
								"application/vnd.ms-powerpoint");
					} else if (type != null) {
						intent.setDataAndType(Uri.fromFile(mFile), type);
					} else {
						intent.setData(Uri.fromFile(mFile));
					}
				} else {
					intent.setData(Uri.fromFile(mFile));
				}
				// The file: URI set above only carries the MIME type along and is replaced by a
				// content URI with the same type. If getUriForFile throws, for example because no
				// provider with authority package name plus ".fileprovider" covers the Downloads
				// path, the "Cannot open file!" toast is shown.
				try {
					// Other apps may open the file only through a content: URI (file: ones throw
					// from API 24); the chooser passes the read grant on.
					intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", mFile), intent.getType());
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					mContext.startActivity(Intent.createChooser(intent,
							"Select application"));
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "Cannot open file!", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				// Reached for a false or null result, which covers cancellation-free failures of
				// any kind in doInBackground.
				Toast.makeText(mContext, "Error on dowloading file",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
