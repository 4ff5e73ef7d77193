// The host's part for the example app, under Robolectric: starts the ad service stand-in and
// points the plug-in at it, starts CoronaActivity and the runtime, runs the Lua file, allows the
// location request as a user would, and drives the main looper until nothing has happened for 3
// seconds (at most 60). Run with: mvn -B test -Dtest=ExampleHost
// -Dexample.lua=FILE and -Dexample.data=FILE run another app or data.

import static org.robolectric.Shadows.shadowOf;

import adservice.AdService;

import android.content.pm.PackageManager;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntime;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
	@Test
	public void run() throws Exception {
		String script = read(System.getProperty("example.lua", "example/main.lua"));
		AdService service = new AdService(new JSONObject(read(System.getProperty("example.data", "stubs/ad-service.json"))));
		// Set before the activity and runtime start, so every plug-in request goes to the loopback
		// service.
		System.setProperty("coronaads.base.url", service.startService());
		try {
			CoronaActivity activity = Robolectric.setupActivity(CoronaActivity.class);
			new CoronaRuntime().run(script, "main.lua");

			ShadowLooper looper = shadowOf(Looper.getMainLooper());
			long deadline = System.currentTimeMillis() + 60000;
			long lastActivity = System.currentTimeMillis();
			int requests = 0;
			boolean answered = false;
			// Stops after 60 seconds in all, or after 3 seconds in which the looper had no work
			// and the service got no new request.
			while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - lastActivity < 3000) {
				ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
				// Only the first request seen is answered; a later request stays unanswered.
				if (request != null && !answered) {
					shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
					activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
							new int[] {PackageManager.PERMISSION_GRANTED});
					answered = true;
				}
				// Checked before idling, because idleFor runs the queued work and leaves the
				// looper idle.
				boolean busy = !looper.isIdle();
				looper.idleFor(Duration.ofMillis(100));
				if (busy || service.requests().size() != requests) {
					requests = service.requests().size();
					lastActivity = System.currentTimeMillis();
				}
				// Gives the service's own threads time to answer between passes.
				Thread.sleep(20);
			}
		} finally {
			// Runs even when the script throws, so the server's port is released.
			service.stop();
		}
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}
}
