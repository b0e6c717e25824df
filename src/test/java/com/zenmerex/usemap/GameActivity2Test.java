/*
 * Exercises GameActivity2, the ruby offer wall, with the player ID g7 in preferences,
 * com.installed on the device and a three-entry JSON list from GameServer. Each row's text depends
 * on its state: Result "0" reads as done, an installed package offers the reward on tap, and the
 * remaining row invites an install. Tapping the free or done row opens its market page. Tapping
 * the installed one sends SetPoint, whose reply picks a success or failure popup, and the popup's
 * OK reloads the list.
 */
package com.zenmerex.usemap;

import static com.zenmerex.usemap.GameServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yelp.android.webimageview.WebImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The ruby offer wall. */
@RunWith(RobolectricTestRunner.class)
public class GameActivity2Test {

	/**
	 * User carries the g7 saved under c_GID; MyPackage is this app's own package.
	 */
	static final String LIST = "http://gamelist.example/GetList.php?Type=GetList_V2&ID=bok&User=g7&MyPackage=com.zenmerex.usemap";
	static final String ROWS = "{\"list\":["
			+ "{\"AppName\":\"Free Game\",\"Package\":\"com.free\",\"Icon\":\"http://img.example/free.png\",\"Featured\":\"0\",\"Result\":\"1\"},"
			+ "{\"AppName\":\"Installed Game\",\"Package\":\"com.installed\",\"Icon\":\"http://img.example/inst.png\",\"Featured\":\"1\",\"Result\":\"1\"},"
			+ "{\"AppName\":\"Done Game\",\"Package\":\"com.done\",\"Icon\":\"http://img.example/done.png\",\"Featured\":\"0\",\"Result\":\"0\"}]}";

	@Rule
	public final GameServer server = new GameServer();
	private GameActivity2 activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The state the game leaves on the device: the player's ID and an installed game.
		app.getSharedPreferences("c_GID", Context.MODE_PRIVATE).edit().putString("c_GID", "g7").commit();
		// Registering com.installed with the package manager is what makes the second entry show
		// as installed.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.installed";
		shadowOf(app.getPackageManager()).installPackage(installed);

		server.answer("Type=GetList_V2", ROWS);
		activity = Robolectric.buildActivity(GameActivity2.class).setup().get();
		list = activity.findViewById(R.id.pointGameList);
		// The list loads in the background, so nothing can be checked until the adapter is set.
		await(() -> list.getAdapter() != null);
	}

	private View row(int position, String title, String result) {
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(title, ((TextView) row.findViewById(R.id.longtext1)).getText().toString());
		assertEquals(result, ((TextView) row.findViewById(R.id.longtext2)).getText().toString());
		// The entries carry no amount, and every row is expected to show the same 500.
		assertEquals("루비 500개", ((TextView) row.findViewById(R.id.text_point)).getText().toString());
		return row;
	}

	@Test
	public void opensAndShowsEachRowByItsStatus() throws Exception {
		assertEquals(LIST, server.requests.get(0));
		assertEquals(3, list.getAdapter().getCount());
		row(0, "Free Game", "설치를 하시면 루비 500개가 지급됩니다.(참여가능)");
		WebImageView icon = row(1, "Installed Game", "설치완료 - 이 탭을 누르면 루비 500개가 지급이 완료됩니다.")
				.findViewById(R.id.best_img);
		row(2, "Done Game", "참여 완료");
		await(() -> icon.getDrawable() != null);
		assertTrue(server.requests.contains("http://img.example/inst.png"));
	}

	private AlertDialog tapInstalledRow(String reply) throws Exception {
		// Kept so that the wait below ends only when a new dialog appears, not on one left by an
		// earlier tap.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		server.answer("Type=SetPoint&", reply);
		list.performItemClick(null, 1, 1);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void tapsOpenMarketOrPayRubies() throws Exception {
		list.performItemClick(null, 0, 0);
		assertEquals("market://details?id=com.free", shadowOf(activity).getNextStartedActivity().getDataString());
		list.performItemClick(null, 2, 2);
		assertEquals("market://details?id=com.done", shadowOf(activity).getNextStartedActivity().getDataString());

		// A SetPoint reply of "2" yields the success popup.
		AlertDialog popup = tapInstalledRow("2");
		assertEquals("http://gamelist.example/GetList.php?Type=SetPoint&ID=bok&MyPackage=com.zenmerex.usemap&User=g7&Package=com.installed&JSON=OFF",
				server.requestsFor("Type=SetPoint&").get(0));
		assertEquals("루비 500개 지급 완료", shadowOf(popup).getTitle().toString());
		// The back key cannot close it before OK sends SetPoint3.
		popup.onBackPressed();
		assertTrue(popup.isShowing());
		popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// OK reloads the list and sends SetPoint3 on background work, so both are awaited
		// together.
		await(() -> list.getAdapter().getCount() == 3 && server.requestsFor("Type=SetPoint3").size() == 1);
		assertEquals("http://203.0.113.27/Server/MolaGame.php?Type=SetPoint3&ID=g7&Key=e3a07c4cba46a0417d9853a48d2cd5c6",
				server.requestsFor("Type=SetPoint3").get(0));
		// One list request at start and one after OK.
		assertEquals(2, server.requestsFor(LIST).size());
	}

	@Test
	public void refusedRewardShowsFailurePopupThatReloads() throws Exception {
		AlertDialog popup = tapInstalledRow("0");
		assertEquals("지급 실패", shadowOf(popup).getTitle().toString());
		popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> list.getAdapter().getCount() == 3);
		assertEquals(2, server.requestsFor(LIST).size());
		// A refused reward still reloads but sends no SetPoint3.
		assertTrue(server.requestsFor("Type=SetPoint3").isEmpty());
	}
}
