/*
 * Shows one button whose job depends on whether the sound kit's target package is installed. If it
 * is missing, a click opens the package's store page. If it is installed, a click copies every
 * bundled asset to a storage path taken from a string resource on a background task, then launches
 * the package. onCreate sets the button label, and onClick branches on that same text, so the two
 * strings must stay in step. The copy result goes from CopyAssets through doInBackground to
 * onPostExecute.
 */
package com.NorveRix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.PyMol.sebvQ118365.Airpush;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends Activity implements OnClickListener {
	Button download;
	TextView textMessage;
	/**
	 * The same package name is checked for installation, opened in the store and launched after
	 * the copy.
	 */
	String packageName = "com.BeatMakerCompletePro";
	/**
	 * Set in onPreExecute and dismissed in onPostExecute of the copy task.
	 */
	ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Airpush airpush = new Airpush(getApplicationContext());
		airpush.startPushNotification(false);
		airpush.startSmartWallAd();
		airpush.startIconAd();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		init();

		// onClick compares the label chosen here against "Download", so changing this text changes
		// which branch a click takes.
		if (appInstalledOrNot(packageName)) {
			textMessage.setVisibility(View.INVISIBLE);
			download.setText("Install Sound Kit");
			Drawable img = getBaseContext().getResources().getDrawable(
					R.drawable.install);
			download.setCompoundDrawablesWithIntrinsicBounds(img, null, null,
					null);

		} else {
			textMessage.setVisibility(View.VISIBLE);
			download.setText("Download");
			Drawable img = getBaseContext().getResources().getDrawable(
					R.drawable.download);
			download.setCompoundDrawablesWithIntrinsicBounds(img, null, null,
					null);

		}
	}

	/**
	 * Must run after setContentView, because both lookups search the inflated layout.
	 */
	void init() {
		download = findViewById(R.id.btnDownload);
		download.setOnClickListener(this);
		textMessage = findViewById(R.id.textView1);
	}

	/**
	 * Reports installed whenever getPackageInfo returns without NameNotFoundException.
	 */
	private boolean appInstalledOrNot(String packageName) {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnDownload:
			Button btn = findViewById(v.getId());
			// The comparison ignores case, so only the label set for a missing package opens the
			// store; any other label starts the copy.
			if (btn.getText().toString().equalsIgnoreCase("Download")) {
				// The market scheme needs a store app to handle it; without one, startActivity
				// throws ActivityNotFoundException, caught below.
				Uri uri = Uri.parse("market://details?id=" + packageName);
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getBaseContext(),
							"Couldn't launch the market", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				// Passes this activity as the parameter, which doInBackground does not read.
				new startCopy().execute(this);
			}
			break;
		}

	}

	/**
	 * Runs CopyAssets off the UI thread, with onPreExecute and onPostExecute on the UI thread
	 * around it.
	 */
	public class startCopy extends AsyncTask<Object, Activity, Boolean> {

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(MainActivity.this, "",
					"Installing...");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			return CopyAssets();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// This runs on the UI thread after the copy; only when every asset was copied does it
			// hand off to the other package and close this screen.
			progressDialog.dismiss();
			if (!result) {
				Toast.makeText(getBaseContext(), "Couldn't install the sound kit",
						Toast.LENGTH_LONG).show();
				return;
			}
			// Launches the package checked in onCreate, then finishes so that going back does not
			// return to this screen.
			Intent LaunchIntent = getPackageManager()
					.getLaunchIntentForPackage(
							packageName);
			startActivity(LaunchIntent);
			finish();
			super.onPostExecute(result);
		}
	}

	/**
	 * Lists the asset root and writes each entry to the sdpath string plus the file name, so
	 * sdpath must end with a separator for files to land inside the directory. Returns false only
	 * when an asset that opened then failed to copy.
	 */
	private boolean CopyAssets() {
		AssetManager assetManager = getAssets();
		String[] files = null;
		boolean copied = true;
		try {
			files = assetManager.list("");
		} catch (IOException e) {
			Log.e("tag", e.getMessage());
		}
		for (String filename : files) {
			InputStream in = null;
			OutputStream out = null;

			// The directory is created before the output stream opens so that FileOutputStream has
			// a parent directory.
			File outFile = new File(getString(R.string.sdpath));
			if (!outFile.exists())
				outFile.mkdirs();
			try {
				in = assetManager.open(filename);
				out = new FileOutputStream(getString(R.string.sdpath)
						+ filename);
				copyFile(in, out);
				in.close();
				out.flush();
				out.close();
			} catch (Exception e) {
				Log.e("tag", e.getMessage());
				// An asset that opened but did not copy leaves the kit missing or truncated.
				if (in != null)
					copied = false;
			} finally {
				// Covers the exception path, where the explicit closes above were skipped.
				try {
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				} catch (IOException e) {
					Log.e("tag", e.getMessage());
				}
			}

		}
		return copied;
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1 and writes only the bytes read, so a
	 * 300-byte last chunk writes 300 bytes. Closes neither stream.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
