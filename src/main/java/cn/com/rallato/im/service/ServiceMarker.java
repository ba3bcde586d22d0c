package cn.com.rallato.im.service;

/**
 * An empty interface with no members to implement.
 */
public interface ServiceMarker {

}
