/*
 * Drives the SMS list, conversation and compose screens after a default login, checking both the
 * views and the router's inbox and sentbox JSON arrays. Rows are found by text among the
 * ListView's laid-out children. Long presses call the list's long-click listener directly, and
 * menu choices click an item of the latest alert dialog by index. The starting inbox holds a read
 * message from 13800138000 and an unread one from 10086, so each test begins from an unread count
 * of 1.
 */
package com.qihoo.mifi.activity;

import static com.qihoo.mifi.Phone.idle;
import static com.qihoo.mifi.Phone.idleUntil;
import static com.qihoo.mifi.Phone.text;
import static com.qihoo.mifi.Phone.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.qihoo.mifi.AppCase;
import com.qihoo.mifi.Phone;
import com.qihoo.wifi4G.R;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import routerstub.MiFiRouter;

/** Reading, sending and deleting the router's SMS. */
public class SmsTest extends AppCase {
	private WelcomeActivity home;

	@Before
	public void logIn() {
		home = Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		// Tests start only after the first unread count has arrived from the router.
		idleUntil(() -> "1".equals(text(home, R.id.tvUnReadCount)));
	}

	/**
	 * Taps the SMS tile, follows to the started list screen and waits for at least one laid-out
	 * row, so callers can look rows up at once.
	 */
	private SmsListActivity openList() {
		home.findViewById(R.id.layout_sms).performClick();
		SmsListActivity list = Phone.follow(home, SmsListActivity.class);
		idleUntil(() -> rows(list).getChildCount() > 0);
		return list;
	}

	private static ListView rows(android.app.Activity screen) {
		return (ListView) screen.findViewById(R.id.listView);
	}

	/**
	 * Returns the first laid-out row whose subtree contains the text, or null when none does; the
	 * tests detect deletions by this null.
	 */
	private static View row(android.app.Activity screen, String text) {
		ListView list = rows(screen);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Phone.find(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Calls the long-click listener directly, passing the adapter position as both position and
	 * id; the row must be laid out.
	 */
	private static void longPress(android.app.Activity screen, String text) {
		ListView list = rows(screen);
		View row = row(screen, text);
		int position = list.getPositionForView(row);
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
	}

	/**
	 * Clicks item which of the latest alert dialog: 1 deletes in both the list and the
	 * conversation, while 0 on the list enters row selection for btnDel.
	 */
	private static void chooseOperation(int which) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	private JSONArray mailbox(String name) {
		return router.getState().getJSONArray(name);
	}

	@Test
	public void newMessagesAreCountedAndGroupedByNumber() {
		// A second message from 10086 raises the count to 2 but joins the existing 10086
		// conversation, so the list still has 2 rows.
		router.receiveSms("10086", "流量提醒");
		idleUntil(() -> "2".equals(text(home, R.id.tvUnReadCount)));
		SmsListActivity list = openList();
		assertEquals(2, rows(list).getAdapter().getCount());
		// The unread sender is drawn in opaque white, the read one in read_color.
		assertEquals(0xFFFFFFFF, ((TextView) row(list, "10086").findViewById(R.id.tvFrom)).getCurrentTextColor());
		assertEquals(list.getResources().getColor(R.color.read_color),
				((TextView) row(list, "13800138000").findViewById(R.id.tvFrom)).getCurrentTextColor());
		// The row preview shows the later of the two 10086 messages.
		assertEquals("流量提醒", ((TextView) row(list, "10086").findViewById(R.id.tvContent)).getText().toString());

		Phone.press(rows(list), "10086");
		SmsDetailActivity detail = Phone.follow(list, SmsDetailActivity.class);
		idleUntil(() -> rows(detail).getChildCount() == 2);
		assertNotNull(Phone.find(rows(detail).getChildAt(0), "您本月已使用流量300M。"));
		assertNotNull(Phone.find(rows(detail).getChildAt(1), "流量提醒"));
	}

	@Test
	public void openingAConversationMarksItRead() {
		SmsListActivity list = openList();
		Phone.press(rows(list), "10086");
		SmsDetailActivity detail = Phone.follow(list, SmsDetailActivity.class);
		assertEquals("10086", text(detail, R.id.headerTitle));
		// Opening the conversation marks it read on the router: home shows 0 and the inbox entry
		// gets status 1.
		idleUntil(() -> "0".equals(text(home, R.id.tvUnReadCount)));
		assertEquals(1, mailbox("inbox").getJSONObject(0).getIntValue("status"));
		idleUntil(() -> rows(detail).getChildCount() > 0);
		assertEquals(View.VISIBLE, rows(detail).getChildAt(0).findViewById(R.id.layoutLeft).getVisibility());
		assertNotNull(Phone.find(rows(detail), "您本月已使用流量300M。"));
	}

	@Test
	public void sentMessageJoinsItsConversation() {
		SmsAddActivity add = Phone.open(SmsAddActivity.class);
		Phone.type(add, R.id.etPhoneNum, "13800138000");
		Phone.type(add, R.id.etSms, "好的，七点见");
		Phone.press(add.findViewById(R.id.layoutAssist), "发送");
		// The compose screen finishes itself once the send succeeds.
		idleUntil(add::isFinishing);
		assertEquals("短信已发送", toast());
		// Sentbox content is Base64 of the UTF-8 text, so decoding it recovers the Chinese
		// message.
		assertEquals("好的，七点见", new String(Base64.getDecoder().decode(mailbox("sentbox").getJSONObject(0).getString("content")),
				StandardCharsets.UTF_8));

		SmsListActivity list = openList();
		Phone.press(rows(list), "13800138000");
		SmsDetailActivity detail = Phone.follow(list, SmsDetailActivity.class);
		idleUntil(() -> Phone.find(rows(detail), "好的，七点见") != null);
		assertEquals(2, rows(detail).getAdapter().getCount());
	}

	@Test
	public void emptyNumberSendsNothing() {
		SmsAddActivity add = Phone.open(SmsAddActivity.class);
		Phone.type(add, R.id.etSms, "hi");
		Phone.press(add.findViewById(R.id.layoutAssist), "发送");
		// Fixed wait: nothing should change, so there is no condition to poll.
		idle(300);
		assertEquals("请输入收件人号码", toast());
		assertEquals(0, mailbox("sentbox").size());
	}

	@Test
	public void conversationIsDeletedWhole() {
		router.receiveSms("10086", "第二条");
		idleUntil(() -> "2".equals(text(home, R.id.tvUnReadCount)));
		SmsListActivity list = openList();
		longPress(list, "10086");
		chooseOperation(1);
		// Option 1 deletes every 10086 message at once, leaving only the 13800138000 conversation.
		idleUntil(() -> row(list, "10086") == null && rows(list).getChildCount() == 1);
		assertEquals(1, mailbox("inbox").size());
		assertEquals("13800138000", mailbox("inbox").getJSONObject(0).getString("from"));
	}

	@Test
	public void batchDeleteRemovesTheChosenAndNothingWhenNoneIsChosen() {
		SmsListActivity list = openList();
		longPress(list, "10086");
		chooseOperation(0);
		list.findViewById(R.id.btnDel).performClick();
		// With nothing chosen, delete must leave both inbox messages and hide btnDel again; the
		// long fixed wait gives any request time to land.
		idle(3500);
		assertEquals(2, mailbox("inbox").size());
		assertEquals(View.INVISIBLE, list.findViewById(R.id.btnDel).getVisibility());

		longPress(list, "10086");
		chooseOperation(0);
		// The second round selects both conversations by pressing their rows, then deletes them.
		Phone.press(rows(list), "13800138000");
		Phone.press(rows(list), "10086");
		list.findViewById(R.id.btnDel).performClick();
		idleUntil(() -> mailbox("inbox").isEmpty() && rows(list).getAdapter().getCount() == 0);
		assertEquals(0, rows(list).getAdapter().getCount());
	}

	@Test
	public void oneMessageIsDeletedFromTheConversation() {
		router.receiveSms("10086", "第二条");
		SmsListActivity list = openList();
		// Waits until the list shows the new message so the conversation opens with both.
		idleUntil(() -> Phone.find(rows(list), "第二条") != null);
		Phone.press(rows(list), "10086");
		SmsDetailActivity detail = Phone.follow(list, SmsDetailActivity.class);
		idleUntil(() -> rows(detail).getChildCount() == 2);
		longPress(detail, "第二条");
		chooseOperation(1);
		idleUntil(() -> rows(detail).getAdapter().getCount() == 1);
		// Only the pressed message goes: the inbox drops from 3 to 2, keeping the original 10086
		// message and the 13800138000 one.
		assertEquals(2, mailbox("inbox").size());
		assertNotNull(Phone.find(rows(detail), "您本月已使用流量300M。"));
	}
}
