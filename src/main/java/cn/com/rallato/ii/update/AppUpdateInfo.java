/*
 * Serializable holder for the values parsed from an update-check reply.
 */
package cn.com.rallato.ii.update;

import java.io.Serializable;

/**
 * SOFTWARE UPDATE
 */

public class AppUpdateInfo implements Serializable {
	public int status;
	public String msg;
	public String name;
	public String version;
	public int flag;
	public int prompt;
	public int fileSize;
}
