/*
 * Lists the colleges whose style is "1" and, when a row is tapped, passes that row's college text
 * to the hosting SchoolActivity. The cursor opened in initUI backs the list adapter for the whole
 * life of the view and is closed in onDestroyView. The host activity must therefore be a
 * SchoolActivity.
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

public class CollegeFragment extends Fragment
{
    private View parentView;
    /**
     * Value bound to the style column in CollegeDAO.find.
     */
    private final String TYPE_COLLEGE = "1";
    // The list's cursor, closed with the view.
    private Cursor rawQuery;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        parentView = inflater.inflate(R.layout.fragment_college, container, false);
        initUI();
        return parentView;
    }

    /**
     * 初始化UI
     */
    private void initUI()
    {
        ListView lvCollege = (ListView) parentView.findViewById(R.id.lv_college);
        CollegeDAO collegeDAO = new CollegeDAO(getActivity());
        // Kept in a field so onDestroyView can close it. The adapter reads rows from this cursor
        // as the list scrolls, so it must stay open while the list is shown.
        rawQuery = collegeDAO.find(TYPE_COLLEGE);
        SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(getActivity(), R.layout.item_university,
                rawQuery, new String[]{"_id","college"}, new int[]{R.id.item_id, R.id.item_college});
        lvCollege.setAdapter(cursorAdapter);
        lvCollege.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Each onCreateView opens a new cursor, so each view teardown closes the one that was
        // opened for it.
        rawQuery.close();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Reads the label from the clicked row view, not from the cursor.
            TextView tvCollege = (TextView) view.findViewById(R.id.item_college);
            ((SchoolActivity) getActivity()).setSchoolStr(tvCollege.getText().toString());
        }
    };
}
