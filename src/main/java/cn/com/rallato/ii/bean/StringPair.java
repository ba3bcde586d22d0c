/*
 * Holds one string key and its string value as a request Result.
 */
package cn.com.rallato.ii.bean;

import cn.com.rallato.request.Result;

public class StringPair implements Result {

    public String key;

    public String value;

}
