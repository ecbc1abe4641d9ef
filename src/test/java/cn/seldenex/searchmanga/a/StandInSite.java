/*
 * A JUnit rule around a MockWebServer that serves two mangas from an in-memory catalogue as JSON
 * arrays. Search paths list the addresses of matching mangas, a manga's own path lists its chapter
 * titles, and any other path gets a 404. The server starts before each test and shuts down after
 * it, and ParseTestReset then clears Parse so the next test's application can call
 * Parse.initialize again.
 */
package cn.seldenex.searchmanga.a;

import com.parse.ParseTestReset;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.rules.ExternalResource;

/**
 * A MockWebServer that answers as the stand-in site of stubs/ does: /search?q=TEXT lists the
 * addresses of the mangas whose names hold TEXT, under the empty field name, and /NAME lists that
 * manga's chapters. After each test it also lets the next Application start Parse again.
 */
class StandInSite extends ExternalResource {
    /**
     * Insertion order is kept, so a search matching both mangas lists Naruto before Bleach.
     */
    private final Map<String, List<String>> catalogue = new LinkedHashMap<>();
    final MockWebServer server = new MockWebServer();

    StandInSite() {
        catalogue.put("Naruto", Arrays.asList("Chapter 1", "Chapter 2"));
        catalogue.put("Bleach", Arrays.asList("Chapter 1"));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The leading slash is dropped so paths compare directly with catalogue keys:
                // /Naruto becomes Naruto.
                return answer(request.getPath().substring(1));
            }
        });
    }

    /**
     * Addresses carry the server's port, so they are only known after start and differ between
     * tests.
     */
    String address(String name) {
        return server.url("/" + name).toString();
    }

    @Override
    protected void before() throws IOException {
        server.start();
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (IOException ignored) {
        }
        ParseTestReset.reset();
    }

    private MockResponse answer(String path) {
        StringBuilder json = new StringBuilder("[");
        if (path.startsWith("search?q=")) {
            for (String name : catalogue.keySet()) {
                // substring(9) skips "search?q=", and case is ignored, so q=ar and q=AR both find
                // Naruto.
                if (name.toLowerCase().contains(path.substring(9).toLowerCase())) {
                    // Length is above 1 only once an element follows the opening bracket, so every
                    // element but the first gets a comma before it.
                    json.append(json.length() > 1 ? "," : "").append("{\"\":\"").append(address(name)).append("\"}");
                }
            }
        } else if (catalogue.containsKey(path)) {
            for (String chapter : catalogue.get(path)) {
                json.append(json.length() > 1 ? "," : "").append('"').append(chapter).append('"');
            }
        } else {
            // Unknown names, such as Nobody in the tests, get a 404 with a plain-text body.
            return new MockResponse().setResponseCode(404).setBody("not found");
        }
        return new MockResponse().setBody(json.append(']').toString());
    }
}
