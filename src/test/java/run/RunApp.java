/*
 * Drives one screen end to end and reports what it shows. The server address comes from a system
 * property, and a two-member family is prepared through MainActivityTest's helpers. Robolectric
 * then builds the named screen with a launcher intent. After startup and B's message, visible
 * texts are printed depth first and the decor view is drawn into a 480 by 800 bitmap. NATIVE
 * graphics mode makes that drawing produce real pixels.
 */
package run;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.vellario.android.famy.global.AppUtil;
import com.vellario.android.famy.global.AttachmentInfo;
import com.vellario.android.famy.global.MainActivityTest;
import com.vellario.android.famy.global.ServerApi;
import com.vellario.android.famy.global.ServerConfig;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app in its host: launches a screen (-Dfamy.activity, default MainActivity; -Dfamy.gper=true passes HomeActivity's
 * IS_GPER extra, its tracker mode) as the launcher would, against the
 * server at -Dfamy.server, after preparing a family of two there (A and B, named as they invite and accept); once it has
 * started, B writes to A and the pushes queued for this phone are delivered; prints how many came, the texts shown and
 * the map's markers, and writes target/<screen>.png.
 * Not a test: surefire runs it only when named (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		String name = System.getProperty("famy.activity", "MainActivity");
		ServerConfig.setServer(System.getProperty("famy.server", "http://127.0.0.1:8090"));
		int[] family = MainActivityTest.prepareFamily(RuntimeEnvironment.getApplication());
		// The user grants the location permission the screens ask for (HomeActivity draws the map only with it).
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		// The name is a simple class name in the app package. An unknown name throws
		// ClassNotFoundException and a class that is not an Activity throws ClassCastException,
		// either of which ends the run.
		Class<? extends Activity> screen = Class.forName("com.vellario.android.famy.global." + name).asSubclass(Activity.class);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), screen.getName()).putExtra("IS_GPER", Boolean.getBoolean("famy.gper"));
		Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
		MainActivityTest.awaitStartup();
		// B writes to A from his phone; the push host then brings the push to this phone's push service
		System.out.println("pushes delivered: " + MainActivityTest.onB(activity,
				() -> ServerApi.sendMessage(activity, 10001, family[2], "Home", family[0], "", "Hello from B", new AttachmentInfo())));
		View root = activity.getWindow().getDecorView();
		print(root);
		if (name.equals("MainActivity"))
			for (com.google.android.gms.maps.model.Marker m : MainActivityTest.mapMarkers())
				System.out.println("  map marker: " + m.getTitle() + " at " + m.getPosition().latitude + ", " + m.getPosition().longitude);
		// EXACTLY specs force the root to 480 by 800 whatever size it asks for, so the layout and
		// the bitmap match. An ARGB_8888 bitmap of that size takes 480 × 800 × 4 = 1,536,000
		// bytes.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target folder must already exist, or FileOutputStream throws. The stream is closed
		// even if compress fails.
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("startup finished: " + AppUtil.startupFinished + "; screen written to target/" + name + ".png");
	}

	private static void print(View view) {
		// A view that is not VISIBLE skips its whole subtree, so a TextView inside a GONE layout
		// prints nothing; empty texts are skipped too.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++)
				print(((ViewGroup) view).getChildAt(n));
	}
}
