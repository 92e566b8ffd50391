/*
 * A JUnit test that launches the app under Robolectric with native graphics. It starts
 * BackOfficeServer with the seed data and writes its host and port into the app's preferences. It
 * then looks up the launcher activity from the package manager, starts it and prints the visible
 * texts depth-first. Finally it draws the window into a PNG at target/start.png and stops the
 * server in a finally block.
 */
package sk.zalriro.kassandra;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backoffice.BackOfficeServer;

/**
 * The start command (README): plays the device's part under Robolectric. It starts the back-office server stand-in,
 * points the app at it, resolves the launcher activity from the manifest, starts it, prints the texts the screen shows
 * and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The port comes from the system property server.port and defaults to 8080.
		BackOfficeServer server = BackOfficeServer.start(Integer.getInteger("server.port", 8080), -1, "stubs/server/seed.json");
		try {
			// commit() writes the preferences synchronously, so the activity reads them during
			// setup.
			android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("kassandra.hostname", "127.0.0.1")
					.putString("kassandra.port", String.valueOf(server.getHttpPort())).commit();
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			System.out.println("Launcher activity: " + launch.getComponent().getClassName());
			@SuppressWarnings("unchecked")
			Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			View root = activity.getWindow().getDecorView();
			printTexts(root);
			// Math.max keeps each side at least 1, because createBitmap rejects zero sizes; a view
			// that was never laid out gives a 1x1 image.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start.png");
			// try-with-resources closes the file even if compress throws.
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + png.getAbsolutePath());
		} finally {
			// Stops the server even when launching or drawing fails.
			server.stop();
		}
	}

	private static void printTexts(View view) {
		// Views that are INVISIBLE or GONE are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and EditTexts are TextViews too, so their texts are printed; empty texts are
		// skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
