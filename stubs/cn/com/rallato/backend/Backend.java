// Stand-in for the app's servers, which can't be had here: the CMS account endpoints
// (/cms/*.pb on port 9080), feedback, the address book's status and the effect and font lists;
// the IM server (/im/ on port 9080, in ImService), which the IM engine stand-in calls; the app
// update check (port 10080); the upload and image hosts (port 80): multipart upload to /upload,
// and GET of a stored file by name or of an image scaled to W x H as name-W-H; on port 80 too,
// WeChat's sign-in server under /sns/ (WeixinSignIn). It keeps its state
// in memory, filled only by requests and by its own calls below. The tests and the start command
// start it; stubs/hosts points the code's host names at this machine.
package cn.com.rallato.backend;

import cn.com.rallato.ii.imsdkjni.IMSDKJni.GroupParams;

import com.app.proto.messages.ContactProfile;
import com.app.proto.messages.ContactsResult;
import com.app.proto.messages.Effect;
import com.app.proto.messages.EffectListPacket;
import com.app.proto.messages.PbConfig;
import com.app.proto.messages.PhoneContact;
import com.app.proto.messages.ProfileInfo;
import com.app.proto.messages.ProfileResponse;
import com.app.proto.messages.TypeValue;
import com.google.protobuf.MessageLite;
import com.pb.message.model.ProfileData;
import com.pb.message.model.SetProfileRequest;
import com.proto.client.message.FeedbackRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class Backend {

    /** Code of a mobile that is already registered. */
    static final int REGISTERED = -100;
    static final int FAILED = -1;
    /** Users nearer than this, in km, are returned by nearFri. */
    static final double NEAR_KM = 1000;

    private static Backend instance;

    private final Map<Integer, User> users = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, ProfileData> friendSettings = new HashMap<>();
    private final List<FeedbackRequest> feedback = new ArrayList<>();
    private final List<Effect> filters = new ArrayList<>();
    private final List<Effect> fonts = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final ImService im = new ImService(this);
    /** The newer version of the app that the update check offers, as its JSON, or null. */
    private String update;
    private String updateVersion;
    private int nextUserId = 1000;

    static class User {
        int id;
        String account = "";
        String password = "";
        String mobile = "";
        String nickname = "";
        String avatar = "";
        String address = "";
        int gender;
        int loginType = -1;
        String thirdPartyId = "";
        Double latitude;
        Double longitude;
    }

    /** Starts the server once per process and returns it. */
    public static synchronized Backend start() throws IOException {
        if (instance == null) {
            Backend backend = new Backend();
            backend.listen(9080, "/cms/", backend::handleCms).createContext("/im/", backend::handleIm);
            backend.listen(80, "/", backend::handleFiles).createContext("/sns/", new WeixinSignIn());
            backend.listen(10080, "/wbportal/soft/select_version.do", backend::handleUpdate);
            instance = backend;
        }
        return instance;
    }

    private HttpServer listen(int port, String path, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.createContext(path, handler);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-" + port);
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    /** The code that sendValidateMessage would have texted to this mobile, or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The feedback received so far. */
    public synchronized List<FeedbackRequest> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Puts a file in the store, served as http://img.example/name and the other image hosts. */
    public synchronized void putFile(String name, byte[] data) {
        files.put(name, data);
    }

    /** A stored file, or null. */
    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    /** Offers an effect (or a font) for download: url names the zip, path its picture. */
    public synchronized void addEffect(boolean font, String name, String desc, String url, String path) {
        String info = "{\"name\":\"" + name + "\",\"desc\":\"" + desc + "\"}";
        (font ? fonts : filters).add(Effect.newBuilder().setInfo(info).setUrl(url).setPath(path).build());
    }

    /**
     * Offers a newer version of the app: flag 1 lets the user decline it, 2 forces it. The package
     * is served from the image host under its name.
     */
    public synchronized void offerUpdate(String version, int flag, String info, String name, byte[] apk) {
        files.put(name, apk);
        updateVersion = version;
        update = String.format("{\"status\":0,\"msg\":\"\",\"software\":{\"flag\":%d,\"name\":\"%s\","
                + "\"prompt\":1,\"url\":\"http://img.example:80/%s\",\"info\":\"%s\",\"version\":\"%s\","
                + "\"fileSize\":%d}}", flag, name, name, info, version, apk.length);
    }

    /** The update check: the offered version when it is newer than the one asking, else none. */
    private void handleUpdate(HttpExchange exchange) throws IOException {
        Matcher asking = Pattern.compile("version=([0-9.]*)").matcher(String.valueOf(exchange.getRequestURI().getQuery()));
        String json;
        synchronized (this) {
            json = update != null && asking.find() && newer(updateVersion, asking.group(1)) ? update
                    : "{\"status\":0,\"msg\":\"latest\"}";
        }
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean newer(String version, String than) {
        String[] a = version.split("\\."), b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    /** Another user sends this user an IM message, with the category and JSON content the app reads. */
    public synchronized void sendMessage(String from, String to, int category, String content) {
        im.send(from, to, category, content);
    }

    /** Another user adds this user as a buddy, and so becomes a fan. */
    public synchronized void addBuddy(String user, String buddy) {
        im.addBuddy(user, buddy);
    }

    /** The messages of a user's IM session, as the IM engine would read them. */
    public synchronized Object[] messages(String user, String sessionId) {
        return im.messages(user, sessionId, "", Integer.MAX_VALUE);
    }

    /** An IM group, or null. */
    public synchronized GroupParams group(String id) {
        return im.group(id);
    }

    synchronized User user(String account) {
        for (User user : users.values()) {
            if (user.account.equals(account)) {
                return user;
            }
        }
        return null;
    }

    synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /**
     * Whether the user keeps the friend's messages: the flag last set through setFriendPro, whose
     * remark names the friend; on until set.
     */
    synchronized boolean saves(String user, String friend) {
        ProfileData setting = friendSettings.get(user(user).id + "/" + friend);
        return setting == null || setting.getFlag() == 1;
    }

    /** Stores a file under a new name with the given extension and returns that name. */
    synchronized String store(byte[] data, String extension) {
        String name = UUID.randomUUID().toString().replace("-", "") + (extension.isEmpty() ? "" : "." + extension);
        files.put(name, data);
        return name;
    }

    private void handleIm(HttpExchange exchange) throws IOException {
        try {
            String call = exchange.getRequestURI().getPath().substring("/im/".length());
            String query = exchange.getRequestURI().getQuery();
            String user = query == null ? "" : URLDecoder.decode(query.substring(query.indexOf('=') + 1), StandardCharsets.UTF_8);
            send(exchange, 200, im.handle(user, call, exchange.getRequestBody().readAllBytes()));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, new byte[0]);
        }
    }

    private void handleCms(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring("/cms/".length());
            byte[] body = exchange.getRequestBody().readAllBytes();
            MessageLite reply = answer(name, body);
            if (reply == null) {
                send(exchange, 404, new byte[0]);
            } else {
                send(exchange, 200, reply.toByteArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, new byte[0]);
        }
    }

    private void handleFiles(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring(1);
            if ("POST".equals(exchange.getRequestMethod()) && name.equals("upload")) {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                String stored = upload(type, exchange.getRequestBody().readAllBytes());
                String json = stored == null ? "{\"result\":\"failure\"}"
                        : "{\"result\":\"success\",\"fileName\":\"" + stored + "\"}";
                send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] data = "GET".equals(exchange.getRequestMethod()) ? fileOrThumbnail(name) : null;
            send(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, new byte[0]);
        }
    }

    /** Stores the "uimage" part of a multipart body under a new name and returns that name. */
    private synchronized String upload(String contentType, byte[] body) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = "--" + contentType.substring(at + "boundary=".length()).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0 || !part.substring(0, headersEnd).contains("name=\"uimage\"")) {
                continue;
            }
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, headersEnd));
            String original = fileName.find() ? fileName.group(1) : "";
            int dot = original.lastIndexOf('.');
            String content = part.substring(headersEnd + 4, part.length() - 2);
            return store(content.getBytes(StandardCharsets.ISO_8859_1), dot >= 0 ? original.substring(dot + 1) : "");
        }
        return null;
    }

    /**
     * The stored file, or for name-W-H (or name-W-H.ext, as the share screen asks) the stored
     * image name scaled to W x H.
     */
    private synchronized byte[] fileOrThumbnail(String name) throws IOException {
        if (files.containsKey(name)) {
            return files.get(name);
        }
        Matcher sized = Pattern.compile("(.+)-(\\d+)-(\\d+)(\\.\\w+)?").matcher(name);
        if (!sized.matches() || !files.containsKey(sized.group(1))) {
            return null;
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(files.get(sized.group(1))));
        if (image == null) {
            return null;
        }
        int width = Integer.parseInt(sized.group(2));
        int height = Integer.parseInt(sized.group(3));
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = scaled.createGraphics();
        graphics.drawImage(image, 0, 0, width, height, null);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(scaled, "jpg", out);
        return out.toByteArray();
    }

    private synchronized MessageLite answer(String name, byte[] body) throws IOException {
        switch (name) {
            case "feedback.pb":
                feedback.add(FeedbackRequest.parseFrom(body));
                return reply(0);
            case "filterList.pb":
                return EffectListPacket.newBuilder().setCode(0).addAllEffect(filters).build();
            case "fontList.pb":
                return EffectListPacket.newBuilder().setCode(0).addAllEffect(fonts).build();
            case "setFriendPro.pb":
                SetProfileRequest settings = SetProfileRequest.parseFrom(body);
                if (!users.containsKey(settings.getUserId())) {
                    return reply(FAILED);
                }
                friendSettings.put(settings.getUserId() + "/" + settings.getProfile().getRemark(),
                        settings.getProfile());
                return reply(0);
            case "getContactsStatus.pb":
                return contactsStatus(ContactsResult.parseFrom(body));
            default:
                return account(name, PbConfig.parseFrom(body));
        }
    }

    private MessageLite account(String name, PbConfig request) {
        User user = users.get(request.getUserId());
        switch (name) {
            case "register.pb":
                return register(request);
            case "frontLogin.pb":
                return login(request);
            case "checkMobile.pb":
                return reply(findByMobile(request.getMobile()) == null ? 0 : REGISTERED);
            case "sendValidateMessage.pb":
                // The SMS gateway texts only 11-digit mobiles.
                if (!request.getMobile().matches("\\d{11}")) {
                    return reply(FAILED);
                }
                smsCodes.put(request.getMobile(), String.format("%06d", random.nextInt(1000000)));
                return reply(0);
            case "checkMobileMessage.pb":
                String code = smsCodes.get(request.getMobile());
                return reply(code != null && code.equals(request.getCode()) ? 0 : FAILED);
            case "updatePwd.pb":
                if (user == null || !user.password.equals(request.getOldPassword())) {
                    return reply(FAILED);
                }
                user.password = request.getNewPassword();
                return reply(0);
            case "updateUserMsg.pb":
                if (user == null) {
                    return reply(FAILED);
                }
                if (request.hasNickname()) user.nickname = request.getNickname();
                if (request.hasAvatar()) user.avatar = request.getAvatar();
                if (request.hasAddress()) user.address = request.getAddress();
                if (request.hasGender()) user.gender = request.getGender();
                return reply(0, user);
            case "logout.pb":
                return reply(user == null ? FAILED : 0);
            case "nearFri.pb":
                return nearby(user, request);
            default:
                return null;
        }
    }

    private MessageLite register(PbConfig request) {
        if (request.getMobile().isEmpty() || request.getSecret().isEmpty()) {
            return reply(FAILED);
        }
        if (findByMobile(request.getMobile()) != null) {
            return reply(REGISTERED);
        }
        User user = new User();
        user.id = nextUserId++;
        user.account = request.getAccount();
        user.password = request.getSecret();
        user.mobile = request.getMobile();
        user.nickname = request.getNickname();
        user.avatar = request.getAvatar();
        user.address = request.getAddress();
        if (request.hasLoginType()) {
            user.loginType = request.getLoginType();
            user.thirdPartyId = request.getThirdPartyId();
        }
        users.put(user.id, user);
        return reply(0, user);
    }

    private MessageLite login(PbConfig request) {
        for (User user : users.values()) {
            boolean match = request.hasLoginType()
                    ? user.loginType == request.getLoginType() && !user.thirdPartyId.isEmpty()
                            && user.thirdPartyId.equals(request.getThirdPartyId())
                    : user.account.equals(request.getAccount()) && user.password.equals(request.getSecret());
            if (match) {
                return reply(0, user);
            }
        }
        return reply(FAILED);
    }

    private MessageLite nearby(User user, PbConfig request) {
        if (user == null) {
            return reply(FAILED);
        }
        user.latitude = (double) request.getLatitude();
        user.longitude = (double) request.getLongitude();
        List<User> near = new ArrayList<>();
        for (User other : users.values()) {
            if (other != user && other.latitude != null
                    && distanceKm(user, other) < NEAR_KM) {
                near.add(other);
            }
        }
        near.sort((a, b) -> Double.compare(distanceKm(user, a), distanceKm(user, b)));
        return reply(0, near.toArray(new User[0]));
    }

    private static double distanceKm(User a, User b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1, dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /**
     * Each uploaded number with its status: "1", with the user's account, nickname and head, for
     * a user's mobile; "0" for any other number.
     */
    private ContactsResult contactsStatus(ContactsResult request) {
        ContactsResult.Builder reply = ContactsResult.newBuilder().setUid(request.getUid()).setResultCode(0);
        for (PhoneContact contact : request.getContactsListList()) {
            String name = contact.getName().getFirstName() + contact.getName().getLastName();
            for (TypeValue phone : contact.getPhoneList()) {
                User user = findByMobile(phone.getValue().replaceAll("[^0-9]", ""));
                ContactProfile.Builder profile = ContactProfile.newBuilder().setName(name)
                        .setPhone(phone.getValue()).setStatus(user == null ? "0" : "1");
                if (user != null) {
                    profile.setUserName(user.account).setNickname(user.nickname).setFaceUrl(user.avatar)
                            .setOtherId(String.valueOf(user.id));
                }
                reply.addResultContacts(profile);
            }
        }
        return reply.build();
    }

    private User findByMobile(String mobile) {
        for (User user : users.values()) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    private static ProfileResponse reply(int code, User... profiles) {
        ProfileResponse.Builder response = ProfileResponse.newBuilder().setCode(code);
        for (User user : profiles) {
            ProfileInfo.Builder info = ProfileInfo.newBuilder()
                    .setUserId(user.id).setUserName(user.account).setAccount(user.account)
                    .setNickname(user.nickname).setPhone(user.mobile).setGender(user.gender)
                    .setUserType(user.loginType).setHead(user.avatar).setThumb(user.avatar)
                    .setAvatar(user.avatar).setVideo(user.address).setPicPath(user.address);
            if (user.latitude != null) {
                info.setLatitude(user.latitude).setLongitude(user.longitude);
            }
            response.addProfiles(info);
        }
        return response.build();
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
