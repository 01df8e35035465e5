/*
 * Covers login, registration with an SMS code, password reset, the agreement screen, clearing the
 * stored account, and MainActivity's tabs and cart badge. nextStarted polls for the next intent an
 * activity started, and smsCode polls the SMS gateway's messages for the code sent to a phone.
 * login only fills the fields and taps; each test waits for the outcome itself. Some tests set up
 * accounts straight through ask, then go through the UI and check the memberId kept in shared
 * preferences.
 */
package com.telrovik.shenxian.cyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, forgotten password, and the main screen's tabs and cart badge. */
public class SignInTest extends AppTestBase {

	/**
	 * getNextStartedActivity removes the intent it returns, so each call yields a later start. The
	 * one-slot array carries the value out of the lambda.
	 */
	private Intent nextStarted(final Activity a) throws Exception {
		final Intent[] got = new Intent[1];
		waitUntil(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
		return got[0];
	}

	/** The code of the last SMS the gateway got for this phone. */
	private String smsCode(final String mobile) throws Exception {
		final String[] code = new String[1];
		waitUntil(() -> {
			// Each message is a pair of phone and text. Later matches overwrite earlier ones, so
			// the last code sent to this phone wins.
			for (String[] m : server.messages()) {
				Matcher x = Pattern.compile("\\d{6}").matcher(m[1]);
				if (m[0].equals(mobile) && x.find()) {
					code[0] = x.group();
				}
			}
			return code[0] != null;
		});
		return code[0];
	}

	private Activity login(String phone, String pass) {
		Activity a = open(LoginActivity.class);
		type(a, R.id.userNameET, phone);
		type(a, R.id.userPassET, pass);
		click(a, R.id.logBtn);
		return a;
	}

	@Test
	public void loginStoresMemberAndOpensMain() throws Exception {
		// An account the server already knows, with member id 1.
		Activity a = login("13800138000", "123456");
		assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertEquals("1", SharePreferenceUtil.getFromSP(a, "memberId"));
	}

	@Test
	public void loginWrongPasswordShowsServerMessage() throws Exception {
		login("13800138000", "wrong");
		waitToast("密码错误");
	}

	@Test
	public void loginChecksFieldsBeforeAsking() throws Exception {
		Activity a = login("", "123456");
		waitToast("手机号不能为空");
		// An 11-digit number that the format check rejects before any request.
		type(a, R.id.userNameET, "12345678901");
		click(a, R.id.logBtn);
		waitToast("手机号码格式错误");
	}

	@Test
	public void registerWithSmsCode() throws Exception {
		Activity a = open(RegisterActivity.class);
		type(a, R.id.phoneET, "13900000001");
		click(a, R.id.codeBtn);
		String code = smsCode("13900000001");
		// A code certain to differ from the real one: 654321 if the real code is 123456, else
		// 123456.
		type(a, R.id.codeET, code.equals("123456") ? "654321" : "123456");
		click(a, R.id.nextBtn);
		type(a, R.id.passET, "abc123");
		type(a, R.id.surePassET, "abc123");
		click(a, R.id.sureBtn);
		waitToast("验证码输入错误");
		type(a, R.id.codeET, code);
		click(a, R.id.sureBtn);
		assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertFalse(SharePreferenceUtil.getFromSP(a, "memberId").isEmpty());
	}

	@Test
	public void agreementOpensFromRegister() throws Exception {
		Activity a = open(RegisterActivity.class);
		click(a, R.id.agreeTV);
		assertEquals(AgreementActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		Activity agree = open(AgreementActivity.class);
		click(agree, R.id.returnBtn);
		assertTrue(agree.isFinishing());
	}

	@Test
	public void forgottenPasswordIsReset() throws Exception {
		// Registers the account on the server directly, so the reset has an account to change.
		ask("member/register.aspx", "loginname=13900000002&loginpwd=old111");
		Activity a = open(ForgetActivity.class);
		type(a, R.id.phoneET, "13900000002");
		click(a, R.id.codeBtn);
		type(a, R.id.codeET, smsCode("13900000002"));
		click(a, R.id.nextBtn);
		// The password step shows only after a correct code.
		assertEquals(View.VISIBLE, a.findViewById(R.id.twoLin).getVisibility());
		type(a, R.id.passET, "new222");
		type(a, R.id.surePassET, "new222");
		click(a, R.id.sureBtn);
		waitToast("重置成功");
		Activity l = login("13900000002", "new222");
		assertEquals(MainActivity.class.getName(), nextStarted(l).getComponent().getClassName());
	}

	/** A code counts only after it was sent, and only for the phone it was sent to. */
	@Test
	public void codeMustBeSentToThePhoneGiven() throws Exception {
		Activity f = open(ForgetActivity.class);
		type(f, R.id.phoneET, "13900000004");
		// A code typed before any was sent is refused.
		type(f, R.id.codeET, "0");
		click(f, R.id.nextBtn);
		assertFalse(f.findViewById(R.id.twoLin).getVisibility() == View.VISIBLE);
		click(f, R.id.codeBtn);
		type(f, R.id.codeET, smsCode("13900000004"));
		// Changing the phone after the code was sent makes the same code count as wrong.
		type(f, R.id.phoneET, "13800138000");
		click(f, R.id.nextBtn);
		assertFalse(f.findViewById(R.id.twoLin).getVisibility() == View.VISIBLE);

		Activity r = open(RegisterActivity.class);
		type(r, R.id.phoneET, "13900000005");
		type(r, R.id.codeET, "0");
		type(r, R.id.passET, "abc123");
		type(r, R.id.surePassET, "abc123");
		click(r, R.id.sureBtn);
		assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
		click(r, R.id.codeBtn);
		type(r, R.id.codeET, smsCode("13900000005"));
		type(r, R.id.phoneET, "13900000006");
		// Clears old toasts so the latest one is from this tap; if none shows, it reads null and
		// the assert fails.
		ShadowToast.reset();
		click(r, R.id.sureBtn);
		assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newerMobilePrefixesAreAccepted() throws Exception {
		// Numbers starting 147, 170 and 183 pass the format checks of login, register and reset
		// alike.
		ask("member/register.aspx", "loginname=14712345678&loginpwd=123456");
		assertEquals(MainActivity.class.getName(), nextStarted(login("14712345678", "123456")).getComponent()
				.getClassName());
		Activity r = open(RegisterActivity.class);
		type(r, R.id.phoneET, "17012345678");
		click(r, R.id.codeBtn);
		smsCode("17012345678");
		Activity f = open(ForgetActivity.class);
		type(f, R.id.phoneET, "18312345678");
		click(f, R.id.codeBtn);
		smsCode("18312345678");
	}

	@Test
	public void failedSmsIsReported() throws Exception {
		// Port 1 is unreachable, and the second URL points at a path the server doesn't serve.
		// Both must report the failure.
		Constants.SMSURL = "http://127.0.0.1:1/?mobile=";
		Activity r = open(RegisterActivity.class);
		type(r, R.id.phoneET, "13900000007");
		click(r, R.id.codeBtn);
		waitToast("验证码发送失败");
		ShadowToast.reset();
		Constants.SMSURL = server.url() + "nothere?mobile=";
		Activity f = open(ForgetActivity.class);
		type(f, R.id.phoneET, "13900000007");
		click(f, R.id.codeBtn);
		waitToast("验证码发送失败");
	}

	@Test
	public void clearUserInfoClearsTheRememberedAccount() throws Exception {
		Activity a = open(LoginActivity.class);
		SharePreferenceUtil.rememberCompanyInfo(a, "acc", "13800138000", "addr", "s", "t", "n", "1", true, true, "30", "120");
		SharePreferenceUtil.clearUserInfo(a);
		// clearUserInfo empties the accounts entry and turns the remember flag off.
		assertEquals("", SharePreferenceUtil.getFromSP(a, "accounts"));
		assertFalse(SharePreferenceUtil.getRememberPassword(a, "remember"));
	}

	@Test
	public void finishRegOpensMain() throws Exception {
		Activity a = open(FinishRegActivity.class);
		click(a, R.id.sureBtn);
		assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void eachTabShowsItsFragment() throws Exception {
		signIn("1");
		MainActivity a = open(MainActivity.class);
		FragmentManager fm = a.getSupportFragmentManager();
		Fragment home = fm.findFragmentById(R.id.ll_main_container), shown = home;
		assertTrue(home instanceof HomePageFragment && home.isVisible());
		int[] tabs = { R.id.sortLin, R.id.discountLin, R.id.centerLin, R.id.cartLin, R.id.homeLin };
		Class<?>[] kinds = { SortFragment.class, DiscountFragment.class, MyCenterFragment.class, ShopCartNewFragment.class,
				HomePageFragment.class };
		// the tab bar, as the home page's rows have a cartLin too
		View bar = ((ViewGroup) a.findViewById(R.id.ll_main_container).getParent()).getChildAt(1);
		// The first four tabs put a new fragment in the container. Home, tapped last, must show
		// the original instance again, and each time the fragment shown before must now be hidden.
		for (int i = 0; i < tabs.length; i++) {
			bar.findViewById(tabs[i]).performClick();
			// Runs the pending fragment transaction before checking.
			shadowOf(Looper.getMainLooper()).idle();
			Fragment f = i < 4 ? fm.findFragmentById(R.id.ll_main_container) : home;
			// The class name tells which tab failed.
			assertTrue(kinds[i].getSimpleName(), kinds[i].isInstance(f) && f.isAdded() && f.isVisible() && shown.isHidden());
			shown = f;
		}
	}

	@Test
	public void cartBadgeCountsTheMembersCart() throws Exception {
		String id = newMember();
		addCart(id, "1", "11", 1);
		// Two rows with quantities 1 and 3 make the badge "2", so it counts rows, not items.
		addCart(id, "1", "12", 3);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		final TextView badge = (TextView) c.get().findViewById(R.id.text6);
		waitUntil(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("2", badge.getText().toString());
		JSONArray rows = cart(id);
		for (int i = 0; i < rows.length(); i++) {
			ask("member/shoppingcar/delete.aspx", "id=" + rows.getJSONObject(i).getString("id"));
		}
		c.get().gainCart(); // as after adding from the home page, with no clearing first
		waitUntil(() -> badge.getVisibility() == View.GONE);
		addCart(id, "1", "11", 1);
		// Going through restart makes the screen recount, so the badge shows 1 for the single new
		// row.
		c.stop().restart().start();
		waitUntil(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
	}
}
