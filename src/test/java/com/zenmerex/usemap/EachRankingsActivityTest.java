/*
 * Opens EachRankingsActivity against the GameServer rule, which records each request and answers
 * with the reply a test registers. A test builds a reply, opens the screen with a D_Num extra and
 * polls the main looper until the list has an adapter. It then checks the request address and each
 * rendered row.
 */
package com.zenmerex.usemap;

import static com.zenmerex.usemap.GameServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yelp.android.webimageview.WebImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The group rankings. */
@RunWith(RobolectricTestRunner.class)
public class EachRankingsActivityTest {

	/**
	 * The D_Num "5" from the intent extra is expected verbatim in the query.
	 */
	static final String REQUEST = "http://203.0.113.10/BokChi/GetList.php?Type=eackgroups&D_Num=5";

	@Rule
	public final GameServer server = new GameServer();

	private EachRankingsActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EachRankingsActivity.class).putExtra("D_Num", "5");
		return Robolectric.buildActivity(EachRankingsActivity.class, intent).setup().get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsRanksNicksWeightsGroupsAndTitle() throws Exception {
		StringBuilder reply = new StringBuilder();
		for (int i = 1; i <= 4; i++) {
			// Rows are joined by ▒ and fields by ▣; for i = 2 this appends
			// ▒p2▣a▣b▣c▣d▣Team2▣Nick2▣h▣200, where field 6 is shown as the group, field 7 as the
			// nick and field 9 as the weight.
			reply.append(i > 1 ? "▒" : "").append("p" + i + "▣a▣b▣c▣d▣Team" + i + "▣Nick" + i + "▣h▣" + i + "00");
		}
		// A row short of its nine fields is skipped.
		server.answer("Type=eackgroups", reply.append("▒p9▣a▣b").toString());
		EachRankingsActivity activity = open();
		ListView list = activity.findViewById(R.id.nearList2);
		await(() -> list.getAdapter() != null);

		assertEquals(REQUEST, server.requests.get(0));
		// The title is expected to carry Team4, the group of the last full row, not the first.
		assertEquals("Team4 순위", ((TextView) activity.findViewById(R.id.each_title)).getText().toString());
		assertEquals(4, list.getAdapter().getCount());
		// Ranks 1 to 3 each get their own colour, and rank 4 is black.
		int[] colours = {Color.parseColor("#DAA520"), Color.parseColor("#C0C0C0"), Color.parseColor("#cd7f32"), Color.BLACK};
		for (int i = 0; i < 4; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals("" + (i + 1), text(row, R.id.t_Rank));
			assertEquals(colours[i], ((TextView) row.findViewById(R.id.t_Rank)).getCurrentTextColor());
			assertEquals("Nick" + (i + 1), text(row, R.id.t_Nick));
			assertEquals((i + 1) + "00g", text(row, R.id.t_Weight));
			assertEquals("Team" + (i + 1), text(row, R.id.t_Groups));
		}
		WebImageView profile = list.getAdapter().getView(0, null, list).findViewById(R.id.new_profile);
		// Images load in the background, so the test waits for a drawable; the image address uses
		// the row's first field, p1.
		await(() -> profile.getDrawable() != null);
		assertTrue(server.requests.contains("http://203.0.113.10/BokChi/Profile/p1.png"));
	}

	@Test
	public void emptyReplyLeavesListWithoutAdapter() throws Exception {
		ListView list = open().findViewById(R.id.nearList2);
		// With an empty reply no adapter is ever set, so the test waits on the activity's log line
		// instead.
		await(() -> ShadowLog.getLogsForTag("1").stream().anyMatch(l -> l.msg.equals("result==")));
		assertEquals(REQUEST, server.requests.get(0));
		assertNull(list.getAdapter());
	}
}
