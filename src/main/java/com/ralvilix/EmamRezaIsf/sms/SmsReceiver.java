/*
 * Receives SMS_RECEIVED broadcasts and hands the text of each message in them to the listener
 * bound with bindListener.
 */
package com.ralvilix.EmamRezaIsf.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver {
    private static SmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (mListener == null || messages == null) {
            return;
        }
        for (SmsMessage message : messages) {
            mListener.messageReceived(message.getMessageBody());
        }
    }

    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }
}
