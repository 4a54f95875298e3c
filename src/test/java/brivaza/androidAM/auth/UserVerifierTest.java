/*
 * Robolectric test showing that a consent token the stub cloud never issued is refused.
 * checkAuthorization returns 6 for "forged", no access token ends up in preferences, and verify
 * returns 33 both before and after.
 */
package brivaza.androidAM.auth;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brivaza.androidAM.bluetooth.SdkHarness;
import brivaza.androidAM.cloud.AppAuthDao;
import brivaza.androidAM.cloud.UserAuthHelper;
import cloudstub.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class UserVerifierTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private CloudServer cloud;

	@Before
	public void startCloud() throws Exception {
		// Each test gets a fresh stub cloud for that account, stopped in stopCloud so no server
		// carries over to the next test.
		cloud = SdkHarness.cloud("ann@example.com");
	}

	@After
	public void stopCloud() {
		cloud.stop();
	}

	// The status groups, the dialog and the device id: ControlConnectTest, through the controls.
	@Test
	public void aConsentTokenTheCloudDidNotGiveIsRefused() throws Exception {
		UserVerifier verifier = new UserVerifier();
		assertEquals(33, verifier.verify(context, "OpenApiActivity", "app1", "secret1", "ann@example.com"));
		new AppAuthDao(context).getAppAuth("app1", "secret1");
		assertEquals(6, UserAuthHelper.checkAuthorization(context, "app1", "secret1", "ann@example.com", "OpenApiWeight", "forged"));
		// With an empty default, this passes only if the key is absent or empty, meaning the
		// forged token was not stored.
		assertEquals("", context.getSharedPreferences("brivaza.sdk.author", Context.MODE_PRIVATE).getString("accessToken", ""));
		assertEquals(33, verifier.verify(context, "OpenApiActivity", "app1", "secret1", "ann@example.com"));
	}
}
