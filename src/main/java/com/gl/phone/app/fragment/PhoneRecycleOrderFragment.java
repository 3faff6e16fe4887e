/*
 * Shows a pull-to-refresh list of recycle orders whose kind is an int passed in at creation. The
 * factory method packs that int into the arguments bundle under "type" and onCreate reads it back.
 * initView looks the list and refresh views up in rootView, using ids from the layout that
 * initViewId names, then wires the refresh handler and sets the adapter.
 */
package com.gl.phone.app.fragment;

import android.os.Bundle;
import android.widget.ListView;

import com.gl.phone.app.R;
import com.gl.phone.app.adapter.ItemRecycleOrderAdapter;
import com.my.base.base.MyBaseFragment;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

public class PhoneRecycleOrderFragment extends MyBaseFragment {

    private PtrClassicFrameLayout refresh;
    private ListView lv;
    private int type;
    /**
     * Keeping type in the arguments bundle, rather than a constructor, lets the value come back in
     * onCreate when the system recreates the fragment.
     */
    public static PhoneRecycleOrderFragment PhoneRecycleOrderFragmentNewInstance(int type){
        PhoneRecycleOrderFragment fragment=new PhoneRecycleOrderFragment();
        Bundle bundle=new Bundle();
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, as when the fragment is built without the factory method, type keeps
        // its default of 0.
        Bundle bundle=getArguments();
        if(bundle!=null){
            type=bundle.getInt("type");
        }
    }

    @Override
    public int initViewId() {
        return R.layout.fragment_phone_recycle_order;
    }

    @Override
    public void initView() {
        lv=(ListView)rootView.findViewById(R.id.lv_phone_recycle_order_fragment);
        refresh=(PtrClassicFrameLayout)rootView.findViewById(R.id.refresh);
        initRefresh();
        initListView();
    }
    private void initRefresh(){
        // BOTH turns on pull-down refresh and pull-up load-more on the same frame.
        refresh.setMode(PtrFrameLayout.Mode.BOTH);
        refresh.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {

            }
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

            }
        });
    }

    private void initListView(){
        ItemRecycleOrderAdapter adapter=new ItemRecycleOrderAdapter(getActivity());
        lv.setAdapter(adapter);
    }

}
