/*
 * Feeds UTF-8 text one byte at a time into a single parser and collects each message it completes.
 */
package plugin.parser;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import plugin.message.Message;

public class DeviceMessageParserTest {

    private final DeviceMessageParser parser = new DeviceMessageParser();

    private List<String> feed(String text) {
        List<String> messages = new ArrayList<>();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            Message message = parser.parse(b & 0xFF);
            if (message != null) {
                messages.add(message.getContent());
            }
        }
        return messages;
    }

    @Test
    public void aLineFeedEndsEachMessageAndAPartLineWaits() {
        assertEquals(List.of("12"), feed("12\n3"));
        // The "3" left pending by the previous call joins "4", so the parser carries a part line
        // across calls.
        assertEquals(List.of("34", "5"), feed("4\r\n5\n"));
        // A lone \r stays in the text, a \r before \n is dropped, an empty line gives an empty
        // message, and a multi-byte character comes out whole.
        assertEquals(List.of("a\rb", "", "温度"), feed("a\rb\n\n温度\r\n"));
    }
}
