package sk.zalriro.kassandra.start;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backoffice.BackOfficeServer;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.view.OpenedBillsActivity;

@RunWith(RobolectricTestRunner.class)
public class TestDeviceSmokeTest {
	@Test
	public void activatesAndSignsIn() throws Throwable {
		BackOfficeServer server = TestDevice.startServer();
		try {
			TestDevice.activate(server);
			OpenedBillsActivity list = TestDevice.signIn("2222");
			assertFalse(list.isFinishing());
		} finally {
			server.stop();
		}
	}
}
