/*
 * Builds the account settings page, where each tappable row opens its own screen. The law and
 * about rows share InstructionActivity and differ only in a type extra, and the change row asks
 * for confirmation before logging out. initUI binds every row to one listener that switches on the
 * view id. onStart refreshes the nickname from the current Bmob user each time the fragment
 * starts, so a nickname edited in ReviseNickActivity shows on return.
 */
package cn.rendador.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.rendador.activity.AdviceActivity;
import cn.rendador.activity.InstructionActivity;
import cn.rendador.activity.LoginActivity;
import cn.rendador.activity.R;
import cn.rendador.activity.ReviseAddressActivity;
import cn.rendador.activity.ReviseContactActivity;
import cn.rendador.activity.ReviseNickActivity;
import cn.rendador.activity.RevisePasswordActivity;
import cn.rendador.domain.User;
import cn.rendador.util.ConfigData;

public class UserFragment extends Fragment {

	private View parentView;
	private TextView lawTv;
	private TextView usTv;
	private TextView pswTv;
	private TextView nickTv;
	private TextView addressTv;
	private TextView contactTv;
	private TextView adviceTv;
	private TextView changeTv;
	private TextView nameTv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_user, container, false);
		initUI();
		return parentView;
	}

	private void initUI() {
		lawTv = (TextView) parentView.findViewById(R.id.tv_law);
		lawTv.setOnClickListener(listener);
		usTv = (TextView) parentView.findViewById(R.id.tv_us);
		usTv.setOnClickListener(listener);
		pswTv = (TextView) parentView.findViewById(R.id.tv_psw);
		pswTv.setOnClickListener(listener);
		nickTv = (TextView) parentView.findViewById(R.id.tv_nick);
		nickTv.setOnClickListener(listener);
		addressTv = (TextView) parentView.findViewById(R.id.tv_address);
		addressTv.setOnClickListener(listener);
		contactTv = (TextView) parentView.findViewById(R.id.tv_contact);
		contactTv.setOnClickListener(listener);
		adviceTv = (TextView) parentView.findViewById(R.id.tv_advice);
		adviceTv.setOnClickListener(listener);
		changeTv = (TextView) parentView.findViewById(R.id.tv_change);
		changeTv.setOnClickListener(listener);
		// The name row gets no listener; it only displays the nickname refreshed in onStart.
		nameTv = (TextView) parentView.findViewById(R.id.tv_name);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the eight rows given this listener in initUI reach the switch, and each of them
			// has a case, so no default is needed.
			switch (v.getId()) {
			case R.id.tv_law:
				// 进入使用条例、法律声明页面
				Intent intentLaw = new Intent(getActivity(),
						InstructionActivity.class);
				// The type extra, an INSTRUCTION_ code from ConfigData, is the only difference
				// from the tv_us case, which opens the same activity.
				intentLaw.putExtra("type", ConfigData.INSTRUCTION_LAW);
				startActivity(intentLaw);
				break;
			case R.id.tv_psw:
				// 进入修改密码页面
				Intent intentPsw = new Intent(getActivity(),
						RevisePasswordActivity.class);
				startActivity(intentPsw);
				break;
			case R.id.tv_address:
				// 进入修改地址页面
				Intent intentAddress = new Intent(getActivity(),
						ReviseAddressActivity.class);
				startActivity(intentAddress);
				break;
			case R.id.tv_nick:
				// 进入修改昵称页面
				Intent intentNick = new Intent(getActivity(),
						ReviseNickActivity.class);
				startActivity(intentNick);
				break;
			case R.id.tv_contact:
				// 进入修改联系方式页面
				Intent intentContact = new Intent(getActivity(),
						ReviseContactActivity.class);
				startActivity(intentContact);
				break;
			case R.id.tv_advice:
				// 进入反馈建议页面
				Intent intentAdvice = new Intent(getActivity(),
						AdviceActivity.class);
				startActivity(intentAdvice);
				break;
			case R.id.tv_us:
				// 进入关于我们页面
				Intent intentUs = new Intent(getActivity(),
						InstructionActivity.class);
				intentUs.putExtra("type", ConfigData.INSTRUCTION_US);
				startActivity(intentUs);
				break;
			case R.id.tv_change:
				// 进入登录界面
				AlertDialog.Builder dialog=new AlertDialog.Builder(getActivity());
				dialog.setTitle("温馨提示").setMessage("确认要执行切换帐号操作？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Logging out before starting LoginActivity means the login screen opens
						// with no current user. Finishing the host removes it, so pressing back
						// cannot return to this logged-out settings page.
						User.logOut(getActivity());
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(intent);
						getActivity().finish();
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
				
				break;
			}
		}

	};

	@Override
	public void onStart() {
		super.onStart();
		// Runs on each start, not only on creation, so the nickname follows edits made in the
		// revise screens; it expects a logged-in user.
		User user = BmobUser.getCurrentUser(getActivity(), User.class);
		nameTv.setText("昵称：" + user.getNick());
	}

}
