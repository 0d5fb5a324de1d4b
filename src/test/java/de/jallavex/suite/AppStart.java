package de.jallavex.suite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host's part of starting the app (run by ./run.sh app, not among the tests): launches
 * LoadingActivity as the launcher does, follows the screen it opens, names it and saves it as
 * target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity screen = start(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
		long end = System.currentTimeMillis() + 30000;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < end) {
			idleFor(100);
			next = shadowOf(screen).getNextStartedActivity();
			Thread.sleep(20);
		}
		if (next != null)
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().visible().get();
		idle();
		View root = screen.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The app started and shows " + screen.getClass().getSimpleName() + " (target/screen.png)");
	}
}
