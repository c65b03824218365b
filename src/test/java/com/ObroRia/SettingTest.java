/*
 * Drives the settings screens through the app as a user would: opening them from the side menu,
 * logged out and logged in, sending feedback, checking for updates, downloading and resuming the
 * update package, and the help and about pages. Server replies come asynchronously, so waitFor and
 * update poll host.settle until a text, a toast or an exit status appears. Expected version
 * strings are fetched from the server through server() and never written into the test. The
 * download tests call catchExit first and read host.exitStatus, because the download ends by
 * exiting once the installer is opened; tearDown releases that hook after every test.
 */
package com.ObroRia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.ObroRia.Activity.ActivityAbout;
import com.ObroRia.Activity.ActivityFeedback;
import com.ObroRia.Activity.ActivityHelp;
import com.ObroRia.Activity.ActivityMain;
import com.ObroRia.Activity.ActivitySetting;
import com.ObroRia.Entity.EntityVersion;
import com.ObroRia.Server.BBSServer;
import com.ObroRia.Utile.AutoUpdateAsyncTask;
import com.ObroRia.Utile.Utile;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Settings (jobs 41-44): the list from the side menu, feedback, check for update and install, help, about. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingTest {
	private Host host;

	@Before
	public void setUp() {
		// A new Host for each test, so screens, toasts and recorded installer intents do not carry
		// over.
		host = new Host();
	}

	@After
	public void tearDown() {
		host.releaseExit();
	}

	private String texts() {
		return host.texts();
	}

	/** Lets time pass until the screen or the latest toast shows text (server replies take a while). */
	private void waitFor(String text) {
		// Polls at most 50 rounds of settle(100). It gives up without failing, so a text that
		// never shows is reported by the assertion that follows.
		for (int i = 0; i < 50 && !texts().contains(text) && !text.equals(host.toast()); i++) {
			host.settle(100);
		}
	}

	private EntityVersion server() {
		// Asks the server directly through a new BBSServer, so expected strings follow the
		// server's data.
		return (EntityVersion) host.call(h -> new BBSServer().Version(h)).obj;
	}

	@Test
	public void settingsOpenFromTheSideMenuLoggedOutAndIn() throws Exception {
		host.start(ActivityMain.class);
		// Round 0 runs logged out and round 1 logged in; the side menu must offer 设置 in both.
		for (int state = 0; state < 2; state++) {
			if (state == 1) {
				// Logged in, with a followed college so the home page stays (else it asks for one).
				String uid = host.signIn("设置").getUserId();
				host.call(h -> new BBSServer().AttentionCollege(h, uid, "101"));
				// Restarted so the home page and side menu are built for the user who has just
				// signed in.
				host.start(ActivityMain.class);
			}
			host.tap("@imagebutton_title_left");
			assertTrue(texts(), texts().contains(state == 0 ? "登录 / 注册 / 大学 / 设置" : "我的发帖 / 我的评论 / 修改资料 / 设置"));
			host.tap("设置");
			assertTrue(host.current() instanceof ActivitySetting);
			assertTrue(texts(), texts().startsWith("设置 / 用户反馈 / 检查更新 / 帮助 / 关于 /"));
			host.back();
			assertTrue(host.current() instanceof ActivityMain);
		}
	}

	@Test
	public void feedbackIsSentAndAnEmptyOrBlankTextIsRefused() throws Exception {
		host.start(ActivitySetting.class);
		host.signIn("反馈");
		host.tap("用户反馈");
		// With nothing typed, the client refuses at once and shows its own toast, so no wait is
		// needed before the check.
		host.tap("提交");
		assertEquals("请填写反馈内容", host.toast());
		// Three spaces pass the client's empty check, but the server rejects blank content, and
		// the client shows the server's reason after 反馈失败：.
		host.type("@edittext_feedback_input", "   ");
		host.tap("提交");
		waitFor("反馈失败：反馈内容不能为空");
		assertEquals("反馈失败：反馈内容不能为空", host.toast());
		// A failed submit leaves the feedback screen open, while a successful one returns to
		// settings.
		assertTrue(host.current() instanceof ActivityFeedback);
		host.type("@edittext_feedback_input", "希望帖子能按时间排序");
		host.tap("提交");
		waitFor("反馈成功，谢谢您的意见");
		assertEquals("反馈成功，谢谢您的意见", host.toast());
		assertTrue(host.current() instanceof ActivitySetting);
	}

	@Test
	public void anUpdateIsOfferedOnlyWhenTheVersionsDiffer() throws Exception {
		Activity setting = host.start(ActivitySetting.class);
		host.tap("检查更新");
		waitFor("APP更新");
		assertTrue(texts(), texts().contains("APP更新 / 检测到最新版本：" + server().getVersion() + " 是否更新?"));
		host.tap("取消");
		assertTrue(texts(), !texts().contains("APP更新"));

		// The installed app is now the server's version.
		shadowOf(setting.getPackageManager()).getInternalMutablePackageInfo(setting.getPackageName()).versionName = server().getVersion();
		host.tap("检查更新");
		waitFor("暂无更新");
		assertEquals("暂无更新", host.toast());
		assertTrue(texts(), !texts().contains("APP更新"));
	}

	@Test
	public void confirmDownloadsThePackageWholeResumesAPartOneAndOpensTheInstaller() throws Exception {
		// Hooked before the screen starts, because the download ends with an exit call once it has
		// opened the installer.
		host.catchExit();
		host.start(ActivitySetting.class);
		File apk = update(1);
		byte[] whole = Files.readAllBytes(apk.toPath());
		// The package is a zip archive, and its README must name the server's current version.
		try (ZipFile zip = new ZipFile(apk)) {
			String readme = new String(zip.getInputStream(zip.getEntry("README.txt")).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(readme, readme.contains(server().getVersion()));
		}

		// A download cut off halfway goes on from where it stopped.
		try (RandomAccessFile cut = new RandomAccessFile(apk, "rw")) {
			// Leaves the first half on disk. For example, 1000 bytes become 500, and the next
			// download must add only the missing 500.
			cut.setLength(whole.length / 2);
		}
		// The resumed download must reuse the same file and open a second installer with it.
		assertEquals(apk, update(2));
		assertArrayEquals(whole, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void aPackageSentWholeDespiteTheRangeIsWrittenFromTheStartAndAMissingOneFails() throws Exception {
		host.catchExit();
		Activity setting = host.start(ActivitySetting.class);
		// The about page is a plain file: the server sends it whole whatever the Range asks for.
		String url = Utile.server("203.0.113.10") + "/university/about.html";
		byte[] whole = new URL(url).openStream().readAllBytes();
		// The half file is put where a download of about.html would be saved, so the task finds it
		// and asks for the rest.
		File part = new File(Utile.FilePatchInitialize() + Utile.FILE_PATCH + "about.html");
		part.getParentFile().mkdirs();
		// If the task appended the whole reply to this half, the file would come out at one and a
		// half times the page's length, not equal to it.
		Files.write(part.toPath(), Arrays.copyOf(whole, whole.length / 2));
		new AutoUpdateAsyncTask(setting, url).execute();
		// The exit status is set only after the installer is opened, so it marks the end of the
		// download.
		for (int i = 0; i < 50 && host.exitStatus == null; i++) {
			host.settle(100);
		}
		assertArrayEquals(whole, Files.readAllBytes(part.toPath()));

		// Cleared so that a later exit by the failing download would show up.
		host.exitStatus = null;
		// A file the server lacks must end with the failure toast and no exit.
		new AutoUpdateAsyncTask(setting, url.replace("about.html", "none.apk")).execute();
		waitFor("更新失败,请重试!");
		assertEquals("更新失败,请重试!", host.toast());
		assertNull(host.exitStatus);
	}

	/** Check for update, "确定", and wait for the installer: the n-th one opened. Returns the package file. */
	private File update(int n) {
		// Cleared first, so the wait below ends on this run's exit and not on the previous one's.
		host.exitStatus = null;
		host.tap("检查更新");
		waitFor("确定");
		host.tap("确定");
		// DownloadService's System.exit(0) once it has opened the installer
		for (int i = 0; i < 50 && host.exitStatus == null; i++) {
			host.settle(100);
		}
		assertEquals(Integer.valueOf(0), host.exitStatus);
		host.settle();
		// installs() collects every installer opened during the test, so the n-th call of update
		// sees n of them.
		assertEquals(n, host.installs().size());
		Intent install = host.installs().get(n - 1);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The package is saved in the same folder that FilePatchInitialize and FILE_PATCH give.
		assertEquals(new File(Utile.FilePatchInitialize() + Utile.FILE_PATCH), apk.getParentFile());
		// The saved name ends with the last path segment of the download URL that the server
		// reported.
		assertTrue(apk.getName(), apk.getName().endsWith(Uri.parse(server().getUrl()).getLastPathSegment()));
		return apk;
	}

	@Test
	public void helpAndAboutShowTheirPages() throws Exception {
		host.start(ActivitySetting.class);
		host.tap("帮助");
		assertTrue(host.current() instanceof ActivityHelp);
		assertTrue(texts(), texts().startsWith("帮助 /"));
		// Help is loaded as a data string, so its HTML is read back from the WebView's shadow;
		// about loads a URL from the server.
		String help = shadowOf((WebView) host.find("@webview_about")).getLastLoadDataWithBaseURL().data;
		assertTrue(help, help.contains("用户反馈、检查更新、帮助和关于"));
		host.back();
		host.tap("关于");
		assertTrue(host.current() instanceof ActivityAbout);
		assertEquals(Utile.server("203.0.113.10") + "/university/about.html",
				shadowOf((WebView) host.find("@webview_about")).getLastLoadedUrl());
	}
}
