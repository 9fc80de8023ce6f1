/*
 * Modal-style activity: on create the new screen slides up while the previous one shrinks and
 * fades, and on finish the reverse pair plays. Subclasses can change either transition by
 * overriding the four animation getters.
 */
package com.alsatia.encore.ui;

import android.os.Bundle;
import android.support.annotation.AnimRes;

import com.alsatia.encore.R;
import com.alsatia.encore.ui.base_ui.EncoreActivity;

public class FansModalActivity extends EncoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called right after super.onCreate so the pair applies to the transition that opened this
        // activity.
        overridePendingTransition(getOnCreateEnterAnim(), getOnCreateExitAnim());
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the pair applies to the closing transition.
        overridePendingTransition(getOnFinishEnterAnim(), getOnFinishExitAnim());
    }

    protected
    @AnimRes
    int getOnCreateEnterAnim() {
        return R.anim.slide_in_up;
    }

    protected
    @AnimRes
    int getOnCreateExitAnim() {
        return R.anim.shrink_fade_out_center;
    }

    protected
    @AnimRes
    int getOnFinishEnterAnim() {
        return R.anim.grow_fade_in_center;
    }

    protected
    @AnimRes
    int getOnFinishExitAnim() {
        return R.anim.slide_out_down;
    }
}
