/*
 * A bottom dialog that shows a single list holding either product attributes or gift names, chosen
 * by type when initView runs. Type 0 passes the attribute list straight to a ProductHeaderAdapter.
 * Type 1 reduces each gift to its name for a ProductHeaderGiftAdapter. Any other value leaves the
 * list without an adapter. The close button dismisses the dialog.
 */
package com.gl.phone.app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.gl.phone.app.R;
import com.gl.phone.app.adapter.ProductHeaderAdapter;
import com.gl.phone.app.adapter.ProductHeaderGiftAdapter;
import com.gl.phone.app.bean.BeanProductInfo;
import com.my.base.view.MyBottomDialog;
import com.my.base.view.MyFullListView;

import java.util.ArrayList;
import java.util.List;

public class DgParameters extends MyBottomDialog implements View.OnClickListener  {


    private List<BeanProductInfo.Data.AttributeVO.AppAttributes> attributesList =  new ArrayList<>();
    private List<BeanProductInfo.Data.GiftVO.Gift> giftList =  new ArrayList<>();
    /**
     * 0 selects attributes and 1 selects gifts. It is read only in initView, so it must be set
     * before that runs.
     */
    private int type = 0;
    private MyFullListView flv;
    private ImageView ivClose;
    private OkListener listener;
    private Context context;

    public DgParameters(Context context) {
        super(context);
        this.context = context;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<BeanProductInfo.Data.AttributeVO.AppAttributes> getAttributesList() {
        return attributesList;
    }

    public void setAttributesList(List<BeanProductInfo.Data.AttributeVO.AppAttributes> attributesList) {
        this.attributesList = attributesList;
    }

    public List<BeanProductInfo.Data.GiftVO.Gift> getGiftList() {
        return giftList;
    }

    public void setGiftList(List<BeanProductInfo.Data.GiftVO.Gift> giftList) {
        this.giftList = giftList;
    }

    @Override
    public void initView() {
        ivClose = findViewById(R.id.close);
        ivClose.setOnClickListener(this);
        flv = findViewById(R.id.flv);
        if (type == 0) {
            ProductHeaderAdapter phcla = new ProductHeaderAdapter(context);
            // The adapter is attached first, then given its data, then notified so the rows
            // appear.
            flv.setAdapter(phcla);
            phcla.setObjects(attributesList);
            phcla.notifyDataSetChanged();
        } else if (type == 1) {
            // Only the names are kept, in the original order; two gifts give a two-element list of
            // their names.
            List<String> giftStrList = new ArrayList<>();
            for (int i = 0; i < giftList.size(); i++) {
                giftStrList.add(giftList.get(i).getGiftName());
            }
            ProductHeaderGiftAdapter pgcla = new ProductHeaderGiftAdapter(context);
            flv.setAdapter(pgcla);
            pgcla.setObjects(giftStrList);
            pgcla.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
        }
    }


    @Override
    public int layoutId() {
        return R.layout.layout_parameters;
    }

    public interface OkListener {
        void ok(String couponId);
    }

    public void setListener(OkListener listener) {
        this.listener = listener;
    }
}
