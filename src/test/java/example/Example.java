/*
 * Runs the host as an interactive driver. main runs the Run test through JUnit so that Robolectric
 * sets up Android. Run reads lines from standard input, calls the named channel and method, and
 * prints the reply followed by only the events that call produced. toJava converts parsed JSON
 * into the Java types the plugins receive.
 */
package example;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the plugins in the example host and reads method calls from standard input, one a line:
 * channel, method, and the arguments as JSON. Prints each reply and each event sent back.
 */
public class Example {

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // The exit status tells the caller whether the run failed, with each failure's trace on
        // standard error.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws IOException {
            ExampleHost host = new ExampleHost();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                // Splitting into at most three parts lets the JSON argument contain spaces. Lines
                // with fewer than two words are skipped.
                String[] parts = line.trim().split("\\s+", 3);
                if (parts.length < 2) {
                    continue;
                }
                // Remembering the list size before the call keeps earlier events from being
                // printed again.
                int seen = host.events.size();
                Object arguments = parts.length > 2 ? toJava(JsonParser.parseString(parts[2])) : null;
                System.out.println(host.call(parts[0], parts[1], arguments));
                host.events.subList(seen, host.events.size()).forEach(System.out::println);
            }
        }
    }

    /** As Flutter's standard codec hands JSON values to Java. */
    static Object toJava(JsonElement json) {
        if (json.isJsonNull()) {
            return null;
        }
        if (json.isJsonArray()) {
            ArrayList<Object> list = new ArrayList<>();
            json.getAsJsonArray().forEach(item -> list.add(toJava(item)));
            return list;
        }
        if (json.isJsonObject()) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), toJava(entry.getValue()));
            }
            return map;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (!primitive.isNumber()) {
            return primitive.isBoolean() ? (Object) primitive.getAsBoolean() : primitive.getAsString();
        }
        String number = primitive.getAsString();
        // A number with a decimal point or an exponent becomes a Double.
        if (!number.matches("-?\\d+")) {
            return Double.valueOf(number);
        }
        long whole = Long.parseLong(number);
        // Whole numbers become Integer when they fit and Long otherwise: 42 stays an Integer,
        // while 3000000000 exceeds 2147483647 and becomes a Long.
        return whole == (int) whole ? (Object) (int) whole : (Object) whole;
    }
}
