package com.alnedex.hmreader.app.mine.flow;

import android.net.Uri;

import com.alnedex.hmreader.app.bean.FlowMsg;
import com.google.gson.Gson;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;

/**
 * The partner-app offers this device keeps, each saved as JSON under its key in the settings;
 * none is kept until one is saved there.
 */
public class FlowMsgHelper {

    /** The key of the offer that the reader's download entry shows. */
    public static String getFlowMsgKey() {
        return "flow_msg_download";
    }

    /** The offer kept under the key; null when there is none. */
    public static FlowMsg getFlowMsg(String key) {
        String json = PreferenceUtils.getInstance().getString(key);
        return StringUtils.isBlank(json) ? null : new Gson().fromJson(json, FlowMsg.class);
    }

    public static String getDownloadUrl(FlowMsg msg) {
        return msg.getDownloadUrl();
    }

    /** The installer's file name: the last part of its download address. */
    public static String getApkName(FlowMsg msg) {
        return Uri.parse(msg.getDownloadUrl()).getLastPathSegment();
    }
}
