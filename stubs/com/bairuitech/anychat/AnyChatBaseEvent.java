/*
 * Stand-in for the AnyChat Core SDK (video chat over a native library, not served): the listener for
 * connection, login and room events; it declares the two that DoubleVideoController handles, which the
 * stand-in SDK sends on the main thread: Login answers a login, EnterRoom the room entered.
 */
package com.bairuitech.anychat;

public interface AnyChatBaseEvent {
    void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode);

    void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode);
}
