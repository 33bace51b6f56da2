/*
 * Keeps the last loaded entries per slot in one static map, shared by every instance, and rebuilds
 * it from each response to load. getOppContents filters a slot's entries against hide marks stored
 * in preferences, and updateOppContents writes those marks. A mark is keyed by slot and entry id
 * rather than held in the map, so it survives later loads.
 */
package com.alnedex.hmreader.app.mine.presenter;

import com.alnedex.hmreader.app.bean.OperationPosition;
import com.alnedex.hmreader.app.bean.OppContent;
import com.alnedex.hmreader.app.mine.view.DataChangeListener;
import com.alnedex.hmreader.common.config.UrlConfig;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The entries of the server's operation slots (OperationPosition; the shelf's tiles are slot 4).
 * An entry that the user removed stays hidden from then on.
 */
public class OppContentManager {

    /**
     * Slot id to the entry list from the latest response; a slot left out of that response has no
     * entry here.
     */
    private static final Map<Integer, List<OppContent>> contents = new ConcurrentHashMap<>();

    /** Loads the slots; the listener hears whether any entry came. */
    public static void load(final DataChangeListener listener) {
        RequestManager.getInstance().enqueue(Request.newInstance().get().url(UrlConfig.getOppPositionsUrl())
                .type(new TypeToken<List<OperationPosition>>() {}.getType()).callback(new ActionCallback<List<OperationPosition>>() {
                    @Override
                    public void onResponse(List<OperationPosition> positions) {
                        // Clearing first drops slots the new answer leaves out, so nothing from an
                        // earlier load lingers; a failed request leaves the map as it was.
                        contents.clear();
                        if (positions != null) {
                            for (OperationPosition position : positions) {
                                // Slots with a null list are skipped, so a null answer or all-null
                                // slots leave the map empty and the listener hears false.
                                if (position.posContent != null) {
                                    contents.put(position.posId, position.posContent);
                                }
                            }
                        }
                        // The listener is called without a null check, so load needs one.
                        listener.onDataChanged(!contents.isEmpty());
                    }

                    @Override
                    public void onFailure(IflyException exception) {
                    }
                }));
    }

    /** The slot's shown entries, in a new list. */
    public List<OppContent> getOppContents(int posId) {
        List<OppContent> shown = new ArrayList<>();
        List<OppContent> all = contents.get(posId);
        if (all != null) {
            for (OppContent content : all) {
                // An entry is shown only when the server's isShow flag is set and no hide mark is
                // stored; any stored time is nonzero and so hides it.
                if (content.isShow && PreferenceUtils.getInstance().getLong(hiddenKey(posId, content)) == 0) {
                    shown.add(content);
                }
            }
        }
        return shown;
    }

    /** Of the given entries of the slot, keeps those no longer shown hidden. */
    public static void updateOppContents(int posId, List<OppContent> changed) {
        // Entries still marked shown are skipped, and no mark is ever removed here, so later
        // setting isShow back to true does not bring an entry back.
        for (OppContent content : changed) {
            if (!content.isShow) {
                PreferenceUtils.getInstance().putLong(hiddenKey(posId, content), System.currentTimeMillis());
            }
        }
    }

    private static String hiddenKey(int posId, OppContent content) {
        // For slot 4 the key is "opp_hidden_4_" followed by the entry's generated id, so the same
        // entry in another slot gets its own mark.
        return "opp_hidden_" + posId + "_" + content.generateId(content);
    }
}
