package com.elvator.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.ContentDetailView;
import com.elvator.common.DialogActivity;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.aa;
import com.elvator.common.ad;
import com.elvator.common.ak;
import com.elvator.common.c_2;
import com.elvator.common.p;
import com.elvator.common.q;
import com.elvator.common.r;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PushMsgActivity extends ListTouchFormActivity {
	PushMessage curPushMessage;
	CateListItem curCateListItem;
	List<PushMessage> messages;

	protected final int DELETE_ONE_MSG = 0x00, DELETE_ALL_MSG = 0x01;

	/**
	 * One category of the message list; its contents are fixed when the item is built.
	 */
	class CateListItem extends p {
		private MessageType messageType;
		private List<PushMessage> cateMsgs;

		public CateListItem(PushMsgActivity activity, MessageType messageType) {
			this.messageType = messageType;
			cateMsgs = new ArrayList<PushMessage>();
			// Messages with no type are filed under OTH, so every message lands in exactly one
			// category.
			for (PushMessage msg : activity.messages) {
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
		 * Removes the current message from both the category and the full list, then rewrites the
		 * file so disk matches memory.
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
			curPushMessage = (PushMessage) mItemList.get(position);
			try {
				// Marks the message read and saves at once, so the unread count is correct on
				// return.
				curPushMessage.setReaded(true);
				PushDb.writeContent(messages);
			} catch (Exception e) {
			}
			r l = new r(msgListOperateListener, msgListOperate, msgListOperate);
			l.a(getString(aa.p), ",该界面可以对消息进行对应的操作，查看，分享，删除或者删除所有消息");
			notifyNewLevelEnter(PushMsgActivity.this, l);
		}
	};
	
	q unreadMsgListPrepare = new q() {

		@Override
		public void doSomethingWithItemList() {
			mItemList.clear();
			// Sorts oldest first and sorts the category's own list in place.
			comparator();
			mItemList.addAll(curCateListItem.getCateMsgs());
		}
	};
				
	public void comparator() {
		Collections.sort(
				curCateListItem.getCateMsgs(),
				new Comparator<PushMessage>() {
					@Override
					public int compare(PushMessage msg1, PushMessage msg2) {
						// Throws if either message has a null cdate.
						return msg1.getCdate().compareTo(msg2.getCdate());
					}
				});
	}


	private AdapterView.OnItemClickListener catesClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			curCateListItem = (CateListItem) mItemList.get(position);
			// Empty categories are announced instead of opening an empty level.
			if (curCateListItem.getCount() > 0) {
				r l = new r(readMsgListListener, unreadMsgListPrepare, unreadMsgListPrepare);
				l.a(getString(aa.o), ",该界面是个列表界面，列出了所有点明消息");
				notifyNewLevelEnter(PushMsgActivity.this, l);
			} else
				ad.b().b("该分类下没有点明消息。");
		}

	};
	
	private q catesPrepare = new q() {

		@Override
		public void doSomethingWithItemList() {
			mItemList.clear();
			MessageType[] types = MessageType.values();
			for (int i = 0; i < types.length; i++) {
				mItemList.add(new CateListItem(PushMsgActivity.this, types[i]));
			}
		}

	};
	
	AdapterView.OnItemClickListener msgListOperateListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View parentView, int pos,
				long flags) {
			// Positions match the order of items added in msgListOperate: view, share, delete one,
			// delete all.
			switch (pos) {
			    case 0:
			    	ad.b().c("进入详细内容界面，");
			    	Intent intent = new Intent(getApplication(), ContentDetailView.class);
			    	intent.putExtra("ContentDetail", curPushMessage.getContent());
					intent.putExtra("TextSize", 15);
					startActivity(intent);
			    	break;
			    case 1:
			    	ad.b().c("进入到分享界面");
			    	Intent intentShare = new Intent(Intent.ACTION_SEND);  
			        intentShare.setType("text/plain");  
			        intentShare.putExtra(Intent.EXTRA_TEXT, curPushMessage.getContent());  
			        try {  
			        	// On this device the share intent is started directly, skipping the
			        	// chooser.
			        	if (ak.a().equals("GiONEE_W900_GiONEE")) {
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
					PushMsgActivity.this.startActivityForResult(intentConfirm, DELETE_ONE_MSG);
			    	break;
			    case 3:
			    	Intent intentConfirm2 = new Intent(PushMsgActivity.this.getApplication(), DialogActivity.class);
					intentConfirm2.putExtra("PromptString", "您确认删除所有消息吗？");
					PushMsgActivity.this.startActivityForResult(intentConfirm2, DELETE_ALL_MSG);
			    	break;
			}
			return;
		}

	};
	
	q msgListOperate = new q() {
		@Override
		public void doSomethingWithItemList() {
			mItemList.clear();
			mItemList.add(new c_2(aa.n, getString(aa.n)));
			mItemList.add(new c_2(aa.q, getString(aa.q)));
			mItemList.add(new c_2(aa.g,	getString(aa.g)));
			mItemList.add(new c_2(aa.f, getString(aa.f)));
		}
	};
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case DELETE_ONE_MSG:
				if (resultCode == Activity.RESULT_OK) {
					curCateListItem.removeMsg();
					ad.b().c("删除成功");
					
					// If the category still has messages, go back one level to its list. If it is
					// now empty, go back two levels to the categories, or close when no messages
					// are left at all.
					if (curCateListItem.getCount() > 0) {
						notifyBackToPreviousLevel(PushMsgActivity.this);
					} else {
						if (messages.isEmpty()) {
							PushMsgActivity.this.finish();
						} else {
							notifyBackToPreviousLevel(PushMsgActivity.this, 2);
						}
					}
				}
				break;
				
			case DELETE_ALL_MSG:
				if (resultCode == Activity.RESULT_OK) {
					// Deletes only the current category's messages, not every stored message.
					messages.removeAll(curCateListItem.getCateMsgs());
					PushDb.writeContent(messages);
					ad.b().c("删除成功");
					if (messages.isEmpty()) {
						PushMsgActivity.this.finish();
					} else {
						// Back two levels, past the now-empty category list, to the category
						// screen.
						notifyBackToPreviousLevel(PushMsgActivity.this, 2);
					}
				}
				break;
		
		}
		// Runs for every request code after the cases above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onBackPressed() {
		ad.b().b("返回");
		// Level 1 is the category screen; from deeper levels, back moves up one level instead of
		// closing.
		if(mCurrentLevel > 1)
			notifyBackToPreviousLevel(PushMsgActivity.this);
		else 
			super.onBackPressed();		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ak.a(this);
		ak.a((Context) this);

		try {
			messages = PushDb.getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null list means the file could not be read; the screen closes without building any
		// level.
		if (messages == null) {
			ad.b().c("没有点明消息!");
			finish();
			return;
		} else {

			r l = new r(catesClickListener, catesPrepare, catesPrepare);
			l.a("点明消息主界面", ",该界面是个列表界面，列出了所有点明消息分类");
			notifyNewLevelEnter(PushMsgActivity.this, l);
		}
	}
}
