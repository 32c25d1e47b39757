/*
 * Stand-in for the Android Styled Dialogs library: told which button of a SimpleDialogFragment
 * was clicked, with the request code the dialog was built with.
 */
package eu.inmite.android.lib.dialogs;

public interface ISimpleDialogListener {
    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);
}
