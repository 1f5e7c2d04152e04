/*
 * Callbacks from KurtConnection: one for each received text message and one with an error message
 * when receiving stops.
 */
package de.pelravan.net.kurt;

public interface KurtListener {
	public void kurtMessageReceived(String message);
	public void connectionLost(String error);
}
