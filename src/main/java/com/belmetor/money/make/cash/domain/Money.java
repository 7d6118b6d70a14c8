/*
 * Adds a date-time string to BaseDomain's name, image URL and payment. No accessor exposes it, so
 * only toString shows it.
 */
package com.belmetor.money.make.cash.domain;

public class Money extends BaseDomain {

    String dateTime;

    public Money(String name, String imageUrl, double payment, String dateTime) {
        super(name, imageUrl, payment);

        this.dateTime = dateTime;
    }

    @Override
    public String toString() {
        return "Money{" + super.toString() +
                "dateTime='" + dateTime + '\'' +
                '}';
    }
}
