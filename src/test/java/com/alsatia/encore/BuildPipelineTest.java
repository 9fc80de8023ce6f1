package com.alsatia.encore;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// EncoreApp compiles with the rest of the app ([compile and start]); until then a plain Application hosts the test
@Config(application = Application.class)
public class BuildPipelineTest {

    @Test
    public void manifestAndResourcesReachTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(BuildConfig.APPLICATION_ID, app.getPackageName());
        assertEquals("Encore", app.getString(R.string.app_name));
    }
}
