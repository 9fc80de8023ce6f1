package com.alsatia.encore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alsatia.encore.core.EncoreApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildPipelineTest {

    @Test
    public void manifestAndResourcesReachTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof EncoreApp);
        assertEquals(BuildConfig.APPLICATION_ID, app.getPackageName());
        assertEquals("Encore", app.getString(R.string.app_name));
    }
}
