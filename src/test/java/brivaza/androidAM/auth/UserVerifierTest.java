package brivaza.androidAM.auth;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brivaza.androidAM.cloud.AppAuth;
import brivaza.androidAM.cloud.AppAuthDao;
import brivaza.androidAM.cloud.UserAuthHelper;
import brivaza.androidAM.net.ApiConfig;
import brivaza.androidAM.net.DeviceIdHelper;
import cloudstub.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class UserVerifierTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private CloudServer cloud;

	@Before
	public void startCloud() throws Exception {
		cloud = CloudServer.start();
		ApiConfig.BASE_URL = cloud.url();
		cloud.addApp("app1", "secret1", "StepPal", "OpenApiActivity", "Reads your activity");
		cloud.addAccount("ann@example.com");
	}

	@After
	public void stopCloud() {
		cloud.stop();
	}

	@Test
	public void emptyClientIdIsRefused() {
		assertEquals(4, new UserVerifier().verify(context, "OpenApiActivity", "", "secret1", "ann@example.com"));
	}

	@Test
	public void consentGivenThenAccountPasses() throws Exception {
		UserVerifier verifier = new UserVerifier();
		assertEquals(33, verifier.verify(context, "OpenApiActivity", "app1", "secret1", "ann@example.com"));

		// what the authorisation dialog shows, then its OK
		AppAuth app = new AppAuthDao(context).getAppAuth("app1", "secret1");
		assertEquals("StepPal", app.getAppName());
		assertEquals("Reads your activity", app.getApis().get(0).getDescription());
		assertEquals(6, UserAuthHelper.checkAuthorization(context, "app1", "secret1", "ann@example.com", "OpenApiWeight", "forged"));
		assertEquals(3, UserAuthHelper.checkAuthorization(context, "app1", "secret1", "ann@example.com", "OpenApiWeight",
				new AppAuthDao(context).getToken()));

		assertEquals(1, verifier.verify(context, "OpenApiActivity", "app1", "secret1", "ann@example.com"));
		// the phone's id went along, the same each time
		assertEquals(new DeviceIdHelper(context).getDeviceId(), cloud.deviceOf("ann@example.com"));
		assertEquals(new DeviceIdHelper(context).getDeviceId(), cloud.deviceOf("ann@example.com"));
		assertEquals("secret1", context.getSharedPreferences("ann@example.comuserinfo", 0).getString("client_secret", ""));
	}
}
