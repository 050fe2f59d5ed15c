package br.com.telbetix.leitor_manga.filesystem.smb;

import tree.ActionRunnable;
import tree.ParseFailure;
import tree.NullElement;

import android.util.Log;

import androidx.annotation.Keep;

import com.google.android.gms.internal.auth.p_2;

import stream.DocumentException;
import stream.DocumentReader;

import app.metadata.util.ConnectionType;

import java.io.IOException;
import java.io.StringReader;

public class NativeSMB {
    @Keep
    public long dsmFromNative;

    static {
        try {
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
        // parse error, becomes a ParseFailure.
        StringReader stringReader = new StringReader(json);
        try {
            DocumentReader documentReader = new DocumentReader(stringReader);
            ActionRunnable element = p_2.U(documentReader);
            if (!(element instanceof NullElement) && documentReader.peek() != 10) {
                throw new ParseFailure("Did not consume the entire document.");
            }
        } catch (DocumentException e) {
            throw new ParseFailure(e);
        } catch (NumberFormatException e) {
            throw new ParseFailure(e);
        } catch (IOException e) {
            throw new ParseFailure(e);
        }
        // Resolve the event type from the native code, defaulting to the first one
        int type = 1;
        for (int candidate : ConnectionType.values(2)) {
            if (ConnectionType.ordinal(candidate) == event) {
                type = candidate;
                break;
            }
        }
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
