/*
 * Robolectric tests of the activity's screen and its button: before the kit app is installed, the
 * button opens the store page, and after that it copies the bundled sound files into the sdpath
 * folder and starts the kit app. Each test builds the activity with launch(). The state the screen
 * depends on lives in the shadow package manager, so installKitApp() has to run before launch().
 * install() uses both, runs AsyncTask work inline and idles the main looper, so the copy has
 * finished before any assertion.
 */
package com.NorveRix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Package name of the kit app: the expected store URI and the kit app's launcher component,
	 * KIT_APP + ".Main", both come from it.
	 */
	static final String KIT_APP = "com.BeatMakerCompletePro";
	Application app = RuntimeEnvironment.getApplication();

	// Starts MainActivity through the intent the launcher resolves from the manifest.
	MainActivity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails early if the manifest's launcher entry stops pointing at MainActivity, before
		// setup() drives the activity through create, start and resume.
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	// The device's part: the kit app is installed with a launcher activity.
	void installKitApp() {
		ComponentName main = new ComponentName(KIT_APP, KIT_APP + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// getLaunchIntentForPackage resolves by the MAIN action and LAUNCHER category, so without
		// the filter the kit app would still not count as launchable.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/**
	 * Checks the button text, the resource its left compound drawable (index 0) was created from,
	 * and the visibility of textView1.
	 */
	void assertScreen(MainActivity activity, String label, int drawable, int messageVisibility) {
		Button button = activity.findViewById(R.id.btnDownload);
		assertEquals(label, button.getText().toString());
		assertEquals(drawable, shadowOf(button.getCompoundDrawables()[0]).getCreatedFromResId());
		assertEquals(messageVisibility, activity.findViewById(R.id.textView1).getVisibility());
	}

	@Test
	public void launchOffersDownloadUntilTheKitAppIsInstalled() {
		assertScreen(launch(), "Download", R.drawable.download, View.VISIBLE);
		// A second, fresh activity is needed because the screen is only checked against the
		// package manager at launch.
		installKitApp();
		assertScreen(launch(), "Install Sound Kit", R.drawable.install, View.INVISIBLE);
	}

	@Test
	public void downloadOpensTheStorePage() {
		MainActivity activity = launch();
		activity.findViewById(R.id.btnDownload).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("market://details?id=" + KIT_APP), started.getData());
	}

	@Test
	public void downloadWithoutAStoreSaysSo() {
		// With checking on, starting an intent that no registered activity handles throws, as on a
		// device without a store app.
		shadowOf(app).checkActivities(true);
		launch().findViewById(R.id.btnDownload).performClick();
		assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());
	}

	// Presses "Install Sound Kit" with AsyncTask running inline, where a folder stands in the way
	// of each blocked file.
	MainActivity install(String... blocked) throws IOException {
		installKitApp();
		// Inline execution runs the background work on the calling thread during the click,
		// leaving only posted main-thread work.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		MainActivity activity = launch();
		// Robolectric lists the framework's assets by path, where a device lists their folders,
		// which fail to open; here those paths get their folders.
		for (String name : activity.getAssets().list("")) {
			File file = new File(activity.getString(R.string.sdpath), name);
			// delete() removes a file or an empty folder left at that path by earlier setup.
			file.delete();
			file.getParentFile().mkdirs();
		}
		for (String name : blocked)
			new File(activity.getString(R.string.sdpath), name).mkdir();
		activity.findViewById(R.id.btnDownload).performClick();
		// Runs the work posted to the main thread, such as the toast and the start of the next
		// activity, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void installCopiesTheKitThenHandsOverToTheKitApp() throws Exception {
		MainActivity activity = install();
		for (String name : new String[] {"kick.wav", "snare.wav"}) {
			try (InputStream asset = activity.getAssets().open(name)) {
				assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(
						new File(activity.getString(R.string.sdpath), name).toPath()));
			}
		}
		Intent started = shadowOf(activity).getNextStartedActivity();
		// filterEquals compares action, data, type, component and categories and ignores extras.
		assertTrue(app.getPackageManager().getLaunchIntentForPackage(KIT_APP).filterEquals(started));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void installThatCannotWriteTheKitSaysSoAndStays() throws Exception {
		// Blocking kick.wav makes the copy fail, so the activity must neither start the kit app
		// nor finish.
		MainActivity activity = install("kick.wav");
		assertEquals("Couldn't install the sound kit", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}
}
