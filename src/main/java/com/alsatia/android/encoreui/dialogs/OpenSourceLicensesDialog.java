package com.alsatia.android.encoreui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.alsatia.android.encoreui.R;

/**
 * Dialog with the notice about the open source software the app is built with.
 */
public class OpenSourceLicensesDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.open_source_licenses_title)
                .setMessage(R.string.open_source_licenses_text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
