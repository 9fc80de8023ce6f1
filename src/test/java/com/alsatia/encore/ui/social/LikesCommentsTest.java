/*
 * Signs in, opens an album's detail modal from Discover, then likes and unlikes the album and
 * posts a comment on it. Each step is checked against the backend's social info or comment list
 * and against the social bar on screen. The comment box is opened by tapping the sticky header
 * above the last list row at a screen point, through tapHeaderAbove.
 */
package com.alsatia.encore.ui.social;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alsatia.encore.AppHost;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.ui.modals.activities.DetailModalActivity;
import com.alsatia.encore.ui.views.SocialBarView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class LikesCommentsTest {

    private static Server sServer;

    @BeforeClass
    public static void startBackend() throws Exception {
        sServer = AppHost.startBackend(AppHost.SEED);
    }

    @AfterClass
    public static void stopBackend() {
        sServer.stop();
    }

    /** Taps, as a user does, the sticky "write a comment" header drawn above the list row. */
    private static void tapHeaderAbove(RecyclerView list, View row) {
        // Runs a draw pass into an offscreen bitmap of the list's size, so that whatever is
        // painted while drawing, such as the header, is in place before the touch.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        // Aims 10 px above the row's top edge and 20 px from the left, inside the header drawn
        // above that row.
        int y = row.getTop() - 10;
        long t = SystemClock.uptimeMillis();
        // A down event and an up event at the same point 50 ms apart form a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, y, 0));
    }

    /** An album's like button likes and unlikes it at the backend; a comment written there is posted and listed. */
    @Test
    public void likeUnlikeAndComment() {
        Activity main = AppHost.signIn(AppHost.launch(AppHost.launcherIntent()), "fan@example.com", "secret");
        assertTrue(main instanceof MainActivity);
        Views.scrollTo(main.getWindow().getDecorView(), "Headlight Roads", 0).performClick();
        Activity album = AppHost.follow(main, 3000);
        assertTrue(album instanceof DetailModalActivity);
        SocialBarView bar = (SocialBarView) album.findViewById(R.id.social_bar);
        RecyclerView list = (RecyclerView) album.findViewById(R.id.recycler_content);
        assertTrue(AppHost.waitFor(3000, () -> AppHost.visibleTexts(list).contains("Long Road Home")));

        album.findViewById(R.id.btn_like).performClick();
        // Liking moves likes_count from 0 to 1; the bar must then show the liked state and the
        // text 1.
        assertTrue(AppHost.waitFor(3000, () -> Views.social("album", "al1").contains("\"has_liked\":true,\"likes_count\":1")
                && bar.isHasLiked() && AppHost.visibleTexts(bar).contains("1")));
        album.findViewById(R.id.btn_like).performClick();
        // After unliking, the count is back to 0 and the bar shows no text at all.
        assertTrue(AppHost.waitFor(3000, () -> Views.social("album", "al1").contains("\"has_liked\":false,\"likes_count\":0")
                && !bar.isHasLiked() && AppHost.visibleTexts(bar).isEmpty()));

        View writing = album.findViewById(R.id.write_comment_container);
        // The comment box stays hidden until the header is tapped.
        assertFalse(writing.isShown());
        album.findViewById(R.id.btn_comment).performClick();
        // The condition is never true, so this waits the full 500 ms for the comment button's
        // effect to settle; the result is ignored.
        AppHost.waitFor(500, () -> false);
        // The header is tapped above the last child currently on screen.
        tapHeaderAbove(list, list.getChildAt(list.getChildCount() - 1));
        assertTrue(AppHost.waitFor(3000, writing::isShown));
        View send = writing.findViewById(R.id.btn_send);
        assertFalse(send.isShown()); // an empty box offers no send
        ((EditText) writing.findViewById(R.id.comment_box)).setText("Great record");
        // Send appears only once the box holds text.
        assertTrue(AppHost.waitFor(1000, send::isShown));
        send.performClick();
        assertTrue(AppHost.waitFor(3000, () -> AppHost.visibleTexts(list).contains("Great record")));
        assertTrue(AppHost.backend("/api/social/album/al1/comments").contains("\"message\":\"Great record\""));
        // After posting, the box hides again and the bar counts one comment.
        assertTrue(AppHost.waitFor(3000, () -> !writing.isShown() && bar.getComments() == 1));
    }
}
