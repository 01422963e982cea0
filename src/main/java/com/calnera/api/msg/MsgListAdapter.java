/*
 * Feeds MsgManagerActivity's list from SdkDatabase. reloadItems and reloadActions each open the
 * database, copy all stored messages or intents into memory, and close it again. getView turns one
 * message into a row with a title, a date and a one-line scrolling body, and getActionById pairs a
 * clicked message with its stored intent by matching ids. The reload methods do not notify
 * observers, so the caller sets the adapter again to refresh the list.
 */
package com.calnera.api.msg;

import android.content.Context;
import android.database.SQLException;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnera.api.Constants;
import com.calnera.api.SdkDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MsgListAdapter extends BaseAdapter implements Constants {

	/**
	 * Fixed view ids 1 to 3 let getView find the three TextViews again inside a recycled row.
	 */
	private final int idTitle = 1;

	private final int idTime = 2;

	private final int idContent = 3;

	private ArrayList<MsgRecord> items = new ArrayList<MsgRecord>();

	private ArrayList<MsgIntent> actions = new ArrayList<MsgIntent>();

	private Context context;

	private SdkDatabase messageDb;

	public MsgListAdapter(Context context) {
		super();

		this.context = context;
		this.messageDb = new SdkDatabase(this.context);
	}

	public void reloadItems() {
		try {
			messageDb.open();
			// Replaces the whole list; on SQLException the previous list stays and only the error
			// is logged.
			items = messageDb.loadMsgs();
		} catch (SQLException e) {
			Log.e("eoeSDK", e.getLocalizedMessage());
		} finally {
			messageDb.close();
		}
	}

	public void reloadActions() {
		try {
			messageDb.open();
			actions = messageDb.loadIntents();
		} catch (SQLException e) {
			Log.e("eoeSDK", e.getLocalizedMessage());
		} finally {
			messageDb.close();
		}
	}

	public MsgIntent getActionById(String id) {
		for (int i = 0; i < actions.size(); i++) {
			// Linear scan; id must not be null, and null is returned when no stored intent has
			// that id.
			if (id.equals(actions.get(i).id)) {
				return actions.get(i);
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the record; getItemAt gives the MsgRecord.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layout = convertView;
		MsgRecord record = items.get(position);
		// time holds seconds since the epoch, so "1300000000" becomes 1,300,000,000,000 ms and is
		// shown as yyyy-MM-dd in the default time zone; a non-numeric value throws
		// NumberFormatException.
		final Date date = new Date(Long.parseLong(record.time) * 1000);
		final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		// Rows are built only when no recycled view is supplied; the texts below are set again on
		// every call.
		if (layout == null) {
			layout = new RelativeLayout(context);
			TextView textSummary = new TextView(context);
			textSummary.setId(idTitle);
			textSummary.setTextSize(15.0f);
			RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rllp.setMargins(5, 5, 0, 0);
			((RelativeLayout) layout).addView(textSummary, rllp);

			TextView textDate = new TextView(context);
			textDate.setId(idTime);
			textDate.setTextSize(15.0f);
			RelativeLayout.LayoutParams rllpd = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rllpd.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, idTitle);
			rllpd.setMargins(0, 5, 10, 5);
			((RelativeLayout) layout).addView(textDate, rllpd);

			TextView textDetail = new TextView(context);
			textDetail.setId(idContent);
			textDetail.setTextSize(15.0f);
			// The body height is fixed at 25 pixels, enough for the single marquee line.
			RelativeLayout.LayoutParams rllpdd = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 25);
			rllpdd.addRule(RelativeLayout.BELOW, idTitle);
			rllpdd.setMargins(5, 0, 0, 0);
			((RelativeLayout) layout).addView(textDetail, rllpdd);
		}
		((TextView) layout.findViewById(idTitle)).setText(record.title);
		((TextView) layout.findViewById(idTime)).setText(formatter.format(date));
		((TextView) layout.findViewById(idTime)).setTextColor(Color.GRAY);
		((TextView) layout.findViewById(idContent)).setText(record.body);
		((TextView) layout.findViewById(idContent))
				.setSingleLine(true);
		((TextView) layout.findViewById(idContent))
				.setEllipsize(TruncateAt.MARQUEE);
		((TextView) layout.findViewById(idContent))
				.setMarqueeRepeatLimit(-1);
		return layout;
	}

	public void clearItems() {
		this.items.clear();
		// Only empties the in-memory list; stored messages are untouched.
		this.notifyDataSetChanged();

	}

	public MsgRecord getItemAt(int position) {
		return items.get(position);
	}
}
