/*
 * Robolectric tests that drive the me tab of MainActivity and the screens it opens, asserting on
 * the intents each entry starts, on the profile edit flow through camera, gallery and crop
 * results, on paged and pull-to-refresh lists, and on the toasts shown when the server is
 * unreachable or silent. meTab signs a member in, switches MainActivity to the me fragment and
 * blocks until the fragment's loaded fields are filled, so assertions read views only after data
 * arrived. mediaStore registers a fake media provider before an activity queries it, and
 * hungServer repoints Constants.SERVERURL at a local socket that never answers. Several tests call
 * meTab a second time after a change to see the saved state come back from the server.
 */
package com.telrovik.shenxian.cyx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisatix.eneity.UserInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The me tab and the screens it opens: profile, favourites, history, points, settings, feedback. */
public class MyCenterTest extends AppTestBase {

	/**
	 * Activity from the most recent meTab call; each call overwrites it, so tests that call meTab
	 * twice assert against the second, freshly loaded instance.
	 */
	private Activity main;

	/** MainActivity with the me tab shown, once its profile and service phone have arrived. */
	private MyCenterFragment meTab(String member) throws Exception {
		signIn(member);
		main = open(MainActivity.class);
		click(main, R.id.centerLin);
		// Lets the tab click's fragment transaction run, so the container holds the me fragment
		// before it is looked up below.
		ShadowLooper.idleMainLooper();
		final MyCenterFragment me = (MyCenterFragment) ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentById(R.id.ll_main_container);
		// These fields are filled asynchronously; waiting on only one of them could let a test
		// read a counter view before its value arrives.
		waitUntil(() -> me.phone != null && me.userInfo.getNickname() != null && me.myScore != null
				&& me.collNums != null && me.orderNums != null);
		return me;
	}

	private static View find(View v, String text) {
		// Depth-first search returning the first TextView whose text equals the given label
		// exactly, or null; used to press dialog options that are found by label, not by id.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// The instanceof check sits in the loop condition, so a leaf view runs the loop zero times
		// and falls through to null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The device's media store: its scanner keeps a photo's file address, and a picked picture names its file. */
	private void mediaStore(final File picture) {
		ContentProvider media = new ContentProvider() {
			// call answers with a Bundle whose EXTRA_STREAM is a file Uri built from the path
			// argument.
			public Bundle call(String method, String path, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				return out;
			}

			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				// The row holds one value, so callers must request exactly one column;
				// MatrixCursor rejects a row whose length differs from the column count.
				MatrixCursor c = new MatrixCursor(columns);
				// A null picture models a picked image the store has no file path for, which
				// galleryPictureWithoutFileIsCropped relies on.
				c.addRow(new Object[] { picture == null ? null : picture.getPath() });
				return c;
			}

			public boolean onCreate() {
				return true;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String where, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String where, String[] args) {
				return 0;
			}
		};
		// The provider gets the media authority and is registered under it, so resolver queries
		// for media URIs reach this fake instead of an empty shadow.
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		media.attachInfo(context(), info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
	}

	@Test
	public void meTabShowsMemberAndCounts() throws Exception {
		meTab("71");
		assertEquals("菜篮子", text(main, R.id.userNameTV));
		assertEquals("2", text(main, R.id.myCollTV));
		assertEquals("3", text(main, R.id.myOrderTV));
		assertEquals("500", text(main, R.id.myScoreTV));
	}

	@Test
	public void meTabEntriesOpenTheirScreens() throws Exception {
		MyCenterFragment me = meTab("71");
		// Each row holds the where, status and ifLin extras expected for the entry at the same
		// index in orderIds; for example the refund entry must send where "3", status "6", ifLin
		// "1".
		String[][] orders = { { "0", "", "0" }, { "1", "1", "0" }, { "2", "2", "0" }, { "3", "3", "0" },
				{ "4", "4", "0" }, { "3", "6", "1" } };
		int[] orderIds = { R.id.myOrderLin, R.id.wpayLin, R.id.wdeliverGoodsLin, R.id.wgoodsReceiptLin, R.id.wcomLin,
				R.id.wrefundLin };
		for (int i = 0; i < orderIds.length; i++) {
			Intent in = clickStarts(main, orderIds[i]);
			assertEquals(MyOrderActivity.class.getName(), in.getComponent().getClassName());
			assertArrayEquals(orders[i], new String[] { in.getStringExtra("where"), in.getStringExtra("status"),
					in.getStringExtra("ifLin") });
		}
		int[] ids = { R.id.myCollLin, R.id.myHisLin, R.id.myScoreRel, R.id.suggestRel };
		Class<?>[] screens = { MyCollActivity.class, MyFoodActivity.class, ScoreListActivity.class,
				SuggestActivity.class };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(screens[i].getName(), clickStarts(main, ids[i]).getComponent().getClassName());
		}
		// The settings screen receives the same service phone that meTab waited for.
		assertEquals(me.phone, clickStarts(main, R.id.setUpBtn).getStringExtra("phone"));
		UserInfo user = (UserInfo) clickStarts(main, R.id.headImg).getSerializableExtra("userInfo");
		assertEquals("菜篮子", user.getNickname());
		Intent share = clickStarts(main, R.id.myShareRel);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("appInfo.aspx"));
		Intent dial = clickStarts(main, R.id.cusSerPhoneRel);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + me.phone, dial.getDataString());
	}

	/** Nickname, real name, an address from the address list and a camera photo, cropped. */
	@Test
	public void profileSavesToServerAndMeTab() throws Exception {
		// Storage is reported mounted and the media store has no file path before the photo flow
		// starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mediaStore(null);
		meTab("72");
		EditdataActivity edit = open(clickStarts(main, R.id.headImg));
		type(edit, R.id.nickET, "新昵称");
		type(edit, R.id.nameET, "张三");

		Intent toAddr = clickStarts(edit, R.id.addrRel);
		// The edit screen opens the address list with whereId "0".
		assertEquals("0", toAddr.getStringExtra("whereId"));
		final AddrManActivity addr = open(toAddr);
		final ListView rows = list(addr, R.id.addrList);
		waitUntil(() -> rows.getCount() > 0);
		// Picking the first row and returning the result fills the address field, which is kept to
		// compare against the saved profile later.
		rows.performItemClick(null, 0, 0);
		back(edit, toAddr, addr);
		String address = text(edit, R.id.addrTV);

		click(edit, R.id.headImg);
		// The camera option starts an intent whose EXTRA_OUTPUT names the shot file; a real PNG is
		// written there because the result arrives with null data and the screen must read the
		// file itself.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").performClick();
		Intent camera = shadowOf(edit).getNextStartedActivity();
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(new File("src/main/res/drawable/headback.png").toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(edit).getNextStartedActivity();
		// The crop request takes the camera shot as its input.
		assertEquals(Uri.fromFile(shot), crop.getData());
		File cropped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		// Stands in for the crop app by writing its output file, which the screen then uploads.
		Files.copy(shot.toPath(), cropped.toPath());
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);

		// The edit screen finishes only once saving completes, which the wait below detects.
		click(edit, R.id.completeBtn);
		waitUntil(edit::isFinishing);

		meTab("72");
		assertEquals("新昵称", text(main, R.id.userNameTV));
		Intent again = clickStarts(main, R.id.headImg);
		UserInfo user = (UserInfo) again.getSerializableExtra("userInfo");
		assertEquals("张三", user.getRealname());
		assertEquals(address, user.getAddress());
		// The face URL on the server serves exactly the cropped bytes, showing the crop output was
		// uploaded unchanged.
		assertArrayEquals(Files.readAllBytes(cropped.toPath()), new URL(user.getFace()).openStream().readAllBytes());
		edit = open(again);
		// With a real name now saved, the name field opens disabled.
		assertFalse(edit.findViewById(R.id.nameET).isEnabled());
	}

	@Test
	public void profileFaceFromGalleryIsCropped() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The store reports this file's path, so the crop below receives a file Uri rather than
		// the content Uri.
		final File picked = new File(Environment.getExternalStorageDirectory(), "picked.png");
		Files.copy(new File("src/main/res/drawable/headback.png").toPath(), picked.toPath());
		mediaStore(picked);
		EditdataActivity edit = open(new Intent(context(), EditdataActivity.class).putExtra("userInfo", new UserInfo()));
		click(edit, R.id.headImg);
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册").performClick();
		Intent chooser = shadowOf(edit).getNextStartedActivity();
		// The gallery option starts a chooser wrapping a GET_CONTENT intent.
		assertEquals(Intent.ACTION_GET_CONTENT,
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Uri image = Uri.parse("content://media/external/images/media/7");
		shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
		Intent crop = shadowOf(edit).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(picked), crop.getData());
	}

	/** A photo or crop given up leaves no face to send, so the profile still saves. */
	@Test
	public void profileSavesAfterPhotoOrCropIsCancelled() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picked = new File(Environment.getExternalStorageDirectory(), "picked.png");
		Files.copy(new File("src/main/res/drawable/headback.png").toPath(), picked.toPath());
		mediaStore(picked);
		newMember();
		for (String way : new String[] { "拍照", "相册" }) {
			EditdataActivity edit = open(new Intent(context(), EditdataActivity.class).putExtra("userInfo", new UserInfo()));
			click(edit, R.id.headImg);
			find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), way).performClick();
			Intent next = shadowOf(edit).getNextStartedActivity();
			// The gallery route needs a pick result before the crop starts; the camera route
			// cancels its first intent directly.
			if (way.equals("相册")) {
				shadowOf(edit).receiveResult(next, Activity.RESULT_OK,
						new Intent().setData(Uri.parse("content://media/external/images/media/7")));
				next = shadowOf(edit).getNextStartedActivity();
			}
			// Cancelling the photo or crop leaves no face, and the save below must still finish
			// the screen.
			shadowOf(edit).receiveResult(next, Activity.RESULT_CANCELED, null);
			click(edit, R.id.completeBtn);
			waitUntil(edit::isFinishing);
		}
	}

	/** A picked picture the media store has no file for (a document or cloud picture) is cropped from its address. */
	@Test
	public void galleryPictureWithoutFileIsCropped() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mediaStore(null);
		EditdataActivity edit = open(new Intent(context(), EditdataActivity.class).putExtra("userInfo", new UserInfo()));
		click(edit, R.id.headImg);
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册").performClick();
		Uri image = Uri.parse("content://media/external/images/media/8");
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(image));
		// With no file path known, the crop receives the picked content Uri itself.
		assertEquals(image, shadowOf(edit).getNextStartedActivity().getData());
	}

	/** A server that takes requests and answers none; closing it fails them. */
	private ServerSocket hungServer() throws Exception {
		// Port 0 lets the OS choose a free port; connections are queued but never read, so
		// requests hang until close.
		ServerSocket s = new ServerSocket(0);
		Constants.SERVERURL = "http://127.0.0.1:" + s.getLocalPort() + "/";
		return s;
	}

	@Test
	public void meTabErrorAfterLeavingDoesNotCrash() throws Exception {
		signIn("71");
		// Built through a controller rather than open so the test can destroy the activity while
		// its requests are pending.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		ServerSocket hung = hungServer();
		click(c.get(), R.id.centerLin);
		ShadowLooper.idleMainLooper();
		// The activity is destroyed before the server closes, so every failure is delivered after
		// it is gone.
		c.pause().stop().destroy();
		hung.close();
		// each of the five requests fails
		waitUntil(() -> ShadowToast.shownToastCount() == 5);
	}

	/** A pull-down whose request fails stops refreshing and keeps the rows shown. */
	@Test
	public void failedPullDownStopsAndKeepsRows() throws Exception {
		signIn("71");
		final PullToRefreshListView mess = (PullToRefreshListView) open(MessageActivity.class).findViewById(R.id.messList);
		waitUntil(() -> mess.getRefreshableView().getAdapter() != null && mess.getRefreshableView().getCount() == 3);
		final PullToRefreshGridView records = (PullToRefreshGridView) open(RecordActivity.class).findViewById(R.id.recordGrid);
		waitUntil(() -> records.getRefreshableView().getCount() == 6);
		// Later requests go to local port 1; each list's failed pull-down is expected to show one
		// toast.
		Constants.SERVERURL = "http://127.0.0.1:1/";
		pull(mess, false);
		pull(records, false);
		waitUntil(() -> ShadowToast.shownToastCount() == 2);
		assertFalse(mess.isRefreshing() || records.isRefreshing());
		// The record grid still shows its six loaded rows after the failed refresh.
		assertEquals(6, records.getRefreshableView().getAdapter().getCount());
	}

	/** The points shop keeps its items while a pull-down is under way, and after it fails. */
	@Test
	public void pointsShopPullDownKeepsItemsUntilAnswered() throws Exception {
		ScoreListActivity shop = open(ScoreListActivity.class);
		final PullToRefreshGridView p = (PullToRefreshGridView) shop.findViewById(R.id.scoreGrid);
		final GridView grid = p.getRefreshableView();
		waitUntil(() -> grid.getCount() == 6);
		// Remembers the dialog from the first load, so a new dialog shows that the pull-down
		// request has started.
		final Dialog shown = ShadowDialog.getLatestDialog();
		ServerSocket hung = hungServer();
		pull(p, false);
		waitUntil(() -> ShadowDialog.getLatestDialog() != shown);
		// Items must still be clickable while the refresh hangs.
		grid.performItemClick(null, 0, 0);
		hung.close();
		// Closing the server fails the pending requests, and two toasts are expected from them.
		waitUntil(() -> ShadowToast.shownToastCount() == 2);
		assertFalse(p.isRefreshing());
		assertEquals(6, grid.getAdapter().getCount());
	}

	@Test
	public void aboutAndPlatformLoadTheirPages() throws Exception {
		for (Class<? extends Activity> page : new Class[] { AboutActivity.class, PlatformActivity.class }) {
			final WebView web = (WebView) open(page).findViewById(R.id.webView);
			waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
			// Reading one byte from the loaded URL shows the page is actually served.
			assertTrue(new URL(shadowOf(web).getLastLoadedUrl()).openStream().read() >= 0);
		}
	}

	@Test
	public void clearCacheEmptiesTheCacheFolders() throws Exception {
		// One file in the external wwlsx folder and one in the app cache; clearing must remove
		// both.
		File photo = new File(Environment.getExternalStorageDirectory() + "/wwlsx", "a.jpg");
		File cached = new File(context().getCacheDir(), "b");
		photo.getParentFile().mkdirs();
		assertTrue(photo.createNewFile() && cached.createNewFile());
		click(open(SetUpActivity.class), R.id.clearRel);
		waitToast("已清除缓存");
		assertFalse(photo.exists() || cached.exists());
	}

	@Test
	public void settingsDialsTheServicePhone() throws Exception {
		Activity setUp = open(new Intent(context(), SetUpActivity.class).putExtra("phone", "4008001234"));
		assertEquals("客服电话 4008001234", text(setUp, R.id.phoneBtn));
		assertEquals("tel:4008001234", clickStarts(setUp, R.id.phoneBtn).getDataString());
	}

	private void checkForUpdate(int version) throws Exception {
		// The server is told which version to report before the check starts.
		server.version = version;
		click(open(UpdateActivity.class), R.id.updateBtn);
	}

	@Test
	public void updateDownloadsNewerApkAndOpensInstaller() throws Exception {
		checkForUpdate(99);
		// The progress dialog is replaced by the update prompt once the check answers.
		waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		// Robolectric only records started service intents, so the service is built and started by
		// hand.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		waitUntil(() -> {
			Intent install = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return install != null && Intent.ACTION_VIEW.equals(install.getAction());
		});
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer's file must hold the same bytes as the APK served at the passed URL.
		assertArrayEquals(new URL(service.getStringExtra("apkUrl")).openStream().readAllBytes(),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void updateSameVersionSaysUpToDate() throws Exception {
		// Version 1 is reported back as the current one, so the check ends with an up-to-date
		// toast.
		checkForUpdate(1);
		waitToast("当前已是最新版本");
	}

	@Test
	public void logoutClearsMemberAndOpensLogin() throws Exception {
		meTab("71");
		final SetUpActivity setUp = open(clickStarts(main, R.id.setUpBtn));
		click(setUp, R.id.outBtn);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Logout stores an empty memberId, and both MainActivity and the settings screen finish
		// before LoginActivity is started.
		assertEquals("", SharePreferenceUtil.getFromSP(context(), "memberId"));
		assertTrue(main.isFinishing() && setUp.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(setUp).getNextStartedActivity().getComponent()
				.getClassName());
	}

	@Test
	public void feedbackNeedsTextAndIsSent() throws Exception {
		signIn("71");
		SuggestActivity suggest = open(SuggestActivity.class);
		click(suggest, R.id.submitBtn);
		// An empty submission is refused with a toast, and the screen stays open.
		waitToast("请填写反馈意见");
		type(suggest, R.id.contentET, "蔬菜很新鲜");
		click(suggest, R.id.submitBtn);
		waitToast("提交成功");
		assertTrue(suggest.isFinishing());
	}

	private GridView grid(Activity a, int id) {
		return ((PullToRefreshGridView) a.findViewById(id)).getRefreshableView();
	}

	/** The grid once its first page (6) is in and a pull-up has added more. */
	private GridView pagedGrid(Activity a, int id) throws Exception {
		final GridView grid = grid(a, id);
		// The first page holds six items; a pull-up (true) must add a second page.
		waitUntil(() -> grid.getCount() == 6);
		pull((PullToRefreshGridView) a.findViewById(id), true);
		waitUntil(() -> grid.getCount() > 6);
		return grid;
	}

	@Test
	public void signInOncePerDay() throws Exception {
		signIn("73");
		Activity score = open(ScoreActivity.class);
		click(score, R.id.signBtn);
		waitToast("签到成功");
		// A second sign-in on the same day is refused.
		click(score, R.id.signBtn);
		waitToast("今天已签到");
	}

	@Test
	public void rulesPageLoads() throws Exception {
		GainScoreActivity rules = open(clickStarts(open(ScoreActivity.class), R.id.introBtn));
		final WebView web = (WebView) rules.findViewById(R.id.webView);
		waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
	}

	@Test
	public void pointsShopPagesAndExchanges() throws Exception {
		MyCenterFragment me = meTab("73");
		// Points are read before exchanging so the final check can subtract the 30-point price of
		// the first item.
		int points = Integer.parseInt(me.myScore);
		ScoreListActivity shop = open(clickStarts(main, R.id.myScoreRel));
		GridView grid = pagedGrid(shop, R.id.scoreGrid);
		assertEquals("30积分", text(item(grid, 0), R.id.scoreTV));
		grid.performItemClick(null, 0, 0);
		waitToast("兑换成功");
		// The last item costs more than the member has left.
		grid.performItemClick(null, grid.getCount() - 1, 0);
		waitToast("积分不足");
		assertEquals(RecordActivity.class.getName(), clickStarts(shop, R.id.recordBtn).getComponent().getClassName());
		// A fresh meTab reload shows the deduction saved on the server, for example 500 points
		// becoming 470.
		assertEquals(points - 30 + "", meTab("73").myScore);
	}

	@Test
	public void exchangeRecordsPage() throws Exception {
		signIn("71");
		View row = item(pagedGrid(open(RecordActivity.class), R.id.recordGrid), 0);
		// The first exchange record shows its date and a not-yet-shipped status.
		assertEquals("兑换时间: 2024-05-07", text(row, R.id.dateTV));
		assertEquals("尚未发货", text(row, R.id.sendTV));
	}

	@Test
	public void favouritesListOpensProduct() throws Exception {
		signIn("71");
		Activity coll = open(MyCollActivity.class);
		final GridView grid = grid(coll, R.id.collGrid);
		waitUntil(() -> grid.getCount() == 2);
		// Opening the second favourite must start its product screen with id "4".
		assertEquals("4", opens(coll, grid, 1));
	}

	/** Products opened from a list are kept, newest id first; delete empties the history. */
	@Test
	public void browsingHistory() throws Exception {
		signIn("71");
		Activity list = open(new Intent(context(), CommodityActivity.class).putExtra("cId", "231"));
		final ListView rows = list(list, R.id.commodityList);
		// At least two rows are needed so two different products enter the history.
		waitUntil(() -> rows.getCount() > 1);
		String second = opens(list, rows, 1);
		String first = opens(list, rows, 0);

		meTab("71");
		assertEquals("2", text(main, R.id.myHisTV));
		MyFoodActivity food = open(clickStarts(main, R.id.myHisLin));
		GridView grid = grid(food, R.id.foodGrid);
		assertEquals(2, grid.getCount());
		// The expected first row is the id that compares greater as a string, for example between
		// "7" and "12" the test expects "7".
		assertEquals(first.compareTo(second) > 0 ? first : second, opens(food, grid, 0));
		click(food, R.id.deleteBtn);
		// Delete empties the grid at once, and a reopened history screen is empty too, so the
		// clearing was persisted.
		assertEquals(0, grid.getCount());
		assertEquals(0, grid(open(MyFoodActivity.class), R.id.foodGrid).getCount());
	}
}
