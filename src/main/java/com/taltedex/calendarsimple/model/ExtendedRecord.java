package com.taltedex.calendarsimple.model;

import android.content.Intent;

/**
 * A record with many independent contact and display fields. Each setter stores its value
 * unchanged, with no validation or normalization.
 */
public class ExtendedRecord extends Record {

    /**
     * These start at 0, and nothing limits their range or ties one to another.
     */
    int priority, count, level;

    /**
     * All of these start null. url and website are separate fields, so setting one leaves the
     * other as it was.
     */
    String phone, email, address, caption, footer, note, status, header, label, nickname, website, url, color, description, tag;

    /**
     * The intent is held by reference, so changes the caller makes later show through getIntent.
     */
    Intent intent;

    /**
     * Both start false and are set independently. pinned does not imply visible.
     */
    boolean visible, pinned;

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getUrl() {
        return url;
    }

    public int getPriority() {
        return priority;
    }

    public String getTag() {
        return tag;
    }

    public String getDescription() {
        return description;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getLevel() {
        return level;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCaption() {
        return caption;
    }

    public String getEmail() {
        return email;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getPhone() {
        return phone;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public String getWebsite() {
        return website;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getFooter() {
        return footer;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getHeader() {
        return header;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNickname() {
        return nickname;
    }

    public String getColor() {
        return color;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStatus() {
        return status;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getAddress() {
        return address;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getNote() {
        return note;
    }
}
