/*
 * Checks Placements, a singleton shared by these tests: network ids are looked up by slug, the
 * MobFox publisher id comes from the network list, and loading null clears what was loaded.
 */
package com.quatadex.coronaads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.junit.Test;

public class PlacementsTest {
	private final Placements placements = Placements.getInstance();

	@Test
	public void networkIdsAreTheFirstNonEmptyOnesOfTheRecordKeptUnderItsSlug() throws Exception {
		// For a_banner the empty fan id of the first record is skipped, giving 1_2 and m1 from the
		// second; b_banner has only an empty id, so "" comes back, and an unknown slug gives null.
		placements.load(new JSONArray("[{\"slug\": \"a_banner\", \"networks\": [{\"fan_placement_id\": \"\"},"
				+ " {\"fan_placement_id\": \"1_2\", \"mobfox_placement_id\": \"m1\"}, {\"mobfox_placement_id\": \"m2\"}]},"
				+ " {\"slug\": \"b_banner\", \"networks\": [{\"fan_placement_id\": \"\"}]}]"));
		assertEquals("1_2", placements.getFanPlacement("a_banner"));
		assertEquals("m1", placements.getMobFoxPlacement("a_banner"));
		assertEquals("", placements.getFanPlacement("b_banner"));
		assertNull(placements.getFanPlacement("unknown"));

		placements.load(null);
		assertNull(placements.get("a_banner"));
	}

	@Test
	public void theMobFoxPublisherIdIsTheFirstEntryNamingMobFox() throws Exception {
		placements.loadPublisherIdConfig(new JSONArray("[{\"fan\": \"f\"}, {\"mobfox\": \"hash1\"}, {\"mobfox\": \"hash2\"}]"));
		assertEquals("hash1", placements.getMobFoxPublisherId());
		placements.loadPublisherIdConfig(null);
		assertEquals("", placements.getMobFoxPublisherId());
	}
}
