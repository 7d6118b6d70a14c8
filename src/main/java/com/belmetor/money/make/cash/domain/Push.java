/*
 * Holds the settings of one push notification as plain mutable properties. These include titles,
 * body, icon references, ticker, ongoing and cancelable flags, collapsed and expanded title and
 * message variants, summary and content info, an image, an action link with text and extras, a
 * creation time, priority and visibility. Every string starts empty rather than null, so an unset
 * property reads as "". Nothing here validates values: each setter stores what it receives,
 * including null, which then replaces the empty default.
 */
package com.belmetor.money.make.cash.domain;

import com.belmetor.money.make.cash.R;

@SuppressWarnings("unused")
public class Push {
    private String notif_title = "";
    private String body = "";
    private String notif_icon = "";
    private int id = 0;
    private String ticker = "";
    /**
     * Defaults are not ongoing and cancelable, so a fresh instance asks for neither behavior until
     * the setters change it.
     */
    private boolean isOnGoing = false;
    private boolean isCancelable = true;
    /**
     * Title and message each come in an unexpanded and an expanded form, kept as separate fields
     * with separate accessors. When one form is empty, nothing here falls back to the other.
     */
    private String data_title_unexpanded = "";
    private String data_title_expanded = "";
    private String message_unexpanded = "";
    private String message_expanded = "";
    private String content_info = "";
    private String summary_text = "";
    /**
     * An int resource id that defaults to the launcher mipmap, unlike the two large-icon fields,
     * which are strings.
     */
    private int small_icon = R.mipmap.ic_launcher;
    private String large_icon_unexpanded = "";
    private String large_icon_expanded = "";
    private String image = "";
    private String action_link = "";
    private String action_text = "";
    private String action_extras = "";
    private String created_at = "";
    /**
     * Plain ints defaulting to 0 and 1. No range is checked here, and any int is stored as given.
     */
    private int priority = 0;
    private int visibility = 1;

    /**
     * Calls Object's constructor, so a new instance holds exactly the field defaults above.
     */
    public Push() {
        super();
    }

    public String getNotifTitle() {
        return this.notif_title;
    }

    /**
     * Sets notif_title, which is separate from the two data_title fields; setting one does not
     * change the others.
     */
    public void setNotifTitle(String title) {
        this.notif_title = title;
    }

    public String getBody() {
        return this.body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getNotifIcon() {
        return this.notif_icon;
    }

    public void setNotifIcon(String notif_icon) {
        this.notif_icon = notif_icon;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTicker() {
        return this.ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public boolean isOnGoing() {
        return isOnGoing;
    }

    public void setOnGoing(boolean onGoing) {
        isOnGoing = onGoing;
    }

    public boolean isCancelable() {
        return isCancelable;
    }

    public void setCancelable(boolean cancelable) {
        isCancelable = cancelable;
    }

    public String getDataTitleUnexpanded() {
        return data_title_unexpanded;
    }

    public void setDataTitleUnexpanded(String data_title_unexpanded) {
        this.data_title_unexpanded = data_title_unexpanded;
    }

    public String getDataTitleExpanded() {
        return data_title_expanded;
    }

    public void setDataTitleExpanded(String data_title_expanded) {
        this.data_title_expanded = data_title_expanded;
    }

    public String getSummaryText() {
        return summary_text;
    }

    public void setSummaryText(String summary_text) {
        this.summary_text = summary_text;
    }

    public String getContentInfo() {
        return content_info;
    }

    public void setContentInfo(String content_info) {
        this.content_info = content_info;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getActionLink() {
        return this.action_link;
    }

    public void setActionLink(String action_link) {
        this.action_link = action_link;
    }

    public String getActionText() {
        return this.action_text;
    }

    public void setActionText(String action_text) {
        this.action_text = action_text;
    }

    public String getActionExtras() {
        return this.action_extras;
    }

    /**
     * Stores the extras as one string, with no parsing or splitting here.
     */
    public void setActionExtras(String action_extra) {
        this.action_extras = action_extra;
    }

    /**
     * Reads created_at. The accessor pair is named timestamp although the field and toString use
     * created_at.
     */
    public String getTimestamp() {
        return this.created_at;
    }

    public void setTimestamp(String timestamp) {
        this.created_at = timestamp;
    }

    public String getMessageUnexpanded() {
        return message_unexpanded;
    }

    public void setMessageUnexpanded(String message_unexpanded) {
        this.message_unexpanded = message_unexpanded;
    }

    public String getMessageExpanded() {
        return message_expanded;
    }

    public void setMessageExpanded(String message_expanded) {
        this.message_expanded = message_expanded;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public int getSmallIcon() {
        return small_icon;
    }

    /**
     * Takes an int resource id; any value, including zero, replaces the launcher-mipmap default.
     */
    public void setSmallIcon(int small_icon) {
        this.small_icon = small_icon;
    }

    public String getLargeIconExpanded() {
        return large_icon_expanded;
    }

    public void setLargeIconExpanded(String large_icon_expanded) {
        this.large_icon_expanded = large_icon_expanded;
    }

    public String getLargeIconUnexpanded() {
        return large_icon_unexpanded;
    }

    public void setLargeIconUnexpanded(String large_icon_unexpanded) {
        this.large_icon_unexpanded = large_icon_unexpanded;
    }

    /**
     * Prints every property, including the created_at value behind the timestamp accessors, in the
     * order the fields are declared.
     */
    @Override
    public String toString() {
        return "Push{" +
                "notif_title='" + notif_title + '\'' +
                ", body='" + body + '\'' +
                ", notif_icon='" + notif_icon + '\'' +
                ", id=" + id +
                ", ticker='" + ticker + '\'' +
                ", isOnGoing=" + isOnGoing +
                ", isCancelable=" + isCancelable +
                ", data_title_unexpanded='" + data_title_unexpanded + '\'' +
                ", data_title_expanded='" + data_title_expanded + '\'' +
                ", message_unexpanded='" + message_unexpanded + '\'' +
                ", message_expanded='" + message_expanded + '\'' +
                ", content_info='" + content_info + '\'' +
                ", summary_text='" + summary_text + '\'' +
                ", small_icon=" + small_icon +
                ", large_icon_unexpanded='" + large_icon_unexpanded + '\'' +
                ", large_icon_expanded='" + large_icon_expanded + '\'' +
                ", image='" + image + '\'' +
                ", action_link='" + action_link + '\'' +
                ", action_text='" + action_text + '\'' +
                ", action_extras='" + action_extras + '\'' +
                ", created_at='" + created_at + '\'' +
                ", priority=" + priority +
                ", visibility=" + visibility +
                '}';
    }
}
