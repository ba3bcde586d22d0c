/*
 * A Serializable pair of a Task and a ChatMessage, stored as given in the public fields buddy and
 * extra.
 */
package cn.com.rallato.ii.parcel;

import cn.com.rallato.im.service.Task;

import java.io.Serializable;

public class ServiceBeanPair implements Serializable {

    public Task buddy;

    public ChatMessage extra;

    public ServiceBeanPair(Task buddy, ChatMessage obj) {
        this.buddy = buddy;
        this.extra = obj;
    }

}
