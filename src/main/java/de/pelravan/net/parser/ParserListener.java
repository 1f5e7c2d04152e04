package de.pelravan.net.parser;

/**
 * Listener Interface for datagram packets parsed by some DatagramParsers.
 * Parser call {@link #dataReceived(byte[] , int , int)} to signalize that new
 * data has been received.
 * 
 *
 */
public interface ParserListener {

    /**
     * New data received.
     * Let all listeners know that new data was received and provide the
     * data received.
     * @param p_data buffer holding the received data
     * @param p_offset start of the received data in the buffer
     * @param p_length length of the received data
     */
    void dataReceived(final byte[] p_data, final int p_offset, final int p_length);


}
