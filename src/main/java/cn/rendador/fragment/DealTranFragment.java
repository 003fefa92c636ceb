/*
 * Collects the trade details of a goods listing (school, meeting address, price and contact
 * fields) and either publishes a new listing or updates one held by the hosting DealGoodsActivity.
 * On view creation it reads the current user, looks up the views, attaches listeners and, in
 * revise mode, fills the fields from the activity's goods. Publishing is a callback chain: server
 * time arrives through the handler, the user's listing count up to that time is compared with
 * their quota, the form is checked, the image and then a thumbnail are uploaded, and the Goods
 * record is saved. Revising skips that chain and updates by the stored object id, and both paths
 * end in a dialog that finishes the activity.
 */
package cn.rendador.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.rendador.activity.DealGoodsActivity;
import cn.rendador.activity.R;
import cn.rendador.activity.SchoolActivity;
import cn.rendador.domain.Goods;
import cn.rendador.domain.User;
import cn.rendador.util.ConfigData;
import cn.rendador.util.FormatUtil;
import cn.rendador.util.Utils;

import com.bmob.BmobProFile;
import com.bmob.btp.callback.ThumbnailListener;
import com.bmob.btp.callback.UploadListener;

import java.util.Date;

public class DealTranFragment extends Fragment {

    private View parentView;

    private AppCompatEditText priceEdit;

    private AppCompatEditText addressEdit;

    private AppCompatEditText phoneEdit;

    private AppCompatEditText phoneShortEdit;

    private AppCompatEditText qqEdit;

    private AppCompatEditText emailEdit;

    private TextInputLayout phoneTi;

    private TextInputLayout emailTi;

    private Button schoolBt;

    private Button putGoodsBt;

    /**
     * Current user, read once in onCreateView; it supplies the default school, the per-user quota
     * in checkSaleNum and the owner filter of that count.
     */
    private User user;

    /**
     * Created anew on each uploadImg call and dismissed by whichever step of the publish chain
     * ends it.
     */
    private ProgressDialog progressDialog;

    private Button testBt;

    /**
     * Object id of the listing being revised, set only by getReviseData; while it is null
     * reviseGoods does nothing.
     */
    private String objectIdRevise;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_deal_tran,container,false);
        user = BmobUser.getCurrentUser(getActivity(),User.class);
        // initUI must run before initListener and getReviseData, which both use the views it looks
        // up; getReviseData runs last so a revised listing's school replaces the user's default
        // school.
        initUI();
        initListener();
        getReviseData();
        return parentView;
    }

    private void initUI() {
        phoneTi = (TextInputLayout) parentView.findViewById(R.id.ti_phone);
        emailTi = (TextInputLayout) parentView.findViewById(R.id.ti_email);
        addressEdit = (AppCompatEditText) parentView.findViewById(R.id.edit_address);
        phoneEdit = (AppCompatEditText) parentView.findViewById(R.id.edit_phone);
        phoneShortEdit = (AppCompatEditText) parentView.findViewById(R.id.edit_phone_short);
        qqEdit = (AppCompatEditText) parentView.findViewById(R.id.edit_qq);
        emailEdit = (AppCompatEditText) parentView.findViewById(R.id.edit_email);
        priceEdit = (AppCompatEditText) parentView.findViewById(R.id.edit_price);
        schoolBt = (Button) parentView.findViewById(R.id.bt_school);
        putGoodsBt = (Button) parentView.findViewById(R.id.bt_put_goods);
        schoolBt.setOnClickListener(listener);
        // Defaults the school button to the user's own school; in revise mode getReviseData
        // overwrites it with the listing's school.
        schoolBt.setText(user.getSchool().trim());
        putGoodsBt.setOnClickListener(listener);
        testBt = (Button) parentView.findViewById(R.id.bt_test);
        testBt.setOnClickListener(listener);


    }

    private void initListener() {
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Runs on every change, so the error marker follows the current text; it only
                // marks the field, since checkGoods tests the contact fields for emptiness and not
                // for format.
                if(!FormatUtil.isEmail(charSequence.toString())){
                    emailTi.setErrorEnabled(true);
                    emailEdit.setError("请检查格式");
                }else {
                    emailTi.setErrorEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Unlike the email check, the phone text is trimmed before validation, so
                // surrounding spaces do not trigger the error.
                if (!FormatUtil.isPhone(charSequence.toString().trim())){
                    phoneTi.setErrorEnabled(true);
                    phoneEdit.setError("请检查格式");
                }else {
                    phoneTi.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    /**
     * Lets the caller set the school button text, such as a school picked in SchoolActivity;
     * checkGoods and both save paths read the school back from this button's text.
     */
    public void setSchoolStr(String chooseStr) {
        schoolBt.setText(chooseStr);
    }

    /**
     * One listener shared by the school, publish and test buttons, dispatched by view id.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.bt_school:
                    Intent intent = new Intent(getActivity(), SchoolActivity.class);
                    startActivityForResult(intent,101);
                    break;
                case R.id.bt_put_goods:
                    hideKeyboard();
                    DealGoodsActivity activity = (DealGoodsActivity) getActivity();
                    // A false isupLoadOrRevise flag means revise mode and goes straight to the
                    // update; true starts publishing by fetching server time, whose answer arrives
                    // in handler.
                    if (!activity.isupLoadOrRevise){//重新发布
                        reviseGoods();
                    }else {//第一次上传
                        Utils.getTime(getActivity(),handler);
                    }
                    break;
                case R.id.bt_test:
                    // Starts the same publish chain as a first upload, whatever the mode.
                    Utils.getTime(getActivity(),handler);
                    break;
            }

        }
    };

    /**
     * Receives the server time from Utils.getTime. Only ConfigData.GET_TIME is handled, and msg.obj
     * must then be a Date.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case ConfigData.GET_TIME:
                    Date date = (Date) msg.obj;
                    // The server time becomes the upper bound of the createdAt filter in the quota
                    // count.
                    checkSaleNum(date);
                    break;
            }
        }
    };

    /*
      * 检查商品是否符合发布条件
    * */
    private boolean checkGoods() {
        DealGoodsActivity activity = (DealGoodsActivity) getActivity();
        // The activity validates its own fields first; when it fails, this method returns without
        // showing a message of its own.
        if (!activity.checkGoods()){
            return false;
        }
        // The button still showing its unpicked label means no school was chosen.
        if (schoolBt.getText().toString().trim().equals("选择学校")){
            Snackbar.make(parentView,"请选择学校",Snackbar.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(addressEdit.getText().toString().trim())){
            Snackbar.make(parentView,"请填写交易地址",Snackbar.LENGTH_SHORT).show();
            return false;
        }

        // Any one of the four contact fields is enough. These are not trimmed, so a field of only
        // spaces passes here, yet uploadGoods trims before its own empty checks and then leaves
        // that field unset.
        if (TextUtils.isEmpty(phoneEdit.getText().toString())&&
                TextUtils.isEmpty(phoneShortEdit.getText().toString())
                &&TextUtils.isEmpty(qqEdit.getText().toString())
                &&TextUtils.isEmpty(emailEdit.getText().toString())){
            Snackbar.make(parentView,"请填写联系方式",Snackbar.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /*
   * 上传图片
   * */
    private void uploadImg() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("正在发布中，请稍等");
        progressDialog.show();
        // Taps outside do not close it, so it stays up until the chain dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        final BmobProFile bp = BmobProFile.getInstance(getActivity());
        DealGoodsActivity activity = (DealGoodsActivity) getActivity();
        // The activity supplies the local image path; the full image is uploaded first.
        String path = activity.getPicturePath();
        // Publishing is a chain: original image, then thumbnail, then the Goods save. The progress
        // dialog is dismissed only by an upload or thumbnail error or by the save result.
        bp.upload(path, new UploadListener() {

            @Override
            public void onSuccess(String fileName, String url, BmobFile bmobFile) {
                // Passes the stored file name and BmobFile on, so the thumbnail is made from the
                // uploaded file and the saved Goods can reference both.
                uploadSmallImg(fileName,bmobFile);
            }

            @Override
            public void onProgress(int ratio) {

            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(),""+errorMsg,Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 上传压缩图片
     * @param fileName
     * @param bmobFile
     */
    private void uploadSmallImg(final String fileName, final BmobFile bmobFile) {
        final BmobProFile bp = BmobProFile.getInstance(getActivity());
        bp.submitThumnailTask(fileName, 1, new ThumbnailListener() {
            @Override
            public void onSuccess(String thumbnailName, String thumbnailUrl) {
                // The signed URL, not the raw thumbnailUrl, is what gets stored as the listing's
                // small image.
                String url = bp.signURL(thumbnailName, thumbnailUrl, "YOUR_BMOB_ACCESS_KEY", 0L, null);
                uploadGoods(bmobFile,fileName,url,thumbnailName);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(),""+errorMsg,Toast.LENGTH_LONG).show();
            }
        });
    }

    /*
    * 价格栏的内容，发布和修改时都这样保存
    * */
    private String priceText() {
        // An empty price is saved as the negotiate-privately label, anything else gets the yuan
        // unit appended; for example " 35 " becomes "35元".
        String priceStr = priceEdit.getText().toString().trim();
        if (TextUtils.isEmpty(priceStr)){
            return "私聊";
        }else {
            return priceStr+"元";
        }
    }

    /*
    * 发布商品
    * */
    private void uploadGoods(BmobFile bmobFile, String imgName, String url, final String smallImgName) {
        DealGoodsActivity activity = (DealGoodsActivity) getActivity();
        // The activity's Goods already carries the fields the activity owns; this adds the image
        // references and the trade fields from this form.
        Goods goods = activity.getGoods();
        goods.setImg(bmobFile);
        goods.setImgName(imgName);
        goods.setSmallImgName(smallImgName);
        goods.setSmallImg(url);
        goods.setPrice(priceText());
        goods.setSchool(schoolBt.getText().toString().trim());
        goods.setAddress(addressEdit.getText().toString().trim());
        String phone = phoneEdit.getText().toString().trim();
        String shortPhone = phoneShortEdit.getText().toString().trim();
        String qq = qqEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        // Blank contact fields are not set, so only filled ones are written to the new record.
        if (!TextUtils.isEmpty(phone)){
            goods.setPhone(phone);
        }

        if (!TextUtils.isEmpty(shortPhone)){
            goods.setShortPhone(shortPhone);
        }

        if (!TextUtils.isEmpty(qq)){
            goods.setQq(qq);
        }

        if (!TextUtils.isEmpty(email)){
            goods.setEmail(email);
        }

        // Links the listing to its owner, which is the field checkSaleNum counts on.
        goods.setUser(user);
        goods.save(getActivity(), new SaveListener() {
            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                Snackbar.make(parentView,"发布成功",Snackbar.LENGTH_SHORT).show();
                // Success hands control to the dialog, which sets the result and finishes the
                // activity.
                createSuccessDlg();
            }

            @Override
            public void onFailure(int code, String msg) {
                progressDialog.dismiss();
                Snackbar.make(parentView,"失败了",Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /*
    * 隐藏软键盘
    * */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard unless the window's soft input mode is exactly
        // SOFT_INPUT_STATE_HIDDEN, and only when a view has focus, since its window token is
        // required.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            // 如果软键盘已经显示，则隐藏
            if (getActivity().getCurrentFocus()!=null){
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }


    /*
   * 检查发布次数
   * */
    private void checkSaleNum(Date serviceTime) {
        // Counts this user's listings created at or before the server time and compares the count
        // with the user's quota.
        BmobQuery<Goods> query = new BmobQuery<>();
        query.addWhereLessThanOrEqualTo("createdAt",new BmobDate(serviceTime));
        query.addWhereEqualTo("user",user);
        query.count(getActivity(), Goods.class, new CountListener() {
            @Override
            public void onSuccess(int count) {
                // With a quota of 20, a count of 19 goes on to publish, while 20 or more blocks
                // and shows the failure dialog.
                if (count<user.getSaleNum()){
                    // The form is checked only after the count returns, so form errors appear
                    // after that round trip.
                    if (checkGoods()){
                        uploadImg();
                    }
                }else {
                    Snackbar.make(parentView,"超出可发布次数20次，无法发布",Snackbar.LENGTH_SHORT).show();
                    createFailDlg();
                }
            }

            @Override
            public void onFailure(int code, String s) {
                // No progress dialog exists yet at this point, so showing the message is all that
                // is needed.
                Snackbar.make(parentView,s,Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /*
    * 获取修改时的数据
    * */
    private void getReviseData() {
        DealGoodsActivity activity = (DealGoodsActivity) getActivity();
        // Same flag test as the publish button: false means an existing listing is being edited.
        if (!activity.isupLoadOrRevise){//修改
            Goods goods = activity.goods;
            // Without goods only the button label changes, objectIdRevise stays null, and
            // reviseGoods will then do nothing.
            if (goods!=null){
                objectIdRevise = goods.getObjectId();
                schoolBt.setText(goods.getSchool());
                addressEdit.setText(goods.getAddress());
                priceEdit.setText(goods.getPrice());
                // Phone and email are guarded against null, while short phone and QQ are set
                // directly; setText(null) leaves those fields empty.
                if (goods.getPhone()!=null){
                    phoneEdit.setText(goods.getPhone());
                }

                phoneShortEdit.setText(goods.getShortPhone());
                qqEdit.setText(goods.getQq());
                if (goods.getEmail()!=null){
                    emailEdit.setText(goods.getEmail());
                }



            }
            // Relabels the publish button for revise mode.
            putGoodsBt.setText("重新发布商品");
        }

    }

    /*
    * 更新修改过的商品内容
    * */
    private void reviseGoods() {
        // Does nothing when no goods id was loaded in getReviseData. School, address, price and
        // contact fields are written here. Quota and checkGoods are not applied on this path.
        if (objectIdRevise!=null){
            DealGoodsActivity activity = (DealGoodsActivity) getActivity();
            // Takes the activity's Goods, so field edits made in the activity are included; no
            // image is uploaded on this path.
            Goods goods = activity.getGoods();
            goods.setPrice(priceText());
            goods.setSchool(schoolBt.getText().toString().trim());
            goods.setAddress(addressEdit.getText().toString().trim());
            String phone = phoneEdit.getText().toString().trim();
            String shortPhone = phoneShortEdit.getText().toString().trim();
            String qq = qqEdit.getText().toString().trim();
            String email = emailEdit.getText().toString().trim();
            // As when publishing, blank contact fields are not set, so clearing a field does not
            // remove the stored value.
            if (!TextUtils.isEmpty(phone)){
                goods.setPhone(phone);
            }

            if (!TextUtils.isEmpty(shortPhone)){
                goods.setShortPhone(shortPhone);
            }

            if (!TextUtils.isEmpty(qq)){
                goods.setQq(qq);
            }

            if (!TextUtils.isEmpty(email)){
                goods.setEmail(email);
            }


            // Updates the record with the id saved in getReviseData; no progress dialog is shown
            // during this request.
            goods.update(getActivity(), objectIdRevise, new UpdateListener() {
                @Override
                public void onSuccess() {
                    Toast.makeText(getActivity(),"更新成功：",Toast.LENGTH_LONG).show();
                    createSuccessDlg();
                }

                @Override
                public void onFailure(int code, String msg) {
                    Toast.makeText(getActivity(),"更新失败："+msg,Toast.LENGTH_LONG).show();

                }
            });
        }
    }

    /**
     *提交成功
     * */
    private void createSuccessDlg() {
        new AlertDialog.Builder(getActivity())
                .setTitle("温馨提示")
                .setMessage("成功完成操作，确定退出")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        // Sets the result code ConfigData.PUT_RESPONCE before finishing so the
                        // launching screen can react; both publish and revise success come here.
                        getActivity().setResult(ConfigData.PUT_RESPONCE);
                        getActivity().finish();
                    }
                })
                .show();
    }

    /**
     *发布失败
     * */
    private void createFailDlg() {
        // Shown when the quota count is reached; closing it only dismisses, and the activity stays
        // open.
        new AlertDialog.Builder(getActivity())
                .setTitle("发布失败提醒")
                .setMessage("每个人发布商品最多20次，你已经超出可发布次数20次，可选择删除之前发布的商品来减少次数")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();

                    }
                })
                .show();

    }
}
