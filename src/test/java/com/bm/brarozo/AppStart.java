package com.bm.brarozo;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bm.brarozo.activity.MainFrameActivity;
import com.bm.brarozo.activity.WelcomeActivity;
import com.brarozo.activity.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * The app's start (README): starts the stand-in server, launches the manifest's launcher
 * screen under Robolectric, follows it as a first-time user to the main frame, prints each
 * screen it reaches and saves a screenshot of the last one in target/start.png.
 */
public class AppStart {

	public static void main(String[] args) {
		Result r = new JUnitCore().run(Run.class);
		r.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/** Welcome screen, its own 2 s timer, the guide, a tap on the last guide picture: the main frame. */
	public static MainFrameActivity launch(PrintStream out) {
		Steps.server();
		Activity welcome = Steps.open(new Intent(Steps.app(), WelcomeActivity.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		show(out, welcome);
		Intent guide = null;
		for (int i = 0; i < 100 && guide == null; i++) {
			Steps.wait(50);
			guide = Steps.started(welcome);
		}
		assertNotNull("the welcome screen hands on to the guide", guide);
		Activity guideScreen = Steps.open(guide);
		show(out, guideScreen);
		if (!guideScreen.isFinishing()) {
			ViewPager pager = (ViewPager) guideScreen.findViewById(R.id.guide_viewpager);
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			Steps.settle();
			for (int i = 0; i < pager.getChildCount(); i++)
				if (pager.getChildAt(i).hasOnClickListeners())
					Steps.tap(pager.getChildAt(i));
		}
		MainFrameActivity main = Steps.next(guideScreen);
		show(out, main);
		return main;
	}

	static void show(PrintStream out, Activity a) {
		out.println("== " + a.getClass().getSimpleName());
		out.print(Steps.describe(a.getWindow().getDecorView()));
	}

	static void screenshot(Activity a, String file) throws IOException {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream f = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Run {
		@Test
		public void start() throws IOException {
			MainFrameActivity main = launch(System.out);
			Steps.wait(1000); // the advert carousel's scroll comes to rest
			screenshot(main, "target/start.png");
			System.out.println("screenshot: target/start.png");
		}
	}
}
