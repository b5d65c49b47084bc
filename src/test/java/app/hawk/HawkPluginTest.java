/*
 * Checks the key-value store behind the hawk channel: put, get, contains and delete. Stored values
 * must outlive a detach and a fresh HawkPlugin attached to the same host. Replies are compared as
 * the host's Reply strings.
 */
package app.hawk;

import static org.junit.Assert.assertEquals;

import example.ExampleHost;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HawkPluginTest {

    private static final String CHANNEL = "com.hexinkang.kang/hawk";
    private final ExampleHost host = new ExampleHost();

    private String call(String method, Object arguments) {
        return host.call(CHANNEL, method, arguments).toString();
    }

    private static HashMap<String, Object> args(Object key, Object value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", key);
        // Leaving value out lets get fall back to null, and lets put be tried without a value.
        if (value != null) {
            map.put("value", value);
        }
        return map;
    }

    @Test
    public void putValuesAreKeptAcrossANewAttach() {
        List<Integer> list = new ArrayList<>(List.of(1, 2, 3));
        Map<String, Object> values = Map.of("s", "text", "n", 42, "l", list);
        values.forEach((key, value) -> assertEquals("reply: true", call("put", args(key, value))));

        // plugins[2] is the host's HawkPlugin, so the values must come back from storage rather
        // than from the detached instance.
        host.detach(host.plugins[2]);
        host.attach(new HawkPlugin());
        // The integer list must come back equal, element types included.
        values.forEach((key, value) -> assertEquals(value, host.call(CHANNEL, "get", args(key, null)).value));
    }

    @Test
    public void getAnswersTheDefaultForAMissingKey() {
        assertEquals("reply: fallback", call("get", args("never", "fallback")));
        assertEquals("reply: null", call("get", args("never", null)));
    }

    @Test
    public void deleteRemovesTheKey() {
        call("put", args("k", "v"));
        assertEquals("reply: true", call("contains", "k"));
        assertEquals("reply: true", call("delete", "k"));
        assertEquals("reply: false", call("contains", "k"));
        assertEquals("reply: null", call("get", args("k", null)));
    }

    @Test
    public void badArgumentsAnswerErrorAndUnknownMethodsNotImplemented() {
        // A put without a value, or with a bare string instead of a map, answers the error reply
        // with code -1.
        assertEquals("error: -1 参数错误", call("put", args("k", null)));
        assertEquals("error: -1 参数错误", call("put", "k"));
        assertEquals("not implemented", call("clear", null));
    }
}
