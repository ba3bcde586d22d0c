// Stand-in for the Weibo SDK's text of a post (a sign-in and share service, not served).
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
