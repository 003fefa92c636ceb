/*
 * Lists the universities that CollegeDAO returns for type code 0 and hands the tapped name to the
 * host SchoolActivity. The cursor opened in initUI backs the adapter for the whole life of the
 * view and is closed in onDestroyView, so each recreated view queries again.
 */
package cn.rendador.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import cn.rendador.activity.R;
import cn.rendador.activity.SchoolActivity;
import cn.rendador.db.CollegeDAO;

public class UniversityFragment extends Fragment {
	private View parentView;
	private final String TYPE_UNIVERSITY = "0";
	/**
	 * The list's cursor, closed with the view.
	 */
	private Cursor c;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_university, container,
				false);
		initUI();
		return parentView;
	}

	private void initUI() {
		ListView lv = (ListView) parentView.findViewById(R.id.lv_university);
		c = new CollegeDAO(getActivity()).find(TYPE_UNIVERSITY);
		// SimpleCursorAdapter needs an _id column; _id and college are bound to item_id and
		// item_college in that order.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(),
				R.layout.item_university, c, new String[] { "_id", "college" },
				new int[] { R.id.item_id, R.id.item_college });
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(itemClickListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		c.close();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The name is read back from the row's view rather than from the cursor; the host must
			// be a SchoolActivity or the cast fails.
			TextView tv = (TextView) view.findViewById(R.id.item_college);
			((SchoolActivity) getActivity()).setSchoolStr(tv.getText()
					.toString());
		}

	};
}
