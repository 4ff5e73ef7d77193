// Stand-in for the ad service at Constants.URLs.BASE (a plain stand-in server on loopback, not the
// real service): it answers the plug-in's init, ad and beacon requests from a JSON data file
// (stubs/ad-service.json for the example) and records and prints each beacon.
package adservice;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdService extends NanoHTTPD {
	private final JSONObject data;
	private final List<String> beacons = new CopyOnWriteArrayList<String>();
	private final List<String> requests = new CopyOnWriteArrayList<String>();

	/**
	 * data: {"keys": [api keys], "init": the init reply's data, "ads": {slug: {"ident", "size",
	 * "content" or "url", optional "status"}}}.
	 */
	public AdService(JSONObject data) {
		super(InetAddress.getLoopbackAddress().getHostAddress(), 0);
		this.data = data;
	}

	/** Starts on a free loopback port and returns the base URL to point the plug-in at. */
	public String startService() throws IOException {
		start(SOCKET_READ_TIMEOUT, true);
		return "http://" + getHostname() + ":" + getListeningPort();
	}

	/** Each beacon as "event=… placement=… network=… device-info=yes|no". */
	public List<String> beacons() {
		return beacons;
	}

	/** Each request's path and query, with "device-info=yes|no". */
	public List<String> requests() {
		return requests;
	}

	@Override
	public Response serve(IHTTPSession session) {
		Map<String, String> query = session.getParms();
		String path = session.getUri();
		String deviceInfo = session.getHeaders().containsKey("device-info") ? "yes" : "no";
		requests.add(path + "?" + session.getQueryParameterString() + " device-info=" + deviceInfo);
		try {
			if (!known(query.get("api_key"))) {
				return reply(Response.Status.UNAUTHORIZED, new JSONObject().put("status", "error").put("message", "unknown api_key"));
			} else if (path.equals("/v3/init.json")) {
				return reply(Response.Status.OK, new JSONObject().put("status", "success").put("data", data.getJSONObject("init")));
			} else if (path.equals("/v2/ad.json")) {
				JSONObject ad = data.getJSONObject("ads").optJSONObject(String.valueOf(query.get("placement")));
				if (ad == null) {
					return reply(Response.Status.NOT_FOUND, new JSONObject().put("status", "error").put("message", "no ad"));
				}
				JSONObject adData = new JSONObject().put("size", ad.getString("size"))
						.putOpt("content", ad.optString("content", null)).putOpt("url", ad.optString("url", null));
				Response response = reply(Response.Status.OK, new JSONObject().put("status", ad.optString("status", "success")).put("data", adData));
				response.addHeader("X-Network-Ident", ad.getString("ident"));
				return response;
			} else if (path.equals("/v2/beacon.json")) {
				String beacon = "event=" + query.get("event") + " placement=" + query.get("placement")
						+ " network=" + query.get("network") + " device-info=" + deviceInfo;
				beacons.add(beacon);
				System.out.println("[ad service] beacon " + beacon);
				return reply(Response.Status.OK, new JSONObject().put("status", "success"));
			}
			return reply(Response.Status.NOT_FOUND, new JSONObject().put("status", "error").put("message", "not found"));
		} catch (JSONException e) {
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "application/json", "{\"status\":\"error\"}");
		}
	}

	private boolean known(String apiKey) throws JSONException {
		for (int i = 0; i < data.getJSONArray("keys").length(); i++) {
			if (data.getJSONArray("keys").getString(i).equals(apiKey)) {
				return true;
			}
		}
		return false;
	}

	private static Response reply(Response.Status status, JSONObject body) {
		return newFixedLengthResponse(status, "application/json", body.toString());
	}
}
