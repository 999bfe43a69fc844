package app.net;

/**
 * Handle of a request that has been handed to the network: returned by the async call methods.
 */
public interface HttpCall {
}
