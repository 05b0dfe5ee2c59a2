import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The response rules every network job rests on: the service's own error message, and an unreadable
 * answer or an unexpected result as error 1.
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
        assertEquals("Invalid username or password",
                failure("{\"error\":{\"errorMessage\":\"Invalid username or password\"}}").getMessage());
        assertEquals(1, failure("<html>proxy error</html>").code);
        assertEquals(1, failure("{\"result\":[1,2]}").code);
    }
}
