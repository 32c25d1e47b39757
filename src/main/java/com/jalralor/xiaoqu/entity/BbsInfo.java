/*
 * Holds a forum board's id, icon, description and name, with no logic.
 */
package com.jalralor.xiaoqu.entity;

public class BbsInfo {
	public long bbsId;
	public String bbsIcon;
	public String description;
	public String bbsName;
}
