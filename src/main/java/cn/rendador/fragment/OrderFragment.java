/*
 * Shows either the signed-in user's own goods or the goods they collected, in one shared list, and
 * isPut tracks which one. Each mode pages ten items at a time with its own counter; refreshPutData
 * and refreshCollectData reset that counter and clear the list. The main floating button toggles
 * three smaller ones. The edit button reloads emailVerified from the server and passes control
 * through the handler. There it checks the ban flag that onStart loaded via checkEnter, and only
 * then opens DealGoodsActivity or offers to resend the verification email. Tapping a row opens
 * GoodsActivity with a flag and request code that depend on the mode.
 */
package cn.rendador.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.EmailVerifyListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.rendador.activity.DealGoodsActivity;
import cn.rendador.activity.GoodsActivity;
import cn.rendador.activity.MainActivity;
import cn.rendador.activity.R;
import cn.rendador.adapter.allcanadapter.BaseAdapterHelper;
import cn.rendador.adapter.allcanadapter.QuickAdapter;
import cn.rendador.domain.Goods;
import cn.rendador.domain.User;
import cn.rendador.util.ConfigData;
import cn.rendador.view.SwipeRefreshLoadLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderFragment extends Fragment {
	private View parentView;
	private List<Goods> orderList;
	private ListView orderLv;
	private QuickAdapter adapter;
	private FloatingActionButton actionButton;
	private FloatingActionButton editFab;
	private FloatingActionButton findFab;
	private FloatingActionButton starFab;
	private SwipeRefreshLoadLayout swipeRefreshLayout;
	private User user;
	private TextView tipsTv;
	private final int CHECK_EMAIL = 10;
	/**
	 * True while the list shows the user's posts and false for collections; it selects the query
	 * used for refresh, load-more and item taps.
	 */
	private boolean isPut = true;
	// 查询限制
	private int putLimit = 0, collectLimit = 0;
	/**
	 * Public, and replaced whenever the floating menu switches modes before being pushed to
	 * MainActivity.
	 */
	public String title = "我的发布";

	/**
	 * Each flag makes the loading tip appear only on the first request after a reset of its mode.
	 */
	private boolean isFirstPut = true, isFirstCollect = true;

	// 判断是否点击
	private int fabMark = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Unlike HomeFragment, the view is inflated anew each time. The current user is fetched
		// before initUI because the first query filters on it.
		parentView = inflater.inflate(R.layout.fragment_order, container, false);
		user = BmobUser.getCurrentUser(getActivity(), User.class);
		initUI();
		initListener();
		return parentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads the ban flag each time the fragment starts, so checkPut sees the server value
		// rather than whatever the cached user held.
		checkEnter();
	}

	/**
	 * 服务端获取我的发布数据
	 */
	private void getPutData() {
		if (isFirstPut) {
			tipsTv.setText("正在加载中");
			tipsTv.setVisibility(View.VISIBLE);
			isFirstPut = false;
		}
		BmobQuery<Goods> query = new BmobQuery<>();
		query.addWhereEqualTo("user", user);
		query.addQueryKeys("objectId,title,smallImg,price");
		query.order("-updatedAt");
		query.setLimit(10);
		// putLimit only grows after a non-empty page, so an empty result leaves the offset
		// unchanged for the next pull-up.
		query.setSkip(putLimit * 10);
		query.findObjects(getActivity(), new FindListener<Goods>() {
			@Override
			public void onSuccess(List<Goods> goodses) {
				if (!goodses.isEmpty()) {
					adapter.addAll(goodses);
					putLimit++;
					tipsTv.setVisibility(View.GONE);
				} else {
					tipsTv.setText("亲，赶紧点+");
				}
			}

			@Override
			public void onError(int i, String s) {
				Snackbar.make(parentView, "错误" + s, Snackbar.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 服务端获取我的收藏数据
	 */
	private void getCollectData() {
		if (isFirstCollect) {
			tipsTv.setText("正在加载中");
			tipsTv.setVisibility(View.VISIBLE);
			isFirstCollect = false;
		}
		BmobQuery<Goods> query = new BmobQuery<>();
		String collector = user.getObjectId();
		// Matches goods whose collector array contains the current user's objectId; no order is
		// set, unlike the posts query.
		query.addWhereContainsAll("collector", Arrays.asList(new String[]{collector}));
		query.addQueryKeys("objectId,title,smallImg,price");
		query.setLimit(10);
		query.setSkip(collectLimit * 10);
		query.findObjects(getActivity(), new FindListener<Goods>() {
			@Override
			public void onSuccess(List<Goods> goodses) {
				if (!goodses.isEmpty()) {
					adapter.addAll(goodses);
					collectLimit++;
					tipsTv.setVisibility(View.GONE);
				} else {
					tipsTv.setText("亲，赶紧点+");
				}
			}

			@Override
			public void onError(int i, String s) {
				Snackbar.make(parentView, "错误" + s, Snackbar.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		orderList = new ArrayList<>();
		orderLv = (ListView) parentView.findViewById(R.id.lv_order);
		actionButton = (FloatingActionButton) parentView.findViewById(R.id.fab);
		actionButton.setOnClickListener(listener);
		editFab = (FloatingActionButton) parentView.findViewById(R.id.fab_edit);
		editFab.setOnClickListener(listener);
		starFab = (FloatingActionButton) parentView.findViewById(R.id.fab_star);
		starFab.setOnClickListener(listener);
		findFab = (FloatingActionButton) parentView.findViewById(R.id.fab_find);
		findFab.setOnClickListener(listener);
		tipsTv = (TextView) parentView.findViewById(R.id.tv_tips);
		swipeRefreshLayout = (SwipeRefreshLoadLayout) parentView.findViewById(R.id.order_swipe);
		adapter = new QuickAdapter<Goods>(getActivity(), R.layout.item_order, orderList) {
			@Override
			protected void convert(BaseAdapterHelper helper, Goods item) {
				helper.setImageUrl(R.id.item_img, item.getSmallImg());
				helper.setText(R.id.item_title, item.getTitle());
				helper.setText(R.id.item_price, item.getPrice());
			}
		};
		orderLv.setAdapter(adapter);
		// The first page loaded is always the posts page.
		getPutData();
		orderLv.setOnItemClickListener(itemClickListener);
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
		// The reload starts only after a one-second delay, and the spinner then stops at once
		// without waiting for the response.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isPut) {
					refreshPutData();
				} else {
					refreshCollectData();
				}
				swipeRefreshLayout.setRefreshing(false);
			}
		}, 1000);
	}

	/**
	 * 上拉加载数据
	 */
	private void loadMoreData() {
		// The next page is requested after one second, and the progress row is hidden right away,
		// before the response appends rows.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isPut) {
					getPutData();
				} else {
					getCollectData();
				}
				swipeRefreshLayout.setLoadMore(false);
				adapter.showIndeterminateProgress(false);
			}
		}, 1000);
	}

	/**
	 * 显示右下角fab
	 */
	private void btVisible() {
		editFab.setVisibility(View.VISIBLE);
		findFab.setVisibility(View.VISIBLE);
		starFab.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏右下角fab
	 */
	private void btGone() {
		editFab.setVisibility(View.GONE);
		findFab.setVisibility(View.GONE);
		starFab.setVisibility(View.GONE);
		// Hiding the menu also restores the add icon and resets fabMark, so the next tap on the
		// main button opens the menu again.
		actionButton.setImageResource(R.drawable.add);
		fabMark = 0;
	}

	
	/**
	 * Switches to posts mode and reloads from page 0; the shared adapter is cleared so that
	 * collection rows don't mix in.
	 */
	public void refreshPutData() {
		isFirstPut = true;
		isPut = true;
		putLimit = 0;
		adapter.clear();
		getPutData();
	}
	
	/**
	 * Switches to collection mode and reloads from page 0, clearing the posts rows from the shared
	 * adapter.
	 */
	public void refreshCollectData() {
		isFirstCollect = true;
		isPut = false;
		collectLimit = 0;
		adapter.clear();
		getCollectData();
	}

	/**
	 * 右下角fab监听事件
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.fab_find:
					// Only reloads when the mode actually changes; otherwise it just closes the
					// menu.
					if (!isPut) {
						refreshPutData();
						title = "我的发布";
						((MainActivity) getActivity()).setTitleFront(title);
					}
					btGone();
					break;
				case R.id.fab_star:
					if (isPut) {
						refreshCollectData();
						title = "我的收藏";
						((MainActivity) getActivity()).setTitleFront(title);
					}
					btGone();
					break;
				case R.id.fab_edit:
					// Fetches only emailVerified for this user, copies it onto the cached user and
					// hands off to the handler's CHECK_EMAIL case. A failed query does nothing.
					// The success path reads the first result, so it relies on the objectId
					// matching a user.
					BmobQuery<User> bmobQuery = new BmobQuery<>();
					bmobQuery.addQueryKeys("emailVerified");
					bmobQuery.addWhereEqualTo("objectId", user.getObjectId());
					bmobQuery.findObjects(getActivity(), new FindListener<User>() { // 查询用户的邮箱验证状态
						@Override
						public void onSuccess(List<User> object) {
							user.setEmailVerified(object.get(0).getEmailVerified());
							handler.sendEmptyMessage(CHECK_EMAIL);
						}

						@Override
						public void onError(int code, String msg) {
						}
					});
					btGone();
					break;
				case R.id.fab:
					// With fabMark 0 and the buttons hidden, it animates them in, shows the close
					// icon and sets fabMark to 1. With fabMark 1 and the buttons visible, it hides
					// them via btGone.
					if (fabMark == 1) {
						if (starFab.getVisibility() == View.VISIBLE) {
							btGone();
						}
					} else if (fabMark == 0) {
						if (starFab.getVisibility() == View.GONE) {
							Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.order_alpha);
							editFab.startAnimation(anim);
							starFab.startAnimation(anim);
							findFab.startAnimation(anim);
							actionButton.setImageResource(R.drawable.ic_menu_close_clear_cancel);
							btVisible();
							fabMark++;
						}
					}
					break;
				default:
					break;
			}

		}
	};


	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Goods goods = (Goods) parent.getItemAtPosition(position);
			Intent intent = new Intent(getActivity(), GoodsActivity.class);
			intent.putExtra("objectId", goods.getObjectId());
			// The isSelf flag and the request code differ by mode, so the returned result can be
			// told apart as coming from an own post or a collected item.
			if (isPut) {
				intent.putExtra("isSelf", ConfigData.isRevise);
				startActivityForResult(intent, ConfigData.DEL_PUT_REQUEST);
			} else {
				intent.putExtra("isSelf", ConfigData.isCollect);
				startActivityForResult(intent, ConfigData.DEL_COLLECTOR_REQUEST);
			}

		}
	};

	/**
	 * 验证用户是否验证邮箱成功，成功后可以进行物品刊登
	 */
	private void createEmailDialog() {
		// Verified users go straight to DealGoodsActivity; others are offered a new verification
		// email, sent to the address stored on the cached user.
		if (user.getEmailVerified()) {
			Intent intent = new Intent(getActivity(), DealGoodsActivity.class);
			startActivityForResult(intent, 0);
		} else {
			new AlertDialog.Builder(getActivity())
					.setTitle("温馨提醒")
					.setMessage("    您尚未完成邮箱验证，请点击确定重发并到相应邮箱完成验证，否则无法发布商品信息")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final String email = user.getEmail();
							BmobUser.requestEmailVerify(getActivity(), email, new EmailVerifyListener() {
								@Override
								public void onSuccess() {
									Snackbar.make(parentView, "请求验证邮件成功，请到" + email + "邮箱中进行激活。", Snackbar.LENGTH_SHORT).show();
								}

								@Override
								public void onFailure(int code, String e) {
									Snackbar.make(parentView, "请求验证邮件失败:" + e, Snackbar.LENGTH_SHORT).show();
								}
							});
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.show();
		}
	}

	/**
	 * 检查用户是否处于被封禁的状态
	 */
	private void checkEnter() {
		BmobQuery<User> bmobQuery = new BmobQuery<>();
		bmobQuery.addQueryKeys("enter");
		// Only the enter field is fetched. On failure the cached value stays, so checkPut uses
		// whatever the user object held before.
		bmobQuery.getObject(getActivity(), user.getObjectId(), new GetListener<User>() {

			@Override
			public void onSuccess(User object) {
				user.setEnter(object.getEnter());
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});

	}

	/**
	 * 检查用户是否能够进行物品刊登
	 */
	private boolean checkPut() {
		// Returns the cached enter flag; when it is false, a long Snackbar also explains the ban.
		boolean isPermission = false;
		if (user.getEnter()) {
			isPermission = true;
		} else {
			Snackbar.make(parentView, "你已经被管理员禁止发布,请到意见提出申请恢复", Snackbar.LENGTH_LONG).show();
		}
		return isPermission;

	}

	/**
	 * 消息处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// The ban check runs before the email check, so a banned user never sees the email
				// dialog.
				case CHECK_EMAIL:
					// 检查是否能进行物品刊登
					if (checkPut()) {
						createEmailDialog();
					}
					break;
				default:
					break;
			}
		}
	};

}
