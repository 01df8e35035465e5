/*
 * Tests shaking, on the main screen's tab and on ShakeActivity, and the half-price dialog it
 * opens. accelerometer puts an accelerometer in the sensor service before a screen resumes, and
 * shake pushes one reading to the registered listeners and then runs the main looper. shakeScreen
 * builds ShakeActivity in that order: create, add the sensor, then start and resume. Tests check
 * which prompt shows and that a shake starts ShakeDialogActivity. Once the half-price item is
 * taken into the cart, the server's sign check answers res 0, and shaking then only shows DONE.
 */
package com.telrovik.shenxian.cyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.prisatix.help.SelectedSpec;
import com.prisatix.pub.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The shake tab (SortFragment in MainActivity), ShakeActivity and the half-price ShakeDialogActivity. */
public class ShakeTest extends AppTestBase {

	/**
	 * The prompts before and after the day's shake. Tests wait on them to know which state the
	 * server reported.
	 */
	static final String MAY = "摇一摇，摇出半价商品", DONE = "您今天已摇过，明天再来吧";

	/** The phone's accelerometer, which the screens look up in onResume. */
	static void accelerometer(Context c) {
		shadowOf((SensorManager) c.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/** A hard shake: 25 m/s² on the y axis, to every listener the screen registered. */
	static void shake(Context c) {
		SensorManager sm = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
		// Values x 1, y 25, z 9.8 give a vector about 26.9 m/s² long, well above the 9.8 of
		// gravity alone.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 1, 25, 9.8f })
				.setTimestamp(1).build());
		// Runs anything the listener posted to the main thread before the caller checks for a
		// started activity.
		ShadowLooper.idleMainLooper();
	}

	ShakeActivity shakeScreen(final String text) throws Exception {
		// Only created, so the sensor can be added before start and resume, where the screen looks
		// it up.
		ActivityController<ShakeActivity> c = Robolectric.buildActivity(ShakeActivity.class).create();
		accelerometer(c.get());
		final View s = c.start().resume().get().getWindow().getDecorView();
		waitUntil(() -> text.equals(text(s, R.id.contentTV)));
		return c.get();
	}

	/** The tab asks the server whether the member may shake. */
	@Test
	public void shakeTabOpensHalfPriceDialog() throws Exception {
		newMember();
		MainActivity main = open(MainActivity.class);
		accelerometer(main);
		main.findViewById(R.id.sortLin).performClick();
		final FragmentManager fm = main.getSupportFragmentManager();
		// The tab's fragment replaces the container's content asynchronously.
		waitUntil(() -> fm.findFragmentById(R.id.ll_main_container) instanceof SortFragment);
		final SortFragment tab = (SortFragment) fm.findFragmentById(R.id.ll_main_container);
		// Shakes only after the prompt shows and the tab holds its one half-price item.
		waitUntil(() -> MAY.equals(text(tab.getView(), R.id.contentTV)) && tab.disInfoList.size() == 1);
		shake(main);
		started(main, ShakeDialogActivity.class);
	}

	@Test
	public void shakeActivityOpensHalfPriceDialog() throws Exception {
		newMember();
		ShakeActivity a = shakeScreen(MAY);
		shake(a);
		started(a, ShakeDialogActivity.class);
	}

	/** With the item's detail missing, the cart image does not read the specs of the product seen before. */
	@Test
	public void halfPriceItemWithoutDetailAfterProductWithSpecs() throws Exception {
		newMember();
		open(new Intent(context(), CommodityInfoActivity.class).putExtra("comId", "1"));
		// Product 1 leaves 2 specs in SelectedSpec.
		waitUntil(() -> SelectedSpec.getdata().size() == 2);
		// Only created: the dialog has already asked for its item, and the switch of server below
		// makes the detail request fail.
		ShakeDialogActivity d = Robolectric.buildActivity(ShakeDialogActivity.class).create().get();
		Constants.SERVERURL = "http://127.0.0.1:1/"; // the item is already asked for; its detail fails
		waitToast("发生错误");
		pointAtServer();
		click(d, R.id.cartImg);
		waitUntil(() -> "恭喜你获取一份半价商品，物品已加入你的购物车".equals(text(d, R.id.contentTV)));
	}

	@Test
	public void halfPriceItemToCartThenNoMoreShakeToday() throws Exception {
		String m = newMember();
		final ShakeDialogActivity d = open(ShakeDialogActivity.class);
		final View s = d.getWindow().getDecorView();
		// Waits until the item's detail has arrived.
		waitUntil(() -> d.goodsInfo.getName() != null);
		// The half price 34.00 is half of 68.00.
		assertEquals("深井烧鹅 ￥34.00 ￥68.00", text(s, R.id.titleTV) + " " + text(s, R.id.newPriceTV) + " "
				+ text(s, R.id.oldPriceTV));
		click(s, R.id.cartImg);
		waitUntil(() -> "恭喜你获取一份半价商品，物品已加入你的购物车".equals(text(s, R.id.contentTV)));
		JSONObject row = cart(m).getJSONObject(0);
		// The cart row stores product 12 at the half price.
		assertEquals("12 34.00", row.getString("productid") + " " + row.getString("currentprice"));

		// Once the item is taken, the sign check answers res 0 and ShakeActivity shows DONE.
		assertEquals(0, ask("member/sign/check.aspx", "memberid=" + m).getInt("res"));
		ShakeActivity a = shakeScreen(DONE);
		shake(a);
		assertEquals(DONE, ShadowToast.getTextOfLatestToast());
		// The shake only repeats DONE as a toast and opens no dialog.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
