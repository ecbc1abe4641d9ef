/*
 * Implements one MangaSite source whose base URL, search URL and JSON field names come from
 * StringDecoder. Each network method (loadSuggestions, loadChapters, search) builds the same
 * User-Agent from the installed package version, makes a blocking OkHttp call, and parses the body
 * as a JSON array of strings into the inherited results or suggestions arrays. The detail getters
 * each parse one JSON object and return null when the field cannot be read. Status, genre, summary
 * and page listing are not read from the response and return null.
 */
package cn.seldenex.searchmanga.a;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.seldenex.searchmanga.StringDecoder;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MangaAnimeaSource extends MangaSite {

    public MangaAnimeaSource(Context context) {
        this.name = this.siteKey = "mangaanimea";
        // SITE_8 is also the id that MangaCacheManager.selectSite maps back to this class.
        siteId = MangaCacheManager.SITE_8;
        // Both URLs are decoded once here; getImageUrl later prepends baseUrl and search prepends
        // searchUrl.
        baseUrl = new String(StringDecoder.decode(""));
        searchUrl = new String(StringDecoder.decode(""));
        this.context = context;
    }

    @Override
    protected String formatUrl(String url) {
        return url;
    }

    /**
     * Requests query as a complete URL and expects a JSON array of strings. It returns false on a
     * network or parse failure. On success, results and suggestions hold the same list, so
     * ["a","b"] gives resultCount 2 and suggestionCount 2.
     */
    @Override
    protected boolean loadSuggestions(String query) {
        String ua = "";

        PackageInfo pinfo;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The User-Agent reads "searchmanga/<versionName> <http.agent>"; the catch substitutes
            // version 1.0 so the request still goes out.
            ua = ("searchmanga/" + pinfo.versionName + " " + System.getProperty("http.agent"));
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            ua = ("searchmanga/" + "1.0" + " " + System.getProperty("http.agent"));
        }

        Request request = new Request.Builder().url(query).addHeader("User-Agent", ua).build();
        OkHttpClient client = new OkHttpClient();
        Response response = null;

        String json = "[]";
        try {
            response = client.newCall(request).execute();
            json = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        try {
            JSONArray list = new JSONArray(json);
            resultCount = list.length();

            results = new String[resultCount];
            for (int i = 0; i < list.length(); i++) {
                results[i] = list.getString(i);
            }
            suggestionIndex = 0;
            suggestionCount = list.length();
            suggestions = new String[suggestionCount];
            for (int i = 0; i < suggestionCount; i++) {
                suggestions[i] = list.getString(i);
                suggestionIndex++;
            }
            // The loop counts suggestionIndex up to suggestionCount, and this reset leaves it back
            // at the first suggestion.
            suggestionIndex = 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Requests mangaUrl as given; siteId and mangaId are not read. It returns true only when at
     * least one string was parsed into results.
     */
    @Override
    protected boolean loadChapters(String siteId, String mangaId, String mangaUrl) {
        String ua = "";

        PackageInfo pinfo;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ua = ("searchmanga/" + pinfo.versionName + " " + System.getProperty("http.agent"));
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            ua = ("searchmanga/" + "1.0" + " " + System.getProperty("http.agent"));
        }

        Request request = new Request.Builder().url(mangaUrl).addHeader("User-Agent", ua).build();
        OkHttpClient client = new OkHttpClient();
        Response response = null;

        String json = "[]";
        try {
            response = client.newCall(request).execute();
            json = response.body().string();
        } catch (IOException e) {
            // Unlike loadSuggestions, a network failure does not return here. json stays "[]",
            // which parses to an empty list, so resultCount becomes 0 and the method returns
            // false.
            e.printStackTrace();
        }

        try {
            JSONArray list = new JSONArray(json);
            resultCount = list.length();
            results = new String[resultCount];

            for (int i = 0; i < list.length(); i++) {
                results[i] = list.getString(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Zeroing resultCount makes the final check report failure even when results was
            // partly filled before the bad element.
            resultCount = 0;
        }

        return resultCount > 0 && results != null;
    }

    /**
     * Each getter parses the whole json string again; bad JSON or a missing key is logged and null
     * is returned.
     */
    @Override
    protected String getTitle(String json) {
        String title = null;
        try {
            JSONObject res = new JSONObject(json);
            title = res.getString(new String(StringDecoder.decode("")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return title;
    }

    @Override
    protected String getAuthor(String json) {
        String author = null;
        try {
            JSONObject res = new JSONObject(json);
            author = res.getString(new String(StringDecoder.decode("")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return author;
    }

    @Override
    protected String getDescription(String json) {
        String desc = null;
        try {
            JSONObject res = new JSONObject(json);
            desc = res.getString(new String(StringDecoder.decode("")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return desc;
    }

    @Override
    protected String getImageUrl(String json) {
        String url = null;
        try {
            JSONObject res = new JSONObject(json);
            // The field value is placed under /_ml/ and only spaces are encoded, so "a b.jpg"
            // becomes baseUrl + "/_ml/a%20b.jpg".
            url = "/_ml/" + res.getString(new String(StringDecoder.decode("")));
            url = url.replace(" ", "%20");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A failed lookup stays null instead of turning into baseUrl alone.
        return (url == null) ? null : baseUrl + url;
    }

    /**
     * Status, genre and summary are not taken from the JSON; callers always get null.
     */
    @Override
    protected String getStatus(String json) {
        return null;
    }

    @Override
    protected String getGenre(String json) {
        return null;
    }

    @Override
    protected String getSummary(String json) {
        return null;
    }

    @Override
    protected String[] listPages(String siteId, String mangaId, String mangaUrl) {
        return null;
    }

    /**
     * Appends the raw query to searchUrl and encodes only spaces, so "x y" requests searchUrl +
     * "x%20y". A network failure returns null.
     */
    @Override
    protected String[] search(String query) {
        String requestUrl = (searchUrl + query).replace(" ", "%20");
        String ua = "";

        PackageInfo pinfo;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ua = ("searchmanga/" + pinfo.versionName + " " + System.getProperty("http.agent"));
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            ua = ("searchmanga/" + "1.0" + " " + System.getProperty("http.agent"));
        }

        Request request = new Request.Builder().url(requestUrl).addHeader("User-Agent", ua).build();
        OkHttpClient client = new OkHttpClient();
        Response response = null;

        String json = "[]";
        try {
            response = client.newCall(request).execute();
            json = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        String[] items = null;
        try {
            JSONArray list = new JSONArray(json);
            // The array is one slot longer than the list: slot 0 stays null and element i goes to
            // slot i+1, so a 3-element list gives length 4.
            items = new String[list.length() + 1];

            for (int i = 0; i < list.length(); i++) {
                items[i + 1] = list.getString(i);
            }
        } catch (JSONException e) {
            // After a parse error, items is null if the body was not an array, or partly filled if
            // a later element could not be read.
            e.printStackTrace();
        }

        return items;
    }
}
