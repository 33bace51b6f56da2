/*
 * A concrete player view that loads its animations when it is constructed. On first inflation it
 * inflates the audio player layout into itself, looks up its children, attaches click and seek
 * listeners and calls initViews. initAnimations registers this view with its own notifier and then
 * restores the previous global one, so onViewChanged fires only through this view's
 * notifyViewChanged call, not when other views are built.
 */
package com.alnedex.hmreader.common.media.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alnedex.hmreader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AudioPlayerController_ extends PlayerView
        implements OnViewChangedListener {

    /**
     * Keeps the layout from being inflated a second time if onFinishInflate runs again.
     */
    private boolean inflated = false;

    /**
     * Holds this view as its listener from initAnimations and notifies it once, after inflation.
     */
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public AudioPlayerController_(Context context) {
        super(context);
        // Every constructor calls initAnimations, so the animation fields and the listener
        // registration exist before inflation finishes.
        initAnimations();
    }

    public AudioPlayerController_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
    }

    public AudioPlayerController_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimations();
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.layout_book_audio_player, this);
            // Must come after inflate(). It triggers onViewChanged, whose findViewById calls need
            // the inflated children.
            // A view's findViewById is final and generic now, so the views are found through a
            // HasViews that asks this view.
            onViewChangedNotifier.notifyViewChanged(new HasViews() {
                @Override
                public View findViewById(int id) {
                    return AudioPlayerController_.this.findViewById(id);
                }
            });
        }
        // The superclass runs only after the children are in place and bound.
        super.onFinishInflate();
    }

    private void initAnimations() {
        // Makes this view's notifier current so that the register call below goes to it and not to
        // whatever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The animations go into fields inherited from PlayerView and are loaded once per
        // instance.
        topEnterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.book_player_controller_top_enter);
        topExitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.book_player_controller_top_exit);
        bottomEnterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.book_player_controller_bottom_enter);
        bottomExitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.book_player_controller_bottom_exit);
        contentEnterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.book_player_controller_content_enter);
        contentExitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.book_player_controller_content_exit);
        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        listenButtonEnterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.book_reading_listen_btn_enter);
        listenButtonExitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.book_reading_listen_btn_exit);
        // Putting the previous notifier back leaves other views' registrations as they were.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout gives null, which is why each listener below is attached
        // only when its view was found.
        coverLrcViewPager = (ViewPager) hasViews.findViewById(R.id.cover_lrc_viewpage);
        rootLayout = (ViewGroup) hasViews.findViewById(R.id.root);
        blurBackground = (SimpleDraweeView) hasViews.findViewById(R.id.blur_bg);
        actionBar = (RelativeLayout) hasViews.findViewById(R.id.actionbar);
        titleText = (TextView) hasViews.findViewById(R.id.title);
        subtitleText = (TextView) hasViews.findViewById(R.id.subtitle);
        bottomBar = (ViewGroup) hasViews.findViewById(R.id.bottomBar);
        prevChapterButton = (ImageButton) hasViews.findViewById(R.id.prev_chapter);
        nextChapterButton = (ImageButton) hasViews.findViewById(R.id.next_chapter);
        playPauseButton = (ImageButton) hasViews.findViewById(R.id.play_pause_btn);
        catalogText = (TextView) hasViews.findViewById(R.id.audio_catalog);
        loadingImage = (ImageView) hasViews.findViewById(R.id.player_loading);
        timeStartText = (TextView) hasViews.findViewById(R.id.time_start);
        timeEndText = (TextView) hasViews.findViewById(R.id.time_end);
        seekBar = (SeekBar) hasViews.findViewById(R.id.seekBar);
        hostButton = (SimpleDraweeView) hasViews.findViewById(R.id.btn_host);
        countTimeButton = (TextView) hasViews.findViewById(R.id.countTimeBtn);
        grayLayout = hasViews.findViewById(R.id.gray_layout);
        updateBubble = hasViews.findViewById(R.id.update_bubble);
        adViewLayout = (LinearLayout) hasViews.findViewById(R.id.adViewLayout);
        guideLayout = (LinearLayout) hasViews.findViewById(R.id.guide_layout);
        View view_btnBack = hasViews.findViewById(R.id.btn_back);
        View view_btnMore = hasViews.findViewById(R.id.btn_more);
        // viewPager and coverLrcViewPager refer to the same pager.
        viewPager = coverLrcViewPager;
        if (countTimeButton != null) {
            countTimeButton.setOnClickListener(new CountTimeClickListener(this));
        }
        if (view_btnBack != null) {
            view_btnBack.setOnClickListener(new BackClickListener(this));
        }
        if (hostButton != null) {
            hostButton.setOnClickListener(new HostClickListener(this));
        }
        if (view_btnMore != null) {
            view_btnMore.setOnClickListener(new MoreClickListener(this));
        }
        if (catalogText != null) {
            catalogText.setOnClickListener(new CatalogClickListener(this));
        }
        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(new PlayPauseClickListener(this));
        }
        if (prevChapterButton != null) {
            prevChapterButton.setOnClickListener(new PrevChapterClickListener(this));
        }
        if (nextChapterButton != null) {
            nextChapterButton.setOnClickListener(new NextChapterClickListener(this));
        }
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
        }
        // initViews runs last, after every field and listener is set.
        initViews();
    }
}
