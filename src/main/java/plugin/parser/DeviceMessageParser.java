/*
 * Gathers bytes in a buffer until a line feed arrives. The buffer is then emptied, and its bytes,
 * less one trailing carriage return, become a Message in the platform default charset.
 */
package plugin.parser;

import java.io.ByteArrayOutputStream;

import plugin.message.Message;
import plugin.message.MessageParser;

/**
 * A device message is a line of text: bytes gather until a line feed, which ends the message. The
 * line feed and a carriage return just before it are not part of the content.
 */
public class DeviceMessageParser implements MessageParser {

    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    @Override
    public Message parse(int b) {
        if (b != '\n') {
            line.write(b);
            return null;
        }
        byte[] bytes = line.toByteArray();
        line.reset();
        // A line feed with nothing before it gives a message with empty content.
        int length = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
        return new Message(new String(bytes, 0, length));
    }
}
