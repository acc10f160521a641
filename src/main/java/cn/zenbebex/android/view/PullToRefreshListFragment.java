/*
 * Supplies a plain PullToRefreshListView, built on the attached activity's context, as the list
 * for the generic base fragment. Both arguments are ignored.
 */
package cn.zenbebex.android.view;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PullToRefreshListFragment extends PullToRefreshBaseListFragment<PullToRefreshListView>{

	@Override
	protected PullToRefreshListView onCreatePullToRefreshListView(
			LayoutInflater inflater, Bundle savedInstanceState) {
		return new PullToRefreshListView(getActivity());
	}
}
