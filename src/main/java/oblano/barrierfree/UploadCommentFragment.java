/*
 * Shows a station's uploaded comments in a paged list with pull-to-refresh and load-more on
 * scroll. loadComments is the single path for every request. In load-more mode it appends the page
 * and updates the footer state; otherwise it replaces the list and binds a new adapter. The
 * refreshing and loadingMore flags record which mode the pending response belongs to.
 * Subscriptions live in a CompositeSubscription that is cleared when the view is destroyed.
 */
package oblano.barrierfree;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import oblano.adapter.UploadCommentAdapter;
import oblano.model.MarkerInfo;
import oblano.model.UploadCommentList;
import oblano.model.UploadCommentResult;
import oblano.net.ApiClient;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class UploadCommentFragment extends Fragment {

    private String stationId;
    private RecyclerView recyclerView;
    private UploadCommentAdapter commentAdapter;
    /**
     * Tell loadComments's callbacks what kind of request is pending; loadingMore also blocks a
     * second load-more until the first one ends.
     */
    private boolean refreshing = false, loadingMore = false;
    /**
     * page is only read, so the first load and every refresh request page 1; lastVisiblePosition
     * is updated on each scroll event.
     */
    private int page = 1, lastVisiblePosition = 0;

    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Both come from the server. They stay null until the first response arrives; the scroll
     * listener reads them only once a response has made the adapter.
     */
    private Integer allPages, currentPage;
    private List<UploadCommentList> comments = new ArrayList<>();

    private String pageName="UploadCommentFragment";
    /**
     * Cleared in onDestroyView so responses stop reaching views that no longer exist.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * loadingMore is set only by the scroll listener, which needs an existing adapter, so the
     * adapter calls in the load-more branches never run before the first page has arrived.
     */
    private void loadComments(String stationId, int pageNum) {
        subscriptions.add(ApiClient.wheelService.getStationComments(stationId, pageNum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UploadCommentResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getActivity(), R.string.comment_fail, Toast.LENGTH_SHORT).show();
                        if (loadingMore) {
                            // On failure the footer leaves its loading state and loadingMore is
                            // released, so the next scroll to the bottom retries.
                            commentAdapter.setLoadState(2);
                            loadingMore = false;
                        }
                        refreshLayout.setRefreshing(false);
                        refreshing = false;
                    }

                    @Override
                    public void onNext(UploadCommentResult uploadCommentResult) {
                        // Kept for the scroll listener, which compares them to decide whether
                        // another page exists.
                        allPages = uploadCommentResult.getAllPages();
                        currentPage = uploadCommentResult.getCurrentPage();
                        if (loadingMore) {

                            // Load-more appends to the list the current adapter already holds, and
                            // the footer leaves its loading state.
                            comments.addAll(uploadCommentResult.getContentList());
                            commentAdapter.setLoadState(2);
                            loadingMore = false;

                        } else {
                            // Not in load-more mode, the server's list replaces the old one and a
                            // new adapter is bound, so a refresh starts over from the first page.
                            comments = uploadCommentResult.getContentList();
                            commentAdapter = new UploadCommentAdapter(getActivity(), comments);
                            recyclerView.setAdapter(commentAdapter);
                            if (refreshing) {
                                refreshLayout.setRefreshing(false);
                                refreshing = false;
                            }
                        }
                    }
                }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_upload_comment, container, false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.commentRefreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.commentRecyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The station id comes from the MarkerInfo parcelable on the host activity's Intent.
        stationId = ((MarkerInfo) getActivity().getIntent().getParcelableExtra("markerInfo")).getBarrierFree().getStationId();
        loadComments(stationId, page);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);  //显示刷新图标
                refreshing = true;
                loadingMore = false;
                loadComments(stationId, page); //第一页
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This runs when scrolling stops with the last item in view, once a page has
                // arrived and no load-more request is in flight.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && commentAdapter != null && !loadingMore
                        && lastVisiblePosition + 1 == commentAdapter.getItemCount()) {
                    // Example: with allPages 4 and currentPage 2 it requests page 3; at page 4 of
                    // 4 it shows the end toast and sets state 3 instead.
                    if (allPages > currentPage) {
                        commentAdapter.setLoadState(1); //正在加载
                        loadingMore = true;
                        loadComments(stationId, currentPage + 1);
                    } else {
                        Toast.makeText(getActivity(), "全部加载完毕...", Toast.LENGTH_SHORT).show();
                        commentAdapter.setLoadState(3);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Tracked on every scroll so onScrollStateChanged can tell whether the last item
                // is visible when scrolling stops.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition(); //最后一个可见的item位置
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear rather than unsubscribe leaves the composite usable, so a recreated view can add
        // new requests to it.
        subscriptions.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPageEnd call in onPause.
        MobclickAgent.onPageStart(pageName);
    }
}
