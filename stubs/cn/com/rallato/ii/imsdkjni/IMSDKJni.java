// Stand-in for the Java face of the native IM engine, whose library is not in the repo. It keeps
// the members the app calls and does their work against the backend stand-in's /im/ calls on
// this machine (the setting "imsdk.backend"); the server and file server addresses that the app
// passes are kept, not dialled. Results come back as OnNotify(RspParams) on the observers given
// to SetObserver, from the engine's own thread, as from the native engine.
package cn.com.rallato.ii.imsdkjni;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Engine work either runs directly through call, which POSTs the serialized argument array to
 * BACKEND plus the method name and user id and returns the deserialized result, or null on any I/O
 * or class failure, or is queued on the single daemon engine thread while the method returns 0.
 * Queued outcomes go through notify, which reflectively invokes OnNotify(Object) on the observer
 * registered under the RspType's ObserverType number, or drops them when none is registered. A
 * successful Login starts the receiver thread, which polls every 100 ms, downloads received media
 * into the save path, and ends when goOffline clears and interrupts it.
 */
public class IMSDKJni {

    /** Where the engine reaches its server: the backend stand-in on this machine. */
    public static final String BACKEND = System.getProperty("imsdk.backend", "http://127.0.0.1:9080/im/");

    private static IMSDKJni instance;

    private final Map<Integer, Object> observers = new ConcurrentHashMap<>();
    private final ExecutorService engine = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "imsdk");
        thread.setDaemon(true);
        return thread;
    });
    private volatile String userId = "";
    private volatile boolean online;
    private volatile int networkStatus = NetWorkStatusType.NST_WIFI.value();
    private Thread receiver;
    private String rootDir, serverIp, serverPort, savePath = "", fileServerIp;
    private int fileServerPort, logLevel;
    private String longitude = "116", latitude = "40";
    private Object[] searchResult = new Object[0];

    public static synchronized IMSDKJni getInstance() {
        if (instance == null) {
            instance = new IMSDKJni();
        }
        return instance;
    }

    // Setup ===========================================================

    public void SetRootDir(String dir) { rootDir = dir; }

    public void SetUserId(String id) { userId = id == null ? "" : id; }

    public String GetUserId() { return userId; }

    public void SetServerAddr(String ip, String port) { serverIp = ip; serverPort = port; }

    public void OpenLog(int level) { logLevel = level; }

    public int Init() { return 0; }

    public void SetObserver(int type, Object observer) { observers.put(type, observer); }

    public void SetSavePath(String path) { savePath = path; }

    public void SetFileServer(String ip, int port) { fileServerIp = ip; fileServerPort = port; }

    public void SetMapPoint(String lon, String lat) { longitude = lon; latitude = lat; }

    /** NST_ERROR takes the engine off line; a network coming back logs it in again. */
    public void NotifyNetworkStatus(int status) {
        int before = networkStatus;
        networkStatus = status;
        if (status == NetWorkStatusType.NST_ERROR.value()) {
            engine.execute(this::goOffline);
        } else if (before == NetWorkStatusType.NST_ERROR.value() && online) {
            Login(new ReqParams());
        }
    }

    // Login ===========================================================

    public int Login(ReqParams req) {
        engine.execute(() -> {
            Object offline = call("Login");
            if (offline == null) {
                notify(RspType.ST_LOGIN_FAILURE, null);
                return;
            }
            online = true;
            startReceiver();
            notify(RspType.ST_LOGIN_SUCCESS, null);
            if ((Integer) offline > 0) {
                OfflineMessageParams params = new OfflineMessageParams();
                params.nOfflineTotal = (Integer) offline;
                notify(RspType.ST_RECV_OFFLINE_MESSAGE, params);
            }
        });
        return 0;
    }

    public int Logout(ReqParams req) {
        engine.execute(() -> {
            online = false;
            goOffline();
            notify(RspType.ST_LOGOUT_SUCCESS, null);
        });
        return 0;
    }

    private void goOffline() {
        call("Logout");
        Thread running = receiver;
        receiver = null;
        if (running != null) {
            running.interrupt();
        }
    }

    /** Asks the server for this user's events and hands each to its observer. */
    private void startReceiver() {
        if (receiver != null) {
            return;
        }
        receiver = new Thread(() -> {
            while (receiver == Thread.currentThread()) {
                Object events = call("Poll");
                if (events != null) {
                    for (Object event : (Object[]) events) {
                        RspParams rsp = (RspParams) event;
                        if (rsp.objRsp instanceof MessageParams) {
                            fetchMedia((MessageParams) rsp.objRsp);
                        }
                        notify(RspType.valueOf(rsp.eRspType), rsp.objRsp);
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "imsdk-receiver");
        receiver.setDaemon(true);
        receiver.start();
    }

    // Sessions ========================================================

    public Object[] GetSessionList() { return (Object[]) call("SessionList"); }

    public Object GetSession(String sessionId) { return call("Session", sessionId); }

    public int DeleteSession(String sessionId, int option) { return call("DeleteSession", sessionId) == null ? -1 : 0; }

    public int SetSessionOption(int option, SessionParams params) {
        return call("SessionOption", option, params) == null ? -1 : 0;
    }

    // Messages ========================================================

    public int SendImage(String sender, String receiver, String sessionId, String path, int width, int height, int sizeMode) {
        MessageParams message = outgoing(receiver, sessionId, 3);
        engine.execute(() -> send(message, "img", path, null, null, width, height, 0));
        return 0;
    }

    public int SendVideo(String sender, String receiver, String sessionId, String path, String image, String extra, int maxSize, int duration) {
        MessageParams message = outgoing(receiver, sessionId, 5);
        engine.execute(() -> send(message, "video", path, "img", image, 0, 0, duration));
        return 0;
    }

    private MessageParams outgoing(String receiver, String sessionId, int category) {
        MessageParams message = new MessageParams();
        message.pSender = userId;
        message.pReceiver = receiver;
        message.pSessionId = sessionId == null || sessionId.isEmpty() ? receiver : sessionId;
        message.eCategory = category;
        message.eDirection = 2;
        return message;
    }

    /** Uploads the media, then sends the message with its content as JSON. */
    private void send(MessageParams message, String key, String path, String imageKey, String imagePath, int width, int height, int length) {
        notify(RspType.ST_SEND_MESSAGE_PROCESS, message);
        try {
            JSONObject content = new JSONObject();
            content.put(key, upload(path));
            if (imageKey != null) {
                content.put(imageKey, imagePath == null || imagePath.isEmpty() ? "" : upload(imagePath));
            }
            content.put("text", "");
            if (width > 0) {
                content.put("width", width).put("height", height);
            } else {
                content.put("length", length);
            }
            content.put("latitude", Double.parseDouble(latitude)).put("longitude", Double.parseDouble(longitude));
            message.pContent = content.toString();
            MessageParams sent = (MessageParams) call("Send", message);
            notify(sent == null ? RspType.ST_SEND_MESSAGE_FAILURE : RspType.ST_SEND_MESSAGE_SUCCESS, sent == null ? message : sent);
        } catch (IOException | JSONException | NumberFormatException e) {
            notify(RspType.ST_SEND_MESSAGE_FAILURE, message);
        }
    }

    /** Stores the file on the server and keeps a copy in the save path under the stored name. */
    private String upload(String path) throws IOException {
        File file = new File(path);
        String name = file.getName();
        String stored = (String) call("PutFile", Files.readAllBytes(file.toPath()), name.substring(name.lastIndexOf('.') + 1));
        if (stored == null) {
            throw new IOException("upload refused: " + path);
        }
        Files.copy(file.toPath(), new File(savePath, stored).toPath());
        return stored;
    }

    /** Downloads a received message's media into the save path, as the app reads it there. */
    private void fetchMedia(MessageParams message) {
        try {
            JSONObject content = new JSONObject(message.pContent);
            for (String key : new String[] {"img", "video", "audio"}) {
                String name = content.optString(key);
                File local = new File(savePath, name);
                if (!name.isEmpty() && !name.contains("/") && !local.exists()) {
                    Object data = call("File", name);
                    if (data != null) {
                        Files.write(local.toPath(), (byte[]) data);
                    }
                }
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    public Object[] GetMessageList(String sessionId, String fromMessageId, int count) {
        return (Object[]) call("MessageList", sessionId, fromMessageId, count);
    }

    public Object GetMessage(String sessionId, String messageId, int status) {
        return call("Message", sessionId, messageId);
    }

    public void DeleteMessage(String sessionId, String messageId, String image, String media) {
        call("DeleteMessage", sessionId, messageId);
        for (String path : new String[] {image, media}) {
            if (path != null && path.startsWith(savePath)) {
                new File(path).delete();
            }
        }
    }

    // Buddies and fans ================================================

    public int SearchContact(String keyword) {
        engine.execute(() -> {
            Object found = call("Search", keyword);
            if (found != null) {
                searchResult = (Object[]) found;
            }
            notify(found == null ? RspType.ST_SEARCH_BUDDY_FAILURE : RspType.ST_SEARCH_BUDDY_SUCCESS, null);
        });
        return 0;
    }

    public Object[] GetSearchContact() { return searchResult; }

    public Object[] GetBuddyList() { return (Object[]) call("BuddyList"); }

    /** The contact as the server knows it; with update 1, LOAD_BUDDY follows. */
    public Object GetContact(String name, int update) {
        Object contact = call("Contact", name);
        if (update == 1) {
            engine.execute(() -> notify(RspType.ST_LOAD_BUDDY, contact));
        }
        return contact;
    }

    public int AddBuddy(String name) {
        engine.execute(() -> {
            Object buddy = call("AddBuddy", name);
            notify(buddy == null ? RspType.ST_ADD_BUDDY_FAILURE : RspType.ST_ADD_BUDDY_SUCCESS, buddy);
        });
        return 0;
    }

    public int DeleteBuddy(String name) {
        engine.execute(() -> notify(Boolean.TRUE.equals(call("DeleteBuddy", name))
                ? RspType.ST_DELETE_BUDDY_SUCCESS : RspType.ST_DELETE_BUDDY_FAILURE, null));
        return 0;
    }

    public int IsBuddyExist(String name) {
        Object result = call("IsBuddy", name);
        return result == null ? 0 : (Integer) result;
    }

    public int GetTotalUnreadNum() {
        int total = 0;
        Object[] sessions = GetSessionList();
        for (int i = 0; sessions != null && i < sessions.length; i++) {
            total += ((SessionParams) sessions[i]).nUnreadNum;
        }
        return total;
    }

    public Object[] GetFansList() { return (Object[]) call("FansList"); }

    public int GetNewFansCount() {
        Object count = call("NewFansCount");
        return count == null ? 0 : (Integer) count;
    }

    public int ClearNewFansCount() { return call("ClearNewFansCount") == null ? -1 : 0; }

    // Groups ==========================================================

    public int OperateGroup(ReqParams req) {
        engine.execute(() -> {
            Object group = call("Group", req.eReqType, req.objReq);
            boolean ok = group != null;
            RspType type;
            if (req.eReqType == ReqType.RT_ADD_GROUP.value()) {
                type = ok ? RspType.ST_ADD_GROUP_SUCCESS : RspType.ST_ADD_GROUP_FAILURE;
            } else if (req.eReqType == ReqType.RT_INVITE_GROUP.value()) {
                type = ok ? RspType.ST_JOINGRUOP_SUCCESS : RspType.ST_JOINGROUP_FAILURE;
            } else if (req.eReqType == ReqType.RT_REMOVE_GROUP.value()) {
                type = ok ? RspType.ST_QUIT_GROUP_SUCCESS : RspType.ST_QUIT_GROUP_FAILURE;
            } else {
                type = ok ? RspType.ST_MODIFY_GROUPNAME_SUCCESS : RspType.ST_MODIFY_GROUPNAME_FAILURE;
            }
            notify(type, group);
        });
        return 0;
    }

    public Object GetGroupInfo(String groupId) { return call("GroupInfo", groupId); }

    public Object[] GetGroupList() { return (Object[]) call("GroupList"); }

    public Object[] GetGroupMemberList(String groupId) {
        GroupParams group = (GroupParams) GetGroupInfo(groupId);
        return group == null ? new Object[0] : group.Userlist;
    }

    public Object GetGroupMemberInfo(String groupId, String memberId, int orderBy) {
        for (Object member : GetGroupMemberList(groupId)) {
            if (((MemberParams) member).MemberID.equals(memberId)) {
                return member;
            }
        }
        return null;
    }

    // The engine's wire: one POST per call, arguments and result as serialized objects =========

    private Object call(String method, Object... args) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(BACKEND + method + "?user="
                    + URLEncoder.encode(userId, "UTF-8")).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            try (OutputStream out = connection.getOutputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ObjectOutputStream objects = new ObjectOutputStream(bytes)) {
                    objects.writeObject(args);
                }
                out.write(bytes.toByteArray());
            }
            try (InputStream in = connection.getInputStream();
                    ObjectInputStream objects = new ObjectInputStream(in)) {
                return objects.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    /** Hands a result to the observer of its type, through its OnNotify(Object), as native code does. */
    private void notify(RspType type, Object result) {
        RspParams rsp = new RspParams();
        rsp.eRspType = type.value();
        rsp.objRsp = result;
        Object observer = observers.get(type.observer.value());
        if (observer == null) {
            return;
        }
        try {
            observer.getClass().getMethod("OnNotify", Object.class).invoke(observer, rsp);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    // Types ===========================================================

    public static class ReqParams implements Serializable {
        public int eReqType;
        public Object objReq;
    }

    public static class RspParams implements Serializable {
        public int eRspType;
        public Object objRsp;
    }

    public static class OfflineMessageParams implements Serializable {
        public int nOfflineTotal;
    }

    public static class SessionParams implements Serializable {
        public String pSessionId, pPortraitKey = "", pSessionName, pDraftContent;
        public int nUnreadNum, eTop, eType, eRemind, msg_last_isSend, eDraftChanged;
    }

    public static class MessageParams implements Serializable {
        public String pContent, pSenderName, pSenderKey, pSessionId, pMsgId, pSender, pReceiver, pTime;
        public int eKind, eCategory, ePlayed, pIsSave, pIsShare, eType, eSend, eDirection;
    }

    public static class BuddyParams implements Serializable {
        public String pUserId, pUserName, pEmotionMood, pPortraitKey = "", pEmail, pMobile, pCmsId, pIsSave;
        public int eIsBuddy;
    }

    public static class GroupParams implements Serializable {
        public String GroupID, GroupName, GroupPortraitKey, GroupMemberCount;
        public MemberParams MemberInfo;
        public MemberParams[] Userlist;
    }

    public static class MemberParams implements Serializable {
        public String MemberID, MemberName, PortraitKey = "", CmsID, MemberCardName;
    }

    /** The plain types count from 1 in declaration order, as the engine numbers them. */
    public enum ReqType {
        RT_LOGIN, RT_LOGOUT, RT_ADD_GROUP, RT_INVITE_GROUP, RT_REMOVE_GROUP, RT_MODIFY_GROUP;

        public int value() { return ordinal() + 1; }
    }

    public enum ObserverType {
        OT_LOGIN, OT_MESSAGE, OT_GROUP, OT_BUDDY, OT_FANS;

        public int value() { return ordinal() + 1; }
    }

    public enum IsBuddyType {
        IBT_BUDDY;

        public int value() { return ordinal() + 1; }
    }

    public enum SessionOptionType {
        SOT_REMIND;

        public int value() { return ordinal() + 1; }
    }

    /** NST_ERROR is 0, as is RS_CLOSE, which silences a session. */
    public enum NetWorkStatusType {
        NST_ERROR, NST_3G, NST_WIFI, NST_H;

        public int value() { return ordinal(); }
    }

    public enum RemindStatus {
        RS_CLOSE, RS_OPEN;

        public int value() { return ordinal(); }
    }

    public enum RspType {
        ST_LOGIN_SUCCESS(1, ObserverType.OT_LOGIN), ST_LOGIN_FAILURE(2, ObserverType.OT_LOGIN),
        ST_LOGIN_ELSEWHERE(3, ObserverType.OT_LOGIN), ST_LOGOUT_SUCCESS(4, ObserverType.OT_LOGIN),
        ST_LOGOUT_FAILURE(5, ObserverType.OT_LOGIN),
        ST_SEND_MESSAGE_SUCCESS(10, ObserverType.OT_MESSAGE), ST_SEND_MESSAGE_FAILURE(11, ObserverType.OT_MESSAGE),
        ST_SEND_MESSAGE_PROCESS(12, ObserverType.OT_MESSAGE), ST_RECV_MESSAGE(13, ObserverType.OT_MESSAGE),
        ST_RECV_OFFLINE_MESSAGE(14, ObserverType.OT_MESSAGE), ST_RECV_CUSTOM_SMALLNUM(15, ObserverType.OT_MESSAGE),
        ST_ADD_GROUP_SUCCESS(20, ObserverType.OT_GROUP), ST_ADD_GROUP_FAILURE(21, ObserverType.OT_GROUP),
        ST_QUIT_GROUP_SUCCESS(22, ObserverType.OT_GROUP), ST_QUIT_GROUP_FAILURE(23, ObserverType.OT_GROUP),
        ST_MODIFY_GROUPNAME_SUCCESS(24, ObserverType.OT_GROUP), ST_MODIFY_GROUPNAME_FAILURE(25, ObserverType.OT_GROUP),
        ST_JOINGRUOP_SUCCESS(26, ObserverType.OT_GROUP), ST_JOINGROUP_FAILURE(27, ObserverType.OT_GROUP),
        ST_LOAD_BUDDY(30, ObserverType.OT_BUDDY), ST_ADD_BUDDY_SUCCESS(31, ObserverType.OT_BUDDY),
        ST_ADD_BUDDY_FAILURE(32, ObserverType.OT_BUDDY), ST_DELETE_BUDDY_SUCCESS(33, ObserverType.OT_BUDDY),
        ST_DELETE_BUDDY_FAILURE(34, ObserverType.OT_BUDDY), ST_SEARCH_BUDDY_SUCCESS(35, ObserverType.OT_BUDDY),
        ST_SEARCH_BUDDY_FAILURE(36, ObserverType.OT_BUDDY);

        private final int value;
        final ObserverType observer;

        RspType(int value, ObserverType observer) {
            this.value = value;
            this.observer = observer;
        }

        public int value() { return value; }

        /** The type of a value, or null for a value the engine doesn't send. */
        public static RspType valueOf(int value) {
            for (RspType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }
}
