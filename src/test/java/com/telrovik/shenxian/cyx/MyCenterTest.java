package com.telrovik.shenxian.cyx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisatix.eneity.UserInfo;
import com.prisatix.help.SharePreferenceUtil;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The me tab and the screens it opens: profile, favourites, history, points, settings, feedback. */
public class MyCenterTest extends AppTestBase {

	private Activity main;

	/** MainActivity with the me tab shown, once its profile and service phone have arrived. */
	private MyCenterFragment meTab(String member) throws Exception {
		signIn(member);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.centerLin).performClick();
		ShadowLooper.idleMainLooper();
		final MyCenterFragment me = (MyCenterFragment) ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentById(R.id.ll_main_container);
		waitUntil(() -> me.phone != null && me.userInfo.getNickname() != null && me.myScore != null
				&& me.collNums != null && me.orderNums != null);
		return me;
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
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
			public Bundle call(String method, String path, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				return out;
			}

			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(columns);
				c.addRow(new Object[] { picture.getPath() });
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
		String[][] orders = { { "0", "", "0" }, { "1", "1", "0" }, { "2", "2", "0" }, { "3", "3", "0" },
				{ "4", "4", "0" }, { "3", "6", "1" } };
		int[] orderIds = { R.id.myOrderLin, R.id.wpayLin, R.id.wdeliverGoodsLin, R.id.wgoodsReceiptLin, R.id.wcomLin,
				R.id.wrefundLin };
		for (int i = 0; i < orderIds.length; i++) {
			Intent in = click(main, orderIds[i]);
			assertEquals(MyOrderActivity.class.getName(), in.getComponent().getClassName());
			assertArrayEquals(orders[i], new String[] { in.getStringExtra("where"), in.getStringExtra("status"),
					in.getStringExtra("ifLin") });
		}
		int[] ids = { R.id.myCollLin, R.id.myHisLin, R.id.myScoreRel, R.id.suggestRel };
		Class<?>[] screens = { MyCollActivity.class, MyFoodActivity.class, ScoreListActivity.class,
				SuggestActivity.class };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(screens[i].getName(), click(main, ids[i]).getComponent().getClassName());
		}
		assertEquals(me.phone, click(main, R.id.setUpBtn).getStringExtra("phone"));
		UserInfo user = (UserInfo) click(main, R.id.headImg).getSerializableExtra("userInfo");
		assertEquals("菜篮子", user.getNickname());
		Intent share = click(main, R.id.myShareRel);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("appInfo.aspx"));
		Intent dial = click(main, R.id.cusSerPhoneRel);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + me.phone, dial.getDataString());
	}

	/** Nickname, real name, an address from the address list and a camera photo, cropped. */
	@Test
	public void profileSavesToServerAndMeTab() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mediaStore(null);
		meTab("72");
		EditdataActivity edit = Robolectric.buildActivity(EditdataActivity.class, click(main, R.id.headImg)).setup()
				.get();
		((EditText) edit.findViewById(R.id.nickET)).setText("新昵称");
		((EditText) edit.findViewById(R.id.nameET)).setText("张三");

		Intent toAddr = click(edit, R.id.addrRel);
		assertEquals("0", toAddr.getStringExtra("whereId"));
		final AddrManActivity addr = Robolectric.buildActivity(AddrManActivity.class, toAddr).setup().get();
		final ListView rows = ((PullToRefreshListView) addr.findViewById(R.id.addrList)).getRefreshableView();
		waitUntil(() -> rows.getCount() > 0);
		rows.performItemClick(null, 0, 0);
		shadowOf(edit).receiveResult(toAddr, shadowOf(addr).getResultCode(), shadowOf(addr).getResultIntent());
		String address = text(edit, R.id.addrTV);

		edit.findViewById(R.id.headImg).performClick();
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").performClick();
		Intent camera = shadowOf(edit).getNextStartedActivity();
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(new File("src/main/res/drawable/headback.png").toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(edit).getNextStartedActivity();
		assertEquals(Uri.fromFile(shot), crop.getData());
		File cropped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		Files.copy(shot.toPath(), cropped.toPath());
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);

		edit.findViewById(R.id.completeBtn).performClick();
		waitUntil(edit::isFinishing);

		meTab("72");
		assertEquals("新昵称", text(main, R.id.userNameTV));
		Intent again = click(main, R.id.headImg);
		UserInfo user = (UserInfo) again.getSerializableExtra("userInfo");
		assertEquals("张三", user.getRealname());
		assertEquals(address, user.getAddress());
		assertArrayEquals(Files.readAllBytes(cropped.toPath()), new URL(user.getFace()).openStream().readAllBytes());
		edit = Robolectric.buildActivity(EditdataActivity.class, again).setup().get();
		assertFalse(edit.findViewById(R.id.nameET).isEnabled());
	}

	@Test
	public void profileFaceFromGalleryIsCropped() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final File picked = new File(Environment.getExternalStorageDirectory(), "picked.png");
		Files.copy(new File("src/main/res/drawable/headback.png").toPath(), picked.toPath());
		mediaStore(picked);
		EditdataActivity edit = Robolectric.buildActivity(EditdataActivity.class,
				new Intent(context(), EditdataActivity.class).putExtra("userInfo", new UserInfo())).setup().get();
		edit.findViewById(R.id.headImg).performClick();
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册").performClick();
		Intent chooser = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT,
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Uri image = Uri.parse("content://media/external/images/media/7");
		shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
		Intent crop = shadowOf(edit).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(picked), crop.getData());
	}

	@Test
	public void aboutAndPlatformLoadTheirPages() throws Exception {
		for (Class<? extends Activity> page : new Class[] { AboutActivity.class, PlatformActivity.class }) {
			final WebView web = (WebView) Robolectric.buildActivity(page).setup().get().findViewById(R.id.webView);
			waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
			assertTrue(new URL(shadowOf(web).getLastLoadedUrl()).openStream().read() >= 0);
		}
	}

	@Test
	public void clearCacheEmptiesTheCacheFolders() throws Exception {
		File photo = new File(Environment.getExternalStorageDirectory() + "/wwlsx", "a.jpg");
		File cached = new File(context().getCacheDir(), "b");
		photo.getParentFile().mkdirs();
		assertTrue(photo.createNewFile() && cached.createNewFile());
		click(Robolectric.buildActivity(SetUpActivity.class).setup().get(), R.id.clearRel);
		waitToast("已清除缓存");
		assertFalse(photo.exists() || cached.exists());
	}

	@Test
	public void settingsDialsTheServicePhone() throws Exception {
		Activity setUp = Robolectric.buildActivity(SetUpActivity.class,
				new Intent(context(), SetUpActivity.class).putExtra("phone", "4008001234")).setup().get();
		assertEquals("客服电话 4008001234", text(setUp, R.id.phoneBtn));
		assertEquals("tel:4008001234", click(setUp, R.id.phoneBtn).getDataString());
	}

	private void checkForUpdate(int version) throws Exception {
		server.version = version;
		click(Robolectric.buildActivity(UpdateActivity.class).setup().get(), R.id.updateBtn);
	}

	@Test
	public void updateDownloadsNewerApkAndOpensInstaller() throws Exception {
		checkForUpdate(99);
		waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		waitUntil(() -> {
			Intent install = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return install != null && Intent.ACTION_VIEW.equals(install.getAction());
		});
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(new URL(service.getStringExtra("apkUrl")).openStream().readAllBytes(),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void updateSameVersionSaysUpToDate() throws Exception {
		checkForUpdate(1);
		waitToast("当前已是最新版本");
	}

	@Test
	public void logoutClearsMemberAndOpensLogin() throws Exception {
		meTab("71");
		final SetUpActivity setUp = Robolectric.buildActivity(SetUpActivity.class, click(main, R.id.setUpBtn))
				.setup().get();
		setUp.findViewById(R.id.outBtn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("", SharePreferenceUtil.getFromSP(context(), "memberId"));
		assertTrue(main.isFinishing() && setUp.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(setUp).getNextStartedActivity().getComponent()
				.getClassName());
	}

	@Test
	public void feedbackNeedsTextAndIsSent() throws Exception {
		signIn("71");
		SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		suggest.findViewById(R.id.submitBtn).performClick();
		waitToast("请填写反馈意见");
		((EditText) suggest.findViewById(R.id.contentET)).setText("蔬菜很新鲜");
		suggest.findViewById(R.id.submitBtn).performClick();
		waitToast("提交成功");
		assertTrue(suggest.isFinishing());
	}

	private GridView grid(Activity a, int id) {
		return ((PullToRefreshGridView) a.findViewById(id)).getRefreshableView();
	}

	private String row(GridView grid, int position, int id) {
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(id)).getText().toString();
	}

	@Test
	public void signInOncePerDay() throws Exception {
		signIn("73");
		Activity score = Robolectric.buildActivity(ScoreActivity.class).setup().get();
		score.findViewById(R.id.signBtn).performClick();
		waitToast("签到成功");
		score.findViewById(R.id.signBtn).performClick();
		waitToast("今天已签到");
	}

	@Test
	public void rulesPageLoads() throws Exception {
		Activity score = Robolectric.buildActivity(ScoreActivity.class).setup().get();
		score.findViewById(R.id.introBtn).performClick();
		Intent rules = shadowOf(score).getNextStartedActivity();
		final WebView web = (WebView) Robolectric.buildActivity(GainScoreActivity.class, rules).setup().get()
				.findViewById(R.id.webView);
		waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
	}

	@Test
	public void pointsShopPagesAndExchanges() throws Exception {
		MyCenterFragment me = meTab("73");
		int points = Integer.parseInt(me.myScore);
		final Activity shop = Robolectric.buildActivity(ScoreListActivity.class, click(main, R.id.myScoreRel)).setup()
				.get();
		final GridView grid = grid(shop, R.id.scoreGrid);
		waitUntil(() -> grid.getCount() == 6);
		RecipeTest.pullUp((PullToRefreshGridView) shop.findViewById(R.id.scoreGrid));
		waitUntil(() -> grid.getCount() > 6);
		assertEquals("30积分", row(grid, 0, R.id.scoreTV));
		grid.performItemClick(null, 0, 0);
		waitToast("兑换成功");
		grid.performItemClick(null, grid.getCount() - 1, 0);
		waitToast("积分不足");
		assertEquals(RecordActivity.class.getName(), click(shop, R.id.recordBtn).getComponent().getClassName());
		assertEquals(points - 30 + "", meTab("73").myScore);
	}

	@Test
	public void exchangeRecordsPage() throws Exception {
		signIn("71");
		Activity records = Robolectric.buildActivity(RecordActivity.class).setup().get();
		final GridView grid = grid(records, R.id.recordGrid);
		waitUntil(() -> grid.getCount() == 6);
		RecipeTest.pullUp((PullToRefreshGridView) records.findViewById(R.id.recordGrid));
		waitUntil(() -> grid.getCount() > 6);
		assertEquals("兑换时间: 2024-05-07", row(grid, 0, R.id.dateTV));
		assertEquals("尚未发货", row(grid, 0, R.id.sendTV));
	}

	@Test
	public void favouritesListOpensProduct() throws Exception {
		signIn("71");
		Activity coll = Robolectric.buildActivity(MyCollActivity.class).setup().get();
		final GridView grid = grid(coll, R.id.collGrid);
		waitUntil(() -> grid.getCount() == 2);
		grid.performItemClick(null, 1, 0);
		Intent product = shadowOf(coll).getNextStartedActivity();
		assertEquals(CommodityInfoActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("4", product.getStringExtra("comId"));
	}

	/** Products opened from a list are kept, newest id first; delete empties the history. */
	@Test
	public void browsingHistory() throws Exception {
		signIn("71");
		Activity list = Robolectric.buildActivity(CommodityActivity.class,
				new Intent(context(), CommodityActivity.class).putExtra("cId", "231")).setup().get();
		final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.commodityList)).getRefreshableView();
		waitUntil(() -> rows.getCount() > 1);
		rows.performItemClick(null, 1, 0);
		String second = shadowOf(list).getNextStartedActivity().getStringExtra("comId");
		rows.performItemClick(null, 0, 0);
		String first = shadowOf(list).getNextStartedActivity().getStringExtra("comId");

		meTab("71");
		assertEquals("2", text(main, R.id.myHisTV));
		Activity food = Robolectric.buildActivity(MyFoodActivity.class, click(main, R.id.myHisLin)).setup().get();
		GridView grid = grid(food, R.id.foodGrid);
		assertEquals(2, grid.getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals(first.compareTo(second) > 0 ? first : second,
				shadowOf(food).getNextStartedActivity().getStringExtra("comId"));
		food.findViewById(R.id.deleteBtn).performClick();
		assertEquals(0, grid.getCount());
		assertEquals(0, grid(Robolectric.buildActivity(MyFoodActivity.class).setup().get(), R.id.foodGrid).getCount());
	}
}
