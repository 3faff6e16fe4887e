/*
 * Shows the account page. Each resume reads the stored login and fills in the avatar and the name,
 * then asks the order-list endpoint for orders of all states and counts them into three badges.
 * Without a login it shows a login prompt and hides the badges. Every entry on the page goes
 * through one onClick switch keyed by view id. That switch sends a logged-out user to
 * LoginActivity and otherwise opens the matching screen; for the order entries it passes a tab
 * position to MyOrderActivity. A ResUpdateUserInfo event reruns the resume logic, and showing the
 * fragment again only refetches the counts.
 */
package com.gl.phone.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.act.AddressListActivity;
import com.gl.phone.app.act.CommissionActivity;
import com.gl.phone.app.act.CouponActivity;
import com.gl.phone.app.act.LoginActivity;
import com.gl.phone.app.act.MyOrderActivity;
import com.gl.phone.app.act.MyTicketActivity;
import com.gl.phone.app.act.ReturnOrderActivity;
import com.gl.phone.app.act.UserInfoActivity;
import com.gl.phone.app.bean.BeanLogin;
import com.gl.phone.app.bean.BeanOrderDetailList;
import com.gl.phone.app.response.ResUpdateUserInfo;
import com.gl.phone.app.utils.SPUtils;
import com.my.base.act.MyBrowserActivity;
import com.my.base.base.MyBaseFragment;
import com.my.base.http.MyHttp;
import com.my.base.utils.MyImage;
import com.my.base.utils.MyToast;
import com.my.base.view.MyImageView;
import com.my.base.view.ShareDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyFragment extends MyBaseFragment implements View.OnClickListener {
    private MyImageView icon;
    private TextView username;
    private LinearLayout llAddressManage, llUnPay, llUnPost, llComplete, llAllOrder, llReturn, llRecycle, llRecycleOrder, share, llCoupon, wenda, ticket;
    private TextView tvNumUnPay, tvNumUnGet, tvNumComplete;
    private FrameLayout rlTop;
    /**
     * Only page 0 is requested, with up to 30 orders, and this class never changes either value,
     * so the badges reflect at most the first 30 orders returned.
     */
    private int pageNum = 0;
    private int pageSize = 30;
    /**
     * These counters are fields, but setNum zeroes them before each count, so they only hold the
     * result of the latest response.
     */
    private int numUnPay = 0;//待付款订单数
    private int numUnGet = 0;//待收货订单数
    private int numComplete = 0;//已完成订单数

    @Override
    public void initView() {
        icon = rootView.findViewById(R.id.icon);
        username = rootView.findViewById(R.id.username);
        llAllOrder = rootView.findViewById(R.id.ll_all_order);
        llUnPay = rootView.findViewById(R.id.ll_unPay_order);
        llUnPost = rootView.findViewById(R.id.ll_unPost_order);
        llComplete = rootView.findViewById(R.id.ll_complete_order);
        tvNumUnPay = rootView.findViewById(R.id.tv_num_unpay);
        tvNumUnGet = rootView.findViewById(R.id.tv_num_unget);
        tvNumComplete = rootView.findViewById(R.id.tv_num_complete);
        llReturn = rootView.findViewById(R.id.ll_return_order);
        llRecycle = rootView.findViewById(R.id.ll_phone_recycle);
        llRecycleOrder = rootView.findViewById(R.id.ll_recycle_order);
        llAddressManage = rootView.findViewById(R.id.ll_address_manage);
        share = rootView.findViewById(R.id.share);
        rlTop = rootView.findViewById(R.id.fl_login);
        llCoupon = rootView.findViewById(R.id.ll_coupon);
        wenda = rootView.findViewById(R.id.wenda);
        ticket = rootView.findViewById(R.id.ticket);

        // Every clickable entry shares this fragment as its listener, and onClick tells them apart
        // by view id; an entry with no matching case does nothing on click.
        llAllOrder.setOnClickListener(this);
        llUnPay.setOnClickListener(this);
        llUnPost.setOnClickListener(this);
        llComplete.setOnClickListener(this);
        llReturn.setOnClickListener(this);
        llRecycle.setOnClickListener(this);
        llRecycleOrder.setOnClickListener(this);
        llAddressManage.setOnClickListener(this);
        llCoupon.setOnClickListener(this);
        rlTop.setOnClickListener(this);
        share.setOnClickListener(this);
        wenda.setOnClickListener(this);
        ticket.setOnClickListener(this);

        // Registering lets object(ResUpdateUserInfo) below receive user-info updates posted on the
        // default bus.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored login is read again on every resume, so a login or logout done in another
        // screen shows up on return.
        BeanLogin beanLogin = SPUtils.getInstance(getActivity()).getUser();
        if (beanLogin != null && beanLogin.getUser() != null) {
            // Flag2 is used as the avatar image address; when it is null, the image already in the
            // view is left as it is.
            if (beanLogin.getUser().getFlag2() != null)
                MyImage.load(getActivity(), beanLogin.getUser().getFlag2(), icon);
            String name = beanLogin.getUser().getNickname();
            String telephone = beanLogin.getUser().getTelephone();
            // The nickname wins and the telephone is the fallback; for example, a user without a
            // nickname sees their phone number here.
            username.setText(name != null ? name : telephone);
            // Badge counts are fetched only when logged in. The logged-out branch below hides
            // them, so a previous account's counts do not stay.
            getOrderDetail();
        } else {
            // In the logged-out state the avatar goes back to the default drawable and the name
            // becomes the login prompt, so a previous account's details are cleared.
            icon.setImageResource(R.drawable.login_user);
            username.setText("点击登录");
            tvNumUnPay.setVisibility(View.GONE);
            tvNumUnGet.setVisibility(View.GONE);
            tvNumComplete.setVisibility(View.GONE);
        }
    }

    /**
     * The main-thread mode is needed because onResume changes views. The event's contents are
     * ignored, and the stored login is simply read again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void object(ResUpdateUserInfo update) {
        this.onResume();
    }

    @Override
    public void onClick(View v) {
        // Most entries check only for a null stored login, which is looser than the check in
        // onResume; share and the tickets also need its user object.
        BeanLogin beanLogin = SPUtils.getInstance(getContext()).getUser();
        // The four order entries reuse this intent and differ only in the position extra, 0 to 3
        // in case order, which MyOrderActivity receives. Other entries build their own intents.
        Intent intent = new Intent(getActivity(), MyOrderActivity.class);
        switch (v.getId()) {
            // The header opens login when no login is stored, and the profile screen otherwise.
            case R.id.fl_login:
                if (beanLogin == null)
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                else
                    startActivity(new Intent(getActivity(), UserInfoActivity.class));
                break;
            case R.id.ll_all_order:
                if (beanLogin == null)
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                else {
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            case R.id.ll_unPay_order:  //未付款
                if (beanLogin == null)
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                else {
                    intent.putExtra("position", 1);
                    startActivity(intent);
                }
                break;
            case R.id.ll_unPost_order:  //待发货
                if (beanLogin == null)
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                else {
                    intent.putExtra("position", 2);
                    startActivity(intent);
                }
                break;
            case R.id.ll_complete_order:  //已完成
                if (beanLogin == null)
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                else {
                    intent.putExtra("position", 3);
                    startActivity(intent);
                }
                break;
            case R.id.ll_coupon:
                if (beanLogin == null)
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                else
                    startActivity(new Intent(getActivity(), CouponActivity.class));
                break;
            case R.id.ll_return_order:
                if (beanLogin == null)
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                else
                    startActivity(new Intent(getActivity(), ReturnOrderActivity.class));
                break;
            // The recycle-order entry opens CommissionActivity without any login check.
            case R.id.ll_recycle_order:
                startActivity(new Intent(getActivity(), CommissionActivity.class));
                break;
            case R.id.ll_address_manage:
                if (beanLogin == null)
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                else {
                    // A new intent replaces the prepared order intent here, and the setResult
                    // extra is passed as false.
                    intent = new Intent(getActivity(), AddressListActivity.class);
                    intent.putExtra("setResult", false);
                    startActivity(intent);
                }
                break;
            case R.id.share:
                if (beanLogin == null || beanLogin.getUser() == null)
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                else {
                    // The login is read a second time. The outer check already required a user
                    // object, so userId ends up as that user's id.
                    BeanLogin beanLogin1 = SPUtils.getInstance(getActivity()).getUser();
                    String userId = null;
                    if (beanLogin1 != null) {
                        userId = beanLogin1.getUser().getId();
                    }
                    // The dialog is built with a fixed image address as its second argument.
                    ShareDialog shareDialog = new ShareDialog(getContext(),"https://image.baidu.com/search/detail?ct=503316480&z=0&ipn=d&word=%E7%BE%8E%E5%9B%BE&step_word=&hs=0&pn=59&spn=0&di=97570&pi=0&rn=1&tn=baiduimagedetail&is=0%2C0&istype=0&ie=utf-8&oe=utf-8&in=&cl=2&lm=-1&st=undefined&cs=3781963780%2C1078038111&os=1934836124%2C2074418444&simid=3397993537%2C252513059&adpicid=0&lpn=0&ln=1221&fr=&fmq=1583114825927_R&fm=&ic=undefined&s=undefined&hd=undefined&latest=undefined&copyright=undefined&se=&sme=&tab=0&width=undefined&height=undefined&face=undefined&ist=&jit=&cg=&bdtype=0&oriquery=&objurl=http%3A%2F%2Fa0.att.hudong.com%2F07%2F33%2F300000781607127002335782648_950.jpg&fromurl=ippr_z2C%24qAzdH3FAzdH3Fooo_z%26e3B4wsj451jsfrtvp76j_z%26e3BgjpAzdH3F%25E0%25bA%25AC%25Ec%25A9%25lC%25Ec%25bF%25bl%25Em%25lD%25ba%25E0%25l9%25lF%25E9%25Bb%25Bb%25Ec%25lB%25BE%25E0%25bl%25b0AzdH3F%25E0%25bA%25AC%25Ec%25A9%25lC%25Ec%25bF%25bl%25Em%25lD%25ba%25E0%25l9%25lF%25E9%25Bb%25Bb%25Ec%25lB%25BE%25E0%25bl%25b0-l%25Ec%25BC%25Aa_z%26e3Bip4s&gsm=39&rpstart=0&rpnum=0&islist=&querylist=&force=undefined");
                    // The invite link carries the user id as the inviteCode parameter; for
                    // example, id 42 ends the link with inviteCode=42. It is set as the dialog's
                    // download path before show.
                    final String url = "https://admin.shop.example/H5/registe-and-download.html?inviteCode=" + userId;
                    shareDialog.setDownloadPath(url);
                    // The title, link and description passed to show are fixed strings, so they
                    // are the same for every user.
                    shareDialog.show("title","http://www.baidu.com","des");

                }
                break;
            case R.id.ticket:
                if (beanLogin == null || beanLogin.getUser() == null)
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                else {
                    Intent intent1 = new Intent(getActivity(), MyTicketActivity.class);
                    // The ticket screen receives the user id; a login without a user object opens
                    // the login above.
                    intent1.putExtra("userId", beanLogin.getUser().getId());
                    startActivity(intent1);
                }
                break;
            case R.id.wenda:
                // The question-and-answer page opens in the in-app browser with a fixed title and
                // no login check.
                MyBrowserActivity.open(getContext(), "疑难问答", "https://admin.shop.example/H5/common-question.html");
                break;
        }
    }

    /**
     * Requests orders of every state, passing "-1" as the state filter, and hands the content to
     * setNum. The login is checked again because onHiddenChanged calls this method with no check
     * of its own.
     */
    private void getOrderDetail() {
        if (SPUtils.getInstance(getActivity()).getUser() != null)
            MyHttp.with(ApiService.class)
                    .orderDetailList("-1", pageNum, pageSize)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BeanOrderDetailList>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failure only logs and shows a toast, so the badges keep whatever
                            // they showed before.
                            e.printStackTrace();
                            MyToast.show(getActivity(), "请求失败，请重试");
                        }

                        @Override
                        public void onNext(BeanOrderDetailList beanOrderDetailList) {
                            // Status 0 means success. Any other status shows the server's message
                            // and leaves the badges unchanged.
                            if (beanOrderDetailList.getStatus() == 0) {
                                List<BeanOrderDetailList.Data.Content> content = beanOrderDetailList.getData().getContent();
                                setNum(content);
                            } else
                                MyToast.show(getActivity(), beanOrderDetailList.getMessage());
                        }
                    });
        else {
            tvNumUnPay.setVisibility(View.GONE);
            tvNumUnGet.setVisibility(View.GONE);
            tvNumComplete.setVisibility(View.GONE);
        }
    }

    private void setNum(List<BeanOrderDetailList.Data.Content> content) {
        // A missing or empty list hides all three badges, as for an account with no orders yet.
        if (content == null || content.size() == 0) {
            tvNumUnPay.setVisibility(View.GONE);
            tvNumUnGet.setVisibility(View.GONE);
            tvNumComplete.setVisibility(View.GONE);
            return;
        }
        // The counters are reset before counting, so repeated refreshes do not add onto earlier
        // totals.
        numComplete = 0;
        numUnPay = 0;
        numUnGet = 0;
        for (int i = 0; i < content.size(); i++) {
            List<BeanOrderDetailList.Data.Content.OrderDetail> orderDetailList = content.get(i).getOrderDetailList();
            // Each entry is classified by the state of its first order detail. This requires every
            // entry to carry a non-empty detail list, since index 0 is read directly.
            int orderState = orderDetailList.get(0).getOrderDTO().getOrderState();
            // States other than 0, 4 and 5 are not counted. For example, states 0, 0, 4 and 3 give
            // unpaid 2, to-receive 1 and completed 0.
            switch (orderState) {
                case 0://待付款
                    numUnPay++;
                    break;
                case 4://待收货
                    numUnGet++;
                    break;
                case 5://已完成
                    numComplete++;
                    break;
            }
        }
        // A zero count hides its badge instead of showing 0; a non-zero count becomes text by
        // joining it to an empty string.
        if (numUnPay == 0) {
            tvNumUnPay.setVisibility(View.GONE);
        } else {
            tvNumUnPay.setVisibility(View.VISIBLE);
            tvNumUnPay.setText(numUnPay + "");
        }

        if (numUnGet == 0) {
            tvNumUnGet.setVisibility(View.GONE);
        } else {
            tvNumUnGet.setVisibility(View.VISIBLE);
            tvNumUnGet.setText(numUnGet + "");
        }

        if (numComplete == 0) {
            tvNumComplete.setVisibility(View.GONE);
        } else {
            tvNumComplete.setVisibility(View.VISIBLE);
            tvNumComplete.setText(numComplete + "");
        }
    }

    /**
     * Showing a hidden fragment again does not call onResume, so the counts are refreshed here;
     * the name and avatar are not reloaded on this path.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden)
            getOrderDetail();
    }

    @Override
    public int initViewId() {
        return R.layout.fragment_my;
    }
}
