/*
 * Shows a list of videos from the first source that has any: a list passed to setVideos, then the
 * rows stored by VideosTableAdapter, then a server request made only when the network is up. A
 * server reply replaces the stored rows and the list, and a failed request shows an empty list
 * with a connection message. Tapping a row opens a video player on the local copy or on the server
 * file. A long tap downloads a local copy while the progress bar is shown. onActivityCreated
 * depends on mTableAdapter and mTranslations, so initComponents must have run before it.
 */
package com.pribedor.placeapp.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.adapters.VideosAdapter;
import com.pribedor.placeapp.controls.db.VideosTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.DownloadVideoTask;
import com.pribedor.placeapp.controls.ws.GetVideosWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Video;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The videos given by setVideos (favourites), else the stored ones, else those of GET_VIDEO. A tap
 * plays the local copy or the server's file; a long tap downloads a local copy.
 */
public class VideosFragment extends BaseFragment implements WebServiceCommunicatorListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * The adapter is built from this same list, so a row position indexes straight into it.
	 */
	private List<Video> mVideos;
	private ListView mList;
	private View mLayoutProgressBar;
	private TextView mTvNodata;
	private VideosTableAdapter mTableAdapter;
	private TranslationsDataHelper mTranslations;

	/**
	 * Only takes effect if it is called before onActivityCreated; a null or empty list falls
	 * through to the stored videos.
	 */
	public void setVideos(List<Video> videos) {
		mVideos = videos;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mVideos == null || mVideos.isEmpty()) {
			mVideos = mTableAdapter.getVideos();
			// When offline with nothing stored, the code falls through to setAdapter with the
			// empty list, which shows the no-data text.
			if (mVideos.isEmpty() && Utils.isNetworkConnected(getActivity())) {
				// The article id config defaults to "0" when unset, and the language is fixed to
				// "fr". The return skips setAdapter; onConnectionDone or onConnectionError fills
				// the list later.
				new GetVideosWSControl(getActivity(), this).getVideos(ConfigsDataHelper.getInstance(getActivity()).getConfig("articleid", "0"), "fr");
				return;
			}
		}
		setAdapter();
	}

	@Override
	protected void initComponents() {
		mList = (ListView) getView().findViewById(R.id.list);
		mLayoutProgressBar = getView().findViewById(R.id.ln_progressbar);
		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
		// Stays hidden until a request opens or a long tap starts a download.
		mLayoutProgressBar.setVisibility(View.GONE);
		mTableAdapter = new VideosTableAdapter(getActivity());
		mTranslations = TranslationsDataHelper.getInstance(getActivity());
	}

	@Override
	protected void addListener() {
		mList.setOnItemClickListener(this);
		mList.setOnItemLongClickListener(this);
	}

	private void setAdapter() {
		// The text is set every time but shown only for an empty list. Callers that need a
		// different message set it after this call.
		mTvNodata.setVisibility(mVideos.isEmpty() ? View.VISIBLE : View.GONE);
		mTvNodata.setText(mTranslations.getTranslation("no_item", "No data available").getValue());
		mList.setAdapter(new VideosAdapter(getActivity(), mVideos));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Video video = mVideos.get(position);
		// A non-empty local path wins and is played as a file URI. Otherwise the server path ends
		// in article ID and file name, e.g. article 12 and file a.mp4 give a path ending in
		// 12/a.mp4.
		Uri uri = !TextUtils.isEmpty(video.getLocalPath()) ? Uri.parse("file://" + video.getLocalPath())
				: Uri.parse("http://media.example/upload/videos/" + video.getArticleID() + "/" + video.getVideo());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "video/*");
		// If no app can play the video, the tap does nothing.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Every download task shares this one progress bar, and each callback hides it.
		mLayoutProgressBar.setVisibility(View.VISIBLE);
		new DownloadVideoTask(getActivity(), mVideos.get(position), new DownloadVideoTask.DownloadVideoListener() {
			@Override
			public void onSusccess(Video video, String localPath) {
				mLayoutProgressBar.setVisibility(View.GONE);
				showToast(mTranslations.getTranslation("download_done", "Downloaded").getValue());
			}

			@Override
			public void onError(Video video, String error) {
				mLayoutProgressBar.setVisibility(View.GONE);
				showToast(error);
			}
		}).execute();
		// Returning true consumes the long press, so onItemClick does not also fire and start
		// playback.
		return true;
	}

	@Override
	public void onConnectionOpen(BaseWSControl control, WebServiceFlag flag) {
		mLayoutProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionError(BaseWSControl control, WebServiceFlag flag, String error) {
		mLayoutProgressBar.setVisibility(View.GONE);
		// Clears the list so that setAdapter shows the no-data view, then replaces its text. This
		// must come after setAdapter, which sets the no-data text itself.
		mVideos = new ArrayList<Video>();
		setAdapter();
		mTvNodata.setText(mTranslations.getTranslation("web_connexion_problem", "Can't connect to server").getValue());
	}

	@Override
	public void onConnectionDone(BaseWSControl control, WebServiceFlag flag, String response) {
		mLayoutProgressBar.setVisibility(View.GONE);
		mVideos = ((GetVideosWSControl) control).parseVideos(response);
		// The stored rows are replaced rather than merged. Each video is saved with its position
		// in the reply, so the table keeps the server's order.
		mTableAdapter.clearVideos();
		for (int i = 0; i < mVideos.size(); i++)
			mTableAdapter.addVideo(mVideos.get(i), i);
		setAdapter();
	}
}
