/*
 * Checks that the manifest's launcher intent names AppActivity and that a full create, start and
 * resume of it leaves the activity running rather than finishing.
 */
package com.zenmerex.usemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	/** The manifest's launcher entry starts AppActivity. */
	@Test
	public void launcherStartsAppActivity() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());

		// setup() runs the lifecycle through resume with the launcher's own intent.
		AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
		assertFalse(activity.isFinishing());
	}
}
