package com.dalnetix.cinclient.socket;

/**
 * Connection state of a CinSocket, reported to its owner.
 */
public interface ICinSocketCallback
{
    void onconnected();

    void connectFailed();

    void disconnected();

    void onSendBack(int numberOfBytes);

    void onRecvBack(int numberOfBytes);
}
