/*
 * Shows the detail of one goods listing: on view creation it looks up the views and fetches the
 * Goods whose id the hosting GoodsActivity holds, including the linked user. On success the Goods
 * is stored on the activity, the views are filled, and then the activity's own prepareData is
 * called, so the activity's follow-up work waits for this fetch.
 */
package cn.rendador.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.GetListener;
import cn.rendador.activity.GoodsActivity;
import cn.rendador.activity.R;
import cn.rendador.domain.Goods;
import cn.rendador.implement.GoodsFragImpl;

import com.squareup.picasso.Picasso;

public class GoodsFragment extends Fragment implements GoodsFragImpl {

    private View parentView;

    private TextView idTv;

    private TextView titleTv;

    private ImageView imgIv;

    private TextView contentTv;

    private TextView nameTv;

    private TextView timeTv;

    private TextView stateTv;

    private TextView priceTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_goods,container,false);
        initUI();
        return parentView;
    }

    private void initUI() {
        idTv = (TextView) parentView.findViewById(R.id.tv_id);
        stateTv = (TextView) parentView.findViewById(R.id.tv_state);
        titleTv = (TextView) parentView.findViewById(R.id.tv_title);
        nameTv = (TextView) parentView.findViewById(R.id.tv_name);
        timeTv = (TextView) parentView.findViewById(R.id.tv_time);
        contentTv = (TextView) parentView.findViewById(R.id.tv_content);
        imgIv = (ImageView) parentView.findViewById(R.id.iv_img);
        priceTv = (TextView) parentView.findViewById(R.id.tv_price);
        prepareData();

    }

    /**
     * Runs from initUI on every view creation, so each recreated view makes a new request.
     */
    @Override
    public void prepareData() {
        GoodsActivity activity = (GoodsActivity) getActivity();
        String objectId = activity.objectId;
        BmobQuery<Goods> query = new BmobQuery<>();
        // Including user fetches the linked User object, so initDisplay can read the nick instead
        // of a bare reference.
        query.include("user");
        query.getObject(getActivity(), objectId, new GetListener<Goods>() {
            @Override
            public void onSuccess(Goods goods) {
                GoodsActivity activity = (GoodsActivity) getActivity();
                // Left before the answer came back: there is no screen to fill.
                if (activity == null) {
                    return;
                }
                // Stored on the activity first because initDisplay and the activity's prepareData
                // both read it from there.
                activity.goods = goods;
                initDisplay();
            }

            // On failure the error is shown while the screen is still there, and the activity's
            // prepareData is never reached.
            @Override
            public void onFailure(int code, String s) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void initDisplay() {
        GoodsActivity activity = (GoodsActivity) getActivity();
        Goods goods = activity.goods;
        idTv.setText("编号:"+goods.getObjectId());
        titleTv.setText(goods.getTitle());
        // Picasso loads the full image from its file URL in the background and sets it into the
        // view.
        Picasso.with(getActivity()).load(goods.getImg().getUrl()).into(imgIv);
        nameTv.setText(goods.getUser().getNick());
        // Shows the last update time, so a revised listing shows when it was revised.
        timeTv.setText(goods.getUpdatedAt());
        priceTv.setText("价格:"+goods.getPrice());

        contentTv.setText("    "+goods.getContent());

        // Called last, once the activity's goods is set and the views are filled.
        activity.prepareData();
    }
}
