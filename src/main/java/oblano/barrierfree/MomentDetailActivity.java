/*
 * Shows one moment above its paged comment list, and lets the user like the moment and post a
 * comment on it. onCreate reads the user id from the application's preferences and the moment from
 * the launching Intent, then asks for comment page 1. loadComments, likeMoment, postComment and
 * postReply each send a request off the main thread and pass the reply to a matching handle method
 * on the main thread. The refreshing and loadingMore flags and the allPages and currentPage counts
 * are shared by the refresh listener, the scroll listener and the result handlers. Together they
 * decide whether a reply replaces the list or is appended to it. Every request subscription goes
 * into one CompositeSubscription, which onDestroy clears.
 */
package oblano.barrierfree;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import oblano.adapter.MomentDetailAdapter;
import oblano.model.CommentAndUserInfo;
import oblano.model.MomentAndUserInfoAndFriendship;
import oblano.model.MomentCommentResult;
import oblano.model.PostMomentCode;
import oblano.net.ApiClient;
import oblano.view.ImagePagerView;
import oblano.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 显示某一条动态的评论。
 **/
public class MomentDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Read from preferences in onCreate and null when none is stored. It is handed to every
     * adapter built here and sent with the like and comment requests.
     */
    private String userId;
    /**
     * Taken from the Intent extra "momentAndUF" and passed to every adapter built here.
     * handleLikeResult changes it in place and then redraws adapter position 0.
     */
    private MomentAndUserInfoAndFriendship moment;
    /**
     * The id of this moment, copied from moment in onCreate. Every comment load, like and comment
     * post is sent for it.
     */
    private int msgId;
    /**
     * Made visible and filled by showImages.
     */
    private ImagePagerView imagePagerView;
    private SwipeRefreshLayout refreshLayout;
    private EditText editComment;
    private RecyclerView recyclerView;
    private MomentDetailAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * allPages and currentPage stay null until the first successful comment page arrives. The
     * scroll listener asks for no further page until then.
     */
    private Integer allPages;
    private Integer currentPage;
    /**
     * Replaced by a new list on a first load, a refresh or a failure, and appended to when a
     * further page arrives.
     */
    private List<CommentAndUserInfo> comments = new ArrayList<>();
    /**
     * Set by the swipe listener and cleared by whichever handler stops the spinner, so a reply
     * knows it answers a refresh.
     */
    private boolean refreshing = false;
    /**
     * True from the moment the scroll listener asks for the next page until that page's reply or
     * error arrives. It sends the result to the append branch and keeps a second page request from
     * starting.
     */
    private boolean loadingMore = false;
    /**
     * Never changed in this class, so the first load and every refresh ask for page 1.
     */
    private int page = 1;
    /**
     * Updated on each scroll event. The idle check compares it with the adapter's item count to
     * tell whether the last row is showing.
     */
    private int lastVisiblePosition = 0;

    private int commentType = 1;    //* 评论类型
    private int pendingCount = 0;
    private int parentCommentId = 0;    //* 父评论id
    /**
     * Holds every request started here, so that onDestroy can unsubscribe them all at once and no
     * callback touches views after the activity is gone.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    //* 加载评论的网络请求
    private void loadComments(int msgId, int page) {
        // The request is subscribed on Schedulers.io() and observed on AndroidSchedulers.mainThread(). The
        // callbacks then touch views, so they must arrive on the main thread.
        subscriptions.add(ApiClient.communicateService.getMomentComments(msgId, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MomentCommentResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure of a first load or refresh the list is rebuilt empty rather
                        // than left stale. A fresh adapter replaces the old one, so the moment
                        // header still shows with no comments. A failed further page keeps the
                        // comments already shown.
                        Toast.makeText(MomentDetailActivity.this, R.string.moment_comment_fail, Toast.LENGTH_SHORT).show();
                        // A failed further page ends with the same load state as a successful one.
                        // The flag is released so that a later scroll can try that page again.
                        if (loadingMore) {
                            adapter.setLoadState(2);
                            loadingMore = false;
                            return;
                        }

                        comments = new ArrayList<CommentAndUserInfo>();
                        adapter = new MomentDetailAdapter(MomentDetailActivity.this, moment, comments, userId);
                        recyclerView.setAdapter(adapter);

                        if (refreshing) {
                            refreshLayout.setRefreshing(false);
                            refreshing = false;
                        }
                    }

                    @Override
                    public void onNext(MomentCommentResult result) {
                        // Every reply that is not an exception goes through handleCommentsResult,
                        // including replies with a non-200 code.
                        handleCommentsResult(result);
                    }
                }));
    }

    //* 处理评论加载结果
    private void handleCommentsResult(MomentCommentResult result) {
        // Only a 200 reply sets the page counts. If the first load fails, allPages stays null and
        // the scroll listener never asks for more.
        if (result.getCode() == 200) {
            allPages = result.getAllPages();
            currentPage = result.getCurrentPage();

            if (loadingMore) {
                // Example: with currentPage 1 and allPages 3, a scroll to the bottom asks for page
                // 2. Its reply sets currentPage to 2, and its comments go after those of page 1.
                comments.addAll(result.getCommentList());
                adapter.setLoadState(2);
                loadingMore = false;
            } else {
                comments = result.getCommentList();
                // A new adapter is built over the new list, with the moment as its header.
                adapter = new MomentDetailAdapter(this, moment, comments, userId);
                recyclerView.setAdapter(adapter);

                if (refreshing) {
                    refreshLayout.setRefreshing(false);
                    refreshing = false;
                }
            }
        } else {
            // A non-200 code is handled like onError: a further page keeps the list, otherwise
            // the list is cleared and the adapter rebuilt empty.
            if (loadingMore) {
                adapter.setLoadState(2);
                loadingMore = false;
                return;
            }
            comments = new ArrayList<CommentAndUserInfo>();
            adapter = new MomentDetailAdapter(MomentDetailActivity.this, moment, comments, userId);
            recyclerView.setAdapter(adapter);

            if (refreshing) {
                refreshLayout.setRefreshing(false);
                refreshing = false;
            }
        }
    }

    //* 标记动态喜欢的网路请求
    private void likeMoment(String userId, Integer msgId, final int isLike) {
        // isLike is final because the callback passes it on to handleLikeResult. It is written to
        // the moment only after a 200 reply.
        subscriptions.add(ApiClient.communicateService.setThumbsUp(userId, msgId, isLike)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostMomentCode>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(MomentDetailActivity.this, R.string.moment_like_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(PostMomentCode code) {
                        handleLikeResult(code, isLike);
                    }
                }));
    }

    //* 处理标记喜欢结果
    private void handleLikeResult(PostMomentCode code, int isLike) {
        // The moment changes only when the server accepts, so a failed request leaves the like
        // state shown before the tap. The like count is taken from the reply, not counted up here.
        if (code.getCode() == 200) {
            int likesCount = code.getLikeCount();
            moment.setIsLike(isLike);
            moment.getMoment().setLikesCount(likesCount);
            // Position 0 is redrawn because the like state and count changed on moment.
            adapter.notifyItemChanged(0);
        } else {
            Toast.makeText(this, R.string.moment_like_fail, Toast.LENGTH_SHORT).show();
        }
    }

    //* 发送评论的网络请求
    private void postComment(String userId, int msgId, int parentId,String commentText, int type) {
        // A successful post does not reload the comment list. Its reply only reaches
        // handlePostResult.
        subscriptions.add(ApiClient.communicateService.releaseOrDeleteComment(userId, msgId, parentId, commentText, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostMomentCode>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(MomentDetailActivity.this, R.string.moment_comment_failure, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(PostMomentCode code) {
                        handlePostResult(code);
                    }
                }));
    }

    //* 处理发送评论结果
    private void handlePostResult(PostMomentCode code) {
        // Shared by postComment and postReply. It only shows the returned code, whatever its
        // value.
        int result = code.getCode();
        Toast.makeText(this, "code:" + result, Toast.LENGTH_SHORT).show();
    }


    //* 发送评论回复的网络请求
    public void postReply(String userId, int msgId, int parentId,String commentText, int type) {
        // Sends the same request as postComment. It differs only in the message shown when the
        // request fails.
        subscriptions.add(ApiClient.communicateService.releaseOrDeleteComment(userId, msgId, parentId, commentText,type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostMomentCode>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(MomentDetailActivity.this, R.string.moment_dComment_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(PostMomentCode code) {
                        handlePostResult(code);
                    }
                }));
    }

    //* 显示整个动态中的图片
    public void showImages(List<String> images,int selectedImage){
        // The pager is shown first, then given the image list and the index to open at.
        imagePagerView.setVisibility(View.VISIBLE);
        imagePagerView.setImages(this, images, selectedImage);
    }

    @Override
    public void onClick(View v) {
        // Both the comment layout and the like layout register this activity as their listener in
        // onCreate.
        int id = v.getId();
        switch (id) {
            case R.id.commentLayout:
                // The second argument is msgId, the moment being commented on. parentCommentId
                // stays 0 and commentType stays 1 in this class. The text is what the user typed.
                postComment(userId, msgId, parentCommentId, editComment.getText().toString().trim(), commentType);
                break;
            case R.id.likeLayout:
                // A null or any value other than 1 counts as not liked, so the request asks for 1.
                // A stored 1 asks for 0.
                Integer isLike = moment.getIsLike();
                if (isLike != null && isLike == 1) {
                    isLike = 0;
                } else {
                    isLike = 1;
                }
                // moment keeps its old state until handleLikeResult receives a 200 reply.
                likeMoment(userId, msgId, isLike);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_detail);

        //设置标题栏样式
        new TitleBar(getWindow().getDecorView())
                .setTitle(getString(R.string.moment_detail_title))
                .setLeftIcon(R.drawable.refactor_back_selector)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // These views are looked up before loadComments runs, because its callbacks use
        // recyclerView and refreshLayout.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.mDetailRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.mDetailRecyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        imagePagerView = (ImagePagerView)findViewById(R.id.imagePagerView);

        editComment = (EditText) findViewById(R.id.editComment);
        //click listener
        LinearLayout commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
        commentLayout.setOnClickListener(this);
        LinearLayout likeLayout = (LinearLayout) findViewById(R.id.likeLayout);
        likeLayout.setOnClickListener(this);

        MyApplication application = (MyApplication)getApplication();
        SharedPreferences prefs = application.preferences;
        userId = prefs.getString("userId",null);

        //获取Intent传来的Parcelable
        Intent intent = getIntent();
        // getParcelableExtra returns null when the extra is absent, so this activity must be
        // started with "momentAndUF". Otherwise reading msgId on the next line throws.
        moment = intent.getParcelableExtra("momentAndUF");
        msgId = moment.getMoment().getMsgId();

        //加载动态评论
        loadComments(msgId, page);

        //SwipeRefreshLayout监听器
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Clearing loadingMore makes the refresh reply take the replace branch and rebuild
                // the adapter.
                refreshLayout.setRefreshing(true);
                refreshing = true;
                loadingMore = false;

                //加载最新数据
                loadComments(msgId, page);
            }
        });

        //RecyclerView监听器
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                //SCROLL_STATE_IDLE表示已经停止滑动
                // No page is asked for before a 200 result set the page counts, nor while one
                // is still on its way.
                if (!loadingMore && allPages != null && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    // Example: with allPages 3, currentPage 3 shows the state-3 footer and sends
                    // no request, while currentPage 2 asks for page 3.
                    if (allPages > currentPage) {
                        adapter.setLoadState(1);
                        loadingMore = true;

                        // The next page is counted from the last page received, not from the page
                        // field.
                        loadComments(msgId, currentPage + 1);
                    } else {    //*全部评论已经加载完毕，不再加载
                        adapter.setLoadState(3);
                    }
                }
            }

            //记录最后一个可见条目的位置
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Pending requests are unsubscribed before the activity is torn down, so none of their
        // callbacks runs against destroyed views.
        subscriptions.clear();
        super.onDestroy();
    }
}
