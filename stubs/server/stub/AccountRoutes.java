/*
 * Serves the account and security endpoints of the test server. register() installs each handler
 * through on(), which runs it and, only when it returns without throwing, deletes from the outbox
 * the emailed codes that checkMail accepted during that request. A multi-step flow hands the
 * client a random code that names a Pending entry. Later requests find that entry with peek, which
 * keeps it so a failed check can be retried, or with take, which removes it at once; the last step
 * of the flow removes it. All data live in the Accounts part of the shared State, next to State's
 * users and session tokens. openSession adds a device record and a token-to-device entry, and
 * closeSessions removes them again and also drops the sockets' authentication.
 */
package stub;

import static stub.StubServer.arr;
import static stub.StubServer.obj;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Accounts and security: sign-up, login (password with the emailed or authenticator code, Google,
 * passkey, QR approval), logout, password and email changes and resets, the authenticator (TOTP,
 * RFC 6238), passkeys, the anti-phishing code, devices and account activities, the withdrawal
 * security switches, limits and address book, deactivation and deletion, and the profile read.
 *
 * <p>Codes sent "by email" are kept here ({@link Accounts#lastCode}); tests read them from there.
 * Passwords arrive RSA-encrypted with the key that app.config.CryptoKeys hands out; this server
 * reads them with its own key pair, whose public half {@link ShadowCryptoKeys} gives the app.
 *
 * <p>Logged in for a test: {@code String token = AccountRoutes.signIn(state, email, password)}
 * (creates the account if needed and opens a session), then the app call that a login's answer
 * makes, {@code UserManagerProvider.getInstance().setToken(token)}.
 */
public final class AccountRoutes implements StubServer.Routes {

    /**
     * Path prefixes for the identity, user-manage and withdrawal services; every route path below
     * is built from one of them.
     */
    static final String UI = "/service-user-identity";
    static final String UM = "/service-user-manage";
    static final String SW = "/service-spot/withdraws";

    // Error codes, as the app's own table names them.
    public static final int INVALID_INPUT = 100000;
    /**
     * Each constant is both the code sent in an error answer and the key of its text in
     * StubServer.ERROR_TEXTS, which the static block below fills.
     */
    public static final int TOTP_FAILED = 100004;
    public static final int MAIL_CODE_FAILED = 100006;
    public static final int EXPIRED = 100010;
    public static final int TOTP_REQUIRED = 100014;
    public static final int ACCOUNT_NOT_FOUND = 100104;
    public static final int INVALID_EMAIL = 200002;
    public static final int WRONG_PASSWORD = 200003;
    public static final int ACCOUNT_DISABLED = 200011;
    public static final int CURRENT_DEVICE = 200022;
    public static final int LOGIN_FAILED = 200023;
    public static final int OLD_PASSWORD_WRONG = 200027;
    public static final int BALANCE_NOT_ZERO = 200052;
    public static final int TOTP_NOT_BOUND = 200053;
    public static final int EMAIL_IN_USE = 200054;
    public static final int NICKNAME_TAKEN = 200069;
    public static final int QR_SCANNED = 200097;
    public static final int QR_NOT_SCANNED = 200098;
    public static final int QR_EXPIRED = 200101;
    public static final int PASSKEY_FAILED = 200113;
    public static final int PASSWORD_REUSED = 200120;
    public static final int PASSWORD_IS_EMAIL = 200305;
    public static final int WEAK_PASSWORD = 700002;
    public static final int TOTP_ALREADY_BOUND = 700201;

    static {
        // Runs once, when the class loads, and adds these texts to the table that StubServer
        // shares; error(code) reads that table, so every code thrown here needs an entry.
        Map<Integer, String> t = StubServer.ERROR_TEXTS;
        t.put(INVALID_INPUT, "Invalid input parameters. Please check your inputs and try again.");
        t.put(TOTP_FAILED, "Google 2FA verification failed.");
        t.put(MAIL_CODE_FAILED, "Email verification failed");
        t.put(EXPIRED, "Your request has expired. Please try again.");
        t.put(TOTP_REQUIRED, "Please enable Google 2FA for enhanced security.");
        t.put(ACCOUNT_NOT_FOUND, "We could not find your account. Please check your information and try again.");
        t.put(INVALID_EMAIL, "Invalid email address.");
        t.put(WRONG_PASSWORD, "Incorrect username or password");
        t.put(ACCOUNT_DISABLED, "Your account has been disabled.");
        t.put(CURRENT_DEVICE, "Cannot delete the currently active device.");
        t.put(LOGIN_FAILED, "Login failed");
        t.put(OLD_PASSWORD_WRONG, "Old password is incorrect.");
        t.put(BALANCE_NOT_ZERO, "Account balance is not zero.");
        t.put(TOTP_NOT_BOUND, "2FA is not bound to your account.");
        t.put(EMAIL_IN_USE, "Email already in use");
        t.put(NICKNAME_TAKEN, "Nickname is already taken.");
        t.put(QR_SCANNED, "QR code can be scanned only once.");
        t.put(QR_NOT_SCANNED, "Please scan the QR code first.");
        t.put(QR_EXPIRED, "QR code has expired. Please generate a new one to log in.");
        t.put(PASSKEY_FAILED, "Passkey authentication failed.");
        t.put(PASSWORD_REUSED, "This password has been used before. Please choose a different one.");
        t.put(PASSWORD_IS_EMAIL, "For security reasons, your password cannot be the same as your email.");
        t.put(WEAK_PASSWORD, "Weak Password! Please use 8-30 characters (uppercase, lowercase, digits). Optional specials (>12 chars).");
        t.put(TOTP_ALREADY_BOUND, "2FA is already enabled for this account.");
    }

    /** How long emailed codes, pending logins and other tokens stay valid. */
    static final long CODE_TTL_MS = 10 * 60_000L;
    /**
     * A QR login is refused by qrLogin() 300,000 ms after it is created, which is half of
     * CODE_TTL_MS.
     */
    static final long QR_TTL_MS = 5 * 60_000L;
    static final String GOOGLE_TOKEN_PREFIX = "google-id-token:";
    /**
     * Sent as the relying-party id in the options for both passkey creation and passkey assertion.
     */
    static final String RP_ID = "app.example";
    static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9_+\\-.]+@[A-Za-z0-9_\\-.]+\\.[A-Za-z]{2,8}$");
    /**
     * Needs at least one digit, one lowercase letter and one uppercase letter, with 8 to 30
     * characters of any kind. For example, "Passw0rd" passes and "password1" fails.
     */
    static final Pattern PASSWORD = Pattern.compile("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,30}$");

    /**
     * Generated anew each time the class loads, so the public key changes on every run. The app
     * must therefore get it from rsaPublicKey(), and a password encrypted in an earlier run can't
     * be read.
     */
    private static final KeyPair RSA = newKeyPair();
    private static final SecureRandom RANDOM = new SecureRandom();

    // ---- state ---------------------------------------------------------------------------------

    /** A device the user logged in from, by the app's x-lx-uuid. */
    public static final class Device {
        /**
         * The key of this device in Profile.devices and the value in Accounts.sessionDevices. When
         * the request has no x-lx-uuid header it is "android".
         */
        public final String bid;
        public String name;
        public String ip;
        /**
         * Set once, when openSession first sees this bid for the user. loginTime is refreshed on
         * every later login.
         */
        public long firstLoginTime;
        public long loginTime;

        public Device(String bid) {
            this.bid = bid;
        }
    }

    /** A passkey of the user; credentialId is the authenticator's credential id. */
    public static final class Passkey {
        /**
         * Taken from Accounts.nextPasskeyId, which all users share, so ids are unique across the
         * server. The list, rename and unbind routes match it as a string.
         */
        public int id;
        public String credentialId;
        public String displayName;
        public boolean crossPlatform;
        /**
         * Replaced on registration by the authenticator's transports, or by ["internal"] when the
         * response sends none.
         */
        public JSONArray transports = new JSONArray();
        public long createTime;
        public long updateTime;
        /**
         * Zero until checkAssertion accepts an assertion made with this key.
         */
        public long lastUsedTime;
    }

    /** What an account holds besides its email and password (State.User). */
    public static final class Profile {
        /**
         * Accounts.profile() replaces this empty value with "User" plus the user id when the
         * profile is created.
         */
        public String nickName = "";
        public String avatar = "";
        public String lang = "en";
        public String currency = "USD";
        public String referralCode = "";
        public boolean receiveNews;
        public boolean googleLinked;
        /** Base32 secret of the bound authenticator; null while none is bound. */
        public String totpSecret;
        /** The secret shown for binding, until it is bound. */
        public String pendingTotpSecret;
        /**
         * The anti-phishing code. It can be set only while an authenticator is bound.
         */
        public String fishCode = "";
        public long createTime;
        public long lastLoginTime;
        public boolean deactivated;
        public boolean whitelist;
        public boolean addressBook;
        public boolean newAddress;
        /**
         * Both limits start at their maximum. limit-manage keeps daily ≤ monthly and each one
         * within its maximum.
         */
        public double dailyWithdrawAmount = DAILY_MAX;
        public double monthlyWithdrawAmount = MONTHLY_MAX;
        /** Withdrawn today and this month (the wallet's withdrawals add to these). */
        public double dailyUsedAmount;
        public double monthlyUsedAmount;
        /**
         * Keyed by bid, in insertion order. The device route sorts a copy by loginTime, so this
         * order is not what the app sees.
         */
        public final Map<String, Device> devices = new LinkedHashMap<>();
        public final List<Passkey> passkeys = new ArrayList<>();
        /** Login and security events, newest first: {type, traceTypeName, device, deviceType, ip, country, time}. */
        public final List<JSONObject> activities = new ArrayList<>();
        /** Withdrawal address book, in the order added. */
        public final List<JSONObject> addresses = new ArrayList<>();
        /** Addresses withdrawn to that are not in the book, newest first (the same fields, each its own ID). */
        public final List<JSONObject> recentAddresses = new ArrayList<>();

        /**
         * Only a bound secret counts. A secret that /otp has shown but that is not yet bound
         * leaves this false.
         */
        public boolean totpBound() {
            return totpSecret != null;
        }
    }

    /**
     * Upper bounds that limit-manage enforces. withdrawConfig reports them as the maximum amounts.
     */
    public static final double DAILY_MAX = 1_000_000;
    public static final double MONTHLY_MAX = 30_000_000;

    /** A code sent to an email address for one purpose (the app's "type"). */
    public static final class Mail {
        public final String email;
        public final String type;
        public final String code;
        public final long sentAt;

        Mail(String email, String type, String code) {
            this.email = email;
            this.type = type;
            this.code = code;
            // The send time, which checkMail holds against CODE_TTL_MS. For example, a code sent
            // at t ms is refused after t + 600,000 ms.
            this.sentAt = System.currentTimeMillis();
        }
    }

    /** A step of a flow that a later request finishes, by its code. */
    static final class Pending {
        /**
         * The flow this step belongs to ("register", "login", "google", "mailCheck", "otpCheck",
         * "assertion", "attestation", "fidoToken", "otpBind", "resetPassword", "resetOtp" or
         * "resetEmail"). peek refuses a code whose kind differs, so a code from one flow can't
         * finish another.
         */
        final String kind;
        /**
         * expired() measures from this time. Expired entries stay in the map; they are only
         * refused.
         */
        final long created = System.currentTimeMillis();
        String email;
        int userId;
        /**
         * For "register", this is the password already decrypted and checked, so the confirm step
         * stores it without reading it again.
         */
        String password;
        String mailType;
        /**
         * Set when the account had an authenticator when the step began. /login/confirm asks for
         * its code only when this is true.
         */
        boolean totp;
        /**
         * Used only by the "google" kind: 1 is a linked account, 2 is an existing account to bind
         * with its password, 3 is a new account.
         */
        int decision;
        String newEmail;
        /**
         * The WebAuthn challenge issued for an "assertion" or "attestation" step. checkAssertion
         * finds assertion steps by this value, not by their code.
         */
        String challenge;

        Pending(String kind) {
            this.kind = kind;
        }
    }

    /** A login that a web page shows as a QR code, approved by the app that scans it. */
    public static final class QrLogin {
        public final String code;
        public final String device;
        public final String ip;
        public final String region;
        public final long created = System.currentTimeMillis();
        /**
         * The id of the user who scanned the code; zero means nobody has scanned it yet. Only that
         * user can confirm.
         */
        public int scannedBy;
        /** The web page's session token once approved. */
        public String token;

        QrLogin(String code, String device, String ip, String region) {
            this.code = code;
            this.device = device;
            this.ip = ip;
            this.region = region;
        }
    }

    /** The accounts' data: profiles, sent codes, pending steps, QR logins and session devices. */
    public static final class Accounts {
        /**
         * Profiles are created lazily by profile(), so a user without a profile has simply never
         * been read here.
         */
        public final Map<Integer, Profile> profiles = new HashMap<>();
        /** Every code sent, oldest first. */
        public final List<Mail> outbox = new ArrayList<>();
        /**
         * QR logins are kept after confirmation and expiry. qrLogin() refuses them once they are
         * older than QR_TTL_MS.
         */
        public final Map<String, QrLogin> qrLogins = new LinkedHashMap<>();
        /** Session token to the device (bid) it was opened on. */
        public final Map<String, String> sessionDevices = new HashMap<>();
        /**
         * Keyed by the random code that put() returns. Each route removes its own entry, or take()
         * does.
         */
        final Map<String, Pending> pending = new HashMap<>();
        /**
         * Counters shared by all users and never reset, so passkey and address ids are never
         * reused within a run.
         */
        int nextPasskeyId = 1;
        int nextAddressId = 1;

        public Profile profile(State.User user) {
            // Creates the profile on first use and keeps it. The referral code is "R" plus the id
            // in base 36, upper case: id 35 gives "RZ" and nickname "User35", and id 36 gives
            // "R10".
            return profiles.computeIfAbsent(user.id, id -> {
                Profile p = new Profile();
                p.createTime = System.currentTimeMillis();
                p.referralCode = "R" + Integer.toString(id, 36).toUpperCase(Locale.ROOT);
                p.nickName = "User" + id;
                return p;
            });
        }

        /** The last code sent to the address (any purpose), or null. */
        public String lastCode(String email) {
            // Walks from the end of the outbox, so the newest mail wins; a code already used up by
            // a successful request has been removed and is not returned.
            for (int i = outbox.size() - 1; i >= 0; i--) {
                if (outbox.get(i).email.equalsIgnoreCase(email)) {
                    return outbox.get(i).code;
                }
            }
            return null;
        }

        /** The last code sent to the address for the purpose, or null. */
        public String lastCode(String email, String type) {
            Mail mail = lastMail(email, type);
            return mail == null ? null : mail.code;
        }

        /**
         * The newest mail for this address (ignoring case) and exact purpose. checkMail accepts
         * only this code, so sending a new code makes the previous one for the same purpose
         * unusable while the new one is in the outbox.
         */
        Mail lastMail(String email, String type) {
            for (int i = outbox.size() - 1; i >= 0; i--) {
                Mail mail = outbox.get(i);
                if (mail.email.equalsIgnoreCase(email) && mail.type.equals(type)) {
                    return mail;
                }
            }
            return null;
        }

        /** A login that a web page would show as a QR code; returns the code it carries. */
        public String newQrLogin(String device, String ip, String region) {
            // The QR code's content is a 16-character random code from newCode(). The login starts
            // unscanned and expires QR_TTL_MS after now.
            String code = newCode();
            qrLogins.put(code, new QrLogin(code, device, ip, region));
            return code;
        }

        /**
         * Stores the step under a new random code and returns that code for the client to send
         * back.
         */
        String put(Pending p) {
            String code = newCode();
            pending.put(code, p);
            return code;
        }
    }

    public static Accounts of(State state) {
        // One Accounts per State, made on first use and then shared by every route and by tests.
        return state.part(Accounts.class, Accounts::new);
    }

    /**
     * Logged in for a test: the account of the email (created with the password if new) and a new
     * session of it, whose token the app takes with UserManagerProvider.getInstance().setToken.
     */
    public static String signIn(State state, String email, String password) {
        // Locks the State, so the lookup, the creation and the session form one step with respect
        // to other code that locks the same State object.
        synchronized (state) {
            State.User user = state.findUserByEmail(email);
            if (user == null) {
                // A new account gets the given password as it is, without the strength check that
                // registration applies.
                user = state.createUser(email, password);
            }
            Profile p = of(state).profile(user);
            p.lastLoginTime = System.currentTimeMillis();
            // Unlike openSession, this records no device, no token-to-device entry and no login
            // activity.
            return state.openSession(user);
        }
    }

    /** The stand-in server's RSA public key, Base64 of its X.509 form (what CryptoKeys gives). */
    public static String rsaPublicKey() {
        // X.509 (SubjectPublicKeyInfo) DER bytes in standard Base64 with padding. decrypt() reads
        // with the matching private key.
        return Base64.getEncoder().encodeToString(RSA.getPublic().getEncoded());
    }

    // ---- routes --------------------------------------------------------------------------------

    private StubServer server;
    private State state;

    @Override
    public void register(StubServer server) {
        // Both fields must be set before any on() call, because on() uses server to register
        // routes and the handlers use state.
        this.server = server;
        this.state = server.state;

        // LoginActivity / SignUpActivity: the service's availability for this client.
        on("GET", UI + "/public/pre-login-check", call -> "OK");
        on("GET", UI + "/public/pre-registry-check", call -> "OK");

        // Each group only registers handlers; the order matters only if two groups register the
        // same method and path.
        registerSignUpAndLogin();
        registerCodes();
        registerPasskeys();
        registerAuthenticator();
        registerPasswordAndEmail();
        registerResets();
        registerSessions();
        registerProfile();
        registerWithdrawSecurity();
        registerAddressBook();
    }

    private void registerSignUpAndLogin() {
        // UserManager.registerAccount: an email code for a new account; status 1 = the email is taken.
        on("POST", UI + "/register", call -> {
            // Rejects a malformed address with INVALID_EMAIL before anything else, and trims it.
            String email = validEmail(call.param("email"));
            if (state.findUserByEmail(email) != null) {
                // A taken email is not an error here. The answer has status 1 and an empty code,
                // and no mail is sent.
                return obj("email", email, "code", "", "status", 1, "totp", 0, "newDevice", false);
            }
            // The password is decrypted and then checked for strength and against the email. No
            // code is created when it fails.
            String password = checkNewPassword(decrypt(call.param("password")), email);
            Pending p = new Pending("register");
            p.email = email;
            p.password = password;
            p.mailType = "Register";
            String code = accounts().put(p);
            // The emailed code is separate from the returned step code. The client must send both
            // to /register/confirm.
            sendMail(email, "Register");
            return obj("email", email, "code", code, "status", 0, "totp", 0, "newDevice", false);
        });
        // UserManager.confirmRegister: the emailed code creates the account and opens its session.
        on("POST", UI + "/register/confirm", call -> {
            // peek, not take: with a wrong mail code the step survives and the same step code can
            // be retried.
            Pending p = peek(call.param("code"), "register");
            checkMail(p.email, "Register", call.param("mailCode"));
            // Removed only after the mail code has passed. The mail itself is used up when the
            // handler returns.
            accounts().pending.remove(call.param("code"));
            // Checked again because the address may have been registered another way since
            // /register. An EMAIL_IN_USE here leaves the mail unused, but the step is already
            // gone.
            if (state.findUserByEmail(p.email) != null) {
                throw error(EMAIL_IN_USE);
            }
            State.User user = state.createUser(p.email, p.password);
            Profile profile = accounts().profile(user);
            // Any value other than a case-insensitive "true", including a missing one, gives
            // false.
            profile.receiveNews = Boolean.parseBoolean(call.param("receiveNews", "false"));
            openSession(call, user);
            return userInfo(user);
        });

        // UserManager.loginWithPassword: checks the password and asks for the emailed and/or
        // authenticator code; the code of the answer names this login to /login/confirm.
        on("POST", UI + "/login", call -> {
            // A missing email falls back to "", which finds no user and so gives WRONG_PASSWORD,
            // like a wrong password.
            String email = call.param("email", "");
            // An unreadable password throws INVALID_INPUT before the account is looked up.
            String password = decrypt(call.param("password"));
            State.User user = state.findUserByEmail(email);
            // Accounts made by Google sign-in have a null password, so they can't log in here.
            if (user == null || user.password == null || !user.password.equals(password)) {
                throw error(WRONG_PASSWORD);
            }
            Profile profile = accounts().profile(user);
            // The password is checked first, so a disabled account reports ACCOUNT_DISABLED only
            // when its password is right.
            if (profile.deactivated) {
                throw error(ACCOUNT_DISABLED);
            }
            // The device is known when this bid already has a record, which openSession creates on
            // an earlier login from it.
            boolean newDevice = !profile.devices.containsKey(deviceId(call));
            Pending p = new Pending("login");
            p.userId = user.id;
            p.email = user.email;
            p.totp = profile.totpBound();
            // A known device with an authenticator needs only its code; else an emailed code.
            if (newDevice || !p.totp) {
                // New device with an authenticator: both the NewDeviceLoginVerify mail and the
                // authenticator code. Known device without one: a LoginVerify mail only. Known
                // device with one: no mail is sent and mailType stays null.
                p.mailType = newDevice ? "NewDeviceLoginVerify" : "LoginVerify";
                sendMail(user.email, p.mailType);
            }
            String code = accounts().put(p);
            return obj("email", user.email, "code", code, "totp", p.totp ? 1 : 0, "status", 0, "newDevice", newDevice);
        });
        // UserManager.confirmLogin
        on("POST", UI + "/login/confirm", call -> {
            // Peeked so that a wrong code can be retried. The same step code also serves the
            // reset-email and reset-otp routes, which peek it without removing it.
            Pending p = peek(call.param("code"), "login");
            // The account may have been deleted since /login, which gives ACCOUNT_NOT_FOUND.
            State.User user = existing(p.userId);
            if (p.mailType != null) {
                checkMail(user.email, p.mailType, call.param("mailCode"));
            }
            if (p.totp) {
                // Uses p.totp from /login, so an authenticator bound or removed in between does
                // not change what this login asks for.
                checkTotp(accounts().profile(user), call.param("otpCode"));
            }
            accounts().pending.remove(call.param("code"));
            openSession(call, user);
            return userInfo(user);
        });
        // UserManager.verifyTurnstile: the captcha stand-in's token is taken as it is (it verifies nothing).
        on("POST", UI + "/login/turnstile-verify", call -> {
            // Only requires the token parameter to be present; any value passes.
            call.requireParam("token");
            return true;
        });

        // UserManager.loginWithAuthToken: a Google ID token (the sign-in stand-in's) names the
        // account. decision 1 = linked, log in; 2 = an account with a password, bind it; 3 = new.
        on("POST", UI + "/auth/login", call -> {
            String token = call.param("authToken", "");
            if (!token.startsWith(GOOGLE_TOKEN_PREFIX)) {
                throw error(LOGIN_FAILED);
            }
            // The part after the prefix must be a valid email, or the request fails with
            // INVALID_EMAIL.
            String email = validEmail(token.substring(GOOGLE_TOKEN_PREFIX.length()));
            State.User user = state.findUserByEmail(email);
            Pending p = new Pending("google");
            p.email = email;
            if (user == null) {
                p.decision = 3;
            } else {
                Profile profile = accounts().profile(user);
                if (profile.deactivated) {
                    throw error(ACCOUNT_DISABLED);
                }
                p.userId = user.id;
                // An account that has logged in through Google before gives 1; any other existing
                // account gives 2.
                p.decision = profile.googleLinked ? 1 : 2;
                p.totp = profile.totpBound();
            }
            String code = accounts().put(p);
            // newDevice is true for a new account, or when this request's bid has no device
            // record. toBeDeleted is always false.
            return obj("email", email, "code", code, "decision", p.decision, "totpRequired", p.totp,
                    "newDevice", user == null || !accounts().profile(user).devices.containsKey(deviceId(call)), "toBeDeleted", false);
        });
        // UserManager.confirmEmailLogin: a bind checks the account's password (sent as it is typed).
        on("POST", UI + "/auth/login/confirm", call -> {
            Pending p = peek(call.param("code"), "google");
            // The client must repeat the email that the token named, ignoring case, which ties
            // this request to that sign-in.
            if (!p.email.equalsIgnoreCase(call.param("email", ""))) {
                throw error(INVALID_INPUT);
            }
            State.User user;
            if (p.decision == 3) {
                // The address may have been registered since /auth/login.
                if (state.findUserByEmail(p.email) != null) {
                    throw error(EMAIL_IN_USE);
                }
                // A null password means this account can later log in only through Google or a
                // passkey, because /login rejects a null password.
                user = state.createUser(p.email, null);
                accounts().profile(user).receiveNews = Boolean.parseBoolean(call.param("receiveNews", "false"));
            } else {
                user = existing(p.userId);
                Profile profile = accounts().profile(user);
                // Compared with the password as sent, without decrypt(), unlike /login.
                if (p.decision == 2 && (user.password == null || !user.password.equals(call.param("password")))) {
                    throw error(WRONG_PASSWORD);
                }
                // Uses the profile as it is now, not p.totp from /auth/login.
                if (profile.totpBound()) {
                    checkTotp(profile, call.param("totpCode"));
                }
            }
            accounts().pending.remove(call.param("code"));
            // Set for all three decisions, so the next Google sign-in of this account gets
            // decision 1.
            accounts().profile(user).googleLinked = true;
            openSession(call, user);
            return userInfo(user);
        });
    }

    private void registerCodes() {
        // UserManager.sendMailCode: a code to the logged-in user's address, or to the given one
        // (a new email's own code).
        on("POST", UI + "/codes/mail", call -> {
            // Requires a logged-in user. Its own address is used when no email is given or the
            // given one is its own (ignoring case).
            State.User user = call.requireUser();
            String type = call.requireParam("type");
            String email = call.param("email", "");
            if (email.isEmpty() || email.equalsIgnoreCase(user.email)) {
                email = user.email;
            } else {
                validEmail(email);
                // A code to another address is only for an address that no account has yet, such
                // as the new address of an email change.
                if (state.findUserByEmail(email) != null) {
                    throw error(EMAIL_IN_USE);
                }
            }
            // The code is not returned. The client gets it from the mail, and tests read it from
            // Accounts.lastCode.
            sendMail(email, type);
            return true;
        });
        // UserManager.sendPublicMailCode (not logged in): a reset code to an account's address, or a
        // code to a free address that is to become an account's new one.
        on("POST", UI + "/public/codes/mail", call -> {
            String type = call.requireParam("type");
            String email = validEmail(call.param("email"));
            boolean exists = state.findUserByEmail(email) != null;
            // "ResetEmailNew" and "Register" are for free addresses. Any other type is for an
            // existing account's address.
            if (type.equals("ResetEmailNew") || type.equals("Register")) {
                if (exists) {
                    throw error(EMAIL_IN_USE);
                }
            } else if (!exists) {
                throw error(ACCOUNT_NOT_FOUND);
            }
            sendMail(email, type);
            return true;
        });
        // PasskeyService.verifyMailCode / verifyOtp: a check's result id for /fido/check.
        on("POST", UI + "/codes/mail/verify", call -> {
            State.User user = call.requireUser();
            String type = call.requireParam("type");
            // The mail is used up when this succeeds. The returned result id then stands for the
            // check, for FIDO_CHECK_WINDOW, that is, CODE_TTL_MS.
            checkMail(user.email, type, call.param("mailCode"));
            Pending p = new Pending("mailCheck");
            p.userId = user.id;
            p.mailType = type;
            // The same Pending kind is later read by /fido/check with peek, then removed there.
            return obj("resultID", accounts().put(p));
        });
        on("POST", UI + "/otp/verify", call -> {
            State.User user = call.requireUser();
            // requireTotp fails with TOTP_NOT_BOUND when no authenticator is bound; otherwise
            // checkTotp checks the code.
            checkTotp(requireTotp(user), call.param("otpCode"));
            Pending p = new Pending("otpCheck");
            p.userId = user.id;
            // The type is only stored; /fido/check does not compare it.
            p.mailType = call.param("type", "");
            return obj("resultID", accounts().put(p));
        });
    }

    private void registerPasskeys() {
        // PasskeyService.applyAuth: a challenge for the email's passkeys (none for an unknown email).
        on("GET", UI + "/fido/view/apply/auth", call -> {
            // An unknown email still gets a challenge with an empty allowCredentials list, so the
            // answer looks the same either way; the step's userId stays 0 and checkAssertion then
            // rejects it.
            String email = call.param("email", "");
            State.User user = state.findUserByEmail(email);
            JSONArray allow = new JSONArray();
            Pending p = new Pending("assertion");
            p.email = email;
            if (user != null) {
                p.userId = user.id;
                for (Passkey key : accounts().profile(user).passkeys) {
                    // Each of the account's keys is offered by credential id with its stored
                    // transports.
                    allow.put(obj("type", "public-key", "id", key.credentialId, "transports", key.transports));
                }
            }
            p.challenge = challenge();
            String requestId = accounts().put(p);
            JSONObject options = obj("challenge", p.challenge, "timeout", 60000, "rpId", RP_ID,
                    "userVerification", "required", "allowCredentials", allow);
            // Here options go out as a JSON string; /fido/start-register sends them as an object.
            return obj("requestID", requestId, "options", options.toString());
        });
        // PasskeyLoginAuthActivity: the assertion for an issued challenge logs the key's owner in.
        on("POST", UI + "/fido/login/confirm", call -> {
            // checkAssertion consumes the challenge step. The account must still exist and not be
            // deactivated.
            State.User user = existing(checkAssertion(call).userId);
            if (accounts().profile(user).deactivated) {
                throw error(ACCOUNT_DISABLED);
            }
            openSession(call, user);
            return userInfo(user);
        });
        // PasskeyCreateActivity: an assertion of one of the user's keys, or the emailed (and
        // authenticator) checks, give the token that adding or removing a key needs.
        on("POST", UI + "/fido/check/by-passkey", call -> {
            State.User user = call.requireUser();
            // The assertion must be made with a key of the logged-in user; another account's valid
            // key gives PASSKEY_FAILED.
            if (checkAssertion(call).userId != user.id) {
                throw error(PASSKEY_FAILED);
            }
            return fidoToken(user);
        });
        on("POST", UI + "/fido/check", call -> {
            State.User user = call.requireUser();
            // The mail check must come from the same user. It is peeked so that a failed
            // authenticator check below can be retried.
            Pending mail = peek(call.param("mailCheckResultID"), "mailCheck");
            if (mail.userId != user.id) {
                throw error(MAIL_CODE_FAILED);
            }
            if (accounts().profile(user).totpBound()) {
                String otpId = call.param("otpCheckResultID");
                // take removes the authenticator check as soon as it is found, even when its user
                // differs, so a failure here needs a new /otp/verify.
                if (otpId == null || otpId.isEmpty() || take(otpId, "otpCheck").userId != user.id) {
                    throw error(TOTP_FAILED);
                }
            }
            // The mail check is removed only after everything has passed, and it cannot be used
            // for a second token.
            accounts().pending.remove(call.param("mailCheckResultID"));
            return fidoToken(user);
        });
        // PasskeyActivity: creation options, then the authenticator's answer adds the key.
        on("POST", UI + "/fido/start-register", call -> {
            State.User user = call.requireUser();
            // The fidoToken is only peeked here and stays valid for the unbind route until it
            // expires or is taken.
            Pending token = peek(call.param("token"), "fidoToken");
            if (token.userId != user.id) {
                throw error(EXPIRED);
            }
            Profile profile = accounts().profile(user);
            Pending p = new Pending("attestation");
            p.userId = user.id;
            p.challenge = challenge();
            String requestId = accounts().put(p);
            // Lists the user's existing keys so that the authenticator does not register the same
            // credential twice.
            JSONArray exclude = new JSONArray();
            for (Passkey key : profile.passkeys) {
                exclude.put(obj("type", "public-key", "id", key.credentialId));
            }
            JSONObject options = obj(
                    "rp", obj("id", RP_ID, "name", "Dravadex"),
                    "user", obj("id", base64Url(String.valueOf(user.id).getBytes(StandardCharsets.UTF_8)),
                            "name", user.email, "displayName", profile.nickName),
                    "challenge", p.challenge,
                    "pubKeyCredParams", arr(obj("type", "public-key", "alg", -7), obj("type", "public-key", "alg", -257)),
                    "authenticatorSelection", obj("authenticatorAttachment", "platform", "userVerification", "required"),
                    "attestation", "none",
                    "excludeCredentials", exclude,
                    "timeout", 60000);
            return obj("requestID", requestId, "options", options, "timeout", 60000);
        });
        on("POST", UI + "/fido/finish-register", call -> {
            State.User user = call.requireUser();
            // take consumes the registration step before the checks, so any failure below needs a
            // new start-register.
            Pending p = take(call.param("requestID"), "attestation");
            JSONObject response = call.body.optJSONObject("responseData");
            // URL-decoded first. URLDecoder also turns a '+' into a space, so an id is stored in
            // its decoded form.
            String credentialId = urlDecode(call.param("id", ""));
            if (p.userId != user.id || response == null || credentialId.isEmpty()
                    || !clientDataMatches(urlDecode(response.optString("clientDataJSON")), "webauthn.create", p.challenge)) {
                throw error(PASSKEY_FAILED);
            }
            Profile profile = accounts().profile(user);
            long now = System.currentTimeMillis();
            Passkey key = new Passkey();
            key.id = accounts().nextPasskeyId++;
            key.credentialId = credentialId;
            // Any value other than "cross-platform", including none, is stored as a platform key.
            key.crossPlatform = "cross-platform".equals(call.param("authenticatorAttachment"));
            JSONArray transports = response.optJSONArray("transports");
            key.transports = transports == null ? arr("internal") : transports;
            // Named by the count after adding: a user with two keys gets "Passkey 3".
            key.displayName = "Passkey " + (profile.passkeys.size() + 1);
            key.createTime = key.updateTime = now;
            profile.passkeys.add(key);
            activity(call, user, "SECURITY", "Add passkey");
            return obj("boolFlag", true);
        });
        // PasskeyList
        on("GET", UI + "/fido/keys", call -> {
            JSONArray rows = new JSONArray();
            // Every key shows as ACTIVE; there is no other status.
            for (Passkey key : accounts().profile(call.requireUser()).passkeys) {
                rows.put(obj("id", key.id, "displayName", key.displayName, "type", "public-key", "status", "ACTIVE",
                        "crossPlatform", key.crossPlatform, "transports", key.transports,
                        "createTime", key.createTime, "updateTime", key.updateTime, "lastUsedTime", key.lastUsedTime));
            }
            return StubServer.rows(rows);
        });
        on("POST", UI + "/fido/key/display-name", call -> {
            // An id that matches none of the user's keys gives INVALID_INPUT.
            Passkey key = passkey(call.requireUser(), call.param("id"));
            String name = call.param("displayName", "").trim();
            // The trimmed name must be 1 to 64 characters.
            if (name.isEmpty() || name.length() > 64) {
                throw error(INVALID_INPUT);
            }
            key.displayName = name;
            key.updateTime = System.currentTimeMillis();
            return true;
        });
        on("POST", UI + "/fido/key/unbind", call -> {
            State.User user = call.requireUser();
            // The key is found before the token is taken, so an unknown key id leaves the token
            // usable.
            Passkey key = passkey(user, call.param("id"));
            // take uses the token up, so removing a second key needs a new check.
            if (take(call.param("token"), "fidoToken").userId != user.id) {
                throw error(EXPIRED);
            }
            accounts().profile(user).passkeys.remove(key);
            activity(call, user, "SECURITY", "Remove passkey");
            return true;
        });
    }

    private void registerAuthenticator() {
        // GoogleAuthSettingActivity: the secret to bind (kept until it is bound).
        on("GET", UI + "/otp", call -> {
            State.User user = call.requireUser();
            Profile profile = accounts().profile(user);
            // After binding, a new secret can be had only after unbinding or a reset.
            if (profile.totpBound()) {
                throw error(TOTP_ALREADY_BOUND);
            }
            // The pending secret is kept across calls, so the shown secret stays the same until it
            // is bound.
            if (profile.pendingTotpSecret == null) {
                // 160 random bits give exactly 32 Base32 characters, with no partial group.
                byte[] secret = new byte[20];
                RANDOM.nextBytes(secret);
                profile.pendingTotpSecret = base32(secret);
            }
            // Only spaces are escaped in the label; the email is used as it is.
            String label = "Dravadex:" + user.email;
            return obj("otpSecret", profile.pendingTotpSecret,
                    "otpUri", "otpauth://totp/" + label.replace(" ", "%20") + "?secret=" + profile.pendingTotpSecret
                            + "&issuer=Dravadex&algorithm=SHA1&digits=6&period=30");
        });
        // The authenticator's code for the shown secret, then the emailed code, bind it.
        on("POST", UI + "/otp/bind", call -> {
            State.User user = call.requireUser();
            Profile profile = accounts().profile(user);
            if (profile.totpBound()) {
                throw error(TOTP_ALREADY_BOUND);
            }
            // The code is checked against the shown secret, not a bound one, and with the same
            // one-step tolerance as totpMatches.
            if (profile.pendingTotpSecret == null || !totpMatches(profile.pendingTotpSecret, call.param("otpCode"))) {
                throw error(TOTP_FAILED);
            }
            Pending p = new Pending("otpBind");
            p.userId = user.id;
            // otpEnable false tells the client the binding is not done yet: /otp/bind/confirm
            // still needs the OtpBind mail code.
            return obj("code", accounts().put(p), "otpEnable", false);
        });
        on("POST", UI + "/otp/bind/confirm", call -> {
            State.User user = call.requireUser();
            Pending p = peek(call.param("code"), "otpBind");
            Profile profile = accounts().profile(user);
            // A step of another user, or a pending secret cleared in between, gives EXPIRED.
            if (p.userId != user.id || profile.pendingTotpSecret == null) {
                throw error(EXPIRED);
            }
            // The OtpBind code must have been requested through /codes/mail with that type.
            checkMail(user.email, "OtpBind", call.param("mailCode"));
            accounts().pending.remove(call.param("code"));
            // Moves the secret: once it is bound, /otp refuses until the binding is removed.
            profile.totpSecret = profile.pendingTotpSecret;
            profile.pendingTotpSecret = null;
            activity(call, user, "SECURITY", "Enable Google 2FA");
            return true;
        });
        // SecurityCheckActivity (type 7): the emailed and the authenticator's code unbind it.
        on("POST", UI + "/otp/unbind/confirm", call -> {
            State.User user = call.requireUser();
            // With no authenticator bound this fails with TOTP_NOT_BOUND before any code is
            // checked.
            Profile profile = requireTotp(user);
            checkMail(user.email, "OtpUnbind", call.param("mailCode"));
            // The mail check passes first. If the authenticator code fails, the mail is not used
            // up and can be sent again.
            checkTotp(profile, call.param("otpCode"));
            profile.totpSecret = null;
            activity(call, user, "SECURITY", "Disable Google 2FA");
            return true;
        });
    }

    private void registerPasswordAndEmail() {
        // ChangePasswordActivity: the old password and the emailed (or authenticator) code.
        on("POST", UI + "/change-password", call -> {
            State.User user = call.requireUser();
            Profile profile = accounts().profile(user);
            // All three passwords are decrypted, so any unreadable one gives INVALID_INPUT.
            String old = decrypt(call.param("oldPassword"));
            String next = decrypt(call.param("newPassword"));
            // The retyped password must match exactly.
            if (!next.equals(decrypt(call.param("rePassword")))) {
                throw error(INVALID_INPUT);
            }
            if (user.password == null || !user.password.equals(old)) {
                throw error(OLD_PASSWORD_WRONG);
            }
            // Its result is not needed; the call throws WEAK_PASSWORD or PASSWORD_IS_EMAIL.
            checkNewPassword(next, user.email);
            if (next.equals(old)) {
                throw error(PASSWORD_REUSED);
            }
            // Authenticator users give its code instead of an emailed one, never both.
            if (profile.totpBound()) {
                checkTotp(profile, call.param("otpCode"));
            } else {
                checkMail(user.email, "ChangePassword", call.param("mailCode"));
            }
            user.password = next;
            activity(call, user, "SECURITY", "Change password");
            // Ends all sessions of the user, including the one that made this request, so the app
            // must log in again.
            closeSessions(user);
            return true;
        });
        // ChangeEmailActivity: codes to the old and the new address (and the authenticator's).
        on("POST", UI + "/change-email", call -> {
            State.User user = call.requireUser();
            Profile profile = accounts().profile(user);
            // The old and the new address each need their own code: ChangeEmailCode to the current
            // address, and ChangeEmailNew sent by /codes/mail with the new address.
            String newEmail = validEmail(call.param("newEmail"));
            if (state.findUserByEmail(newEmail) != null) {
                throw error(EMAIL_IN_USE);
            }
            checkMail(user.email, "ChangeEmailCode", call.param("oldEmailCode"));
            checkMail(newEmail, "ChangeEmailNew", call.param("newEmailCode"));
            if (profile.totpBound()) {
                checkTotp(profile, call.param("otpCode"));
            }
            // Codes sent to the old address stay in the outbox under that address and no longer
            // match this account.
            user.email = newEmail;
            activity(call, user, "SECURITY", "Change email");
            closeSessions(user);
            return true;
        });
    }

    private void registerResets() {
        // ResetPasswordActivity: the emailed code, then the new password (and the authenticator's code).
        on("POST", UI + "/reset-password/prepare", call -> {
            // The account is found by email, not by a session, because this flow runs logged out.
            String email = call.param("email", "");
            State.User user = state.findUserByEmail(email);
            if (user == null) {
                throw error(ACCOUNT_NOT_FOUND);
            }
            // The MailResetPasswordCode code comes from /public/codes/mail.
            checkMail(user.email, "MailResetPasswordCode", call.param("mailCode"));
            Pending p = new Pending("resetPassword");
            p.userId = user.id;
            // otpEnable in the answer tells the client whether confirm will ask for an
            // authenticator code.
            p.totp = accounts().profile(user).totpBound();
            return obj("code", accounts().put(p), "otpEnable", p.totp);
        });
        on("POST", UI + "/reset-password/confirm", call -> {
            Pending p = peek(call.param("code"), "resetPassword");
            State.User user = existing(p.userId);
            Profile profile = accounts().profile(user);
            // Decided by the profile now, not by p.totp.
            if (profile.totpBound()) {
                checkTotp(profile, call.param("otpCode"));
            }
            // The new password must pass the strength and email checks. It may equal the old one,
            // which only change-password refuses.
            user.password = checkNewPassword(decrypt(call.param("password")), user.email);
            accounts().pending.remove(call.param("code"));
            activity(call, user, "SECURITY", "Reset password");
            closeSessions(user);
            return true;
        });

        // Lost authenticator, from a login that asks for it (its code names the account).
        on("POST", UI + "/reset-email/application", call -> {
            // The code of a /login step names the account, so this works before the user is logged
            // in.
            Pending login = peek(call.param("code"), "login");
            boolean open = false;
            for (Pending p : accounts().pending.values()) {
                // True when any unexpired reset-email step of this account exists. The loop looks
                // at every pending entry.
                open |= p.kind.equals("resetEmail") && p.userId == login.userId && !expired(p);
            }
            return obj("hasApplication", open);
        });
        // By email: a code to the account's address removes the authenticator.
        on("POST", UI + "/reset-otp/prepare", call -> {
            Pending login = peek(call.param("code"), "login");
            State.User user = existing(login.userId);
            // Only for an account that has an authenticator.
            requireTotp(user);
            // The mail is sent here, so the client needs no separate code request.
            sendMail(user.email, "OtpReset");
            Pending p = new Pending("resetOtp");
            p.userId = user.id;
            return obj("code", accounts().put(p));
        });
        on("POST", UI + "/reset-otp/confirm", call -> {
            Pending p = peek(call.param("code"), "resetOtp");
            State.User user = existing(p.userId);
            checkMail(user.email, "OtpReset", call.param("mailCode"));
            accounts().pending.remove(call.param("code"));
            accounts().profile(user).totpSecret = null;
            activity(call, user, "SECURITY", "Reset Google 2FA");
            return true;
        });
        // Lost email: a new address (with its own code), confirmed by the authenticator.
        on("POST", UI + "/reset-email/prepare", call -> {
            // The login step is only peeked, so it stays usable for the other reset routes.
            Pending login = peek(call.param("code"), "login");
            State.User user = existing(login.userId);
            String newEmail = validEmail(call.param("newEmail"));
            if (state.findUserByEmail(newEmail) != null) {
                throw error(EMAIL_IN_USE);
            }
            // The code must have been sent to the new address with type ResetEmailNew through
            // /public/codes/mail.
            checkMail(newEmail, "ResetEmailNew", call.param("mailCode"));
            Pending p = new Pending("resetEmail");
            p.userId = user.id;
            p.newEmail = newEmail;
            return obj("code", accounts().put(p));
        });
        on("POST", UI + "/reset-email/confirm", call -> {
            Pending p = peek(call.param("code"), "resetEmail");
            State.User user = existing(p.userId);
            // The authenticator code is what confirms control of the account, since the old
            // address is assumed lost.
            checkTotp(requireTotp(user), call.param("otpCode"));
            // Checked again because the new address may have been taken since prepare.
            if (state.findUserByEmail(p.newEmail) != null) {
                throw error(EMAIL_IN_USE);
            }
            accounts().pending.remove(call.param("code"));
            user.email = p.newEmail;
            activity(call, user, "SECURITY", "Reset email");
            closeSessions(user);
            return true;
        });
    }

    private void registerSessions() {
        // UserManager (alert) logout: ends this session.
        on("POST", UI + "/user/logout", call -> {
            call.requireUser();
            // Ends only this request's session, unlike closeSessions.
            state.closeSession(call.token());
            accounts().sessionDevices.remove(call.token());
            return true;
        });

        // Approving a web login: scan names the QR login, confirm opens the web page's session.
        on("POST", UI + "/qr-code/scan", call -> {
            State.User user = call.requireUser();
            // Unknown codes and codes older than QR_TTL_MS give QR_EXPIRED.
            QrLogin qr = qrLogin(call.param("code"));
            // A second scan, even by the same user, is refused.
            if (qr.scannedBy != 0) {
                throw error(QR_SCANNED);
            }
            qr.scannedBy = user.id;
            return obj("device", qr.device, "ip", qr.ip, "region", qr.region);
        });
        on("POST", UI + "/qr-code/scan/confirm", call -> {
            State.User user = call.requireUser();
            QrLogin qr = qrLogin(call.param("code"));
            // Only the user who scanned can confirm, and only once.
            if (qr.scannedBy != user.id || qr.token != null) {
                throw error(QR_NOT_SCANNED);
            }
            // The new session belongs to the web page; it gets no device record here.
            qr.token = state.openSession(user);
            activity(call, user, "LOGIN", "QR code login");
            return true;
        });

        // DeviceActivity: the devices the user logged in from, newest login first.
        on("GET", UM + "/device", call -> {
            State.User user = call.requireUser();
            List<Device> devices = new ArrayList<>(accounts().profile(user).devices.values());
            // Newest login first, by loginTime, before paging.
            devices.sort((a, b) -> Long.compare(b.loginTime, a.loginTime));
            JSONArray rows = new JSONArray();
            for (Device d : page(devices, call)) {
                // Online when a session of this user is still mapped to this bid.
                boolean online = hasSessionOn(user, d.bid);
                rows.put(obj("userId", user.id, "parentUserId", 0, "bid", d.bid, "device", d.name,
                        "status", "ACTIVE", "connectStatus", online ? "ONLINE" : "OFFLINE", "deviceType", "Android",
                        "location", "Local network", "ip", d.ip, "loginTime", d.loginTime, "firstLoginTime", d.firstLoginTime,
                        "createAt", d.firstLoginTime, "updateAt", d.loginTime, "timeStr", d.loginTime));
            }
            // total counts all devices; rows holds only the requested page.
            return obj("total", devices.size(), "rows", rows);
        });
        // DeviceAdapter: removing a device ends its sessions; the one in use can't be removed.
        on("DELETE", UM + "/device", call -> {
            State.User user = call.requireUser();
            String bid = call.requireParam("bid");
            Profile profile = accounts().profile(user);
            if (!profile.devices.containsKey(bid)) {
                throw error(INVALID_INPUT);
            }
            // The device of the request's own session can't be removed; use logout for that.
            if (bid.equals(accounts().sessionDevices.get(call.token()))) {
                throw error(CURRENT_DEVICE);
            }
            profile.devices.remove(bid);
            for (Iterator<Map.Entry<String, String>> it = accounts().sessionDevices.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> e = it.next();
                // Closes only sessions of this user on the bid, because bid "android" may be
                // shared by users whose requests lack x-lx-uuid.
                if (e.getValue().equals(bid) && Integer.valueOf(user.id).equals(state.sessions.get(e.getKey()))) {
                    state.closeSession(e.getKey());
                    // Removes the entry through the iterator, which a plain map removal inside
                    // this loop would break.
                    it.remove();
                }
            }
            activity(call, user, "SECURITY", "Remove device");
            return true;
        });
        // ActivitiesActivity: LOGIN or SECURITY events, newest first.
        on("GET", UM + "/account-activities", call -> {
            State.User user = call.requireUser();
            // LOGIN by default; the type filter ignores case.
            String type = call.param("activityType", "LOGIN");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : accounts().profile(user).activities) {
                if (type.equalsIgnoreCase(a.optString("type"))) {
                    list.add(a);
                }
            }
            return obj("total", list.size(), "rows", new JSONArray(page(list, call)));
        });

        // DeactivateActivity: deactivation disables the account, deletion removes it; a
        // deletion needs an empty wallet (checked first by account-balance/check).
        on("GET", UI + "/account-balance/check", call -> {
            checkBalanceZero(call.requireUser());
            return true;
        });
        on("POST", UI + "/deactivate-account/confirm", call -> {
            State.User user = call.requireUser();
            // The code check comes first; with an authenticator only its code is asked, otherwise
            // a DeleteAccount mail code.
            checkClosureCodes(call, user);
            // /login, Google sign-in and passkey login then refuse the account with
            // ACCOUNT_DISABLED.
            accounts().profile(user).deactivated = true;
            closeSessions(user);
            return true;
        });
        on("POST", UI + "/delete-account/confirm", call -> {
            State.User user = call.requireUser();
            checkClosureCodes(call, user);
            // Checked after the codes, so a nonzero balance fails without using up the mail code.
            checkBalanceZero(user);
            closeSessions(user);
            // Removes the user and the profile; pending steps and mails for the address stay.
            state.users.remove(user.id);
            accounts().profiles.remove(user.id);
            return true;
        });
    }

    private void registerProfile() {
        // UserManagerProvider.getUserInfo: the profile that the app keeps as its user state.
        on("GET", UM + "/profile/self", call -> userInfo(call.requireUser()));
        // UserManagerProvider.login(field, value): one profile field (nickName, avatar, ...).
        on("POST", UM + "/profile", call -> {
            State.User user = call.requireUser();
            Profile profile = accounts().profile(user);
            // Each field is changed only when its parameter is present; absent fields are left as
            // they are.
            String nick = call.param("nickName");
            if (nick != null) {
                String name = nick.trim();
                // The trimmed nickname must be 1 to 32 characters.
                if (name.isEmpty() || name.length() > 32) {
                    throw error(INVALID_INPUT);
                }
                for (Map.Entry<Integer, Profile> e : accounts().profiles.entrySet()) {
                    // Unique among profiles that exist, ignoring case; the user's own current name
                    // is not a clash.
                    if (e.getKey() != user.id && e.getValue().nickName.equalsIgnoreCase(name)) {
                        throw error(NICKNAME_TAKEN);
                    }
                }
                profile.nickName = name;
            }
            if (call.param("avatar") != null) {
                // Avatar, language and currency are stored as sent, without checks.
                profile.avatar = call.param("avatar");
            }
            if (call.param("lang") != null) {
                profile.lang = call.param("lang");
            }
            if (call.param("currency") != null) {
                profile.currency = call.param("currency");
            }
            return userInfo(user);
        });

        // AntiPhisingActivity: the code shown in the exchange's emails; setting it needs the
        // authenticator's code.
        on("GET", UM + "/fish-code", call -> accounts().profile(call.requireUser()).fishCode);
        on("POST", UM + "/fish-code", call -> {
            State.User user = call.requireUser();
            Profile profile = accounts().profile(user);
            // Without an authenticator the answer is TOTP_REQUIRED.
            if (!profile.totpBound()) {
                throw error(TOTP_REQUIRED);
            }
            String code = call.param("fishCode", "").trim();
            // The trimmed code must be 1 to 20 characters.
            if (code.isEmpty() || code.length() > 20) {
                throw error(INVALID_INPUT);
            }
            checkTotp(profile, call.param("otpCode"));
            profile.fishCode = code;
            activity(call, user, "SECURITY", "Set anti-phishing code");
            return true;
        });
    }

    private void registerWithdrawSecurity() {
        // SettingAccountFragment / ChangeLimitActivity: switches and limits (-1 = no limit).
        on("GET", UM + "/withdraw-security/config", call -> withdrawConfig(accounts().profile(call.requireUser())));
        on("POST", UM + "/withdraw-security/limit-manage", call -> {
            State.User user = call.requireUser();
            // An authenticator is needed before any limit can change.
            Profile profile = requireTotp(user);
            double daily = amount(call.param("dailyWithdrawAmount"));
            double monthly = amount(call.param("monthlyWithdrawAmount"));
            // Rejects negatives, values above the maximums and a daily limit above the monthly
            // one. For example, daily 500 with monthly 400 fails, while 400 with 500 passes.
            if (daily < 0 || monthly < 0 || daily > DAILY_MAX || monthly > MONTHLY_MAX || daily > monthly) {
                throw error(INVALID_INPUT);
            }
            // The amounts are validated first, so a bad amount fails as INVALID_INPUT without
            // checking the code.
            checkTotp(profile, call.param("otpCode"));
            profile.dailyWithdrawAmount = daily;
            profile.monthlyWithdrawAmount = monthly;
            activity(call, user, "SECURITY", "Change withdrawal limits");
            return true;
        });
        // SecurityCheckActivity (types 4, 5, 6): the emailed code of the switch's scene and the
        // authenticator's code turn one switch on or off.
        String[][] switches = {
                {"whitelist-switch", "WithdrawSecurityWhitelist"},
                {"address-book-switch", "WithdrawSecurityAddressBook"},
                {"new-address-switch", "WithdrawSecurityNewAddress"}};
        // Registers one route per row; the lambda keeps its own row, sw, for the path part and the
        // mail type.
        for (String[] sw : switches) {
            on("POST", UM + "/withdraw-security/" + sw[0], call -> {
                State.User user = call.requireUser();
                Profile profile = accounts().profile(user);
                // The mail type is the row's second entry, so each switch needs a code of its own
                // scene.
                checkMail(user.email, sw[1], call.param("mailCode"));
                if (profile.totpBound()) {
                    checkTotp(profile, call.param("otpCode"));
                }
                // A missing option, or any value other than "true", turns the switch off.
                boolean on = Boolean.parseBoolean(call.param("option", "false"));
                // The path part picks which flag changes.
                if (sw[0].startsWith("whitelist")) {
                    profile.whitelist = on;
                } else if (sw[0].startsWith("address-book")) {
                    profile.addressBook = on;
                } else {
                    profile.newAddress = on;
                }
                activity(call, user, "SECURITY", "Withdrawal security: " + sw[0] + (on ? " on" : " off"));
                return switchFlags(profile);
            });
        }
    }

    private void registerAddressBook() {
        // WithdrawalAddressActivity / AddAddressActivity: the user's withdrawal address book, or
        // (isAddressBook=false, WithdrawActivity) the recent addresses withdrawn to.
        on("GET", SW + "/address-list", call -> {
            State.User user = call.requireUser();
            String currencies = call.param("currencies", "");
            Profile profile = accounts().profile(user);
            List<JSONObject> list = new ArrayList<>();
            // The address book is shown unless isAddressBook is given and is not "true".
            for (JSONObject a : Boolean.parseBoolean(call.param("isAddressBook", "true")) ? profile.addresses : profile.recentAddresses) {
                // The list is wrapped in commas so that only whole codes match. "BTC,ETH" becomes
                // ",BTC,ETH,", which contains ",ETH," but not ",TH,". An empty filter keeps
                // everything.
                if (currencies.isEmpty() || (',' + currencies + ',').contains(',' + a.optString("currency") + ',')) {
                    list.add(a);
                }
            }
            // total counts all matches; rows holds only the requested page.
            return obj("total", list.size(), "rows", new JSONArray(page(list, call)));
        });
        on("POST", SW + "/create-withdraw-address", call -> {
            State.User user = call.requireUser();
            checkVerifiedAddress(user, call);
            // The answer is just the new entry's numeric ID.
            return bookEntry(user, call).optInt("ID");
        });
        // Updates a book entry; a recent address is saved into the book with the form's fields
        // (and stays a recent address, now bound to the book).
        on("PUT", SW + "/update-withdraw-address", call -> {
            State.User user = call.requireUser();
            Profile profile = accounts().profile(user);
            // Looks in the book first, then in the recent addresses; an unknown ID gives
            // INVALID_INPUT.
            JSONObject address = address(user, call.param("ID"));
            checkVerifiedAddress(user, call);
            if (profile.addresses.contains(address)) {
                // Overwrites the entry's fields in place; its ID, userID and createTime stay.
                addressFields(call, address);
            } else {
                // A new book entry with a new ID is made from the form; the recent entry is kept,
                // only marked as bound.
                bookEntry(user, call);
                StubServer.put(address, "binding", true);
            }
            return true;
        });
        on("DELETE", SW + "/delete-withdraw-address", call -> {
            State.User user = call.requireUser();
            Profile profile = accounts().profile(user);
            JSONObject address = address(user, call.param("ID"));
            // Removed from whichever list holds it; removing from the other list does nothing.
            profile.addresses.remove(address);
            profile.recentAddresses.remove(address);
            activity(call, user, "SECURITY", "Remove withdrawal address");
            return true;
        });
    }

    /**
     * Registers a route whose emailed codes are used up only when it succeeds, so that a request
     * refused for another reason (a wrong authenticator code) can be sent again with the same code.
     */
    private void on(String method, String path, StubServer.Route route) {
        // Every route goes through this wrapper, so the used list is empty when a handler starts.
        server.on(method, path, call -> {
            used.clear();
            try {
                Object result = route.handle(call);
                // Reached only when the handler returned. A thrown ApiException skips this line,
                // so accepted codes stay in the outbox.
                accounts().outbox.removeAll(used);
                return result;
            } finally {
                // Cleared again so that no accepted mail carries over to the next request.
                used.clear();
            }
        });
    }

    /**
     * The mails that checkMail accepted during the current request; the wrapper above fills and
     * empties it.
     */
    private final List<Mail> used = new ArrayList<>();

    // ---- helpers: flows ------------------------------------------------------------------------

    private Accounts accounts() {
        return of(state);
    }

    static StubServer.ApiException error(int code) {
        // The text comes from ERROR_TEXTS; a code with no entry there gets a null text.
        return new StubServer.ApiException(code, StubServer.ERROR_TEXTS.get(code));
    }

    private static boolean expired(Pending p) {
        // A step older than CODE_TTL_MS counts as expired. For example, one created at t is
        // refused after t + 600,000 ms.
        return System.currentTimeMillis() - p.created > CODE_TTL_MS;
    }

    /** The pending step of the code and kind; an unknown or old one has expired. */
    private Pending peek(String code, String kind) throws StubServer.ApiException {
        // A null code and an unknown code both end in EXPIRED, like an old step.
        Pending p = code == null ? null : accounts().pending.get(code);
        if (p == null || !p.kind.equals(kind) || expired(p)) {
            throw error(EXPIRED);
        }
        return p;
    }

    private Pending take(String code, String kind) throws StubServer.ApiException {
        Pending p = peek(code, kind);
        // Removed only after peek succeeds, so an expired or wrong-kind code leaves the map
        // unchanged.
        accounts().pending.remove(code);
        return p;
    }

    private State.User existing(int userId) throws StubServer.ApiException {
        // Looks up by id, so steps made before an account was deleted fail here with
        // ACCOUNT_NOT_FOUND.
        State.User user = state.users.get(userId);
        if (user == null) {
            throw error(ACCOUNT_NOT_FOUND);
        }
        return user;
    }

    private String sendMail(String email, String type) {
        // Six digits, with leading zeros kept: 4521 becomes "004521".
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000));
        accounts().outbox.add(new Mail(email, type, code));
        return code;
    }

    /** The code must be the last one sent to the address for the purpose, and still valid; it is used up if the request succeeds. */
    private void checkMail(String email, String type, String code) throws StubServer.ApiException {
        Mail mail = accounts().lastMail(email, type);
        // The code is trimmed, so " 123456 " matches. A missing code, an older code or one sent
        // for another purpose fails.
        if (mail == null || code == null || !mail.code.equals(code.trim())
                || System.currentTimeMillis() - mail.sentAt > CODE_TTL_MS) {
            throw error(MAIL_CODE_FAILED);
        }
        // Marks the mail for removal when the request succeeds, through on().
        used.add(mail);
    }

    private Profile requireTotp(State.User user) throws StubServer.ApiException {
        Profile profile = accounts().profile(user);
        if (!profile.totpBound()) {
            throw error(TOTP_NOT_BOUND);
        }
        return profile;
    }

    static void checkTotp(Profile profile, String code) throws StubServer.ApiException {
        // Fails with TOTP_FAILED both for a wrong code and when no authenticator is bound.
        if (!profile.totpBound() || !totpMatches(profile.totpSecret, code)) {
            throw error(TOTP_FAILED);
        }
    }

    private void checkClosureCodes(StubServer.Call call, State.User user) throws StubServer.ApiException {
        Profile profile = accounts().profile(user);
        // Authenticator users give its code; others give a DeleteAccount mail code. Deactivation
        // and deletion share this.
        if (profile.totpBound()) {
            checkTotp(profile, call.param("otpCode"));
        } else {
            checkMail(user.email, "DeleteAccount", call.param("mailCode"));
        }
    }

    private void checkBalanceZero(State.User user) throws StubServer.ApiException {
        WalletRoutes.Balances balances = WalletRoutes.Balances.of(state);
        // Only the spot and perpetual accounts are checked. One asset with a total above zero in
        // either one blocks the request.
        for (String account : new String[]{WalletRoutes.Balances.SPOT, WalletRoutes.Balances.PERP}) {
            for (WalletRoutes.Balances.Balance b : balances.account(user, account).values()) {
                if (b.total > 0) {
                    throw error(BALANCE_NOT_ZERO);
                }
            }
        }
    }

    private static String validEmail(String email) throws StubServer.ApiException {
        // Trimmed before matching, so surrounding spaces are accepted and then removed from the
        // result.
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            throw error(INVALID_EMAIL);
        }
        return email.trim();
    }

    private static String checkNewPassword(String password, String email) throws StubServer.ApiException {
        // The password must not be null here; the callers pass the result of decrypt(), which
        // never returns null.
        if (!PASSWORD.matcher(password).matches()) {
            throw error(WEAK_PASSWORD);
        }
        if (password.equalsIgnoreCase(email)) {
            throw error(PASSWORD_IS_EMAIL);
        }
        return password;
    }

    /** Opens a session on the request's device: the token goes back in x-authorization. */
    private String openSession(StubServer.Call call, State.User user) {
        String token = state.openSession(user);
        // The token is sent back in the x-authorization header; the answer body is the user info.
        call.setHeader("x-authorization", token);
        Profile profile = accounts().profile(user);
        String bid = deviceId(call);
        long now = System.currentTimeMillis();
        Device device = profile.devices.get(bid);
        if (device == null) {
            // The first login from a bid creates its record; later ones only refresh name, ip and
            // loginTime.
            device = new Device(bid);
            device.firstLoginTime = now;
            profile.devices.put(bid, device);
        }
        device.name = deviceName(call);
        device.ip = clientIp();
        device.loginTime = now;
        profile.lastLoginTime = now;
        // Links the token to its device so that device removal and the online flag can find it.
        accounts().sessionDevices.put(token, bid);
        // Adds a LOGIN activity for every session opened here.
        activity(call, user, "LOGIN", "Login");
        return token;
    }

    /** Ends every session of the user, and its sockets' authentication. */
    private void closeSessions(State.User user) {
        // Removes every token of this user from State's session map.
        state.sessions.values().removeIf(id -> id == user.id);
        // Then drops token-to-device entries whose token is gone; entries of other users stay.
        accounts().sessionDevices.keySet().removeIf(token -> !state.sessions.containsKey(token));
        for (StubServer.Conn conn : server.connsOf(user)) {
            // Open sockets of the user stay open but stop being authenticated.
            conn.user = null;
        }
    }

    private boolean hasSessionOn(State.User user, String bid) {
        for (Map.Entry<String, String> e : accounts().sessionDevices.entrySet()) {
            if (e.getValue().equals(bid) && Integer.valueOf(user.id).equals(state.sessions.get(e.getKey()))) {
                return true;
            }
        }
        return false;
    }

    private void activity(StubServer.Call call, State.User user, String type, String name) {
        // Inserted at the front, so the list stays newest first.
        accounts().profile(user).activities.add(0, obj("type", type, "traceTypeName", name,
                "device", deviceName(call), "deviceType", "Android", "ip", clientIp(), "country", "Local network",
                "time", System.currentTimeMillis()));
    }

    private static String deviceId(StubServer.Call call) {
        String id = call.header("x-lx-uuid");
        // Requests without x-lx-uuid, or with it empty, all count as the one device "android".
        return id == null || id.isEmpty() ? "android" : id;
    }

    /** Brand and model from the x-device-info header (Base64 of the app's device JSON). */
    private static String deviceName(StubServer.Call call) {
        // A missing header, bad Base64 or bad JSON all give "Android". The MIME decoder tolerates
        // line breaks in the header.
        try {
            String info = call.header("x-device-info");
            JSONObject json = new JSONObject(new String(Base64.getMimeDecoder().decode(info), StandardCharsets.UTF_8));
            // Brand and model joined by a space and trimmed, so a missing model gives just the
            // brand.
            String name = (json.optString("brand", "") + " " + json.optString("model", "")).trim();
            return name.isEmpty() ? "Android" : name;
        } catch (Exception e) {
            return "Android";
        }
    }

    private static String clientIp() {
        // Always the loopback address, because the server sees only local clients.
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    private JSONObject userInfo(State.User user) {
        Profile p = accounts().profile(user);
        JSONArray roles = new JSONArray();
        // Adds role 13 once when any of the user's KYC levels has status PROCESSED.
        for (JSONObject level : state.part(ShellRoutes.Kyc.class, ShellRoutes.Kyc::new).of(user)) {
            if ("PROCESSED".equals(level.optString("status"))) {
                roles.put(13);
                break;
            }
        }
        return obj("userId", user.id, "roles", roles, "email", user.email, "nickName", p.nickName,
                "clientCnt", p.devices.size(), "totp", p.totpBound() ? 1 : 0, "referralCode", p.referralCode,
                "referralType", 0, "lang", p.lang, "lastLoginTime", p.lastLoginTime, "memberLevelCode", 0,
                "currency", p.currency, "braviBexForFree", true, "avatar", p.avatar, "bindPasskey", !p.passkeys.isEmpty());
    }

    private QrLogin qrLogin(String code) throws StubServer.ApiException {
        QrLogin qr = code == null ? null : accounts().qrLogins.get(code);
        // Measured from when the QR login was made, not from when it was scanned.
        if (qr == null || System.currentTimeMillis() - qr.created > QR_TTL_MS) {
            throw error(QR_EXPIRED);
        }
        return qr;
    }

    private JSONObject fidoToken(State.User user) {
        Pending p = new Pending("fidoToken");
        p.userId = user.id;
        // expiredTime is the creation time plus CODE_TTL_MS, matching when peek starts to refuse
        // the token.
        return obj("token", accounts().put(p), "expiredTime", p.created + CODE_TTL_MS);
    }

    /**
     * Checks a passkey assertion: the challenge was issued by apply/auth, the credential is one of
     * that account's keys, and the client data carry that challenge. Returns the issued step.
     */
    private Pending checkAssertion(StubServer.Call call) throws StubServer.ApiException {
        // The challenge comes from the request; the step is found by it, not by a requestID.
        String challenge = call.param("challenge", "");
        String credentialId = call.param("id", "");
        JSONObject response = call.body.optJSONObject("responseData");
        Pending issued = null;
        for (Iterator<Pending> it = accounts().pending.values().iterator(); it.hasNext(); ) {
            Pending p = it.next();
            if (p.kind.equals("assertion") && challenge.equals(p.challenge) && !expired(p)) {
                issued = p;
                // The challenge is used up as soon as it is found, so any later failure needs a
                // new apply/auth.
                it.remove();
                break;
            }
        }
        // A challenge issued for an unknown email has userId 0 and is refused here.
        if (issued == null || issued.userId == 0 || response == null) {
            throw error(PASSKEY_FAILED);
        }
        State.User user = state.users.get(issued.userId);
        Passkey key = null;
        // A deleted owner gives an empty list, so no key matches; if two keys share a credential
        // id, the last one is used.
        for (Passkey k : user == null ? new ArrayList<Passkey>() : accounts().profile(user).passkeys) {
            if (k.credentialId.equals(credentialId)) {
                key = k;
            }
        }
        // Unlike finish-register, clientDataJSON is not URL-decoded here.
        if (key == null || !clientDataMatches(response.optString("clientDataJSON"), "webauthn.get", challenge)) {
            throw error(PASSKEY_FAILED);
        }
        // Records the use only after every check has passed.
        key.lastUsedTime = System.currentTimeMillis();
        return issued;
    }

    private static boolean clientDataMatches(String clientDataB64, String type, String challenge) {
        try {
            // Padding is removed before decoding. Any decoding or JSON failure gives false instead
            // of an error.
            JSONObject data = new JSONObject(new String(Base64.getUrlDecoder().decode(clientDataB64.replace("=", "")), StandardCharsets.UTF_8));
            // Both the ceremony type and the challenge must match exactly.
            return type.equals(data.optString("type")) && challenge.equals(data.optString("challenge"));
        } catch (Exception e) {
            return false;
        }
    }

    private Passkey passkey(State.User user, String id) throws StubServer.ApiException {
        for (Passkey key : accounts().profile(user).passkeys) {
            // The id is compared as text, so "07" does not match key 7.
            if (String.valueOf(key.id).equals(id)) {
                return key;
            }
        }
        throw error(INVALID_INPUT);
    }

    private JSONObject withdrawConfig(Profile p) {
        return obj("dailyMaxAmount", DAILY_MAX, "dailyUsedAmount", p.dailyUsedAmount, "dailyWithdrawAmount", p.dailyWithdrawAmount,
                "monthlyMaxAmount", MONTHLY_MAX, "monthlyUsedAmount", p.monthlyUsedAmount, "monthlyWithdrawAmount", p.monthlyWithdrawAmount,
                "switchFlagMap", switchFlags(p));
    }

    private static JSONObject switchFlags(Profile p) {
        return obj("addressBook", p.addressBook, "whitelist", p.whitelist, "newAddress", p.newAddress);
    }

    /** The user's address-book or recent entry of the ID. */
    private JSONObject address(State.User user, String id) throws StubServer.ApiException {
        Profile profile = accounts().profile(user);
        // Searches the address book before the recent addresses and returns the first entry whose
        // ID matches the text.
        for (List<JSONObject> list : List.of(profile.addresses, profile.recentAddresses)) {
            for (JSONObject a : list) {
                if (String.valueOf(a.optInt("ID")).equals(id)) {
                    return a;
                }
            }
        }
        throw error(INVALID_INPUT);
    }

    /** A verified address (verifyTag) is saved with the authenticator's code; AddAddressActivity sends none for others. */
    private void checkVerifiedAddress(State.User user, StubServer.Call call) throws StubServer.ApiException {
        // Only when verifyTag is "true" is an authenticator code needed, and then requireTotp also
        // demands a bound one.
        if (Boolean.parseBoolean(call.param("verifyTag", "false"))) {
            checkTotp(requireTotp(user), call.param("otpCode"));
        }
    }

    /** A new address-book entry of the request's fields. */
    private JSONObject bookEntry(State.User user, StubServer.Call call) throws StubServer.ApiException {
        JSONObject address = addressFields(call, new JSONObject());
        // IDs come from a counter shared by all users, so they are unique across the server.
        StubServer.put(address, "ID", accounts().nextAddressId++);
        StubServer.put(address, "userID", user.id);
        StubServer.put(address, "createTime", System.currentTimeMillis());
        StubServer.put(address, "isDelete", 0);
        accounts().profile(user).addresses.add(address);
        // Each new book entry adds a SECURITY activity; updating an entry in place adds none.
        activity(call, user, "SECURITY", "Add withdrawal address");
        return address;
    }

    /** The address fields of a create or update request, checked, into the entry. */
    private JSONObject addressFields(StubServer.Call call, JSONObject a) throws StubServer.ApiException {
        // The address must be at least 8 characters after trimming and contain no space.
        String address = call.param("address", "").trim();
        // The currency is upper-cased, so "eth" is taken as "ETH", and must exist in the market's
        // currencies.
        String currency = call.param("currency", "").trim().toUpperCase(Locale.ROOT);
        String chain = call.param("chainName", "").trim();
        if (address.length() < 8 || address.contains(" ") || chain.isEmpty() || !state.market.currencies.containsKey(currency)) {
            throw error(INVALID_INPUT);
        }
        Market.Currency c = state.market.currencies.get(currency);
        // The form sends the network's chainName ("ETH"); the entry answers the network ("ERC20"),
        // display name and ID of the chain settings, which the app matches it with.
        WalletRoutes.Chain network = WalletRoutes.chain(currency, chain);
        StubServer.put(a, "address", address);
        StubServer.put(a, "currency", currency);
        StubServer.put(a, "currencyCode", c.id);
        StubServer.put(a, "chain", chain);
        StubServer.put(a, "network", network.network);
        StubServer.put(a, "chainDisplayName", network.displayName);
        StubServer.put(a, "chainID", network.chainId);
        StubServer.put(a, "tag", call.param("tag", ""));
        StubServer.put(a, "remark", call.param("remark", ""));
        StubServer.put(a, "verifyTag", Boolean.parseBoolean(call.param("verifyTag", "false")));
        // binding is true unless the form sends a value other than "true".
        StubServer.put(a, "binding", Boolean.parseBoolean(call.param("binding", "true")));
        StubServer.put(a, "networkUnavailable", false);
        StubServer.put(a, "updateTime", System.currentTimeMillis());
        return a;
    }

    private static double amount(String text) throws StubServer.ApiException {
        try {
            // A null amount throws NullPointerException, which is caught here too and gives
            // INVALID_INPUT.
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            throw error(INVALID_INPUT);
        }
    }

    /** The page (pageNumber from 1, pageSize) of a list. */
    private static <T> List<T> page(List<T> list, StubServer.Call call) {
        // Bad or missing values fall back to size 10 and page 1, and each is raised to at least 1.
        int size = Math.max(1, parseInt(call.param("pageSize"), 10));
        int number = Math.max(1, parseInt(call.param("pageNumber"), 1));
        // For 25 items, size 10 and page 3, from is 20 and the page holds 5 items. Page 4 starts
        // at 25 and is empty.
        int from = Math.min(list.size(), (number - 1) * size);
        // Copied so that the answer does not share the sublist view of the list.
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private static int parseInt(String text, int fallback) {
        try {
            // Integer.parseInt(null) throws NumberFormatException, so a missing parameter gets the
            // fallback.
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String newCode() {
        // 12 bytes make exactly 16 Base64url characters, with no padding.
        byte[] bytes = new byte[12];
        RANDOM.nextBytes(bytes);
        return base64Url(bytes);
    }

    private static String challenge() {
        // 32 bytes make 43 Base64url characters without padding.
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return base64Url(bytes);
    }

    private static String base64Url(byte[] bytes) {
        // Unpadded URL-safe Base64, which WebAuthn uses for challenges and user ids.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String urlDecode(String text) {
        try {
            // On a decoding failure the text is kept as it was.
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    // ---- helpers: crypto -----------------------------------------------------------------------

    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // A 2048-bit key, so each ciphertext block is 256 bytes; decrypt() relies on that
            // size.
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            // Not expected on a standard JVM, where RSA must be present.
            throw new IllegalStateException(e);
        }
    }

    /** Reads a password the app encrypted (RsaUtil: 110-byte pieces, each one RSA block, Base64). */
    static String decrypt(String base64) throws StubServer.ApiException {
        try {
            // A null value decodes as empty text and is then rejected below.
            byte[] all = Base64.getMimeDecoder().decode(base64 == null ? "" : base64);
            int block = 256;
            // Needs whole 256-byte blocks: 512 bytes are read as two blocks, 300 bytes are
            // refused.
            if (all.length == 0 || all.length % block != 0) {
                throw new IllegalArgumentException("not whole RSA blocks");
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, RSA.getPrivate());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < all.length; i += block) {
                // Each block is decrypted alone and the plaintexts are joined in order.
                out.write(cipher.doFinal(all, i, block));
            }
            // The joined bytes are read as UTF-8, so a password split between blocks is put back
            // together.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Not encrypted with this server's key (e.g. the exchange's own): it can't be read.
            throw new StubServer.ApiException(INVALID_INPUT, StubServer.ERROR_TEXTS.get(INVALID_INPUT));
        }
    }

    /** The authenticator's code of the secret at the time (RFC 6238: HMAC-SHA1, 30 s, 6 digits). */
    public static String totp(String base32Secret, long timeMillis) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(base32Decode(base32Secret), "HmacSHA1"));
            // The counter is the number of whole 30-second steps, as an 8-byte big-endian value:
            // 90,000 ms gives step 3.
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(timeMillis / 30_000L).array());
            // Dynamic truncation: the low four bits of the last byte pick where to read. For
            // example, 0x0a reads bytes 10 to 13.
            int offset = hash[hash.length - 1] & 0x0f;
            // Masking the top bit keeps the 31-bit value positive.
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            // Keeps the last six digits with zeros in front: 1234567890 gives "567890".
            return String.format(Locale.ROOT, "%06d", binary % 1_000_000);
        } catch (Exception e) {
            // Turns any error, such as a secret that is not Base32, into an unchecked error for
            // the caller.
            throw new IllegalStateException(e);
        }
    }

    /** Matches the code of this 30 s step or of the one before or after (clock drift). */
    static boolean totpMatches(String secret, String code) {
        // The code must be exactly six digits after trimming; anything else fails without
        // computing.
        if (secret == null || code == null || !code.trim().matches("\\d{6}")) {
            return false;
        }
        long now = System.currentTimeMillis();
        // Tries steps -1, 0 and +1, so a code is accepted for roughly 60 to 90 seconds.
        for (int step = -1; step <= 1; step++) {
            if (totp(secret, now + step * 30_000L).equals(code.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The RFC 4648 Base32 alphabet; both base32() and base32Decode() index into it.
     */
    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    static String base32(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        for (byte b : bytes) {
            // Only the low bits of buffer matter: bits stays below 13, and each read is masked
            // with 31, so overflow of the high bits is harmless.
            buffer = (buffer << 8) | (b & 0xff);
            bits += 8;
            while (bits >= 5) {
                // Takes the top five unread bits. For the byte 0xFF this gives 31, which is '7',
                // and leaves 3 bits.
                sb.append(BASE32.charAt((buffer >> (bits - 5)) & 31));
                bits -= 5;
            }
        }
        if (bits > 0) {
            // Pads the last group with zero bits on the right: the 3 leftover bits of 0xFF become
            // 28, '4', so 0xFF encodes as "74". No '=' padding is written.
            sb.append(BASE32.charAt((buffer << (5 - bits)) & 31));
        }
        return sb.toString();
    }

    static byte[] base32Decode(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        // Accepts lower case, '=' padding and spaces, as authenticator apps show secrets.
        for (char ch : text.toUpperCase(Locale.ROOT).replace("=", "").replace(" ", "").toCharArray()) {
            int value = BASE32.indexOf(ch);
            if (value < 0) {
                // Any other character stops the decoding; totp() turns this into an
                // IllegalStateException.
                throw new IllegalArgumentException("not Base32: " + ch);
            }
            buffer = (buffer << 5) | value;
            bits += 5;
            if (bits >= 8) {
                // Emits a byte once eight bits are collected. "74" gives 31, then 1020 with ten
                // bits, and writes 255; the two spare bits are dropped.
                out.write((buffer >> (bits - 8)) & 0xff);
                bits -= 8;
            }
        }
        return out.toByteArray();
    }
}
