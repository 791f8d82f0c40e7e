/*
 * Stand-in for the AnyChat Core SDK (video chat over a native library, not served): the listener for
 * connection, login and room events, with the SDK's methods. The stand-in SDK sends them on the main
 * thread: Connect answers a connection, Login a login, EnterRoom the room entered and its one user.
 */
package com.bairuitech.anychat;

public interface AnyChatBaseEvent {
    void OnAnyChatConnectMessage(boolean bSuccess);

    void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode);

    void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode);

    void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId);

    void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter);

    void OnAnyChatLinkCloseMessage(int dwErrorCode);
}
