/*
 * Declares one method for reporting an analytics event as category, action and label strings.
 */
package com.belmetor.money.make.cash.analytic;

public interface IAnalyticsTracker {

    void sendEvent(String category, String action, String label);
}
