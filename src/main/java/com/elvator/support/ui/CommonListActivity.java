/*
 * Stacks ListPageHandler pages as HandlerEntry levels on the base class's level stack. It routes
 * the back key, menu key, gesture 4 and activity results to those entries. When
 * SpeechUtils.isIgTtsPresent() is false, it binds an external speech service in onCreate and
 * unbinds it in onDestroy under the same check, so every bind has a matching unbind. The first
 * creation also sets the cursor-mode effect before super.onCreate.
 */
package com.elvator.support.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;

import app.ipc.speech.SpeakService;
import app.util.SpeechUtils;
import app.util.ViewIds;
import app.dialog.BaseDialog;
import app.dialog.ConfirmDialog;

import com.elvator.common.AppContextHolder;
import com.elvator.common.CommonListItem;
import com.elvator.common.CursorModeConfig;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeechManager;
import com.elvator.common.gesture.MotionTracker;
import com.elvator.common.gesture.TouchGestureHandler;
import com.elvator.common.view.CommonGestureListView;
import com.elvator.common.view.CommonListGestureDefiner;

import java.util.List;

/**
 * 通用列表Activity
 * 
 * <p>通过{@link #pushPage(ListPageHandler)}推入列表页面，{@link #goBack()}返回上一层级，
 * 并连接语音服务。</p>
 * 
 * @see ListTouchFormActivity 列表Activity基类
 * @see ListPageHandler 列表页面处理器
 */
public class CommonListActivity extends ListTouchFormActivity {
	/**
	 * Static, so it is shared by all instances; it stays null until the service connects and is
	 * reset to null on disconnect.
	 */
	public static SpeakService service;
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
			// Passes the null service on to SpeechManager so it stops using the lost binder.
			SpeechManager.getInstance().bindService(service, CommonListActivity.this, serviceConnection);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// SpeechManager receives the service before onListReady runs, so a subclass override
			// can already use speech.
			service = SpeakService.Stub.asInterface(binder);
			SpeechManager.getInstance().bindService(service, CommonListActivity.this, serviceConnection);
			onListReady();
		}
	};

	public void pushPage(ListPageHandler page) {
		// HandlerEntry passes the one handler in as the item click listener and as both the enter
		// and exit callbacks.
		super.enterLevel(this, new HandlerEntry(page));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 将结果分发给所有层级的页面
		for (Level level : levelStack) {
			// Every HandlerEntry in the stack gets the result, not only the top one; other Level
			// types are skipped, and super is not called.
			if (level instanceof HandlerEntry) {
				((HandlerEntry) level).onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onBackPressed() {
		HandlerEntry entry = getCurrentPage();
		// Pages that allow a direct exit skip the unsaved-changes check and leave through the base
		// back handling.
		if (levelDepth > 0 && entry != null && entry.canExitDirectly()) {
			super.onBackPressed();
			return;
		}
		// The root level always uses base handling; deeper pages with unsaved changes ask first,
		// using a default message when getExitMessage returns null.
		if (levelDepth == 1) {
			super.onBackPressed();
		} else if (entry != null && entry.hasUnsavedChanges()) {
			String msg = entry.getExitMessage();
			ConfirmDialog dialog = new ConfirmDialog(context, msg != null ? msg : "您尚未保存所做的修改，确定不做保存直接返回吗？");
			dialog.setTitleText(entry.getHandler().getTitle());
			dialog.setCloseListener(new BaseDialog.CloseListener() {

				@Override
				public void onClose(boolean confirmed) {
					if (confirmed) {
						// The level is popped only on confirm; cancelling keeps the current page.
						goBack(CommonListActivity.this);
					}
				}
			});
			dialog.show();
		} else {
			goBack(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	// Runs only while CursorModeConfig is not yet created; the effect ends up disabled exactly
    	// when getPackageInfo finds the package.
    	if(!CursorModeConfig.isCreated()) {
    		boolean enableEffect = true;
    		PackageManager pm = getPackageManager();
        	try {
        		// 已安装com.elvator.phoneapp时关闭该效果
        		pm.getPackageInfo("com.elvator.phoneapp", PackageManager.GET_META_DATA);
        		// If com.elvator.phoneapp is not installed, getPackageInfo throws, so the next
        		// line is skipped and the effect stays enabled.
        		enableEffect = false;
    	    } catch (PackageManager.NameNotFoundException e) {
    	    }
    		
        	CursorModeConfig.getInstance().setEffectEnabled(enableEffect);
    	}
		
		super.onCreate(savedInstanceState);
		
		AppContextHolder.attach(this);
		AppContextHolder.prepare(this);
		
        SpeechManager.getInstance().initAccessibility(this);
        // In the other branch no service is bound and hintText is cleared.
        if(!SpeechUtils.isIgTtsPresent() ) {
        	// 连接语音服务
    		Intent intent = new Intent();
    		intent.setAction("com.elvator.phoneapp.SpeakServiceForApp");
    		intent.setPackage("com.elvator.phoneapp");
    		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        } else{
        	hintText=null;
        }

		if(gestureListView != null) {
			// Gesture 4 calls the top level's menu action directly, without the shouldHandleMenu
			// check that the menu key applies.
			gestureListView.addGesture(4, new TouchGestureHandler.GestureAction() {
				@Override
				public void onGesture(MotionEvent event, MotionTracker.MotionInfo mi) {
					Level level = levelStack.get(levelDepth - 1);
					if (level != null && level instanceof HandlerEntry) {
						((HandlerEntry)level).triggerMenuAction();
					}
				}
			});
		}
		
		/*
		 * 为手势视图绑定列表手势
		 */
		View gestureView = findViewById(ViewIds.imageView);
		// Gesture binding needs both the image view and the gesture list view; if either is
		// missing, no list gestures are attached.
		if (gestureView != null && gestureListView != null) {
			TouchGestureHandler gestureHandler = new TouchGestureHandler(this, gestureView);
			CommonListGestureDefiner gestureDefiner = new CommonListGestureDefiner(gestureListView);
			gestureDefiner.applyTo(gestureHandler);
		}
	}
	
	@Override
	protected void onDestroy() {
		if( !SpeechUtils.isIgTtsPresent()){
			unbindService(serviceConnection);
		}
		super.onDestroy();
	};

	/**
	 * 语音服务连接后回调，子类可重写
	 */
	public void onListReady() {}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed only when the top page opts in; otherwise it falls through to
		// super.
		if(event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			Level level = levelStack.get(levelDepth - 1);
			if (level != null && level instanceof HandlerEntry) {
				HandlerEntry currentPage = (HandlerEntry)level;
				if (currentPage.shouldHandleMenu()) {
					currentPage.triggerMenuAction();
					return true;
				}
			}
		}
		
		return super.onKeyDown(keyCode, event);
	};
	
	/**
	 * 从列表中返回，如果是最后一层级，则退出
	 */
	public void goBack() {
		// At the root level the activity finishes instead of popping a level.
		if (levelDepth == 1) {
			finish();
		} else {
			super.goBack(this);
		}
	}
	
	/**
	 * 获取当前页面Handler
	 * @return 当前页面Handler
	 */
	protected HandlerEntry getCurrentPage() {
		// Returns null when the stack is empty or the top level is not a HandlerEntry.
		if (levelDepth > 0) {
			Level level = levelStack.get(levelDepth -1);
			if (level instanceof HandlerEntry) {
				return (HandlerEntry)level;
			}
		}
		return null;
	}
	
	public BaseAdapter getAdapter() {
		return listAdapter;
	}
	
	/**
	 * 获取列表项集合
	 * @return 列表项集合
	 */
	public List<CommonListItem> getItems() {
		return items;
	}
	
	public CommonGestureListView getListView() {
		return gestureListView;
	}

	/**
	 * 获取选中项位置；光标模式下取普通列表的选中项
	 * @return 选中项位置，无选中项时为负数
	 */
	public int getSelectedPosition() {
		// With the cursor effect on, the normal list's selection is used; otherwise the gesture
		// list's selection is used.
		return CursorModeConfig.isEffectEnabled() ? normalListView.getSelectedItemPosition() : gestureListView.getSelectedPosition();
	}
}
