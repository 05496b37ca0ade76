/*
 * Lists the current user's photos and shows their count above the list. onCreate reads the user id
 * and calls loadPhotos once. The request runs off the main thread, and handlePhotosResult fills
 * the count text and the list adapter on the main thread. onDestroy clears the request
 * subscription, and onResume and onPause report page and session events to analytics.
 */
package oblano.barrierfree;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import oblano.adapter.PhotoListAdapter;
import oblano.model.BFPhoto;
import oblano.model.BFPhotoResult;
import oblano.net.ApiClient;
import oblano.view.TitleBar;

import java.util.List;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 呈现“我的无障碍照片”界面
 */

public class MyBFPhotoActivity extends AppCompatActivity {
    /**
     * The name under which analytics page start and end are reported.
     */
    private final String pageName = "MyBFPhotoActivity";
    TextView totalView;
    ListView photoList;
    /**
     * Holds the photo request so that onDestroy can unsubscribe it.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();


    private void loadPhotos(final String userId) {
        subscriptions.add(ApiClient.wheelService.getBFPhoto(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BFPhotoResult>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(MyBFPhotoActivity.this,
                                R.string.mine_photo_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(BFPhotoResult result) {
                        handlePhotosResult(result);
                    }
                }));
    }

    private void handlePhotosResult(BFPhotoResult result) {
        // An empty list leaves the list view with no adapter and shows a count of 0. For example,
        // three photos show a count of 3 and three rows.
        List<BFPhoto> photos = result.getBfPhoto();
        if (photos.size() > 0) {

            //populate list view
            totalView.setText(String.format(getResources()
                    .getString(R.string.mine_photo_total), photos.size()));
            // The adapter is built from the photos in the reply.
            photoList.setAdapter(new PhotoListAdapter(this, photos));

        } else {
            totalView.setText(String.format(getResources()
                    .getString(R.string.mine_photo_total), 0));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photo);

        //设置标题栏
        new TitleBar(getWindow().getDecorView())
                .setTitle(getString(R.string.mine_photo_title))
                .setLeftIcon(R.drawable.refactor_back_selector)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        totalView = (TextView) findViewById(R.id.textTotal);
        photoList = (ListView) findViewById(R.id.listPhoto);

        // Null when no user id is stored. It is passed to loadPhotos as is.
        String userId = ((MyApplication) getApplication()).preferences.getString("userId", null);

        loadPhotos(userId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing here keeps a late reply from updating the views of a destroyed activity.
        subscriptions.clear();
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        // Each page and session event here is paired with its start call in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }
}
