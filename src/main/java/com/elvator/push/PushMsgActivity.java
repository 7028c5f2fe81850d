/*
 * Screen for browsing the stored push messages through a stack of list levels. onCreate loads all
 * messages from PushDb and enters a level that lists one category per MessageType with its unread
 * count. Picking a non-empty category enters a level of that category's messages sorted by date.
 * Picking a message marks it read, saves the list and enters a level of operations: open, share,
 * delete and delete all. Both deletions go through a DialogActivity confirmation whose result
 * comes back in onActivityResult, which updates the lists, rewrites the file and moves back up the
 * levels.
 */
package com.elvator.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.ContentDetailView;
import com.elvator.common.DialogActivity;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.AppContextHolder;
import com.elvator.common.CommonListItem;
import com.elvator.common.SettingItem;
import com.elvator.common.SpeechManager;
import com.elvator.common.StringRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PushMsgActivity extends ListTouchFormActivity {
	/**
	 * curPushMessage is set when a message is picked, and curCateListItem is set when a category
	 * is picked; later levels and onActivityResult rely on both.
	 */
	PushMessage curPushMessage;
	CateListItem curCateListItem;
	/**
	 * The full list loaded in onCreate. Each category holds references to these same objects, so a
	 * change made through a category also reaches the list that gets saved.
	 */
	List<PushMessage> messages;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	protected final int DELETE_ONE_MSG = 0x00, DELETE_ALL_MSG = 0x01;

	/**
	 * A category row that collects the messages of one MessageType when it is built; catesPrepare
	 * rebuilds these rows from messages.
	 */
	class CateListItem extends CommonListItem {
		private MessageType messageType;
		private List<PushMessage> cateMsgs;

		public CateListItem(PushMsgActivity activity, MessageType messageType) {
			this.messageType = messageType;
			cateMsgs = new ArrayList<PushMessage>();
			for (PushMessage msg : activity.messages) {
				// Messages with no type are put in OTH, so every message belongs to exactly one
				// category.
				if (msg.getMt() == messageType
						|| (msg.getMt() == null && messageType == MessageType.OTH)) {
					cateMsgs.add(msg);
				}
			}
		}

		public List<PushMessage> getCateMsgs() {
			return cateMsgs;
		}
		
		public int getCount() {
			return cateMsgs.size();
		}

		@Override
		protected String getDescription() {
			int cntUnread = 0;
			for (PushMessage msg : cateMsgs) {
				if (!msg.isReaded()) {
					cntUnread++;
				}					
			}
			// Shows the unread count, or an empty string when every message in the category has
			// been read.
			return cntUnread > 0 ? cntUnread + "条未读" : "";
		}

		@Override
		protected String getItem() {
			return messageType.getName();
		}

		@Override
		protected String getSpeakString() {
			return getItem() + "," + getDescription();
		}

		/**
		 * Removes the current message from both this category and the full list, then rewrites the
		 * file with what remains.
		 */
		public void removeMsg() {
			cateMsgs.remove(curPushMessage);
			messages.remove(curPushMessage);
			PushDb.writeContent(messages);
		}
	}

	AdapterView.OnItemClickListener readMsgListListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions map to the category's messages in the sorted order that readMsgListPrepare
			// placed in items.
			curPushMessage = (PushMessage) items.get(position);
			try {
				// The message is marked read and the whole list is saved before the operations
				// level opens; any failure here is ignored.
				curPushMessage.setReaded(true);
				PushDb.writeContent(messages);
			} catch (Exception e) {
			}
			Level l = new Level(null, msgListOperateListener, msgListOperate, msgListOperate);
			l.setHelp(getString(StringRes.pushmsgoperate), ",该界面可以对消息进行对应的操作，查看，分享，删除或者删除所有消息");
			enterLevel(PushMsgActivity.this, l);
		}
	};
	
	Callback readMsgListPrepare = new Callback() {

		@Override
		public void run() {
			items.clear();
			sortCateMsgs();
			// Rebuilds the list from the current category after sorting it by date.
			items.addAll(curCateListItem.getCateMsgs());
		}
	};
				
	public void sortCateMsgs() {
		// Sorts the category's own list in place, oldest first by cdate, so every message needs a
		// non-null date.
		Collections.sort(
				curCateListItem.getCateMsgs(),
				new Comparator<PushMessage>() {
					@Override
					public int compare(PushMessage msg1, PushMessage msg2) {
						return msg1.getCdate().compareTo(msg2.getCdate());
					}
				});
	}


	private AdapterView.OnItemClickListener catesClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			curCateListItem = (CateListItem) items.get(position);
			// An empty category only speaks a notice and stays on the category level.
			if (curCateListItem.getCount() > 0) {
				Level l = new Level(null, readMsgListListener, readMsgListPrepare, readMsgListPrepare);
				l.setHelp(getString(StringRes.pushmsgactivity), ",该界面是个列表界面，列出了所有点明消息");
				enterLevel(PushMsgActivity.this, l);
			} else
				SpeechManager.getInstance().speak("该分类下没有点明消息。");
		}

	};
	
	private Callback catesPrepare = new Callback() {

		@Override
		public void run() {
			items.clear();
			MessageType[] types = MessageType.values();
			// Adds one row per MessageType in declaration order, empty categories included.
			for (int i = 0; i < types.length; i++) {
				items.add(new CateListItem(PushMsgActivity.this, types[i]));
			}
		}

	};
	
	AdapterView.OnItemClickListener msgListOperateListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// Positions follow the order in which msgListOperate adds items: 0 opens, 1 shares, 2
			// deletes this message and 3 deletes all.
			switch (pos) {
			    case 0:
			    	SpeechManager.getInstance().speakToEnd("进入详细内容界面，");
			    	Intent intent = new Intent(getApplication(), ContentDetailView.class);
			    	intent.putExtra("ContentDetail", curPushMessage.getContent());
					intent.putExtra("TextSize", 15);
					startActivity(intent);
			    	break;
			    case 1:
			    	SpeechManager.getInstance().speakToEnd("进入到分享界面");
			    	Intent intentShare = new Intent(Intent.ACTION_SEND);  
			        intentShare.setType("text/plain");  
			        intentShare.putExtra(Intent.EXTRA_TEXT, curPushMessage.getContent());  
			        try {  
			        	// On this device model the share intent starts directly, while every other
			        	// model gets a chooser.
			        	if (AppContextHolder.getDeviceModel().equals("GiONEE_W900_GiONEE")) {
			        		startActivity(intentShare);
			        	} else {
			        		startActivity(Intent.createChooser(intentShare, "Share"));  
			        	}
			        } catch (Exception e) {  
			           e.printStackTrace();  
			        } 
			        break; 
			    case 2:
			    	Intent intentConfirm = new Intent(PushMsgActivity.this.getApplication(), DialogActivity.class);
					intentConfirm.putExtra("PromptString", "您确认删除此消息吗？");
					// The deletion happens only in onActivityResult, after the dialog returns
					// RESULT_OK.
					PushMsgActivity.this.startActivityForResult(intentConfirm, DELETE_ONE_MSG);
			    	break;
			    case 3:
			    	Intent intentConfirmAll = new Intent(PushMsgActivity.this.getApplication(), DialogActivity.class);
					intentConfirmAll.putExtra("PromptString", "您确认删除所有消息吗？");
					PushMsgActivity.this.startActivityForResult(intentConfirmAll, DELETE_ALL_MSG);
			    	break;
			}
			return;
		}

	};
	
	Callback msgListOperate = new Callback() {
		@Override
		public void run() {
			items.clear();
			items.add(new SettingItem(StringRes.openmsg, getString(StringRes.openmsg)));
			items.add(new SettingItem(StringRes.sharemsg, getString(StringRes.sharemsg)));
			items.add(new SettingItem(StringRes.deletemsg,	getString(StringRes.deletemsg)));
			items.add(new SettingItem(StringRes.deleteallmsg, getString(StringRes.deleteallmsg)));
		}
	};
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// After one deletion, a category that still has messages returns one level to its
			// message list. An emptied category returns two levels to the categories, or the
			// screen closes if no messages are left at all.
			case DELETE_ONE_MSG:
				if (resultCode == Activity.RESULT_OK) {
					curCateListItem.removeMsg();
					SpeechManager.getInstance().speakToEnd("删除成功");
					
					if (curCateListItem.getCount() > 0) {
						goBack(PushMsgActivity.this);
					} else {
						if (messages.isEmpty()) {
							PushMsgActivity.this.finish();
						} else {
							goBackLevels(PushMsgActivity.this, 2);
						}
					}
				}
				break;
				
			case DELETE_ALL_MSG:
				if (resultCode == Activity.RESULT_OK) {
					// Only the current category's messages are removed from the full list. Going
					// back two levels rebuilds the categories, so the stale category object is
					// dropped.
					messages.removeAll(curCateListItem.getCateMsgs());
					PushDb.writeContent(messages);
					SpeechManager.getInstance().speakToEnd("删除成功");
					if (messages.isEmpty()) {
						PushMsgActivity.this.finish();
					} else {
						goBackLevels(PushMsgActivity.this, 2);
					}
				}
				break;
		
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onBackPressed() {
		SpeechManager.getInstance().speak("返回");
		// Above the first level, back pops one level; on the first level it falls through to the
		// default, which closes the activity.
		if(levelDepth > 1)
			goBack(PushMsgActivity.this);
		else 
			super.onBackPressed();		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppContextHolder.attach(this);
		AppContextHolder.prepare(this);

		try {
			// PushDb.getContent returns null when the file is missing or unreadable, and that
			// closes the screen below. An empty array still opens the category level.
			messages = PushDb.getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (messages == null) {
			SpeechManager.getInstance().speakToEnd("没有点明消息!");
			finish();
			return;
		} else {

			Level l = new Level(null, catesClickListener, catesPrepare, catesPrepare);
			l.setHelp("点明消息主界面", ",该界面是个列表界面，列出了所有点明消息分类");
			enterLevel(PushMsgActivity.this, l);
		}
	}
}
