package plugin.message;

/** Takes a device's bytes one at a time, unsigned (0..255), and gives each message it completes. */
public interface MessageParser {

    /** @return the message that this byte completes, or null while one is still gathering */
    Message parse(int b);
}
