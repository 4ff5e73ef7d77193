package plugin.coronaAds;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntime;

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

		LuaError error = assertThrows(LuaError.class, () -> runtime.run("require('plugin.coronaAds').init(42)", "main.lua"));
		assertTrue(error.getMessage(), error.getMessage().contains("'init' expects parameter 1 to be a Lua string"));
	}
}
