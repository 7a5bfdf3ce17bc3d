/*
 * Turns numeric status codes, given as strings, into a category and a localized message, both kept
 * in static maps that init fills. init stores the context, fills the category map with fixed
 * entries, then fills the message map by reading string resources through that context. init must
 * run before the lookups, or they return only their fallbacks. Lookups match the exact key string:
 * an unknown key gives DEFAULT_ERROR from getTypeMessage and an empty string from
 * getResponseMessage.
 */
package com.jalrenex.activities.utils;

import android.content.Context;

import com.jalrenex.activities.R;

import java.util.HashMap;
import java.util.Map;

public class CodeDescription {

    /**
     * Set by init and read only by initResponseMessage, which needs it to resolve string
     * resources.
     */
    private static Context mContext;
    /**
     * Keys are matched as exact strings, so "404" is found but " 404" or "0404" fall through to
     * the default category.
     */
    private static Map<String, CodeType> responseGroup = new HashMap<>();
    /**
     * Holds the same set of keys as responseGroup, so a code with a category also has a message.
     */
    private static Map<String, String> responseMsg = new HashMap<>();

    /**
     * DEFAULT_ERROR is never stored in responseGroup. It is only returned by getTypeMessage when a
     * key has no entry.
     */
    public enum CodeType {
        APP_INFORMATION,
        INFORMATION,
        SUCCESS,
        REDIRECT,
        CLIENT_ERROR,
        SERVER_ERROR,
        PAYMENT_ERROR,
        DEFAULT_ERROR
    }

    /**
     * The context must be stored before initResponseMessage runs, because that step calls
     * getString on it. A null ctx makes that call throw NullPointerException after the category
     * map is already filled. Calling init again overwrites the same keys rather than adding
     * duplicates.
     */
    public static void init(Context ctx) {
        mContext = ctx;
        initGroupType();
        initResponseMessage();
    }

    /**
     * Codes 100 to 505 are grouped by their leading digit, while the four-digit codes 1000 and
     * 6000 to 6003 get their own categories. Only the listed codes are present: for example "418"
     * or "507" has no entry, so getTypeMessage("418") returns DEFAULT_ERROR.
     */
    private static void initGroupType() {
        responseGroup.put("100", CodeType.INFORMATION);
        responseGroup.put("101", CodeType.INFORMATION);

        responseGroup.put("200", CodeType.SUCCESS);
        responseGroup.put("201", CodeType.SUCCESS);
        responseGroup.put("202", CodeType.SUCCESS);
        responseGroup.put("203", CodeType.SUCCESS);
        responseGroup.put("204", CodeType.SUCCESS);
        responseGroup.put("205", CodeType.SUCCESS);
        responseGroup.put("206", CodeType.SUCCESS);

        responseGroup.put("300", CodeType.REDIRECT);
        responseGroup.put("301", CodeType.REDIRECT);
        responseGroup.put("302", CodeType.REDIRECT);
        responseGroup.put("303", CodeType.REDIRECT);
        responseGroup.put("304", CodeType.REDIRECT);
        responseGroup.put("305", CodeType.REDIRECT);
        responseGroup.put("306", CodeType.REDIRECT);
        responseGroup.put("307", CodeType.REDIRECT);

        responseGroup.put("400", CodeType.CLIENT_ERROR);
        responseGroup.put("401", CodeType.CLIENT_ERROR);
        responseGroup.put("402", CodeType.CLIENT_ERROR);
        responseGroup.put("403", CodeType.CLIENT_ERROR);
        responseGroup.put("404", CodeType.CLIENT_ERROR);
        responseGroup.put("405", CodeType.CLIENT_ERROR);
        responseGroup.put("406", CodeType.CLIENT_ERROR);
        responseGroup.put("407", CodeType.CLIENT_ERROR);
        responseGroup.put("408", CodeType.CLIENT_ERROR);
        responseGroup.put("409", CodeType.CLIENT_ERROR);
        responseGroup.put("410", CodeType.CLIENT_ERROR);
        responseGroup.put("411", CodeType.CLIENT_ERROR);
        responseGroup.put("412", CodeType.CLIENT_ERROR);
        responseGroup.put("413", CodeType.CLIENT_ERROR);
        responseGroup.put("414", CodeType.CLIENT_ERROR);
        responseGroup.put("415", CodeType.CLIENT_ERROR);
        responseGroup.put("416", CodeType.CLIENT_ERROR);
        responseGroup.put("417", CodeType.CLIENT_ERROR);

        responseGroup.put("500", CodeType.SERVER_ERROR);
        responseGroup.put("501", CodeType.SERVER_ERROR);
        responseGroup.put("502", CodeType.SERVER_ERROR);
        responseGroup.put("503", CodeType.SERVER_ERROR);
        responseGroup.put("504", CodeType.SERVER_ERROR);
        responseGroup.put("505", CodeType.SERVER_ERROR);

        responseGroup.put("1000", CodeType.APP_INFORMATION);

        responseGroup.put("6000", CodeType.PAYMENT_ERROR);
        responseGroup.put("6001", CodeType.PAYMENT_ERROR);
        responseGroup.put("6002", CodeType.PAYMENT_ERROR);
        responseGroup.put("6003", CodeType.PAYMENT_ERROR);
    }

    /**
     * Each string is resolved once, when init runs, through the stored context's resources. The
     * messages therefore stay in the language that applied then until init is called again.
     */
    private static void initResponseMessage() {
        responseMsg.put("100", mContext.getString(R.string._100));
        responseMsg.put("101", mContext.getString(R.string._101));
        responseMsg.put("200", mContext.getString(R.string._200));
        responseMsg.put("201", mContext.getString(R.string._201));
        responseMsg.put("202", mContext.getString(R.string._202));
        responseMsg.put("203", mContext.getString(R.string._203));
        responseMsg.put("204", mContext.getString(R.string._204));
        responseMsg.put("205", mContext.getString(R.string._205));
        responseMsg.put("206", mContext.getString(R.string._206));
        responseMsg.put("300", mContext.getString(R.string._300));
        responseMsg.put("301", mContext.getString(R.string._301));
        responseMsg.put("302", mContext.getString(R.string._302));
        responseMsg.put("303", mContext.getString(R.string._303));
        responseMsg.put("304", mContext.getString(R.string._304));
        responseMsg.put("305", mContext.getString(R.string._305));
        responseMsg.put("306", mContext.getString(R.string._306));
        responseMsg.put("307", mContext.getString(R.string._307));
        responseMsg.put("400", mContext.getString(R.string._400));
        responseMsg.put("401", mContext.getString(R.string._401));
        responseMsg.put("402", mContext.getString(R.string._402));
        responseMsg.put("403", mContext.getString(R.string._403));
        responseMsg.put("404", mContext.getString(R.string._404));
        responseMsg.put("405", mContext.getString(R.string._405));
        responseMsg.put("406", mContext.getString(R.string._406));
        responseMsg.put("407", mContext.getString(R.string._407));
        responseMsg.put("408", mContext.getString(R.string._408));
        responseMsg.put("409", mContext.getString(R.string._409));
        responseMsg.put("410", mContext.getString(R.string._410));
        responseMsg.put("411", mContext.getString(R.string._411));
        responseMsg.put("412", mContext.getString(R.string._412));
        responseMsg.put("413", mContext.getString(R.string._413));
        responseMsg.put("414", mContext.getString(R.string._414));
        responseMsg.put("415", mContext.getString(R.string._415));
        responseMsg.put("416", mContext.getString(R.string._416));
        responseMsg.put("417", mContext.getString(R.string._417));
        responseMsg.put("500", mContext.getString(R.string._500));
        responseMsg.put("501", mContext.getString(R.string._501));
        responseMsg.put("502", mContext.getString(R.string._502));
        responseMsg.put("503", mContext.getString(R.string._503));
        responseMsg.put("504", mContext.getString(R.string._504));
        responseMsg.put("505", mContext.getString(R.string._505));
        responseMsg.put("1000", mContext.getString(R.string._1000));
        responseMsg.put("6000", mContext.getString(R.string._6000));
        responseMsg.put("6001", mContext.getString(R.string._6001));
        responseMsg.put("6002", mContext.getString(R.string._6002));
        responseMsg.put("6003", mContext.getString(R.string._6003));
    }

    /**
     * HashMap.get returns null for a missing key and also for a null key, and both cases map to
     * DEFAULT_ERROR. For example, "302" returns REDIRECT and "999" returns DEFAULT_ERROR.
     */
    public static CodeType getTypeMessage(String transactionKey) {
        CodeType codeType = responseGroup.get(transactionKey);
        return (codeType != null) ? codeType : CodeType.DEFAULT_ERROR;
    }

    /**
     * Returns an empty string instead of null for unknown codes, for a null key, or before init.
     * Callers can therefore use the result without a null check, but they cannot tell a missing
     * code apart from an empty resource string.
     */
    public static String getResponseMessage(String key) {
        String message = responseMsg.get(key);
        return (message != null) ? message : "";
    }
}
