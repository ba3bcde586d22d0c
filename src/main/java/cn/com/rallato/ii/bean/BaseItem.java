/*
 * Abstract holder of shared item fields; status starts at -1 until a caller assigns one.
 */
package cn.com.rallato.ii.bean;

public abstract class BaseItem {
    public String path;
    public String title;
    public String description;
    public String cover;
    public String url;
    public int status = -1;
}
