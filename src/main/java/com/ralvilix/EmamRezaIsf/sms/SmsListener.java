/*
 * Callback contract that hands a received SMS's text to a listener.
 */
package com.ralvilix.EmamRezaIsf.sms;

public interface SmsListener {
    public void messageReceived(String messageText);
}
