/*
 * Shows a category list and a paged list of goods for the chosen category, filtered by a fixed
 * state and by the school read from MainActivity. Every page load starts in countGoods, which
 * counts the matching goods on the server and only then calls getData. getData uses that count to
 * compute the skip, so goods created in the meantime don't shift the pages. Tapping a category
 * replaces tagType and calls loadData, which resets the paging state and clears the list;
 * pull-to-refresh does the same, and pull-up fetches the next ten. Tapping a good opens
 * GoodsActivity with its objectId.
 */
package cn.rendador.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.rendador.activity.GoodsActivity;
import cn.rendador.activity.MainActivity;
import cn.rendador.activity.R;
import cn.rendador.adapter.allcanadapter.BaseAdapterHelper;
import cn.rendador.adapter.allcanadapter.QuickAdapter;
import cn.rendador.domain.Goods;
import cn.rendador.util.ConfigData;
import cn.rendador.view.SwipeRefreshLoadLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends Fragment {
	private View parentView;
	private ListView homeLv, goodsLv;
	private SwipeRefreshLoadLayout swipeRefreshLayout;
	private TextView tipsTv;
	/**
	 * Index of the highlighted category; it starts at 0 because initUI gives the first entry the
	 * highlight colour.
	 */
	private int homePosition = 0;
	private QuickAdapter homeAdapter, adapter;
	private List<HashMap<String, Object>> homeList;
	private List<Goods> goodsList;
	private ProgressDialog progressDialog;
	private final int GET_DATA = 100;
	/**
	 * countFront is the match count at the first load after a reset, countLatter the latest count,
	 * and limit the number of non-empty pages fetched; getData combines all three into the skip.
	 */
	private int countFront = 0, countLatter = 0, limit = 0;
	/**
	 * True until the first count after a reset succeeds; loadData sets it back to true.
	 */
	private boolean isFirst = true;

	/**
	 * Type filter shared by the count query and the page query; a category tap replaces it with
	 * that category's text.
	 */
	private String tagType = "图书教材"; // 查询条件

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and kept, so a recreated view reuses the already loaded list
		// instead of querying again.
		if (parentView == null) {
			parentView = inflater.inflate(R.layout.fragment_home, container, false);
			initUI();
			// Starts the first count-then-page load for the default category.
			countGoods();
			initListener();
		}
		return parentView;
	}

	/**
	 * 获取服务端数据
	 */
	private void getData() {
		// Casts the host activity, so this fragment only works inside MainActivity.
		String schoolStr = ((MainActivity) getActivity()).schoolStr;
		BmobQuery<Goods> bmobQuery = new BmobQuery<>();
		bmobQuery.addWhereEqualTo("state", ConfigData.COMMON_STATE);
		bmobQuery.addWhereEqualTo("type", tagType);
		bmobQuery.addQueryKeys("objectId,title,smallImg,price");
		bmobQuery.addWhereEqualTo("school", schoolStr);
		bmobQuery.order("-createdAt");
		bmobQuery.setLimit(10);
		// Results are newest first, so goods created since the first load push older ones down,
		// and adding the count difference makes up for that. Example: 25 matches at first load, 2
		// pages loaded, now 27 matches gives skip = 27 - 25 + 20 = 22. That index holds the old
		// 21st item, the first one not yet shown.
		bmobQuery.setSkip(countLatter - countFront + limit * 10);
		bmobQuery.findObjects(getActivity(), new FindListener<Goods>() {
			@Override
			public void onSuccess(List<Goods> goodses) {
				// An empty page leaves limit unchanged, so the next load asks for the same offset
				// again; the tip text is only seen if tipsTv is still visible from countGoods.
				if (goodses.isEmpty()) {
					tipsTv.setText("没有商品信息");
				} else {
					tipsTv.setVisibility(View.GONE);
					limit++;
					adapter.addAll(goodses);
				}
			}

			@Override
			public void onError(int i, String s) {
				Toast.makeText(getActivity(), "错误" + s, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		goodsList = new ArrayList<>();
		homeList = new ArrayList<>();

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle("加载数据中");
		progressDialog.setCanceledOnTouchOutside(false);

		String[] homeType = getResources().getStringArray(R.array.goods_type);
		// The first category starts highlighted and the rest gray; the category click listener
		// later moves these colours by rewriting the background entry.
		HashMap<String, Object> map = new HashMap<>();
		map.put("background", R.color.page_viewer_margin_color);
		map.put("item", homeType[0]);
		homeList.add(map);
		// 去除第一个
		for (int i = 1; i < homeType.length; i++) {
			HashMap<String, Object> itemMap = new HashMap<>();
			itemMap.put("item", homeType[i]);
			itemMap.put("background", R.color.item_home_gray);
			homeList.add(itemMap);
		}
		homeLv = (ListView) parentView.findViewById(R.id.lv_home);
		homeLv.setVerticalScrollBarEnabled(false);
		tipsTv = (TextView) parentView.findViewById(R.id.tv_tips);
		goodsLv = (ListView) parentView.findViewById(R.id.lv_goods);
		swipeRefreshLayout = (SwipeRefreshLoadLayout) parentView.findViewById(R.id.home_swipe);
		homeAdapter = new QuickAdapter<HashMap<String, Object>>(getActivity(), R.layout.item_home_list, homeList) {

			@Override
			protected void convert(BaseAdapterHelper helper, HashMap<String, Object> item) {
				helper.setText(R.id.item_type, item.get("item").toString());
				// The background is stored as a boxed colour resource id, hence the int cast.
				helper.setBackgroundRes(R.id.item_type, (int) item.get("background"));
			}
		};

		homeLv.setAdapter(homeAdapter);
		homeLv.setSelection(0);
		homeLv.setOnItemClickListener(itemHomeClickListener);

		adapter = new QuickAdapter<Goods>(getActivity(), R.layout.item_order, goodsList) {

			@Override
			protected void convert(BaseAdapterHelper helper, Goods item) {
				helper.setImageUrl(R.id.item_img, item.getSmallImg());
				helper.setText(R.id.item_title, item.getTitle());
				helper.setText(R.id.item_price, item.getPrice());
			}
		};
		goodsLv.setAdapter(adapter);
		goodsLv.setOnItemClickListener(itemGoodsClickListener);
	}

	/**
	 * 控件监听事件
	 */
	private void initListener() {
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshContent();
			}
		});
		swipeRefreshLayout.setLoadMoreListener(new SwipeRefreshLoadLayout.LoadMoreListener() {
			@Override
			public void loadMore() {
				adapter.showIndeterminateProgress(true);
				loadMoreData();
			}
		});
	}

	/**
	 * 下拉刷新数据
	 */
	private void refreshContent() {
		loadData();
		// The spinner stops after a fixed second, whether or not the server calls have returned.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(false);
			}
		}, 1000);
	}

	/**
	 * 加载数据
	 */
	private void loadMoreData() {
		// Runs a fresh count before the next page, so the skip accounts for goods added meanwhile.
		countGoods();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setLoadMore(false);
				adapter.showIndeterminateProgress(false);
				// Scrolls to the row that is last when the delay ends; rows arriving later are
				// appended below it.
				goodsLv.setSelection(adapter.getCount() - 1);
			}
		}, 1000);
	}

	/**
	 * 主界面商品列表监听事件
	 */
	private AdapterView.OnItemClickListener itemGoodsClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Goods goods = (Goods) parent.getItemAtPosition(position);
			Intent intent = new Intent(getActivity(), GoodsActivity.class);
			intent.putExtra("objectId", goods.getObjectId());
			intent.putExtra("isSelf", 0);
			startActivity(intent);
			
		}
	};

	/**
	 * Resets all paging state and empties the list before counting, so the next getData uses skip
	 * 0 (count difference 0 plus zero pages).
	 */
	public void loadData() {
		countFront = 0;
		countLatter = 0;
		limit = 0;
		isFirst = true;
		adapter.clear();
		countGoods();
	}

	/**
	 * Uses the same three filters as getData, so the count and the paged set describe the same
	 * goods. getData is only started from here, after a successful count, because its skip depends
	 * on countLatter.
	 */
	private void countGoods() {
		BmobQuery<Goods> query = new BmobQuery<>();
		query.addWhereEqualTo("state", ConfigData.COMMON_STATE);
		query.addWhereEqualTo("type", tagType);
		query.addWhereEqualTo("school", ((MainActivity) getActivity()).schoolStr);
		query.count(getActivity(), Goods.class, new CountListener() {
			@Override
			public void onSuccess(int i) {
				if (isFirst) {
					countFront = i;
					tipsTv.setVisibility(View.VISIBLE);
					tipsTv.setText("正在加载中");
					isFirst = false;
				}
				countLatter = i;
				getData();
			}

			@Override
			public void onFailure(int i, String s) {
				Toast.makeText(getActivity(), "错误" + s, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 中间商品栏上方监听事件
	 */
	private AdapterView.OnItemClickListener itemHomeClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Tapping the already selected category does nothing. tagType is set before loadData
			// so the new queries use it.
			if (homePosition != position) {
				tagType = homeList.get(position).get("item").toString();
				loadData();
				homeList.get(homePosition).put("background", R.color.item_home_gray);
				homeList.get(position).put("background", R.color.page_viewer_margin_color);
				homePosition = position;
				homeAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 消息处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case GET_DATA:
					break;
				default:
					break;
			}
		}
	};

}
