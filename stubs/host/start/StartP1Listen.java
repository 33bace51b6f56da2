/*
 * P1's start command for listening (README): opens the audio book 活着 from the shelf (listen
 * mode) as StartP1Reader opens its book, answers the mobile-data confirm with 继续播放 as a user
 * would, and once its audio plays with the lyrics lit prints the player's screen and writes
 * target/p1-listen.png.
 */
package start;

import android.app.Dialog;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.book.controller.BookReadActivity2_;
import com.alnedex.hmreader.common.media.view.PlayerView;
import com.alnedex.hmreader.common.playback.PlaybackManager;

import host.AndroidHost;
import host.Frames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartP1Listen
{
	@Test
	public void start() throws Exception
	{
		AndroidHost host = StartP1Reader.openFromShelf("{bookId:'b2',name:'活着',visibility:true,lastReadTime:4102444800000,readType:2,hasAudio:true}");
		host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn) != null, 30000);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.rightBtn).performClick();
		host.runUntil(() -> host.current() instanceof BookReadActivity2_ && PlaybackManager.getInstance().isPlaying()
				&& ((PlayerView) host.current().findViewById(R.id.player_control_view)).getSentence() != null, 30000);
		Frames.run(host.current(), 1500, () -> false);
		AndroidHost.report(host.current(), "p1-listen");
	}
}
