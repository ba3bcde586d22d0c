/*
 * Pairs an integer code with a message; the only constructor sets both.
 */
package cn.com.rallato.ii.parcel;

public class ResultCode {

    public int code = 0;

    public String message = null;

    public ResultCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

}
