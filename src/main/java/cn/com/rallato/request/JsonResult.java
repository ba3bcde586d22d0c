/*
 * A Result that carries a parsed JSON object; json stays null until assigned.
 */
package cn.com.rallato.request;

import org.json.JSONObject;

public class JsonResult implements Result {

    public JSONObject json;
}
