/*
 * Walks WaterFallConfig's stages in order, the before list, then the house ad, then the after
 * list, with one network index that goes back to 0 whenever it runs past the end of a list.
 */
package com.quatadex.coronaads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class WaterFallConfigTest {
	private final WaterFallConfig waterfall = WaterFallConfig.getInstance();

	@Test
	public void stagesAreWalkedBeforeThenHouseAdThenAfter() throws Exception {
		waterfall.loadConfig(new JSONObject("{\"before\": [\"fan\", \"mobfox\"], \"after\": [\"mobfox\"]}"));
		waterfall.resetWaterfall();
		assertEquals("fan", waterfall.getBeforeWaterFallSDKString());
		waterfall.setNetworkIndex(1);
		assertEquals("mobfox", waterfall.getBeforeWaterFallSDKString());
		assertFalse(waterfall.getIsBeforeTried());

		// Index 2 runs past the two-entry before list, so the stage counts as tried, the house ad
		// is not yet tried, and the index is 0 again.
		waterfall.setNetworkIndex(2);
		assertTrue(waterfall.getIsBeforeTried());
		assertFalse(waterfall.getCoronaAdTried());
		assertEquals(0, waterfall.getNetworkIndex());

		waterfall.setCoronaAdTried(true);
		assertEquals("mobfox", waterfall.getAfterWaterFallSDKString());
		// Index 1 runs past the one-entry after list, so that stage also counts as tried.
		waterfall.setNetworkIndex(1);
		assertTrue(waterfall.getIsAfterTried());
		assertEquals(0, waterfall.getNetworkIndex());
	}

	@Test
	public void emptyStagesCountAsTried() throws Exception {
		// With both lists empty, each stage counts as tried right after the reset.
		waterfall.loadConfig(new JSONObject("{\"before\": [], \"after\": []}"));
		waterfall.resetWaterfall();
		assertEquals(0, waterfall.getBeforeWaterfallSize());
		assertTrue(waterfall.getIsBeforeTried());
		assertEquals(0, waterfall.getAfterWaterfallSize());
		assertTrue(waterfall.getIsAfterTried());
	}
}
