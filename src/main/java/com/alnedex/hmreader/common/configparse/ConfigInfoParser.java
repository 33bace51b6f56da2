/*
 * Turns a JSON configuration object into a ConfigInfo bean. parse is the generic entry point and
 * hands the object straight to parseConfigInfo, which copies URL strings, the server time, the
 * charge switch and two batch-chapter settings one field at a time. Every lookup uses the org.json
 * opt accessors, so a missing key gives a default (an empty string, 0 or NaN) instead of throwing.
 */
package com.alnedex.hmreader.common.configparse;

import com.iflytek.lab.net.AbstractParser;
import com.alnedex.hmreader.app.bean.ConfigInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigInfoParser extends AbstractParser {

    @Override
    public Object parse(JSONObject jsonObject) {

        return parseConfigInfo(jsonObject);
    }

    public ConfigInfo parseConfigInfo(JSONObject jsonObject) {
        ConfigInfo configInfo = new ConfigInfo();

        configInfo.setOss(jsonObject.optString("ossUrl"));
        configInfo.setFastdfsUrl(jsonObject.optString("fastdfsUrl"));
        configInfo.setPageUrl(jsonObject.optString("pageUrl"));
        configInfo.setServiceUrl(jsonObject.optString("serviceUrl"));
        // sysTime becomes 0 when the key is absent or not numeric.
        long time = jsonObject.optLong("sysTime");
        configInfo.setTime(time);

        configInfo.setShareArticleUrl(jsonObject.optString("articleShareUrl"));
        configInfo.setShareAuthorUrl(jsonObject.optString("authorShareUrl"));
        configInfo.setShareBookUrl(jsonObject.optString("bookShareUrl"));

        int chargeSwitch = jsonObject.optInt("chargeSwitch");
        configInfo.setChargeSwitch(chargeSwitch);

        // Assigned directly to the bean field, with no setter; 0 when the key is missing.
        configInfo.batchDownChapterDefault = jsonObject.optInt("batchDownChapterDefault");

        // Only a real JSON array replaces what the bean already holds; an absent or non-array
        // value leaves batchDownChapterScope as it is. Non-numeric elements become 0, so [10, "x",
        // 50] gives {10, 0, 50}.
        JSONArray batchDownChapterScopeJSONArray = jsonObject.optJSONArray("batchDownChapterScope");
        if(batchDownChapterScopeJSONArray != null) {
            int[] batchDownChapterScope = new int[batchDownChapterScopeJSONArray.length()];
            for(int i = 0; i < batchDownChapterScopeJSONArray.length(); i++) {
                batchDownChapterScope[i] = batchDownChapterScopeJSONArray.optInt(i);
            }
            configInfo.batchDownChapterScope = batchDownChapterScope;
        }

        // Each element is read as an object with count and discount; for example
        // {"count":10,"discount":0.9} yields count 10 and discount 0.9f.
        JSONArray batchOrderChapterScopeJSONArray = jsonObject.optJSONArray("batchOrderChapterScope");
        if(batchOrderChapterScopeJSONArray != null) {
            List<ConfigInfo.BatchOrderChapterScope> batchOrderChapterScope = new ArrayList<>();
            for(int i = 0; i < batchOrderChapterScopeJSONArray.length(); i++) {
                JSONObject jo = batchOrderChapterScopeJSONArray.optJSONObject(i);
                ConfigInfo.BatchOrderChapterScope scope = new ConfigInfo.BatchOrderChapterScope();
                scope.count = jo.optInt("count");
                // optDouble returns NaN for a missing key, and the float cast keeps it NaN.
                scope.discount = (float) jo.optDouble("discount");

                batchOrderChapterScope.add(scope);
            }

            configInfo.batchOrderChapterScope = batchOrderChapterScope;
        }

        return configInfo;
    }
}
