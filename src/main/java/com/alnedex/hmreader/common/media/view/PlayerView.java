/*
 * Drives the listening panel: it turns either a chapter read aloud (its sentences) or a lyrics
 * file tied to text chapters into a list of lines, and keeps one line lit and in sight as the
 * sentence or play time moves on. The lines sit in three parallel lists that setLines rebuilds and
 * lightLine, setSentence and setProgressTime index into. Play state, sleep timer, speed, anchor
 * and chapter changes go straight to the PlayerService from HMApp, when there is one. Chapter
 * picks and replays go out through PlayerViewListener. initViews must run after the views are
 * bound and before setBook, since it creates the cover page setBook fills.
 */
package com.alnedex.hmreader.common.media.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.bean.Anchor;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.controller.AnchorOwner;
import com.alnedex.hmreader.app.book.controller.BookReadActivity;
import com.alnedex.hmreader.app.book.model.AnchorModel;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.HMApp;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The reader's player panel for listening (its views are bound by AudioPlayerController_). It
 * shows the book and chapter, the text being heard with the sentence read aloud (or the lyrics
 * line of the audio) lit and kept in sight, the time, a seek bar and the controls: play/pause,
 * previous and next chapter, the catalog, the anchor (voice), the speed and the sleep timer, back
 * and the switch to reading. The controls act on the running PlayerService; leaving, reading and
 * a catalog pick go to the reader through PlayerViewListener.
 */
public class PlayerView extends FrameLayout implements AnchorOwner.AnchorListener {

    /**
     * The reader's side of the panel; onProgressChanged is how a catalog pick or a replay asks for
     * a chapter, a start time and a range to be played.
     */
    public interface PlayerViewListener {
        void onBackClick();

        void onReadTextClick();

        void onProgressChanged(String chapterIndex, int seconds, int[] index, boolean isPlaying);
    }

    /**
     * Speeds in percent, listed in the more menu after the read-text item and shown divided by
     * 100, so 75 reads as 0.75.
     */
    private static final int[] SPEEDS = {75, 100, 125, 150};
    /**
     * Minutes handed to the service for each row of the player_sleep_timers array, matched by row
     * index, so that array must not have more rows than this one.
     */
    private static final int[] SLEEP_MINUTES = {0, 15, 30, 60};
    private static final int LINE_COLOR = 0xFFBBBBBB;
    private static final int LIT_LINE_COLOR = 0xFFFD9827;

    Animation topEnterAnimation;
    Animation topExitAnimation;
    Animation bottomEnterAnimation;
    Animation bottomExitAnimation;
    Animation contentEnterAnimation;
    Animation contentExitAnimation;
    Animation fadeInAnimation;
    Animation fadeOutAnimation;
    Animation listenButtonEnterAnimation;
    Animation listenButtonExitAnimation;

    ViewPager coverLrcViewPager;
    ViewPager viewPager;
    ViewGroup rootLayout;
    ViewGroup bottomBar;
    SimpleDraweeView blurBackground;
    SimpleDraweeView hostButton;
    RelativeLayout actionBar;
    TextView titleText;
    TextView subtitleText;
    TextView catalogText;
    TextView timeStartText;
    TextView timeEndText;
    TextView countTimeButton;
    ImageButton prevChapterButton;
    ImageButton nextChapterButton;
    ImageButton playPauseButton;
    ImageView loadingImage;
    SeekBar seekBar;
    View grayLayout;
    View updateBubble;
    LinearLayout adViewLayout;
    LinearLayout guideLayout;

    final Context context;
    Book book;
    Dialog dialog;
    /**
     * Whether lighting a line may scroll the list; ScrollLrcRunnable sets it back to true.
     */
    boolean autoScrollLrc = true;
    boolean touchScrolled;
    /**
     * A single instance, so release can remove whatever post of it is pending.
     */
    final ScrollLrcRunnable scrollLrcRunnable = new ScrollLrcRunnable();
    /**
     * While set, setProgress leaves the seek bar alone so a drag is not overwritten; seekTo clears
     * it.
     */
    boolean seeking;

    private ActivityInfo activityInfo;
    private BookReadActivity jumper;
    private PlayerViewListener listener;
    private TextChapter textChapter;
    private List<TextChapter> textChapters;
    private AudioChapter audioChapter;
    private List<AudioChapter> audioCatalog;
    private List<TextChapterInfo> catalogInfos;
    private AudioLrc lrc;
    private int[] sentence;
    private ListView lineList;
    private SimpleDraweeView cover;
    /** The lines shown: a sentence of the chapter read aloud, or a lyrics line, each {start, end} of its chapter's text. */
    private final List<int[]> lines = new ArrayList<>();
    /**
     * The chapter each line's range belongs to, at the same index as lines.
     */
    private final List<TextChapter> lineChapters = new ArrayList<>();
    /**
     * Each line's start time in ms for lyrics lines, or -1 for sentences; same index as lines.
     */
    private final List<Long> lineTimes = new ArrayList<>();
    /**
     * Index into lines of the lit line, or -1 when none is lit.
     */
    private int litLine = -1;
    private final LineAdapter lineAdapter = new LineAdapter();

    /** Brings the lit line back into sight, once the reader has stopped scrolling the lines. */
    class ScrollLrcRunnable implements Runnable {
        boolean afterTouch;

        @Override
        public void run() {
            // Re-enables automatic scrolling before moving, so later lines lit by play keep
            // following.
            autoScrollLrc = true;
            scrollToLitLine();
        }
    }

    /** A control's tap, handed to the panel by the control's id. */
    static class ControlClickListener implements View.OnClickListener {
        final PlayerView playerView;

        ControlClickListener(PlayerView playerView) {
            this.playerView = playerView;
        }

        @Override
        public void onClick(View view) {
            // The subclasses below add only a constructor, so what a tap does depends solely on
            // the view's id, not on which listener class is attached.
            playerView.onControlClick(view.getId());
        }
    }

    static class BackClickListener extends ControlClickListener { BackClickListener(PlayerView view) { super(view); } }

    static class MoreClickListener extends ControlClickListener { MoreClickListener(PlayerView view) { super(view); } }

    static class CountTimeClickListener extends ControlClickListener { CountTimeClickListener(PlayerView view) { super(view); } }

    static class HostClickListener extends ControlClickListener { HostClickListener(PlayerView view) { super(view); } }

    static class CatalogClickListener extends ControlClickListener { CatalogClickListener(PlayerView view) { super(view); } }

    static class PlayPauseClickListener extends ControlClickListener { PlayPauseClickListener(PlayerView view) { super(view); } }

    static class PrevChapterClickListener extends ControlClickListener { PrevChapterClickListener(PlayerView view) { super(view); } }

    static class NextChapterClickListener extends ControlClickListener { NextChapterClickListener(PlayerView view) { super(view); } }

    public PlayerView(Context context) {
        super(context);
        this.context = context;
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /** Runs once the views are bound: the pages (the cover, the lines) and the first state. */
    void initViews() {
        // The line list and the cover are built here rather than bound, and live as the two pages
        // of viewPager.
        lineList = new ListView(context);
        lineList.setAdapter(lineAdapter);
        lineList.setOnScrollListener(new AudioPlayerScrollListener(this));
        cover = new SimpleDraweeView(context);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Page 0 is the cover, page 1 the lines; the same two views are reused each time a
                // page is instantiated.
                View page = position == 0 ? cover : lineList;
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Opens on the lines page.
        viewPager.setCurrentItem(1);
        // Runs last, because reset touches bound views and the line list created above.
        reset();
    }

    public void setJumper(BookReadActivity jumper) {
        this.jumper = jumper;
    }

    public void setPlayerControllerClickListener(PlayerViewListener listener) {
        this.listener = listener;
    }

    public void setBook(Book book) {
        this.book = book;
        titleText.setText(book.getName());
        // With no cover URL the background and cover keep whatever they showed before.
        if (book.getCoverUrl() != null) {
            blurBackground.setImageURI(book.absoluteCoverUrl());
            cover.setImageURI(book.absoluteCoverUrl());
        }
    }

    public void setActivityInfo(ActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
    }

    /** Forgets the chapter, the text and the time. */
    public void reset() {
        textChapter = null;
        textChapters = null;
        audioChapter = null;
        lrc = null;
        sentence = null;
        subtitleText.setText("");
        // Empties the lines, which also clears litLine and sentence.
        setLines(null, false);
        setProgress(0);
        setProgressTime(0);
        setDuration(0);
        showStoppedState();
    }

    public void playShowAnimation() {
        actionBar.startAnimation(topEnterAnimation);
        bottomBar.startAnimation(bottomEnterAnimation);
        viewPager.startAnimation(contentEnterAnimation);
    }

    public void playHideAnimation() {
        // The listener is attached before the animation starts so the end of the content's exit is
        // caught.
        contentExitAnimation.setAnimationListener(new AudioPlayerAnimationListener(this));
        actionBar.startAnimation(topExitAnimation);
        bottomBar.startAnimation(bottomExitAnimation);
        viewPager.startAnimation(contentExitAnimation);
    }

    public void showPlayingState() {
        setPlaying(true);
    }

    public void showIdleState() {
        setPlaying(false);
    }

    public void showStoppedState() {
        setPlaying(false);
        hideLoading();
    }

    public void resetPlayState() {
        setPlaying(false);
    }

    public void showLoading() {
        loadingImage.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        loadingImage.setVisibility(GONE);
    }

    /** Shows the state the player is in. */
    public void refreshState() {
        PlayerService service = HMApp.getPlayerService();
        // With no service the state counts as 0, which shows not playing and no loading.
        int state = service == null ? 0 : service.getState();
        // States 3 and 4 both show the pause control; only 4 also shows the loading image.
        setPlaying(state == 3 || state == 4);
        loadingImage.setVisibility(state == 4 ? VISIBLE : GONE);
        long sleep = service == null ? 0 : service.getSleepRemaining();
        // A remaining sleep time shows as a countdown through clock, e.g. 90000 gives 01:30;
        // otherwise the button shows the timer label.
        countTimeButton.setText(sleep > 0 ? clock(sleep) : context.getString(R.string.player_timer));
    }

    public void updatePlayState() {
        refreshState();
    }

    private void setPlaying(boolean playing) {
        playPauseButton.setSelected(playing);
        ((TextView) findViewById(R.id.play_pause_label)).setText(playing ? R.string.player_pause : R.string.player_play);
    }

    /** The sentence lit: {start, end} of the text chapter's plain text; for audio, the lyrics line heard. */
    public int[] getSentence() {
        return sentence;
    }

    public void setSentence(int[] sentence, boolean scroll) {
        this.sentence = sentence;
        // Lines are matched by start offset alone; the loop keeps going past a match, so if
        // several lines share that start the last one ends lit.
        for (int i = 0; sentence != null && i < lines.size(); i++) {
            if (lines.get(i)[0] == sentence[0]) {
                lightLine(i, scroll);
            }
        }
    }

    /** The text chapter being heard: the one read aloud, or the one of the lyrics line heard. */
    public TextChapter getCurrentTextChapter() {
        // For lyrics the chapter comes from the lit line, since the lines may span several text
        // chapters.
        if (litLine >= 0 && audioChapter != null) {
            return lineChapters.get(litLine);
        }
        // Otherwise the chapter read aloud, and failing that the first text chapter of the lyrics
        // as ListUtils.getItem yields it.
        return textChapter != null ? textChapter : ListUtils.getItem(textChapters, 0);
    }

    /** The chapter read aloud: its sentences are the lines. */
    public void setTextChapter(TextChapter chapter) {
        textChapter = chapter;
        // Text and audio chapters exclude each other: setting one clears the other, which
        // getCurrentTextChapter relies on.
        audioChapter = null;
        subtitleText.setText(chapter.getName());
        setLines(chapter, false);
    }

    /** The text the audio's lyrics follow. */
    public void setTextChapters(List<TextChapter> chapters) {
        textChapters = chapters;
        // Lyrics lines need both the text chapters and the lyrics; either call rebuilds them, so
        // the two may arrive in any order.
        setLines(null, true);
    }

    public void setAudioChapter(AudioChapter chapter) {
        audioChapter = chapter;
        textChapter = null;
        subtitleText.setText(chapter.getName());
        // The duration is cast from the chapter's value and shown as mm:ss.
        setDuration((int) chapter.getDuration());
    }

    public void setAudioCatalog(List<AudioChapter> chapters) {
        audioCatalog = chapters;
    }

    public void setCatalogInfo(List<TextChapterInfo> infos) {
        catalogInfos = infos;
    }

    public void setLrc(AudioLrc lrc) {
        this.lrc = lrc;
        setLines(null, true);
    }

    public AudioLrc getLrc() {
        return lrc;
    }

    /** A chapter starts: the first line comes into sight. */
    public void startPlay() {
        showPlayingState();
        // Nothing lit and the list back to its first row.
        litLine = -1;
        lineList.setSelection(0);
    }

    public void setProgress(int percent) {
        if (!seeking) {
            seekBar.setProgress(percent);
        }
    }

    /** The time heard (ms); with lyrics, the line heard by then is lit. */
    public void setProgressTime(int millis) {
        timeStartText.setText(clock(millis));
        int heard = -1;
        // Stops at the first line whose time is past millis, so with times 0, 4000, 9000 and
        // millis 5000 the heard line is index 1.
        for (int i = 0; i < lineTimes.size() && lineTimes.get(i) <= millis; i++) {
            heard = i;
        }
        // Only a change of line relights and scrolls, so repeated ticks within one line do nothing
        // to the list.
        if (heard >= 0 && heard != litLine) {
            sentence = lines.get(heard);
            lightLine(heard, true);
        }
    }

    public void setDuration(int millis) {
        timeEndText.setText(clock(millis));
    }

    public void setAnchor(AnchorModel.AnchorInfo info) {
        if (info != null) {
            hostButton.setContentDescription(info.anchor.getName());
            hostButton.setImageURI(info.anchor.absoluteAvatar());
        }
    }

    /** The anchor reading, for the text read aloud (play mode 1); audio (2) has none. */
    public void updateSpeaker(Anchor speaker, int playMode) {
        ((View) hostButton.getParent()).setVisibility(playMode == 2 ? GONE : VISIBLE);
        if (speaker != null) {
            setAnchor(new AnchorModel.AnchorInfo(speaker));
        }
    }

    public void release() {
        removeCallbacks(scrollLrcRunnable);
        if (dialog != null) {
            // Only the last dialog shown is kept, so only that one is dismissed.
            dialog.dismiss();
        }
    }

    /** The lines: the chapter's sentences, or (lyrics) each lyrics line's stretch of the text it follows. */
    private void setLines(TextChapter chapter, boolean lyrics) {
        // All three lists and the lit state are cleared together so their indexes stay aligned.
        lines.clear();
        lineChapters.clear();
        lineTimes.clear();
        litLine = -1;
        sentence = null;
        if (chapter != null) {
            String text = chapter.content();
            // Each sentence range starts where the previous one ended; the walk ends when the
            // chapter returns null.
            for (int[] range = chapter.getSentenceRangeByOffset(0); range != null; range = chapter.getSentenceRangeByOffset(range[1])) {
                // Sentences that are only whitespace get no line.
                if (!text.substring(range[0], range[1]).trim().isEmpty()) {
                    addLine(chapter, range, -1);
                }
            }
        } else if (lyrics && lrc != null && textChapters != null) {
            for (AudioLrc.LrcLine line : lrc.getLrcItemList()) {
                for (TextChapter each : textChapters) {
                    // A lyrics offset holds the chapter number in its integer part and the
                    // fraction of that chapter in the rest; the line is kept only for the chapter
                    // whose index string equals that integer.
                    int index = (int) line.getFromChapterOffset();
                    if (String.valueOf(index).equals(each.getChapterIndex())) {
                        int total = each.totalWordsCount();
                        // E.g. offsets 3.25 to 3.5 in chapter 3 of 400 words give start round(0.25
                        // × 400) = 100 and end 200; the end is capped at the word count and never
                        // falls below start.
                        int start = Math.round((line.getFromChapterOffset() - index) * total);
                        int end = Math.min(total, Math.round((line.getToChapterOffset() - index) * total));
                        addLine(each, new int[]{start, Math.max(start, end)}, DateTimeUtil.timeStringToMills(line.getTime()));
                    }
                }
            }
        }
        // The adapter reads the lists directly, so it must be told after every rebuild.
        lineAdapter.notifyDataSetChanged();
    }

    private void addLine(TextChapter chapter, int[] range, long time) {
        lines.add(range);
        lineChapters.add(chapter);
        lineTimes.add(time);
    }

    private void lightLine(int index, boolean scroll) {
        litLine = index;
        // Redrawing is how the lit colour moves, since getView picks the colour by litLine.
        lineAdapter.notifyDataSetChanged();
        if (scroll && autoScrollLrc) {
            scrollToLitLine();
        }
    }

    private void scrollToLitLine() {
        if (litLine >= 0) {
            // Puts the lit line a third of the way down the list, e.g. 300 px from the top of a
            // 900 px list.
            lineList.setSelectionFromTop(litLine, lineList.getHeight() / 3);
        }
    }

    private String lineText(int index) {
        int[] range = lines.get(index);
        // The text is cut from the line's own chapter, so lyrics lines spanning chapters read the
        // right text.
        return lineChapters.get(index).content().substring(range[0], range[1]).trim();
    }

    private static String clock(long millis) {
        // Minutes are not wrapped into hours: 3725000 ms gives 62:05.
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private PlayerService service() {
        return HMApp.getPlayerService();
    }

    private void showDialog(String title, String[] items, DialogInterface.OnClickListener onClick) {
        // Kept in the field so release can dismiss it.
        dialog = new AlertDialog.Builder(context).setTitle(title).setItems(items, onClick).create();
        dialog.setOnDismissListener(new AudioPlayerDismissListener(this));
        dialog.show();
    }

    void onControlClick(int id) {
        switch (id) {
            case R.id.btn_back:
                listener.onBackClick();
                break;
            case R.id.btn_more:
                showMore();
                break;
            case R.id.countTimeBtn:
                showSleepTimer();
                break;
            case R.id.btn_host:
                new AnchorOwner(context, this).show();
                break;
            case R.id.audio_catalog:
                showCatalog();
                break;
            case R.id.play_pause_btn:
                togglePlay();
                break;
            default:
                // Any id not handled above, the next-chapter button's among them, moves forward
                // unless it is prev_chapter; with no service the tap does nothing.
                if (service() != null && id == R.id.prev_chapter) {
                    service().previous();
                } else if (service() != null) {
                    service().next();
                }
                break;
        }
    }

    /** Reading the text, or the speed of the voice. */
    private void showMore() {
        String[] items = new String[SPEEDS.length + 1];
        items[0] = context.getString(R.string.player_read_text);
        for (int i = 0; i < SPEEDS.length; i++) {
            // Rows 1 to 4 are the speeds, so a pick maps back with which - 1, e.g. row 2 sets 100.
            items[i + 1] = context.getString(R.string.player_speed, SPEEDS[i] / 100f);
        }
        showDialog(context.getString(R.string.player_more), items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (which == 0) {
                    listener.onReadTextClick();
                } else if (service() != null) {
                    service().setSpeed(SPEEDS[which - 1]);
                }
            }
        });
    }

    private void showSleepTimer() {
        String[] items = context.getResources().getStringArray(R.array.player_sleep_timers);
        showDialog(context.getString(R.string.player_timer), items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (service() != null) {
                    service().setSleepTimer(SLEEP_MINUTES[which]);
                    // Refreshes so the timer button shows the new countdown at once.
                    refreshState();
                }
            }
        });
    }

    @Override
    public void onAnchorSelected(Anchor anchor) {
        if (service() != null) {
            service().setAnchor(anchor);
        }
        // The button shows the new anchor even when no service is running.
        setAnchor(new AnchorModel.AnchorInfo(anchor));
    }

    /** The chapters: of the audio, or of the text read aloud. */
    private void showCatalog() {
        // The audio catalog is used only in audio mode and once it is set; otherwise the text
        // catalog is listed, which may be empty.
        final boolean audio = PlayerService.isAudioMode() && audioCatalog != null;
        int size = audio ? audioCatalog.size() : ListUtils.size(catalogInfos);
        String[] names = new String[size];
        for (int i = 0; i < size; i++) {
            names[i] = audio ? audioCatalog.get(i).getName() : catalogInfos.get(i).getName();
        }
        showDialog(context.getString(R.string.player_catalog), names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (audio && service() != null) {
                    service().switchAudio(audioCatalog.get(which));
                } else if (!audio) {
                    // Text chapters are asked for by number from 1, so the third row asks for "3",
                    // from its start with play on.
                    listener.onProgressChanged(String.valueOf(which + 1), 0, new int[]{0}, true);
                }
            }
        });
    }

    /** Pauses, resumes, or (with nothing to resume) plays again from the line lit. */
    private void togglePlay() {
        int state = service() == null ? 0 : service().getState();
        // Pause is only reached with a running service, since a missing service counts as state 0.
        if (state == 3 || state == 4) {
            service().pause();
        } else if (state == 5) {
            service().resume();
        } else {
            // Any other state, including no service, asks the reader to play the current chapter
            // again from the sentence lit, which may be null.
            TextChapter chapter = getCurrentTextChapter();
            listener.onProgressChanged(chapter == null ? null : chapter.getChapterIndex(), 0, sentence, true);
        }
    }

    void seekTo(int percent) {
        seeking = false;
        if (service() != null) {
            // The seek bar's percent is handed to the service's seekTo as it is.
            service().seekTo(percent);
        }
    }

    private class LineAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return lines.size();
        }

        @Override
        public Object getItem(int position) {
            return lines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when it is a TextView; padding is in pixels.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            view.setPadding(32, 12, 32, 12);
            view.setText(lineText(position));
            // Only the row at litLine gets the lit colour; every other row gets the plain one.
            view.setTextColor(position == litLine ? LIT_LINE_COLOR : LINE_COLOR);
            return view;
        }
    }
}
