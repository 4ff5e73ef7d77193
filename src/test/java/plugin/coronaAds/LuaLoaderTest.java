/*
 * Checks the Lua side of the plug-in: require returns a table with init, show and hide, init and
 * show reject a first argument of the wrong type, and show does nothing until init has completed.
 */
package plugin.coronaAds;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntime;
import com.quatadex.coronaads.AdsHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.luaj.vm2.LuaError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
	@Test
	public void requireGivesInitShowAndHide() {
		Robolectric.setupActivity(CoronaActivity.class);
		final CoronaRuntime runtime = new CoronaRuntime();
		runtime.run("local ads = require 'plugin.coronaAds'\n"
				+ "assert(type(ads.init) == 'function' and type(ads.show) == 'function' and type(ads.hide) == 'function')", "main.lua");

		// A number as the api key raises LuaError from the call, with a message naming the
		// function and the parameter.
		LuaError error = assertThrows(LuaError.class, () -> runtime.run("require('plugin.coronaAds').init(42)", "main.lua"));
		assertTrue(error.getMessage(), error.getMessage().contains("'init' expects parameter 1 to be a Lua string"));
	}

	/** The only test here whose init completes: the initialized flag lives as long as the process. */
	@Test
	public void showDoesNothingBeforeInitCompletesAndChecksItsPlacementAfter() throws Exception {
		AdsHost host = new AdsHost();
		host.lua("ads.init('example-key', listener)");
		// Location is still unanswered, so init has not completed and this show must record no
		// request event.
		host.lua("ads.show('house_banner')");
		host.settle();
		assertFalse(host.events.toString(), host.hasEvent("request"));

		host.answerLocation(true);
		host.waitForEvent("init");
		// After init, show rejects a placement that is not a string.
		LuaError error = assertThrows(LuaError.class, () -> host.lua("ads.show(42)"));
		assertTrue(error.getMessage(), error.getMessage().contains("'show' expects parameter 1 to be a Lua string"));
	}
}
