/*
 * An IOException subclass built from a message string alone.
 */
package app.json.stream;

import java.io.IOException;

public final class ParseIOException extends IOException{

    public ParseIOException(String message){
        super(message);
    }
}
