/*
 * Form for entering or editing a goods listing: a title, a description, an image, and a type
 * picked from the goods_type string array. The hosting DealGoodsActivity supplies the image
 * through setImg and shows the image chooser. When its isupLoadOrRevise flag is false, it also
 * provides an existing goods object that getReviseData copies into the form. checkGoods validates
 * the form, and getGoods packs the text fields and the type into a new Goods. Validation depends
 * on two fields: type, which the spinner sets, and image_change_mark, which setImg sets.
 */
package cn.rendador.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.rendador.activity.DealGoodsActivity;
import cn.rendador.activity.R;
import cn.rendador.domain.Goods;

import com.squareup.picasso.Picasso;

/**
 * 项目名称：校易区
 */
public class DealGoodsFragment extends Fragment
{
    private View parentView;
    private Spinner sp;
    private Button imgBt;
    private ImageView imgView;
    private AppCompatEditText titleEdit, textEdit;
    /**
     * Null until the spinner reports a selection or revise data sets it. checkGoods rejects null.
     */
    private String type = null;
    /**
     * Set only by setImg. Loading an image in revise mode leaves it false.
     */
    private boolean image_change_mark = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        parentView = inflater.inflate(R.layout.fragment_deal_goods, container, false);
        // Must run before getReviseData, which writes into the views and the spinner found here.
        initUI();

        // 如果该界面是拿来修改数据的，则显示数据。
        getReviseData();

        return parentView;
    }

    /**
     * 初始化UI
     */
    private void initUI()
    {
        // 交易类型下拉框
        sp = (Spinner) parentView.findViewById(R.id.sp);
        // 图片
        imgView = (ImageView) parentView.findViewById(R.id.iv_img);
        imgBt = (Button) parentView.findViewById(R.id.bt_img);
        imgBt.setOnClickListener(listener);
        // 标题、简介
        titleEdit = (AppCompatEditText) parentView.findViewById(R.id.edit_title);
        textEdit = (AppCompatEditText) parentView.findViewById(R.id.edit_text);

        String[] stringArray = getResources().getStringArray(R.array.goods_type);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, stringArray);
        sp.setAdapter(adapter);
        // A Spinner normally reports its initial position 0 once it is laid out, so type can be
        // filled in without a user choice.
        sp.setOnItemSelectedListener(itemSelectedListener);
    }

    /**
     * 设置图片
     */
    public void setImg(Bitmap photo)
    {
        image_change_mark = true;
        imgView.setImageBitmap(photo);
    }

    /**
     * 检查数据是否为空
     */
    public boolean checkGoods()
    {
        // Checks run in the order title, image, description, type, and only the first failure is
        // shown. For example, an empty title with no image shows only the title message.
        boolean result = false;
        String title = titleEdit.getText().toString().trim();
        String text = textEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title))
        {
            Snackbar.make(parentView, "标题不能为空", Snackbar.LENGTH_SHORT).show();
        }
        else if (!image_change_mark)
        {
            Snackbar.make(parentView, "请上传图片", Snackbar.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(text))
        {
            Snackbar.make(parentView, "简介不能为空", Snackbar.LENGTH_SHORT).show();
        }
        else if (type == null)
        {
            Snackbar.make(parentView, "请选择分类", Snackbar.LENGTH_SHORT).show();
        }
        else
        {
            result = true;
        }
        return result;
    }

    /**
     * Builds a Goods from the trimmed texts and the type only. No image is set and nothing is
     * validated here.
     */
    public Goods getGoods()
    {
        Goods goods = new Goods();
        goods.setTitle(titleEdit.getText().toString().trim());
        goods.setContent(textEdit.getText().toString().trim());
        goods.setType(type);
        return goods;
    }

    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // Stores the trimmed label shown in the row, taken from the row's item_text view.
            TextView tv = (TextView) view.findViewById(R.id.item_text);
            type = tv.getText().toString().trim();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
        }
    };

    private View.OnClickListener listener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Only bt_img is handled; it asks the host activity to show the image chooser.
            switch (v.getId())
            {
                case R.id.bt_img:
                    ((DealGoodsActivity) getActivity()).chooseDialog();
                    break;
            }
        }
    };

    /**
     * 本界面除了用于上传商品，还用于修改数据，该函数就是用于获取需要修改的数据
     */
    private void getReviseData()
    {
        DealGoodsActivity activity = (DealGoodsActivity) getActivity();
        // False means revise mode; in upload mode the form is left empty.
        if (!activity.isupLoadOrRevise)
        {
            Goods goods = activity.goods;
            if (goods != null)
            {
                titleEdit.setText(goods.getTitle());
                // Loads the existing image asynchronously. The pick button is hidden in the next
                // step, so the image cannot be replaced from this screen.
                Picasso.with(activity).load(goods.getImg().getFileUrl(activity)).into(imgView);
                imgBt.setVisibility(View.GONE);
                textEdit.setText(goods.getContent());

                String[] stringArray = getResources().getStringArray(R.array.goods_type);
                // Finds the spinner index by matching the trimmed array entries against the stored
                // type. If nothing matches, num stays 0 and the first entry is selected; the
                // selection listener may then overwrite type with that entry's label.
                type = goods.getType();
                // 定位读取出来的数据在array.xml中是哪个，并设置下拉框。
                int num = 0;
                for (int i = 0; i < stringArray.length; i++)
                {
                    if (stringArray[i].trim().equals(type))
                    {
                        num = i;
                        break;
                    }
                }
                sp.setSelection(num);
            }
        }
    }
}
