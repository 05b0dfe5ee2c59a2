import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The response rules every network job rests on: a result object or array, the service's own error
 * message, an unreadable answer as error 1, numbers that survive a second parse (the last upload
 * chunk's mediaId), and the timeline's text and time rules.
 */
public class ResponseRulesTest {
    private static ApiException failure(String body) {
        try {
            AppController.parseJsonResponse(body.getBytes());
        } catch (ApiException e) {
            return e;
        }
        throw new AssertionError("no ApiException for " + body);
    }

    @Test
    public void resultErrorAndUnreadableAnswers() throws Exception {
        String last = "{\"result\":{\"uploadedFileLength\":40000,\"mediaId\":55}}";
        JsonObject again = AppController.parseJsonResponse(new JsonObject(last).toString().getBytes());
        assertEquals(55, Integer.parseInt(again.get("mediaId").toString()));
        assertSame(JsonObject.MISSING, again.get("statusId"));
        assertEquals("Invalid username or password",
                failure("{\"error\":{\"errorMessage\":\"Invalid username or password\"}}").getMessage());
        assertEquals(1, failure("<html>proxy error</html>").code);
        assertEquals(1, failure("{\"result\":[1,2]}").code);
    }

    @Test
    public void screenNameOfALoginAnswer() throws Exception {
        ApiResponse ok = new ApiResponse();
        ok.parse("{\"result\":{\"screenName\":\"alice\"}}".getBytes());
        assertEquals("alice", ok.getScreenName());
        try {
            new ApiResponse().parse("{\"error\":{\"errorMessage\":\"Locked\"}}".getBytes());
            fail();
        } catch (ApiException e) {
            assertEquals("Locked", e.getMessage());
        }
    }

    @Test
    public void timelineItemsTextAndTime() throws Exception {
        long now = System.currentTimeMillis();
        TweetTimeline t = new TweetTimeline();
        t.parse(("{\"result\":[{\"id\":101,\"fromUser\":\"bob\",\"textTweet\":\"see http://x.example/y now\","
                + "\"createdAt\":" + (now - 5 * 60000) + ",\"sourceMediaType\":\"IMAGE\"},"
                + "{\"id\":102,\"fromUser\":\"carol\",\"textTweet\":\"old\",\"createdAt\":" + (now - 3 * 3600000L)
                + ",\"sourceMediaType\":\"AUDIO\"}]}").getBytes());
        assertEquals(TweetTimeline.PARSED, t.status);
        assertEquals(2, t.size());
        assertEquals("101", t.getId(0));
        assertEquals("see  now", t.getTextTweet(0));
        assertEquals("5 min ago", t.getCreatedAt(0));
        assertEquals("3 hr ago", t.getCreatedAt(1));
        assertEquals("recent", MiscUtils.formatTimestamp(now - 1000));
        assertNull(t.getStatusId(0));
        try {
            t.parse("{\"error\":{\"errorMessage\":\"Try later\"}}".getBytes());
            fail();
        } catch (ApiException e) {
            assertEquals("Try later", e.getMessage());
        }
    }
}
