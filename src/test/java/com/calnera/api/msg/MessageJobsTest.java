/*
 * Tests message polling by MsgService, its boot alarm and connectivity trigger, and
 * MsgManagerActivity's list, with SdkDatabase as the shared store checked after each step. poll
 * starts the service once and waits for it to stop itself. msgIds reads stored messages back as
 * "id:hasIntent" strings. The poll test chains three polls, so each depends on the ver_sync
 * preference the one before left.
 */
package com.calnera.api.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnera.api.EnhancedAgent;
import com.calnera.api.SdkDatabase;
import com.calnera.api.StubServerRule;
import com.calnera.api.stat.StatReporter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 13 to 15: the message poll, its schedule and the message list. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
	@Rule
	public StubServerRule stub = new StubServerRule();

	/**
	 * An overtime value below both cutoffs used in the expiry test.
	 */
	private static final String PAST = "1600000000000";

	@Before
	public void start() {
		EnhancedAgent.init(stub.app);
	}

	/** Starts the service as the alarm does and waits until it stops itself. */
	private void poll() throws Exception {
		// startCommand(0, 1) delivers one start with no flags and start id 1.
		ServiceController<MsgService> service = Robolectric.buildService(MsgService.class).create().startCommand(0, 1);
		StubServerRule.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
	}

	private List<String> msgIds() {
		// The handle is opened and closed around each read.
		SdkDatabase db = new SdkDatabase(stub.app).open();
		List<String> ids = new ArrayList<String>();
		for (Object msg : db.loadMsgs()) {
			// hasIntent shows whether the message came with an intent: "7:true" for the offer that
			// has an action and uri, "8:false" for the plain welcome.
			ids.add(((MsgRecord) msg).id + ":" + ((MsgRecord) msg).hasIntent);
		}
		db.close();
		return ids;
	}

	@Test
	public void aPollStoresAndNotifiesMessagesThenAsksOnlyForNewerOnes() throws Exception {
		// Message 7 has a large overtime and an intent with three extras, the last one empty. 8 is
		// over but not forced. 9 is over and forced. Only 7 and 8 are expected to be kept.
		stub.write("messages/7.properties", "version=3\nstarttime=1765000000\novertime=9999999999999\nforceover=1\n"
				+ "title=Offer\nbody=Half price\naction=android.intent.action.SEND\nmine_type=text/plain\n"
				+ "uri=http://example.com/offer\ndata.subject=Deal\ndata.text=Half price today\ndata.url=\n");
		stub.write("messages/8.properties", "version=4\nstarttime=1765000000\novertime=" + PAST + "\nforceover=0\n"
				+ "title=Welcome\nbody=Thanks for installing\n");
		stub.write("messages/9.properties", "version=5\nstarttime=1765000000\novertime=" + PAST + "\nforceover=1\n"
				+ "title=Old\nbody=Over\n");
		poll();

		String first = stub.read("received/requests.log");
		// The first poll asks from timecode 0; afterwards ver_sync holds 5, the highest version
		// among 3, 4 and 5, counting the dropped message 9.
		assertTrue(first, first.contains("/libs/apps/msg?timecode=0&validtype=15&"));
		assertEquals(List.of("7:true", "8:false"), msgIds());
		SdkDatabase db = new SdkDatabase(stub.app).open();
		MsgIntent intent = (MsgIntent) db.loadIntents().get(0);
		db.close();
		// The empty data.url still adds a key and an empty value. Both strings therefore end with
		// a separator, and the values end with two in a row.
		assertEquals("7|android.intent.action.SEND|text/plain|http://example.com/offer|subject#EOESDK#text#EOESDK#url#EOESDK#|Deal#EOESDK#Half price today#EOESDK##EOESDK#",
				intent.id + "|" + intent.action + "|" + intent.mimeType + "|" + intent.uri + "|" + intent.extraKeys + "|" + intent.extraValues);
		NotificationManager notifications = (NotificationManager) stub.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification for 7 wraps the message intent in a chooser; the empty url extra comes
		// back as "" rather than null, which would print as "null".
		Intent chooser = shadowOf(shadowOf(notifications).getNotification(7).contentIntent).getSavedIntent();
		Intent offer = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://example.com/offer|text/plain|", offer.getDataString() + "|" + offer.getType() + "|" + offer.getStringExtra("url"));
		assertNotNull(shadowOf(notifications).getNotification(8));
		assertEquals("5", StatReporter.getPreferences(stub.app).getString("ver_sync", null));

		// Version 6 withdraws message 8: the next poll must ask from timecode 5, remove 8 and move
		// ver_sync to 6.
		stub.write("messages/8.properties", "version=6\nwithdrawn=true\n");
		poll();
		String second = stub.read("received/requests.log");
		assertTrue(second, second.contains("/libs/apps/msg?timecode=5&validtype=15&"));
		assertEquals(List.of("7:true"), msgIds());
		assertEquals("6", StatReporter.getPreferences(stub.app).getString("ver_sync", null));

		// With the server stopped, a poll still stops itself and must leave the messages and
		// ver_sync as they were.
		stub.server.stop();
		poll();
		assertEquals(List.of("7:true"), msgIds());
		assertEquals("6", StatReporter.getPreferences(stub.app).getString("ver_sync", null));
	}

	private ScheduledAlarm bootAlarm(BroadcastReceiver receiver, String action) {
		AlarmManager alarms = (AlarmManager) stub.app.getSystemService(Context.ALARM_SERVICE);
		// onReceive is called directly; getNextScheduledAlarm returns and removes the oldest
		// scheduled alarm, or null if there is none.
		receiver.onReceive(stub.app, new Intent(action));
		return shadowOf(alarms).getNextScheduledAlarm();
	}

	@Test
	public void bootSetsADailyAlarmAndConnectivityStartsAPollNotYetMadeToday() throws Exception {
		for (BroadcastReceiver receiver : new BroadcastReceiver[] { new BootReceiver(), new AlarmBootReceiver() }) {
			// Before boot, SCREEN_ON must schedule nothing; BOOT_COMPLETED must schedule an
			// elapsed-realtime wakeup at 10000 ms that repeats every 86,400,000 ms, one day, and
			// starts MsgService.
			assertNull(bootAlarm(receiver, Intent.ACTION_SCREEN_ON));
			ScheduledAlarm alarm = bootAlarm(receiver, Intent.ACTION_BOOT_COMPLETED);
			assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
			assertEquals(10000, alarm.getTriggerAtMs());
			assertEquals(24 * 60 * 60 * 1000, alarm.getIntervalMs());
			Intent started = shadowOf(alarm.operation).getSavedIntent();
			assertTrue(shadowOf(alarm.operation).isServiceIntent());
			assertEquals(MsgService.class.getName(), started.getComponent().getClassName());
			// The boot alarm was removed when it was read, so null here shows SCREEN_ON added none
			// after boot either.
			assertNull(bootAlarm(receiver, Intent.ACTION_SCREEN_ON));
		}

		// A connectivity change with no poll recorded for today is expected to start MsgService.
		stub.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		StubServerRule.waitFor(() -> true);
		assertEquals(MsgService.class.getName(), shadowOf(stub.app).getNextStartedService().getComponent().getClassName());
		// Recording request_message_date as now must stop the next change from starting anything;
		// getNextStartedService already consumed the earlier start, so null means no new one.
		StatReporter.getPreferences(stub.app).edit().putLong("request_message_date", System.currentTimeMillis()).commit();
		stub.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		StubServerRule.waitFor(() -> true);
		assertNull(shadowOf(stub.app).getNextStartedService());
		// Losing every network starts nothing either.
		StatReporter.getPreferences(stub.app).edit().remove("request_message_date").commit();
		// The date is cleared first, so the lost network is the only reason left for nothing to
		// start.
		stub.offline();
		stub.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		StubServerRule.waitFor(() -> true);
		assertNull(shadowOf(stub.app).getNextStartedService());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theListShowsOpensAndClearsMessages() {
		MsgManagerActivity empty = Robolectric.buildActivity(MsgManagerActivity.class).setup().get();
		// An empty store shows the empty view's "No messages" text.
		assertEquals(0, empty.getListAdapter().getCount());
		assertEquals("No messages", ((TextView) empty.findViewById(android.R.id.empty)).getText().toString());

		SdkDatabase db = new SdkDatabase(stub.app).open();
		// Three messages are stored: 9 is forced and over, so the list shows only 7 and 8, and
		// opening the list removes 9 from the store as well.
		db.insertMsg("7", "1765000000", "9999999999999", "1", "Offer", "Half price", "true");
		db.insertIntent("7", null, "text/plain", "android.intent.action.SEND", "http://example.com/offer",
				"subject#EOESDK#text#EOESDK#", "Deal#EOESDK#Half price today#EOESDK#");
		db.insertMsg("8", "1765000000", PAST, "0", "Welcome", "Thanks for installing", "false");
		db.insertMsg("9", "1765000000", PAST, "1", "Old", "Over", "false");
		db.close();
		MsgManagerActivity list = Robolectric.buildActivity(MsgManagerActivity.class).setup().get();
		ListView view = list.getListView();
		assertEquals(2, list.getListAdapter().getCount());
		View row = list.getListAdapter().getView(0, null, view);
		// Rows hold the title, start date and body under ids 1, 2 and 3; the start time in seconds
		// is multiplied by 1000 and formatted as yyyy-MM-dd in the default time zone.
		assertEquals("Offer|" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(1765000000000L)) + "|Half price",
				text(row, 1) + "|" + text(row, 2) + "|" + text(row, 3));
		assertEquals(List.of("7:true", "8:false"), msgIds());

		// Clicking a message with an intent starts a chooser titled "Open with" around the rebuilt
		// intent, with its extras split back into subject and text.
		shadowOf(view).performItemClick(0);
		Intent chooser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Open with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent offer = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("android.intent.action.SEND", offer.getAction());
		assertEquals("text/plain", offer.getType());
		assertEquals("http://example.com/offer", offer.getDataString());
		assertEquals("Deal", offer.getStringExtra("subject"));
		assertEquals("Half price today", offer.getStringExtra("text"));

		// A message without an intent opens an alert dialog showing its title and body instead.
		shadowOf(view).performItemClick(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Welcome", shadowOf(dialog).getTitle().toString());
		assertEquals("Thanks for installing", shadowOf(dialog).getMessage().toString());

		org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		assertEquals("Clear", menu.getItem(0).getTitle().toString());
		// The Clear item empties both the list and the store.
		list.onOptionsItemSelected(menu.getItem(0));
		assertEquals(0, list.getListAdapter().getCount());
		assertEquals(List.of(), msgIds());
	}

	@Test
	public void onlyForcedMessagesOverBeforeTheTimeAreExpired() {
		SdkDatabase db = new SdkDatabase(stub.app).open();
		// Only forced messages (fourth argument "1") whose overtime is before the cutoff qualify:
		// 1 does at both cutoffs, 2 never does because it is not forced, and 3 does only while the
		// cutoff exceeds its overtime.
		db.insertMsg("1", "0", PAST, "1", "t", "b", "false");
		db.insertMsg("2", "0", PAST, "0", "t", "b", "false");
		db.insertMsg("3", "0", "1700000000000", "1", "t", "b", "false");
		// Message 3 is inserted twice yet listed once, so duplicate rows do not repeat an id.
		db.insertMsg("3", "0", "1700000000000", "1", "t", "b", "false");
		assertEquals(List.of("1", "3"), new ArrayList<Object>(db.loadMsgIdsOverBefore("1700000000001")));
		// With the cutoff equal to message 3's overtime, 3 drops out, because the comparison is
		// strictly before.
		assertEquals(List.of("1"), new ArrayList<Object>(db.loadMsgIdsOverBefore("1700000000000")));
		db.close();
	}
}
