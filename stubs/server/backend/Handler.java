// Part of the stand-in for the company's server and its identity server, which can't be had here.
package backend;

/**
 * One endpoint: computes the answer from the request and the server's state.
 */
@FunctionalInterface
public interface Handler {
    Reply handle(Request request) throws Exception;
}
