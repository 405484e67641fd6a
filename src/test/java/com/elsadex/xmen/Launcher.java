package com.elsadex.xmen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android does, with the replacement server running, and prints each screen
 * that shows (and writes its PNG under target/screens/). Run: mvn -q test -Dtest=Launcher
 * A person walks on with -Dwalk=step,step,... where a step is click:ID, type:ID=TEXT, back or wait:MS.
 */
@RunWith(XmenTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void run() {
		Screen screen = new Screen().launch();
		show(screen, "start");
		String walk = System.getProperty("walk", "");
		for (String step : walk.isEmpty() ? new String[0] : walk.split(",")) {
			if (step.startsWith("click:")) {
				screen.click(step.substring(6));
			} else if (step.startsWith("type:")) {
				String[] field = step.substring(5).split("=", 2);
				screen.type(field[0], field[1]);
			} else if (step.equals("back")) {
				screen.back();
			} else if (step.startsWith("wait:")) {
				screen.settle(Long.parseLong(step.substring(5)));
			}
			screen.settle(1000);
			show(screen, step);
		}
	}

	private static void show(Screen screen, String step) {
		System.out.println("== after " + step + ": " + screen.describe());
		System.out.println("png: " + screen.png(screen.activity().getClass().getSimpleName()));
	}
}
