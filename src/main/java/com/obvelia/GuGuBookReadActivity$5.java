package com.obvelia;

import android.app.Activity;
import android.content.Intent;

import com.iflytek.business.common.Result;
import com.iflytek.pay.interfaces.IObserver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observes a chapter price request. A successful response opens ObveLiaUnFullActivity with
 * request code 1000.
 */
class GuGuBookReadActivity$5 implements IObserver {
    final GuGuBookReadActivity activity;

    GuGuBookReadActivity$5(GuGuBookReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int errorCode) {
        activity.sendDelayedEmptyMessage(10203);
    }

    @Override
    public void onResult(Result result) {
        int userCoins = 0;
        activity.sendDelayedEmptyMessage(10203);
        // Only state 4096 opens the activity. pendingChapterIndex is sent as both chapterID and
        // chapterIndex.
        if (result.getState() == 4096) {
            try {
                JSONObject json = new JSONObject(result.getJsonResult());
                if (json != null) {
                    JSONObject data = json.getJSONObject("data");
                    if (data != null) {
                        float price = 0.0F;
                        String pricePlanList = "";
                        int chargeWay = 0;
                        int coins = 0;
                        // Values read before a failure are kept. For example, if userCoins is
                        // missing, chargeWay, coins and price are still passed, and userCoins
                        // stays 0.
                        try {
                            chargeWay = data.getInt("chargeWay");
                            // chargeWay 1 reads coins and price from data. Any other value reads
                            // them from the first pricePlanList entry.
                            if (chargeWay == 1) {
                                coins = data.getInt("coins");
                                // price arrives as a string, for example "0.5" is parsed to 0.5F.
                                price = Float.parseFloat(data.getString("price"));
                            } else {
                                JSONObject plan = (JSONObject) data.getJSONArray("pricePlanList").get(0);
                                coins = plan.getInt("coins");
                                price = Float.parseFloat(plan.getString("price"));
                            }
                            // pricePlanList is forwarded as the raw JSON text of the array.
                            pricePlanList = data.getString("pricePlanList");
                            userCoins = data.getInt("userCoins");
                        } catch (Exception e) {
                            // missing price fields keep the defaults above
                        }
                        ((Activity) activity.context)
                                .startActivityForResult(new Intent(activity.context, ObveLiaUnFullActivity.class)
                                .putExtra("chargeWay", chargeWay).putExtra("pricePlanList", pricePlanList.toString()).putExtra("coins", coins)
                                .putExtra("price", price).putExtra("userCoins", userCoins).putExtra("chapterID", activity.pendingChapterIndex)
                                .putExtra("chapterIndex", activity.pendingChapterIndex).putExtra("contentID", activity.bookId)
                                .putExtra("openNewPage", "true").setAction("android.intent.action.VIEW"), 1000);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        activity.sendDelayedEmptyMessage(10202);
    }
}
