/*
 * Static wrapper over one private SharedPreferences file that holds the signed-in user's profile,
 * third-party account ids and app settings. setAppContext must run before any other method,
 * because getPrefs opens the file lazily from that context and caches the handle for later calls.
 * Every setter writes one key and commits synchronously, so the value is on disk when the call
 * returns. Getters return a fixed default when the key is absent, and clearUserInfo resets a
 * chosen subset of keys in a single commit.
 */
package cn.com.rallato.ii.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPrefs {

	/**
	 * Read only on the first getPrefs call; changing it after prefs has been cached has no effect.
	 */
	private static Context appContext;// 宿主
	private static SharedPreferences prefs;


	/**
	 * Creates the file handle on first use; if appContext is still null at that point, this throws
	 * NullPointerException.
	 */
	public static SharedPreferences getPrefs() {
		if (prefs == null) {
			prefs = appContext.getSharedPreferences("user_information_sp",
					Context.MODE_PRIVATE);
		}
		return prefs;
	}

	public static void setAppContext(Context appContext) {
		UserPrefs.appContext = appContext;
	}

	public static void setUserId(int userId) {
		// USER_ID is the key that getUserId reads and that clearUserInfo resets to -1.
		getPrefs().edit().putInt("USER_ID", userId).commit();
	}

	/**
	 * 判断当前用户是否是匿名用户，目前始终返回 false
	 *
	 * @return
	 */
	public static boolean isAnonymous() {
		// Because this returns false, every getter that checks it reads the stored value rather
		// than the anonymous default.
		return false;
	}

	/**
	 * 当用户未登录时获取为－1
	 *
	 * @return
	 */
	public static int getUserId() {
		// -1 comes back both when no id was ever stored and after clearUserInfo writes -1, so it
		// means no user in both cases.
		return isAnonymous() ? -1 : getPrefs().getInt("USER_ID", -1);
	}

	public static void setUsername(String username) {
		getPrefs().edit().putString("USERNAME", username).commit();
	}

	public static String getUsername() {
		return isAnonymous() ? "" : getPrefs().getString("USERNAME", "");
	}

	public static int getCurrentUserId() {
		return getUserId();
	}

	public static void setNickname(String nickname) {
		getPrefs().edit().putString("NICKNAME", nickname).commit();
	}

	public static String getNickname() {
		return isAnonymous() ? "" : getPrefs().getString("NICKNAME", "");
	}

	public static void setGender(int gender) {
		getPrefs().edit().putInt("GENDER", gender).commit();
	}

	public static void setHeadImageUrl(String headImageUrl) {
		getPrefs().edit().putString("HEADIMAGEURL", headImageUrl).commit();
	}

	/**
	 * 获取用户头像
	 *
	 * @return
	 */
	public static String getHeadImageUrl() {
		return isAnonymous() ? "" : getPrefs().getString("HEADIMAGEURL", "");
	}

	/** Settings: notifications are off while this is true; sound and vibration come with them. */
	public static void setNotifyDisabled(boolean disabled) {
		getPrefs().edit().putBoolean("notify_disabled", disabled).commit();
	}

	public static boolean isNotifyDisabled() {
		// Defaults to off, so notifications stay enabled until this flag is set.
		return getPrefs().getBoolean("notify_disabled", false);
	}

	public static void setSoundEnabled(boolean enabled) {
		getPrefs().edit().putBoolean("sound_enabled", enabled).commit();
	}

	public static boolean isSoundEnabled() {
		// Sound and vibration default to on, and unlike the notify flag, their keys mean enabled.
		return getPrefs().getBoolean("sound_enabled", true);
	}

	public static void setVibrateEnabled(boolean enabled) {
		getPrefs().edit().putBoolean("vibrate_enabled", enabled).commit();
	}

	public static boolean isVibrateEnabled() {
		return getPrefs().getBoolean("vibrate_enabled", true);
	}

	public static void setAccount(String account) {
		getPrefs().edit().putString("account", account).commit();
	}

	public static void setUserType(int userType) {
		getPrefs().edit().putInt("usertype", userType).commit();
	}

	public static void setPhone(String phone) {
		getPrefs().edit().putString("phone", phone).commit();
	}

	public static void setLoggedIn(boolean loggedIn) {
		getPrefs().edit().putBoolean("loggedin", loggedIn).commit();
	}

	public static void setLoginType(int loginType) {
		getPrefs().edit().putInt("lgtype", loginType).commit();
	}

	public static void setPassword(String password) {
		// clearUserInfo also resets the key spelled "passowrd", so both places must keep the same
		// spelling.
		getPrefs().edit().putString("passowrd", password).commit();
	}

	public static void setTqId(String tqId) {
		getPrefs().edit().putString("tqid", tqId).commit();
	}

	public static String getTqId() {
		return getPrefs().getString("tqid", "");
	}

	public static void setTqName(String name) {
		getPrefs().edit().putString("tqname", name).commit();
	}

	public static String getTqName() {
		return getPrefs().getString("tqname", "");
	}

	/*
	 * 新浪微博
	 */
	public static void setWbId(String wbId) {
		getPrefs().edit().putString("wbid", wbId).commit();
	}

	public static String getWbId() {
		return getPrefs().getString("wbid", "");
	}

	public static void setSiaName(String siaName) {
		getPrefs().edit().putString("sianame", siaName).commit();
	}

	public static String getSiaName() {
		return getPrefs().getString("sianame", "");
	}

	/*
	 * 微信登陆
	 */
	public static void setWxId(String wxid) {
		getPrefs().edit().putString("wxid", wxid).commit();
	}

	public static String getWxId() {
		return getPrefs().getString("wxid", "");
	}

	public static void setWxName(String wxName) {
		getPrefs().edit().putString("wxname", wxName).commit();
	}

	public static String getWxName() {
		return getPrefs().getString("wxname", "");
	}

	public static void setFaceVideo(String faceVideo) {
		getPrefs().edit().putString("facevideo", faceVideo).commit();
	}

	public static String getFaceVideo() {
		return isAnonymous() ? "" : getPrefs().getString("facevideo", "");
	}

	// location

	public static void setLocation(String location) {
		getPrefs().edit().putString("location", location).commit();
	}

	public static String getLocation() {
		return getPrefs().getString("location", "116_40");
	}

	/**
	 * Returns true only on the first call, or the first call after the key is removed, and flips
	 * the stored flag to false as it does so; every later call returns false.
	 */
	public static boolean consumeShowTips() {
		boolean show = getPrefs().getBoolean("show_tips", true);
		if (show) {
			getPrefs().edit().putBoolean("show_tips", false).commit();
		}
		return show;
	}

	public static void markFirstTagDone() {
		getPrefs().edit().putBoolean("first_tag", false).commit();
	}

	public static void setFirstStatus(int status) {
		getPrefs().edit().putInt("first_status", status).commit();
	}

	public static int getFirstStatus() {
		return getPrefs().getInt("first_status", 0);
	}

	/*
	 * 是否通讯录已录入
	 */
	public static void setContractsFlag(int status) {
		getPrefs().edit().putInt("contractsflag", status).commit();
	}

	public static int getContractsFlag() {
		return getPrefs().getInt("contractsflag", 0);
	}

	/*
	 * 是否从主跳到登录界面
	 */
	public static void setFromRegister(boolean from) {
		getPrefs().edit().putBoolean("fromregister", from).commit();
	}

	public static boolean isFromRegister() {
		return getPrefs().getBoolean("fromregister", false);
	}

	/**
	 * 是否在收发彩信时自动保存
	 *
	 * @param saveBeforeSend
	 */
	public static void setSaveBeforeSend(boolean saveBeforeSend) {
		getPrefs().edit().putBoolean("saveBeforeSend", saveBeforeSend).commit();
	}
	public static boolean isSaveBeforeSend() {
		return getPrefs().getBoolean("saveBeforeSend", false);
	}

	/**
	 * 是否自动播放附件
	 */
	public static void setAutoPlay(boolean autoPlay) {
		getPrefs().edit().putBoolean("autoPlay", autoPlay).commit();
	}
	public static boolean isAutoPlay() {
		return getPrefs().getBoolean("autoPlay", true);
	}

	/**
	 * 是否只在wifi是下载
	 *
	 * @param downloadOnlyInWifi
	 */
	public static void setDownloadOnlyInWifi(boolean downloadOnlyInWifi) {
		getPrefs().edit()
				.putBoolean("downLoadOnlyInWifi", downloadOnlyInWifi).commit();
	}

	public static boolean isDownloadOnlyInWifi() {
		return getPrefs().getBoolean("downLoadOnlyInWifi", false);
	}

	/**
	 * 清理用户的设置
	 */
	public static void clearUserInfo() {
		// Resets identity fields with sentinels (-1 for ids and gender, empty strings for text)
		// and restores the three media settings to their getter defaults, all in one commit. Keys
		// such as NICKNAME, account, phone, loggedin and the third-party ids are left as they
		// were. Within this class, CMS_USER_ID and THIRD_TOKEN are written only here.
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putInt("USER_ID", -1);
		editor.putInt("CMS_USER_ID", -1);
		editor.putInt("GENDER", -1);
		editor.putString("HEADIMAGEURL", "");
		editor.putString("passowrd", "");
		editor.putString("THIRD_TOKEN", "");
		editor.putString("USERNAME", "");
		editor.putString("facevideo", "");
		// Resets the contacts flag to 0, the same value getContractsFlag returns when the key is
		// absent.
		editor.putInt("contractsflag", 0);

		// These three values match the defaults in isSaveBeforeSend, isAutoPlay and
		// isDownloadOnlyInWifi, so a cleared user reads the same as a fresh install.
		editor.putBoolean("saveBeforeSend", false);// 在收发彩信时自动保存
		editor.putBoolean("autoPlay", true);// 是否自动播放
		editor.putBoolean("downLoadOnlyInWifi", false);// 是否只在wifi网络下进行下载

		// A single commit applies every reset at once, so readers never see a half-cleared user.
		editor.commit();
	}

}
