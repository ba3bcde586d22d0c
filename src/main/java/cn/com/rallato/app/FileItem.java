/*
 * Serializable holder for one video entry; type starts at 1 and selected at false.
 */
package cn.com.rallato.app;

import java.io.Serializable;

public class FileItem implements Serializable{

    public String name;
    public String videoPath;
    public String faceUrl;
    public String desc;
    public int  type = 1;
    public boolean selected;
}
