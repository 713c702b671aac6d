/*
 * Shows a list of help topics and one text view. Tapping row n passes TOPICS[n] to the adapter,
 * which marks the row holding that string id, and puts TEXTS[n] into the text view. The two arrays
 * are read by the same index, so they must stay in the adapter's row order. Until a topic is
 * tapped, the text view shows whatever the layout holds.
 */
package com.dallatia.rxcam.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.HelpMenuListAdapter;
import com.dallatia.rxcam.customwidget.HeadLayout;

/**
 * Side menu "Help": the help topics; tapping one marks it and shows its text below the list.
 */
public class HelpMenuFragment extends AppBaseFragment {

	// The topics in HelpMenuListAdapter's row order, and the text of each.
	private static final int[] TOPICS = { R.string.help_summary, R.string.help_live, R.string.help_remote_playback,
			R.string.help_local_playback, R.string.help_img_mgr, R.string.help_system_mgr };
	/**
	 * Same length and order as TOPICS; entry n is the text for topic n.
	 */
	private static final int[] TEXTS = { R.string.help_summary_text, R.string.help_live_text,
			R.string.help_remote_playback_text, R.string.help_local_playback_text, R.string.help_img_mgr_text,
			R.string.help_system_mgr_text };

	private View mParentView;
	private HelpMenuListAdapter mAdapter;
	private TextView mHelpText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.helpmenu, container, false);
		return mParentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mHead = (HeadLayout) mParentView.findViewById(R.id.help_head);
		mHead.setTitle(R.string.home, R.string.title_menu_help, 0, 0);
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).getResideMenu().openMenu(R.drawable.menu_about);
			}
		});
		mHelpText = (TextView) mParentView.findViewById(R.id.help_text);
		mAdapter = new HelpMenuListAdapter(getActivity());
		ListView listView = (ListView) mParentView.findViewById(R.id.help_menu_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter marks rows by the topic's string id, not by position;
				// notifyDataSetChanged redraws the rows so the mark moves.
				mAdapter.setmSelectedTag(TOPICS[position]);
				mAdapter.notifyDataSetChanged();
				// setText with a resource id loads that string into the view.
				mHelpText.setText(TEXTS[position]);
			}
		});
	}
}
