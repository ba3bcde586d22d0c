/*
 * Wraps one EffectItem in a Serializable holder; serializing it also requires EffectItem to be
 * serializable.
 */
package cn.com.rallato.ii.parcel;

import cn.com.rallato.ii.bean.EffectItem;

import java.io.Serializable;

public class BeanWrapper implements Serializable {

    public EffectItem contact;

    public BeanWrapper(EffectItem bean) {
        this.contact = bean;
    }

}
