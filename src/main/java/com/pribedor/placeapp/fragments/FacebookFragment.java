/*
 * Shows the posts of the Facebook page named by the "PlaceFBCode" config in a list, loading them
 * one page at a time through the Graph API. If there is no current access token, it starts a login
 * with the "public_profile" permission through the host activity's callback manager. Login
 * success, or an existing token, starts a request for the page's id and name, followed by a
 * request for the feed. Each feed response appends posts and keeps the request for the next page,
 * which runs when the user scrolls to the end of the list.
 */
package com.pribedor.placeapp.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.adapters.FacebookPostAdapter;
import com.pribedor.placeapp.objects.FacebookPost;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class FacebookFragment extends BaseFragment implements
		GraphRequest.Callback, AdapterView.OnItemClickListener {
	/**
	 * mPageName and mPageId come from the first request and are given to every post built later.
	 */
	private String mFBPage, mPageName, mPageId;
	private ConfigsDataHelper mTAConfigs;

	private ProgressBar mProgressbar;
	private TextView mTvError;
	private ListView mListView;
	private FacebookPostAdapter mAdapter;
	/**
	 * The request for the next feed page; null before the first feed request, after an error, or
	 * when the SDK returns no next page.
	 */
	private GraphRequest nextRequest;
	/**
	 * True while a feed request is running, so scrolling cannot start a second request at the same
	 * time.
	 */
	private boolean isLoading = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_facebook, container, false);
	}

	protected void initComponents() {
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		mProgressbar = (ProgressBar) getView().findViewById(R.id.prg_loading);
		mTvError = (TextView) getView().findViewById(R.id.tv_unauthorized);
		mListView = (ListView) getView().findViewById(R.id.listview);
		mAdapter = new FacebookPostAdapter(getActivity(),
				new ArrayList<FacebookPost>(), this);
		mListView.setAdapter(mAdapter);

		mFBPage = mTAConfigs.getConfig("PlaceFBCode");
		// The SDK is initialised before LoginManager is used, and the host activity must be a
		// DashboardFragmentActivity because its callbackManager receives the login result.
		FacebookSdk.sdkInitialize(getActivity());
		LoginManager.getInstance().registerCallback(
				((DashboardFragmentActivity) getActivity()).callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						Log.d("Success", "Login");
						getPosts();
					}

					@Override
					public void onCancel() {
						mProgressbar.setVisibility(View.GONE);
						mTvError.setText("Login Cancel");
					}

					@Override
					public void onError(FacebookException exception) {
						mProgressbar.setVisibility(View.GONE);
						mTvError.setText(exception.getMessage());
					}

				});

		// With a token already present, the posts are loaded at once; otherwise they are loaded
		// from onSuccess after login.
		if (AccessToken.getCurrentAccessToken() != null) {
			getPosts();
		} else {
			LoginManager.getInstance().logInWithReadPermissions(getActivity(),
					Arrays.asList("public_profile"));
		}

	}

	private void getPosts() {
		GraphRequest request = new GraphRequest(
				AccessToken.getCurrentAccessToken(), "/" + mFBPage, null,
				HttpMethod.GET, new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
						// If the page id or name cannot be read, the error is swallowed and the
						// feed still loads, with null name and id on every post.
						try {
							mPageId = response.getJSONObject().getString("id");
							mPageName = response.getJSONObject().getString(
									"name");
						} catch (Exception e) {

						}

						if (!TextUtils.isEmpty(mFBPage)) {
							// Here this is the anonymous callback, but executeRequest replaces it
							// with the fragment, so feed responses are handled by the fragment's
							// onCompleted.
							nextRequest = new GraphRequest(
									AccessToken.getCurrentAccessToken(), "/"
											+ mFBPage + "/feed", null,
									HttpMethod.GET, this);
							executeRequest();
						}
					}
				});

		request.executeAsync();
	}

	private void executeRequest() {
		// Does nothing when there is no next page, so extra scroll events past the last page are
		// ignored.
		if (nextRequest != null) {
			isLoading = true;
			nextRequest.setCallback(this);
			nextRequest.executeAsync();
		}
	}

	@Override
	public void onCompleted(GraphResponse response) {
		mProgressbar.setVisibility(View.GONE);
		// isLoading is cleared on success and on error alike, so a failed page does not stop later
		// scroll checks.
		isLoading = false;
		if (response != null && response.getError() == null) {
			try {
				// A JSON error part way through the array keeps the posts already added, and
				// paging still moves on to the next page.
				JSONArray results = response.getJSONObject().getJSONArray(
						"data");
				for (int i = 0; i < results.length(); i++) {
					mAdapter.add(new FacebookPost(results.getJSONObject(i),
							mPageName, mPageId));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			nextRequest = response
					.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
			mAdapter.notifyDataSetChanged();
		} else {
			// After an error no further pages are requested, because executeRequest finds nothing
			// to run.
			nextRequest = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		FacebookPost post = mAdapter.getItem(arg2);
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("fb://post/" + post.getId()));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			if (post.getLink() != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(post.getAction()));
				startActivity(intent);
			}
		}
	}

	@Override
	protected void addListener() {
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once the list is scrolled to its end
				if (scrollState == SCROLL_STATE_IDLE) {
					// Example: with 25 posts and no header or footer views, a last visible
					// position of 24 gives 24 >= 24, so the next page loads unless a request is
					// already running.
					if (mListView.getLastVisiblePosition()
							- mListView.getHeaderViewsCount()
							- mListView.getFooterViewsCount() >= mAdapter
							.getCount() - 1 && !isLoading) {
						executeRequest();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
}
