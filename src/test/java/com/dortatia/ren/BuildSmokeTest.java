package com.dortatia.ren;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Temporary: proves Robolectric runs with the app's manifest and resources until the job tests land. */
@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
    @Test
    public void appManifestIsLoaded() {
        assertEquals("com.dortatia.ren", RuntimeEnvironment.getApplication().getPackageName());
    }
}
