/*
 * Turns a DeepLinkTarget into an Intent for the activity it names and starts it. navigate picks
 * the task flags, and getDeepLinkIntent stores the target, a deep-link marker and both of the
 * target's extras bundles.
 */
package com.alsatia.encore.ui.deep_links;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class DeepLinkNavigator {

    private static final String EXTRAS_TAG = DeepLinkNavigator.class.getCanonicalName();

    public static final String EXTRA_DEEP_LINK_TARGET = EXTRAS_TAG +".deep_link_target";
    public static final String EXTRA_IS_DEEP_LINK = EXTRAS_TAG +".is_deep_link";
    public static final String EXTRA_FRAGMENT_EXTRAS = EXTRAS_TAG +".fragment_extras_bundle";

    public static void navigate(Context context, DeepLinkTarget target, boolean startNewTask) {
        context.startActivity(getDeepLinkIntentInternal(context, target, startNewTask));
    }

    private static Intent getDeepLinkIntentInternal(Context context, DeepLinkTarget target, boolean newTask) {
        // A new task also clears any existing task. Otherwise, activities stacked above a running
        // instance of the target are closed.
        int intentFlags = newTask ? (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK) : Intent.FLAG_ACTIVITY_CLEAR_TOP;
        return getDeepLinkIntent(context, target, intentFlags);
    }

    public static Intent getDeepLinkIntent(Context context, DeepLinkTarget target, int intentFlags) {
        Intent intent = new Intent(context, target.getTargetActivityClass());
        intent.putExtra(EXTRA_IS_DEEP_LINK, true);
        intent.putExtra(EXTRA_DEEP_LINK_TARGET, target);
        intent.setFlags(intentFlags);

        // Activity extras are merged at the top level, so a matching key would overwrite the
        // deep-link keys above. Fragment extras stay nested under their own key.
        Bundle extras = target.getActivityExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }

        extras = target.getFragmentExtras();
        if (extras != null) {
            intent.putExtra(EXTRA_FRAGMENT_EXTRAS, extras);
        }

        return intent;
    }

}
