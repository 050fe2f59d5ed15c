/*
 * Receives events from a native library loaded with the class, checks that each JSON payload
 * parses as one complete document, then maps the event number to a ConnectionType value and
 * branches on its ordinal.
 */
package br.com.telbetix.leitor_manga.filesystem.smb;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import android.util.Log;

import androidx.annotation.Keep;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import app.metadata.util.ConnectionType;

import java.io.IOException;
import java.io.StringReader;

public class NativeSMB {
    @Keep
    public long dsmFromNative;

    static {
        try {
            // A missing library is swallowed, so loading the class does not fail with
            // UnsatisfiedLinkError.
            System.loadLibrary("open_dsm");
        } catch (UnsatisfiedLinkError ignored) {
        }
    }


    @Override
    public final void finalize() {
        Log.d("NativeSMB", "finalize() called");
    }

    @Keep
    public void onEventFromNative(int event, String json) {
        // The payload is parsed only to check it. Trailing content after a non-null value, or any
        // parse error, becomes a JsonSyntaxException.
        StringReader stringReader = new StringReader(json);
        try {
            JsonReader documentReader = new JsonReader(stringReader);
            JsonElement element = JsonParser.parseReader(documentReader);
            if (!(element instanceof JsonNull) && documentReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonSyntaxException("Did not consume the entire document.");
            }
        } catch (MalformedJsonException e) {
            throw new JsonSyntaxException(e);
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        } catch (IOException e) {
            throw new JsonSyntaxException(e);
        }
        // Resolve the event type from the native code, defaulting to the first one
        int type = 1;
        // Stops at the first candidate whose ordinal equals event; with no match, type stays 1.
        for (int candidate : ConnectionType.values(2)) {
            if (ConnectionType.ordinal(candidate) == event) {
                type = candidate;
                break;
            }
        }
        // For ordinals 0 and 1, throw null raises a NullPointerException; any other ordinal
        // returns normally.
        switch (ConnectionType.ordinal(type)) {
            case 0: {
                throw null;
            }
            case 1: {
                throw null;
            }
        }
    }
}
