/*
 * Exercises GameActivity, the blue-potion offer wall. Setup stores the player ID u1 in the
 * GameData table and the push id dev1 under c_Device, and installs com.installed. GameServer then
 * answers GetList with '#'-separated rows of '@'-separated fields: icon, name, status, points,
 * package and search keyword. A status of END, an installed package or a keyword such as puzzle
 * each change what a row says or what a tap opens. Paying for the installed row shows a popup
 * whose OK reloads the list, and coming back to the screen reloads it too.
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

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The blue-potion offer wall. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	/**
	 * ID and Device come from the setup; ADID is the literal text null in the expected address.
	 */
	static final String LIST = "http://203.0.113.20/Server/MolaGame.php?Type=GetList&ID=u1&Device=dev1&ADID=null";
	static final String ROWS = "ic1@Free Game@NONE@10@com.free@x"
			+ "#ic2@Search Game@NONE@10@com.search@puzzle"
			+ "#ic3@Installed Game@NONE@10@com.installed@x"
			+ "#ic4@Done Game@END@<b>10</b>@com.done@x";

	@Rule
	public final GameServer server = new GameServer();
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The state the game leaves on the device: the player's ID, the push id, an installed game.
		SQLite sqlite = new SQLite(app);
		// GameData is the table SQLite creates; the u1 stored here is the ID expected in every
		// request.
		sqlite.getWritableDatabase().execSQL("INSERT INTO GameData (ID) VALUES (?)", new Object[] {"u1"});
		sqlite.close();
		app.getSharedPreferences("c_Device", Context.MODE_PRIVATE).edit().putString("Device", "dev1").commit();
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.installed";
		shadowOf(app.getPackageManager()).installPackage(installed);
	}

	/**
	 * Waits for the adapter because the list is filled from a background download.
	 */
	private ListView open(ActivityController<GameActivity> controller) throws Exception {
		ListView list = controller.setup().get().findViewById(R.id.pointGameList);
		await(() -> list.getAdapter() != null);
		return list;
	}

	private static View row(ListView list, int position, String title, String result, String point) {
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(title, ((TextView) row.findViewById(R.id.longtext1)).getText().toString());
		assertEquals(result, ((TextView) row.findViewById(R.id.longtext2)).getText().toString());
		assertEquals(point, ((TextView) row.findViewById(R.id.text_point)).getText().toString());
		return row;
	}

	@Test
	public void opensAndShowsEachRowByItsStatus() throws Exception {
		// A row short of its keyword is skipped.
		server.answer("Type=GetList&", ROWS + "#ic9@Short Game@NONE@10@com.short");
		ListView list = open(Robolectric.buildActivity(GameActivity.class));

		assertEquals(LIST, server.requestsFor("Type=GetList&").get(0));
		// Five rows are sent and four shown, since the last one lacks its sixth field.
		assertEquals(4, list.getAdapter().getCount());
		WebImageView icon = row(list, 0, "Free Game", "설치를 하시면 파란물약 10개가 지급됩니다.(참여가능)", "10")
				.findViewById(R.id.best_img);
		row(list, 2, "Installed Game", "설치완료 - 이 탭을 누르면 파란물약 10개가 지급이 완료됩니다.", "10");
		// The done row's <b>10</b> is expected to show as plain 10.
		row(list, 3, "Done Game", "참여 완료", "10");
		await(() -> icon.getDrawable() != null);
		// The icon address is built from the row's first field, ic1.
		assertTrue(server.requests.contains("http://203.0.113.20/Server/image/ic1.png"));
	}

	@Test
	public void emptyReplyShowsToast() throws Exception {
		Robolectric.buildActivity(GameActivity.class).setup();
		// An empty reply ends in a toast asking the user to check the network.
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("데이타를 가져오지 못하였습니다.\n네트워크 상태 등을 확인해 주세요.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapsOpenMarketOrPayPointsAndReturningReloads() throws Exception {
		server.answer("Type=GetList&", ROWS);
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class);
		ListView list = open(controller);
		GameActivity activity = controller.get();

		list.performItemClick(null, 0, 0);
		assertEquals("market://details?id=com.free", shadowOf(activity).getNextStartedActivity().getDataString());
		list.performItemClick(null, 1, 1);
		// Row 1 has the keyword puzzle, so its tap searches the market instead of opening a
		// details page.
		assertEquals("market://search?q=puzzle", shadowOf(activity).getNextStartedActivity().getDataString());
		list.performItemClick(null, 3, 3);
		assertEquals("market://details?id=com.done", shadowOf(activity).getNextStartedActivity().getDataString());

		server.answer("Type=SetPoint&", "OK");
		// Queued before the tap so the reload after OK gets a one-row list; its second row is
		// short and is dropped.
		server.answer("Type=GetList&", "ic5@New Game@NONE@20@com.new@x#ic6@Short Game@NONE");
		list.performItemClick(null, 2, 2);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// ID, Device and the tapped row's package go into SetPoint, and the reply OK yields the
		// success popup.
		assertEquals("http://203.0.113.20/Server/MolaGame.php?Type=SetPoint&ID=u1&Device=dev1"
				+ "&Key=5f8eb4069302a0927205a830189f95fc&Package=com.installed&ADID=null",
				server.requestsFor("Type=SetPoint&").get(0));
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("파란물약 10개 지급 완료", shadowOf(popup).getTitle().toString());

		popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits on the reload that OK starts.
		await(() -> list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		row(list, 0, "New Game", "설치를 하시면 파란물약 10개가 지급됩니다.(참여가능)", "20");

		server.answer("Type=GetList&", ROWS);
		// Coming back through restart loads the list again.
		controller.pause().stop().restart().start().resume();
		await(() -> list.getAdapter().getCount() == 4);
		// Three loads: at start, after OK and after the restart.
		assertEquals(Arrays.asList(LIST, LIST, LIST), server.requestsFor("Type=GetList&"));
	}
}
