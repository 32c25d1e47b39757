package com.jalralor.lib.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

/**
 * A list of choices. The chosen one goes to the host activity, which implements
 * ISimpleItemDialogListener.
 */
public class SimpleItemDialogFragment extends DialogFragment {
	private static final String TAG = "simple_item_dialog";
	private static final String ARG_ITEMS = "items";

	public static void show(FragmentActivity activity, String[] items) {
		SimpleItemDialogFragment fragment = new SimpleItemDialogFragment();
		Bundle args = new Bundle();
		args.putStringArray(ARG_ITEMS, items);
		fragment.setArguments(args);
		fragment.show(activity.getSupportFragmentManager(), TAG);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final String[] items = getArguments().getStringArray(ARG_ITEMS);
		return new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((ISimpleItemDialogListener) getActivity()).onListItemSelected(items[which], which);
			}
		}).create();
	}
}
