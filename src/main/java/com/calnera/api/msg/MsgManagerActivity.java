/*
 * Lists stored messages and lets the user open them. onCreate builds the layout in code, deletes
 * expired messages and their intents from SdkDatabase, then loads messages and intents into
 * MsgListAdapter. Tapping a message that has an intent rebuilds that intent from the stored
 * action, uri, MIME type and extras and offers it through a chooser; other messages open in a
 * simple dialog. The options menu adds one item that wipes every message and intent.
 */
package com.calnera.api.msg;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnera.api.Constants;
import com.calnera.api.SdkDatabase;
import com.calnera.api.util.ApiHelper;

import java.util.ArrayList;

public class MsgManagerActivity extends ListActivity implements Constants {

	protected static final int MENU_CLEAR_ID = Menu.FIRST + 1;

	private ListView listView;

	private TextView emptyView;

	private MsgListAdapter adapter;

	private LinearLayout layout;

	private SdkDatabase messageDb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		layout = new LinearLayout(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(lp);
		emptyView = new TextView(this);
		int emptyID = ApiHelper.getResourceId("string", "eoesdk_msg_empty");
		String emptyText = getResources().getString(emptyID);
		emptyView.setText(emptyText);
		// ListActivity looks for android.R.id.list and android.R.id.empty, so this text shows only
		// while the list has no rows.
		emptyView.setId(android.R.id.empty);
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setLayoutParams(lp);

		layout.addView(emptyView);
		ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		listView = new ListView(this);
		listView.setId(android.R.id.list);

		listView.setLayoutParams(lp1);
		layout.addView(listView);

		setContentView(layout);

		// get all listitems info
		adapter = new MsgListAdapter(this);
		// delete olds if date is over
		messageDb = new SdkDatabase(this);
		try {
			// The database must stay open while removeExpiredMessages runs, since it reads and
			// deletes through messageDb.
			messageDb.open();
			removeExpiredMessages();
			messageDb.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		adapter.reloadItems();
		adapter.reloadActions();
		// Actions are loaded as well, because onListItemClick looks them up by message id.
		setListAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// create clear all entries 
		int clearID = ApiHelper.getResourceId("string", "eoesdk_msg_clear");
		menu.add(1, MENU_CLEAR_ID, 0, getResources().getString(clearID));
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case MENU_CLEAR_ID:
			messageDb = new SdkDatabase(this);
			messageDb.open();
			messageDb.clearMsgs();
			messageDb.clearIntents();
			messageDb.close();
			adapter.reloadItems();
			// reloadItems does not notify the list, so setting the adapter again redraws it;
			// actions are not reloaded because no message refers to them any more.
			setListAdapter(adapter);
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		MsgRecord record = adapter.getItemAt(position);
		// hasIntent is a Boolean that unboxes here, so records must carry a non-null value.
		if (record.hasIntent) {
			try {
				MsgIntent action = adapter.getActionById(record.id);
				if (action != null) {
					Intent oriIntent = new Intent(action.action, action.uri == null ? null : Uri.parse(action.uri));
					// setType alone would clear the data URI set above
					if (!TextUtils.isEmpty(action.mimeType)) {
						oriIntent.setDataAndType(oriIntent.getData(), action.mimeType);
					}
					// get all the extra datas; -1 keeps an empty last value
					String[] keyList = action.extraKeys.split("#EOESDK#", -1);
					// Extras are stored as "#EOESDK#"-joined lists: keys "a#EOESDK#b#EOESDK#"
					// split to a, b and an empty last entry that the check below skips; values
					// need at least as many entries as keys.
					String[] valueList = action.extraValues.split("#EOESDK#", -1);
					for (int i = 0; i < keyList.length; i++) {
						// put all extra datas for order intent
						if (!TextUtils.isEmpty(keyList[i]))
							oriIntent.putExtra(keyList[i], valueList[i]);
					}
					int chooseID = ApiHelper.getResourceId("string", "eoesdk_msg_choose");
					startActivity(Intent.createChooser(oriIntent, getResources().getString(chooseID)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			new AlertDialog.Builder(this)
			.setTitle(record.title)
			.setMessage(record.body)
			.setPositiveButton(android.R.string.ok,new MsgDialogClickListener(this))
			.show();
		}
	}
	public void removeExpiredMessages() {
		ArrayList<CharSequence> messageids = new ArrayList<CharSequence>();
		long end = System.currentTimeMillis();
		String endDate = String.valueOf(end);
		// The current time in milliseconds, as a string, is the cutoff; each returned id loses its
		// intent row first and then its message row.
		messageids = messageDb.loadMsgIdsOverBefore(endDate);
		// delete all expired info related originals
		for (int i = 0; i < messageids.size(); i++) {
			String id = messageids.get(i).toString();
			messageDb.deleteIntent("msgid", id);
			messageDb.deleteMsg("msgid", id);
		}
	}
}
