/*
 * Holds one message's text exactly as given at construction.
 */
package plugin.message;

/** One message that a device sent; BluetoothPlugin passes its content to the Dart side. */
public class Message {

    private final String content;

    public Message(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
