package stub;

import static stub.StubServer.obj;
import static stub.StubServer.rows;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * VIP levels and fee-back rebates, rewards (bonuses and surprise drops), the KYC token, and the
 * site messages (notifications, their templates, read marks and the sidebar's unread counts): what
 * the sidebar's VIP, rewards, notifications and identity-verification screens call.
 */
public final class MiscRoutes implements StubServer.Routes {

    static final String UM = "/service-user-manage";

    /** The VIP table: level, min trading volume, min balance, spot maker/taker, perp maker/taker. */
    static final double[][] LEVELS = {
            {0, 0, 0, 0.0010, 0.0010, 0.0002, 0.0005},
            {1, 100_000, 0, 0.0009, 0.0009, 0.00018, 0.00045},
            {2, 1_000_000, 50_000, 0.0008, 0.0008, 0.00016, 0.0004},
            {3, 5_000_000, 200_000, 0.0007, 0.0007, 0.00014, 0.00035},
            {4, 20_000_000, 1_000_000, 0.0006, 0.0006, 0.00012, 0.0003},
            {5, 100_000_000, 5_000_000, 0.0005, 0.0005, 0.0001, 0.00025},
    };
    static final double SUPER_VIP_MIN_VOLUME = 100_000_000;

    /** One user's VIP figures, rebates (time unit to rebate) and manager request. */
    public static final class VipAccount {
        public double tradingVolume;
        public double balance;
        public final Map<String, JSONObject> rebates = new LinkedHashMap<>();
        public boolean managerRequested;
    }

    /** One user's bonuses and surprise drops. */
    public static final class Rewards {
        public final List<JSONObject> bonuses = new ArrayList<>();
        public final List<JSONObject> boxes = new ArrayList<>();
    }

    /**
     * One user's site messages (as Notification reads them: ID, category, type, params, readFlag,
     * createAt), newest first, and when each content key was last marked seen.
     */
    public static final class Inbox {
        public final List<JSONObject> messages = new ArrayList<>();
        public final Map<String, Long> seen = new HashMap<>();
    }

    public static final class Accounts {
        public final Map<Integer, VipAccount> vip = new HashMap<>();
        public final Map<Integer, Rewards> rewards = new HashMap<>();
        public final Map<Integer, Inbox> inbox = new HashMap<>();
        public int nextId = 1;
    }

    /**
     * The site message templates by type (the SiteMessageTemplateV1 resource): title and content
     * with ${param} fields, the app page a tap opens.
     */
    static final String[][] TEMPLATES = {
            {"Welcome", "Welcome aboard", "Verify your identity to lift your limits.", "settings_verification"},
            {"SocialNewFollower", "New follower", "${nickName} started following you.", "social_profile_homepage"},
            {"SocialComment", "New comment", "${nickName} commented on your post.", "sidebar_myPosts"},
            {"SocialWarning", "Warning from ${channelName}", "${warnMessage}", ""},
            {"BonusReceived", "Bonus received", "A ${amount} ${currency} bonus from a surprise drop is in your rewards.", "sidebar_rewards"},
            {"RebateClaimed", "Rebate claimed", "${amount} ${currency} of VIP fee rebate was claimed.", "sidebar_vip"},
    };

    /** The bonus prompts by the bonus type they are for: title and content (${userName} is the nickname). */
    static final String[][] PROMPTS = {
            {"FreeVolumeBonus", "Welcome bonus", "Welcome, ${userName}! A free trading volume bonus waits for you. Open it in Rewards."},
            {"FuturesCreditBonus", "Your futures credit", "A futures credit bonus is ready to use. Pick it up in Rewards."},
            {"NormalBonus", "A bonus waits", "You have a bonus from a surprise drop. Use it in Rewards."},
    };

    /** Puts a message into the user's inbox; params fill its template's fields. */
    public static JSONObject notify(State state, State.User user, String category, String type, JSONObject params) {
        Accounts accounts = state.part(Accounts.class, Accounts::new);
        Inbox inbox = inbox(state, user);
        JSONObject message = obj("ID", accounts.nextId++, "category", category, "type", type, "params", params,
                "readFlag", 0, "createAt", System.currentTimeMillis(), "readAt", 0, "userId", user.id);
        inbox.messages.add(0, message);
        return message;
    }

    /** The user's inbox; a new one holds the welcome message. */
    static Inbox inbox(State state, State.User user) {
        Accounts accounts = state.part(Accounts.class, Accounts::new);
        Inbox inbox = accounts.inbox.get(user.id);
        if (inbox == null) {
            inbox = new Inbox();
            accounts.inbox.put(user.id, inbox);
            notify(state, user, "System", "Welcome", new JSONObject());
        }
        return inbox;
    }

    static JSONObject templates() {
        JSONObject templates = new JSONObject();
        for (String[] t : TEMPLATES) {
            StubServer.put(templates, t[0], obj("type", t[0], "title", t[1], "content", t[2],
                    "app_action_type", t[3].isEmpty() ? "" : "page", "app_action_target", t[3]));
        }
        return templates;
    }

    static JSONObject level(int i) {
        double[] l = LEVELS[i];
        return obj("vipLevel", (int) l[0], "smallLevel", (int) l[0], "rankName", "VIP " + (int) l[0],
                "subName", "VIP " + (int) l[0], "fullRankName", "VIP " + (int) l[0],
                "minVolume", (long) l[1], "minBalance", (long) l[2], "maxBalance", i + 1 < LEVELS.length ? (long) LEVELS[i + 1][2] : -1,
                "spotMakerFeeRate", l[3], "spotTakerFeeRate", l[4], "perpMakerFeeRate", l[5], "perpTakerFeeRate", l[6],
                "feeFreeVolume", i * 10_000, "positionBonus", i * 50, "votingPower", i);
    }

    /** The highest level that the user's volume or balance reaches. */
    static int levelOf(VipAccount account) {
        int level = 0;
        for (int i = 1; i < LEVELS.length; i++) {
            if (account.tradingVolume >= LEVELS[i][1] || (LEVELS[i][2] > 0 && account.balance >= LEVELS[i][2])) {
                level = i;
            }
        }
        return level;
    }

    VipAccount vip(State state, State.User user) {
        VipAccount account = state.part(Accounts.class, Accounts::new).vip.computeIfAbsent(user.id, id -> new VipAccount());
        if (account.rebates.isEmpty()) {
            long now = System.currentTimeMillis();
            // the open day's rebate can be claimed; the month's unlocks at the month's end
            account.rebates.put("DAILY", obj("timeUnit", "DAILY", "status", "UNCLAIMED", "settleCurrency", "USDT",
                    "spotRebateFee", 0.5, "perpRebateFee", 0.75, "totalRebateFee", 1.25, "belongDate", now, "enableDate", now - 1000));
            account.rebates.put("MONTHLY", obj("timeUnit", "MONTHLY", "status", "UNCLAIMED", "settleCurrency", "USDT",
                    "spotRebateFee", 5, "perpRebateFee", 7.5, "totalRebateFee", 12.5, "belongDate", now, "enableDate", now + 3L * 24 * 3600 * 1000));
        }
        return account;
    }

    Rewards rewards(State state, State.User user) {
        Accounts accounts = state.part(Accounts.class, Accounts::new);
        Rewards rewards = accounts.rewards.get(user.id);
        if (rewards == null) {
            rewards = new Rewards();
            accounts.rewards.put(user.id, rewards);
            long now = System.currentTimeMillis();
            // what a new account starts with: a welcome surprise drop and two bonuses
            rewards.boxes.add(obj("blindBoxId", accounts.nextId++, "blindBoxType", "Welcome", "currency", "USDT",
                    "minAmount", 5, "maxAmount", "20", "promotionalType", "Welcome", "status", "Claimed", "titleType", "Welcome",
                    "openBlindDeadline", now + 7L * 24 * 3600 * 1000));
            rewards.bonuses.add(bonus(accounts.nextId++, user, "FreeVolumeBonus", "Init", "100"));
            rewards.bonuses.add(bonus(accounts.nextId++, user, "FuturesCreditBonus", "UnUse", "10"));
        }
        return rewards;
    }

    static JSONObject bonus(int id, State.User user, String type, String status, String amount) {
        long now = System.currentTimeMillis();
        return obj("id", id, "userID", user.id, "bonusType", type, "status", status, "bonusAmount", amount,
                "bindCurrency", "USDT", "displayName", type, "promotionalType", type, "titleType", type,
                "createTime", now, "startTime", now, "endTime", now + 30L * 24 * 3600 * 1000,
                "requires", new JSONArray(), "bonusRelateTaskResps", new JSONArray());
    }

    static JSONObject find(List<JSONObject> list, String key, int id) throws StubServer.ApiException {
        for (JSONObject item : list) {
            if (item.optInt(key) == id) {
                return item;
            }
        }
        throw new StubServer.ApiException(StubServer.BAD_PARAM, "Not found: " + id);
    }

    /** Moves the bonus from one status to the next; any other status is refused. */
    JSONObject step(StubServer.Call call, State state, String type, String from, String to) throws Exception {
        State.User user = call.requireUser();
        JSONObject bonus = find(rewards(state, user).bonuses, "id", Integer.parseInt(call.requireParam("bonusID")));
        if (type != null && !type.equals(bonus.optString("bonusType")) || !from.equals(bonus.optString("status"))) {
            throw new StubServer.ApiException(StubServer.BAD_PARAM, "Bonus is " + bonus.optString("status"));
        }
        bonus.put("status", to);
        bonus.put("claimTime", System.currentTimeMillis());
        return bonus;
    }

    @Override
    public void register(StubServer server) {
        State state = server.state;

        server.on("*", UM + "/vip/public/levels", call -> {
            JSONArray rows = new JSONArray();
            for (int i = 0; i < LEVELS.length; i++) {
                rows.put(level(i));
            }
            return obj("rows", rows, "total", rows.length());
        });

        server.on("*", UM + "/vip/self", call -> {
            State.User user = call.requireUser();
            VipAccount account = vip(state, user);
            int level = levelOf(account);
            return obj("userId", String.valueOf(user.id), "vipLevel", level, "volumeLevel", level, "balanceLevel", level,
                    "curTradingVolume", account.tradingVolume, "curBalance", account.balance,
                    "curMonthVipFeeBack", claimed(account), "vipDetail", level(level),
                    "defaultFeeRate", obj("spotMakerFeeRate", LEVELS[0][3], "spotTakerFeeRate", LEVELS[0][4],
                            "perpMakerFeeRate", LEVELS[0][5], "perpTakerFeeRate", LEVELS[0][6]));
        });

        server.on("*", UM + "/vip/rebates", call -> {
            VipAccount account = vip(state, call.requireUser());
            JSONArray rebates = new JSONArray();
            account.rebates.values().forEach(rebates::put);
            return obj("rebates", rebates, "userVipLevelResp", obj("vipLevel", levelOf(account),
                    "curTradingVolume", account.tradingVolume, "totalTradingVolume", account.tradingVolume,
                    "superVIPMinVolume", SUPER_VIP_MIN_VOLUME, "isSuperVip", account.tradingVolume >= SUPER_VIP_MIN_VOLUME,
                    "affiliateFeeBackRate", 0, "socialFeeBackRate", 0, "volumeCountDays", 30,
                    "bonusCount", (int) rewards(state, call.requireUser()).bonuses.stream().filter(b -> "UnUse".equals(b.optString("status"))).count()));
        });

        server.on("*", UM + "/vip/rebates/claim", call -> {
            VipAccount account = vip(state, call.requireUser());
            JSONObject rebate = account.rebates.get(call.requireParam("timeUnit"));
            if (rebate == null || "CLAIMED".equals(rebate.optString("status"))) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "Nothing to claim");
            }
            if (rebate.optLong("enableDate") > System.currentTimeMillis()) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "Locked");
            }
            rebate.put("status", "CLAIMED");
            notify(state, call.requireUser(), "Trade", "RebateClaimed", obj("amount", StartRoutes.num(rebate.optDouble("totalRebateFee")),
                    "currency", rebate.optString("settleCurrency")));
            return rebate;
        });

        server.on("*", UM + "/vip/manager/apply", call -> {
            VipAccount account = vip(state, call.requireUser());
            if (account.tradingVolume < SUPER_VIP_MIN_VOLUME) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "Only for super VIPs");
            }
            account.managerRequested = true;
            return true;
        });

        server.on("*", UM + "/bonus", call -> {
            JSONArray list = new JSONArray();
            rewards(state, call.requireUser()).bonuses.forEach(list::put);
            return rows(list);
        });

        server.on("*", UM + "/quest/blind-box-list", call -> boxes(state, call, false));
        server.on("*", UM + "/quest/blind-box-history-list", call -> boxes(state, call, true));

        // opening a drop turns it into a bonus worth the middle of its range
        server.on("*", UM + "/quest/open-blind-box", call -> {
            State.User user = call.requireUser();
            Rewards rewards = rewards(state, user);
            JSONObject box = find(rewards.boxes, "blindBoxId", Integer.parseInt(call.requireParam("blindBoxId")));
            if (!"Claimed".equals(box.optString("status"))) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "Drop is " + box.optString("status"));
            }
            box.put("status", "Opened");
            double amount = Math.round((box.optDouble("minAmount") + Double.parseDouble(box.optString("maxAmount"))) / 2 * 100) / 100.0;
            int id = state.part(Accounts.class, Accounts::new).nextId++;
            rewards.bonuses.add(0, bonus(id, user, "NormalBonus", "UnUse", String.valueOf(amount)));
            notify(state, user, "Trade", "BonusReceived", obj("amount", String.valueOf(amount), "currency", box.optString("currency")));
            return obj("bonusId", id, "bonusAmount", String.valueOf(amount), "bonusType", "NormalBonus",
                    "bonusTitle", "Surprise Drop", "currency", box.optString("currency"), "maxAmount", box.optString("maxAmount"));
        });

        server.on("*", UM + "/quest/redeem-bonus", call -> {
            State.User user = call.requireUser();
            JSONObject bonus = find(rewards(state, user).bonuses, "id", Integer.parseInt(call.requireParam("bonusId")));
            if (!"UnUse".equals(bonus.optString("status"))) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "Bonus is " + bonus.optString("status"));
            }
            bonus.put("status", "Using");
            return true;
        });

        server.on("*", UM + "/bonus/free-volume/open", call -> step(call, state, "FreeVolumeBonus", "Init", "UnUse"));
        server.on("*", UM + "/bonus/free-volume/pick-up", call -> step(call, state, "FreeVolumeBonus", "UnUse", "Using"));
        server.on("*", UM + "/bonus/lucky-draw-bonus/pick-up", call -> step(call, state, "LuckyDrawBonus", "UnUse", "Used"));
        server.on("*", UM + "/bonus/normal-bonus/pick-up", call -> step(call, state, null, "UnUse", "Used"));
        server.on("*", UM + "/bonus/position-bonus/pick-up", call -> {
            call.requireParam("symbol");
            JSONObject bonus = step(call, state, "PerpPositionBonus", "UnUse", "Using");
            bonus.put("bindSymbol", call.param("symbol"));
            return bonus;
        });

        // UserManager.fetchBonusPromptType (HomeTabFragment.fetchWelcomeBonus): the prompt for the user's first
        // bonus still to be opened or used, named by its type; "" when none waits.
        server.on("GET", UM + "/bonus/fetch-bonus-prompts", call -> {
            for (JSONObject bonus : rewards(state, call.requireUser()).bonuses) {
                if ("Init".equals(bonus.optString("status")) || "UnUse".equals(bonus.optString("status"))) {
                    return obj("popupType", bonus.optString("bonusType"));
                }
            }
            return obj("popupType", "");
        });

        state.resources.put("SiteMessageTemplateV1", templates().toString());
        // The prompts' bodies by popupType (the BonusReminderPopup resource), as JsonMessageDialog reads them.
        JSONObject popups = new JSONObject();
        for (String[] p : PROMPTS) {
            StubServer.put(popups, p[0], obj("title", p[1], "content", p[2], "button", "View rewards",
                    "button_app_target", "sidebar_rewards"));
        }
        state.resources.put("BonusReminderPopup", popups.toString());
        // The announcements: the start's news of the exchange, shown for a week from their time.
        long now = System.currentTimeMillis();
        JSONArray announcements = new JSONArray()
                .put(obj("title", "New listings", "content", "New spot pairs are open for trading.", "createTime", now - 86_400_000L,
                        "showTimeInterval", 7 * 86_400L, "pageUrl", "", "actionType", "", "platform", "Android", "lang", "en"))
                .put(obj("title", "Scheduled maintenance", "content", "Deposits pause for 30 minutes on Sunday.", "createTime", now - 8 * 86_400_000L,
                        "showTimeInterval", 7 * 86_400L, "pageUrl", "", "actionType", "", "platform", "Android", "lang", "en"));
        state.content.putIfAbsent("ANNOUNCEMENTS", () -> announcements);

        // MessageManager.fetchMessages: the user's messages, of one category unless none is given.
        server.on("GET", "/service-content/site/user/message", call -> {
            String category = call.param("category", "");
            JSONArray rows = new JSONArray();
            for (JSONObject message : inbox(state, call.requireUser()).messages) {
                if (category.isEmpty() || category.equals(message.optString("category"))) {
                    rows.put(message);
                }
            }
            return rows(rows);
        });
        // MessageManager.markMessagesRead: {messageIDs: [...]}
        server.on("PUT", "/service-content/site/user/message", call -> {
            JSONArray ids = call.body.optJSONArray("messageIDs");
            if (ids == null) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "Missing parameter: messageIDs");
            }
            int marked = 0;
            for (JSONObject message : inbox(state, call.requireUser()).messages) {
                for (int i = 0; i < ids.length(); i++) {
                    if (message.optInt("readFlag") == 0 && String.valueOf(message.optInt("ID")).equals(ids.optString(i))) {
                        message.put("readFlag", 1);
                        message.put("readAt", System.currentTimeMillis());
                        marked++;
                    }
                }
            }
            return obj("marked", marked);
        });
        // MessageManager.refreshSyncRecord: the user has seen a content key up to now.
        server.on("POST", "/service-content/platform-sync-user/refresh-recode", call -> {
            String key = call.requireParam("contentKey");
            inbox(state, call.requireUser()).seen.put(key, System.currentTimeMillis());
            return obj("contentKey", key);
        });
        // MessageManager.fetchRedNumbers: per content key, what is new since it was last seen.
        server.on("GET", "/service-content/platform-sync-user/red-number", call -> {
            State.User user = call.requireUser();
            Inbox inbox = inbox(state, user);
            JSONObject result = new JSONObject();
            for (String key : call.requireParam("contentKeys").split(",")) {
                key = key.trim();
                long seen = inbox.seen.getOrDefault(key, 0L);
                int number = 0;
                int currentId = 0;
                if (key.equals("Notifications")) {
                    long seenAll = inbox.seen.getOrDefault("NotificationsAll", 0L);
                    for (JSONObject message : inbox.messages) {
                        if (message.optInt("readFlag") == 0 && message.optLong("createAt") > Math.max(seen, seenAll)) {
                            number++;
                            currentId = Math.max(currentId, message.optInt("ID"));
                        }
                    }
                } else if (key.equals("Announcements")) {
                    JSONArray rows = StartRoutes.contentRows(state, "ANNOUNCEMENTS");
                    for (int i = 0; i < rows.length(); i++) {
                        if (rows.optJSONObject(i).optLong("createTime") > seen) {
                            number++;
                        }
                    }
                } else if (key.equals("Rewards")) {
                    for (JSONObject bonus : rewards(state, user).bonuses) {
                        if ("Init".equals(bonus.optString("status")) || "UnUse".equals(bonus.optString("status"))) {
                            number++;
                            currentId = Math.max(currentId, bonus.optInt("id"));
                        }
                    }
                } else if (key.equals("SurpriseDrop")) {
                    for (JSONObject box : rewards(state, user).boxes) {
                        if ("Claimed".equals(box.optString("status"))) {
                            number++;
                            currentId = Math.max(currentId, box.optInt("blindBoxId"));
                        }
                    }
                }
                StubServer.put(result, key, obj("number", number, "currentID", currentId));
            }
            return result;
        });

        // the KYC service's access token for a verification level ("base", "standard")
        server.on("*", UM + "/kyc/sumsub/token", call -> {
            State.User user = call.requireUser();
            String level = call.param("levelName", call.param("level", "base"));
            return obj("token", "kyc-" + user.id + "-" + level + "-" + state.newToken(), "userId", String.valueOf(user.id));
        });
    }

    static double claimed(VipAccount account) {
        double sum = 0;
        for (JSONObject rebate : account.rebates.values()) {
            if ("CLAIMED".equals(rebate.optString("status"))) {
                sum += rebate.optDouble("totalRebateFee");
            }
        }
        return sum;
    }

    JSONObject boxes(State state, StubServer.Call call, boolean history) throws StubServer.ApiException {
        JSONArray list = new JSONArray();
        for (JSONObject box : rewards(state, call.requireUser()).boxes) {
            if ("Claimed".equals(box.optString("status")) != history) {
                list.put(box);
            }
        }
        return rows(list);
    }
}
