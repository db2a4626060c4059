/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * An error reply thrown from a handler.
 */
package server;

/**
 * Thrown by a handler to answer with an HTTP error: {@code throw new HttpError(404, "No such user")}.
 * The message becomes the plain-text body of the reply.
 */
public class HttpError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public final int status;

    public HttpError(int status, String message) {
        super(message);
        this.status = status;
    }
}
