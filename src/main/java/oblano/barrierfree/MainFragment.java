/*
 * Shows a news list made of a "top" batch followed by paged channel news, with pull-to-refresh and
 * load-more on scroll. A full load is chained: loadTopNews fetches the top items, and only its
 * success starts loadNewsPage for the first page, which builds a fresh adapter. Scrolling to the
 * last row instead asks for currentPage + 1 and appends to the list. The refreshing and
 * loadingMore flags are shared by the listeners and the request callbacks and keep these two paths
 * apart. Read state lives in readIds, which is seeded from the local database in onCreateView and
 * grows on each first open of an article.
 */
package oblano.barrierfree;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import oblano.adapter.BFNewsAdapter;
import oblano.model.BFNews;
import oblano.model.BFNewsResult;
import oblano.model.BFReadNews;
import oblano.model.ViewANewResult;
import oblano.net.ApiClient;
import oblano.util.ListUtils;
import oblano.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class MainFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; nothing else in this class reads it.
     */
    private OnFragmentInteractionListener mListener;
    private RecyclerView recyclerView;
    private BFNewsAdapter adapter;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Assigned in onCreateView from the application object and read on every photo or info button
     * click.
     */
    private SharedPreferences preferences;

    /**
     * Re-read from "isLogin" on each click rather than cached, so a login made elsewhere counts at
     * once; it is false when the key is absent.
     */
    private boolean loggedIn;

    /**
     * Replaced by each successful top fetch; after a failed one it keeps its previous contents,
     * which the rebuilt adapter then shows.
     */
    private List<BFNews> topNews = new ArrayList<BFNews>();
    /**
     * Replaced on a full load and appended to on a next page; click positions from the adapter
     * index straight into this list.
     */
    private List<BFNews> newsList = new ArrayList<BFNews>();
    /**
     * Ids of articles already opened, handed to every adapter built here so it can mark them.
     */
    private List<Long> readIds = new ArrayList<Long>();
    private List<BFReadNews> readNews = new ArrayList<BFReadNews>();

    /**
     * Used as the request type for the paged list, while the top batch is requested with "top".
     */
    private String channel = "oblano";
    /**
     * Never changes in this class, so every full load or refresh starts again from page 1.
     */
    private int page = 1;
    /**
     * Both values come from the last successful page response. For example, with allPages 3 and
     * currentPage 1, the next scroll to the end asks for page 2.
     */
    private Integer allPages = 1;
    private Integer currentPage = 1;
    /**
     * Updated on every scroll event, and compared with the adapter's item count when scrolling
     * stops.
     */
    private int lastVisiblePosition = 0;
    private boolean refreshing = false;
    /**
     * True from the moment a next page is requested until its answer or failure arrives; it blocks
     * a second request for the same page.
     */
    private boolean loadingMore = false;

    private String pageName = "MainFragment";

    /**
     * Holds every request started here so that all of them can be cancelled together when the view
     * is destroyed.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public MainFragment() {
        // Required empty public constructor
    }


    /**
     * Fetches the top batch and, only on success, chains the first page of the channel list, so
     * the adapter is built once both parts are known.
     */
    private void loadTopNews(String type, int topPage) {
        subscriptions.add(ApiClient.wheelService.getBFNews(type, topPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BFNewsResult>() {
                    public void handleTopNews(BFNewsResult newsResult) {
                        topNews = newsResult.getContentList();
                        // Uses the field page (always 1), not currentPage, because this path is a
                        // full reload.
                        loadNewsPage(channel, page);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getActivity(), R.string.get_top_fail, Toast.LENGTH_SHORT).show();
                        // If a next page is pending, only the flag is cleared and the current list
                        // stays as it is. Otherwise an adapter is still built from whatever lists
                        // exist (possibly empty on first launch), so the view gets one and the
                        // refresh spinner stops.
                        if (loadingMore) {
                            loadingMore = false;
                        } else {
                            adapter = new BFNewsAdapter(getActivity(), topNews, newsList, readIds);
                            adapter.setOnItemClickListener(itemClickListener);
                            adapter.setOnChildClickListener(buttonClickListener);
                            recyclerView.setAdapter(adapter);
                            if (refreshing) {
                                refreshLayout.setRefreshing(false);
                                refreshing = false;
                            }
                        }
                    }

                    @Override
                    public void onNext(BFNewsResult result) {
                        handleTopNews(result);
                    }
                }));
    }

    /**
     * Requests one page of the channel list. The answer is either appended or used to replace the
     * list and rebuild the adapter, depending on the mode captured below.
     */
    private void loadNewsPage(String type, int page) {
        // Whether the answer is appended is fixed when the page is asked for, so a refresh
        // started meanwhile does not turn a late next page into a full load.
        final boolean appending = loadingMore;
        subscriptions.add(ApiClient.wheelService.getBFNews(type, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BFNewsResult>() {
                    public void handleNewsPage(BFNewsResult newsResult) {
                        // These are updated in both modes, so a refresh resets paging to whatever
                        // page the server reports.
                        allPages = newsResult.getAllPages();
                        currentPage = newsResult.getCurrentPage();
                        if (appending) {
                            newsList.addAll(newsResult.getContentList());
                            // State 2 is set both after an appended page and after a failed one,
                            // undoing the state 1 set when loading began.
                            adapter.setFooterState(2);
                            loadingMore = false;
                        } else {
                            // newsList is reassigned here, not changed in place, so a new adapter
                            // is built around the new list with the same two listeners.
                            newsList = newsResult.getContentList();
                            adapter = new BFNewsAdapter(getActivity(), topNews, newsList, readIds);
                            adapter.setOnItemClickListener(itemClickListener);
                            adapter.setOnChildClickListener(buttonClickListener);
                            recyclerView.setAdapter(adapter);
                            if (refreshing) {
                                refreshLayout.setRefreshing(false);
                                refreshing = false;
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getActivity(), R.string.get_top_fail, Toast.LENGTH_SHORT).show();
                        // currentPage is left unchanged on failure, so the next scroll to the end
                        // asks for the same page again.
                        if (appending) {
                            adapter.setFooterState(2);
                            loadingMore = false;
                        } else {
                            adapter = new BFNewsAdapter(getActivity(), topNews, newsList, readIds);
                            adapter.setOnItemClickListener(itemClickListener);
                            adapter.setOnChildClickListener(buttonClickListener);
                            recyclerView.setAdapter(adapter);
                            if (refreshing) {
                                refreshLayout.setRefreshing(false);
                                refreshing = false;
                            }
                        }
                    }

                    @Override
                    public void onNext(BFNewsResult result) {
                        handleNewsPage(result);
                    }
                }));
    }

    /**
     * Photo and info require the stored login flag; traffic and the two station buttons open
     * without any check.
     */
    BFNewsAdapter.OnChildClickListener buttonClickListener = new BFNewsAdapter.OnChildClickListener() {
        @Override
        public void onChildClick(View childView) {
            switch (childView.getId()) {
                case R.id.buttonPhoto:
                    loggedIn = preferences.getBoolean("isLogin", false);
                    if (loggedIn) {
                        Intent photoIntent = new Intent();
                        photoIntent.setClass(getActivity(), BFPhotoActivity.class);
                        startActivity(photoIntent);
                    } else {
                        Toast.makeText(getActivity(),  R.string.main_photo_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.buttonInfo:
                    loggedIn = preferences.getBoolean("isLogin", false);
                    if (loggedIn) {
                        Intent infoIntent = new Intent();
                        infoIntent.setClass(getActivity(), UploadInfoActivity.class);
                        startActivity(infoIntent);
                    } else {
                        Toast.makeText(getActivity(), R.string.main_upload_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.buttonTraffic:
                    Intent trafficIntent = new Intent();
                    trafficIntent.setClass(getActivity(), TrafficActivity.class);
                    startActivity(trafficIntent);
                    break;
                case R.id.buttonSchool:
                    Intent schoolStation = new Intent(getActivity(), StationActivity.class);
                    schoolStation.putExtra("type", "9");
                    // Started through the host activity, so the result with request code 21 (or 22
                    // for the tour button) goes to that activity's onActivityResult, not to this
                    // fragment's.
                    getActivity().startActivityForResult(schoolStation, 21);
                    break;
                case R.id.buttonTour:
                    Intent tourStation = new Intent(getActivity(), StationActivity.class);
                    tourStation.putExtra("type", "1");
                    getActivity().startActivityForResult(tourStation, 22);
                    break;
            }
        }
    };

    BFNewsAdapter.OnItemClickListener itemClickListener = new BFNewsAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The callback position indexes newsList directly, while refreshItem below is given
            // position + 1, one row further down in the adapter.
            BFNews bfNews = newsList.get(position);
            Long newsId = bfNews.getId();
            // The view is reported on every click, including repeat opens of an already read
            // article.
            reportView(newsId);
            BFReadNews bfReadNews = toReadNews(bfNews);
            // Guards against duplicates, so each article is saved to the database and added to
            // readIds only on its first open.
            if (!ListUtils.containsId(newsId, readIds)) {
                bfReadNews.save();
                readNews.add(bfReadNews);
                readIds.add(newsId);
                adapter.refreshItem(position + 1);
            }
            String link = bfNews.getDetailLink();
            String title = bfNews.getTitle();
            String thumbnail = bfNews.getThumbnail();
            Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("detailLink", link);
            bundle.putString("title", title);
            bundle.putString("thumbnail", thumbnail);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    /**
     * Copies the list fields into a storable record; newsId takes the article id, which is what
     * readIds matching relies on after a restart.
     */
    private BFReadNews toReadNews(BFNews bfNews) {
        BFReadNews bfReadNews = new BFReadNews();
        bfReadNews.setNewsId(bfNews.getId());
        bfReadNews.setChannel(bfNews.getChannel());
        bfReadNews.setTitle(bfNews.getTitle());
        bfReadNews.setPubDate(bfNews.getPubDate());
        bfReadNews.setInsertDate(bfNews.getInsertDate());
        bfReadNews.setViewCount(bfNews.getViewCount());
        bfReadNews.setSource(bfNews.getSource());
        bfReadNews.setDesc(bfNews.getDesc());
        bfReadNews.setDetailLink(bfNews.getDetailLink());
        bfReadNews.setThumbnail(bfNews.getThumbnail());
        return bfReadNews;
    }

    /**
     * Sends a view report. The result is ignored and errors are swallowed, so a failed report
     * never stops the article from opening.
     */
    private void reportView(Long id) {
        subscriptions.add(ApiClient.wheelService.viewNews(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ViewANewResult>() {

                    public void onViewResult(ViewANewResult viewANewResult) {
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ViewANewResult result) {
                        onViewResult(result);
                    }
                }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        TitleBar titleBar = new TitleBar(view);
        titleBar.setTitle(getString(R.string.label_main));

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getActivity(), R.color.colorTheme));
        refreshLayout.setColorSchemeColors(Color.WHITE, Color.GRAY, Color.RED);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Results arrive through the main-thread queue only after this method returns, so
        // preferences and readIds are already filled when the first adapter is built or clicked.
        loadTopNews("top", 1);
        preferences = ((MyApplication)getActivity().getApplication()).preferences;

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                refreshing = true;
                // Clearing this lets a refresh go ahead even while a next page is pending; that
                // late page still appends, as noted in loadNewsPage.
                loadingMore = false;
                // A refresh reruns the full chain, top batch first and then page 1.
                loadTopNews("top", 1);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Triggers only when scrolling stops with the last adapter row visible and no next
                // page is already loading; lastVisiblePosition is updated in onScrolled below.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !loadingMore && (lastVisiblePosition + 1) == adapter.getItemCount()) {
                    // With allPages 3 and currentPage 3, no request is made: a toast is shown and
                    // the footer is set to state 3 instead.
                    if (allPages > currentPage) {
                        adapter.setFooterState(1);
                        loadingMore = true;
                        loadNewsPage(channel, currentPage+1);
                    } else {
                        Toast.makeText(getActivity(), "全部加载完毕...", Toast.LENGTH_SHORT).show();
                        adapter.setFooterState(3);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        // Loads every stored read record so that articles opened in earlier sessions show as read.
        readNews = DataSupport.findAll(BFReadNews.class);
        for (BFReadNews read : readNews) {
            Long id = read.getNewsId();
            readIds.add(id);
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interface, or attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

    @Override
    public void onStart() { super.onStart(); }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume so that the analytics page time covers only the time
        // this fragment is visible.
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear unsubscribes every pending request but, unlike unsubscribe, leaves the container
        // usable, so a recreated view can still add new requests.
        subscriptions.clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * It has no methods; it only acts as the type the host activity is required to implement.
     */
    public interface OnFragmentInteractionListener {
    }
}
