/*
 * Empty interface declaring no methods or constants, so implementing it adds no behaviour.
 */
package cn.com.rallato.groupavatar;

public interface AvatarMarker {
}
