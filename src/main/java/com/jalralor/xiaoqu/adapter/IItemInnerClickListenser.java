package com.jalralor.xiaoqu.adapter;

/**
 * 为item中的内部事件提供监听器
 *
 */
public interface IItemInnerClickListenser {
	/**
	 * 
	 * @param type
	 *            分类
	 * @param pos
	 *            listview中pos
	 */
	public void onClick(int type, int pos);
}
