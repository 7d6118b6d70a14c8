/*
 * Callbacks for when the network connection comes back or is lost.
 */
package com.belmetor.money.make.cash.listener;

public interface IConnectivityChangeEventListener {

    void onConnected();

    void onDisconnected();
}
