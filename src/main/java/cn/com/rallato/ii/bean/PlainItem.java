package cn.com.rallato.ii.bean;

/**
 * 平面数据
 */
public class PlainItem extends BaseItem {
}
