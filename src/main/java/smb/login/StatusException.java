/*
 * Exception carrying an int status code whose message ErrorMapper looks up on each getMessage
 * call.
 */
package smb.login;

import app.util.ErrorMapper;

public final class StatusException extends Exception {
    public final int code;

    public StatusException(int code) {
        this.code = code;
    }

    @Override
    public final String getMessage() {
        return ErrorMapper.toMessage(this.code);
    }
}
