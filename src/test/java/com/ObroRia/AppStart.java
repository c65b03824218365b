package com.ObroRia;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -q test -Dtest=AppStart` starts the forum server stand-in on a free loopback port,
 * points the app at it, opens the launcher Activity under Robolectric, prints what the screen shows
 * and writes target/start.png. With -Dinput=FILE it then does what the file says, one action a
 * line, printing the screen after each: tap TEXT|@id, hold TEXT|@id, type @id TEXT, swipe TEXT|@id
 * down|up|left|right, back, wait SECONDS, shot NAME (target/NAME.png). -Dlocation=LAT,LONG sets
 * where the phone is.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host host = new Host();
		// Where the phone is: -Dlocation=LAT,LONG, or a campus in Beijing.
		String[] at = System.getProperty("location", "39.9990,116.3100").split(",");
		host.location(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
		host.launch();
		show(host, "start");
		String input = System.getProperty("input");
		if (input == null) {
			return;
		}
		host.catchExit();
		try {
			for (String line : Files.readAllLines(new File(input).toPath(), StandardCharsets.UTF_8)) {
				if (host.current() == null || host.exitStatus != null) {
					break;
				}
				String[] words = line.trim().split(" ", 3);
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				System.out.println("> " + line.trim());
				try {
					act(host, line.trim(), words);
				} catch (AssertionError e) {
					System.out.println("  " + e.getMessage());
				}
				if (!words[0].equals("shot")) {
					show(host, null);
				}
			}
		} finally {
			host.releaseExit();
		}
	}

	private static void act(Host host, String line, String[] words) throws Exception {
		switch (words[0]) {
		case "tap":
			host.tap(line.substring(4));
			break;
		case "hold":
			host.hold(line.substring(5));
			break;
		case "type":
			host.type(words[1], words.length > 2 ? words[2] : "");
			break;
		case "swipe":
			host.swipe(words[1], words[2]);
			break;
		case "back":
			host.back();
			break;
		case "wait":
			host.pass(Long.parseLong(words[1]));
			break;
		case "shot":
			host.screenshot(new File("target/" + words[1] + ".png"));
			break;
		default:
			throw new IllegalArgumentException("unknown action: " + line);
		}
	}

	private static void show(Host host, String shot) throws Exception {
		if (host.current() == null || host.exitStatus != null) {
			System.out.println(host.exitStatus != null ? "[the app has ended itself]" : "[the app has closed]");
			return;
		}
		System.out.println("[" + host.current().getClass().getSimpleName() + "] " + host.texts());
		if (host.toast() != null) {
			System.out.println("  toast: " + host.toast());
		}
		if (shot != null) {
			host.screenshot(new File("target/" + shot + ".png"));
		}
	}
}
