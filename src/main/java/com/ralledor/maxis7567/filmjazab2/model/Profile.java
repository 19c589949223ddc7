/*
 * Holds the user profile read by Gson: names, contact details, avatar, subscription expiry, days
 * left and a VIP flag. The name, contact and avatar fields have setters, so an edited copy can be
 * built on the client, while expiry, days left and VIP are read-only.
 */
package com.ralledor.maxis7567.filmjazab2.model;

/**
 * Gson-mapped user profile. expire_date is null without a subscription or "unlimited";
 * remaining_days is -1 when unknown and -2 when unlimited.
 */
public class Profile {
    private String username;
    private String first_name;
    private String last_name;
    private String display_name;
    private String email;
    private String phone;
    private String avatar_url;
    private String expire_date;
    /**
     * An int, so a missing key reads as 0, which is neither of the special values -1 or -2.
     */
    private int remaining_days;
    private boolean is_vip;

    public String getUsername() {
        return username;
    }

    /**
     * Getter names here and in getRemainigDaysOfLicence differ from the JSON keys; the fields keep
     * the key spelling so Gson can fill them.
     */
    public String getfName() {
        return first_name;
    }

    public void setfName(String first_name) {
        this.first_name = first_name;
    }

    public String getlName() {
        return last_name;
    }

    public void setlName(String last_name) {
        this.last_name = last_name;
    }

    public String getDisplayName() {
        return display_name;
    }

    public void setDisplayName(String display_name) {
        this.display_name = display_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatarUrl() {
        return avatar_url;
    }

    public void setAvatarUrl(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getExpireDate() {
        return expire_date;
    }

    public int getRemainigDaysOfLicence() {
        return remaining_days;
    }

    /**
     * Read straight from is_vip and not worked out from expire_date or remaining_days.
     */
    public boolean isVip() {
        return is_vip;
    }
}
