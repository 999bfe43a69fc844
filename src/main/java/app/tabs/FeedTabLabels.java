/*
 * Holds feed tab label strings in non-final public static fields.
 */
package app.tabs;

public class FeedTabLabels
{
	/**
	 * A single comma-separated string. Labels with spaces, such as "VIP Program", do not appear in
	 * it.
	 */
	public static String ALL_TAB_NAMES = "Rewards,SurpriseDrop,Announcements,Notifications,TournamentsUpcoming,TournamentsJoined,TournamentsLive,SocialExclusiveFeeds,SocialExclusiveComments,NotificationsSocial,NotificationsTrading,NotificationsTournaments,NotificationsUser,NotificationsMarketing";

	public static String ANNOUNCEMENTS = "Announcements";
	public static String NOTIFICATIONS = "Notifications";

	public static String VIP_PROGRAM = "VIP Program";
	public static String REWARDS = "Rewards";
	public static String TOURNAMENTS = "Tournaments";
	public static String EXCLUSIVE_CONTENT = "Exclusive Content";
	public static String MY_POSTS = "My Posts";

}
