package com.telrovik.shenxian.cyx;

import static org.junit.Assert.fail;

import android.content.Context;

import com.prisatix.pub.Constants;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.server.ShopServer;

/** Runs the app against the shop-server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static ShopServer server;

	@Before
	public void pointAtServer() {
		if (server == null) {
			server = ShopServer.start(0);
		}
		Constants.SERVERURL = server.shopUrl();
		Constants.SMSURL = server.smsUrl();
		Constants.UPDATEURL = server.updateUrl();
		Constants.PAYURL = server.url() + "apipay/";
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Stores the member as login does. */
	protected void signIn(String memberId) {
		context().getSharedPreferences("Info", Context.MODE_PRIVATE).edit().putString("memberId", memberId).commit();
	}

	/** Runs the main looper until the condition holds (HTTP answers arrive from other threads). */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	protected void waitToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}
}
