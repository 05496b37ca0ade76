/*
 * Shows the paged moment feed, and lets a signed-in user like a moment or add or remove its author
 * as a friend. onCreateView reads the user id from preferences and asks for page 1 with the "all"
 * filter. handleMomentsResult then either builds a new MomentAdapter or appends to moments, as the
 * refreshing and loadingMore flags, shared with the refresh and scroll listeners, decide. The
 * adapter reports taps through the relation and like listener fields. These check the "isLogin"
 * preference, read the user id again and send a request. Its reply updates the moment at the
 * tapped position and redraws that row. Requests are held in a CompositeSubscription, which
 * onDestroyView clears.
 */
package oblano.barrierfree;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import oblano.adapter.MomentAdapter;
import oblano.model.MomentAndUserInfoAndFriendship;
import oblano.model.MomentResult;
import oblano.model.PostMomentCode;
import oblano.net.ApiClient;
import oblano.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class MomentFragment extends Fragment {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MomentAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Set in onCreateView. The listeners read "isLogin" and "userId" from it at the time of each
     * tap.
     */
    private SharedPreferences prefs;


    /**
     * Never changed here, so every moment request uses the "all" filter.
     */
    private String relationFilter = "all";      //* 关系过滤条件
    /**
     * First read in onCreateView, then read again on each like or relation tap. A refresh or
     * further page sends whatever value was stored last.
     */
    private String userId;                      //* 当前用户userId
    private Integer allPages;                   //* 返回结果的总页数
    private Integer currentPage;                //* 返回结果的当前页
    /**
     * The handlers index it by the position that the adapter reported for the tap.
     */
    private List<MomentAndUserInfoAndFriendship> moments = new ArrayList<MomentAndUserInfoAndFriendship>();
    /**
     * Never changed here, so a refresh always asks for the first page.
     */
    private int page = 1;                       //* 显示第几页的结果
    private boolean refreshing = false;         //* 是否正在刷新数据
    private boolean loadingMore = false;        //* 是否滑动到最后一个并加载更多数据
    private int lastVisiblePosition = 0;        //* 当前RecyclerView显示到了最后一个position,用于判断是否滑动到了最后一个
    /**
     * Never changed here. The same value goes with both the add and the cancel request.
     */
    private int requestType = 1;                //* 好友请求的类型
    /**
     * Cleared in onDestroyView so that no reply updates views that no longer exist.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    //确定点击了哪条Moment的"关注/取消"操作
    MomentAdapter.OnRelationClickListener momentActionListener = new MomentAdapter.OnRelationClickListener() {
        @Override
        public void onRelationClick(View view, int position, String remoteUserId, int relationType) {

            // Taps are ignored with a toast unless the "isLogin" preference is true.
            if (prefs.getBoolean("isLogin", false)) {
                userId = prefs.getString("userId", null);

                switch (relationType) {
                    // Cases 0 and 2 both send an add request and case 1 sends a cancel. Case 3
                    // only shows the position, and any other value does nothing.
                    case 0: //0表示陌生人
                        requestFriend(userId, requestType, remoteUserId, position);
                        break;
                    case 1: //1表示朋友
                        cancelFriend(userId, requestType, remoteUserId, position);
                        break;
                    case 2:
                        requestFriend(userId, requestType, remoteUserId, position);
                        break;
                    case 3:
                        Toast.makeText(getActivity(), "delete:" + position, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            } else {
                Toast.makeText(getActivity(), R.string.moment_login_fail, Toast.LENGTH_SHORT).show();
            }
        }
    };

    //标记动态是否喜欢
    MomentAdapter.OnLikeClickListener likeListener = new MomentAdapter.OnLikeClickListener() {
        @Override
        public void onLikeClick(View view, int position, Integer msgId, int isLike) {

            if (prefs.getBoolean("isLogin", false)) {
                userId = prefs.getString("userId", null);
                likeMoment(userId, msgId, isLike, position);
            } else {
                Toast.makeText(getActivity(), R.string.moment_login_fail, Toast.LENGTH_SHORT).show();
            }
        }
    };

    //添加好友网络请求
    private void requestFriend(String userId, int requestType, String requestUserId, final int position) {
        // position is final so that the callback can pass it to handleFriendResult, which updates
        // that row.
        subscriptions.add(ApiClient.communicateService.addFriend(userId, requestType, requestUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostMomentCode>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getActivity(), R.string.moment_friend_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(PostMomentCode code) {
                        handleFriendResult(code, position);
                    }
                }));
    }

    //处理添加好友结果
    private void handleFriendResult(PostMomentCode code, int position) {
        int result = code.getCode();
        // Codes 200 and 201 both set the relation to 1 and redraw the row, and 201 also shows a
        // toast. Any other code shows a failure toast and leaves the row unchanged.
        if (result == 200) {
            moments.get(position).setRelationType(1);
            adapter.notifyItemChanged(position);
        }else if(result == 201){
            moments.get(position).setRelationType(1);
            adapter.notifyItemChanged(position);
            Toast.makeText(getActivity(),R.string.moment_friend,Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.moment_friend_fail, Toast.LENGTH_SHORT).show();
        }
    }

    //标记动态是否喜欢的网络请求
    private void likeMoment(String userId, Integer msgId, final int isLike, final int position) {

        // isLike and position are final because the callback passes them on to handleLikeResult.
        subscriptions.add(ApiClient.communicateService.setThumbsUp(userId, msgId, isLike)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostMomentCode>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getActivity(), R.string.moment_like_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(PostMomentCode code) {
                        handleLikeResult(code, isLike, position);
                    }
                }));
    }

    //处理标记喜欢结果
    private void handleLikeResult(PostMomentCode code, int isLike, int position) {
        // On 200 the tapped moment takes the requested like state and the like count from the
        // reply. For example, a tap at position 4 updates moments.get(4) and redraws row 4.
        if (code.getCode() == 200) {
            int likesCount = code.getLikeCount();

            moments.get(position).setIsLike(isLike);
            moments.get(position).getMoment().setLikesCount(likesCount);
            adapter.notifyItemChanged(position);
        } else {
            Toast.makeText(getActivity(), R.string.moment_like_fail, Toast.LENGTH_SHORT).show();
        }
    }

    //加载朋友圈的网络请求
    private void loadMoments(String relationFilter, String ownerUserId, int page) {
        // ownerUserId is sent as the feed owner, and page picks which page of results comes back.
        subscriptions.add(ApiClient.communicateService.getMomentList(relationFilter, ownerUserId, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MomentResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike the detail screen, an error keeps the list and adapter already
                        // shown.
                        Toast.makeText(getActivity(), R.string.get_moment_fail, Toast.LENGTH_SHORT).show();
                        // The spinner and the footer stop as after a reply.
                        if (loadingMore) {
                            adapter.setLoadState(2);
                            loadingMore = false;
                        }
                        if (refreshing) {
                            refreshLayout.setRefreshing(false);
                            refreshing = false;
                        }

                }

                @Override
                public void onNext (MomentResult result){
                    handleMomentsResult(result);
                }
            }));
    }

    //处理朋友圈结果
    private void handleMomentsResult(MomentResult result) {
        // The page counts come from every reply, whatever it holds, and the scroll listener then
        // compares them.
        allPages = result.getAllPages();
        currentPage = result.getCurrentPage();

        if (loadingMore) {   //正在加载更多数据
            // New moments go after the ones shown, and both listeners are set again on the same
            // adapter.
            moments.addAll(result.getMomentList());
            adapter.setLoadState(2);
            adapter.setOnRelationClickListener(momentActionListener);
            adapter.setOnLikeClickListener(likeListener);
            loadingMore = false;
        } else {
            // A first load or a refresh replaces the list and builds a new adapter. Both listeners
            // have to be attached to it before it is shown.
            moments = result.getMomentList();
            adapter = new MomentAdapter(getActivity(), moments);
            adapter.setOnRelationClickListener(momentActionListener);
            adapter.setOnLikeClickListener(likeListener);
            recyclerView.setAdapter(adapter);

            if (refreshing) {
                refreshLayout.setRefreshing(false);
                refreshing = false;
            }
        }
    }

    //解除好友关系的网络请求
    private void cancelFriend(String userId, int requestType, String remoteId, final int position) {
        subscriptions.add(ApiClient.communicateService.cancelFriend(userId, requestType, remoteId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostMomentCode>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getActivity(), R.string.moment_cancel_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(PostMomentCode code) {
                        handleCancelResult(code, position);
                    }
                }));
    }

    //处理解除好友关系结果
    private void handleCancelResult(PostMomentCode code, int position) {

        int result = code.getCode();
        if (result == 200) {    //* 200表示取消成功
            moments.get(position).setRelationType(0);
            adapter.notifyItemChanged(position);
        } else if (result == 202) {
            moments.get(position).setRelationType(0);
            adapter.notifyItemChanged(position);
            Toast.makeText(getActivity(), R.string.moment_stranger, Toast.LENGTH_SHORT).show();
        } else {    //* 取消失败
            Toast.makeText(getActivity(), R.string.moment_cancel_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here, because the fragment's container adds the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_moment, container, false);

        //设置标题栏样式
        new TitleBar(view)
                .setTitle(getString(R.string.moment_title))
                .setRightIcon(R.drawable.edit_selector)
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.momentRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.momentRecyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);


        MyApplication application = (MyApplication) getActivity().getApplication();
        // Kept in a field because the tap listeners read it again later.
        prefs = application.preferences;
        userId = prefs.getString("userId", null);

        //* 加载moments
        loadMoments(relationFilter, userId, page);

        //监听事件*********************************************************************************************
        //SwipeRefreshLayout监听事件
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Clearing loadingMore makes the refresh reply take the replace branch and build a
                // new adapter.
                refreshLayout.setRefreshing(true);
                refreshing = true;
                loadingMore = false;

                //加载最新数据
                loadMoments(relationFilter, userId, page);
            }
        });


        //RecyclerView监听器
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                //SCROLL_STATE_IDLE表示已经停止滑动
                // No further page is asked for while one is still on its way.
                if (!loadingMore && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    // Example: with allPages 5 and currentPage 2, the footer switches to state 1
                    // and page 3 is requested. When currentPage equals allPages, state 3 is shown
                    // and no request is sent.
                    if (allPages > currentPage) {
                        adapter.setLoadState(1);
                        loadingMore = true;

                        // The next page is counted from the last page received, not from the page
                        // field.
                        loadMoments(relationFilter, userId, currentPage + 1);
                    } else {    //*全部动态已经加载完毕，不再加载
                        adapter.setLoadState(3);
                    }
                }
            }

            //记录最后一个可见条目的位置
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Each scroll event stores this position, and the idle check compares it with the
                // adapter's item count.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });


        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared in onDestroyView, because the callbacks touch views that belong to the view
        // being destroyed.
        subscriptions.clear();
        super.onDestroyView();
    }

    /**
     * The name under which analytics page start and end are reported.
     */
    private String pageName = "MomentFragment";
    @Override
    public void onPause() {
        super.onPause();

        // The page end is paired with the onPageStart call made in onResume.
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(pageName);
    }
}
