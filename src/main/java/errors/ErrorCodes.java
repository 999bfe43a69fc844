/*
 * Maps error codes, held as decimal strings, to user-facing message texts. A static block fills
 * one shared map with built-in texts when the class loads. The lazily created singleton's
 * constructor then merges in a JSON object read from saved preferences or, failing that, from a
 * bundled asset. Loaded texts overwrite built-in texts that have the same key. The two static
 * lookup methods read the shared map directly and return an empty string for an unknown code. They
 * work before the singleton exists, but they see only the built-in texts until getInstance has
 * been called once.
 */
package errors;

import android.text.TextUtils;

import app.prefs.PrefsRegistry;

import java.util.HashMap;
import java.util.Iterator;

import app.util.AssetUtils;

import org.json.JSONObject;

import com.dravadex.pro.point.PointReporter;

/**
 * Holds no per-instance state, because both fields are static. Every instance and every static
 * lookup reads and writes the same table. Creating an instance matters only for its side effect of
 * merging external texts into that table.
 */
public class ErrorCodes {
    /**
     * Assigned once by getInstance while holding the class lock. It is volatile, so a thread that
     * sees it non-null in the unlocked first check also sees the map entries the constructor put
     * before the assignment.
     */
    public static volatile ErrorCodes instance;
    /**
     * Keys are decimal code strings such as "2001", and values are the message texts. The field is
     * public, static and not final, so other code can replace or mutate it, and the constructor
     * checks it for null again. A HashMap keeps one value per key, so whichever put runs last for
     * a key decides the text that lookups return.
     */
    public static HashMap<String, String> errorMessages;

    static {
        // Created in the class initializer, so the map exists before any static lookup can run.
        // The puts below run once per class load, in source order, and a later external merge can
        // still overwrite any of them.
        errorMessages = new HashMap<>();
        // Codes 1000 to 1005 cover generic and order-state failures. The 1000 text is a generic
        // message, but the lookups never fall back to it for an unknown code; they return an empty
        // string instead.
        errorMessages.put("1000", "Unknown Error");
        errorMessages.put("1001", "Duplicated order ID");
        errorMessages.put("1002", "Order not found");
        errorMessages.put("1003", "Order is in pending-cancel state");
        errorMessages.put("1004", "Order is in pending-replace state");
        errorMessages.put("1005", "Order is in Pending state");
        // The four-digit 2000 range mostly holds order, position and margin rejections. Many codes
        // share the same text; for example, 2001, 2003, 2005 and 2010 all map to "Insufficient
        // balance". A caller therefore cannot recover a code from its message and should keep any
        // branching keyed on the code itself.
        errorMessages.put("2001", "Insufficient balance");
        errorMessages.put("2002", "Invalid risk limit");
        errorMessages.put("2003", "Insufficient balance");
        errorMessages.put("2004", "Invalid leverage");
        errorMessages.put("2005", "Insufficient balance");
        errorMessages.put("2006", "Position not found");
        errorMessages.put("2007", "Position is in Cross-Margin mode");
        errorMessages.put("2008", "Cannot remove margin");
        errorMessages.put("2009", "Cannot remove margin");
        errorMessages.put("2010", "Insufficient balance");
        errorMessages.put("2011", "Reduce-only order aborted");
        errorMessages.put("2012", "Invalid order quantity");
        errorMessages.put("2013", "Position not found");
        errorMessages.put("2014", "Invalid position side");
        errorMessages.put("2015", "Order not found");
        errorMessages.put("2016", "Invalid trading account");
        errorMessages.put("2017", "Position not found");
        // The numbering skips 2018 and 2019, so getErrorMessage(2018) returns an empty string
        // unless the merged JSON supplies that key.
        errorMessages.put("2020", "Cannot transfer out bonus");
        errorMessages.put("2021", "Invalid bonus amount");
        errorMessages.put("2022", "Invalid account state");
        errorMessages.put("2023", "Position is in liquidation process");
        errorMessages.put("2024", "Position is in ADL process");
        errorMessages.put("2025", "Request routing failed");
        errorMessages.put("2026", "Invalid account state");
        errorMessages.put("2027", "Invalid symbol");
        errorMessages.put("2028", "Invalid currency");
        errorMessages.put("2029", "Invalid request action");
        errorMessages.put("2030", "Invalid request action-by");
        errorMessages.put("2031", "Conditional order count limit exceeded");
        errorMessages.put("2032", "Order count limit exceeded");
        errorMessages.put("2033", "Duplicated order ID");
        errorMessages.put("2034", "Invalid order side");
        errorMessages.put("2035", "Invalid order type");
        errorMessages.put("2036", "Invalid order TIF");
        errorMessages.put("2037", "Invalid order exec-inst");
        errorMessages.put("2038", "Invalid order trigger type");
        errorMessages.put("2039", "Invalid order stop direction");
        errorMessages.put("2040", "Mark price is unavailable");
        errorMessages.put("2041", "Index price is unavailable");
        errorMessages.put("2042", "Last price is unavailable");
        errorMessages.put("2043", "Conditional order will be triggered immediately");
        errorMessages.put("2044", "Conditional order will be triggered immediately");
        errorMessages.put("2045", "Invalid trigger price");
        errorMessages.put("2046", "Invalid trigger price");
        errorMessages.put("2047", "Invalid take-profit price");
        errorMessages.put("2048", "Invalid stop-loss price");
        errorMessages.put("2049", "Invalid stop-loss price");
        errorMessages.put("2050", "Invalid take-profit price");
        errorMessages.put("2051", "Invalid stop-loss price");
        errorMessages.put("2052", "Invalid stop-loss price");
        errorMessages.put("2053", "Invalid order price");
        errorMessages.put("2054", "Invalid order price");
        errorMessages.put("2055", "Invalid order price");
        errorMessages.put("2056", "Invalid order quantity");
        errorMessages.put("2057", "Position not found");
        errorMessages.put("2058", "Invalid order quantity");
        errorMessages.put("2059", "Position not found");
        errorMessages.put("2060", "Invalid position side");
        errorMessages.put("2061", "Order is in pending-cancel state");
        errorMessages.put("2062", "Order not found");
        errorMessages.put("2063", "Order cancellation failed");
        errorMessages.put("2064", "Order is in pending-replace state");
        errorMessages.put("2065", "Order replace failed");
        errorMessages.put("2066", "Order replace failed");
        errorMessages.put("2067", "Order replace failed");
        errorMessages.put("2068", "Order replace failed");
        errorMessages.put("2069", "Invalid account state");
        errorMessages.put("2070", "Invalid symbol");
        errorMessages.put("2071", "failed to trigger order");
        errorMessages.put("2072", "Invalid fee rate value");
        errorMessages.put("2073", "Invalid fee rate config");
        errorMessages.put("2074", "Cannot place order with TP/SL due position exists");
        errorMessages.put("2075", "Invalid take-profit price");
        errorMessages.put("2076", "Invalid take-profit price");
        errorMessages.put("2077", "Invalid take-profit trigger type");
        errorMessages.put("2078", "Invalid stop-loss price");
        errorMessages.put("2079", "Invalid stop-loss price");
        errorMessages.put("2080", "Invalid stop-loss trigger type");
        errorMessages.put("2081", "Maximum position exceeded for selected leverage");
        errorMessages.put("2082", "Cannot cover estimated order loss");
        errorMessages.put("2083", "Duplicated take-profit order");
        errorMessages.put("2084", "Duplicated stop-loss order");
        errorMessages.put("2085", "Duplicated client order ID");
        errorMessages.put("2086", "Invalid peg-price-type");
        errorMessages.put("2087", "Invalid stop price");
        errorMessages.put("2088", "Invalid stop price");
        errorMessages.put("2089", "Invalid stop price");
        errorMessages.put("2090", "Invalid stop price");
        errorMessages.put("2091", "Invalid peg-offset-price");
        errorMessages.put("2092", "Invalid peg-offset-price");
        errorMessages.put("2093", "Invalid trailing order activate price");
        errorMessages.put("2094", "Invalid trailing order activate price");
        errorMessages.put("2095", "Duplicated trailing order ");
        errorMessages.put("2096", "Cannot attach TP/SL to an close order");
        // Codes 2097 to 2106 cover wallet actions and balances. 2107 has no entry, so the next
        // built-in key after 2106 is 2108.
        errorMessages.put("2097", "Wallet not found");
        errorMessages.put("2098", "Invalid wallet action");
        errorMessages.put("2099", "Invalid wallet state");
        errorMessages.put("2100", "Insufficient wallet balance");
        errorMessages.put("2101", "Insufficient wallet balance");
        errorMessages.put("2102", "Invalid deposit amount");
        errorMessages.put("2103", "Invalid withdrawal amount");
        errorMessages.put("2104", "Wallet balance limit exceeded");
        errorMessages.put("2105", "Insufficient base balance");
        errorMessages.put("2106", "Insufficient quote balance");
        errorMessages.put("2108", "Cannot replace or cancel market order");
        errorMessages.put("2109", "Cannot replace or cancel IOC order");
        errorMessages.put("2110", "Cannot replace or cancel FOK order");
        errorMessages.put("2111", "Invalid order ID");
        errorMessages.put("2112", "Invalid qty-type");
        errorMessages.put("2113", "Invalid user ID");
        errorMessages.put("2114", "Order value is too large");
        errorMessages.put("2115", "Order value is too small");
        // After 2115 the built-in keys jump to 2135, and later to 2144. A missing code such as
        // 2116 looks up as an empty string.
        errorMessages.put("2135", "Inconsistent position mode");
        errorMessages.put("2136", "Request failed due position exists");
        errorMessages.put("2137", "Invalid trailing order peg-offset");
        errorMessages.put("2138", "Invalid trailing order peg-offset");
        errorMessages.put("2144", "Cannot place order by activity bonus");
        errorMessages.put("2145", "Invalid activity ID");
        errorMessages.put("2146", "Cannot place market order by service");
        errorMessages.put("2147", "Cannot place order due position exists");
        errorMessages.put("2148", "Cannot place order due pending order exists");
        errorMessages.put("2149", "Cannot set leverage by service");
        errorMessages.put("2150", "Cannot assign balanace by service");
        // From 2152 onward the texts are full sentences written to be shown directly to the user.
        // The lookups return them unchanged.
        errorMessages.put("2151", "Cannot set risk limit by service");
        errorMessages.put("2152", "We couldn't apply that bonus. Please select a valid bonus.");
        errorMessages.put("2153", "Please enter a valid amount to adjust your margin.");
        errorMessages.put("2154", "This bonus is only available in Isolated Margin mode. Please switch to Isolated Margin to proceed.");
        errorMessages.put("2155", "This account is currently active and cannot be deleted.");
        errorMessages.put("2156", "Your position is too large for the current leverage. Please reduce your position or adjust your leverage.");
        errorMessages.put("2157", "The current market conditions prevent the execution of your market order. Consider placing a limit order instead.");
        errorMessages.put("2158", "Multi-Position Mode requires Isolated Margin. Please switch to Isolated Margin.");
        errorMessages.put("2159", "You have too many open positions or new orders for this contract. To open more, please close some positions or cancel some orders.");
        errorMessages.put("2160", "Invalid order price. The close price must be higher than the bankrupt price.");
        errorMessages.put("2161", "Invalid order price. The close price must be lower than the bankrupt price.");
        errorMessages.put("2163", "Please increase your Futures account balance to activate the futures credit.");
        errorMessages.put("2164", "This position appears to be closed or invalid. Please refresh your positions list or check your trade history.");
        // Codes 3001 to 3022 are service-level and session-level failures. 3022 repeats the "Order
        // not found" text of 1002 and 2015, another case of one text shared by several codes.
        errorMessages.put("3001", "Invalid argument");
        errorMessages.put("3002", "Internal error");
        errorMessages.put("3003", "Method not found");
        errorMessages.put("3004", "Service timeout");
        errorMessages.put("3005", "Service is unavailable");
        errorMessages.put("3006", "Service is busy");
        errorMessages.put("3011", "Session is unautherized");
        errorMessages.put("3012", "Request is unautherized");
        errorMessages.put("3013", "Throttle limit exceeded");
        errorMessages.put("3014", "Subscription limit exceeded");
        errorMessages.put("3021", "User not found");
        errorMessages.put("3022", "Order not found");
        // Six-digit codes from 100000 upward cover request validation and availability failures.
        // Both lookups match exact strings: getErrorMessage(100000) finds this entry through
        // String.valueOf, while getErrorMessageByCode(" 100000") with a leading space finds
        // nothing.
        errorMessages.put("100000", "Invalid input parameters. Please check your inputs and try again.");
        // The same text is also stored under 100500 and 100034. Callers that show the message
        // cannot tell these three codes apart by the text alone.
        errorMessages.put("100002", "Service unavailable. Please try again later or contact customer service.");
        errorMessages.put("100004", "Google 2FA verification failed.");
        errorMessages.put("100006", "Email verification failed");
        errorMessages.put("100008", "Your session has expired. Please log in again.");
        errorMessages.put("100010", "Your request has expired. Please try again.");
        errorMessages.put("100012", "The trading pair is not supported.");
        errorMessages.put("100014", "Please enable Google 2FA for enhanced security.");
        errorMessages.put("100016", "Something unexpected happened. Please refresh the page, or try again on another device shortly.");
        errorMessages.put("100018", "Requested data amount limit exceeded");
        errorMessages.put("100019", "You have exceeded the maximum number of requests allowed.");
        errorMessages.put("100021", "Input string is too long. Please shorten it.");
        errorMessages.put("100022", "We don't support this currency.");
        errorMessages.put("100023", "Please select a valid order type.");
        errorMessages.put("100024", "The order status is incorrect.");
        errorMessages.put("100025", "Your request took too long to process. Please try again later.");
        errorMessages.put("100026", "The language you selected is not supported.");
        // Written between 100026 and 100027 rather than in numeric order. HashMap lookups ignore
        // insertion order, so only the key matters and this line could sit anywhere in the block.
        errorMessages.put("100500", "Service unavailable. Please try again later or contact customer service.");
        errorMessages.put("100027", "To use this feature, you need to complete your Know Your Customer (KYC) verification.");
        errorMessages.put("100028", "The file format is not supported.");
        errorMessages.put("100029", "The image format is not supported.");
        errorMessages.put("100030", "Your country is not currently supported.");
        errorMessages.put("100031", "The blockchain is not supported.");
        errorMessages.put("100032", "The combination of blockchain and currency is not supported.");
        errorMessages.put("100033", "The trade type is not supported.");
        errorMessages.put("100034", "Service unavailable. Please try again later or contact customer service.");
        errorMessages.put("100035", "Invalid side");
        errorMessages.put("100036", "That position model is not supported.");
        // The 1001xx and 1002xx blocks hold login and account-permission texts. 100103 and 100106
        // share the same wording, as do 600007, 510001 and 500001 further down.
        errorMessages.put("100101", "Please log in to continue.");
        errorMessages.put("100102", "Your account is currently locked. Please contact support.");
        errorMessages.put("100103", "You do not have permission to perform this action.");
        errorMessages.put("100104", "We could not find your account. Please check your information and try again.");
        errorMessages.put("100105", "Incorrect username or password. Please try again.");
        errorMessages.put("100106", "You do not have permission to perform this action.");
        errorMessages.put("100201", "Your account has been disabled. Please contact support.");
        errorMessages.put("100202", "You are not authorized to switch sub-accounts.");
        errorMessages.put("100203", "You are not authorized to create sub-accounts.");
        errorMessages.put("100204", "Withdrawals are currently unavailable for your account.");
        errorMessages.put("100205", "Deposits are currently unavailable for your account.");
        errorMessages.put("100206", "Trading is currently not allowed for your account.");
        errorMessages.put("100207", "Financial management functions are currently unavailable for your account.");
        errorMessages.put("100208", "You cannot reduce your position at this time.");
        errorMessages.put("100209", "Only administrators can perform this action.");
        // The 600000 block covers order value, quantity, price precision, trading-pair state and
        // position-mode failures. Gaps such as 600003 and 600004 have no entry and look up as
        // empty strings.
        errorMessages.put("600000", "Order value is outside the allowable range.");
        errorMessages.put("600001", "Order quantity is outside the allowable range.");
        errorMessages.put("600002", "Price precision is incorrect.");
        errorMessages.put("600005", "Trading pair is currently under maintenance.");
        errorMessages.put("600007", "You do not have permission to perform this action.");
        errorMessages.put("600008", "Service unavailable. Please try again later.");
        errorMessages.put("600011", "This trading pair is closed or has been delisted.");
        errorMessages.put("600012", "The position mode is inconsistent with the actual position.");
        errorMessages.put("600013", "You cannot switch position mode while you have an open position.");
        errorMessages.put("600016", "Failed to adjust leverage.");
        errorMessages.put("600017", "Failed to adjust risk limit");
        errorMessages.put("600018", "Failed to adjust position margin");
        errorMessages.put("600019", "Order creation failed.");
        errorMessages.put("600020", "Order modification failed.");
        errorMessages.put("600021", "Order cancellation failed.");
        errorMessages.put("600022", "Failed to retrieve order information.");
        errorMessages.put("600023", "Failed to retrieve account position information.");
        errorMessages.put("600024", "Unsupported price type.");
        errorMessages.put("600025", "Unsupported trigger type.");
        errorMessages.put("600026", "Unsupported action type.");
        errorMessages.put("600027", "Invalid order time in force.");
        errorMessages.put("600028", "Invalid order quantity");
        errorMessages.put("600029", "Only position reduction is allowed for this trading pair.");
        errorMessages.put("600030", "You do not have the permission to trade multiple positions");
        // Codes from 200000 cover login, sub-account, API key, favourites, bonus and security
        // flows. They are written after the 600000 block, which has no effect on lookup.
        errorMessages.put("200000", "Incorrect username or password");
        errorMessages.put("200001", "Account is not activated.");
        errorMessages.put("200002", "Invalid email address.");
        errorMessages.put("200003", "Incorrect username or password");
        errorMessages.put("200004", "Failed to bind 2FA.");
        errorMessages.put("200005", "Failed to reset 2FA.");
        errorMessages.put("200006", "Sub-account not found.");
        errorMessages.put("200007", "Failed to switch to sub-account.");
        errorMessages.put("200008", "Sub-account creation limit reached.");
        errorMessages.put("200009", "Password reset failed");
        errorMessages.put("200010", "Your account status is abnormal.");
        errorMessages.put("200011", "Your account has been disabled.");
        errorMessages.put("200012", "Sub-account has been disabled.");
        errorMessages.put("200013", "API key creation limit reached.");
        errorMessages.put("200014", "API key IP limit reached.");
        errorMessages.put("200015", "Failed to create API key.");
        errorMessages.put("200016", "Failed to update account settings.");
        errorMessages.put("200017", "Incorrect password");
        errorMessages.put("200018", "Login from this IP address is prohibited.");
        errorMessages.put("200019", "Invalid IP address format.");
        errorMessages.put("200021", "Sub-account does not have permission to delete devices.");
        errorMessages.put("200022", "Cannot delete the currently active device.");
        errorMessages.put("200023", "Login failed");
        errorMessages.put("200024", "Apple login failed");
        errorMessages.put("200025", "Unsupported login type.");
        errorMessages.put("200026", "No binding information found.");
        errorMessages.put("200027", "Old password is incorrect.");
        errorMessages.put("200028", "Invalid username. Please use 5-32 characters (letters, numbers, . _ - or spaces).");
        errorMessages.put("200029", "Special characters are not supported.");
        errorMessages.put("200030", "Sub-account does not have permission for this operation.");
        errorMessages.put("200031", "Invalid currency");
        errorMessages.put("200032", "Service unavailable. Please try again later.");
        errorMessages.put("200033", "Email verification code is missing.");
        errorMessages.put("200034", "Invalid email address.");
        errorMessages.put("200035", "Invalid registration information");
        errorMessages.put("200036", "Registration is incomplete.");
        errorMessages.put("200037", "2FA has been updated successfully.");
        errorMessages.put("200038", "Password has been reset successfully.");
        errorMessages.put("200039", "Invalid discount type");
        errorMessages.put("200040", "Discount ratio must be between 0 and 1.");
        errorMessages.put("200041", "Failed to send bonus");
        errorMessages.put("200042", "Already added to favourites");
        errorMessages.put("200043", "Failed to add to favourites");
        errorMessages.put("200044", "Removed from favourites");
        errorMessages.put("200045", "Failed to remove from favourites");
        errorMessages.put("200046", "Failed to update favourites");
        errorMessages.put("200047", "Failed to update favourites");
        errorMessages.put("200048", "Failed to update favourites");
        errorMessages.put("200049", "Account already has an active API key.");
        errorMessages.put("200050", "Pending withdrawal order exists.");
        errorMessages.put("200051", "Open futures positions exist.");
        errorMessages.put("200052", "Account balance is not zero.");
        errorMessages.put("200053", "2FA is not bound to your account.");
        errorMessages.put("200054", "Email already in use");
        errorMessages.put("200055", "Email has been updated.");
        errorMessages.put("200056", "You cannot open a bonus position with existing open positions.");
        errorMessages.put("200057", "Bonus has already been used.");
        errorMessages.put("200058", "Leverage adjustment is not allowed for bonus positions.");
        errorMessages.put("200059", "Failed to open bonus position");
        errorMessages.put("200060", "Failed to open bonus position");
        errorMessages.put("200061", "No available bonus");
        errorMessages.put("200062", "Bonus has been used or expired.");
        errorMessages.put("200063", "Bonus positions can only be opened on specific trading pairs.");
        errorMessages.put("200066", "Bonus positions have a restricted leverage range.");
        errorMessages.put("200067", "Invalid bonus type");
        errorMessages.put("200068", "Invalid bonus type");
        errorMessages.put("200069", "Nickname is already taken.");
        errorMessages.put("200090", "Fee-back has already been claimed or does not exist.");
        errorMessages.put("200091", "Failed to claim fee-back.");
        errorMessages.put("200092", "Fee-back limit exceeded. Please try again later or contact customer service.");
        errorMessages.put("200093", "Not yet eligible to claim.");
        errorMessages.put("200094", "Fee-free bonus can only be used once.");
        errorMessages.put("200095", "Failed to update profile picture.");
        errorMessages.put("200096", "Email can only be changed once per month for security reasons.");
        errorMessages.put("200097", "QR code can be scanned only once.");
        errorMessages.put("200098", "Please scan the QR code first.");
        errorMessages.put("200099", "The third-party account is already bound.");
        errorMessages.put("200100", "Apple Account unbinding not allowed.");
        errorMessages.put("200101", "QR code has expired. Please generate a new one to log in.");
        errorMessages.put("200110", "OTPs are one-time use only. Please try again with a new one.");
        errorMessages.put("200111", "Failed to reset 2FA. Please try again later or contact customer service.");
        errorMessages.put("200112", "Request has expired.");
        errorMessages.put("200113", "Passkey authentication failed.");
        errorMessages.put("200115", "Passkey usage has been restricted due to abnormal activity. Please contact customer service for assistance.");
        errorMessages.put("200116", "VIP level is below the threshold");
        errorMessages.put("200117", "Something unexpected happened. Please refresh the page, or try again on another device shortly.");
        errorMessages.put("200119", "Time need grater than earliest time (2023-09-01).");
        errorMessages.put("200120", "This password has been used before. Please choose a different one.");
        // The 2003xx entries cover KYC state, password rules, bonus claims and retry limits. They
        // are ordinary map entries like the rest and can be overwritten by the merged JSON.
        errorMessages.put("200300", "Your KYC verification is currently in progress.");
        errorMessages.put("200301", "Your KYC verification is complete.");
        errorMessages.put("200302", "KYC verification is not permitted due to a final rejection.");
        errorMessages.put("200303", "Advanced KYC is currently in progress. You cannot re-verify Essential KYC at this time.");
        errorMessages.put("200304", "Please complete Essential KYC before proceeding with Advanced KYC.");
        errorMessages.put("200305", "For security reasons, your password cannot be the same as your email.");
        errorMessages.put("200306", "No available balance for opening a position.");
        errorMessages.put("200307", "Bonus already claimed.");
        errorMessages.put("200308", "Please try again later or contact customer service.");
        // This text carries a {leftSeconds} placeholder. Nothing in this class fills it, so
        // getErrorMessage(200309) returns the braces literally and any substitution has to happen
        // in the caller.
        errorMessages.put("200309", "Too many failed attempts. Please wait {leftSeconds} seconds before trying again.");
        // Withdrawal texts from 300100 include placeholders such as {max} and {amount}. Like
        // {leftSeconds}, these come back unfilled; for example, getErrorMessage(300105) returns
        // the text ending in "{amount}." exactly as written.
        errorMessages.put("300100", "You have reached the maximum number of withdrawal addresses ({max}).");
        errorMessages.put("300101", "Withdrawal order not found.");
        errorMessages.put("300102", "Unable to cancel withdrawal.");
        errorMessages.put("300103", "Failed to delete the withdrawal address.");
        errorMessages.put("300104", "You must make a deposit before you can withdraw.");
        errorMessages.put("300105", "Withdrawal amount is below the minimum limit of {amount}.");
        errorMessages.put("300106", "The withdrawal amount exceeds the maximum permissible limit of {amount} USDT.");
        errorMessages.put("300107", "Withdrawal address already exists.");
        errorMessages.put("300108", "Invalid withdrawal parameters. Please check your input and try again.");
        errorMessages.put("300109", "Please select a withdrawal address from your address book.");
        errorMessages.put("300110", "Withdrawals are currently closed.");
        errorMessages.put("300111", "Invalid withdrawal fee");
        errorMessages.put("300112", "The withdrawal address is flagged as risky. Please use a different address.");
        errorMessages.put("300113", "Withdrawal service is currently under maintenance. Please try again later.");
        errorMessages.put("300114", "Please enter a valid withdrawal address.");
        errorMessages.put("300115", "Please enter a valid withdrawal address.");
        errorMessages.put("300116", "Insufficient available balance");
        errorMessages.put("300117", "Withdrawals are restricted for 24 hours after changing your password.");
        errorMessages.put("300118", "An error occurred while freezing your withdrawal amount. Please try again later.");
        errorMessages.put("300119", "An error occurred while unfreezing your withdrawal amount. Please try again later.");
        errorMessages.put("300120", "Withdrawals are restricted for 24 hours after changing your Google 2FA.");
        errorMessages.put("300121", "Withdrawals are restricted for 24 hours after creating a new withdrawal address.");
        errorMessages.put("300122", "Deposit failed");
        errorMessages.put("300123", "Failed to reject withdrawal");
        errorMessages.put("300124", "The withdrawal address does not match the provided checksum.");
        errorMessages.put("300127", "Withdrawals are not supported for this currency.");
        errorMessages.put("300128", "Tag is too long.");
        errorMessages.put("300129", "Tag is required.");
        errorMessages.put("300138", "Withdrawals are restricted for 24 hours after disabling the new address withdrawal lock.");
        errorMessages.put("300144", "Withdrawal is currently restricted. Please complete KYC verification to proceed.");
        errorMessages.put("300145", "Withdrawals are restricted for 24 hours after deleting the passkey.");
        errorMessages.put("300146", "You've exceeded your daily withdrawal limit. You can adjust your limits in Settings.");
        errorMessages.put("300147", "You've exceeded your monthly withdrawal limit. You can adjust your limits in Settings.");
        // Codes 300200 to 300205 cover transfers between accounts. 300203 has no entry.
        errorMessages.put("300200", "Transfer amount cannot be zero.");
        errorMessages.put("300201", "You do not have any subaccounts.");
        errorMessages.put("300202", "Only the main account can receive credits.");
        errorMessages.put("300204", "Currency not supported for futures transfer");
        errorMessages.put("300205", "Remaining balance is below the minimum required.");
        // Codes 300300 to 300317 cover quotes and exchange orders. Some texts carry two
        // placeholders: 300304 holds both {min} and {currency}, so a caller substituting values
        // must replace each token separately.
        errorMessages.put("300300", "Kline data is not ready.");
        errorMessages.put("300301", "Quote has expired.");
        errorMessages.put("300302", "Quote has expired.");
        errorMessages.put("300303", "Quote has expired.");
        errorMessages.put("300304", "Exchange amount too low (min {min} {currency}).");
        errorMessages.put("300305", "Exchange amount too high (max {max} {currency}).");
        errorMessages.put("300306", "Quote unavailable. Please try again later.");
        errorMessages.put("300307", "You have reached your daily exchange limit of {max} {currency}.");
        errorMessages.put("300308", "Daily exchange limit has been reached.");
        errorMessages.put("300309", "You have reached your daily exchange order limit of {max}.");
        errorMessages.put("300310", "Unable to cancel exchange order.");
        errorMessages.put("300311", "Exchange order not found.");
        errorMessages.put("300314", "An error occurred while unfreezing your convert amount. Please try again later.");
        errorMessages.put("300315", "You have reached your limit exchange order limit of {max}.");
        errorMessages.put("300316", "Your limit price {price} for selling is lower than the market price.");
        errorMessages.put("300317", "Your limit price {price} for buying is higher than the market price.");
        // Only 300400 exists in this block, and all other 3004xx codes look up as empty strings.
        errorMessages.put("300400", "Selling is currently restricted. Kindly verify your KYC to continue.");
        // Same text as 300116. Both codes return "Insufficient available balance".
        errorMessages.put("300700", "Insufficient available balance");
        errorMessages.put("300701", "You don’t have permission to perform this action.");
        // 300800 is a single entry. The lines that follow return to the 30014x range.
        errorMessages.put("300800", "Failed to distribute chain address");
        // Written after 300800 although it sits numerically between 300138 and 300144, which were
        // put earlier. Insertion position has no effect on lookup; the text also carries the
        // {availableAmount} and {currency} placeholders.
        errorMessages.put("300140", "Insufficient available balance. Max {availableAmount} {currency} available. Deposit unlocking.");
        errorMessages.put("300141", "You have reached the maximum number of deposit addresses ({max}).");
        errorMessages.put("300142", "Deposit id is incorrect.");
        errorMessages.put("300143", "You cannot create a new deposit address with a tag.");
        // The 700000 block covers email, password, account-state, 2FA, withdrawal and campaign
        // texts. Codes such as 700002 describe password rules to the user and are returned
        // unchanged.
        errorMessages.put("700000", "Please enter a valid email address.");
        errorMessages.put("700001", "Incorrect email or password. Please try again.");
        errorMessages.put("700002", "Weak Password! Please use 8-30 characters (uppercase, lowercase, digits). Optional specials (>12 chars).");
        errorMessages.put("700100", "Your account has been locked. Please contact support.");
        errorMessages.put("700101", "Your account is not activated yet.");
        errorMessages.put("700102", "Account not found.");
        errorMessages.put("700103", "Invalid email or password");
        errorMessages.put("700200", "2FA is not enabled for this account.");
        errorMessages.put("700201", "2FA is already enabled for this account.");
        errorMessages.put("700300", "Withdrawal failed. Please try again later or contact support.");
        errorMessages.put("700400", "Campaign not found.");
        errorMessages.put("700402", "Event link already exists");
        // The 510000 block covers channel, creator and subscription flows. Many texts carry
        // placeholders named after limits, such as {maxChannelName} at 510019 and
        // {maxModeratorSize} at 510045, and the caller must fill these.
        errorMessages.put("510000", "Channel not found.");
        errorMessages.put("510001", "You do not have permission to perform this action.");
        errorMessages.put("510002", "The requested record could not be found.");
        errorMessages.put("510003", "A record with the same information already exists.");
        errorMessages.put("510004", "Creator already exists");
        errorMessages.put("510005", "Subscription settings change limit exceeded");
        errorMessages.put("510006", "Failed to query kline");
        errorMessages.put("510007", "User not found.");
        errorMessages.put("510008", "Missing channel permission settings.");
        errorMessages.put("510009", "Missing privacy settings.");
        errorMessages.put("510010", "This user has been blocked.");
        errorMessages.put("510011", "This user has been muted.");
        errorMessages.put("510012", "Your application has already been approved.");
        errorMessages.put("510013", "You are not a member of this channel.");
        errorMessages.put("510014", "You are not a member of this channel.");
        errorMessages.put("510015", "Creator not found.");
        errorMessages.put("510016", "No closed P&L data found.");
        errorMessages.put("510017", "The settlement interval is invalid.");
        errorMessages.put("510018", "Successful applications cannot be deleted.");
        errorMessages.put("510019", "Your input is too long. Max allowed: {maxChannelName} characters.");
        errorMessages.put("510020", "A channel with that name already exists.");
        errorMessages.put("510021", "Moderator not found.");
        errorMessages.put("510022", "Comment not found.");
        errorMessages.put("510023", "Feed not found.");
        errorMessages.put("510024", "Report not found.");
        errorMessages.put("510025", "This content cannot be paused.");
        errorMessages.put("510026", "This content cannot be resumed.");
        errorMessages.put("510027", "The payout date is invalid.");
        errorMessages.put("510028", "The name you entered is invalid.");
        errorMessages.put("510029", "The subscription has not expired yet.");
        errorMessages.put("510030", "Your subscription attempt failed.");
        errorMessages.put("510031", "Channel settings are missing or invalid.");
        errorMessages.put("510032", "Channel settings have been changed.");
        errorMessages.put("510033", "Unsupported subscription type.");
        errorMessages.put("510034", "This is not a paid subscription type.");
        errorMessages.put("510035", "Affiliate auto-subscription is not enabled.");
        errorMessages.put("510036", "Auto-renewal is not enabled for this subscription.");
        errorMessages.put("510037", "Auto-renewal is already in progress.");
        errorMessages.put("510038", "Your subscription has expired.");
        errorMessages.put("510039", "This operation cannot be repeated.");
        errorMessages.put("510040", "Auto-renewal failed");
        errorMessages.put("510041", "A creator with that name already exists.");
        errorMessages.put("510042", "The subscription inquiry has expired.");
        errorMessages.put("510043", "The inquiry price is significantly different from the current market price.");
        errorMessages.put("510044", "Settlement failed.");
        errorMessages.put("510045", "Maximum number of admins reached: {maxModeratorSize}.");
        errorMessages.put("510046", "channel.already.exists");
        errorMessages.put("510047", "Input too short. Minimum: {minChannelName} characters.");
        errorMessages.put("510048", "You have exceeded the limit for changing the channel name.");
        errorMessages.put("510049", "You do not have sufficient balance.");
        errorMessages.put("510050", "The specified position ID does not exist.");
        errorMessages.put("510051", "The order has not been closed.");
        errorMessages.put("510052", "Failed to generate a redirect link.");
        errorMessages.put("510053", "You've reached the limit of {maxFavouriteSize} trading pairs.");
        errorMessages.put("510054", "Warning too long. Max length: {maxWarnMessageLength} characters.");
        errorMessages.put("510055", "Name too long. Max: {maxCreatorNameLength} characters.");
        errorMessages.put("510056", "Remarks too long. Max allowed: {maxExtraLength} characters.");
        errorMessages.put("510057", "Self-introduction too long. Max: {maxSelfIntroductionLength} characters.");
        errorMessages.put("510058", "Exceeded maximum positions ({maxLivePositionSize})");
        errorMessages.put("510059", "Exceeded maximum orders ({maxOrderSize})");
        errorMessages.put("510060", "The reason for reporting is invalid.");
        errorMessages.put("510061", "The subscription fee exceeds the maximum allowed amount.");
        errorMessages.put("510062", "Exceeded maximum warnings ({maxWarnTimes})");
        errorMessages.put("510063", "You are not an affiliate.");
        errorMessages.put("510064", "Failed to delete old link.");
        errorMessages.put("510065", "You're not an affiliate.");
        errorMessages.put("510066", "The affiliate auto-join feature cannot be turned off at this time.");
        errorMessages.put("510067", "Amount is below the minimum ({minSubscribeAmount})");
        errorMessages.put("510068", "Invalid social media icon");
        errorMessages.put("510069", "Please select a display type for your P&L.");
        errorMessages.put("510070", "Subscription amount has too many decimals. Max {maxPrecisionLength} allowed.");
        errorMessages.put("510071", "You can not subscribe to self.");

        // The 500000 block covers feeds, comments, media uploads and reports. 500008 shares the
        // "Creator not found." text with 510015.
        errorMessages.put("500000", "User not found.");
        errorMessages.put("500001", "You do not have permission to perform this action.");
        errorMessages.put("500002", "You can only add up to {maxShowCaseSize} showcases.");
        errorMessages.put("500003", "You can only upload {maxImageSize} image.");
        errorMessages.put("500004", "You can only upload {maxVideoSize} video.");
        errorMessages.put("500005", "You cannot schedule a feed more than {feedDelayDates} days in advance.");
        errorMessages.put("500006", "Feed text is too long. Max {maxContext} characters.");
        errorMessages.put("500007", "File ID is too long. Max {maxUrlLength} characters.");
        errorMessages.put("500008", "Creator not found.");
        errorMessages.put("500009", "The spot order you specified does not exist.");
        errorMessages.put("500010", "The futures order you specified does not exist.");
        errorMessages.put("500011", "The feed you are looking for does not exist.");
        errorMessages.put("500012", "Comment is too long. Max {maxContext} characters.");
        errorMessages.put("500013", "Comment not found.");
        errorMessages.put("500014", "There are no likes for this post.");
        errorMessages.put("500015", "Couldn't follow the user.");
        errorMessages.put("500016", "Invalid time unit. Please check and try again.");
        errorMessages.put("500017", "Failed to post your feed. Please try again later.");
        errorMessages.put("500018", "Failed to post your comment. Please try again later.");
        errorMessages.put("500019", "You're muted. You can't do this right now.");
        errorMessages.put("500020", "You can't interact with this user. They're blocked.");
        errorMessages.put("500021", "Please select a channel first.");
        errorMessages.put("500022", "Channel not found.");
        errorMessages.put("500023", "Image not found.");
        errorMessages.put("500024", "Order ID not found. Please double-check.");
        errorMessages.put("500025", "Video ID not found. Please check the ID.");
        errorMessages.put("500026", "Invalid video format. Please check the video's dimensions and length.");
        errorMessages.put("500027", "Invalid image format. Please check the image's dimensions.");
        errorMessages.put("500028", "Your post is too long.");
        errorMessages.put("500029", "Max pins reached ({maxPinFeedSize}). Unpin to add.");
        errorMessages.put("500030", "Failed to report.");
        errorMessages.put("500031", "Report not found.");
        errorMessages.put("500032", "The reason for reporting is invalid.");
        errorMessages.put("500033", "Remarks too long. Max {maxReportExtraLength} characters.");

        // 400000 is the only built-in code in the 4000xx range.
        errorMessages.put("400000", "The fund type you selected is invalid.");

        // Codes 710001 and 710002 cover email delivery. 710000 has no entry.
        errorMessages.put("710001", "We were unable to deliver your email. Please try again later or contact support.");
        errorMessages.put("710002", "The email type you selected is invalid.");

        // The 800000 block covers activity, device, competition and media-size texts. 800027 and
        // 800031 both use the {maxImageSize} placeholder.
        errorMessages.put("800000", "No valid data resource found.");
        errorMessages.put("800001", "No valid fields found.");
        errorMessages.put("800002", "Invalid parameter in activity.");
        errorMessages.put("800003", "Device user update failed.");
        errorMessages.put("800004", "User device update failed.");
        errorMessages.put("800005", "You’ve configured too many settings.");
        errorMessages.put("800006", "You haven't joined this competition.");
        errorMessages.put("800007", "Your trading volume is below the minimum.");
        errorMessages.put("800008", "You're not a creator.");
        errorMessages.put("800009", "Not subscribed to this creator.");
        errorMessages.put("800010", "Joining the race is currently not permitted.");
        errorMessages.put("800011", "You’re currently not permitted to join.");
        errorMessages.put("800012", "You‘re already a participant in this competition.");
        errorMessages.put("800013", "Please enter at least 2 characters to search.");
        errorMessages.put("800014", "Minimum net value for your Perp account not met.");
        errorMessages.put("800015", "Minimum trading volume or balance not met.");
        errorMessages.put("800016", "Tournament entry failed. Try again later.");
        errorMessages.put("800017", "This post URL is already in use.");
        errorMessages.put("800018", "Wallet balance is insufficient to join the competition");
        errorMessages.put("800019", "Payment failed during competition participation.");
        errorMessages.put("800020", "Unable to find the user.");
        errorMessages.put("800021", "No tournaments available");
        errorMessages.put("800022", "Complete reconciliation before approval.");
        errorMessages.put("800023", "Stream duration exceeds the limit.");
        errorMessages.put("800024", "Stream size exceeds the limit.");
        errorMessages.put("800025", "Image size exceeds the limit.");
        errorMessages.put("800026", "You have been struck out from the competition");
        errorMessages.put("800027", "Only {maxImageSize} avatars can be uploaded per quarter.");
        errorMessages.put("800028", "Content structure not found.");
        errorMessages.put("800029", "Content record not found.");
        errorMessages.put("800030", "Push notifications were sent.");
        errorMessages.put("800031", "Only {maxImageSize} banners can be uploaded per quarter.");

        // Five-digit keys are distinct strings from the six-digit ones: "20000" is not "200000".
        // So getErrorMessage(20000) returns "Unknown Error.", while getErrorMessage(200000)
        // returns "Incorrect username or password".
        errorMessages.put("20000", "Unknown Error.");
        errorMessages.put("20001", "Please login to continue.");

        // Codes 30001 to 30010 are prompts for missing or invalid form input, such as an email,
        // password or name field.
        errorMessages.put("30001", "Please enter your email.");
        errorMessages.put("30002", "Incorrect email address.");
        errorMessages.put("30003", "Please enter your password.");
        errorMessages.put("30004", "Weak Password! Use 8-30 chars (uppercase, lowercase, digits). Optional specials (>12 chars).");
        errorMessages.put("30005", "Please ensure that the passwords are the same twice.");
        errorMessages.put("30006", "Please enter mail code.");
        errorMessages.put("30007", "Please enter your 2-Factor authentication code.");
        errorMessages.put("30008", "Please enter your first name.");
        errorMessages.put("30009", "Please enter your last name.");
        errorMessages.put("30010", "Please select your country.");

        // Codes 31001 to 31011 are order-form checks for balance, price, quantity, value, cost and
        // leverage inputs.
        errorMessages.put("31001", "Insufficient balance.");
        errorMessages.put("31002", "The order value is too low.");
        errorMessages.put("31003", "Please input Order Price.");
        errorMessages.put("31004", "Please input Order Quantity.");
        errorMessages.put("31005", "Please input Order Value.");
        errorMessages.put("31006", "Please input Order Cost.");
        errorMessages.put("31007", "Please input Order Trigger Price.");
        errorMessages.put("31008", "Please input Leverage.");
        errorMessages.put("31009", "Please input Long Leverage.");
        errorMessages.put("31010", "Please input Short Leverage.");
        errorMessages.put("31011", "The order cost is too low.");

        // The last built-in entry. Any key in the merged JSON that matches one of these built-in
        // keys replaces its text once the singleton is created.
        errorMessages.put("32001", "Recaptcha Error. Please reload.");
    }

    /**
     * Builds the singleton, and its only effect is to merge an external code table into the shared
     * static map. It reports nothing about success. A failed parse leaves the built-in texts plus
     * whatever entries were copied before the failure.
     */
    public ErrorCodes() {
        // The static block always assigns the map, so this branch runs only if other code has set
        // the public field to null. In that case the built-in texts are gone, and the table holds
        // only what the JSON provides.
        if (errorMessages == null) {
            errorMessages = new HashMap<>();
        }
        // Server-provided table first, bundled asset as fallback
        String errorCodeList = PrefsRegistry.getDefaultPrefs().getString("error_code_body", "");
        // TextUtils.isEmpty is true for null and for a zero-length string, so the asset is read in
        // either case. A stored value of only whitespace is not empty; it goes on to the parser,
        // which fails, and the failure is reported.
        if (TextUtils.isEmpty(errorCodeList)) {
            // Reads the bundled error_code.json asset as text. If that yields null or an empty
            // string, the check below skips merging entirely.
            errorCodeList = AssetUtils.readAssetText("error_code.json");
        }
        // Only a non-empty body reaches the parser. With no stored preference and no usable asset,
        // the table stays exactly as the static block built it.
        if (!TextUtils.isEmpty(errorCodeList)) {
            // This merges rather than replaces. Keys from the JSON overwrite matching built-in
            // entries and new keys are added, while built-in keys absent from the JSON keep their
            // texts.
            loadErrorCodes(errorCodeList);
        }
    }

    /**
     * Converts the int to its decimal string and looks it up; for example, 2027 becomes "2027" and
     * yields "Invalid symbol". A code with no entry, a negative value such as -1, or a key stored
     * with leading zeros (which no int can produce) all give an empty string.
     */
    public static String getErrorMessage(int code) {
        String key = String.valueOf(code);
        // Checks containsKey before get, so a missing code yields an empty string rather than the
        // null that get alone would return. Callers can then test the result with isEmpty without
        // a null check.
        if (errorMessages.containsKey(key)) {
            return errorMessages.get(key);
        } else {
            return "";
        }
    }

    /**
     * Does the same lookup for a code already held as a string. The string must match a key
     * exactly, so "02001" or "2001 " both miss and return an empty string. A null code also
     * returns an empty string, since HashMap.containsKey(null) is false while no null key has been
     * stored.
     */
    public static String getErrorMessageByCode(String code) {
        if (errorMessages.containsKey(code)) {
            return errorMessages.get(code);
        } else {
            return "";
        }
    }

    /**
     * Lazily creates the single instance with double-checked locking. The unlocked check skips the
     * lock once the instance exists. The check inside the lock stops two threads that both saw
     * null from each running the constructor and merging the table twice.
     */
    public static ErrorCodes getInstance() {
        if (instance == null) {

            // Only the first call pays for the lock, the preference or asset read and the JSON
            // parse. That work runs on whichever thread calls first.
            synchronized (ErrorCodes.class) {
                if (instance == null) {
                    instance = new ErrorCodes();
                }
            }
        }
        // The static lookups never call this method. Call it once before lookups if the merged
        // texts are wanted; until then, lookups see only the built-in texts.
        return instance;
    }

    /**
     * Parses errorList as one JSON object whose member names are codes and whose values are
     * message texts, and copies each pair into the shared static map. It is public, so a later
     * call with another body layers more overrides on top and never removes entries. For example,
     * {"2001":"Low balance"} would change the 2001 text and leave every other key as it was.
     */
    public void loadErrorCodes(String errorList) {
        try {
            // Throws for text that is not a JSON object, such as a JSON array or malformed text.
            // That jumps to the catch before any entry is changed.
            JSONObject jsonObject = new JSONObject(errorList);
            Iterator<String> keys = jsonObject.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                // getString throws if a member's value cannot be read as a string. Because the
                // catch wraps the whole loop, this stops the merge at that member and keeps the
                // pairs already put, so the map can end up partly updated.
                String value = jsonObject.getString(key);
                // Writes through the class name into the same static map the lookups read. The
                // instance keeps no copy of its own, and the new text is visible to the next
                // lookup.
                ErrorCodes.errorMessages.put(key, value);
            }

            // Runs only when every member parsed. It prints every entry of the combined table to
            // standard output, built-in and loaded alike, one line per key prefixed with
            // "errorCodeMap".
            for (String key : errorMessages.keySet()) {
                System.out.println("errorCodeMap" + key + " : " + errorMessages.get(key));
            }

        } catch (Exception e) {
            // Any exception from parsing or reading values is passed to PointReporter with a fixed
            // tag and message plus the exception text, then swallowed. As a result, the
            // constructor and getInstance never fail because of a bad table body.
            PointReporter.getInstance().trackError("UnitedException.formatJsonString", "parse error", e.getMessage());
        }
    }

}
