/*
 * Stand-in for the AnyChat Core SDK (video chat over a native library, not served): the listener for
 * text messages. It declares no methods: the only implementer, DoubleVideoController,
 * handles none of them, and the stand-in SDK sends no events.
 */
package com.bairuitech.anychat;

public interface AnyChatTextMsgEvent {
}
