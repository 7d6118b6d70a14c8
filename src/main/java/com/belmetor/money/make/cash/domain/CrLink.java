/*
 * Pairs a link string with a numeric last_cr value. The url accessors read and write the field
 * named link, and both values can be changed after construction.
 */
package com.belmetor.money.make.cash.domain;

public class CrLink {

    String link;
    double last_cr;

    public CrLink(String url, double last_cr) {
        this.link = url;
        this.last_cr = last_cr;
    }

    @Override
    public String toString() {
        return "CrLink{" +
                "url='" + link + '\'' +
                "last_cr='" + last_cr + '\'' +
                '}';
    }

    public String getUrl() {
        return link;
    }
    public void setUrl(String url) {
        this.link = url;
    }
    public double getLastCr() {
        return last_cr;
    }
    public void setLastCr(double lastCr) {
        this.last_cr = lastCr;
    }
}
