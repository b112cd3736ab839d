/*
 * A Robolectric test that takes the host app from launch to a drawn lock screen, each step using
 * what the one before left behind. Launching MainActivity leads to activation. The service intent
 * that the app asked to start is then built and run by hand. The intent that screenOff() returns
 * is used to build PlusLockActivity. That activity is laid out at a fixed 720 by 1280, its visible
 * texts are printed and it is drawn to a PNG. NATIVE graphics mode is what makes the draw call
 * produce real pixels.
 */
package com.norretix.food2.google;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.igaworks.adpopcorn.pluslock.LockTestSupport;
import com.igaworks.adpopcorn.pluslock.activity.PlusLockActivity;
import com.igaworks.adpopcorn.pluslock.core.PlusLockManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): runs the host example against the stand-in server, turns the screen off,
 * opens the lock screen that the service starts, prints what it shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLockScreen extends LockTestSupport {

	@Test
	public void start() throws Exception {
		grantPermissions();
		// The device's launcher icon of the host app, which Robolectric's package manager lacks.
		shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
				new ColorDrawable(Color.parseColor("#e8710a")));
		// setup() takes MainActivity through create, start and resume, so its start-up code has
		// run before the wait.
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> PlusLockManager.getInstance(app).isActivated(app));
		System.out.println("host: lock screen activated");

		// Robolectric does not start services itself: this removes and returns the oldest intent
		// passed to startService and not yet read, or null if there is none.
		Intent service = shadowOf(app).getNextStartedService();
		// Runs onCreate and then onStartCommand, with flags 0 and start id 1.
		Robolectric.buildService(com.igaworks.adpopcorn.pluslock.IgawPlusLockService.class, service).create()
				.startCommand(0, 1);
		Intent lock = screenOff();
		System.out.println("screen off: started " + lock.getComponent().getClassName());

		PlusLockActivity activity = Robolectric.buildActivity(PlusLockActivity.class, lock).setup().get();
		// The image is found by position, as the first child of the first child of the content
		// frame, so reordering the lock screen's layout breaks these casts.
		ImageView content = (ImageView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content))
				.getChildAt(0)).getChildAt(0);
		// Waiting for a drawable means the image has been set before the screenshot is taken.
		waitFor(() -> content.getDrawable() != null);
		System.out.println("content on screen: " + activity.getContents(1).getAppName() + " ("
				+ activity.getContents(1).getImageUrl() + ")");

		View root = activity.getWindow().getDecorView();
		// Measuring exactly at the bitmap's 720 by 1280 and laying out at the origin fixes the
		// size of everything drawn, whatever screen Robolectric simulates.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		printTexts(root);
		Bitmap shot = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// folder does not exist there.
		FileOutputStream out = new FileOutputStream("target/lockscreen.png");
		// PNG is lossless, so the quality of 100 is ignored.
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/lockscreen.png");
	}

	/**
	 * Walks the tree depth first, printing a parent before its children, and does the same for
	 * buttons and other TextView subclasses. isShown needs the view and every ancestor to be
	 * visible and attached to a window, and empty texts are skipped.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			System.out.println("shows: " + ((TextView) view).getText().toString().replace('\n', ' '));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
