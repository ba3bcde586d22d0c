// Part of the backend stand-in: the IM server that the IM engine stand-in (IMSDKJni) calls on
// /im/<call>?user=<account>, with the arguments and the result as serialized objects. IM users
// are the accounts registered through the CMS endpoints. It keeps buddies, fans, sessions with
// their messages, groups, and the events that wait for each online user's next poll.
package cn.com.rallato.backend;

import cn.com.rallato.ii.imsdkjni.IMSDKJni.BuddyParams;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.GroupParams;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.MemberParams;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.MessageParams;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.RemindStatus;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.ReqType;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.RspParams;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.RspType;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.SessionParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ImService {

    private final Backend backend;
    private final Map<String, Set<String>> buddies = new HashMap<>();
    private final Map<String, Set<String>> fans = new HashMap<>();
    private final Map<String, Integer> newFans = new HashMap<>();
    /** Each user's sessions by id: the other user's account, or the group's id. */
    private final Map<String, Map<String, Session>> sessions = new HashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, List<RspParams>> events = new HashMap<>();
    private final Map<String, Integer> offline = new HashMap<>();
    private int nextId = 1;

    private static class Session {
        final SessionParams params = new SessionParams();
        final List<MessageParams> messages = new ArrayList<>();
    }

    private static class Group {
        String id, name, portraitKey = "";
        final Set<String> members = new LinkedHashSet<>();
    }

    ImService(Backend backend) {
        this.backend = backend;
    }

    /** Answers one call: the serialized argument array in, the serialized result out. */
    byte[] handle(String user, String call, byte[] body) throws IOException, ClassNotFoundException {
        Object[] args;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(body))) {
            args = (Object[]) in.readObject();
        }
        Object result;
        synchronized (backend) {
            result = backend.user(user) == null ? null : answer(user, call, args);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(result);
        }
        return bytes.toByteArray();
    }

    private Object answer(String user, String call, Object[] args) {
        switch (call) {
            case "Login":
                events.put(user, new ArrayList<>());
                Integer missed = offline.remove(user);
                return missed == null ? 0 : missed;
            case "Logout":
                events.remove(user);
                return 0;
            case "Poll":
                List<RspParams> waiting = events.get(user);
                if (waiting == null) {
                    return null;
                }
                events.put(user, new ArrayList<>());
                return waiting.toArray();
            case "PutFile":
                return backend.store((byte[]) args[0], (String) args[1]);
            case "File":
                return backend.file((String) args[0]);
            case "SessionList":
                List<SessionParams> list = new ArrayList<>();
                for (Session session : sessions(user).values()) {
                    list.add(session.params);
                }
                return list.toArray();
            case "Session":
                Session session = sessions(user).get((String) args[0]);
                return session == null ? null : session.params;
            case "DeleteSession":
                return sessions(user).remove((String) args[0]) == null ? null : 0;
            case "SessionOption":
                SessionParams option = (SessionParams) args[1];
                Session target = sessions(user).get(option.pSessionId);
                if (target == null) {
                    return null;
                }
                target.params.eRemind = option.eRemind;
                return 0;
            case "Send":
                return send(user, (MessageParams) args[0]);
            case "MessageList":
                return messages(user, (String) args[0], (String) args[1], (Integer) args[2]);
            case "Message":
                return findMessage(user, (String) args[0], (String) args[1], false);
            case "DeleteMessage":
                return findMessage(user, (String) args[0], (String) args[1], true);
            case "Search":
                return search(user, (String) args[0]);
            case "BuddyList":
                return buddyList(user, set(buddies, user));
            case "Contact":
                return backend.user((String) args[0]) == null ? null : buddy(user, (String) args[0]);
            case "AddBuddy":
                return addBuddy(user, (String) args[0]);
            case "DeleteBuddy":
                return set(buddies, user).remove((String) args[0]);
            case "IsBuddy":
                return set(buddies, user).contains((String) args[0]) ? 1 : 0;
            case "FansList":
                return buddyList(user, set(fans, user));
            case "NewFansCount":
                return newFans.getOrDefault(user, 0);
            case "ClearNewFansCount":
                newFans.remove(user);
                return 0;
            case "Group":
                return operateGroup(user, (Integer) args[0], (GroupParams) args[1]);
            case "GroupInfo":
                return group((String) args[0]);
            case "GroupList":
                List<GroupParams> mine = new ArrayList<>();
                for (Group each : groups.values()) {
                    if (each.members.contains(user)) {
                        mine.add(groupParams(each));
                    }
                }
                return mine.toArray();
            default:
                return null;
        }
    }

    // What other users do, through the backend's own calls ============

    /** Another user sends a message: content is the JSON the app reads, by category. */
    MessageParams send(String from, String to, int category, String content) {
        MessageParams message = new MessageParams();
        message.pSender = from;
        message.pReceiver = to;
        message.pSessionId = to;
        message.eCategory = category;
        message.pContent = content;
        return send(from, message);
    }

    BuddyParams addBuddy(String user, String other) {
        if (user.equals(other) || backend.user(other) == null) {
            return null;
        }
        set(buddies, user).add(other);
        if (set(fans, other).add(user)) {
            newFans.merge(other, 1, Integer::sum);
        }
        return buddy(user, other);
    }

    // Messages ========================================================

    /** Delivers the message to the session of each party; the receivers get RECV_MESSAGE. */
    private MessageParams send(String from, MessageParams message) {
        Group group = groups.get(message.pSessionId);
        Set<String> parties = new LinkedHashSet<>();
        if (group != null) {
            if (!group.members.contains(from)) {
                return null;
            }
            parties.addAll(group.members);
        } else if (backend.user(message.pReceiver) != null) {
            parties.add(from);
            parties.add(message.pReceiver);
        } else {
            return null;
        }
        Backend.User sender = backend.user(from);
        String id = "m" + nextId++;
        String time = String.valueOf(System.currentTimeMillis());
        MessageParams own = null;
        for (String party : parties) {
            MessageParams copy = new MessageParams();
            copy.pContent = message.pContent;
            copy.pSenderName = sender.nickname.isEmpty() ? from : sender.nickname;
            copy.pSenderKey = sender.avatar;
            copy.pMsgId = id;
            copy.pSender = from;
            copy.pReceiver = message.pReceiver;
            copy.pTime = time;
            copy.eCategory = message.eCategory;
            copy.pIsSave = 1;
            copy.pIsShare = 1;
            copy.eSend = 1;
            copy.eDirection = party.equals(from) ? 2 : 1;
            Session session = group != null ? groupSession(party, group) : userSession(party, party.equals(from) ? message.pReceiver : from);
            copy.pSessionId = session.params.pSessionId;
            copy.eType = session.params.eType;
            session.messages.add(copy);
            session.params.msg_last_isSend = copy.eDirection == 2 ? 1 : 0;
            if (copy.eDirection == 2) {
                own = copy;
                continue;
            }
            session.params.nUnreadNum++;
            List<RspParams> waiting = events.get(party);
            if (waiting == null) {
                offline.merge(party, 1, Integer::sum);
            } else {
                RspParams event = new RspParams();
                event.eRspType = RspType.ST_RECV_MESSAGE.value();
                event.objRsp = copy;
                waiting.add(event);
            }
        }
        return own;
    }

    /** The session's last count messages before fromId (or the last ones); reading clears unread. */
    Object[] messages(String user, String sessionId, String fromId, int count) {
        Session session = sessions(user).get(sessionId);
        if (session == null) {
            return new Object[0];
        }
        session.params.nUnreadNum = 0;
        int end = session.messages.size();
        for (int i = 0; i < session.messages.size(); i++) {
            if (session.messages.get(i).pMsgId.equals(fromId)) {
                end = i;
            }
        }
        return session.messages.subList(Math.max(0, end - count), end).toArray();
    }

    private MessageParams findMessage(String user, String sessionId, String id, boolean remove) {
        Session session = sessions(user).get(sessionId);
        for (int i = 0; session != null && i < session.messages.size(); i++) {
            MessageParams message = session.messages.get(i);
            if (message.pMsgId.equals(id)) {
                return remove ? session.messages.remove(i) : message;
            }
        }
        return null;
    }

    private Map<String, Session> sessions(String user) {
        return sessions.computeIfAbsent(user, key -> new LinkedHashMap<>());
    }

    private Session userSession(String user, String other) {
        Session session = sessions(user).get(other);
        if (session == null) {
            Backend.User peer = backend.user(other);
            session = new Session();
            session.params.pSessionId = other;
            session.params.pSessionName = peer.nickname.isEmpty() ? other : peer.nickname;
            session.params.pPortraitKey = peer.avatar + "###" + peer.address;
            session.params.eType = 1;
            session.params.eRemind = RemindStatus.RS_OPEN.value();
            sessions(user).put(other, session);
        }
        return session;
    }

    private Session groupSession(String user, Group group) {
        Session session = sessions(user).get(group.id);
        if (session == null) {
            session = new Session();
            session.params.pSessionId = group.id;
            session.params.eType = 2;
            session.params.eRemind = RemindStatus.RS_OPEN.value();
            sessions(user).put(group.id, session);
        }
        session.params.pSessionName = name(group);
        session.params.pPortraitKey = group.portraitKey + "###";
        return session;
    }

    GroupParams group(String id) {
        Group group = groups.get(id);
        return group == null ? null : groupParams(group);
    }

    // Buddies =========================================================

    private static Set<String> set(Map<String, Set<String>> map, String user) {
        return map.computeIfAbsent(user, key -> new LinkedHashSet<>());
    }

    private BuddyParams buddy(String user, String account) {
        Backend.User found = backend.user(account);
        BuddyParams params = new BuddyParams();
        params.pUserId = found.account;
        params.pUserName = found.nickname;
        params.pEmotionMood = "";
        params.pPortraitKey = found.avatar + "###" + found.address;
        params.pEmail = "";
        params.pMobile = found.mobile;
        params.pCmsId = String.valueOf(found.id);
        params.pIsSave = backend.saves(user, account) ? "1" : "0";
        params.eIsBuddy = set(buddies, user).contains(account) ? 1 : 0;
        return params;
    }

    private Object[] buddyList(String user, Set<String> accounts) {
        List<BuddyParams> list = new ArrayList<>();
        for (String account : accounts) {
            list.add(buddy(user, account));
        }
        return list.toArray();
    }

    /** Users whose account or mobile is the keyword, or whose nickname holds it. */
    private Object[] search(String user, String keyword) {
        Set<String> found = new LinkedHashSet<>();
        for (Backend.User each : backend.users()) {
            if (!keyword.isEmpty() && (each.account.equals(keyword) || each.mobile.equals(keyword)
                    || each.nickname.contains(keyword))) {
                found.add(each.account);
            }
        }
        return buddyList(user, found);
    }

    // Groups ==========================================================

    private GroupParams operateGroup(String user, int type, GroupParams request) {
        Group group = groups.get(request.GroupID);
        if (type == ReqType.RT_ADD_GROUP.value()) {
            group = new Group();
            group.id = "g" + nextId++;
            group.members.add(user);
        } else if (group == null || !group.members.contains(user)) {
            return null;
        }
        if (type == ReqType.RT_REMOVE_GROUP.value()) {
            group.members.remove(user);
            sessions(user).remove(group.id);
        }
        if (type == ReqType.RT_MODIFY_GROUP.value() || type == ReqType.RT_ADD_GROUP.value()) {
            group.name = request.GroupName;
        }
        if (type == ReqType.RT_ADD_GROUP.value() || type == ReqType.RT_INVITE_GROUP.value()) {
            for (MemberParams member : request.Userlist) {
                if (backend.user(member.MemberID) == null) {
                    return null;
                }
                group.members.add(member.MemberID);
            }
        }
        if (request.GroupPortraitKey != null) {
            group.portraitKey = request.GroupPortraitKey;
        }
        groups.put(group.id, group);
        for (String member : group.members) {
            groupSession(member, group);
        }
        return groupParams(group);
    }

    /** The group's name, or its members' names when it has none. */
    private String name(Group group) {
        if (group.name != null && !group.name.isEmpty()) {
            return group.name;
        }
        List<String> names = new ArrayList<>();
        for (String member : group.members) {
            Backend.User each = backend.user(member);
            names.add(each.nickname.isEmpty() ? member : each.nickname);
        }
        return String.join(",", names);
    }

    private GroupParams groupParams(Group group) {
        GroupParams params = new GroupParams();
        params.GroupID = group.id;
        params.GroupName = name(group);
        params.GroupPortraitKey = group.portraitKey;
        params.GroupMemberCount = String.valueOf(group.members.size());
        List<MemberParams> members = new ArrayList<>();
        for (String account : group.members) {
            Backend.User each = backend.user(account);
            MemberParams member = new MemberParams();
            member.MemberID = account;
            member.MemberName = each.nickname;
            member.PortraitKey = each.avatar + "###" + each.address;
            member.CmsID = String.valueOf(each.id);
            member.MemberCardName = each.nickname;
            members.add(member);
        }
        params.Userlist = members.toArray(new MemberParams[0]);
        params.MemberInfo = members.isEmpty() ? null : members.get(0);
        return params;
    }
}
