/*
 * Two positions a PullLayout can be in, opened or closed.
 */
package cn.com.rallato.ui.view;

public enum PullState {
	Open, Close
}
