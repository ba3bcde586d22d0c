/*
 * Serializable holder of one FileItem and a count that defaults to 1; setCount returns the same
 * object, so it can be chained onto the constructor.
 */
package cn.com.rallato.ii.parcel;

import cn.com.rallato.app.FileItem;

import java.io.Serializable;

public class ChainedOptions implements Serializable {

    public FileItem contact;

    public int count = 1;

    public ChainedOptions(FileItem bean) {
        this.contact = bean;
    }

    public ChainedOptions setCount(int count) {
        this.count = count;
        return this;
    }

}
