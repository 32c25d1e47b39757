/*
 * Callback receiving a chosen list item's text and its position.
 */
package com.jalralor.lib.fragment;

public interface ISimpleItemDialogListener {
	void onListItemSelected(String item,int index);
}
