/*
 * Serves the app's social endpoints from memory. register first seeds two starting creators, each
 * with a channel and posts, then maps each method and path to a handler. Every handler reads and
 * changes one Social object held in State, and fails with the social error codes whose texts the
 * static block adds to StubServer.ERROR_TEXTS. Posts and comments are looked up by id, and deleted
 * ones count as absent; channels are found by scanning every profile. A paid subscription charges
 * the subscriber's spot wallet through WalletRoutes and adds to the channel's locked income, while
 * renewals and the creator's payout are caught up only when a subscription or settlement route
 * runs. Live positions and featured trades are read from ContractRoutes on each request, so a
 * closed position drops off the profile, whereas a post's showcase keeps the order record copied
 * when it was posted.
 */
package stub;

import static stub.StubServer.obj;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import okhttp3.MultipartReader;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * The preset avatars, media uploads and the social service: posts, reactions, comments and replies, follows, creators and their channels,
 * paid channel subscriptions with their settlement, moderation (moderators, mutes, blocks,
 * warnings, reports) and what a profile shows (live positions, featured trades, favourites), from
 * the user's trading records that ContractRoutes and SpotRoutes keep.
 */
public final class SocialRoutes implements StubServer.Routes {

    static final String UM = "/service-user-manage";
    static final String SF = "/service-social-feed";
    static final String SM = "/service-social-manager";
    static final String MEDIA = "/service-content/media";
    static final long DAY = 86_400_000L;

    /**
     * Error codes of the social service, those of the app's own table (ErrorCodes), so that the app
     * shows its own text for each; 510003 (an application under review) and 510004 (approved, no
     * channel yet) also steer the creator tab.
     */
    public static final int CHANNEL_NOT_FOUND = 510000;
    public static final int NO_PERMISSION = 510001;
    public static final int NOT_FOUND = 510002;
    public static final int APPLICATION_PENDING = 510003;
    public static final int NO_CHANNEL_YET = 510004;
    public static final int USER_NOT_FOUND = 510007;
    public static final int BLOCKED = 510010;
    public static final int MUTED = 510011;
    public static final int ALREADY_APPROVED = 510012;
    public static final int NOT_SUBSCRIBED = 510013;
    public static final int TOO_LONG = 510019;
    public static final int CHANNEL_NAME_TAKEN = 510020;
    public static final int MODERATOR_NOT_FOUND = 510021;
    public static final int COMMENT_NOT_FOUND = 510022;
    public static final int FEED_NOT_FOUND = 510023;
    public static final int PAYOUT_DATE_INVALID = 510027;
    public static final int CHANNEL_SETTINGS_MISSING = 510031;
    public static final int TERMS_CHANGED = 510032;
    public static final int UNSUPPORTED_TYPE = 510033;
    public static final int RENEWAL_OFF = 510036;
    public static final int REPEATED = 510039;

    static {
        Object[][] texts = {{CHANNEL_NOT_FOUND, "Channel not found."}, {NO_PERMISSION, "You do not have permission to perform this action."},
                {NOT_FOUND, "The requested record could not be found."}, {APPLICATION_PENDING, "A record with the same information already exists."},
                {NO_CHANNEL_YET, "Creator already exists"}, {USER_NOT_FOUND, "User not found."}, {BLOCKED, "This user has been blocked."},
                {MUTED, "This user has been muted."}, {ALREADY_APPROVED, "Your application has already been approved."},
                {NOT_SUBSCRIBED, "You are not a member of this channel."}, {TOO_LONG, "Your input is too long. Max allowed: {maxChannelName} characters."},
                {CHANNEL_NAME_TAKEN, "A channel with that name already exists."}, {MODERATOR_NOT_FOUND, "Moderator not found."},
                {COMMENT_NOT_FOUND, "Comment not found."}, {FEED_NOT_FOUND, "Feed not found."}, {PAYOUT_DATE_INVALID, "The payout date is invalid."},
                {CHANNEL_SETTINGS_MISSING, "Channel settings are missing or invalid."}, {TERMS_CHANGED, "Channel settings have been changed."},
                {UNSUPPORTED_TYPE, "Unsupported subscription type."}, {RENEWAL_OFF, "Auto-renewal is not enabled for this subscription."},
                {REPEATED, "This operation cannot be repeated."}};
        for (Object[] t : texts) {
            StubServer.ERROR_TEXTS.put((Integer) t[0], (String) t[1]);
        }
    }

    /** The reactions a post or comment takes (EmojiUtils.getReactionNames). */
    static final List<String> REACTIONS = Arrays.asList("ThumbsUp", "HundredPoints", "Smile", "OpenMouth", "Cry", "Yum", "Ok", "Rocket", "Heart");
    static final List<String> REPORT_REASONS = Arrays.asList("PornographySexually", "HateGraphic", "Other");
    static final List<String> INTERVALS = Arrays.asList("PerMonth", "PerQuarter", "PerYear", "Forever");
    /** The preset avatars a user may pick (paths on the image host). */
    static final List<String> AVATARS = Arrays.asList("avatar/a1.png", "avatar/a2.png", "avatar/a3.png", "avatar/a4.png",
            "avatar/a5.png", "avatar/a6.png", "avatar/a7.png", "avatar/a8.png");
    /** The CMS's articles: category id, site, category title, title, summary, slug. */
    static final String[][] ARTICLES = {
            {"65211f8d27573664c4e0f669", "Support", "FAQ", "How do I verify my identity?", "Open Settings, then Verification, and follow the steps.", "faq-verify-identity"},
            {"65211f8d27573664c4e0f669", "Support", "FAQ", "How do I deposit crypto?", "Choose the coin and network in Deposit and send to the shown address.", "faq-deposit"},
            {"65211f8d27573664c4e0f669", "Support", "FAQ", "Why is my withdrawal pending?", "Withdrawals wait for security review and network confirmations.", "faq-withdrawal-pending"},
            {"65211f8d27573664c4e0f669", "Support", "FAQ", "How are trading fees charged?", "Fees follow your VIP level and are taken from the received asset.", "faq-fees"},
            {"65211fa027573664c4e0f672", "Support", "Academy", "What is a perpetual contract?", "A futures contract without expiry, kept near spot by funding.", "academy-perpetuals"},
            {"65211fa027573664c4e0f672", "Support", "Academy", "Reading an order book", "Bids, asks and the spread, explained.", "academy-order-book"},
            {"65253d9ff90955b877ab150a", "Blog", "Featured", "Trading competitions are back", "Join the season and climb the leaderboard.", "blog-competitions"},
            {"6524234b0c95ee55a284e8cf", "Blog", "Crypto", "Bitcoin halving, in short", "What changes for miners and holders.", "blog-halving"},
            {"652423600c95ee55a284e8d2", "Blog", "Latest", "New spot pairs listed", "Three new pairs are open for trading.", "blog-new-pairs"},
            {"652423600c95ee55a284e8d2", "Blog", "Latest", "Weekly market recap", "What moved the market this week.", "blog-weekly-recap"},
    };

    /** The part of each subscription payment the platform keeps when a creator is paid out. */
    static final double PLATFORM_FEE = 0.1;

    // ---- state ---------------------------------------------------------------------------------

    /**
     * A user of the social service: an account (whose nickname and avatar are the account's
     * profile, AccountRoutes), or a creator the server starts with.
     */
    public static final class Profile {
        public final int userId;
        /** The account's profile; null for a creator the server starts with. */
        public final AccountRoutes.Profile account;
        final String nickName;
        public String selfIntroduction = "";
        public String displayPnl = "Y";
        /** The creator application: null (none), "Pending" or "Approved". */
        public String creatorStatus;
        public String creatorName = "";
        public String creatorExtra = "";
        public Channel channel;
        public final LinkedHashSet<String> favourites = new LinkedHashSet<>();
        /** Live positions shown on the profile ({positionID, symbol, top}), in order. */
        public final List<JSONObject> livePositions = new ArrayList<>();
        /** Featured closed trades ({orderId, displayPnlType}). */
        public final List<JSONObject> trades = new ArrayList<>();

        Profile(int userId, AccountRoutes.Profile account, String nickName) {
            this.userId = userId;
            this.account = account;
            this.nickName = nickName;
        }

        public String nick() {
            return account != null ? account.nickName : nickName;
        }

        public String avatar() {
            return account != null ? account.avatar : "";
        }
    }

    /** A creator's channel: its terms, settings, members' moderation and earnings. */
    public static final class Channel {
        public final String id;
        public final int ownerId;
        public String name;
        public String url;
        public final long createTime;
        /** The join terms; subscribeType stays null until the creator sets them. */
        public String subscribeType;
        public double amount;
        public String paymentInterval = "Forever";
        public int paidOutDate = 1;
        public String livePosition = "Disable";
        public String featuredTrade = "Disable";
        public String autoAffAccess = "N";
        /** Moderator user id to the time they were made one. */
        public final Map<Integer, Long> moderators = new LinkedHashMap<>();
        /** Muted user id to {mutedDate, mutedEndDate, muteMessage}. */
        public final Map<Integer, JSONObject> mutes = new LinkedHashMap<>();
        /** Blocked user id to {blockId, blockedDate}. */
        public final Map<Integer, JSONObject> blocks = new LinkedHashMap<>();
        /** How often each user was blocked here. */
        public final Map<Integer, Integer> blockedTimes = new HashMap<>();
        public final List<JSONObject> warnings = new ArrayList<>();
        /** Subscription income (USD) not yet paid out, and the payments it holds. */
        public double locked;
        public int lockedPayments;
        public long nextSettleDate;
        public String lastSettleAmount = "0";
        public final List<JSONObject> settlements = new ArrayList<>();

        Channel(String id, int ownerId, String name, String url, long createTime) {
            this.id = id;
            this.ownerId = ownerId;
            this.name = name;
            this.url = url;
            this.createTime = createTime;
        }
    }

    /** One user's subscription to a channel. */
    public static final class Subscription {
        public final String channelId;
        public final int userId;
        public String subscribeType;
        public String paymentInterval;
        public double amount;
        public String settleCurrency = "";
        public long createTime;
        public long subscribeEndDate;
        public long nextChargeDate;
        public long pauseEndDate;
        public boolean autoRenewal;
        public boolean pauseAutoRenewal;
        public boolean pauseContent;

        Subscription(String channelId, int userId) {
            this.channelId = channelId;
            this.userId = userId;
        }

        /** Lifetime subscriptions have no end date. */
        public boolean active(long now) {
            return subscribeEndDate == 0 || subscribeEndDate > now;
        }
    }

    /** A post. */
    public static final class Feed {
        public final long id;
        public final int authorId;
        public final String channelId;
        public final String text;
        public final JSONArray imgs;
        public final JSONArray vids;
        public final JSONArray showcases;
        public final long createdDate;
        public final long publishTime;
        public boolean pinned;
        public boolean deleted;
        /** Reaction code to the users who gave it. */
        public final Map<String, Set<Integer>> likes = new LinkedHashMap<>();

        Feed(long id, int authorId, String channelId, String text, JSONArray imgs, JSONArray vids, JSONArray showcases,
             long createdDate, long publishTime) {
            this.id = id;
            this.authorId = authorId;
            this.channelId = channelId;
            this.text = text;
            this.imgs = imgs;
            this.vids = vids;
            this.showcases = showcases;
            this.createdDate = createdDate;
            this.publishTime = publishTime;
        }

        /** Visible to others once its publish time has come. */
        boolean published(long now) {
            return publishTime <= now;
        }
    }

    /** A comment, or a reply (parentId names the comment replied to, grandId the thread's first). */
    public static final class Comment {
        public final long id;
        public final long feedId;
        public final int authorId;
        public final String text;
        public final long parentId;
        public final long grandId;
        public final long createdDate;
        public boolean deleted;
        public final Map<String, Set<Integer>> likes = new LinkedHashMap<>();

        Comment(long id, long feedId, int authorId, String text, long parentId, long grandId, long createdDate) {
            this.id = id;
            this.feedId = feedId;
            this.authorId = authorId;
            this.text = text;
            this.parentId = parentId;
            this.grandId = grandId;
            this.createdDate = createdDate;
        }
    }

    /** An uploaded image or a video stream. */
    public static final class Media {
        public final String id;
        public final int ownerId;
        public final String kind;
        public String contentType = "application/octet-stream";
        public byte[] bytes = new byte[0];
        public long length;
        public long offset;
        public boolean uploaded;
        public String duration = "";

        Media(String id, int ownerId, String kind) {
            this.id = id;
            this.ownerId = ownerId;
            this.kind = kind;
        }
    }

    /** Everything the social service holds. */
    public static final class Social {
        private final State state;
        public final Map<Integer, Profile> profiles = new LinkedHashMap<>();
        /** User id to the ids of those who follow them. */
        public final Map<Integer, Set<Integer>> followers = new HashMap<>();
        public final Map<String, Subscription> subscriptions = new LinkedHashMap<>();
        public final List<Feed> feeds = new ArrayList<>();
        public final List<Comment> comments = new ArrayList<>();
        public final Map<String, Media> media = new HashMap<>();
        public final List<JSONObject> reports = new ArrayList<>();
        long nextFeedId = 1001;
        long nextCommentId = 5001;
        int nextChannelId = 7001;
        int nextMediaId = 1;
        int nextSeedUser = 900001;
        long nextRecordId = 1;
        /** When the newest CMS article was published (the others a day apart before it). */
        final long articlesFrom = System.currentTimeMillis() - DAY;

        private Social(State state) {
            this.state = state;
        }

        public static Social of(State state) {
            return state.part(Social.class, () -> new Social(state));
        }

        /** The account's social profile, made on first use. */
        public Profile profile(State.User user) {
            return profiles.computeIfAbsent(user.id, id -> new Profile(id, AccountRoutes.of(state).profile(user), null));
        }

        /** The user of that nickname (ignoring case): an account first, else a starting creator; or null. */
        public Profile byNick(String nickName) {
            if (nickName == null) {
                return null;
            }
            for (State.User user : state.users.values()) {
                if (AccountRoutes.of(state).profile(user).nickName.equalsIgnoreCase(nickName.trim())) {
                    return profile(user);
                }
            }
            for (Profile p : profiles.values()) {
                if (p.account == null && p.nick().equalsIgnoreCase(nickName.trim())) {
                    return p;
                }
            }
            return null;
        }

        public Channel channel(String channelId) {
            for (Profile p : profiles.values()) {
                if (p.channel != null && p.channel.id.equals(channelId)) {
                    return p.channel;
                }
            }
            return null;
        }

        /** Approves the user's creator application (the review that the real service's staff do). */
        public void approve(State.User user) {
            profile(user).creatorStatus = "Approved";
        }

        /** Opens the creator's channel (an approved creator's first step), its URL the name, as the app sends it. */
        public Channel openChannel(State.User user, String name) {
            Profile p = profile(user);
            p.creatorStatus = "Approved";
            if (p.channel == null) {
                p.channel = new Channel(String.valueOf(nextChannelId++), p.userId, name, name, System.currentTimeMillis());
            }
            return p.channel;
        }

        /** A text post of the user, published now. */
        public Feed post(State.User user, String text) {
            Profile p = profile(user);
            long now = System.currentTimeMillis();
            Feed feed = new Feed(nextFeedId++, user.id, p.channel == null ? "" : p.channel.id, text, new JSONArray(),
                    new JSONArray(), new JSONArray(), now, now);
            feeds.add(feed);
            return feed;
        }

        /** A comment of the user on the post. */
        public Comment comment(State.User user, Feed feed, String text) {
            profile(user);
            Comment comment = new Comment(nextCommentId++, feed.id, user.id, text, 0, 0, System.currentTimeMillis());
            comments.add(comment);
            return comment;
        }

        /**
         * Subscribes the user to the channel at its current terms; a paid one takes its first
         * period's price in the settle coin from the user's spot wallet. Subscribers follow the creator.
         */
        public Subscription subscribe(State.User user, Channel channel, String settleCurrency) throws StubServer.ApiException {
            profile(user);
            long now = System.currentTimeMillis();
            Subscription sub = new Subscription(channel.id, user.id);
            sub.subscribeType = channel.subscribeType;
            sub.paymentInterval = channel.paymentInterval;
            sub.amount = channel.amount;
            sub.createTime = now;
            if ("RalviRa".equals(sub.subscribeType)) {
                sub.settleCurrency = settleCurrency;
                pay(state, this, user, channel, sub);
                sub.subscribeEndDate = end(now, sub.paymentInterval);
                sub.autoRenewal = isPeriodic(sub.subscribeType, sub.paymentInterval);
                sub.nextChargeDate = sub.autoRenewal ? sub.subscribeEndDate : 0;
            }
            subscriptions.put(channel.id + "/" + user.id, sub);
            followers.computeIfAbsent(channel.ownerId, k -> new LinkedHashSet<>()).add(user.id);
            return sub;
        }

        Subscription subscription(String channelId, int userId) {
            return subscriptions.get(channelId + "/" + userId);
        }

        boolean moderates(Channel channel, int userId) {
            return channel != null && (channel.ownerId == userId || channel.moderators.containsKey(userId));
        }

        boolean muted(Channel channel, int userId, long now) {
            JSONObject mute = channel == null ? null : channel.mutes.get(userId);
            return mute != null && mute.optLong("mutedEndDate") > now;
        }

        int followerCount(int userId) {
            Set<Integer> set = followers.get(userId);
            return set == null ? 0 : set.size();
        }

        int subscriberCount(Channel channel, long now) {
            int n = 0;
            for (Subscription s : subscriptions.values()) {
                if (channel != null && s.channelId.equals(channel.id) && s.active(now)) {
                    n++;
                }
            }
            return n;
        }

        /** A creator that the server starts with, and its channel and first posts. */
        void seedCreator(String nickName, String intro, String subscribeType, double amount, String interval, String... posts) {
            Profile p = new Profile(nextSeedUser++, null, nickName);
            p.selfIntroduction = intro;
            p.creatorStatus = "Approved";
            long now = System.currentTimeMillis();
            p.channel = new Channel(String.valueOf(nextChannelId++), p.userId, nickName + " Channel", nickName.toLowerCase(Locale.ROOT), now - 90 * DAY);
            p.channel.subscribeType = subscribeType;
            p.channel.amount = amount;
            p.channel.paymentInterval = interval;
            p.channel.livePosition = "Subscription";
            p.channel.featuredTrade = "Subscription";
            profiles.put(p.userId, p);
            for (int i = 0; i < posts.length; i++) {
                long time = now - (posts.length - i) * 6 * 3_600_000L;
                feeds.add(new Feed(nextFeedId++, p.userId, p.channel.id, posts[i], new JSONArray(), new JSONArray(), new JSONArray(), time, time));
            }
        }
    }

    // ---- routes --------------------------------------------------------------------------------

    @Override
    public void register(StubServer server) {
        State state = server.state;
        Social social = Social.of(state);
        social.seedCreator("AlphaTrader", "Swing trades on majors, one idea a day.", "RalviRa", 9.9, "PerMonth",
                "BTC held the weekly support; watching the range top next.",
                "Closed my ETH long at the target. Plan for the week in the channel.");
        social.seedCreator("ChartWatcher", "Charts, levels and nothing else.", "Free", 0, "Forever",
                "SOL is coiling under resistance. Breakout or fade?");

        registerProfile(server, state, social);
        registerMedia(server, state, social);
        registerFeed(server, state, social);
        registerCreators(server, state, social);
        registerModeration(server, state, social);
        registerSubscriptions(server, state, social);
        registerSections(server, state, social);
    }

    // ---- profile ---------------------------------------------------------------

    void registerProfile(StubServer server, State state, Social social) {
        // UserProfileManager.getAvatars: the preset avatars a user may pick.
        server.on("GET", UM + "/profile/avatars", call -> StubServer.rows(new JSONArray(AVATARS)));

        // The CMS (DomainConfig.getArticleFindUrl, a host of its own): the FAQ's and the blog's
        // articles. {filter: {category: [ids], websiteKey?}, websiteKey?, fields, searchText,
        // pageNumber, pageSize}; each row has the asked fields and its category's title. Only the
        // filter's websiteKey narrows the site (fetchArticle sends "Support" at the top level for
        // every read, the blog's too).
        server.on("POST", "/articles/find", call -> {
            JSONObject filter = call.body.optJSONObject("filter");
            JSONArray categories = filter == null ? null : filter.optJSONArray("category");
            String site = filter == null ? "" : filter.optString("websiteKey", "");
            String text = call.param("searchText", "").toLowerCase(Locale.ROOT);
            JSONArray fields = call.body.optJSONArray("fields");
            List<JSONObject> found = new ArrayList<>();
            for (String[] a : ARTICLES) {
                boolean inCategory = categories == null || categories.length() == 0 || categories.toString().contains("\"" + a[0] + "\"");
                if (inCategory && (site.isEmpty() || site.equals(a[1])) && (a[3] + " " + a[4]).toLowerCase(Locale.ROOT).contains(text)) {
                    JSONObject row = obj("locale", "en", "slug", "/" + a[5], "title", a[3], "summary", a[4],
                            "shareImage", "", "coverImage", "", "publishedAt", social.articlesFrom - found.size() * DAY);
                    if (fields != null) {
                        // the asked fields, and the CMS's own publishedAt always (ArticleAdapter shows it)
                        for (String key : new ArrayList<>(toList(row.names()))) {
                            if (!key.equals("publishedAt") && !fields.toString().contains("\"" + key + "\"")) {
                                row.remove(key);
                            }
                        }
                    }
                    StubServer.put(row, "category", obj("title", a[2]));
                    found.add(row);
                }
            }
            return page(call, found);
        });
    }

    static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    // ---- media ---------------------------------------------------------------------------------

    void registerMedia(StubServer server, State state, Social social) {
        // UserProfileManager.uploadImage / SocialManager.uploadImage: an id, and where to send the file.
        server.on("POST", MEDIA + "/upload-image", call -> {
            State.User user = call.requireUser();
            Media m = new Media("img-" + social.nextMediaId++, user.id, call.param("businessType", "SocialFeed"));
            social.media.put(m.id, m);
            return obj("imageId", m.id, "uploadURL", call.base() + MEDIA + "/file/" + m.id);
        });
        // FileUploader.uploadImage: the multipart "file" to the upload address.
        server.on("POST", MEDIA + "/file/*", call -> {
            Media m = social.media.get(call.rest);
            if (m == null || m.uploaded || !"img".equals(m.id.substring(0, 3))) {
                throw error(NOT_FOUND);
            }
            readFile(call, m);
            return obj("imageId", m.id, "size", m.length);
        });
        // The uploaded image itself (the posts' imageUrl).
        server.on("GET", MEDIA + "/file/*", call -> {
            Media m = social.media.get(call.rest);
            if (m == null || !m.uploaded) {
                throw new StubServer.ApiException(NOT_FOUND, "No such file", 404, null);
            }
            return new MockResponse().setHeader("Content-Type", m.contentType).setBody(new Buffer().write(m.bytes));
        });
        server.on("DELETE", MEDIA + "/image", call -> {
            removeMedia(social, call.requireUser(), call.requireParam("imageId"));
            return true;
        });

        // SocialManager.uploadStream: opens a tus upload of Upload-Length bytes.
        server.on("POST", MEDIA + "/tus-upload-stream", call -> {
            State.User user = call.requireUser();
            long length;
            try {
                length = Long.parseLong(String.valueOf(call.header("Upload-Length")));
            } catch (NumberFormatException e) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "Upload-Length is missing");
            }
            int maxMb = config(state, "SOCIAL_FEED_POST").optInt("maxVideoSize", 50);
            if (length <= 0 || length > maxMb * 1024L * 1024L) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "The video must be at most " + maxMb + " MB");
            }
            Media m = new Media("vid-" + social.nextMediaId++, user.id, "Stream");
            m.length = length;
            m.duration = metadata(call.header("Upload-Metadata"), "duration");
            m.contentType = metadata(call.header("Upload-Metadata"), "filetype");
            social.media.put(m.id, m);
            call.setHeader("Location", call.base() + MEDIA + "/tus/" + m.id);
            call.setHeader("Stream-Media-ID", m.id);
            return obj("streamId", m.id);
        });
        // FileUploader.uploadResumable: one chunk at Upload-Offset.
        server.on("PATCH", MEDIA + "/tus/*", call -> {
            Media m = social.media.get(call.rest);
            if (m == null || m.uploaded) {
                return new MockResponse().setResponseCode(404);
            }
            long offset = Long.parseLong(String.valueOf(call.header("Upload-Offset")));
            if (offset != m.offset) {
                return new MockResponse().setResponseCode(409).setHeader("Upload-Offset", m.offset);
            }
            byte[] chunk = call.request.getBody().readByteArray();
            byte[] joined = Arrays.copyOf(m.bytes, m.bytes.length + chunk.length);
            System.arraycopy(chunk, 0, joined, m.bytes.length, chunk.length);
            m.bytes = joined;
            m.offset += chunk.length;
            m.uploaded = m.offset >= m.length;
            return new MockResponse().setResponseCode(204).setHeader("Tus-Resumable", "1.0.0").setHeader("Upload-Offset", m.offset);
        });
        // The uploaded video itself (the posts' streamUrl).
        server.on("GET", MEDIA + "/tus/*", call -> {
            Media m = social.media.get(call.rest);
            if (m == null || !m.uploaded) {
                throw new StubServer.ApiException(NOT_FOUND, "No such stream", 404, null);
            }
            return new MockResponse().setHeader("Content-Type", m.contentType).setBody(new Buffer().write(m.bytes));
        });
        // SocialManager.getMediaStream: the stream is ready once every byte arrived.
        server.on("GET", MEDIA + "/stream", call -> {
            Media m = social.media.get(call.requireParam("streamId"));
            if (m == null) {
                throw error(NOT_FOUND);
            }
            return obj("streamId", m.id, "streamStatus", m.uploaded ? "Success" : "Uploading", "uploadedSize", m.offset,
                    "size", m.length, "duration", m.duration, "streamUrl", call.base() + MEDIA + "/tus/" + m.id,
                    "thumbnailsUrl", "");
        });
        server.on("DELETE", MEDIA + "/stream", call -> {
            removeMedia(social, call.requireUser(), call.requireParam("streamId"));
            return true;
        });
    }

    static void readFile(StubServer.Call call, Media m) throws IOException, StubServer.ApiException {
        String type = String.valueOf(call.header("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            throw new StubServer.ApiException(StubServer.BAD_PARAM, "Send the file as multipart form data");
        }
        try (MultipartReader reader = new MultipartReader(call.request.getBody(), type.substring(b + 9).replace("\"", ""))) {
            for (MultipartReader.Part part = reader.nextPart(); part != null; part = reader.nextPart()) {
                String disposition = String.valueOf(part.headers().get("Content-Disposition"));
                if (disposition.contains("name=\"file\"")) {
                    m.bytes = part.body().readByteArray();
                    String partType = part.headers().get("Content-Type");
                    m.contentType = partType == null ? m.contentType : partType;
                }
            }
        }
        if (m.bytes.length == 0) {
            throw new StubServer.ApiException(StubServer.BAD_PARAM, "No file");
        }
        m.length = m.bytes.length;
        m.uploaded = true;
    }

    static void removeMedia(Social social, State.User user, String id) throws StubServer.ApiException {
        Media m = social.media.get(id);
        if (m == null || m.ownerId != user.id) {
            throw error(NOT_FOUND);
        }
        social.media.remove(id);
    }

    /** One value of a tus Upload-Metadata header ("key base64,key base64"). */
    static String metadata(String header, String key) {
        for (String pair : String.valueOf(header).split(",")) {
            String[] kv = pair.trim().split(" ");
            if (kv.length == 2 && kv[0].equals(key)) {
                return new String(java.util.Base64.getDecoder().decode(kv[1]), java.nio.charset.StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    // ---- posts, reactions, comments ------------------------------------------------------------

    void registerFeed(StubServer server, State state, Social social) {
        // SocialManager.loadFeed: everyone's posts (/all), or one user's (nickName; else the caller's).
        server.on("GET", SF + "/feed/all", call -> feedPage(state, call, social.feeds, null));
        server.on("GET", SF + "/feed", call -> {
            String nick = call.param("nickName", "");
            Profile author = nick.isEmpty() ? social.profile(call.requireUser()) : social.byNick(nick);
            if (author == null) {
                throw error(USER_NOT_FOUND);
            }
            return feedPage(state, call, social.feeds, author);
        });
        // MessageManager.fetchFeedById
        server.on("GET", SF + "/feed/single", call -> {
            Feed feed = feed(social, call.requireParam("feedId"));
            State.User viewer = call.user();
            if (!feed.published(System.currentTimeMillis()) && (viewer == null || viewer.id != feed.authorId)) {
                throw error(FEED_NOT_FOUND);
            }
            return feedJson(state, call, feed, viewer);
        });

        // SocialManager.publishFeed: {publishTime? (a delay), content: {text, imgs?, vids?}, showcases?}
        server.on("POST", SF + "/feed", call -> {
            State.User user = call.requireUser();
            JSONObject limits = config(state, "SOCIAL_FEED_POST");
            JSONObject content = call.body.optJSONObject("content");
            String text = content == null ? "" : content.optString("text", "").trim();
            JSONArray imgs = content == null || content.optJSONArray("imgs") == null ? new JSONArray() : content.optJSONArray("imgs");
            JSONArray vids = content == null || content.optJSONArray("vids") == null ? new JSONArray() : content.optJSONArray("vids");
            JSONArray showcases = call.body.optJSONArray("showcases") == null ? new JSONArray() : call.body.optJSONArray("showcases");
            if (text.isEmpty() && imgs.length() == 0 && vids.length() == 0 && showcases.length() == 0) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "The post is empty");
            }
            if (text.length() > limits.optInt("maxContext", 2000)) {
                throw tooLong(limits.optInt("maxContext", 2000));
            }
            if (imgs.length() > limits.optInt("maxImageSize", 9) || showcases.length() > limits.optInt("maxShowCaseSize", 9)) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "Too many attachments");
            }
            JSONArray images = new JSONArray();
            for (int i = 0; i < imgs.length(); i++) {
                JSONObject img = imgs.optJSONObject(i);
                Media m = img == null ? null : social.media.get(img.optString("imageId"));
                if (m == null || m.ownerId != user.id || !m.uploaded) {
                    throw new StubServer.ApiException(StubServer.BAD_PARAM, "Upload the image first");
                }
                images.put(obj("imageId", m.id, "width", img.optInt("width"), "height", img.optInt("height"),
                        "imageUrl", call.base() + MEDIA + "/file/" + m.id));
            }
            JSONArray videos = new JSONArray();
            for (int i = 0; i < vids.length(); i++) {
                JSONObject vid = vids.optJSONObject(i);
                Media m = vid == null ? null : social.media.get(vid.optString("streamId"));
                if (m == null || m.ownerId != user.id || !m.uploaded) {
                    throw new StubServer.ApiException(StubServer.BAD_PARAM, "Upload the video first");
                }
                videos.put(obj("streamId", m.id, "width", vid.optInt("width"), "height", vid.optInt("height"),
                        "duration", vid.opt("duration"), "streamUrl", call.base() + MEDIA + "/tus/" + m.id, "thumbnailsUrl", ""));
            }
            JSONArray cases = new JSONArray();
            for (int i = 0; i < showcases.length(); i++) {
                JSONObject c = showcases.optJSONObject(i);
                String type = c == null ? "" : c.optString("caseType");
                if (!"Spot".equals(type) && !"Perpetual".equals(type) || c.optString("orderId").isEmpty()) {
                    throw new StubServer.ApiException(StubServer.BAD_PARAM, "A showcase needs a caseType and an orderId");
                }
                JSONObject record = order(state, user, type, c.optString("orderId"));
                if (record == null) {
                    throw new StubServer.ApiException(StubServer.BAD_PARAM, "No such order: " + c.optString("orderId"));
                }
                cases.put(obj("caseType", type, "orderId", c.optString("orderId"), "record", record));
            }
            long now = System.currentTimeMillis();
            // publishTime: how long after now the post goes out (ms); absent, at once.
            long delay = parseLong(call.body.optString("publishTime", ""), 0);
            if (delay < 0) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "publishTime is a delay in milliseconds");
            }
            Profile author = social.profile(user);
            Feed feed = new Feed(social.nextFeedId++, user.id, author.channel == null ? "" : author.channel.id,
                    text, images, videos, cases, now, now + delay);
            social.feeds.add(feed);
            return obj("feedId", feed.id, "publishTime", delay);
        });

        // SocialManager.deleteFeed: the author, or the channel's creator and moderators.
        server.on("DELETE", SF + "/feed", call -> {
            State.User user = call.requireUser();
            Feed feed = feed(social, call.requireParam("feedId"));
            if (feed.authorId != user.id && !social.moderates(social.channel(feed.channelId), user.id)) {
                throw error(NO_PERMISSION);
            }
            feed.deleted = true;
            return obj("feedId", feed.id, "deleted", true);
        });

        // SocialManager.pinFeed(unpin, feedId): one pinned post per author.
        server.on("*", SF + "/feed/pin", call -> {
            State.User user = call.requireUser();
            Feed feed = feed(social, call.requireParam("feedId"));
            if (feed.authorId != user.id) {
                throw error(NO_PERMISSION);
            }
            boolean pin = !"DELETE".equals(call.method);
            if (pin) {
                for (Feed other : social.feeds) {
                    if (other.authorId == user.id) {
                        other.pinned = false;
                    }
                }
            }
            feed.pinned = pin;
            return obj("feedId", feed.id, "pinned", pin);
        });

        // SocialManager.toggleLikes: the caller's whole reaction set on a post.
        server.on("POST", SF + "/likes/toggle-status", call -> {
            State.User user = call.requireUser();
            Feed feed = feed(social, call.requireParam("feedId"));
            mayInteract(social, feed, user);
            JSONArray likes = call.body.optJSONArray("likes");
            for (int i = 0; likes != null && i < likes.length(); i++) {
                JSONObject like = likes.optJSONObject(i);
                String code = like == null ? "" : like.optString("code");
                if (!REACTIONS.contains(code)) {
                    throw new StubServer.ApiException(StubServer.BAD_PARAM, "Unknown reaction: " + code);
                }
                Set<Integer> users = feed.likes.computeIfAbsent(code, k -> new LinkedHashSet<>());
                if ("Like".equals(like.optString("likeStatus"))) {
                    users.add(user.id);
                } else {
                    users.remove(user.id);
                }
            }
            return obj("feedId", feed.id, "likes", likesJson(feed.likes, user));
        });
        // SocialManager.likeComment / unlikeComment (and a post's, by feedId): one reaction.
        server.on("POST", SF + "/likes", call -> react(social, call, true));
        server.on("POST", SF + "/likes/unlike", call -> react(social, call, false));

        // SocialManager.loadComments: a post's comments and replies, oldest first; with commentId,
        // that comment's thread.
        server.on("GET", SF + "/comment", call -> {
            Feed feed = feed(social, call.requireParam("feedId"));
            State.User viewer = call.user();
            long thread = parseLong(call.param("commentId", ""), 0);
            List<Comment> list = new ArrayList<>();
            for (Comment c : social.comments) {
                if (c.feedId == feed.id && !c.deleted && (thread == 0 || c.id == thread || c.grandId == thread || c.parentId == thread)) {
                    list.add(c);
                }
            }
            int size = Math.max(1, Integer.parseInt(call.param("pageSize", "10")));
            int page = Math.max(1, Integer.parseInt(call.param("pageNumber", "1")));
            JSONArray rows = new JSONArray();
            for (int i = (page - 1) * size; i < list.size() && i < page * size; i++) {
                rows.put(commentJson(state, feed, list.get(i), viewer));
            }
            return obj("total", list.size(), "rows", rows);
        });

        // SocialManager.postComment: {content: {text}, feedId, commentId, parentCommentId?, grandCommentId?, parentUserName?}
        server.on("POST", SF + "/comment", call -> {
            State.User user = call.requireUser();
            Feed feed = feed(social, call.requireParam("feedId"));
            mayInteract(social, feed, user);
            Channel channel = social.channel(feed.channelId);
            if (social.muted(channel, user.id, System.currentTimeMillis())) {
                throw error(MUTED);
            }
            JSONObject content = call.body.optJSONObject("content");
            String text = content == null ? "" : content.optString("text", "").trim();
            if (text.isEmpty()) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "The comment is empty");
            }
            int maxComment = config(state, "SOCIAL_FEED_POST").optInt("maxCommentLength", 1000);
            if (text.length() > maxComment) {
                throw tooLong(maxComment);
            }
            long parentId = parseLong(call.param("parentCommentId", ""), 0);
            long grandId = 0;
            if (parentId != 0) {
                Comment parent = comment(social, String.valueOf(parentId));
                if (parent.feedId != feed.id) {
                    throw new StubServer.ApiException(StubServer.BAD_PARAM, "The reply is not on this post");
                }
                grandId = parent.grandId != 0 ? parent.grandId : parent.id;
            }
            long now = System.currentTimeMillis();
            Comment comment = new Comment(social.nextCommentId++, feed.id, user.id, text, parentId, grandId, now);
            social.comments.add(comment);
            State.User author = state.users.get(feed.authorId);
            if (author != null && author.id != user.id) {
                MiscRoutes.notify(state, author, "System", "SocialComment",
                        obj("nickName", social.profile(user).nick(), "feedId", String.valueOf(feed.id)));
            }
            return obj("commentId", comment.id, "feedId", feed.id, "parentCommentId", parentId, "createDate", now);
        });

        // SocialManager.deleteComment: its author, the post's author, or the channel's moderators.
        server.on("DELETE", SF + "/comment", call -> {
            State.User user = call.requireUser();
            Comment comment = comment(social, call.requireParam("commentId"));
            Feed feed = feed(social, String.valueOf(comment.feedId));
            if (comment.authorId != user.id && feed.authorId != user.id && !social.moderates(social.channel(feed.channelId), user.id)) {
                throw error(NO_PERMISSION);
            }
            comment.deleted = true;
            return obj("commentId", comment.id, "deleted", true);
        });

        // SocialManager.followUser: {nickName, follow}; answers the follower count after it.
        server.on("POST", SF + "/follow", call -> {
            State.User user = call.requireUser();
            Profile self = social.profile(user);
            Profile target = social.byNick(call.requireParam("nickName"));
            if (target == null) {
                throw error(USER_NOT_FOUND);
            }
            if (target == self) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "You cannot follow yourself");
            }
            Set<Integer> set = social.followers.computeIfAbsent(target.userId, k -> new LinkedHashSet<>());
            boolean follow = Boolean.parseBoolean(call.requireParam("follow"));
            if (follow && set.add(user.id) && state.users.containsKey(target.userId)) {
                MiscRoutes.notify(state, state.users.get(target.userId), "System", "SocialNewFollower",
                        obj("nickName", self.nick(), "creatorName", self.nick()));
            } else if (!follow) {
                set.remove(user.id);
            }
            return obj("nickName", target.nick(), "followed", set.contains(user.id), "totalFollowers", set.size());
        });

        // SocialManager.loadUserProfile
        server.on("GET", SM + "/profile/view", call -> {
            Profile p = social.byNick(call.requireParam("nickName"));
            if (p == null) {
                throw error(USER_NOT_FOUND);
            }
            State.User viewer = call.user();
            long now = System.currentTimeMillis();
            Set<Integer> set = social.followers.get(p.userId);
            int vip = vipLevel(state, p.userId);
            return obj("userId", p.userId, "nickName", p.nick(), "photoUri", p.avatar(), "vipLevel", vip, "smallLevel", 0,
                    "fullRankName", "VIP " + vip, "subName", p.channel == null ? "" : p.channel.name,
                    "channelId", p.channel == null ? null : p.channel.id,
                    "followed", String.valueOf(viewer != null && set != null && set.contains(viewer.id)),
                    "followersTotal", social.followerCount(p.userId), "subscribersTotal", social.subscriberCount(p.channel, now),
                    "selfIntroduction", p.selfIntroduction, "displayPnl", p.displayPnl,
                    "roleTypes", roles(social, p), "mediaIcons", new JSONArray());
        });
    }

    /** A page of posts, newest first (an author's pinned one first); another's scheduled posts wait. */
    JSONObject feedPage(State state, StubServer.Call call, List<Feed> all, Profile author) throws StubServer.ApiException {
        State.User viewer = call.user();
        long now = System.currentTimeMillis();
        List<Feed> list = new ArrayList<>();
        for (Feed f : all) {
            if (!f.deleted && (author == null || f.authorId == author.userId)
                    && (f.published(now) || viewer != null && viewer.id == f.authorId)) {
                list.add(f);
            }
        }
        Comparator<Feed> newest = (a, b) -> Long.compare(b.publishTime, a.publishTime);
        list.sort(author == null ? newest : Comparator.comparing((Feed f) -> !f.pinned).thenComparing(newest));
        int size = Math.max(1, Integer.parseInt(call.param("pageSize", "10")));
        int page = Math.max(1, Integer.parseInt(call.param("pageNumber", "1")));
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < list.size() && i < page * size; i++) {
            rows.put(feedJson(state, call, list.get(i), viewer));
        }
        return obj("total", list.size(), "rows", rows);
    }

    /** A post as FeedAllData.FeedData reads it, with its first comments; publishTime is the delay until it goes out, 0 once out. */
    static JSONObject feedJson(State state, StubServer.Call call, Feed f, State.User viewer) {
        Social social = Social.of(state);
        Profile author = social.profiles.get(f.authorId);
        Channel channel = social.channel(f.channelId);
        long now = System.currentTimeMillis();
        int shown = 3;
        JSONArray comments = new JSONArray();
        int count = 0;
        for (Comment c : social.comments) {
            if (c.feedId == f.id && !c.deleted) {
                if (count++ < shown) {
                    comments.put(commentJson(state, f, c, viewer));
                }
            }
        }
        return obj("feedId", String.valueOf(f.id), "channelId", f.channelId,
                "user", obj("nickName", author.nick(), "photoUri", author.avatar(), "vipLevel", vipLevel(state, author.userId)),
                "content", obj("text", f.text, "imgs", f.imgs, "vids", f.vids, "tags", new JSONArray()),
                "showcases", f.showcases, "likes", likesJson(f.likes, viewer),
                "commentCount", count, "comments", comments, "pageSize", shown, "showMoreCount", Math.max(0, count - shown),
                "createdDate", f.createdDate, "publishTime", Math.max(0, f.publishTime - now), "pinned", f.pinned, "deleted", f.deleted,
                "moderator", viewer != null && social.moderates(channel, viewer.id),
                "muted", viewer != null && social.muted(channel, viewer.id, now),
                "totalUnreadComments", 0, "commentReadDate", 0, "earliestUnreadCommentId", "");
    }

    /** A comment as CommentsModel reads it. */
    static JSONObject commentJson(State state, Feed feed, Comment c, State.User viewer) {
        Social social = Social.of(state);
        Profile author = social.profiles.get(c.authorId);
        Channel channel = social.channel(feed.channelId);
        JSONObject json = obj("commentId", String.valueOf(c.id), "feedId", String.valueOf(c.feedId),
                "user", userJson(state, author), "content", obj("text", c.text),
                "parentCommentId", c.parentId == 0 ? "" : String.valueOf(c.parentId),
                "grandCommentId", c.grandId == 0 ? "" : String.valueOf(c.grandId),
                "deleted", c.deleted, "createdDate", c.createdDate, "roleTypes", roles(social, author),
                "muted", social.muted(channel, c.authorId, System.currentTimeMillis()),
                "moderator", social.moderates(channel, c.authorId), "likes", likesJson(c.likes, viewer));
        if (c.parentId != 0) {
            for (Comment parent : social.comments) {
                if (parent.id == c.parentId) {
                    Profile p = social.profiles.get(parent.authorId);
                    StubServer.put(json, "parentUser", obj("nickName", p.nick(), "photoUri", p.avatar(),
                            "isCreator", String.valueOf("Approved".equals(p.creatorStatus))));
                }
            }
        }
        return json;
    }

    static JSONObject userJson(State state, Profile p) {
        return obj("clientId", String.valueOf(p.userId), "nickName", p.nick(), "photoUri", p.avatar(),
                "isCreator", String.valueOf("Approved".equals(p.creatorStatus)), "vipLevel", vipLevel(state, p.userId));
    }

    /** The reactions that someone gave, each with its count and whether the viewer gave it. */
    static JSONArray likesJson(Map<String, Set<Integer>> likes, State.User viewer) {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Set<Integer>> e : likes.entrySet()) {
            if (!e.getValue().isEmpty()) {
                list.put(obj("likeCode", e.getKey(), "counts", e.getValue().size(),
                        "selfLiked", viewer != null && e.getValue().contains(viewer.id)));
            }
        }
        return list;
    }

    JSONObject react(Social social, StubServer.Call call, boolean like) throws StubServer.ApiException {
        State.User user = call.requireUser();
        String code = call.requireParam("code");
        if (!REACTIONS.contains(code)) {
            throw new StubServer.ApiException(StubServer.BAD_PARAM, "Unknown reaction: " + code);
        }
        Map<String, Set<Integer>> likes;
        String commentId = call.param("commentId", "");
        if (!commentId.isEmpty()) {
            Comment comment = comment(social, commentId);
            mayInteract(social, feed(social, String.valueOf(comment.feedId)), user);
            likes = comment.likes;
        } else {
            Feed feed = feed(social, call.requireParam("feedId"));
            mayInteract(social, feed, user);
            likes = feed.likes;
        }
        Set<Integer> users = likes.computeIfAbsent(code, k -> new LinkedHashSet<>());
        if (like) {
            users.add(user.id);
        } else {
            users.remove(user.id);
        }
        return obj("likes", likesJson(likes, user));
    }

    /** Blocked users may not take part in a channel; a paid channel's posts only its subscribers. */
    static void mayInteract(Social social, Feed feed, State.User user) throws StubServer.ApiException {
        Channel channel = social.channel(feed.channelId);
        if (channel == null || social.moderates(channel, user.id)) {
            return;
        }
        if (channel.blocks.containsKey(user.id)) {
            throw error(BLOCKED);
        }
        if ("RalviRa".equals(channel.subscribeType)) {
            Subscription sub = social.subscription(channel.id, user.id);
            if (sub == null || !sub.active(System.currentTimeMillis())) {
                throw error(NOT_SUBSCRIBED);
            }
        }
    }

    // ---- creators and channels -----------------------------------------------------------------

    void registerCreators(StubServer server, State state, Social social) {
        // SocialManager.loadCreator / CreatorService: the creators with a channel (nickName filters).
        server.on("GET", SM + "/creator", call -> {
            String filter = call.param("nickName", "").toLowerCase(Locale.ROOT);
            JSONArray rows = new JSONArray();
            for (Profile p : social.profiles.values()) {
                if (p.channel != null && p.nick().toLowerCase(Locale.ROOT).contains(filter)) {
                    rows.put(obj("nickName", p.nick(), "photoUri", p.avatar(), "selfIntroduction", p.selfIntroduction,
                            "followers", social.followerCount(p.userId)));
                }
            }
            return StubServer.rows(rows);
        });

        // SocialManager.getRoleTypes
        server.on("GET", SM + "/creator/cfg/role-types", call -> {
            Profile p = social.profile(call.requireUser());
            JSONArray channels = new JSONArray();
            for (Profile other : social.profiles.values()) {
                if (other.channel != null && other.channel.moderators.containsKey(p.userId)) {
                    channels.put(other.channel.id);
                }
            }
            return obj("roleTypes", roles(social, p), "assChannelIds", channels);
        });

        // SocialManager.applyCreator: {name, extra, roleType}
        server.on("POST", SM + "/creator/apply", call -> {
            Profile p = social.profile(call.requireUser());
            JSONObject limits = config(state, "SOCIAL_CREATOR_PROFILE");
            String name = call.param("name", "").trim();
            String extra = call.param("extra", "").trim();
            if (name.isEmpty()) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "Enter a name");
            }
            if (name.length() > limits.optInt("maxCreatorNameLength", 30)) {
                throw tooLong(limits.optInt("maxCreatorNameLength", 30));
            }
            if (extra.length() > limits.optInt("maxExtraLength", 200)) {
                throw tooLong(limits.optInt("maxExtraLength", 200));
            }
            if ("Pending".equals(p.creatorStatus)) {
                throw error(APPLICATION_PENDING);
            }
            if ("Approved".equals(p.creatorStatus)) {
                throw error(ALREADY_APPROVED);
            }
            p.creatorStatus = "Pending";
            p.creatorName = name;
            p.creatorExtra = extra;
            return obj("status", p.creatorStatus);
        });
        // SocialManager.checkApply: an open application and an approved one without a channel are
        // told by their error codes.
        server.on("GET", SM + "/creator/check-apply", call -> {
            Profile p = social.profile(call.requireUser());
            if ("Pending".equals(p.creatorStatus)) {
                throw error(APPLICATION_PENDING);
            }
            if ("Approved".equals(p.creatorStatus) && p.channel == null) {
                throw error(NO_CHANNEL_YET);
            }
            return obj("status", p.creatorStatus == null ? "None" : p.creatorStatus);
        });

        // SocialManager.loadChannelConfig / saveChannelConfig(field, value)
        server.on("GET", SM + "/creator/cfg", call -> channelModel(social.profile(call.requireUser())));
        server.on("POST", SM + "/creator/cfg", call -> {
            Profile p = social.profile(call.requireUser());
            if (call.param("selfIntroduction") != null) {
                String intro = call.param("selfIntroduction").trim();
                int max = config(state, "SOCIAL_CREATOR_PROFILE").optInt("maxSelfIntroductionLength", 500);
                if (intro.length() > max) {
                    throw tooLong(max);
                }
                p.selfIntroduction = intro;
            } else if (call.param("displayPnl") != null) {
                String value = call.param("displayPnl");
                if (!"Y".equals(value) && !"N".equals(value)) {
                    throw new StubServer.ApiException(StubServer.BAD_PARAM, "displayPnl is Y or N");
                }
                p.displayPnl = value;
            } else {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "Nothing to save");
            }
            return channelModel(p);
        });

        // SocialManager.createChannel / createChannelInfo: the creator's channel, made or renamed.
        server.on("POST", SM + "/channel", call -> {
            Profile p = social.profile(call.requireUser());
            if (!"Approved".equals(p.creatorStatus)) {
                throw error(NO_PERMISSION);
            }
            JSONObject limits = config(state, "SOCIAL_CREATOR_CHANNEL");
            String name = call.requireParam("channelName").trim();
            if (name.length() < limits.optInt("minChannelName", 3) || name.length() > limits.optInt("maxChannelName", 30)) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "The channel name must have "
                        + limits.optInt("minChannelName", 3) + " to " + limits.optInt("maxChannelName", 30) + " characters");
            }
            String url = call.param("channelUrl", name).trim();
            for (Profile other : social.profiles.values()) {
                if (other != p && other.channel != null && other.channel.name.equalsIgnoreCase(name)) {
                    throw error(CHANNEL_NAME_TAKEN);
                }
            }
            if (p.channel == null) {
                p.channel = new Channel(String.valueOf(social.nextChannelId++), p.userId, name, url, System.currentTimeMillis());
            } else {
                p.channel.name = name;
                p.channel.url = url;
            }
            return channelJson(p.channel);
        });

        // SocialManager.setChannelAuthority: how users join (Free, RalviRa = paid, OnlyAffiliateJoin).
        server.on("POST", SM + "/channel/authority", call -> {
            State.User user = call.requireUser();
            Channel channel = social.channel(call.requireParam("channelId"));
            if (channel == null || channel.ownerId != user.id) {
                throw error(CHANNEL_NOT_FOUND);
            }
            String type = call.requireParam("subscribeType");
            if ("RalviRa".equals(type)) {
                String interval = call.requireParam("paymentInterval");
                if (!INTERVALS.contains(interval)) {
                    throw new StubServer.ApiException(StubServer.BAD_PARAM, "Unknown payment interval: " + interval);
                }
                JSONObject limits = config(state, "SOCIAL_CREATOR_CHANNEL");
                double amount = parseDouble(call.requireParam("amount"));
                double max = limits.optDouble(interval.equals("PerMonth") ? "maxMonthlyAmount" : interval.equals("PerQuarter")
                        ? "maxQuarterlyAmount" : interval.equals("PerYear") ? "maxYearlyAmount" : "maxForeverAmount");
                if (!(amount >= limits.optDouble("minSubscribeAmount", 1)) || amount > max) {
                    throw new StubServer.ApiException(StubServer.BAD_PARAM, "The amount must be from "
                            + StartRoutes.num(limits.optDouble("minSubscribeAmount", 1)) + " to " + StartRoutes.num(max) + " USD");
                }
                int day = (int) parseDouble(call.requireParam("paidOutDate"));
                if (day < 1 || day > 28) {
                    throw error(PAYOUT_DATE_INVALID);
                }
                channel.amount = amount;
                channel.paymentInterval = interval;
                channel.paidOutDate = day;
            } else if ("Free".equals(type) || "OnlyAffiliateJoin".equals(type)) {
                channel.amount = 0;
                channel.paymentInterval = "Forever";
            } else {
                throw error(UNSUPPORTED_TYPE);
            }
            channel.subscribeType = type;
            return authorityJson(channel);
        });

        // SocialManager.setPrivacyAuthority(field, value): what the channel's profile shows.
        server.on("POST", SM + "/privacy/authority", call -> {
            Profile p = social.profile(call.requireUser());
            if (p.channel == null) {
                throw error(CHANNEL_NOT_FOUND);
            }
            if (call.param("livePosition") != null) {
                p.channel.livePosition = call.param("livePosition");
            } else if (call.param("featuredTrade") != null) {
                p.channel.featuredTrade = call.param("featuredTrade");
            } else if ("Y".equals(call.param("autoAffAccess")) || "N".equals(call.param("autoAffAccess"))) {
                p.channel.autoAffAccess = call.param("autoAffAccess");
            } else {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "Nothing to save");
            }
            return privacyJson(p.channel);
        });

        // SocialManager.loadModerators: the channel's moderators, then its subscribers.
        server.on("GET", SM + "/moderator", call -> {
            State.User user = call.requireUser();
            Channel channel = ownChannel(social, user, call.requireParam("channelId"));
            String filter = call.param("nickName", "").toLowerCase(Locale.ROOT);
            long now = System.currentTimeMillis();
            List<JSONObject> list = new ArrayList<>();
            for (Map.Entry<Integer, Long> e : channel.moderators.entrySet()) {
                list.add(memberJson(social.profiles.get(e.getKey()), channel, true, e.getValue()));
            }
            for (Subscription s : social.subscriptions.values()) {
                if (s.channelId.equals(channel.id) && s.active(now) && !channel.moderators.containsKey(s.userId)) {
                    list.add(memberJson(social.profiles.get(s.userId), channel, false, s.createTime));
                }
            }
            list.removeIf(m -> !m.optString("nickName").toLowerCase(Locale.ROOT).contains(filter));
            return page(call, list);
        });
        server.on("POST", SM + "/moderator", call -> {
            State.User user = call.requireUser();
            Channel channel = ownChannel(social, user, call.requireParam("channelId"));
            Profile target = member(social, call.requireParam("nickName"));
            if (target.userId == channel.ownerId) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "The creator is no moderator");
            }
            if (channel.moderators.size() >= config(state, "SOCIAL_CREATOR_PROFILE").optInt("maxModeratorSize", 10)) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "The channel has its most moderators");
            }
            channel.moderators.putIfAbsent(target.userId, System.currentTimeMillis());
            return memberJson(target, channel, true, channel.moderators.get(target.userId));
        });
        server.on("POST", SM + "/moderator/remove", call -> {
            State.User user = call.requireUser();
            Channel channel = ownChannel(social, user, call.requireParam("channelId"));
            Profile target = member(social, call.requireParam("nickName"));
            if (channel.moderators.remove(target.userId) == null) {
                throw error(MODERATOR_NOT_FOUND);
            }
            return memberJson(target, channel, false, 0);
        });
    }

    /** The channel of that id, which the user must own. */
    static Channel ownChannel(Social social, State.User user, String channelId) throws StubServer.ApiException {
        Channel channel = social.channel(channelId);
        if (channel == null) {
            throw error(CHANNEL_NOT_FOUND);
        }
        if (channel.ownerId != user.id) {
            throw error(NO_PERMISSION);
        }
        return channel;
    }

    static Profile member(Social social, String nickName) throws StubServer.ApiException {
        Profile p = social.byNick(nickName);
        if (p == null) {
            throw error(USER_NOT_FOUND);
        }
        return p;
    }

    static JSONObject memberJson(Profile p, Channel channel, boolean moderator, long since) {
        return obj("nickName", p.nick(), "url", p.avatar(), "channelId", channel.id, "moderator", moderator,
                "creator", p.userId == channel.ownerId, "createTime", since);
    }

    /** What ChannelModel reads: the channel, its join terms (null until set) and its privacy. */
    static JSONObject channelModel(Profile p) {
        Channel c = p.channel;
        return obj("channel", c == null ? null : channelJson(c),
                "channelAuthority", c == null || c.subscribeType == null ? null : authorityJson(c),
                "privacyAuthority", c == null ? null : privacyJson(c));
    }

    static JSONObject channelJson(Channel c) {
        return obj("channelId", c.id, "channelName", c.name, "channelUrl", c.url);
    }

    static JSONObject authorityJson(Channel c) {
        return obj("channelId", c.id, "subscribeType", c.subscribeType, "amount", StartRoutes.num(c.amount), "currency", "USD",
                "paymentInterval", c.paymentInterval, "paidOutDate", String.valueOf(c.paidOutDate), "settleCurrency", "USDT");
    }

    static JSONObject privacyJson(Channel c) {
        return obj("privacyAuthorityId", c.id, "livePosition", c.livePosition, "featuredTrade", c.featuredTrade,
                "autoAffAccess", c.autoAffAccess);
    }

    /** Creator once approved, Assistant while moderating a channel. */
    static JSONArray roles(Social social, Profile p) {
        JSONArray roles = new JSONArray();
        if ("Approved".equals(p.creatorStatus)) {
            roles.put("Creator");
        }
        for (Profile other : social.profiles.values()) {
            if (other.channel != null && other.channel.moderators.containsKey(p.userId)) {
                roles.put("Assistant");
                break;
            }
        }
        return roles;
    }

    // ---- moderation ----------------------------------------------------------------------------

    void registerModeration(StubServer server, State state, Social social) {
        // SocialManager.reportContent: {channelId, commentId?, feedId?, reason, extra?}
        server.on("POST", SM + "/report", call -> {
            State.User user = call.requireUser();
            String reason = call.requireParam("reason");
            if (!REPORT_REASONS.contains(reason)) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "Unknown reason: " + reason);
            }
            String extra = call.param("extra", "");
            int maxExtra = config(state, "SOCIAL_FEED_POST").optInt("maxReportExtraLength", 500);
            if (extra.length() > maxExtra) {
                throw tooLong(maxExtra);
            }
            String commentId = call.param("commentId", "");
            String feedId = call.param("feedId", "");
            if (!commentId.isEmpty()) {
                comment(social, commentId);
            } else {
                feed(social, feedId);
            }
            JSONObject report = obj("id", social.nextRecordId++, "reporterId", user.id, "channelId", call.param("channelId", ""),
                    "feedId", feedId, "commentId", commentId, "reason", reason, "extra", extra,
                    "createTime", System.currentTimeMillis());
            social.reports.add(report);
            return report;
        });

        // SocialManager.warnUser: {channelId, commentId?, warnMessage, nickName}; the warned user is told.
        server.on("POST", SM + "/warn", call -> {
            State.User user = call.requireUser();
            Channel channel = moderated(social, user, call.requireParam("channelId"));
            Profile target = member(social, call.requireParam("nickName"));
            String message = call.param("warnMessage", "").trim();
            if (message.isEmpty()) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "Enter the warning");
            }
            int maxWarn = Integer.parseInt(config(state, "SOCIAL_FEED_POST").optString("maxWarnMessageLength", "500"));
            if (message.length() > maxWarn) {
                throw tooLong(maxWarn);
            }
            JSONObject warning = obj("nickName", target.nick(), "warnMessage", message, "commentId", call.param("commentId", ""),
                    "byUserId", user.id, "createTime", System.currentTimeMillis());
            channel.warnings.add(warning);
            State.User warned = state.users.get(target.userId);
            if (warned != null) {
                MiscRoutes.notify(state, warned, "System", "SocialWarning", obj("channelName", channel.name, "warnMessage", message));
            }
            return warning;
        });

        // SocialManager.muteUser: {channelId, nickName, muteMessage, muteDuration (ms), commentId?}
        server.on("POST", SM + "/mute", call -> {
            State.User user = call.requireUser();
            Channel channel = moderated(social, user, call.requireParam("channelId"));
            Profile target = member(social, call.requireParam("nickName"));
            if (social.moderates(channel, target.userId)) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "Moderators cannot be muted");
            }
            long duration = parseLong(call.requireParam("muteDuration"), -1);
            if (duration <= 0) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "Choose how long");
            }
            long now = System.currentTimeMillis();
            JSONObject mute = obj("mutedDate", now, "mutedEndDate", now + duration, "muteMessage", call.param("muteMessage", ""));
            channel.mutes.put(target.userId, mute);
            return muteJson(social, channel, target.userId);
        });
        // SocialManager.loadMuteList: those muted, now, in the channels the user moderates.
        server.on("GET", SM + "/mute", call -> {
            State.User user = call.requireUser();
            long now = System.currentTimeMillis();
            List<JSONObject> list = new ArrayList<>();
            for (Channel channel : moderatedChannels(social, user)) {
                for (Integer id : channel.mutes.keySet()) {
                    if (social.muted(channel, id, now)) {
                        list.add(muteJson(social, channel, id));
                    }
                }
            }
            return page(call, list);
        });
        server.on("DELETE", SM + "/mute", call -> {
            State.User user = call.requireUser();
            Channel channel = moderated(social, user, call.requireParam("channelId"));
            Profile target = member(social, call.requireParam("nickName"));
            if (channel.mutes.remove(target.userId) == null) {
                throw error(NOT_FOUND);
            }
            return obj("nickName", target.nick(), "channelId", channel.id);
        });

        // SocialManager.blockChannelUser / blockNickUser: blocks the user in the channel, or, when
        // blocked, unblocks them (the block list's button).
        server.on("POST", SF + "/block", call -> {
            State.User user = call.requireUser();
            Channel channel = moderated(social, user, call.requireParam("channelId"));
            Profile target = member(social, call.requireParam("nickName"));
            if (social.moderates(channel, target.userId)) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "Moderators cannot be blocked");
            }
            if (channel.blocks.remove(target.userId) != null) {
                return obj("nickName", target.nick(), "channelId", channel.id, "blocked", false);
            }
            channel.blocks.put(target.userId, obj("blockId", String.valueOf(social.nextRecordId++), "blockedDate", System.currentTimeMillis()));
            channel.blockedTimes.merge(target.userId, 1, Integer::sum);
            return blockJson(social, channel, target.userId);
        });
        // SocialManager.loadBlockList
        server.on("GET", SF + "/block", call -> {
            List<JSONObject> list = new ArrayList<>();
            for (Channel channel : moderatedChannels(social, call.requireUser())) {
                for (Integer id : channel.blocks.keySet()) {
                    list.add(blockJson(social, channel, id));
                }
            }
            return page(call, list);
        });
    }

    static Channel moderated(Social social, State.User user, String channelId) throws StubServer.ApiException {
        Channel channel = social.channel(channelId);
        if (channel == null) {
            throw error(CHANNEL_NOT_FOUND);
        }
        if (!social.moderates(channel, user.id)) {
            throw error(NO_PERMISSION);
        }
        return channel;
    }

    static List<Channel> moderatedChannels(Social social, State.User user) {
        List<Channel> list = new ArrayList<>();
        for (Profile p : social.profiles.values()) {
            if (social.moderates(p.channel, user.id)) {
                list.add(p.channel);
            }
        }
        return list;
    }

    static JSONObject muteJson(Social social, Channel channel, int userId) {
        Profile p = social.profiles.get(userId);
        JSONObject mute = channel.mutes.get(userId);
        return obj("channelId", channel.id, "channelName", channel.name, "nickName", p.nick(), "url", p.avatar(),
                "mutedDate", mute.optLong("mutedDate"), "mutedEndDate", mute.optLong("mutedEndDate"));
    }

    static JSONObject blockJson(Social social, Channel channel, int userId) {
        Profile p = social.profiles.get(userId);
        JSONObject block = channel.blocks.get(userId);
        return obj("blockId", block.optString("blockId"), "channelId", channel.id, "channelName", channel.name,
                "nickName", p.nick(), "url", p.avatar(), "blockedDate", block.optLong("blockedDate"),
                "blockedTimes", channel.blockedTimes.getOrDefault(userId, 0), "blockScope", "Channel", "blocked", true);
    }

    // ---- subscriptions and settlement ----------------------------------------------------------

    void registerSubscriptions(StubServer server, State state, Social social) {
        // SocialManager.loadSubscription: the caller's subscription (currentSubscription) and the
        // channel's terms when they differ from it (newSubscription; without a subscription, always).
        server.on("GET", SM + "/subscription", call -> {
            State.User user = call.requireUser();
            Channel channel = channel(social, call.requireParam("channelId"));
            Subscription sub = renew(state, social, social.subscription(channel.id, user.id));
            long now = System.currentTimeMillis();
            boolean subscribed = sub != null && sub.active(now);
            boolean changed = channel.subscribeType != null && (!subscribed || !channel.subscribeType.equals(sub.subscribeType)
                    || !channel.paymentInterval.equals(sub.paymentInterval) || channel.amount != sub.amount);
            JSONObject current = sub == null ? obj("channelId", null, "subscribeType", "", "paymentInterval", "", "currency", "USD",
                    "amount", 0, "autoRenewal", false, "pauseAutoRenewal", false, "pauseContent", false, "affiliateRelation", false,
                    "needRestart", false, "createTime", 0, "subscribeEndDate", 0, "nextChargeDate", 0, "pauseEndDate", 0,
                    "pauseEndDateStr", "", "confirmCancel", "") : subscriptionJson(sub);
            JSONObject offer = !changed ? obj("channelId", null, "subscribeType", "", "paymentInterval", "", "currency", "USD", "pauseEndDate", "")
                    : obj("channelId", channel.id, "subscribeType", channel.subscribeType, "paymentInterval", channel.paymentInterval,
                    "amount", channel.amount, "currency", "USD", "autoRenewal", isPeriodic(channel.subscribeType, channel.paymentInterval),
                    "autoRenewalPause", false, "pauseAutoRenewal", false, "pauseContent", false, "pauseEndDate", "",
                    "createTime", now, "nextChargeDate", 0, "subscribeEndDate", 0, "confirmCancel", "");
            return obj("subscribed", subscribed, "currentSubscription", current, "newSubscription", offer);
        });

        // SocialManager.inquirySubscription: {amount, quoteCurrency, settleCurrency} -> what it costs in the coin.
        server.on("POST", SM + "/subscription/inquiry", call -> {
            call.requireUser();
            double amount = parseDouble(call.requireParam("amount"));
            return obj("inquiryAmount", StartRoutes.num(settleAmount(state, amount, call.param("quoteCurrency", "USD"), call.requireParam("settleCurrency"))));
        });

        // SocialManager.subscribe: {amount, channelId, currency, nickName, paymentInterval, settleCurrency, subscribeType}
        server.on("POST", SM + "/subscription", call -> {
            State.User user = call.requireUser();
            Channel channel = channel(social, call.requireParam("channelId"));
            if (channel.ownerId == user.id) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "This is your own channel");
            }
            if (channel.subscribeType == null) {
                throw error(CHANNEL_SETTINGS_MISSING);
            }
            if (channel.blocks.containsKey(user.id)) {
                throw error(BLOCKED);
            }
            if ("OnlyAffiliateJoin".equals(channel.subscribeType)) {
                throw error(UNSUPPORTED_TYPE);
            }
            // The terms subscribed to must be the channel's current ones.
            if (!channel.subscribeType.equals(call.requireParam("subscribeType"))
                    || "RalviRa".equals(channel.subscribeType) && (!channel.paymentInterval.equals(call.param("paymentInterval"))
                    || Math.abs(parseDouble(call.requireParam("amount")) - channel.amount) > 1e-9)) {
                throw error(TERMS_CHANGED);
            }
            long now = System.currentTimeMillis();
            Subscription sub = renew(state, social, social.subscription(channel.id, user.id));
            if (sub != null && sub.active(now) && sub.subscribeType.equals(channel.subscribeType)
                    && sub.paymentInterval.equals(channel.paymentInterval) && sub.amount == channel.amount) {
                throw error(REPEATED);
            }
            sub = social.subscribe(user, channel, "RalviRa".equals(channel.subscribeType) ? call.requireParam("settleCurrency") : "");
            return obj("channelId", channel.id, "userId", String.valueOf(user.id), "subscribeType", sub.subscribeType,
                    "paymentInterval", sub.paymentInterval, "totalSubscribers", social.subscriberCount(channel, now),
                    "totalFollowers", social.followerCount(channel.ownerId));
        });

        // SocialManager.enableAutoRenew: renewal on again, at the given terms and coin. Terms other
        // than the subscription's own (a change of plan) must be the channel's current ones; the
        // next renewal charges them.
        server.on("POST", SM + "/subscription/auto-renew", call -> {
            Subscription sub = ownSubscription(state, social, call);
            Channel channel = channel(social, sub.channelId);
            String interval = call.param("paymentInterval", sub.paymentInterval);
            double amount = parseDouble(call.param("amount", String.valueOf(sub.amount)));
            boolean change = !interval.equals(sub.paymentInterval) || Math.abs(amount - sub.amount) > 1e-9;
            if (change && (!"RalviRa".equals(channel.subscribeType) || !interval.equals(channel.paymentInterval)
                    || Math.abs(amount - channel.amount) > 1e-9)) {
                throw error(TERMS_CHANGED);
            }
            if (!isPeriodic(change ? channel.subscribeType : sub.subscribeType, interval)) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "This subscription does not renew");
            }
            String settle = call.param("settleCurrency", sub.settleCurrency);
            settleAmount(state, amount, "USD", settle);
            if (change) {
                sub.subscribeType = channel.subscribeType;
                sub.paymentInterval = interval;
                sub.amount = amount;
            }
            sub.settleCurrency = settle;
            sub.autoRenewal = true;
            sub.pauseAutoRenewal = false;
            sub.nextChargeDate = sub.subscribeEndDate;
            return subscriptionJson(sub);
        });
        server.on("POST", SM + "/subscription/close-auto-renew", call -> {
            Subscription sub = ownSubscription(state, social, call);
            sub.autoRenewal = false;
            sub.pauseAutoRenewal = false;
            sub.nextChargeDate = 0;
            return subscriptionJson(sub);
        });
        // skipMonth: the renewals to skip; the next charge moves that many months on.
        server.on("POST", SM + "/subscription/pause-auto-renew", call -> {
            Subscription sub = ownSubscription(state, social, call);
            int months = (int) parseDouble(call.requireParam("skipMonth"));
            if (!sub.autoRenewal) {
                throw error(RENEWAL_OFF);
            }
            if (months < 1 || months > 12) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "Pause renewal for 1 to 12 months");
            }
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTimeInMillis(sub.nextChargeDate);
            calendar.add(Calendar.MONTH, months);
            sub.pauseAutoRenewal = true;
            sub.pauseEndDate = calendar.getTimeInMillis();
            return subscriptionJson(sub);
        });
        server.on("POST", SM + "/subscription/resume-auto-renew", call -> {
            Subscription sub = ownSubscription(state, social, call);
            sub.pauseAutoRenewal = false;
            sub.pauseEndDate = 0;
            return subscriptionJson(sub);
        });
        server.on("POST", SM + "/subscription/pause-content", call -> {
            Subscription sub = ownSubscription(state, social, call);
            sub.pauseContent = true;
            return subscriptionJson(sub);
        });
        server.on("POST", SM + "/subscription/resume-content", call -> {
            Subscription sub = ownSubscription(state, social, call);
            sub.pauseContent = false;
            return subscriptionJson(sub);
        });

        // SocialManager.loadSubSettleInfo / loadSettleRecords: the creator's income and payouts.
        server.on("GET", SM + "/sub-settle", call -> {
            Profile p = social.profile(call.requireUser());
            if (p.channel == null) {
                throw error(CHANNEL_NOT_FOUND);
            }
            settle(state, social, p.channel);
            return obj("currency", "USD", "lockedBalance", StartRoutes.num(round2(p.channel.locked)), "lastSettleAmount", p.channel.lastSettleAmount,
                    "nextSettleDate", nextSettleDate(p.channel, System.currentTimeMillis()),
                    "totalSubscriber", social.subscriberCount(p.channel, System.currentTimeMillis()), "settleInterval", "Monthly");
        });
        server.on("GET", SM + "/sub-settle/records", call -> {
            Profile p = social.profile(call.requireUser());
            if (p.channel == null) {
                return page(call, new ArrayList<>());
            }
            settle(state, social, p.channel);
            return page(call, p.channel.settlements);
        });
    }

    static Channel channel(Social social, String channelId) throws StubServer.ApiException {
        Channel channel = social.channel(channelId);
        if (channel == null) {
            throw error(CHANNEL_NOT_FOUND);
        }
        return channel;
    }

    Subscription ownSubscription(State state, Social social, StubServer.Call call) throws StubServer.ApiException {
        State.User user = call.requireUser();
        Subscription sub = renew(state, social, social.subscription(call.requireParam("channelId"), user.id));
        if (sub == null || !sub.active(System.currentTimeMillis())) {
            throw error(NOT_SUBSCRIBED);
        }
        return sub;
    }

    static boolean isPeriodic(String subscribeType, String interval) {
        return "RalviRa".equals(subscribeType) && !"Forever".equals(interval);
    }

    /** When a period that starts now ends; 0 for a lifetime one. */
    static long end(long start, String interval) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(start);
        switch (interval) {
            case "PerMonth":
                calendar.add(Calendar.MONTH, 1);
                break;
            case "PerQuarter":
                calendar.add(Calendar.MONTH, 3);
                break;
            case "PerYear":
                calendar.add(Calendar.YEAR, 1);
                break;
            default:
                return 0;
        }
        return calendar.getTimeInMillis();
    }

    /** The amount (in the quote currency, USD) in the settle coin at the market's price. */
    static double settleAmount(State state, double amount, String quote, String settle) throws StubServer.ApiException {
        if (!state.market.currencies.containsKey(settle)) {
            throw new StubServer.ApiException(StubServer.BAD_PARAM, "Unknown currency: " + settle);
        }
        if (!(amount > 0)) {
            throw new StubServer.ApiException(StubServer.BAD_PARAM, "The amount must be positive");
        }
        Market.Currency coin = state.market.currencies.get(settle);
        double value = amount * state.market.usd(quote) / coin.usd;
        double scale = Math.pow(10, Math.max(2, coin.qtyPrecision));
        return Math.ceil(value * scale - 1e-9) / scale;
    }

    /** Takes one period's price from the subscriber's spot wallet; the channel holds it until payout. */
    static void pay(State state, Social social, State.User user, Channel channel, Subscription sub) throws StubServer.ApiException {
        double qty = settleAmount(state, sub.amount, "USD", sub.settleCurrency);
        WalletRoutes.Balances balances = WalletRoutes.Balances.of(state);
        balances.take(user, WalletRoutes.Balances.SPOT, sub.settleCurrency, qty, "SocialSubscription");
        balances.changed(user, WalletRoutes.Balances.SPOT);
        settle(state, social, channel);
        channel.locked += sub.amount;
        channel.lockedPayments++;
    }

    /** Charges the renewals that fell due since the last look; a failed charge ends renewal. */
    static Subscription renew(State state, Social social, Subscription sub) {
        if (sub == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        while (sub.autoRenewal && sub.nextChargeDate > 0 && sub.nextChargeDate <= now) {
            if (sub.pauseAutoRenewal && sub.pauseEndDate > sub.nextChargeDate) {
                sub.nextChargeDate = sub.pauseEndDate;
                continue;
            }
            sub.pauseAutoRenewal = false;
            State.User user = state.users.get(sub.userId);
            Channel channel = social.channel(sub.channelId);
            try {
                if (user == null || channel == null) {
                    throw error(NOT_FOUND);
                }
                pay(state, social, user, channel, sub);
                sub.subscribeEndDate = end(sub.nextChargeDate, sub.paymentInterval);
                sub.nextChargeDate = sub.subscribeEndDate;
            } catch (StubServer.ApiException e) {
                sub.autoRenewal = false;
                sub.nextChargeDate = 0;
            }
        }
        return sub;
    }

    /** The next payout: the channel's payout day of the month after the income started. */
    static long nextSettleDate(Channel channel, long now) {
        if (channel.nextSettleDate == 0) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTimeInMillis(now);
            calendar.add(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, channel.paidOutDate);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            channel.nextSettleDate = calendar.getTimeInMillis();
        }
        return channel.nextSettleDate;
    }

    /** Pays the creator (in USDT, less the platform's fee) what the channel held, once due. */
    static void settle(State state, Social social, Channel channel) {
        long now = System.currentTimeMillis();
        long due = nextSettleDate(channel, now);
        if (now < due || channel.locked <= 0) {
            return;
        }
        double fee = round2(channel.locked * PLATFORM_FEE);
        double profit = round2(channel.locked - fee);
        State.User owner = state.users.get(channel.ownerId);
        if (owner != null) {
            WalletRoutes.Balances balances = WalletRoutes.Balances.of(state);
            balances.add(owner, WalletRoutes.Balances.SPOT, "USDT", profit, "SocialSettlement");
            balances.changed(owner, WalletRoutes.Balances.SPOT);
        }
        channel.settlements.add(0, obj("splitDate", due, "totalSubscribes", social.subscriberCount(channel, now),
                "payingSubscribes", channel.lockedPayments, "feeInUsd", StartRoutes.num(fee), "profitInUsd", StartRoutes.num(profit),
                "settleInterval", "Monthly", "settles", StartRoutes.num(profit) + " USDT"));
        channel.lastSettleAmount = StartRoutes.num(profit);
        channel.locked = 0;
        channel.lockedPayments = 0;
        channel.nextSettleDate = 0;
    }

    static JSONObject subscriptionJson(Subscription s) {
        return obj("channelId", s.channelId, "subscribeType", s.subscribeType, "paymentInterval", s.paymentInterval,
                "amount", s.amount, "currency", "USD", "autoRenewal", s.autoRenewal, "pauseAutoRenewal", s.pauseAutoRenewal,
                "pauseContent", s.pauseContent, "affiliateRelation", false, "needRestart", false, "createTime", s.createTime,
                "subscribeEndDate", s.subscribeEndDate, "nextChargeDate", s.nextChargeDate, "pauseEndDate", s.pauseEndDate,
                "pauseEndDateStr", s.pauseEndDate == 0 ? "" : date(s.pauseEndDate), "confirmCancel", "");
    }

    // ---- profile sections: live positions, featured trades, favourites -------------------------

    void registerSections(StubServer server, State state, Social social) {
        // SocialManager.loadLivePositions: the positions a user shows, pinned ("top") first.
        server.on("GET", SM + "/position/view", call -> {
            Profile p = member(social, call.requireParam("nickName"));
            State.User owner = state.users.get(p.userId);
            JSONArray list = new JSONArray();
            List<JSONObject> shown = new ArrayList<>(p.livePositions);
            shown.sort(Comparator.comparing((JSONObject o) -> !o.optBoolean("top")));
            for (JSONObject shownPosition : shown) {
                // a position that has been closed since leaves the profile
                JSONObject record = owner == null ? null : position(state, owner, shownPosition.optString("positionID"));
                if (record == null) {
                    p.livePositions.remove(shownPosition);
                } else {
                    list.put(record);
                }
            }
            return obj("queryLivePositions", list);
        });
        // SocialManager.updateLivePositions: {livePositions: [{positionID, symbol}]} added to those shown.
        server.on("POST", SM + "/position", call -> {
            State.User user = call.requireUser();
            Profile p = social.profile(user);
            JSONArray positions = call.body.optJSONArray("livePositions");
            if (positions == null || positions.length() == 0) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "No position");
            }
            int max = config(state, "SOCIAL_CREATOR_PROFILE").optInt("maxLivePositionSize", 5);
            for (int i = 0; i < positions.length(); i++) {
                JSONObject position = positions.optJSONObject(i);
                String id = position == null ? "" : position.optString("positionID");
                if (id.isEmpty() || state.market.pair(position.optString("symbol")) == null) {
                    throw new StubServer.ApiException(StubServer.BAD_PARAM, "A position needs its id and symbol");
                }
                if (position(state, user, id) == null) {
                    throw error(NOT_FOUND);
                }
                if (indexOf(p.livePositions, "positionID", id) < 0) {
                    if (p.livePositions.size() >= max) {
                        throw new StubServer.ApiException(StubServer.BAD_PARAM, "Show at most " + max + " positions");
                    }
                    p.livePositions.add(obj("positionID", id, "symbol", position.optString("symbol"), "top", false));
                }
            }
            return true;
        });
        server.on("DELETE", SM + "/position", call -> {
            Profile p = social.profile(call.requireUser());
            for (String id : call.requireParam("positionIDs").split(",")) {
                p.livePositions.removeIf(o -> o.optString("positionID").equals(id.trim()));
            }
            return true;
        });
        // SocialManager.topPosition: that position first.
        server.on("POST", SM + "/position/top", call -> {
            Profile p = social.profile(call.requireUser());
            int i = indexOf(p.livePositions, "positionID", call.requireParam("positionID"));
            if (i < 0) {
                throw error(NOT_FOUND);
            }
            for (JSONObject o : p.livePositions) {
                StubServer.put(o, "top", false);
            }
            StubServer.put(p.livePositions.get(i), "top", true);
            return true;
        });

        // SocialManager.loadTradeOrders: the closed trades a user features (PnL hidden when they say so).
        server.on("GET", SM + "/trade/view", call -> {
            Profile p = member(social, call.requireParam("nickName"));
            State.User viewer = call.user();
            return obj("closedOrders", tradesJson(state, social, p, viewer != null && viewer.id == p.userId));
        });
        // SocialManager.addTradeOrder: {orderId, displayPnlType} featured on the profile.
        server.on("POST", SM + "/trade", call -> {
            State.User user = call.requireUser();
            Profile p = social.profile(user);
            String orderId = call.requireParam("orderId");
            if (closedOrder(state, user, orderId) == null) {
                throw error(NOT_FOUND);
            }
            if (indexOf(p.trades, "orderId", orderId) < 0) {
                if (p.trades.size() >= config(state, "SOCIAL_CREATOR_PROFILE").optInt("maxOrderSize", 20)) {
                    throw new StubServer.ApiException(StubServer.BAD_PARAM, "Feature at most "
                            + config(state, "SOCIAL_CREATOR_PROFILE").optInt("maxOrderSize", 20) + " trades");
                }
                p.trades.add(0, obj("orderId", orderId, "displayPnlType", call.param("displayPnlType", "")));
            }
            return obj("closedOrders", tradesJson(state, social, p, true));
        });
        server.on("DELETE", SM + "/trade", call -> {
            Profile p = social.profile(call.requireUser());
            for (String id : call.requireParam("orderIDs").split(",")) {
                p.trades.removeIf(o -> o.optString("orderId").equals(id.trim()));
            }
            return obj("closedOrders", tradesJson(state, social, p, true));
        });

        // SocialManager.loadFavourites / addFavourites / deleteFavourites
        server.on("GET", SM + "/favourite/view", call -> obj("symbols", new JSONArray(member(social, call.requireParam("nickName")).favourites)));
        server.on("POST", SM + "/favourite", call -> {
            Profile p = social.profile(call.requireUser());
            JSONArray symbols = call.body.optJSONArray("symbols");
            if (symbols == null || symbols.length() == 0) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "No symbol");
            }
            int max = config(state, "SOCIAL_CREATOR_PROFILE").optInt("maxFavouriteSize", 50);
            for (int i = 0; i < symbols.length(); i++) {
                Market.Pair pair = state.market.pair(symbols.optString(i));
                if (pair == null) {
                    throw new StubServer.ApiException(StubServer.BAD_PARAM, "Unknown symbol: " + symbols.optString(i));
                }
                if (!p.favourites.contains(pair.symbol) && p.favourites.size() >= max) {
                    throw new StubServer.ApiException(StubServer.BAD_PARAM, "At most " + max + " favourites");
                }
                p.favourites.add(pair.symbol);
            }
            return obj("symbols", new JSONArray(p.favourites));
        });
        server.on("DELETE", SM + "/favourite", call -> {
            Profile p = social.profile(call.requireUser());
            for (String symbol : call.requireParam("symbols").split(",")) {
                p.favourites.removeIf(s -> s.equalsIgnoreCase(symbol.trim()));
            }
            return obj("symbols", new JSONArray(p.favourites));
        });
    }

    static JSONArray tradesJson(State state, Social social, Profile p, boolean own) {
        State.User owner = state.users.get(p.userId);
        JSONArray list = new JSONArray();
        for (JSONObject featured : new ArrayList<>(p.trades)) {
            JSONObject record = owner == null ? null : closedOrder(state, owner, featured.optString("orderId"));
            if (record == null) {
                continue;
            }
            StubServer.put(record, "displayPnlType", featured.optString("displayPnlType"));
            if (!own && "N".equals(p.displayPnl)) {
                record.remove("cumClosedPnl");
                record.remove("closedRoi");
            }
            list.put(record);
        }
        return list;
    }

    // ---- the user's trading records (ContractRoutes, SpotRoutes) --------------------------------

    /** The user's open perpetual position of that id, as PositionData reads it; null when none. */
    static JSONObject position(State state, State.User user, String positionId) {
        ContractRoutes.Account account = ContractRoutes.account(state, user);
        List<ContractRoutes.Position> all = new ArrayList<>(account.slots.values());
        all.addAll(account.multi);
        for (ContractRoutes.Position pos : all) {
            Market.Pair pair = state.market.pair(pos.symbol);
            if (pos.positionID.equals(positionId) && pos.size > 0 && pair != null) {
                int dir = pos.isLong() ? 1 : -1;
                double pnl = pair.inverse() ? pos.size * (1 / pos.entry - 1 / pair.mark) * dir : pos.size * (pair.mark - pos.entry) * dir;
                return obj("positionID", pos.positionID, "symbol", pos.symbol, "currency", pair.settle, "side", pos.side,
                        "posSide", pos.posSide, "posMode", pos.posMode, "size", pos.size, "avgEntryPrice", pos.entry,
                        "markPrice", pair.mark, "leverage", StartRoutes.num(pos.leverage), "marginMode", pos.marginMode,
                        "realizedPnL", pos.realized, "unrealizedPnL", Math.round(pnl * 1e8) / 1e8, "term", pos.term);
            }
        }
        return null;
    }

    /** The user's closed-PnL record of that order, as ClosedOrderData reads it; null when none. */
    static JSONObject closedOrder(State state, State.User user, String orderId) {
        for (JSONObject r : ContractRoutes.account(state, user).closedPnl) {
            if (r.optString("orderID").equals(orderId)) {
                return obj("orderId", orderId, "symbol", r.optString("symbol"), "currency", r.optString("currency"),
                        "side", r.optString("side"), "posSide", r.optString("posSide"), "tradeType", r.optString("tradeType"),
                        "avgOpenPrice", r.optString("avgOpenPrice"), "avgClosedPrice", r.optString("avgClosedPrice"),
                        "cumClosedSize", r.optString("cumClosedSize"), "cumClosedPnl", r.optDouble("closedPnl", 0),
                        "closedRoi", r.optDouble("closedRoi", 0), "closedTime", r.optLong("closedTime"),
                        "curLeverage", r.optDouble("curLeverage", 0), "exchangeFee", r.optDouble("exchangeFee", 0));
            }
        }
        return null;
    }

    /** The user's order ("Spot" or "Perpetual") as a post's showcase record; null when none. */
    static JSONObject order(State state, State.User user, String caseType, String orderId) {
        if ("Spot".equals(caseType)) {
            SpotRoutes.Order o = SpotRoutes.account(state, user).order(orderId);
            return o == null ? null : obj("orderID", o.orderID, "clOrdID", o.clOrdID, "symbol", o.symbol, "side", o.side,
                    "ordType", o.ordType, "qtyType", o.qtyType, "timeInForce", o.timeInForce, "ordStatus", o.ordStatus,
                    "price", StartRoutes.num(o.price), "stopPrice", StartRoutes.num(o.stopPrice), "avgPrice", o.avgPrice,
                    "baseQty", StartRoutes.num(o.baseQty), "quoteQty", StartRoutes.num(o.quoteQty), "cumQty", o.cumBaseQty,
                    "cumBaseValue", StartRoutes.num(o.cumBaseQty), "cumQuoteValue", StartRoutes.num(o.cumQuoteQty),
                    "cumFee", StartRoutes.num(o.cumFee), "feeCurrency", o.feeCurrency, "createTime", o.createdNs / 1_000_000);
        }
        for (ContractRoutes.Order o : ContractRoutes.account(state, user).orders) {
            if (o.orderID.equals(orderId)) {
                return obj("orderID", o.orderID, "clOrdID", o.clOrdID, "symbol", o.symbol, "side", o.side, "posSide", o.posSide,
                        "ordType", o.ordType, "timeInForce", o.timeInForce, "ordStatus", o.ordStatus, "execStatus", o.execStatus,
                        "price", StartRoutes.num(o.price), "stopPrice", StartRoutes.num(o.stopPrice), "cumQty", o.cumQty,
                        "cumValue", o.cumValue, "avgPrice", o.cumQty > 0 ? o.cumValue / o.cumQty : 0, "curLeverage", o.leverage,
                        "cumFee", StartRoutes.num(o.cumFee), "execInst", o.execInst, "createTime", o.createNs / 1_000_000);
            }
        }
        return null;
    }

    // ---- helpers -------------------------------------------------------------------------------

    static StubServer.ApiException error(int code) {
        return new StubServer.ApiException(code, StubServer.ERROR_TEXTS.get(code));
    }

    /** Text over the limit; the app's message names the limit ({maxChannelName}). */
    static StubServer.ApiException tooLong(int limit) {
        return new StubServer.ApiException(TOO_LONG, StubServer.ERROR_TEXTS.get(TOO_LONG).replace("{maxChannelName}", String.valueOf(limit)), 200,
                obj("maxChannelName", limit));
    }

    static Feed feed(Social social, String id) throws StubServer.ApiException {
        long feedId = parseLong(id, -1);
        for (Feed f : social.feeds) {
            if (f.id == feedId && !f.deleted) {
                return f;
            }
        }
        throw error(FEED_NOT_FOUND);
    }

    static Comment comment(Social social, String id) throws StubServer.ApiException {
        long commentId = parseLong(id, -1);
        for (Comment c : social.comments) {
            if (c.id == commentId && !c.deleted) {
                return c;
            }
        }
        throw error(COMMENT_NOT_FOUND);
    }

    /** The first row of a content key (the social limits), or an empty object. */
    static JSONObject config(State state, String key) {
        JSONArray rows = StartRoutes.contentRows(state, key);
        JSONObject row = rows.optJSONObject(0);
        return row == null ? new JSONObject() : row;
    }

    static JSONObject page(StubServer.Call call, List<JSONObject> list) {
        int size = Math.max(1, Integer.parseInt(call.param("pageSize", "20")));
        int page = Math.max(1, Integer.parseInt(call.param("pageNumber", "1")));
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < list.size() && i < page * size; i++) {
            rows.put(list.get(i));
        }
        return obj("total", list.size(), "rows", rows);
    }

    static int indexOf(List<JSONObject> list, String key, String value) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).optString(key).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    static int vipLevel(State state, int userId) {
        MiscRoutes.VipAccount account = state.part(MiscRoutes.Accounts.class, MiscRoutes.Accounts::new).vip.get(userId);
        return account == null ? 0 : MiscRoutes.levelOf(account);
    }

    static long parseLong(String text, long fallback) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static double parseDouble(String text) throws StubServer.ApiException {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            throw new StubServer.ApiException(StubServer.BAD_PARAM, "Not a number: " + text);
        }
    }

    static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static String date(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }
}
