/*
 * Stand-in for the AnyChat Core SDK (video chat over a native library, not served): the listener for
 * text messages, with the SDK's method. The stand-in SDK sends none.
 */
package com.bairuitech.anychat;

public interface AnyChatTextMsgEvent {
    void OnAnyChatTextMessage(int dwFromUserid, int dwToUserid, boolean bSecret, String message);
}
