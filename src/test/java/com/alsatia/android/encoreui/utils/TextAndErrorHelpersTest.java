/*
 * Checks TextUtils' normalisation and edit-distance matching, and ErrorHelper's toasts, under
 * Robolectric, whose ShadowToast exposes the text of the last toast shown.
 */
package com.alsatia.android.encoreui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alsatia.android.encoreui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules local search relies on (normalised text, fuzzy matching) and the error toasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextAndErrorHelpersTest {

    @Test
    public void normalizeStrDropsAccentsAndCase() {
        assertEquals("cafe del mar", TextUtils.normalizeStr("Café del Mar", true));
        // With false the case is kept and only the accent is dropped.
        assertEquals("Ninos", TextUtils.normalizeStr("Niños", false));
        // Both sides are normalised, so case and accents on either side compare equal.
        assertEquals(TextUtils.normalizeStr("BJÖRK", true), TextUtils.normalizeStr("bjork", true));
    }

    @Test
    public void isSimilarCountsEdits() {
        // one edit by default
        assertTrue(TextUtils.isSimilar("beatles", "beatls"));
        // a swap of two letters is two edits
        assertFalse(TextUtils.isSimilar("beatles", "baetles"));
        // Three substitutions apart, beyond the default limit of one.
        assertFalse(TextUtils.isSimilar("cat", "dog"));
        // a wider limit for whole texts
        assertTrue(TextUtils.isSimilar("abbey road", "abey rod", 3));
        assertFalse(TextUtils.isSimilar("abbey road", "let it be", 3));
    }

    @Test
    public void errorToastsShowTheirMessages() {
        Application app = RuntimeEnvironment.getApplication();
        // init comes first because the toast methods take no context of their own.
        ErrorHelper.init(app);

        ErrorHelper.toastTryAgainLater();
        // The expected text comes from the same string resources, so the check does not depend on
        // the wording or the language.
        assertEquals(app.getString(R.string.common_android_oops_try_again_later), ShadowToast.getTextOfLatestToast());

        ErrorHelper.toastNetworkProblem();
        assertEquals(app.getString(R.string.common_android_check_connection_try_again), ShadowToast.getTextOfLatestToast());

        ErrorHelper.toastErrorLong("Server down");
        assertEquals("Server down", ShadowToast.getTextOfLatestToast());
    }
}
