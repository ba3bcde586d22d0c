/*
 * A sticky Android service that logs the IM SDK in when it gets a login intent. It receives SDK
 * responses in OnNotify and shows status-bar notifications for new and offline messages. The
 * static callback set by setCallback then gets each response that OnNotify does not return early
 * on. The static state records whether a callback is set. Unbinding, the change action and
 * onDestroy all clear that callback so that no stale listener keeps getting responses.
 */
package cn.com.rallato.im.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cn.com.rallato.app.R;
import cn.com.rallato.app.activity.MainActivity;
import cn.com.rallato.ii.bean.GeoItem;
import cn.com.rallato.groupavatar.ImManager;
import cn.com.rallato.ii.imsdkjni.IMSDKJni;
import cn.com.rallato.ii.util.MediaUtils;
import cn.com.rallato.ii.util.NotificationType;
import cn.com.rallato.ii.util.NotificationUtils;
import cn.com.rallato.ii.util.UserPrefs;

import java.util.TimerTask;

/**
 * IM SDK长连接服务，负责服务器连接管理
 */
@SuppressLint("HandlerLeak")
public class MessageService extends Service {

	private final static int STATE_IDLE = 1;
	private final static int STATE_FRG = 2;
	private final static int STATE_BKG = 3;

	/**
	 * State is static, so it is shared by every instance of this service and starts as background
	 * until a callback is set.
	 */
	private static int state = STATE_BKG;
	private static String pendingText = null;
	static MessageCallback callback = null;

	private long lastTick = 0;
	/**
	 * Starts at creation time, so a message notified less than 2000 ms after the service is
	 * created is shown silently.
	 */
	private long lastMessageTime = System.currentTimeMillis();
	private boolean silent = false;
	private Handler handler = new ServiceHandler(this);

	TimerTask pollTask = null;

	/**
	 * The login action sent here is handled by the login branch of onStartCommand.
	 */
	public static void startLogin(Context context) {
		Intent intent = new Intent(context, MessageService.class);
		intent.setAction("cn.com.rallato.ii.service.MessageService.login");
		context.startService(intent);
	}

	/**
	 * Set the callback that receives the SDK notifications
	 * 
	 * @param callback
	 */
	public static void setCallback(MessageCallback callback) {
		MessageService.callback = callback;
		if (callback == null) {
			state = STATE_IDLE;
		} else {
			state = STATE_FRG;
		}
	}

	private Intent createMainIntent() {
		return new Intent(this, MainActivity.class);
	}

	/**
	 * An SDK response whose type code does not map to an RspType is skipped entirely, and the
	 * callback is not told. The method returns 0 in every case.
	 */
	public int OnNotify(Object obj) {
		IMSDKJni.RspParams rspParams = (IMSDKJni.RspParams) obj;
		IMSDKJni.RspType rspType = IMSDKJni.RspType.valueOf(rspParams.eRspType);
		if (rspType != null) {
			switch (rspType) {
			// Login failure and both logout results return here, before the callback is reached.
			case ST_LOGIN_FAILURE:
				return 0;
			case ST_LOGIN_SUCCESS:
				if (pollTask != null) {
					pollTask.cancel();
				}
				break;
			case ST_LOGIN_ELSEWHERE:
				// Posts message code 2 to ServiceHandler, whose handleMessage takes no action for
				// any code.
				handler.sendEmptyMessage(2);
				break;
			case ST_RECV_MESSAGE:
				IMSDKJni.MessageParams msg = (IMSDKJni.MessageParams) rspParams.objRsp;
				// Reloads the full message from ImManager by session id and message id before
				// notifying.
				IMSDKJni.MessageParams message = ImManager.getInstance().getMessage(msg.pSessionId, msg.pMsgId, 0);
				// Only notifies while the app is in the background; a foreground screen learns of
				// the message through the callback below.
				if (!MediaUtils.isAppInForeground(getApplicationContext()))
					showMessageNotification(message);
				break;
			case ST_LOGOUT_SUCCESS:
				return 0;
			case ST_LOGOUT_FAILURE:
				return 0;
			case ST_RECV_OFFLINE_MESSAGE:
				IMSDKJni.OfflineMessageParams offline = (IMSDKJni.OfflineMessageParams) rspParams.objRsp;
				showOfflineNotification(offline.nOfflineTotal);
				break;
			case ST_RECV_CUSTOM_SMALLNUM:
				Log.d("Service", "Service 收到客服小号   success!!!!\r\n");
				break;
			default:
				break;
			}
			// Reached by every case that breaks, so the callback sees the response after the
			// notification is shown.
			if (MessageService.callback != null) {
				MessageService.callback.onMessage(obj);
			}
		}
		return 0;
	}

	public void setState(int state) {
		switch (state) {
		default:
			MessageService.state = state;
			break;
		}
	}

	/**
	 * Quiet period example: an audible notification at 0 ms sets lastMessageTime to 0. One at 1500
	 * ms is silent and leaves the time unchanged. One at 3000 ms is 3000 ms past, so it is audible
	 * again.
	 */
	void showMessageNotification(Object obj) {
		IMSDKJni.MessageParams msg = (IMSDKJni.MessageParams) obj;
		GeoItem session = ImManager.getInstance().getSession(msg.pSessionId);
		long now = System.currentTimeMillis();
		// messages arriving within 2 seconds of the last one are notified silently
		boolean silent = now - lastMessageTime < 2000;
		if (!silent)
			lastMessageTime = now;
		String title = null;
		// A session whose colorIndex is 0 gets no notification, though the quiet-period timer
		// above has already been updated for it.
		if (session.colorIndex == 0) {
			return;
		}
		title = this.getString(R.string.session_update_tips, msg.pSenderName);
		if (TextUtils.isEmpty(title)) {
			title = this.getString(R.string.app_name);
		}
		Intent messageIntent = createMainIntent();
		// NEW_TASK is required to start an activity from a Service context. Together with MAIN and
		// LAUNCHER, the intent brings up the app's launcher entry.
		messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		messageIntent.setAction(Intent.ACTION_MAIN);
		messageIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		NotificationUtils.showNotification(getApplicationContext(), messageIntent, NotificationType.TYPE_CANCEL_CURRENT, title, getString(R.string.app_name), this.getString(R.string.messages_text,
				ImManager.getInstance().getTotalUnreadCount()), silent);
	}

	/**
	 * Offline notifications are never silent and show both the offline count and the total unread
	 * count.
	 */
	void showOfflineNotification(int offlinecount) {
		Intent offlineIntent = createMainIntent();
		offlineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		String offlinestr = String.format(this.getString(R.string.offline_msgs_tips), offlinecount);
		offlineIntent.setAction(Intent.ACTION_MAIN);
		offlineIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		String offlinetip = String.format(this.getString(R.string.messages_text), ImManager.getInstance().getTotalUnreadCount());
		NotificationUtils.showNotification(this, offlineIntent, NotificationType.TYPE_CANCEL_CURRENT, offlinestr, getString(R.string.app_name), offlinetip, false);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Clears the static callback so it does not outlive the service, then drops the handler's
		// pending code-1 messages.
		MessageService.callback = null;
		if (pollTask != null)
			pollTask.cancel();
		if (handler != null) {
			handler.removeMessages(1);
			handler = null;
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			// Android passes a null intent when it restarts a START_STICKY service, so this
			// retries as a login to restore the session.
			return onStartCommand(new Intent("cn.com.rallato.ii.service.MessageService.login"), START_FLAG_REDELIVERY, startId);
		}
		if ((intent != null) && "cn.com.rallato.ii.service.MessageService.start".equals(intent.getAction())) {
		} else if ((intent != null) && "cn.com.rallato.ii.service.MessageService.change".equals(intent.getAction())) {
			MessageService.callback = null;
			this.setState(STATE_FRG);
		} else if ((intent != null) && "cn.com.rallato.ii.service.MessageService.shut".equals(intent.getAction())) {
			ImManager.getInstance().notifyNetworkError();
		} else if ((intent != null) && "cn.com.rallato.ii.service.MessageService.login".equals(intent.getAction())) {
			// Needs a positive current user id. The manager is set up before login and asyncLogin
			// are called.
			if (UserPrefs.getCurrentUserId() > 0) {
				ImManager manager = ImManager.getInstance();
				manager.init(getApplicationContext());
				manager.setSavePath(MediaUtils.voiceDir);
				manager.setFileServer("203.0.113.10", 4869);
				manager.login(UserPrefs.getUsername(), this);
				manager.asyncLogin();
				// Expects the location as two parts joined by "_", such as "a_b" giving a and b;
				// with no "_", reading location[1] throws ArrayIndexOutOfBoundsException.
				String[] location = UserPrefs.getLocation().split("_");
				IMSDKJni.getInstance().SetMapPoint(location[0], location[1]);
			}
		} else if ((intent != null) && "cn.com.rallato.ii.service.MessageService.create".equals(intent.getAction())) {
		}
		return Service.START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Unbinding marks the state as foreground but removes the callback, so responses stop
		// reaching the unbound client.
		this.setState(STATE_FRG);
		MessageService.callback = null;
		return super.onUnbind(intent);
	}
}
