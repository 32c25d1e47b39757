/*
 * Spacer row whose height is given in dip and which has no divider.
 */
package com.jalralor.lib.widget;

public class PaddingListItem extends HorizontalListItem{
	public PaddingListItem(int height) {
		setHeightDip(height);
	}

	@Override
	public boolean shouldShowDivider(){
		return false;
	}
}
