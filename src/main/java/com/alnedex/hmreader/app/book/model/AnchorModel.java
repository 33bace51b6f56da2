package com.alnedex.hmreader.app.book.model;

import com.alnedex.hmreader.app.bean.Anchor;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.PreferenceUtils;

import java.util.List;

/**
 * The voices (anchors) that read books aloud, as the server lists them, and the one chosen, kept
 * in the app's settings by its identifier; the first reads until one is chosen.
 */
public class AnchorModel {

    private static final String KEY_ANCHOR = "anchor_identifier";

    public static class AnchorInfo {
        public final Anchor anchor;

        public AnchorInfo(Anchor anchor) {
            this.anchor = anchor;
        }
    }

    private static AnchorModel instance;

    private List<Anchor> anchors;

    public static synchronized AnchorModel getInstance() {
        if (instance == null) {
            instance = new AnchorModel();
        }
        return instance;
    }

    public void setAnchors(List<Anchor> anchors) {
        this.anchors = anchors;
    }

    public List<Anchor> getAnchors() {
        return anchors;
    }

    /** The chosen anchor; null until the server's list has come. */
    public AnchorInfo getAnchorInfo() {
        if (ListUtils.isEmpty(anchors)) {
            return null;
        }
        String chosen = PreferenceUtils.getInstance().getString(KEY_ANCHOR);
        for (Anchor anchor : anchors) {
            if (anchor.getIdentifier() != null && anchor.getIdentifier().equals(chosen)) {
                return new AnchorInfo(anchor);
            }
        }
        return new AnchorInfo(anchors.get(0));
    }

    public void select(Anchor anchor) {
        PreferenceUtils.getInstance().putString(KEY_ANCHOR, anchor.getIdentifier());
    }
}
