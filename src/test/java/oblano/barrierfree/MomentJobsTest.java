/*
 * Drives the moments tab and the moment detail screen end to end under Robolectric, with
 * ApiClient.communicateService answering every request the screens make. Most tests open
 * MainActivity, switch to the moments tab, then click, scroll or pull to refresh, and assert on
 * the views that row() brings on screen. Some seed server state through the same service first,
 * such as adding a follow or posting comments. Others swap in an unreachable service to check the
 * failure toasts, then put the saved service back. The last test binds MomentAdapter and
 * MomentDetailAdapter by hand to check that a reused holder clears what an earlier bind set.
 */
package oblano.barrierfree;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import oblano.adapter.MomentAdapter;
import oblano.adapter.MomentDetailAdapter;
import oblano.model.CommentAndUserInfo;
import oblano.model.Moment;
import oblano.model.MomentAndUserInfoAndFriendship;
import oblano.model.MomentComment;
import oblano.model.UserInfo;
import oblano.net.ApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The moments jobs (GAPS.md H8) from the moments tab against the server stand-in. Seeded feed,
 * newest first: row 0 msg 12 by 阿静 (10002, 2 pictures, 2 comments, 2 likes), row 1 msg 11 by
 * 轮椅小王 (10001), row 2 msg 10 by 阿静, row 6 msg 6 by 阿静 (no comments); 12 moments, 10 a page.
 */
public class MomentJobsTest extends AppTestBase {

    // ---- the jobs ----

    @Test
    public void feedShowsMomentsPagesOnScrollAndRefreshes() throws Exception {
        loginNewUser();
        MainActivity main = openMoments();
        RecyclerView feed = feed(main);
        // The footer always takes the last adapter position, so a full first page gives 10 moments
        // + 1 footer = 11 rows.
        assertEquals(11, feed.getAdapter().getItemCount());
        View row = row(feed, 0);
        assertEquals("阿静", text(row, R.id.showName));
        // Only the yyyy-MM-dd shape is checked, so the test does not depend on the seeded
        // timestamp's value.
        assertTrue(text(row, R.id.textTime).matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals("大家好，我是新来的，请多关照。", text(row, R.id.textDetail));
        // The grid adapter holds one cell per picture, so row 0 shows 2.
        assertEquals(2, ((GridView) row.findViewById(R.id.gridView)).getAdapter().getCount());
        assertEquals("2", text(row, R.id.commentsCount));
        assertEquals("2", text(row, R.id.likeCount));
        assertEquals("关注", text(row, R.id.buttonRight));
        // GONE rather than INVISIBLE: the row's picture grid takes no space at all.
        assertEquals(View.GONE, row(feed, 3).findViewById(R.id.gridView).getVisibility());
        assertEquals("加载完成", text(row(feed, 10), R.id.bfFootText));

        // Scrolling to the footer fetches page 2, which holds the last 2 of 12 moments: 10 + 2 +
        // footer = 13 rows.
        scrollToEnd(feed);
        assertEquals(13, feed.getAdapter().getItemCount());
        assertEquals("展览路街心公园的步道很平整。", text(row(feed, 7), R.id.textDetail));
        assertEquals("西直门站A口的无障碍电梯今天正常运行，推荐！", text(row(feed, 11), R.id.textDetail));
        assertEquals("加载完成", text(row(feed, 12), R.id.bfFootText));
        // With nothing left to fetch, the row count stays at 13 and only the footer text changes.
        // That text is the only sign that tells a finished page apart from an exhausted feed.
        scrollToEnd(feed);
        assertEquals(13, feed.getAdapter().getItemCount());
        assertEquals("已全部加载", text(row(feed, 12), R.id.bfFootText));

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.momentRefreshLayout);
        // A refresh drops page 2 and reloads page 1 alone, so the feed goes back to 11 rows, with
        // the newest moment first and the spinner stopped.
        pullToRefresh(refresh);
        assertEquals(11, feed(main).getAdapter().getItemCount());
        assertEquals("大家好，我是新来的，请多关照。", text(row(feed, 0), R.id.textDetail));
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void failedFeedLoadsStopSpinnerAndFooter() {
        // There is no login here, because reading the feed does not need one.
        MainActivity main = openMoments();
        RecyclerView feed = feed(main);
        // The working service is kept so the same feed can later prove that paging recovers.
        ApiClient.ApiService2 real = ApiClient.communicateService;
        ApiClient.communicateService = unreachable("CommunicateService");
        scrollToEnd(feed);
        // A failed page load shows a toast, keeps the rows already shown and puts the footer back
        // to its normal text rather than the all-loaded one, so the user can scroll again to
        // retry.
        assertEquals(main.getString(R.string.get_moment_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(11, feed.getAdapter().getItemCount());
        assertEquals("加载完成", text(row(feed, 10), R.id.bfFootText));
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.momentRefreshLayout);
        pullToRefresh(refresh);
        // A refresh that fails must still stop the spinner, or it would spin forever.
        assertFalse(refresh.isRefreshing());

        ApiClient.communicateService = real;
        // Once the service works again, the same scroll loads page 2, which shows the failure did
        // not mark the feed as exhausted.
        scrollToEnd(feed);
        assertEquals(13, feed.getAdapter().getItemCount());
    }

    @Test
    public void followAndUnfollowFromTheRowButton() {
        loginNewUser();
        MainActivity main = openMoments();
        RecyclerView feed = feed(main);
        // The toast count is saved so the next assertion can prove the 200 answer showed no toast
        // at all.
        int toasts = ShadowToast.shownToastCount();
        row(feed, 1).findViewById(R.id.buttonRight).performClick();      // 轮椅小王 doesn't follow back: 200
        idle();
        assertEquals("已关注", text(row(feed, 1), R.id.buttonRight));
        assertEquals(toasts, ShadowToast.shownToastCount());

        // The second click unfollows; the button goes back to its follow label and a toast reports
        // that the two users are now strangers.
        row(feed, 1).findViewById(R.id.buttonRight).performClick();      // now strangers: 202
        idle();
        assertEquals("关注", text(row(feed, 1), R.id.buttonRight));
        assertEquals(main.getString(R.string.moment_stranger), ShadowToast.getTextOfLatestToast());
        // A refresh rebuilds the rows from the server, so the unchanged label shows the relation
        // was stored on the server and not only in the button.
        pullToRefresh((SwipeRefreshLayout) main.findViewById(R.id.momentRefreshLayout));
        assertEquals("关注", text(row(feed(main), 1), R.id.buttonRight));
    }

    @Test
    public void likeFlipsTheStateAndShowsTheServersCount() {
        loginNewUser();
        MainActivity main = openMoments();
        RecyclerView feed = feed(main);
        // The count is read from the row instead of being hard-coded, so the test holds whatever
        // the seeded like count is.
        int count = Integer.parseInt(text(row(feed, 1), R.id.likeCount));
        // Gray means not liked and red means liked.
        assertEquals(Color.GRAY, likeColor(row(feed, 1)));

        row(feed, 1).findViewById(R.id.likeLayout).performClick();
        idle();
        // The new count comes from the server's answer; for example, 2 likes become 3 after one
        // click.
        assertEquals(String.valueOf(count + 1), text(row(feed, 1), R.id.likeCount));
        assertEquals(Color.RED, likeColor(row(feed, 1)));

        // A second click takes the like back, so both the count and the colour return to where
        // they started.
        row(feed, 1).findViewById(R.id.likeLayout).performClick();
        idle();
        assertEquals(String.valueOf(count), text(row(feed, 1), R.id.likeCount));
        assertEquals(Color.GRAY, likeColor(row(feed, 1)));
    }

    @Test
    public void thumbnailOpensTheImagePagerAtThatImageAndATapClosesIt() {
        MainActivity main = openMoments();
        GridView grid = (GridView) row(feed(main), 0).findViewById(R.id.gridView);
        // Item position 1 is the second picture of row 0.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        idle();
        View pager = main.findViewById(R.id.imagePagerView);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // The overlay's first child is the ViewPager that pages through the moment's pictures.
        ViewPager images = (ViewPager) ((android.view.ViewGroup) pager).getChildAt(0);
        assertEquals(2, images.getAdapter().getCount());
        // The pager opens at the picture that was tapped, not at the first one.
        assertEquals(1, images.getCurrentItem());
        // A tap anywhere on the overlay hides it.
        pager.performClick();
        assertEquals(View.GONE, pager.getVisibility());
    }

    @Test
    public void detailFromARowShowsTheMomentItsCommentsAndImages() {
        loginNewUser();
        MainActivity main = openMoments();
        row(feed(main), 0).findViewById(R.id.commentLayout).performClick();
        // getNextStartedActivity consumes the intent it returns, so the next call sees only the
        // intent started by the row click.
        Intent fromComments = shadowOf(main).getNextStartedActivity();
        assertEquals(MomentDetailActivity.class.getName(), fromComments.getComponent().getClassName());
        row(feed(main), 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The detail screen gets the whole moment as a parcelable extra under "momentAndUF".
        MomentAndUserInfoAndFriendship item = intent.getParcelableExtra("momentAndUF");
        assertEquals(12, (int) item.getMoment().getMsgId());

        MomentDetailActivity detail = openDetail(intent);
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.mDetailRecyclerView);
        // The detail list holds the header moment, its 2 comments and the footer, which makes 4
        // rows.
        assertEquals(4, list.getAdapter().getItemCount());
        View header = row(list, 0);
        assertEquals("阿静", text(header, R.id.showName));
        assertEquals("大家好，我是新来的，请多关照。", text(header, R.id.textDetail));
        // The detail header puts a label before each count, unlike the bare numbers shown in the
        // feed.
        assertEquals("评论2", text(header, R.id.commentsCount));
        assertEquals("点赞2", text(header, R.id.likeCount));
        assertEquals("轮椅小王", text(row(list, 1), R.id.showName));
        assertEquals("欢迎！", text(row(list, 1), R.id.textDetail));
        assertEquals("谢谢！", text(row(list, 2), R.id.textDetail));
        // The delete button is INVISIBLE, not GONE, on comments written by someone else, so it
        // still keeps its space in the row layout.
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.buttonRight).getVisibility());
        assertEquals("加载完成", text(row(list, 3), R.id.bfFootText));

        GridView grid = (GridView) row(list, 0).findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        idle();
        View pager = detail.findViewById(R.id.imagePagerView);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(1, ((ViewPager) ((android.view.ViewGroup) pager).getChildAt(0)).getCurrentItem());
        pager.performClick();
        assertEquals(View.GONE, pager.getVisibility());
    }

    @Test
    public void detailSendsTheTypedCommentAndDeletesOnesOwn() throws Exception {
        loginNewUser();
        MainActivity main = openMoments();
        // Row 2 holds moment 10.
        row(feed(main), 2).performClick();
        MomentDetailActivity detail = openDetail(shadowOf(main).getNextStartedActivity());
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.mDetailRecyclerView);
        int rows = list.getAdapter().getItemCount();

        ((EditText) detail.findViewById(R.id.editComment)).setText("  电梯今天也好用  ");
        detail.findViewById(R.id.commentLayout).performClick();
        idle();
        // The toast shows the code that the server returned.
        assertEquals("code:200", ShadowToast.getTextOfLatestToast());
        // The new comment shows up only after a refresh reloads the list.
        pullToRefresh((SwipeRefreshLayout) detail.findViewById(R.id.mDetailRefreshLayout));
        list = (RecyclerView) detail.findViewById(R.id.mDetailRecyclerView);
        assertEquals(rows + 1, list.getAdapter().getItemCount());
        // The new comment takes the position where the footer used to be. A moment with c comments
        // has rows = c + 2 (header, comments, footer), so the new comment lands at c + 1 = rows -
        // 1.
        View own = row(list, rows - 1);
        assertEquals("电梯今天也好用", text(own, R.id.textDetail));
        // Only the user's own comment shows the delete button.
        assertEquals(View.VISIBLE, own.findViewById(R.id.buttonRight).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.buttonRight).getVisibility());

        own.findViewById(R.id.buttonRight).performClick();
        idle();
        assertEquals("code:200", ShadowToast.getTextOfLatestToast());
        pullToRefresh((SwipeRefreshLayout) detail.findViewById(R.id.mDetailRefreshLayout));
        // After the delete and a refresh, the list is back to its first size.
        assertEquals(rows, ((RecyclerView) detail.findViewById(R.id.mDetailRecyclerView)).getAdapter().getItemCount());
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void detailLikeFlipsTheHeader() {
        loginNewUser();
        MainActivity main = openMoments();
        row(feed(main), 2).performClick();
        MomentDetailActivity detail = openDetail(shadowOf(main).getNextStartedActivity());
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.mDetailRecyclerView);
        // substring(2) strips the two-character label before the number.
        int count = Integer.parseInt(text(row(list, 0), R.id.likeCount).substring(2));

        detail.findViewById(R.id.likeLayout).performClick();
        idle();
        assertEquals("点赞" + (count + 1), text(row(list, 0), R.id.likeCount));
        assertEquals(Color.RED, likeColor(row(list, 0)));
        detail.findViewById(R.id.likeLayout).performClick();
        idle();
        assertEquals("点赞" + count, text(row(list, 0), R.id.likeCount));
    }

    @Test
    public void detailPagesCommentsOnScrollAndRefreshes() throws Exception {
        String userId = loginNewUser();
        // Eleven comments, one more than a page, are posted straight through the service onto
        // moment 6, which starts with none.
        for (int i = 1; i <= 11; i++) {
            ApiClient.communicateService.releaseOrDeleteComment(userId, 6, 0, "评论" + i, 1).toBlocking().first();
        }
        // The total is taken from the server's allCount instead of being assumed to be 11.
        int total = ApiClient.communicateService.getMomentComments(6, 1).toBlocking().first().getAllCount();
        MainActivity main = openMoments();
        row(feed(main), 6).performClick();
        MomentDetailActivity detail = openDetail(shadowOf(main).getNextStartedActivity());
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.mDetailRecyclerView);
        // The first page gives the header, 10 comments and the footer.
        assertEquals(1 + 10 + 1, list.getAdapter().getItemCount());

        scrollToEnd(list);
        // The second page brings in the rest; with a total of 11 the list grows from 12 rows to
        // 13.
        assertEquals(1 + total + 1, list.getAdapter().getItemCount());
        // Comments are listed in the order they were posted, and the header takes position 0, so
        // the last comment posted sits at position total.
        assertEquals("评论11", text(row(list, total), R.id.textDetail));
        assertEquals("加载完成", text(row(list, total + 1), R.id.bfFootText));
        scrollToEnd(list);
        // A second scroll finds no more comments and only changes the footer text.
        assertEquals("已全部加载", text(row(list, total + 1), R.id.bfFootText));

        pullToRefresh((SwipeRefreshLayout) detail.findViewById(R.id.mDetailRefreshLayout));
        assertEquals(1 + 10 + 1, ((RecyclerView) detail.findViewById(R.id.mDetailRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void followingBackAFollowerIsMutualAndUnfollowingKeepsTheirFollow() {
        String userId = loginNewUser();
        // User 10002, the author of row 0, is made to follow the new user before the feed opens.
        ApiClient.communicateService.addFriend("10002", 1, userId).toBlocking().first();
        MainActivity main = openMoments();
        RecyclerView feed = feed(main);
        assertEquals("关注", text(row(feed, 0), R.id.buttonRight));      // 阿静 follows this user (2)
        row(feed, 0).findViewById(R.id.buttonRight).performClick();      // 201
        idle();
        assertEquals("已关注", text(row(feed, 0), R.id.buttonRight));
        // Following someone who already follows you makes the relation mutual, and a toast says
        // so.
        assertEquals(main.getString(R.string.moment_friend), ShadowToast.getTextOfLatestToast());

        int toasts = ShadowToast.shownToastCount();
        row(feed, 0).findViewById(R.id.buttonRight).performClick();      // 200: 阿静 still follows
        idle();
        assertEquals("关注", text(row(feed, 0), R.id.buttonRight));
        // Unfollowing leaves the other user's follow in place, and the 200 answer shows no toast.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void followAndLikeNeedLogin() {
        // There is no login, so both actions must be refused before any request is sent.
        MainActivity main = openMoments();
        RecyclerView feed = feed(main);
        String likes = text(row(feed, 1), R.id.likeCount);
        row(feed, 1).findViewById(R.id.buttonRight).performClick();
        idle();
        assertEquals(main.getString(R.string.moment_login_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("关注", text(row(feed, 1), R.id.buttonRight));
        // Both actions show the same message, so clearing the toasts makes the second assertion
        // pass only on a new toast.
        ShadowToast.reset();
        row(feed, 1).findViewById(R.id.likeLayout).performClick();
        idle();
        assertEquals(main.getString(R.string.moment_login_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(likes, text(row(feed, 1), R.id.likeCount));
    }

    @Test
    public void refusedFollowAndLikeShowTheirFailures() {
        // The user is marked as logged in with an id the server does not know, so the requests
        // reach the server and are refused there.
        prefs().edit().putBoolean("isLogin", true).putString("userId", "1").commit();   // unknown to the server
        MainActivity main = openMoments();
        RecyclerView feed = feed(main);
        String likes = text(row(feed, 1), R.id.likeCount);
        row(feed, 1).findViewById(R.id.buttonRight).performClick();
        idle();
        assertEquals(main.getString(R.string.moment_friend_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("关注", text(row(feed, 1), R.id.buttonRight));
        // No reset is needed here, because the like failure uses a different message from the
        // follow failure.
        row(feed, 1).findViewById(R.id.likeLayout).performClick();
        idle();
        assertEquals(main.getString(R.string.moment_like_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(likes, text(row(feed, 1), R.id.likeCount));
    }

    @Test
    public void unreachableServerShowsTheLoadAndSendFailures() {
        loginNewUser();
        MainActivity first = openMoments();
        // The intent is captured while the service still works, so it carries a real moment for
        // the detail screen.
        row(feed(first), 0).performClick();
        Intent intent = shadowOf(first).getNextStartedActivity();
        ApiClient.ApiService2 service = ApiClient.communicateService;
        ApiClient.communicateService = unreachable("CommunicateService");
        try {
            // The app is reset so that the first feed load runs against the unreachable service.
            resetApp();
            MainActivity main = openMoments();
            assertEquals(main.getString(R.string.get_moment_fail), ShadowToast.getTextOfLatestToast());
            // When the first load fails, no adapter is ever set on the feed.
            assertNull(feed(main).getAdapter());

            // The detail screen still shows the moment taken from the intent, even though loading
            // its comments fails.
            MomentDetailActivity detail = openDetail(intent);
            assertEquals(main.getString(R.string.moment_comment_fail), ShadowToast.getTextOfLatestToast());
            RecyclerView list = (RecyclerView) detail.findViewById(R.id.mDetailRecyclerView);
            // Only the header and the footer are shown, and scrolling fetches nothing more.
            assertEquals(2, list.getAdapter().getItemCount());
            scrollToEnd(list);
            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals("大家好，我是新来的，请多关照。", text(row(list, 0), R.id.textDetail));
            ((EditText) detail.findViewById(R.id.editComment)).setText("你好");
            detail.findViewById(R.id.commentLayout).performClick();
            idle();
            assertEquals(main.getString(R.string.moment_comment_failure), ShadowToast.getTextOfLatestToast());
        } finally {
            // The service field is static, so it is put back in finally to leave a working service
            // for every later test.
            ApiClient.communicateService = service;
        }
    }

    @Test
    public void recycledRowsShowNothingOfTheMomentOrCommentBoundBefore() throws Exception {
        MainActivity main = openMoments();
        RecyclerView feed = feed(main);
        // This is the moment at index 1 of page 1, by user 10001.
        MomentAndUserInfoAndFriendship byWang = ApiClient.communicateService.getMomentList("all", null, 1)
                .toBlocking().first().getMomentList().get(1);      // 轮椅小王: avatar, name, text, follow button
        MomentAndUserInfoAndFriendship bare = new MomentAndUserInfoAndFriendship();
        bare.setMoment(new Moment());                              // no avatar, names, text or relation
        bare.setUserInfo(new UserInfo());
        // One holder is bound in turn to a full moment, then a bare one, then the full one again,
        // so any field that a bind does not reset would show up as stale.
        MomentAdapter moments = new MomentAdapter(main, Arrays.asList(byWang, bare, byWang));
        RecyclerView.ViewHolder holder = moments.onCreateViewHolder(feed, 1);
        moments.onBindViewHolder(holder, 0);
        // The test waits for the avatar image to load, so a bind that failed to clear it would
        // leave a drawable behind.
        awaitAvatar(holder.itemView);
        moments.onBindViewHolder(holder, 1);
        assertBare(holder.itemView);
        // A moment with no relation hides the follow button, and binding the full moment again
        // must show it once more.
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.buttonRight).getVisibility());
        moments.onBindViewHolder(holder, 2);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.buttonRight).getVisibility());

        // The comments are copied into an ArrayList so that the bare comment can be added to the
        // list.
        List<CommentAndUserInfo> comments = new ArrayList<>(ApiClient.communicateService.getMomentComments(12, 1)
                .toBlocking().first().getCommentList());           // 轮椅小王's 欢迎！, 阿静's 谢谢！
        CommentAndUserInfo bareComment = new CommentAndUserInfo();
        bareComment.setComment(new MomentComment());
        bareComment.setcUserInfo(new UserInfo());
        comments.add(bareComment);
        MomentDetailAdapter detail = new MomentDetailAdapter(main, byWang, comments, null);
        holder = detail.onCreateViewHolder(feed, 1);
        // Position 0 is the header, so comment i sits at position i + 1; comments.size() is 3,
        // which is the bare comment at index 2.
        detail.onBindViewHolder(holder, 1);
        awaitAvatar(holder.itemView);
        detail.onBindViewHolder(holder, comments.size());
        assertBare(holder.itemView);
    }

    // ---- helpers ----

    private static MainActivity openMoments() {
        // setup() takes the activity through create, start and resume; the idle calls let queued
        // work and the first page load finish before callers read any rows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.MomentButton).performClick();
        idleFor(500);
        return main;
    }

    private static MomentDetailActivity openDetail(Intent intent) {
        // getNextStartedActivity returns null when no activity was started, so this fails early
        // with a clear assertion.
        assertNotNull(intent);
        MomentDetailActivity detail = Robolectric.buildActivity(MomentDetailActivity.class, intent).setup().get();
        idleFor(500);
        return detail;
    }

    private static RecyclerView feed(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.momentRecyclerView);
    }

    /** Brings the row at an adapter position on screen and returns its view. */
    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out,
        // so the position is scrolled to and idled before the lookup.
        list.scrollToPosition(position);
        idleFor(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        // Every id read this way must be a TextView or a subclass of it.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertBare(View row) {
        // A null drawable means the avatar was cleared rather than left over from an earlier bind.
        assertNull(((ImageView) row.findViewById(R.id.imageAvatar)).getDrawable());
        assertEquals("", text(row, R.id.showName));
        assertEquals("", text(row, R.id.textDetail));
    }

    private static int likeColor(View row) {
        // The like state shows only in the text colour of the count: gray or red.
        return ((TextView) row.findViewById(R.id.likeCount)).getCurrentTextColor();
    }
}
