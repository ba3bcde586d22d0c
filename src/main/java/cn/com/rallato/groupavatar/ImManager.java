/*
 * Wraps the native IM SDK singleton in one facade for setup, login, sessions, messages, contacts,
 * fans and groups, and converts native parameter objects into the app's beans. The usual order is
 * init, which sets the cache root, the stored user and the server, and then login, which sets the
 * user, starts the SDK and registers one observer for five event types. sendImage and sendVideo
 * send as the user id that login stores. Converters such as toMessageBean and toSessionBean unpack
 * JSON payloads and "###"-joined portrait keys, turning bare file names into local cache paths or
 * remote image addresses. Adding members or leaving rebuilds a merged group avatar from at most
 * ImageUtils.getMaxCount() pictures only while the group is small enough, and creating a temporary
 * group always rebuilds it.
 */
package cn.com.rallato.groupavatar;

import android.content.Context;
import android.text.TextUtils;

import cn.com.rallato.ii.bean.GeoItem;
import cn.com.rallato.ii.bean.MediaInfo;
import cn.com.rallato.ii.contancts.Contact;
import cn.com.rallato.ii.message.MessageEntity;
import cn.com.rallato.ii.response.ApiResponse;
import cn.com.rallato.ii.parcel.ChatMessage;
import cn.com.rallato.ii.util.CollectionUtils;
import cn.com.rallato.ii.util.FileUtils;
import cn.com.rallato.ii.util.ImageUtils;
import cn.com.rallato.ii.util.MediaUtils;
import cn.com.rallato.ii.util.NetworkUtils;
import cn.com.rallato.ii.util.StringUtils;
import cn.com.rallato.ii.util.UserPrefs;

import cn.com.rallato.ii.imsdkjni.IMSDKJni;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.BuddyParams;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.GroupParams;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.MemberParams;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.MessageParams;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.NetWorkStatusType;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.ObserverType;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.RemindStatus;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.ReqParams;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.ReqType;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.SessionOptionType;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.SessionParams;

import com.baidu.mapapi.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImManager {
	/**
	 * Created by getInstance on its first call and then shared by every caller.
	 */
	public static ImManager instance;

  public static String serverIp = "203.0.113.23";

  /**
   * Copied from serverIp when the class is initialised, so a later change to serverIp does not
   * reach serverAddr; init reads serverAddr.
   */
  public static String serverAddr = serverIp;

	/**
	 * 群头像图片标志
	 */
	public  static String tempGroupFaceTag="tempGroupFace";

	/**
	 * Returns the single shared manager, creating it on first use.
	 */
	public static ImManager getInstance() {
		if (instance == null) {
			instance = new ImManager();
		}
		return instance;
	}

	/**
	 * Set by login and passed as the sender by sendImage and sendVideo; it stays null until login
	 * has run.
	 */
	private String userId;

	/**
	 * im的初始化
	 * 
	 * @param ctx
	 */
	public void init(Context ctx) {
		// SDK files go under the app cache directory plus "/aiimmp". The stored username is
		// applied only when it is non-empty, so on a first launch the SDK user stays unset until
		// login.
		IMSDKJni imCoreJni = IMSDKJni.getInstance();
		imCoreJni.SetRootDir(FileUtils.getCacheDirectory(ctx) + "/aiimmp");
		if (!TextUtils.isEmpty(UserPrefs.getUsername()))
			imCoreJni.SetUserId(UserPrefs.getUsername());

		// The port is passed as the string "8000" together with serverAddr.
		imCoreJni.SetServerAddr(serverAddr, "8000");

		// 打开日志
		imCoreJni.OpenLog(0);
	}

	/**
	 * 执行登陆
	 * 
	 * @param un
	 * @param observer
	 */
	public void login(String un, Object observer) {
		// The user id has to be set before Init so the SDK starts for that account. The same
		// observer then receives message, group, buddy, login and fans callbacks.
		IMSDKJni imCoreJni = IMSDKJni.getInstance();
		// 设置UserID

		imCoreJni.SetUserId(un);

		// 初始化
		int ret = imCoreJni.Init();
		if (ret < 0) {
		}
		// 设置所有服务的数据回调
		setObserver(ObserverType.OT_MESSAGE.value(), observer);
		setObserver(ObserverType.OT_GROUP.value(), observer);
		setObserver(ObserverType.OT_BUDDY.value(), observer);
		setObserver(ObserverType.OT_LOGIN.value(), observer);
		setObserver(ObserverType.OT_FANS.value(), observer);

		// Kept for the send methods, which use it as the sender id.
		this.userId = un;
	}


	/**
	 * 通知当前网络已断开
	 */
	public void notifyNetworkError() {
		// Only reports an error network status to the SDK; nothing else is reset here.
		IMSDKJni.getInstance().NotifyNetworkStatus(
				NetWorkStatusType.NST_ERROR.value());
	}

	/**
	* <p>
	 * SetSavePath
	 * </p>
	 * @param pRootDir 保存路径
	 */
	public void setSavePath(String pRootDir) {
		// Forwards the save directory to the SDK unchanged.
		IMSDKJni.getInstance().SetSavePath(pRootDir);

	}
	/**
	 * <p>
	 * 设置文件服务器地址
	 * </p>
	 */
	public void setFileServer(String ip,int port) {
		IMSDKJni.getInstance().SetFileServer(ip, port);
	}


	/*
	 * 注销
	 */
	public int logout(Context ctx) {
		// Builds a bare logout request and returns the SDK's result code as it is.
		IMSDKJni imCoreJni = IMSDKJni.getInstance();
		ReqParams req = new ReqParams();
		req.eReqType = ReqType.RT_LOGOUT.value();
		return imCoreJni.Logout(req);
	}

	/**
	 * 取得所有Session
	 */
	public List getSessionList() {
		List mList = new ArrayList();
		IMSDKJni imCoreJni = IMSDKJni.getInstance();
		// Restores the SDK user from preferences when the SDK has none, so the list is read for
		// the stored account.
		if (TextUtils.isEmpty(imCoreJni.GetUserId()) && !TextUtils.isEmpty(UserPrefs.getUsername())) {
			imCoreJni.SetUserId(UserPrefs.getUsername());
		}
		// A null array yields an empty list. Otherwise each element is cast to SessionParams and
		// converted by toSessionBean.
		Object[] objs = imCoreJni.GetSessionList();
		if (objs != null) {
			for (int j = 0; j < objs.length; j++) {
				mList.add(toSessionBean((IMSDKJni.SessionParams) objs[j]));
			}
			return mList;
		} else {
			return mList;
		}
	}


	/**
	 * <p>
	 * 取得会话
	 * </p>
	 * @return GeoItem
	 */
	public GeoItem getSession(String sessionid) {
		// Returns null when the SDK has no session for this id.
		Object obj = IMSDKJni.getInstance().GetSession(sessionid);
		if (obj == null)
		{
			return null;
		}
		IMSDKJni.SessionParams params = (IMSDKJni.SessionParams) obj;
		return toSessionBean(params);
	}



	/**
	 * <p>
	 * 删除一个会话
	 * </p>
	 * 
	 * @param sessionId
	 *            会话ID sessionId
	 * @param delOpt
	 *            删除方法
	 */
	public void deleteSession(String sessionId, int delOpt) {
		IMSDKJni imCoreJni = IMSDKJni.getInstance();
		// delOpt is passed straight to the SDK, and the result code is not returned to the caller.
		int ret = imCoreJni.DeleteSession(sessionId, delOpt);
		if (ret == 0) {
		}
	}

	/**
	 * <p>
	 * SetObserver
	 * </p>
	 */
	public void setObserver(int observerType, Object observer) {
		IMSDKJni imCoreJni = IMSDKJni.getInstance();
		// Cases 1 to 5 select the named ObserverType constant for login, message, group, buddy and
		// fans. Any other number is handed to the SDK unchanged, so the calls from login reach
		// SetObserver either way.
		switch (observerType) {
		case 1:
			imCoreJni.SetObserver(ObserverType.OT_LOGIN.value(), observer);
			break;
		case 4:
			imCoreJni.SetObserver(ObserverType.OT_BUDDY.value(), observer);
			break;
		case 2:
			imCoreJni.SetObserver(ObserverType.OT_MESSAGE.value(), observer);
			break;
		case 3:
			imCoreJni.SetObserver(ObserverType.OT_GROUP.value(), observer);
			break;
		case 5:
			imCoreJni.SetObserver(ObserverType.OT_FANS.value(), observer);
			break;
		default:
			imCoreJni.SetObserver(observerType, observer);
			break;
		}
	}

	/**
	 * Kind 2 keeps the raw content with flag 4, and every other kind parses pContent as JSON and
	 * fills fields by eCategory. Categories 4 and 5 replace the entity with an ApiResponse, so the
	 * shared fields set after the switch land on that object. Invalid JSON falls back to the raw
	 * text with flag 0.
	 */
	public static MessageEntity toMessageBean(MessageParams params) {
	    MessageEntity message = new MessageEntity();

	    switch (params.eKind) {
	        case 2:
	            message.flags = 4;
	            message.content = params.pContent;
	            break;

	        default:
	            try {
	                JSONObject json = new JSONObject(params.pContent);
	                switch (params.eCategory) {
	                    // Plain text; a missing "text" key gives an empty string.
	                    case 1:
	                        message.flags = 0;
	                        message.content = json.optString("text");
	                        break;

	                    // Generic fields carry the payload's values as the inline notes show, and
	                    // isOnSale defaults to -1 when it is absent.
	                    case 2:
	                        message.flags = 3;
	                        // price
	                        message.localPath = json.optString("price");
	                        // img
	                        message.title = json.optString("img");
	                        // title
	                        message.thumbPath = json.optString("title");
	                        // id
	                        message.remoteUrl = json.optString("id");
	                        // isOnSale
	                        message.width = json.optInt("isOnSale", -1);
	                        break;

	                    // An "img" value that is neither an http address nor a file URL is
	                    // resolved. For example, "a.jpg" becomes voiceDir + "a.jpg" if that file
	                    // exists, and otherwise the remote image base plus "a.jpg".
	                    case 3:
	                        message.flags = 1;
	                        message.title = json.optString("img");
	                        if (!TextUtils.isEmpty(message.title)
	                                && (!message.title.startsWith("http") && !MediaUtils
	                                        .isFileUrl(message.title))) {
	                            // 本地有缓存文件时用本地路径，否则拼成图片服务器地址
	                            String cachedPath = MediaUtils.voiceDir + message.title;
	                            if (new File(cachedPath).exists()) {
	                                message.title = cachedPath;
	                            } else {
	                                message.title = "http://img.example:80/" + message.title;
	                            }
	                        }
	                        message.content = json.optString("text");
	                        // The caption is stored Base64-encoded without line wraps and is
	                        // decoded into a String with the platform default charset.
	                        message.content = new String(
	                                android.util.Base64.decode(message.content,
	                                        android.util.Base64.NO_WRAP));
	                        message.imageWidth = json.optInt("width");
	                        message.imageHeight = json.optInt("height");
	                        // Latitude 40 and longitude 116.5 are used when the payload has no
	                        // coordinates.
	                        message.location = new LatLng(json.optDouble(
	                                "latitude", 40d), json.optDouble(
	                                "longitude", 116.5d));
	                        break;

	                    case 4:
	                        // Audio: a bare file name is placed under voiceDir, while a file URL
	                        // is kept as it is and also copied into title.
	                        message = new ApiResponse();
	                        message.flags = 2;
	                        if (!MediaUtils.isFileUrl(json
	                                .optString("audio")))
	                            message.progressKey = MediaUtils.voiceDir
	                                    + json.optString("audio");
	                        else {
	                            message.progressKey = json
	                                    .optString("audio");
	                            message.title = message.progressKey;
	                        }
	                        message.content = json.optString("text");
	                        message.msgType = json.optInt("length");
	                        // retry
	                        ((ApiResponse) message).retry = params.ePlayed == 0;
	                        message.location = new LatLng(json.optDouble(
	                                "latitude", 40d), json.optDouble(
	                                "longitude", 116.5d));
	                        break;

	                    case 5:
	                        // Video: a bare thumbnail name is placed under voiceDir, and an http
	                        // address or file URL is kept. The video path follows the same
	                        // file-URL rule.
	                        message = new ApiResponse();
	                        message.flags = 2;
	                        // 缩略图
	                        message.title = json.optString("img");
	                        if (!TextUtils.isEmpty(message.title)
	                                && (!message.title.startsWith("http") && !MediaUtils
	                                        .isFileUrl(message.title))) {
	                            message.title = MediaUtils.voiceDir + message.title;
	                        }
	                        // 视频
	                        String path = json.optString("video");
	                        if (MediaUtils.isFileUrl(path)) {
	                            message.progressKey = path;
	                        } else {
	                            message.progressKey = MediaUtils.voiceDir
	                                    + json.optString("video");
	                        }
	                        message.content = json.optString("text");
	                        // Same Base64 decoding as the image caption.
	                        message.content = new String(
	                                android.util.Base64.decode(message.content,
	                                        android.util.Base64.NO_WRAP));
	                        // 视频时长
	                        message.msgType = json.optInt("length");
	                        // retry
	                        ((ApiResponse) message).retry = params.ePlayed == 0;

	                        message.location = new LatLng(json.optDouble(
	                                "latitude", 40d), json.optDouble(
	                                "longitude", 116.5d));
	                        break;
	                    default:
	                        break;
	                }
	            } catch (JSONException e) {
	                // On malformed JSON the raw payload is shown as plain text with flag 0,
	                // replacing anything the case had already set.
	                e.printStackTrace();
	                message.content = params.pContent;
	                message.flags = 0;
	            }
	            break;
	    }

	    // Common fields are copied for every kind and category onto whichever object message now
	    // refers to, and several of them hold values unrelated to their names.
	    message.nickname = params.pSenderName;
	    message.avatar = params.pSenderKey;
	    // session id
	    message.time = params.pSessionId;
	    // message id
	    message.statusText = params.pMsgId;
	    // sender
	    message.packetId = params.pSender;
	    // receiver
	    message.extra = params.pReceiver;
	    // 是否保存
	    message.height = params.pIsSave;
	    message.duration = params.pIsShare;
	    // pTime is parsed as a long. Any failure, such as null or non-numeric text, leaves sender
	    // empty.
	    try {
	        message.sender = MediaUtils.formatDateTime(Long
	                .valueOf(params.pTime));
	    } catch (Exception e) {
	        message.sender = "";
	    }

	    message.readStatus = params.eType;

	    // Only eSend 0 or 1 sets progressState; any other value keeps the entity's default.
	    if (params.eSend == 0) {
	        message.progressState = 0;
	    } else if (params.eSend == 1) {
	        message.progressState = 1;
	    }
	    message.sendStatus = params.eKind;

	    // eDirection 1 gives false and 2 gives true; other values keep the default.
	    if (params.eDirection == 1) {
	        message.isVisible = false;
	    } else if (params.eDirection == 2) {
	        message.isVisible = true;
	    }

	    return message;
	}



	public void sendImage(String receiverId, String sessionId, String path, int sizeMode, boolean original) {
		// Both size bounds are fixed at 480, and sizeMode is forwarded as the native size mode.
		int maxSize = 480;
		 IMSDKJni.getInstance().SendImage(userId, receiverId, sessionId, path, maxSize, maxSize, sizeMode);

	}

	public void setRemind(String sessionId, boolean isOpen) {
		IMSDKJni imCoreJni = IMSDKJni.getInstance();
		// Only pSessionId and eRemind are filled, and SOT_REMIND tells the SDK which option to
		// apply.
		IMSDKJni.SessionParams param = new IMSDKJni.SessionParams();
		param.pSessionId = sessionId;
		param.eRemind = isOpen ? RemindStatus.RS_OPEN.value()
				: RemindStatus.RS_CLOSE.value();
		int ret = imCoreJni.SetSessionOption(
				SessionOptionType.SOT_REMIND.value(), param);
		if (ret == 0) {
		}
	}

	// Message==========================================

	public void sendVideo(String receiverId, String sessionId, String path, String imgPath, int maxSize, int duration, boolean original)
	{
		// The sender is the user id stored by login, and an empty string is passed between imgPath
		// and maxSize.
		IMSDKJni.getInstance().SendVideo(userId, receiverId, sessionId, path, imgPath, "", maxSize, duration);
	}

	/**
	 * Sends the picture at path to message.receiverId, in message.sessionId.
	 */
	public void sendImageTo(String path, ChatMessage message) {
        sendImage(message.receiverId, message.sessionId, path,
                message.sizeMode, message.original);
	}

	/**
	 * Sends the clip at message.path with the picture at imgPath (empty for none). Argument
	 * mapping: message.width is maxSize and message.sizeMode is the duration.
	 */
	public void sendVideoTo(String imgPath, ChatMessage message) {
			sendVideo(message.receiverId, message.sessionId, message.path, imgPath,
		                message.width, message.sizeMode, message.original);
	}


	/**
	 * Returns the SDK's raw array without conversion. It may be null, and getMessages handles that
	 * case.
	 */
	public Object[] getRawMessages(String sessionId, String msgid, int msgCount) {
		return IMSDKJni.getInstance().GetMessageList(sessionId, msgid, msgCount);
	}

	public IMSDKJni.MessageParams getMessage(String sessionId, String msgid, int sendStatus) {
		// Casts the SDK result to MessageParams, so a null result stays null.
		return (IMSDKJni.MessageParams) IMSDKJni.getInstance().GetMessage(sessionId, msgid, sendStatus);
	}

	public ArrayList getMessages(String sessionId, int msgCount) {
		// An empty msgid is passed. A null array gives an empty list, and otherwise each element
		// is converted with toMessageBean.
		Object[] objs = getRawMessages(sessionId, "", msgCount);
		ArrayList mList = new ArrayList();
		if (objs != null) {
			for (int j = 0; j < objs.length; j++) {
				mList.add(toMessageBean((MessageParams) objs[j]));
			}
			return mList;
		} else {
			return mList;
		}
	}


	// Buddy============================================

	public int searchContact(String keyword) {
		return IMSDKJni.getInstance().SearchContact(keyword);
	}

	public Object[] getSearchContacts() {
		return IMSDKJni.getInstance().GetSearchContact();
	}

	public Object[] getBuddyList() {
		return IMSDKJni.getInstance().GetBuddyList();
	}

	public Object getContact(String un, boolean updateFromServer) {
		// true becomes 1 and false becomes 0 for the SDK flag.
		int update = (updateFromServer ? 1 : 0);
		return IMSDKJni.getInstance().GetContact(un, update);
	}


	public void addBuddy(String un) {
		IMSDKJni imCoreJni = IMSDKJni.getInstance();
		// Rejects an empty name, or the logged-in user's own name, with IllegalStateException
		// before any SDK call.
		if (TextUtils.isEmpty(un) || un.equals(UserPrefs.getUsername()))
			throw new IllegalStateException(" username error !!");
		imCoreJni.AddBuddy(un);
	}

	public void deleteBuddy(String userId) {
		IMSDKJni imCoreJni = IMSDKJni.getInstance();
		int ret = imCoreJni.DeleteBuddy(userId);
		if (ret == 0) {
		}
	}

	public int getTotalUnreadCount() {
		// Without a current user id (negative) the SDK is not queried and 0 is returned.
		if (UserPrefs.getCurrentUserId() > -1) {
			return IMSDKJni.getInstance().GetTotalUnreadNum();
		}
		return 0;
	}


	// fans ============================================

	public Object[] getFansList() {
		return IMSDKJni.getInstance().GetFansList();
	}

	public int getNewFansCount() {
		return IMSDKJni.getInstance().GetNewFansCount();
	}
	public boolean isBuddy(String buddyid)
	{
		// True only when the SDK reports exactly the buddy type; every other existence state gives
		// false.
		return (IMSDKJni.getInstance().IsBuddyExist(buddyid) == IMSDKJni.IsBuddyType.IBT_BUDDY.value()) ? true : false;
	}
	public int clearNewFansCount() {
		return IMSDKJni.getInstance().ClearNewFansCount();
	}

	public void asyncLogin() {
		IMSDKJni imCoreJni = IMSDKJni.getInstance();
		// The login request runs on a new thread through LoginRunnable, and this method does not
		// wait for it.
		new Thread(new LoginRunnable(this, imCoreJni)).start();
	}

	public static GeoItem toSessionBean(SessionParams param) {
		GeoItem bean = new GeoItem();
		bean.title = param.pSessionId;
		// The unread count is stored as text.
		bean.rank = String.valueOf(param.nUnreadNum);
		String[] ary = param.pPortraitKey.split("###");
		if (ary.length > 0) {
			bean.subtitle = ary[0];
			if (!TextUtils.isEmpty(bean.subtitle)
					&& !bean.subtitle.startsWith("http://")
					&& !bean.subtitle.contains("/"))

				bean.subtitle = "http://img.example:80/"
						+ bean.subtitle;

		}
		if (ary.length > 1) {
			bean.note = ary[1];
		}
		bean.text = param.pSessionName;
		bean.sortOrder = param.eTop;
		bean.sizeIndex = param.eType;
		bean.colorIndex = param.eRemind;

		bean.orderIndex = param.msg_last_isSend;
		bean.level = param.eDraftChanged;
		bean.iconUrl = param.pDraftContent;

		return bean;
	}

	void inviteToGroup(String groupPotraitKey,String group_id,List members) {

		// The invite request carries the current user as MemberInfo, using the nickname (or the
		// username when there is none) and the head image. Every list element must be a Contact
		// and is converted by toMemberParams.
		GroupParams groupParams = new GroupParams();
		ReqParams params = new ReqParams();
		params.eReqType = ReqType.RT_INVITE_GROUP.value();
		groupParams.GroupID = group_id;
		MemberParams member = new MemberParams();
		member.MemberID = UserPrefs.getUsername();
		member.MemberName = TextUtils.isEmpty(UserPrefs.getNickname()) ? UserPrefs
				.getUsername() : UserPrefs.getNickname();
				member.PortraitKey = UserPrefs.getHeadImageUrl();
		groupParams.MemberInfo = member;

		MemberParams[] userList = new IMSDKJni.MemberParams[members.size()];
		for (int i = 0; i < members.size(); i++) {
			userList[i] = toMemberParams((Contact)members.get(i));
		}
		groupParams.Userlist = userList;
		groupParams.GroupPortraitKey =groupPotraitKey;

		params.objReq = groupParams;
		IMSDKJni.getInstance().OperateGroup(params);

	}

	void removeGroup(String groupId,String group_name,String portraitKey ) {

		// The remove request names the current user as MemberInfo and passes the group's name and
		// portrait key through.
		IMSDKJni.ReqParams params = new IMSDKJni.ReqParams();
		params.eReqType = IMSDKJni.ReqType.RT_REMOVE_GROUP.value();

		GroupParams groupParams = new GroupParams();
		groupParams.GroupID = groupId;
		groupParams.GroupName =group_name;
		groupParams.GroupPortraitKey =portraitKey;
        MemberParams leaveGroupMember = new MemberParams();
		leaveGroupMember.MemberID = UserPrefs.getUsername();
		leaveGroupMember.MemberName = TextUtils.isEmpty(UserPrefs
				.getNickname()) ? UserPrefs.getUsername() : UserPrefs
				.getNickname();
		groupParams.MemberInfo = leaveGroupMember;

		params.objReq = groupParams;
		IMSDKJni.getInstance().OperateGroup(params);
	}


	/*修改群组*/
	public void modifyGroup(String group_name,String group_id)
	{
		// Only the group name, the id and the current user are sent with the modify request.
		IMSDKJni imSDKJni = new IMSDKJni();
		ReqParams params = new ReqParams();
		params.eReqType = ReqType.RT_MODIFY_GROUP.value();

		GroupParams groupParams = new GroupParams();
		groupParams.GroupName = group_name;
		groupParams.GroupID = group_id;

		MemberParams member = new MemberParams();
		member.MemberID = UserPrefs.getUsername();
		member.MemberName = TextUtils.isEmpty(UserPrefs.getNickname()) ? UserPrefs
				.getUsername() : UserPrefs.getNickname();
		groupParams.MemberInfo = member;

		params.objReq = groupParams;
		imSDKJni.OperateGroup(params);
	}


	//移除群组；成员不多时先重新合成群头像（不含自己）
	public void leaveGroup(String group_id,String group_name,Context context)
	{

		// Leaving is abandoned without notice when no network is available.
		if (!NetworkUtils.isNetworkAvailable(context.getApplicationContext())) {
			return;
		}
		IMSDKJni ims=IMSDKJni.getInstance();
		ArrayList<StringBuilder> images = new ArrayList<>();
		IMSDKJni.GroupParams  groupParams= (IMSDKJni.GroupParams) ims.GetGroupInfo(group_id);
		// Above getMaxCount()+1 members, the remaining members alone exceed the avatar limit, so
		// the group is removed with its current portrait key. For example, if the maximum were 9,
		// 11 members go straight to removeGroup, while 10 rebuild the avatar from the other 9.
		if (Integer.valueOf(groupParams.GroupMemberCount) > (ImageUtils.getMaxCount()+1)) {
			removeGroup(group_id, group_name, groupParams.GroupPortraitKey);
		} else {

			// Rebuilds the picture from the other members' portraits, and AvatarUploadCallback
			// gets the group id and name.
			images = getGroupAvatars(group_id, true);
			ImageUtils.loadMergedImage(tempGroupFaceTag, context, images, new NoOpOperationListener2(this), new AvatarUploadCallback(this,
					group_id,group_name));

		}
	}

	/**
	* <p>
	 * 取得群组列表
	 * </p>
	 */
	public List getGroupList() {

		// Converts the SDK group array with CollectionUtils.toList.
		return CollectionUtils.toList(IMSDKJni.getInstance().GetGroupList());

	}



	/**
	 * <p>
	 * 取得群组信息
	 * </p>
	 *
	 * @param groupId
	 * @return GroupParams
	 */
	public GroupParams getGroupInfo(String groupId) {
		return (GroupParams) IMSDKJni.getInstance().GetGroupInfo(groupId);
	}

	/**
	 * <p>
	 * 取得群组成员信息
	 * </p>
	 *
	 * @param groupId
	 * @param MemberID
	 * @return MemberParams
	 */
	public IMSDKJni.MemberParams getGroupMemberInfo(String groupId, int eOrderBy, String MemberID) {
		IMSDKJni mcore=IMSDKJni.getInstance();
		// The SDK takes the member id before eOrderBy, the reverse of this method's parameters.
		return (MemberParams)mcore.GetGroupMemberInfo(groupId, MemberID, eOrderBy);

	}

	/**
	 * 加群成员
	 * @param members
	 * @param id
	 * @param context
	 */
	public void addMembers(List members, String id, Context context) {
		IMSDKJni ims = IMSDKJni.getInstance();
		ArrayList<StringBuilder> images = new ArrayList<>();
		GroupParams params = (GroupParams) ims.GetGroupInfo(id);
		// Below the maximum, the existing portraits (self included) are topped up with the new
		// members' avatar keys until getMaxCount() is reached. For example, if the maximum were 9,
		// 7 members plus 3 new ones give 9 images and the third new one is left out. Otherwise the
		// invite goes out at once with the current portrait key.
		if (Integer.valueOf(params.GroupMemberCount) < ImageUtils.getMaxCount()) {
			images = getGroupAvatars(id, false);
			for (int i = 0; i < members.size() && (images.size() != ImageUtils.getMaxCount()); i++) {
				// A null avatarKey adds an empty entry, so the member still takes a slot.
				images.add(new StringBuilder(((Contact) members.get(i)).avatarKey == null ? "" : ((Contact) members.get(i)).avatarKey));
			}

			// PortraitUploadCallback receives the group id and the new members.
			ImageUtils.loadMergedImage(tempGroupFaceTag, context, images, new NoOpOperationListener(this), new PortraitUploadCallback(this,id,members));
		}
		else {
			inviteToGroup(params.GroupPortraitKey,id,members);
		}

	}
	/**
	 * <p>
	 * 创建临时群组
	 * </p>
	 */
	public void createTempGroup(List members,Context context) {
		IMSDKJni imCoreJni = IMSDKJni.getInstance();
		// Every member becomes a MemberParams, but only the first getMaxCount()-1 add a picture,
		// because the user's own head image takes the first slot.
		MemberParams[] params = new IMSDKJni.MemberParams[members.size()];
		ArrayList<StringBuilder> gruopAvatars= new ArrayList<StringBuilder>();
		// add myself's avatar
		gruopAvatars.add(new StringBuilder(UserPrefs.getHeadImageUrl()));

		for (int i = 0; i < members.size(); i++) {
			 params[i] = toMemberParams((Contact) members.get(i));
			 if ( gruopAvatars.size() < ImageUtils.getMaxCount())
			 gruopAvatars.add(new StringBuilder(((Contact) members.get(i)).avatarKey == null ? "" : ((Contact) members.get(i)).avatarKey));
		}

		// CreateGroupCallback receives the converted member array and the SDK instance, and
		// NullProgressCallback ignores progress updates.
		ImageUtils.loadMergedImage(tempGroupFaceTag, context, gruopAvatars,new NullProgressCallback(this), new CreateGroupCallback(this, params, imCoreJni));

	}

	/**
	* <p>
	 * 联系人转换
	 * </p>
	 * @param params
	 * @return Contact
	 */
	public static Contact toContactBean(BuddyParams params) {
		// The display name falls back to the user id when the user name is empty.
		String pname = TextUtils.isEmpty(params.pUserName) ? params.pUserId
				: params.pUserName;
		Contact contactBean = new Contact(pname);
		contactBean.emotionMood = params.pEmotionMood;
		contactBean.userId = params.pUserId;
		// The first part of the split portrait key is the avatar and the second the thumbnail;
		// missing parts leave those fields unset.
		String[] ary = StringUtils.splitList(params.pPortraitKey);
		if (ary.length > 0) {
			contactBean.avatarKey = ary[0];
		}
		if (ary.length > 1) {
			contactBean.avatarThumbKey = ary[1];
		}

		// The initial is the upper-cased first character of the name, so an empty name together
		// with an empty id would throw here.
		contactBean.initial = contactBean.getName().substring(0, 1)
				.toUpperCase();

		// eIsBuddy 0 maps to "1", and any other value maps to "2".
		contactBean.buddyType = params.eIsBuddy == 0 ? "1" : "2";
		contactBean.email = params.pEmail;
		contactBean.mobile = params.pMobile;
        // A non-empty pCmsId must be numeric, or Integer.valueOf throws NumberFormatException.
        if (!TextUtils.isEmpty(params.pCmsId)) {
            contactBean.setCmsId(Integer.valueOf(params.pCmsId));
        }
		return contactBean;
	}

	/**
	* <p>
	 * 成员转换
	 * </p>
	 * @param bean
	 * @return MemberParams
	 */
	public static MemberParams toMemberParams(Contact bean) {
		// An empty name falls back to userId, and a null or empty avatarKey becomes "".
		MemberParams otherParams = new MemberParams();
		// 成员ID
		otherParams.MemberID = bean.userId;
		// 成员名称

		otherParams.MemberName = TextUtils
				.isEmpty(bean.getName()) ? bean.userId : bean.getName();
		// 头像关键字

		otherParams.PortraitKey =  TextUtils.isEmpty( bean.avatarKey ) ? "" :  bean.avatarKey;
		return otherParams;

	}

		/*
		 * 获取群成员的头像，excludeMe 为 true 时不含自己
		 */
	public ArrayList getGroupAvatars(String group_id, boolean excludeMe) {
		ArrayList<StringBuilder> images = new ArrayList<StringBuilder>();
		IMSDKJni imSDKJni = IMSDKJni.getInstance();
		// Collects at most getMaxCount() portrait keys in member order. With excludeMe, the member
		// whose MemberID equals the stored username is skipped, so the cap is then filled from
		// later members.
		Object[] memberArray = imSDKJni.GetGroupMemberList(group_id);

		for (int i = 0; i < memberArray.length && (images.size() != ImageUtils.getMaxCount()); i++)
		{
			MemberParams member = (MemberParams) memberArray[i];
            if (excludeMe) {
            	if (!member.MemberID.equals(UserPrefs.getUsername()))
					images.add(new StringBuilder(member.PortraitKey));
			}else
				images.add(new StringBuilder(member.PortraitKey));

		}
			return images;
	}

	public List getGroupMembers(String group_id) {
		List buddy_list = new ArrayList<MediaInfo>();
		IMSDKJni imSDKJni = IMSDKJni.getInstance();
		// Maps each member to a MediaInfo: author takes CmsID, path the first "###" part of the
		// portrait key (empty by default), title the member id, cover the card name and url the
		// member name.
		Object[] memberArray = imSDKJni.GetGroupMemberList(group_id);

		for (int i = 0; i < memberArray.length; i++)
		{
			MediaInfo mediaInfo = new MediaInfo();
			MemberParams member = (MemberParams) memberArray[i];
		    mediaInfo.author = member.CmsID;
			mediaInfo.path="";
			String[] parts = member.PortraitKey.split("###");
			if (parts.length > 0) {
				mediaInfo.path  = parts[0];
			}
			mediaInfo.title = member.MemberID;
			mediaInfo.cover = member.MemberCardName;
			mediaInfo.url=member.MemberName;
			buddy_list.add(mediaInfo);
			}
		return buddy_list;
	}

}
