/*
 * A Serializable class with no fields or methods of its own.
 */
package cn.com.rallato.ii.parcel;

import java.io.Serializable;

public class Placeholder implements Serializable {

}
