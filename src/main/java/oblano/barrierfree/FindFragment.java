/*
 * Shows a paged news list from the server in a RecyclerView, with pull-to-refresh and loading of
 * the next page when scrolling stops at the end. loadNews handles every fetch. It replaces the
 * list on the first load and on refresh, and appends on load-more, guided by the loadingMore and
 * refreshing flags and the allPages/currentPage values from each response. Read ids are loaded
 * from LitePal when the view is created. Tapping an item adds to them, stores a read record, tells
 * the server and opens NewsDetailActivity. All requests are held in one CompositeSubscription that
 * onDestroyView clears.
 */
package oblano.barrierfree;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import oblano.adapter.FindAdapter;
import oblano.net.ApiClient;
import oblano.model.BFNews;
import oblano.model.BFNewsResult;
import oblano.model.BFReadNews;
import oblano.model.ViewANewResult;
import oblano.util.ListUtils;
import oblano.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 发现页面 资讯
 */
public class FindFragment extends Fragment {

    private List<BFNews> newsList = new ArrayList<>();      // 新闻列表
    private List<BFReadNews> readNewsList = new ArrayList<>();  // 已读的新闻    已读新闻存入到LitePal
    /**
     * The same list object is handed to every FindAdapter built here. It is only ever added to,
     * never replaced.
     */
    private List<Long> readNewsIds = new ArrayList<>();         // 已读的新闻id

    private LinearLayoutManager layoutManager;
    private String channel = "zixun";
    /**
     * Never changes, so the first load and every refresh fetch page 1; load-more asks for
     * currentPage + 1 from the last response instead.
     */
    private int page = 1;
    /**
     * allPages and currentPage start equal, so no load-more can start until a response has set
     * them.
     */
    private Integer allPages = 1;
    private Integer currentPage = 1;
    /**
     * Updated on every scroll event and compared with the adapter's item count when scrolling
     * stops.
     */
    private int lastVisiblePosition = 0;
    private boolean refreshing = false;
    private boolean loadingMore = false;

    private RecyclerView recyclerView;
    private FindAdapter newsAdapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Collects every request subscription so onDestroyView can cancel them together.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Copies each field of a news item into a LitePal record; the server id goes into newsId, the
     * value readNewsIds collects.
     */
    private BFReadNews toReadNews(BFNews news) {
        BFReadNews readNews = new BFReadNews();
        readNews.setNewsId(news.getId());
        readNews.setChannel(news.getChannel());
        readNews.setTitle(news.getTitle());
        readNews.setPubDate(news.getPubDate());
        readNews.setInsertDate(news.getInsertDate());
        readNews.setViewCount(news.getViewCount());
        readNews.setSource(news.getSource());
        readNews.setDesc(news.getDesc());
        readNews.setDetailLink(news.getDetailLink());
        readNews.setThumbnail(news.getThumbnail());
        return readNews;
    }

    /**
     * Tells the server the item was viewed. The result and any error are ignored, so opening the
     * detail page never waits on this.
     */
    private void markNewsViewed(Long newsId) {
        subscriptions.add(ApiClient.wheelService.viewNews(newsId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ViewANewResult>() {
            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable e) {}

            @Override
            public void onNext(ViewANewResult result) {
                handleViewResult(result);
            }
            public void handleViewResult(ViewANewResult viewANewResult) {

            }
        }));
    }

    FindAdapter.OnItemClickListener itemClickListener = new FindAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // 点击新闻项
            BFNews news = newsList.get(position);
            Long newsId = news.getId();
            // 请求后台标记已读
            markNewsViewed(newsId);
            // 本地保存已读
            BFReadNews readNews = toReadNews(news);
            // The record is saved and the row redrawn only the first time an id is tapped. Later
            // taps still notify the server and open the detail page.
            if (!ListUtils.containsId(newsId, readNewsIds)) {
                readNews.save();
                readNewsList.add(readNews);
                readNewsIds.add(newsId);
                newsAdapter.refreshItem(position);
            }
            String detailLink = news.getDetailLink();
            String title = news.getTitle();
            String thumbnail = news.getThumbnail();
            // Link, title and thumbnail go to NewsDetailActivity as bundle extras.
            Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("detailLink", detailLink);
            bundle.putString("title", title);
            bundle.putString("thumbnail", thumbnail);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    // 加载新闻
    private void loadNews(String channel, int page) {
        // The loadingMore flag, as it is when the page is asked for, decides whether the response
        // is appended or replaces the list. A refresh clears the flag first.
        final boolean appending = loadingMore;
        subscriptions.add(ApiClient.wheelService.getBFNews(channel, page).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BFNewsResult>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getActivity(), R.string.get_news_fail, Toast.LENGTH_SHORT).show();
                // A failed append puts the footer back to state 2 and clears loadingMore, so the
                // next stop at the end can try the same page again.
                if(appending) {
                    newsAdapter.setFooterState(2);
                    loadingMore = false;
                } else {
                    // A failed first load or refresh still builds a new adapter over the current
                    // newsList and stops the refresh spinner.
                    newsAdapter = new FindAdapter(getActivity(), newsList, readNewsIds);
                    newsAdapter.setOnItemClickListener(itemClickListener);
                    recyclerView.setAdapter(newsAdapter);
                    if(refreshing) {
                        refreshLayout.setRefreshing(false);
                        refreshing = false;
                    }
                }
            }

            @Override
            public void onNext(BFNewsResult result) {
                handleNewsResult(result);
            }

            public void handleNewsResult(BFNewsResult result) {
                // Page counts from every response, appended or not, drive the next load-more
                // check.
                allPages = result.getAllPages();
                currentPage = result.getCurrentPage();
                if(appending) {
                    // Appending adds to the newsList object the current adapter was built with,
                    // then sets the footer back to state 2.
                    newsList.addAll(result.getContentList());
                    newsAdapter.setFooterState(2);
                    loadingMore = false;
                } else {
                    // A replace takes the response list itself as newsList and builds a new
                    // adapter around it. Both the adapter and the click handler then read the new
                    // list.
                    newsList = result.getContentList();
                    newsAdapter = new FindAdapter(getActivity(), newsList, readNewsIds);
                    newsAdapter.setOnItemClickListener(itemClickListener);
                    recyclerView.setAdapter(newsAdapter);
                    if(refreshing) {
                        refreshLayout.setRefreshing(false);
                        refreshing = false;
                    }
                }
            }
        }));
    }

    private String TAG = FindFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_find, container, false);
        new TitleBar(view).setTitle(getString(R.string.find_title));

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.findRefreshLayout);
        refreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getActivity(), R.color.colorTheme));
        refreshLayout.setColorSchemeColors(Color.WHITE, Color.GRAY, Color.RED);

        recyclerView = (RecyclerView) view.findViewById(R.id.findRecyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // 加载新闻列表数据
        loadNews(channel, page);

        // Clears loadingMore so that the refresh replaces the list; a load-more still in flight
        // keeps appending, as its request decided.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                refreshing = true;
                loadingMore = false;
                loadNews(channel, page);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when scrolling stops on the last row (the footer) and no next page is
                // already loading. For example, with 21 items, lastVisiblePosition must be 20.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !loadingMore
                        && lastVisiblePosition + 1 == newsAdapter.getItemCount()) {
                    // Example: with allPages 3 and currentPage 2, the footer goes to state 1 and
                    // page 3 is requested. With both at 3, the end toast shows and the footer goes
                    // to state 3.
                    if (allPages > currentPage) {
                        newsAdapter.setFooterState(1);
                        loadingMore = true;
                        loadNews(channel, currentPage + 1);
                    } else {
                        Toast.makeText(getActivity(), "全部加载完毕...", Toast.LENGTH_SHORT).show();
                        newsAdapter.setFooterState(3);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        // 查询已读的新闻id
        readNewsList = DataSupport.findAll(BFReadNews.class);
        for (BFReadNews news : readNewsList) {
            Long readNewsId = news.getNewsId();
            readNewsIds.add(readNewsId);
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page tracking only, keyed by the class name in TAG.
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear unsubscribes every pending request, so no callback touches views already torn
        // down. It leaves the CompositeSubscription usable when the view is created again.
        subscriptions.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }
}
