/*
 * Lets the reader report an error in a chapter: newInstance packs the book, chapter, percent and
 * page offset into the arguments, onCreateView builds one radio button per feedback type and
 * restores the saved draft, the send button posts everything to the chapter-feedback URL, and
 * onDestroyView saves the draft unless a send succeeded. Radio ids are the type index plus one,
 * and both sending and saving use the checked id minus one, so index and id stay in step.
 */
package com.alnedex.hmreader.app.book.controller;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.config.UrlConfig;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.util.common.IflyHelper;

/**
 * The error report of a chapter's page: the kind of error, what is wrong and a contact go to the
 * server with the book, the chapter and where on it the page starts. What was written stays as a
 * draft in the settings until it has been sent.
 */
public class ReadErrorFeedbackDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Told of the send result; onFeedbackSent comes before the dialog dismisses itself, and
     * onFeedbackFailed gets the exception's message.
     */
    public interface Listener {
        void onFeedbackSent();

        void onFeedbackFailed(String message);
    }

    private Listener listener;
    private RadioGroup typesView;
    private EditText contentView;
    private EditText contactView;
    /**
     * Set only by a successful response; it stops onDestroyView from saving the draft.
     */
    private boolean sent;

    public static ReadErrorFeedbackDialog newInstance(Book book, String chapterId, String chapterName, int percent, TextChapter.PageInfo page) {
        Bundle args = new Bundle();
        args.putParcelable("book", book);
        args.putString("chapterId", chapterId);
        args.putString("chapterName", chapterName);
        args.putInt("percent", percent);
        // With no page, the offset sent is 0.
        args.putInt("offset", page == null ? 0 : page.startPosition);
        ReadErrorFeedbackDialog dialog = new ReadErrorFeedbackDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Returns this so it can be chained after newInstance; with no listener set, results are
     * dropped.
     */
    public ReadErrorFeedbackDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_read_error_feedback, container, false);
        typesView = (RadioGroup) view.findViewById(R.id.feedback_types);
        contentView = (EditText) view.findViewById(R.id.feedback_content);
        contactView = (EditText) view.findViewById(R.id.feedback_contact);
        String[] types = getResources().getStringArray(R.array.feedback_types);
        for (int i = 0; i < types.length; i++) {
            RadioButton type = new RadioButton(getContext());
            // Ids start at 1: with three types the buttons get ids 1, 2 and 3 for type indexes 0,
            // 1 and 2.
            type.setId(i + 1);
            type.setText(types[i]);
            typesView.addView(type);
        }
        PreferenceUtils preferences = PreferenceUtils.getInstance();
        // The stored index is a string, and a missing or unparsable one falls back to the default
        // 0, which checks id 1. The key, with its double underscore, must match the one
        // onDestroyView writes.
        typesView.check(NumberUtils.parseInt(preferences.getString("feed__book_error_index"), 0) + 1);
        contentView.setText(preferences.getString("feed_book_error"));
        contactView.setText(preferences.getString("feed_book_error_contact"));
        // The dialog itself handles the send tap.
        view.findViewById(R.id.feedback_send).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // The book comes from the arguments that newInstance set, so the dialog must be created
        // through it.
        Book book = getArguments().getParcelable("book");
        // Sends the device id, book, chapter, percent, offset, the type index (checked id minus
        // one, so id 3 gives type 2) and both texts. If no button is checked,
        // getCheckedRadioButtonId is -1 and the type is -2. The request runs asynchronously and
        // answers through the callback below.
        RequestManager.getInstance().enqueue(Request.newInstance().url(UrlConfig.getChapterFeedbackUrl())
                .addParams("deviceId", IflyHelper.getDeviceId(getContext())).addParams("bookId", book.getBookId())
                .addParams("chapterId", getArguments().getString("chapterId")).addParams("chapterName", getArguments().getString("chapterName"))
                .addParams("percent", getArguments().getInt("percent")).addParams("offset", getArguments().getInt("offset"))
                .addParams("type", typesView.getCheckedRadioButtonId() - 1).addParams("content", contentView.getText().toString())
                .addParams("contact", contactView.getText().toString()).callback(new ActionCallback<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        // Set before the dismissal, so the onDestroyView that the dismissal brings
                        // skips saving the draft.
                        sent = true;
                        if (listener != null) {
                            listener.onFeedbackSent();
                        }
                        // dismissAllowingStateLoss lets this run even if the response arrives
                        // after the host has saved its state.
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onFailure(IflyException exception) {
                        // On failure the dialog stays open with its text, so the user can send
                        // again.
                        if (listener != null) {
                            listener.onFeedbackFailed(exception.getMessage());
                        }
                    }
                }));
    }

    /** Keeps what was written as a draft, unless it has been sent. */
    @Override
    public void onDestroyView() {
        // Saves the checked id minus one, mirroring the plus one on restore: a checked id of 2
        // saves "1", which restores to id 2.
        if (!sent) {
            PreferenceUtils preferences = PreferenceUtils.getInstance();
            preferences.putString("feed__book_error_index", String.valueOf(typesView.getCheckedRadioButtonId() - 1));
            preferences.putString("feed_book_error", contentView.getText().toString());
            preferences.putString("feed_book_error_contact", contactView.getText().toString());
        }
        // The draft is read before super runs, while the view fields still point at the dialog's
        // views.
        super.onDestroyView();
    }
}
