/*
 * Checks when ApiResponse reads its body as JSON: only for a Content-Type header of exactly
 * application/json with a body that parses, and getJsonData is null when the status is error.
 */
package com.quatadex.coronaads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.junit.Test;

public class ApiResponseTest {
	private static final String BODY = "{\"status\": \"success\", \"data\": {\"placements\": []}}";

	@Test
	public void jsonIsReadOnlyForAContentTypeOfExactlyApplicationJson() throws Exception {
		assertEquals(0, response("Content-Type", "application/json", BODY).getJsonData().getJSONArray("placements").length());
		// A charset parameter on the header is enough for getJsonResponse to return null.
		assertNull(response("Content-Type", "application/json; charset=utf-8", BODY).getJsonResponse());
		assertNull(response("Content-Type", "text/html", BODY).getJsonResponse());
		assertNull(response("Content-Type", "application/json", "<html>").getJsonResponse());
		assertNull(response("Content-Type", "application/json", "{\"status\": \"error\"}").getJsonData());
	}

	private static ApiResponse response(String header, String value, String body) {
		return new ApiResponse(200, new Header[] {new BasicHeader(header, value)}, body);
	}
}
