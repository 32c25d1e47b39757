/*
 * Pairs one board's info with its list of topics, with no logic.
 */
package com.jalralor.xiaoqu.entity;

import java.util.List;

public class BbsListInfo {
	public BbsInfo bbsInfo;
	public List<TopicInfo> topics;
}
