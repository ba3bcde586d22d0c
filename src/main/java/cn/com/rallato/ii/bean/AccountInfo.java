/*
 * Plain holder for a token and an access token, typed as a Result.
 */
package cn.com.rallato.ii.bean;

import cn.com.rallato.request.Result;

public class AccountInfo implements Result {
    public String token;
    public String accessToken;
}
