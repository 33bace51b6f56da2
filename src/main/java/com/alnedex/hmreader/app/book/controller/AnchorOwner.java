/*
 * Loads the anchor list through AnchorListModel and, once it arrives, shows it as a single-choice
 * AlertDialog with the current anchor checked. A tap hands the chosen anchor, together with this
 * owner, to AnchorClickListener. openAnchor later closes the dialog that show stored. getString
 * and showMessage are package-level helpers over the context.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.Context;
import android.content.DialogInterface;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Anchor;
import com.alnedex.hmreader.app.book.model.AnchorListModel;
import com.alnedex.hmreader.app.book.model.AnchorModel;
import com.alnedex.hmreader.common.widget.ToastHelper;
import com.iflytek.lab.exception.IflyException;

import java.util.List;

/**
 * The anchor picker: the server's anchors (voices) in a list, the one reading checked. A tap on
 * one (online) hands it to the listener and closes the list.
 */
public class AnchorOwner {

    public interface AnchorListener {
        void onAnchorSelected(Anchor anchor);
    }

    final Context context;
    final AnchorListener listener;
    /**
     * Set only once the list is shown, so it is null before that or after a failed load;
     * openAnchor checks for that.
     */
    private DialogInterface dialog;

    public AnchorOwner(Context context, AnchorListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        new AnchorListModel().loadAnchors(new AnchorListModel.AnchorsCallback() {
            @Override
            public void onAnchorsLoaded(final List<Anchor> anchors) {
                String[] names = new String[anchors.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = anchors.get(i).getName();
                }
                // indexOf relies on Anchor equality. An anchor not in the list gives -1, and the
                // dialog then opens with no item checked.
                int checked = anchors.indexOf(AnchorModel.getInstance().getAnchorInfo().anchor);
                dialog = new android.app.AlertDialog.Builder(context).setTitle(R.string.anchor_title)
                        .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs the listener's click with a null view. A single-choice
                                // click does not close the dialog by itself; openAnchor does that.
                                new AnchorClickListener(AnchorOwner.this, anchors.get(which)).onClick(null);
                            }
                        }).show();
            }

            @Override
            public void onAnchorsFailed(IflyException e) {
                // A failed load shows only a toast, and no dialog is created.
                showMessage(getString(R.string.network_not_available));
            }
        }, false);
    }

    String getString(int resId) {
        return context.getString(resId);
    }

    void showMessage(String message) {
        ToastHelper.show(context, message);
    }

    /** The chosen anchor reads on: the list closes. The mode is the anchor kind the app lists. */
    void openAnchor(int mode) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
