/*
 * Activity with no layout of its own: it logs the unsupported link passed under EXTRA_URI_STRING,
 * shows a long error toast saying deep links are unavailable, and closes itself.
 */
package com.alsatia.encore.ui.deep_links;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.alsatia.android.encoreui.views.toasts.EncoreToastView;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.base_ui.EncoreActivity;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.ToastHelper;

public class DeepLinkNotSupportedActivity extends EncoreActivity {

    public static final String EXTRAS_TAG = DeepLinkNotSupportedActivity.class.getCanonicalName();
    public static final String EXTRA_URI_STRING = EXTRAS_TAG +".uri";

    private static final String TAG = DeepLinkNotSupportedActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the caller left out the extra, this is null; it is only logged.
        String uriString = getIntent().getStringExtra(EXTRA_URI_STRING);
        Logger.i(TAG, "Showing toast for not supported uri: "+ uriString);

        ToastHelper.show(EncoreToastView.ToastType.ERROR, getString(R.string.common_common_deep_link_unavailable), null, Toast.LENGTH_LONG);

        // Finishing inside onCreate keeps the activity off screen, while the toast stays visible.
        finish();
    }

}
