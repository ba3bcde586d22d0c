/*
 * Shared constants: the site address and request-type codes 1 through 10. The codes must stay
 * distinct, since the account requests are told apart by them.
 */
package cn.com.rallato.ii.util;

public class Constants {

	/** The app's site, sent in invitations. */
	public static final String siteUrl = "http://sns.example:9080/";

	// Request types of the account requests, one per endpoint.
	public static final int REQ_NEAR_FRI = 1;
	public static final int REQ_LOGOUT = 2;
	public static final int REQ_SEND_VALIDATE_MESSAGE = 3;
	public static final int REQ_UPDATE_USER_MSG = 4;
	public static final int REQ_FRONT_LOGIN = 5;
	public static final int REQ_REGISTER = 6;
	public static final int REQ_SET_FRIEND_PRO = 7;
	public static final int REQ_CHECK_MOBILE = 8;
	public static final int REQ_CHECK_MOBILE_MESSAGE = 9;
	public static final int REQ_UPDATE_PWD = 10;
}
