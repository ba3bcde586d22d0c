/*
 * Serializable data holder describing one audio or video item, with no behaviour of its own.
 */
package cn.com.rallato.ii.bean;

import java.io.Serializable;

/**
 * 音视频
 */
public class MediaInfo implements Serializable {
    public String title;
    public String cover;
    public int duration;
    public String url;
    public String path;
    public String author;
}
