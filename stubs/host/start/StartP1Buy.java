/*
 * P1's start command for buying (README): boots the program as StartP1 does with 长河 on the shelf
 * at its third chapter, which is charged, and opens it: the buy screen shows over the reader
 * (target/p1-buy.png). Then, signed in, it opens the VT9 book 围城 and its batch download from the
 * read menu (target/p1-batch-download.png).
 */
package start;

import android.app.Dialog;
import android.os.Environment;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.book.controller.BookReadActivity2_;
import com.alnedex.hmreader.app.book.controller.BuyActivity_;
import com.alnedex.hmreader.app.mine.controller.LoginHelper;
import com.alnedex.hmreader.common.util.AppConfigUtil;
import com.alnedex.hmreader.common.widget.BookView;

import host.AndroidHost;
import host.Frames;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import signin.SignInActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartP1Buy
{
	@Test
	public void start() throws Exception
	{
		AndroidHost host = StartP1Reader.openFromShelf("{bookId:'B1001',name:'长河',chargeMode:'1',startChargeChapter:'3',latestChapterCount:12,visibility:true,readTextChapterId:3}");
		host.runUntil(() -> host.current() instanceof BuyActivity_, 30000);
		Frames.run(host.current(), 1000, () -> false);
		AndroidHost.report(host.current(), "p1-buy");
		host.close();

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		AndroidHost reader = StartP1Reader.openFromShelf("{bookId:'b4',name:'围城',chargeSys:'1',chargeMode:'1',startChargeChapter:'11',latestChapterCount:20,visibility:true,lastReadTime:4102444800000}");
		reader.runUntil(() -> reader.current() instanceof BookReadActivity2_
				&& ((BookView) reader.current().findViewById(R.id.book_view)).getCurrentPage() != null, 30000);
		SignInActivity.signInForTest("u1");
		LoginHelper.start(reader.current());
		reader.runUntil(() -> AppConfigUtil.loggedIn, 30000);
		((BookReadActivity2_) reader.current()).onCenterClick();
		reader.current().findViewById(R.id.menu_download).performClick();
		reader.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.batch_pay_price) != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.batch_pay_price).isShown(), 30000);
		reader.runUntil(() -> false, 2000);
		Dialog download = ShadowDialog.getLatestDialog();
		System.out.print(AndroidHost.visibleText(download.getWindow().getDecorView()));
		AndroidHost.writePng(download.getWindow().getDecorView(), new File("target/p1-batch-download.png"));
		System.out.println("== dialog written to target/p1-batch-download.png ==");
	}
}
