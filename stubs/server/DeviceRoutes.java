// Part of the API server stand-in (see ApiServer): push registration, the advertising id, and the
// rewarded video, paid once per time window of the day.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

class DeviceRoutes implements Routes {
    @Override
    public boolean answer(ApiServer server, Call call, JSONObject out) throws Exception {
        if (!call.path.matches("gcm|cookie-tracking/update-ads-id|ads-video/.*")) return false;
        JSONObject me = call.member();
        switch (call.path) {
            case "gcm": {
                JSONArray devices = list(server.data(), "devices");
                devices.put(new JSONObject().put("member", me.getString("UserID")).put("device_id", call.get("device_id"))
                        .put("channel", call.get("channel")));
                out.put("success", true).put("id", UUID.randomUUID().toString());
                return true;
            }
            case "cookie-tracking/update-ads-id":
                me.put("ads_id", call.get("ads_id"));
                out.put("success", true);
                return true;
            case "ads-video/check-available-view":
                out.put("error", 0).put("data", window(server, me));
                return true;
            case "ads-video/get-ads-video-point": {
                JSONObject window = window(server, me);
                if (!window.getBoolean("availableToWatch")) {
                    out.put("error", 1).put("message", server.message("videoWatched"));
                    return true;
                }
                int point = server.data().getJSONObject("video").getInt("point");
                me.put("Point", me.getInt("Point") + point);
                list(me, "videoViews").put(window.getString("requestDate") + "#" + window.getJSONObject("currentTimezone").getString("begin"));
                out.put("error", 0).put("data", new JSONObject().put("point", point).put("nextTimezone", window.getJSONObject("nextTimezone")));
                return true;
            }
            default:
                return false;
        }
    }

    /** The member's current time window: its bounds, whether a video is still paid in it, and the time left. */
    private static JSONObject window(ApiServer server, JSONObject me) throws Exception {
        int hours = server.data().getJSONObject("video").getInt("windowHours");
        Calendar now = Calendar.getInstance();
        int begin = now.get(Calendar.HOUR_OF_DAY) / hours * hours, end = begin + hours;
        String day = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());
        Calendar endTime = (Calendar) now.clone();
        endTime.set(Calendar.HOUR_OF_DAY, end - 1);
        endTime.set(Calendar.MINUTE, 59);
        endTime.set(Calendar.SECOND, 59);
        String key = day + "#" + clock(begin, 0);
        JSONArray views = list(me, "videoViews");
        boolean watched = false;
        for (int i = 0; i < views.length(); i++) watched |= views.getString(i).equals(key);
        long range = hours * 3600_000L, remaining = endTime.getTimeInMillis() - now.getTimeInMillis();
        return new JSONObject().put("availableToWatch", !watched).put("requestDate", day)
                .put("currentTimezone", new JSONObject().put("begin", clock(begin, 0)).put("end", clock(end - 1, 59)))
                .put("nextTimezone", new JSONObject().put("begin", clock(end % 24, 0)).put("end", clock((end + hours - 1) % 24, 59)))
                .put("rangeTimeTotal", range).put("remaining", remaining).put("percent", (int) (100 - remaining * 100 / range));
    }

    private static String clock(int hour, int minuteAndSecond) {
        return String.format("%02d:%02d:%02d", hour, minuteAndSecond, minuteAndSecond);
    }

    private static JSONArray list(JSONObject owner, String key) throws Exception {
        if (!owner.has(key)) owner.put(key, new JSONArray());
        return owner.getJSONArray(key);
    }
}
