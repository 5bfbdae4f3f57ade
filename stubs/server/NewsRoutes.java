// Part of the API server stand-in (see ApiServer): the home page's news and banners, and news by category.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

class NewsRoutes implements Routes {
    /** How many of a category's newest items the home page shows. */
    private static final int HOME_ITEMS = 3;

    @Override
    public boolean answer(ApiServer server, Call call, JSONObject out) throws Exception {
        JSONObject news = server.data().getJSONObject("news");
        if (call.path.equals("extra/home")) {
            call.member();
            JSONObject byCategory = new JSONObject();
            JSONArray categories = news.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                JSONArray items = itemsOf(news, category.getInt("id"));
                JSONArray newest = new JSONArray();
                for (int j = 0; j < items.length() && j < HOME_ITEMS; j++) newest.put(items.get(j));
                byCategory.put(String.valueOf(category.getInt("id")), new JSONObject().put("name", category.getString("name")).put("news", newest));
            }
            out.put("news", byCategory).put("banner", news.getJSONArray("banners"));
            return true;
        }
        if (call.path.startsWith("news/")) {
            call.member();
            out.put("data", itemsOf(news, Integer.parseInt(call.path.substring(5))));
            return true;
        }
        return false;
    }

    /** A category's items, newest first. */
    private static JSONArray itemsOf(JSONObject news, int category) throws Exception {
        JSONArray all = news.getJSONArray("items");
        java.util.List<JSONObject> items = new java.util.ArrayList<>();
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getInt("category") == category) items.add(all.getJSONObject(i));
        items.sort((a, b) -> b.optString("NewsTimeCreate").compareTo(a.optString("NewsTimeCreate")));
        return new JSONArray(items);
    }
}
