/*
 * Checked exception for a non-200 response. Its message is "HTTP error <code>", followed by " –
 * <body>" only when the body is non-empty, e.g. "HTTP error 503 – busy".
 */
package net.zendezo;

public final class HttpStatusException extends Exception {
    public final String responseBody;
    public final int statusCode;

    public HttpStatusException(int statusCode, String responseBody) {
        super(new StringBuilder("HTTP error ").append(statusCode).append(responseBody.isEmpty() ? "" : " – ".concat(responseBody)).toString());
        this.statusCode = statusCode;
        this.responseBody = responseBody;
    }
}
