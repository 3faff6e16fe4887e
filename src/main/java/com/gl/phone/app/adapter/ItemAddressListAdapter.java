/*
 * Binds saved addresses to rows showing name, phone, full address and a default checkbox. Edit,
 * delete and default-toggle taps go to three callbacks set by the caller. Rows are reused through
 * a ViewHolder stored in the tag. Each bind sets the checkbox and every listener again, so a
 * recycled row never keeps the previous address.
 */
package com.gl.phone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.gl.phone.app.bean.UserAddressDTO;

import java.util.ArrayList;
import java.util.List;

public class ItemAddressListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<UserAddressDTO> objects = new ArrayList<>();
    /**
     * The three callbacks must be set before any row is tapped, because the listeners call them
     * without a null check.
     */
    private OnCheckBoxChecked onCheckBoxChecked;
    private OnItemDelete onItemDelete;
    private OnItemEdit onItemEdit;

    public ItemAddressListAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }


    public List<UserAddressDTO> getObjects() {
        return objects;
    }

    public void setObjects(List<UserAddressDTO> objects) {
        // The list held before is emptied in place, then the new one is stored, so a caller still
        // holding the old list sees it empty; rows change after notifyDataSetChanged.
        this.objects.clear();
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_address_list, null);

            ViewHolder holder = new ViewHolder(view);

            view.setTag(holder);
        }

        initializeViews((UserAddressDTO) getItem(i), (ViewHolder) view.getTag());
        return view;
    }

    private void initializeViews(final UserAddressDTO object, final ViewHolder holder) {
        holder.name.setText(object.getContactName());
        holder.phone.setText(object.getContactMobile());
        // The two address parts are joined with no separator.
        holder.address.setText(object.getContactAddress() + object.getContactDetailAddress());

        // Only isDefault 1 checks the box; any other value unchecks it.
        if (object.getIsDefault() == 1) {
            holder.box.setChecked(true);
        } else {
            holder.box.setChecked(false);
        }

        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemEdit.onItemEdit(object);
            }
        });

        // An OnClickListener rather than a checked-change listener is used, so the setChecked
        // calls above report nothing during binding. The box has already toggled when onClick
        // runs, so isChecked is the new state: 1 when just checked, 0 when just unchecked.
        holder.box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.box.isChecked()) {
                    onCheckBoxChecked.onChecked(object, 1);
                } else {
                    onCheckBoxChecked.onChecked(object, 0);
                }
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemDelete.onItemDelete(object);
            }
        });
    }

    public void setOnCheckBoxChecked(OnCheckBoxChecked onCheckBoxChecked) {
        this.onCheckBoxChecked = onCheckBoxChecked;
    }

    public void setOnItemDelete(OnItemDelete onItemDelete) {
        this.onItemDelete = onItemDelete;
    }

    public void setOnItemEdit(OnItemEdit onItemEdit) {
        this.onItemEdit = onItemEdit;
    }

    protected class ViewHolder {
        LinearLayout llItem;
        private TextView name;
        private TextView phone;
        private TextView address;
        private CheckBox box;
        private TextView edit;
        private TextView delete;

        public ViewHolder(View view) {
            llItem = (LinearLayout) view.findViewById(R.id.ll_item);
            name = (TextView) view.findViewById(R.id.item_tv_name_address_list);
            phone = (TextView) view.findViewById(R.id.item_tv_phone_number_address_list);
            address = (TextView) view.findViewById(R.id.item_tv_address_address_list);
            box = (CheckBox) view.findViewById(R.id.item_cb_set_set_default_address_list);
            edit = (TextView) view.findViewById(R.id.item_tv_edit_address_list);
            delete = (TextView) view.findViewById(R.id.item_tv_delete_address_list);
        }
    }

    public interface OnItemEdit {
        public void onItemEdit(UserAddressDTO object);
    }

    public interface OnItemDelete {
        public void onItemDelete(UserAddressDTO object);
    }

    /**
     * isDefault is 1 or 0, as reported by the box click.
     */
    public interface OnCheckBoxChecked {
        public void onChecked(UserAddressDTO object, int isDefault);
    }

}
