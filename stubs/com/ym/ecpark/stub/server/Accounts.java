/*
 * Part of the local stand-in for the app's servers (see BackendServer): the account side, in
 * memory. Registered users and their passwords, SMS captchas per mobile and usage, picture
 * captchas per device id, login tokens (one per user: a later login replaces it), user tickets,
 * and the account endpoints of ILoginRequest, IPassWdRequest and IKickOutRequest plus the gateway
 * method mallUser.user.info.
 *
 * Field names are the request keys of those interfaces and the JSON names of UserInfo,
 * UserTicketBean and VipUserInfo.
 */
package com.ym.ecpark.stub.server;

import com.google.gson.JsonObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.UnaryOperator;

public class Accounts {

    /** SMS captcha usages the app sends to /api/common-captcha. */
    public static final int USAGE_RESET = 1;
    public static final int USAGE_REGISTER = 2;
    public static final int USAGE_LOGIN = 3;
    public static final int USAGE_BIND = 4;
    public static final int USAGE_CANCEL = 7;

    /** Lifetime of a user ticket in milliseconds; sent as userTicketExpiresTime, which UserManager reads as a delay. */
    public static final long TICKET_LIFETIME = 2 * 60 * 60 * 1000L;

    /** A registered user. Its fields are what the endpoints answer from. */
    public static class User {
        public long id;
        public String mobile;
        /** The password as register/reset/bind send it (see setPasswordEncoder). */
        public String password;
        public String unionId;
        public long agentId;
        public int agent;
        public String nickname;
        public String realName;
        public String avatar;
        public String cityId;
        public long time;
        public String token;
        public String ssoToken;
        public long expireTime;
        public String gwToken;
        public String userTicket;
        public long userTicketExpires;
        /** What /api/update-user-location stored, by request key. */
        public final Map<String, String> location = new LinkedHashMap<>();
        /** The recommender resolved by /api/recommend/resolve, or 0. */
        public long recommenderId;
    }

    private final BackendServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, User> usersById = new LinkedHashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    /** Tokens replaced by a later login of the same user. */
    private final Map<String, User> replacedTokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> pictureCodes = new HashMap<>();
    private long nextId = 10001;
    private UnaryOperator<String> passwordEncoder = Accounts::md5Hex;

    Accounts(BackendServer server) {
        this.server = server;
    }

    void install() {
        server.route("/api/common-captcha", this::sendCaptcha);
        server.route("/api/common-captcha/validate", this::validateCaptcha);
        server.route("/api/user/login", this::login);
        server.route("/api/user/captcha-login", this::captchaLogin);
        server.route("/api/user/register", this::register);
        server.route("/api/user/info", request -> userInfo(requireUser(request)));
        server.route("/api/user/logout", this::logout);
        server.route("/api/user/cancel", this::cancel);
        server.route("/api/user/validate", this::validateChange);
        server.route("/api/bind/mobile", this::changeMobile);
        server.route("/api/register/bind/mobile", this::bindMobile);
        server.route("/api/get-userTicket", this::userTicket);
        server.route("/api/update-user-location", this::updateLocation);
        server.route("/api/recommend/resolve", this::resolveRecommend);
        server.route("/api/user/kick-out", this::kickOut);
        server.route("/api/antirobot-captcha", this::pictureCaptcha);
        server.route("/api/captcha-antirobot", this::checkPictureCaptcha);
        server.route("/api/user/captcha-resetpwd", this::resetPassword);
        server.gateway("mallUser.user.info", this::mallUserInfo);
    }

    // ---- for runs and for other handlers ---------------------------------------------------------

    /**
     * Register, reset and bind send the password as typed; login sends it as the lowercase hex
     * MD5 of its UTF-8 bytes (LoginManager.loginByMobile). Passwords are stored as
     * register/reset/bind send them, and a login matches when encoder(stored) equals what it
     * sends. The default is that MD5 hex; a run can set another function here.
     */
    public synchronized void setPasswordEncoder(UnaryOperator<String> encoder) {
        passwordEncoder = encoder;
    }

    /** Lowercase hex MD5 of the text's UTF-8 bytes. */
    public static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized String readSmsCode(String mobile, int usage) {
        return smsCodes.get(mobile + "#" + usage);
    }

    public synchronized String readPictureCaptcha(String deviceId) {
        return pictureCodes.get(deviceId);
    }

    public synchronized User findByMobile(String mobile) {
        for (User user : usersById.values()) {
            if (mobile != null && mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User findById(long id) {
        return usersById.get(id);
    }

    /** Adds a user directly, as if registered earlier; the password in the form register sends it. */
    public synchronized User addUser(String mobile, String password) {
        User user = newUser(mobile);
        user.password = password;
        return user;
    }

    /** The user the request's token names, or null. */
    public synchronized User currentUser(Request request) {
        String token = request.token();
        return token == null ? null : usersByToken.get(token);
    }

    /** The user the request's token names; NOT_LOGGED_IN or KICKED_OUT otherwise. */
    public synchronized User requireUser(Request request) {
        String token = request.token();
        User user = token == null ? null : usersByToken.get(token);
        if (user != null) {
            return user;
        }
        if (token != null && replacedTokens.containsKey(token)) {
            throw new ApiException(ApiException.KICKED_OUT, "您的账号已在其他设备登录");
        }
        throw new ApiException(ApiException.NOT_LOGGED_IN, "请先登录");
    }

    /** The user as UserInfo reads it. */
    public synchronized JsonObject userInfo(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("userId", user.id);
        json.addProperty("unionId", user.unionId);
        json.addProperty("agentId", user.agentId);
        json.addProperty("avatar", user.avatar);
        json.addProperty("isagent", user.agent);
        json.addProperty("mobile", user.mobile);
        json.addProperty("nickname", user.nickname);
        json.addProperty("realname", user.realName);
        json.addProperty("time", user.time);
        json.addProperty("token", user.token);
        json.addProperty("userTicket", user.userTicket);
        json.addProperty("userTicketExpiresTime", ticketExpiresTime(user));
        json.addProperty("ssoToken", user.ssoToken);
        json.addProperty("expireTime", user.expireTime);
        json.addProperty("gwToken", user.gwToken);
        json.addProperty("cityId", user.cityId);
        return json;
    }

    // ---- state changes ---------------------------------------------------------------------------

    private User newUser(String mobile) {
        User user = new User();
        user.id = nextId++;
        user.mobile = mobile;
        user.nickname = mobile == null || mobile.length() < 11 ? "用户" + user.id
                : mobile.substring(0, 3) + "****" + mobile.substring(7);
        user.time = System.currentTimeMillis() / 1000;
        usersById.put(user.id, user);
        return user;
    }

    private String newSecret() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private String digits(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(random.nextInt(10));
        }
        return builder.toString();
    }

    /** Issues a new token (replacing the old one), ticket and sso token, and answers the UserInfo. */
    private JsonObject logIn(User user) {
        if (user.token != null) {
            usersByToken.remove(user.token);
            replacedTokens.put(user.token, user);
        }
        user.token = newSecret();
        user.ssoToken = newSecret();
        user.gwToken = newSecret();
        user.expireTime = System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000L;
        usersByToken.put(user.token, user);
        issueTicket(user);
        return userInfo(user);
    }

    private void logOut(User user) {
        usersByToken.remove(user.token);
        user.token = null;
        user.ssoToken = null;
        user.userTicket = null;
    }

    private void issueTicket(User user) {
        user.userTicket = newSecret();
        user.userTicketExpires = System.currentTimeMillis() + TICKET_LIFETIME;
    }

    private String ticketExpiresTime(User user) {
        if (user.userTicket == null) {
            return null;
        }
        return String.valueOf(Math.max(0, user.userTicketExpires - System.currentTimeMillis()));
    }

    /** Checks the SMS code; a used code is removed, a checked one (validate) stays. */
    private void checkSms(String mobile, int usage, String captcha, boolean use) {
        String key = mobile + "#" + usage;
        String code = smsCodes.get(key);
        if (code == null || !code.equals(captcha)) {
            throw new ApiException(ApiException.BAD_REQUEST, "验证码错误");
        }
        if (use) {
            smsCodes.remove(key);
        }
    }

    private void checkPicture(String deviceId, String captcha) {
        String code = deviceId == null ? null : pictureCodes.get(deviceId);
        if (code == null || !code.equalsIgnoreCase(captcha)) {
            throw new ApiException(ApiException.BAD_REQUEST, "图形验证码错误");
        }
        pictureCodes.remove(deviceId);
    }

    private User requireRegistered(String mobile) {
        User user = findByMobile(mobile);
        if (user == null) {
            throw new ApiException(ApiException.NOT_FOUND, "该手机号未注册");
        }
        return user;
    }

    private void requireFree(String mobile, User except) {
        User user = findByMobile(mobile);
        if (user != null && user != except) {
            throw new ApiException(ApiException.CONFLICT, "该手机号已注册");
        }
    }

    // ---- endpoints -------------------------------------------------------------------------------

    /** {mobile, usage}: a login, reset or cancel code needs a registered number (404), a register code a free one. */
    private synchronized Object sendCaptcha(Request request) {
        String mobile = request.require("mobile");
        int usage = request.intParam("usage", -1);
        switch (usage) {
            case USAGE_RESET:
            case USAGE_LOGIN:
            case USAGE_CANCEL:
                requireRegistered(mobile);
                break;
            case USAGE_REGISTER:
                requireFree(mobile, null);
                break;
            case USAGE_BIND:
                break;
            default:
                throw new ApiException(ApiException.BAD_REQUEST, "无效的验证码用途 " + request.param("usage"));
        }
        // A bind/change code fills ChangePhonePage's four one-digit boxes; the login page takes six.
        smsCodes.put(mobile + "#" + usage, digits(usage == USAGE_BIND ? 4 : 6));
        return null;
    }

    /** {mobile, usage, captcha}: checks without using it up, so register can send it again. */
    private synchronized Object validateCaptcha(Request request) {
        checkSms(request.require("mobile"), request.intParam("usage", -1), request.require("captcha"), false);
        return null;
    }

    /** {mobile, password} or WeChat {appid, code}; answers UserInfo. */
    private synchronized Object login(Request request) {
        String appId = request.param("appid");
        String code = request.param("code");
        if (appId != null && !appId.isEmpty() && code != null && !code.isEmpty()) {
            // The WeChat code stands for the WeChat account here; its first login creates a user without a mobile.
            String unionId = appId + ":" + code;
            User user = null;
            for (User each : usersById.values()) {
                if (unionId.equals(each.unionId)) {
                    user = each;
                }
            }
            if (user == null) {
                user = newUser(null);
                user.unionId = unionId;
            }
            return logIn(user);
        }
        User user = requireRegistered(request.require("mobile"));
        String password = request.require("password");
        if (user.password == null || !passwordEncoder.apply(user.password).equals(password)) {
            throw new ApiException(ApiException.BAD_REQUEST, "密码错误");
        }
        return logIn(user);
    }

    /** {mobile, captcha}: a login code (usage 3) of a registered number. */
    private synchronized Object captchaLogin(Request request) {
        String mobile = request.require("mobile");
        User user = requireRegistered(mobile);
        checkSms(mobile, USAGE_LOGIN, request.require("captcha"), true);
        return logIn(user);
    }

    /** {captcha, mobile, password, agentId}: a register code (usage 2); answers UserInfo, logged in. */
    private synchronized Object register(Request request) {
        String mobile = request.require("mobile");
        requireFree(mobile, null);
        String password = request.require("password");
        checkSms(mobile, USAGE_REGISTER, request.require("captcha"), true);
        User user = newUser(mobile);
        user.password = password;
        try {
            user.agentId = Long.parseLong(request.param("agentId"));
        } catch (RuntimeException e) {
            user.agentId = 0;
        }
        return logIn(user);
    }

    private synchronized Object logout(Request request) {
        logOut(requireUser(request));
        return null;
    }

    /** {captcha, mobile}: a cancel code (usage 7) of the logged-in user's number; removes the user. */
    private synchronized Object cancel(Request request) {
        User user = requireUser(request);
        String mobile = request.param("mobile");
        if (mobile != null && !mobile.isEmpty() && !mobile.equals(user.mobile)) {
            throw new ApiException(ApiException.BAD_REQUEST, "手机号与当前账号不符");
        }
        checkSms(user.mobile, USAGE_CANCEL, request.require("captcha"), true);
        logOut(user);
        usersById.remove(user.id);
        return null;
    }

    /**
     * {captcha, oldMobile, newMobile, deviceid}: checks the picture captcha of the device, then
     * answers {existCode, tips}: 0 when newMobile is free, 1 when another account has it (the
     * change then takes it over), 2 when oldMobile is not the account's number (changed meanwhile).
     */
    private synchronized Object validateChange(Request request) {
        User user = requireUser(request);
        checkPicture(request.param("deviceid"), request.require("captcha"));
        String newMobile = request.require("newMobile");
        User owner = findByMobile(newMobile);
        JsonObject json = new JsonObject();
        if (user.mobile != null && !user.mobile.equals(request.param("oldMobile"))) {
            json.addProperty("existCode", 2);
            json.addProperty("tips", "原手机号不正确，请重新登录");
        } else if (owner != null && owner != user) {
            json.addProperty("existCode", 1);
            json.addProperty("tips", "该手机号已注册其他账号，更换后该账号将解除绑定");
        } else {
            json.addProperty("existCode", 0);
            json.addProperty("tips", "该手机号可以使用");
        }
        return json;
    }

    /** {oldMobile, newMobile, captcha}: a bind code (usage 4) sent to newMobile; another account holding it loses it. Answers {tips}. */
    private synchronized Object changeMobile(Request request) {
        User user = requireUser(request);
        String oldMobile = request.param("oldMobile");
        if (user.mobile != null && oldMobile != null && !oldMobile.isEmpty() && !oldMobile.equals(user.mobile)) {
            throw new ApiException(ApiException.BAD_REQUEST, "原手机号不正确");
        }
        String newMobile = request.require("newMobile");
        checkSms(newMobile, USAGE_BIND, request.require("captcha"), true);
        User owner = findByMobile(newMobile);
        if (owner != null && owner != user) {
            owner.mobile = null;
        }
        user.mobile = newMobile;
        JsonObject json = new JsonObject();
        json.addProperty("tips", "手机号更换成功");
        return json;
    }

    /** {captcha, mobile, password}: binds a mobile (bind code, usage 4) to the logged-in (WeChat) user; answers {id, agentId}. */
    private synchronized Object bindMobile(Request request) {
        User user = requireUser(request);
        String mobile = request.require("mobile");
        requireFree(mobile, user);
        String password = request.require("password");
        checkSms(mobile, USAGE_BIND, request.require("captcha"), true);
        user.mobile = mobile;
        user.password = password;
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("agentId", user.agentId);
        json.addProperty("mobile", user.mobile);
        return json;
    }

    /** {accType}: a new ticket; answers UserTicketBean {userTicket, userTicketExpiresTime (ms left)}. */
    private synchronized Object userTicket(Request request) {
        User user = requireUser(request);
        issueTicket(user);
        JsonObject json = new JsonObject();
        json.addProperty("userTicket", user.userTicket);
        json.addProperty("userTicketExpiresTime", ticketExpiresTime(user));
        return json;
    }

    /** {appId, cityName, provinceName, areaName}: stored on the user. */
    private synchronized Object updateLocation(Request request) {
        User user = requireUser(request);
        for (String key : new String[]{"appId", "cityName", "provinceName", "areaName"}) {
            if (request.param(key) != null) {
                user.location.put(key, request.param(key));
            }
        }
        return null;
    }

    /**
     * {url}: a recommend QR code's URL naming a registered user in its query (agentId, userId, uid,
     * id or mobile); answers that user {agentId, nickname, mobile} and notes it on the caller.
     */
    private synchronized Object resolveRecommend(Request request) {
        String url = request.require("url");
        String query;
        try {
            query = URI.create(url.trim()).getRawQuery();
        } catch (RuntimeException e) {
            query = null;
        }
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        User recommender = null;
        for (String key : new String[]{"agentId", "userId", "uid", "id"}) {
            try {
                recommender = recommender != null ? recommender : findById(Long.parseLong(params.get(key)));
            } catch (RuntimeException e) {
                // not a number: try the next key
            }
        }
        if (recommender == null) {
            recommender = findByMobile(params.get("mobile"));
        }
        if (recommender == null) {
            throw new ApiException(ApiException.NOT_FOUND, "无效的推荐二维码");
        }
        User user = currentUser(request);
        if (user != null && user != recommender) {
            user.recommenderId = recommender.id;
        }
        JsonObject json = new JsonObject();
        json.addProperty("agentId", recommender.id);
        json.addProperty("nickname", recommender.nickname);
        json.addProperty("mobile", recommender.mobile);
        return json;
    }

    /** Answers OK for the current token, KICKED_OUT for one replaced by a later login, NOT_LOGGED_IN otherwise. */
    private synchronized Object kickOut(Request request) {
        requireUser(request);
        return null;
    }

    /** GET ?deviceid=…: a new 4-digit picture captcha for the device, as a PNG. */
    private synchronized Object pictureCaptcha(Request request) {
        String deviceId = request.require("deviceid");
        String code = digits(4);
        pictureCodes.put(deviceId, code);
        return Reply.png(CaptchaImage.draw(code, 120, 48));
    }

    /** {mobile, deviceid, captcha}: checks (and uses up) the device's picture captcha. */
    private synchronized Object checkPictureCaptcha(Request request) {
        checkPicture(request.param("deviceid"), request.require("captcha"));
        return null;
    }

    /** {mobile, captcha, password}: a reset code (usage 1); answers {result}. */
    private synchronized Object resetPassword(Request request) {
        String mobile = request.require("mobile");
        User user = requireRegistered(mobile);
        String password = request.require("password");
        checkSms(mobile, USAGE_RESET, request.require("captcha"), true);
        user.password = password;
        JsonObject json = new JsonObject();
        json.addProperty("result", "密码重置成功，请使用新密码登录");
        return json;
    }

    /** Gateway {userId, withProperty}: answers {withProperty (xmallAgentInfo): VipUserInfo}. */
    private synchronized Object mallUserInfo(Request request) {
        User user = currentUser(request);
        if (user == null) {
            try {
                user = findById(Long.parseLong(request.param("userId")));
            } catch (RuntimeException e) {
                user = null;
            }
        }
        if (user == null) {
            throw new ApiException(ApiException.NOT_FOUND, "用户不存在");
        }
        JsonObject info = new JsonObject();
        info.addProperty("xmallUserId", String.valueOf(user.id));
        info.addProperty("avatar", user.avatar);
        info.addProperty("nickname", user.nickname);
        info.addProperty("mobile", user.mobile);
        info.addProperty("realName", user.realName);
        info.addProperty("isAgent", user.agent);
        info.addProperty("province", user.location.get("provinceName"));
        info.addProperty("city", user.location.get("cityName"));
        info.addProperty("cityId", user.cityId);
        info.addProperty("xmallAgentId", user.agentId == 0 ? null : String.valueOf(user.agentId));
        info.addProperty("mid", user.id);
        String property = request.param("withProperty");
        JsonObject json = new JsonObject();
        json.add(property == null || property.isEmpty() ? "xmallAgentInfo" : property, info);
        return json;
    }
}
