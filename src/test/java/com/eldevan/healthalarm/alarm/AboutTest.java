/*
 * Checks AlarmAbout's update screen against a real HTTP server on the loopback address, reached
 * through the system property UpdateManager.SERVER_SETTING. startServer serves an update
 * description naming a versionCode and an APK URL. The APK path answers 404 until apkServed is
 * set, so a test can make one download fail and the next succeed. answer waits for the screen to
 * settle and returns the status text and the button text joined by a slash, which each test
 * compares with the expected pair.
 */
package com.eldevan.healthalarm.alarm;

import static com.eldevan.healthalarm.alarm.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.eldevan.common.network.UpdateManager;
import com.eldevan.healthalarm.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	private HttpServer server;
	/**
	 * volatile because the server's handler thread reads it while the test thread sets it.
	 */
	private volatile boolean apkServed;

	@After
	public void stopServer() {
		// Clearing the property keeps a later test, which may expect no server, from seeing this
		// test's address.
		System.clearProperty(UpdateManager.SERVER_SETTING);
		if (server != null) {
			server.stop(0);
		}
	}

	/** An update server on this machine that offers the given versionCode of the app. */
	private void startServer(int versionCode) throws IOException {
		// Port 0 takes any free port, which is read back to build the URLs.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/update", exchange -> reply(exchange, 200,
				"versionCode=" + versionCode + "\nurl=" + base + "/app.apk\n"));
		server.createContext("/app.apk", exchange -> reply(exchange, apkServed ? 200 : 404, "APK"));
		server.start();
		System.setProperty(UpdateManager.SERVER_SETTING, base + "/update");
	}

	private static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// The content length is sent before the body, and closing the stream completes the
		// exchange.
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String answer(AlarmAbout about) throws InterruptedException {
		View screen = about.getWindow().getDecorView();
		// Waits at most 100 × 50 ms = 5 s for the update button to be enabled again. Each pass
		// idles the main looper so results posted by background work are delivered.
		for (int i = 0; i < 100 && !about.findViewById(R.id.btn_versionUpdate).isEnabled(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return text(screen, R.id.textView_updateIf) + "/" + text(screen, R.id.btn_versionUpdate_back);
	}

	@Test
	public void newerVersionIsDownloadedAndAFailedDownloadCanBeTriedAgain() throws Exception {
		startServer(2);
		AlarmAbout about = Robolectric.buildActivity(AlarmAbout.class).setup().get();
		assertEquals("1.0", text(about.getWindow().getDecorView(), R.id.textView_healthClockVersion));
		assertEquals("发现新版本/立即更新", answer(about));

		about.findViewById(R.id.btn_versionUpdate).performClick();
		// The button stays disabled while the download runs.
		assertFalse(about.findViewById(R.id.btn_versionUpdate).isEnabled());
		assertEquals("下载已停止/重新加载", answer(about));
		apkServed = true;
		about.findViewById(R.id.btn_versionUpdate).performClick();
		assertEquals("下载完成/下载完成", answer(about));
		// A finished download is saved in the app's files directory under the package name plus
		// .apk.
		assertTrue(new File(about.getFilesDir(), "com.eldevan.healthalarm.apk").exists());
		about.findViewById(R.id.btn_versionUpdate).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void sameVersionIsTheLatestAndTheButtonCloses() throws Exception {
		// The server offers versionCode 1, which the test treats as the app's own version, so no
		// update is offered.
		startServer(1);
		AlarmAbout about = Robolectric.buildActivity(AlarmAbout.class).setup().get();
		assertEquals("已是最新版本/我知道了", answer(about));
		about.findViewById(R.id.btn_versionUpdate).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void withoutAServerTheButtonChecksAgain() throws Exception {
		// No server is started, so the check fails and the button's job becomes checking again.
		AlarmAbout about = Robolectric.buildActivity(AlarmAbout.class).setup().get();
		assertEquals("网络连接失败/重新加载", answer(about));
		startServer(1);
		about.findViewById(R.id.btn_versionUpdate).performClick();
		assertEquals("已是最新版本/我知道了", answer(about));
	}
}
