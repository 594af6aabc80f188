/*
 * Gson fills these public fields from the AddToken response body.
 */
package com.ralvilix.EmamRezaIsf;

public class mainResualt {
    public int MessageType;
    public String Message;
}
