/*
 * One int constant; used as a RequestHelper type, it gives keys that begin "100:".
 */
package cn.com.rallato.request;

/**
 * Request type and tag of the file uploads.
 */
public class SequenceId {

    public static final int sequenceId = 100;
}
