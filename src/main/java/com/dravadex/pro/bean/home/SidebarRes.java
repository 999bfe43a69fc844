/*
 * Kept bean of sidebar counters, with nine sections such as surprise drops, social feeds and
 * comments, notifications, announcements, rewards and three tournament states. Each section is its
 * own nested type holding a number and a currentID; the social comments section also has a string
 * nextUnreadID. Every field is named exactly like its type, and in Java a simple name that could
 * mean either a variable or a type is read as the variable, so inside this class a bare
 * SurpriseDrop in an expression refers to the field.
 */
package com.dravadex.pro.bean.home;

import androidx.annotation.Keep;

@Keep
public class SidebarRes {

    public SurpriseDrop SurpriseDrop;
    public SocialExclusiveFeeds SocialExclusiveFeeds;
    public SocialExclusiveComments SocialExclusiveComments;
    public Notifications Notifications;
    public Announcements Announcements;
    public Rewards Rewards;
    public TournamentsLive TournamentsLive;
    public TournamentsJoined TournamentsJoined;
    public TournamentsUpcoming TournamentsUpcoming;

    @Keep
    public static class SurpriseDrop {
        public int number;
        public int currentID;
    }

    @Keep
    public static class SocialExclusiveFeeds {
        public int number;
        public int currentID;
    }

    @Keep
    public static class SocialExclusiveComments {
        /**
         * Only this section has a next-unread id, and it is a string while currentID is an int.
         */
        public String nextUnreadID;
        public int number;
        public int currentID;
    }

    @Keep
    public static class Notifications {
        public int number;
        public int currentID;
    }

    @Keep
    public static class Announcements {
        public int number;
        public int currentID;
    }

    @Keep
    public static class Rewards {
        public int number;
        public int currentID;
    }

    @Keep
    public static class TournamentsLive {
        public int number;
        public int currentID;
    }

    @Keep
    public static class TournamentsJoined {
        public int number;
        public int currentID;
    }

    @Keep
    public static class TournamentsUpcoming {
        public int number;
        public int currentID;
    }
}
