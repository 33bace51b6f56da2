/*
 * Builds key-value maps that describe user actions and sends each one as an "oplog" event through
 * the stats Logger. Every event carries d_path, and most carry a fixed i_user_status of -1; events
 * tied to an activity add its type, always 4, and its name and code. Money values are formatted to
 * two decimals, and the balance comes from AppConfigUtil.account, which logCharge also updates
 * after a successful purchase of a book that is not a Vt9 book. Most methods swallow any
 * exception, so a failed event is dropped instead of reaching the caller.
 */
package com.alnedex.hmreader.common.util;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.statssdk.Logger;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;

public class StatLogger {

    /**
     * All the methods below end in this call, each with its own FT event code as viewName.
     */
    public static void logEvent(String viewName, HashMap<String, String> map) {
        Logger.onEvent("oplog", viewName, map);
    }

    private static String getBalanceText() {
        // Falls back to "0.00" without an account; a balance that does not parse is returned
        // unchanged. For example "12.5" becomes "12.50" and "3" becomes "3.00".
        String myBalance = "0.00";
        try {
            if (AppConfigUtil.account != null) {
                myBalance = AppConfigUtil.account.getBalance();
            }
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            BigDecimal bigDecimal = new BigDecimal(myBalance);
            myBalance = decimalFormat.format(bigDecimal);
        } catch (Exception e) {}
        return myBalance;
    }

    public static void logFunctionPath(String path) {
        // Logs FT03001 with the path and no activity fields.
        logPathWithActivity(path, null);
    }

    public static void logPathWithActivity(String path, ActivityInfo info) {
        HashMap<String, String> map = new HashMap<>();
        map.put("d_path", path);
        if (info != null) {
            map.put("d_activity_type", String.valueOf(4));
            map.put("d_activity_name", info.getName());
            map.put("d_activity_id", info.getCode());
        }
        logEvent("FT03001", map);
    }

    public static void logPathStatus(String path) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("d_path", path);
            map.put("i_user_status", String.valueOf(-1));
            logEvent("FT04001", map);
        } catch (Exception e) {}
    }

    public static void logChapterRead(String path, Book book, TextChapterInfo chapter) {
        if (!ListUtils.hasNull(path, book, chapter)) {
            try {
                // The chapter counts as free when its index is below the book's first charged
                // chapter, or when the whole book is free, and values that do not parse count as
                // 0. For example, index 3 with charging from 10 logs i_ispaychapter "0", while
                // index 12 logs "1" unless the book is free.
                boolean free = NumberUtils.parseInt(chapter.getChapterIndex(), 0) < NumberUtils.parseInt(book.startChargeChapter, 0) || book.isFree();
                HashMap<String, String> map = new HashMap<>();
                map.put("d_path", path);
                map.put("i_user_status", String.valueOf(-1));
                map.put("i_bookid", book.bookId);
                map.put("d_bookname", book.name);
                map.put("d_authorname", book.author);
                map.put("i_txtchapterid", String.valueOf(chapter.getChapterId()));
                map.put("i_ispaychapter", free ? "0" : "1");
                logEvent("FT06001", map);
            } catch (Exception e) {}
        }
    }

    public static void logAudioChapter(String path, Book book, AudioChapter audioChapter, TextChapter textChapter, int chapterType) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("d_path", path);
            map.put("i_user_status", String.valueOf(-1));
            map.put("i_bookid", book.bookId);
            map.put("d_bookname", book.name);
            map.put("d_authorname", book.author);
            String audio = "";
            String text;
            // Type 2 logs the audio chapter id and its starting text chapter id; any other type
            // logs only the text chapter id and an empty audio id, so the argument that goes
            // unused may be null.
            if (chapterType == 2) {
                text = String.valueOf(audioChapter.getStartTextChapterId());
                audio = String.valueOf(audioChapter.getChapterId());
            } else {
                text = String.valueOf(textChapter.chapterId);
            }
            map.put("i_txtchapterid", text);
            map.put("i_audchapterid", audio);
            logEvent("FT07001", map);
        } catch (Exception e) {}
    }

    public static void logBalance(String path, ActivityInfo info) {
        // A null path skips the event entirely.
        if (path != null) {
            try {
                HashMap<String, String> map = new HashMap<>();
                map.put("d_path", path);
                map.put("i_user_status", String.valueOf(-1));
                map.put("i_balance", StatLogger.getBalanceText());
                if (info != null) {
                    map.put("d_activity_type", String.valueOf(4));
                    map.put("d_activity_name", info.getName());
                    map.put("d_activity_id", info.getCode());
                }
                logEvent("FT11001", map);
            } catch (Exception e) {}
        }
    }

    public static void logRecharge(String path, String rechargeMoney, String channel, String orderId, String rechargeRet, ActivityInfo info) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("d_path", path);
            map.put("i_user_status", String.valueOf(-1));
            // rechargeMoney must be a decimal string, so "6" is logged as "6.00"; a value that is
            // not a number makes BigDecimal throw, and the event is dropped.
            map.put("c_recharge_amount", new DecimalFormat("0.00").format(new BigDecimal(rechargeMoney)));
            map.put("i_recharge_channel", channel);
            map.put("i_rechargeorder_no", orderId);
            map.put("i_recharge_result", rechargeRet);
            map.put("i_balance", getBalanceText());
            if (info != null) {
                map.put("d_activity_type", String.valueOf(4));
                map.put("d_activity_name", info.getName());
                map.put("d_activity_id", info.getCode());
            }
            logEvent("FT11006", map);
        } catch (Exception e) {}
    }

    public static void logCharge(String path, Book book, int chapterNum, float dueMoney, float factMoney, boolean autoBuyNextChapter, String orderRet, ActivityInfo info) {
        if (!ListUtils.hasNull(path, book)) {
            try {
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("d_path", path);
                hashMap.put("i_user_status", String.valueOf(-1));
                hashMap.put("i_bookid", book.bookId);
                hashMap.put("d_bookname", book.name);
                hashMap.put("d_authorname", book.author);
                // i_chargemode is 1 for per-chapter charging and 2 otherwise, and i_pay_chapterno
                // is 0 for whole-book charging.
                hashMap.put("i_chargesys", book.isVt9Book() ? "1" : "0");
                hashMap.put("i_chargemode", book.isChargeByChapter() ? "1" : "2");
                hashMap.put("i_pay_chapterno", String.valueOf(book.isChargeByBook() ? 0 : chapterNum));
                hashMap.put("c_pay_price", decimalFormat.format(dueMoney));
                hashMap.put("c_pay_initialprice", decimalFormat.format(factMoney));
                // On "success" for a book that is not a Vt9 book, dueMoney is subtracted from the
                // formatted balance, and the result is both logged and written back to the
                // account. For example, "10.00" minus 2.5 gives "7.5", because String.valueOf does
                // not pad to two decimals.
                boolean b = orderRet.equals("success") && !book.isVt9Book();
                if (b) {
                    float f = Float.valueOf(StatLogger.getBalanceText()) - dueMoney;
                    String curBalance = String.valueOf(f);
                    hashMap.put("i_balance", curBalance);
                    AppConfigUtil.account.setBalance(curBalance);
                } else {
                    hashMap.put("i_balance", StatLogger.getBalanceText());
                }

                hashMap.put("i_isautopay", autoBuyNextChapter ? "1" : "0");
                hashMap.put("i_pay_result", orderRet);
                if (info != null) {
                    hashMap.put("d_activity_type", String.valueOf(4));
                    hashMap.put("d_activity_name", info.getName());
                    hashMap.put("d_activity_id", info.getCode());
                }
                StatLogger.logEvent("FT12003", hashMap);
            } catch (Exception ignored) {
            }
        }
    }
}
