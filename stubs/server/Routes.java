// Part of the API server stand-in (see ApiServer): one group of paths.
package server;

import org.json.JSONObject;

interface Routes {
    /** Fills the answer for the call's path and returns true, or returns false for a path it does not know. */
    boolean answer(ApiServer server, Call call, JSONObject out) throws Exception;
}
