/*
 * Stand-in for the AnyChat Core SDK (video chat over a native library, not served): the listener for
 * microphone/camera state changes, with the SDK's methods. The stand-in SDK sends none of them.
 */
package com.bairuitech.anychat;

public interface AnyChatStateChgEvent {
    void OnAnyChatMicStateChgMessage(int dwUserId, boolean bOpenMic);

    void OnAnyChatCameraStateChgMessage(int dwUserId, int dwState);

    void OnAnyChatChatModeChgMessage(int dwUserId, boolean bPublicChat);

    void OnAnyChatActiveStateChgMessage(int dwUserId, int dwState);

    void OnAnyChatP2PConnectStateMessage(int dwUserId, int dwState);
}
