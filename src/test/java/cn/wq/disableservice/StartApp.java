/*
 * Uses the same Device fixture and wait as the tests, then reads each page's adapter and prints
 * one line per app with its service, disabled and running counts. Afterwards it draws the window's
 * decor view into a bitmap and saves it as a PNG; native graphics mode makes Robolectric render
 * real pixels for this.
 */
package cn.wq.disableservice;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;

import cn.wq.disableservice.model.AppInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: puts sample apps on the device, launches MainActivity as Android would,
 * prints both pages and saves target/main-screen.png. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Device.samples();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.idleUntil(() -> Device.loaded(activity));
		// The page headings come from R.array.title, whose index matches the pager position.
		String[] titles = activity.getResources().getStringArray(R.array.title);
		for (int page = 0; page < 2; page++) {
			System.out.println(titles[page] + ":");
			ListAdapter rows = Device.page(activity, page).getListAdapter();
			for (int i = 0; i < rows.getCount(); i++) {
				AppInfo app = (AppInfo) rows.getItem(i);
				System.out.printf("  %-12s services %d  disabled %d  running %d%n", app.appName,
						app.serviceCount, app.disabledCount, app.runningCount);
			}
		}
		View screen = activity.getWindow().getDecorView();
		// The bitmap is sized to the decor view, and ARGB_8888 keeps full colour with alpha.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if target
		// does not exist.
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png);
	}
}
