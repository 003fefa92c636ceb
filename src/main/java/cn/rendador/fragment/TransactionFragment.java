/*
 * Shows the seller's address, school and contact details for the goods held by the host
 * GoodsActivity, and dials the phone or short number when their rows are tapped. onCreateView
 * inflates the layout and looks up the views. The host must then call prepareData, which fills the
 * views and caches the two numbers that the click listener reads. Until prepareData has run, both
 * numbers are null and taps on those rows do nothing.
 */
package cn.rendador.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.rendador.activity.GoodsActivity;
import cn.rendador.activity.R;
import cn.rendador.domain.Goods;
import cn.rendador.implement.GoodsFragImpl;

public class TransactionFragment extends Fragment implements GoodsFragImpl {
	
	private View parentView;
	private TextView addressTv;
	private TextView phoneTv;
	private TextView emailTv;
	private TextView schoolTv;
	private TextView qqTv;
	private TextView shortPhoneTv;
	private Button reviseBt;
	
	/**
	 * Cached by prepareData for callPhone; null means the goods gave no number, which the row
	 * shows as a star.
	 */
	private String phone;
	
	private String shortPhone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_transaction, container,
				false);
		initUI();
		return parentView;
	}
	private void initUI() {
		addressTv=(TextView)parentView.findViewById(R.id.tv_address);
		phoneTv=(TextView)parentView.findViewById(R.id.tv_phone);
		shortPhoneTv=(TextView)parentView.findViewById(R.id.tv_phone_short);
		qqTv=(TextView)parentView.findViewById(R.id.tv_qq);
		emailTv=(TextView)parentView.findViewById(R.id.tv_email);
		schoolTv=(TextView)parentView.findViewById(R.id.tv_school);
		phoneTv.setOnClickListener(listener);
		shortPhoneTv.setOnClickListener(listener);
		reviseBt=(Button) parentView.findViewById(R.id.bt_revise);
		
	}
	@Override
	public void prepareData() {
		// Needs the host to be a GoodsActivity with its goods set, and needs the views found in
		// onCreateView, so this must run after the view is created.
		Goods goods = ((GoodsActivity) getActivity()).goods;

		addressTv.setText(goods.getAddress());
		schoolTv.setText(goods.getSchool());
		phone = goods.getPhone();
		// A missing value shows the label followed by a star instead of the text null; the same
		// rule repeats for each contact field below.
		if (phone != null) {
			phoneTv.setText("手机："+phone);
		} else {
			phoneTv.setText("手机：*");
		}
		shortPhone = goods.getShortPhone();
		if (shortPhone != null) {
			shortPhoneTv.setText("短号："+shortPhone);
		} else {
			shortPhoneTv.setText("短号：*");
		}
		String qq = goods.getQq();
		if (qq != null) {
			qqTv.setText("QQ："+qq);
		} else {
			qqTv.setText("QQ：*");
		}
		String email = goods.getEmail();
		if (email != null) {
			emailTv.setText("邮箱："+email);
		} else {
			emailTv.setText("邮箱：*");
		}
	}
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_phone:
				callPhone();
				break;
			case R.id.tv_phone_short:
				callShortPhone();
				break;
			default:
				break;
			}
		}
	};
	private void callPhone() {
		if (phone != null) {
			// ACTION_CALL starts the call directly rather than opening the dialer, and it needs
			// the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + phone));
			startActivity(intent);
		}
	}
	private void callShortPhone() {
		if (shortPhone != null) {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + shortPhone));
			startActivity(intent);
		}
	}
}
