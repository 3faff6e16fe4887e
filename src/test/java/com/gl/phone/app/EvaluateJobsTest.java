/*
 * Drives the 晒单 feed tab of MainActivity and the review screen that a received order's details
 * open, with real activities under Robolectric. The feed helper selects the tab and finds the list
 * inside EvaluateFragment. receivedOrderDetails reopens the newest received batch until its 评价
 * button appears, and pickPhoto answers the gallery intent with a fresh file. button and collect
 * walk the whole window for visible item_btn_pingjia views so a test can find one by its label.
 * Tests that review must log in first, because receivedBatchNo asks the order API directly.
 */
package com.gl.phone.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.gl.phone.app.act.EvaluateRequestActivity;
import com.gl.phone.app.act.MyOrderDetailsActivity;
import com.gl.phone.app.act.ProductInfoActivity;
import com.gl.phone.app.bean.BeanOrderDetailList;
import com.gl.phone.app.fragment.EvaluateFragment;
import com.gl.phone.app.response.ResEvaluate;
import com.my.base.act.LargerPictureActivity;
import com.my.base.http.MyHttp;
import com.whinc.widget.ratingbar.RatingBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 晒单 feed and reviewing a received item.
 */
public class EvaluateJobsTest extends AppTestCase {

    @Test
    public void feedShowsPostsWithPicturesAndAProductOpensItsPage() {
        // setupActivity takes the activity through create, start and resume, so the navigation
        // view exists before feed selects the tab.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView feed = feed(main);
        // With no review written in this test, exactly one post is expected; the review test below
        // expects two once it adds its own.
        waitUntil(() -> feed.getChildCount() == 1);
        View post = feed.getChildAt(0);
        assertEquals("演示用户", text(post, R.id.user_name));
        assertEquals("屏幕很清晰，物流也快", text(post, R.id.content));
        assertEquals("银色 64G", text(post, R.id.name));
        assertEquals("¥3299.00", text(post, R.id.new_price));
        // The first picture opens LargerPictureActivity with the post's picture URLs in "urls":
        // one URL, as this post has one picture.
        post.findViewById(R.id.icon1).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so the next call sees
        // only the product page's intent.
        Intent picture = shadowOf(main).getNextStartedActivity();
        assertEquals(LargerPictureActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals(1, picture.getStringArrayListExtra("urls").size());
        post.findViewById(R.id.product_layout).performClick();
        Intent product = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductInfoActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("p1", product.getStringExtra("productId"));
        // This post's intent carries no isProduct extra at all, while the post written in the
        // review test carries it set to false.
        assertFalse(product.hasExtra("isProduct"));
    }

    @Test
    public void reviewOfAReceivedItemShowsInTheFeedAndAmongTheProductsReviews() throws IOException {
        // receivedBatchNo calls orderDetailList straight through the API, which needs the
        // logged-in session.
        loginAsDemoUser();
        MyOrderDetailsActivity details = receivedOrderDetails();
        button(details, "评价").performClick();
        // The review screen is started for a result; its intent is kept so that the result can be
        // handed back to the details screen later.
        Intent request = shadowOf(details).getNextStartedActivityForResult().intent;
        EvaluateRequestActivity screen = Robolectric.buildActivity(EvaluateRequestActivity.class, request).setup().get();
        // All four bars are set because commit refuses while any one is unset, as
        // aReviewAsksForEachRatingInScreenOrder shows.
        int[] bars = {R.id.rb_top, R.id.rb_first, R.id.rb_second, R.id.rb_third};
        for (int bar : bars) {
            ((RatingBar) screen.findViewById(bar)).setCount(4);
        }
        ((EditText) screen.findViewById(R.id.et_describe)).setText("壳很贴合");
        // Photos go in slot order: a picked photo fills rl1 and then add_2 appears, so add_2 can
        // be tapped only after the first pick is done.
        pickPhoto(screen, R.id.add_1);
        waitUntil(() -> screen.findViewById(R.id.rl1).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.add_2).getVisibility());
        pickPhoto(screen, R.id.add_2);
        waitUntil(() -> screen.findViewById(R.id.rl2).getVisibility() == View.VISIBLE);
        pickPhoto(screen, R.id.add_3);
        waitUntil(() -> screen.findViewById(R.id.rl3).getVisibility() == View.VISIBLE);
        // With ratings, text and three photos set, commit is expected to finish the screen and
        // toast 评价成功.
        screen.findViewById(R.id.btn_commit).performClick();
        waitUntil(screen::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // The two activities were built apart, so the review screen's result code is handed to the
        // details screen by hand; only then does it refresh its item row.
        shadowOf(details).receiveResult(request, shadowOf(screen).getResultCode(), null);
        // button returns null once no visible item_btn_pingjia reads 评价, which is how this waits
        // for the label to change.
        waitUntil(() -> button(details, "评价") == null);
        // A reviewed item's button only toasts, and starts no second review.
        button(details, "已评价").performClick();
        assertEquals("已经评价该商品", ShadowToast.getTextOfLatestToast());

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView feed = feed(main);
        // Two posts now: the review just written and the older demo post.
        waitUntil(() -> feed.getChildCount() == 2);
        // Child 0 is the new review, so the feed lists the newest post first.
        View post = feed.getChildAt(0);
        assertEquals("壳很贴合", text(post, R.id.content));
        // The icons row shows because this post carries three pictures.
        assertEquals(View.VISIBLE, post.findViewById(R.id.icons).getVisibility());
        post.findViewById(R.id.product_layout).performClick();
        Intent product = shadowOf(main).getNextStartedActivity();
        // The default of true would make this fail if the extra were absent, so it checks that the
        // extra is present and false.
        assertFalse(product.getBooleanExtra("isProduct", true));
        // Its row, recycled for the older post of one picture, shows none of the three.
        feed.getAdapter().getView(1, post, feed);
        // icon2 is a slot that a one-picture post leaves empty; the check expects INVISIBLE here,
        // not GONE.
        assertEquals(View.INVISIBLE, post.findViewById(R.id.icon2).getVisibility());
        // The product page is built from the feed's own intent, so it opens on the reviewed
        // product.
        ProductInfoActivity page = Robolectric.buildActivity(ProductInfoActivity.class, product).setup().get();
        ListView reviews = page.findViewById(R.id.vealuate_listview);
        // The reviewed product lists only this one review.
        waitUntil(() -> reviews.getChildCount() == 1);
        assertEquals("壳很贴合", text(reviews.getChildAt(0), R.id.content));
        // The row's rb bar shows 4, the count that was set on every bar.
        assertEquals(4, ((RatingBar) reviews.getChildAt(0).findViewById(R.id.rb)).getCount());
    }

    @Test
    public void anAnonymousReviewShowsNoBuyerInTheFeedOrAmongTheProductsReviews() {
        loginAsDemoUser();
        MyOrderDetailsActivity details = receivedOrderDetails();
        button(details, "评价").performClick();
        EvaluateRequestActivity screen = Robolectric.buildActivity(EvaluateRequestActivity.class,
                shadowOf(details).getNextStartedActivityForResult().intent).setup().get();
        for (int bar : new int[]{R.id.rb_top, R.id.rb_first, R.id.rb_second, R.id.rb_third}) {
            ((RatingBar) screen.findViewById(bar)).setCount(5);
        }
        ((CheckBox) screen.findViewById(R.id.cb)).setChecked(true);
        // The checked cb makes the review anonymous; ratings alone are enough to commit, with no
        // text or photos.
        screen.findViewById(R.id.btn_commit).performClick();
        waitUntil(screen::isFinishing);

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView feed = feed(main);
        waitUntil(() -> feed.getChildCount() == 2);
        // The feed shows 匿名用户 in place of the buyer's name.
        assertEquals("匿名用户", text(feed.getChildAt(0), R.id.user_name));
        feed.getChildAt(0).findViewById(R.id.product_layout).performClick();
        ProductInfoActivity page = Robolectric.buildActivity(ProductInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView reviews = page.findViewById(R.id.vealuate_listview);
        waitUntil(() -> reviews.getChildCount() == 1);
        assertEquals("匿名用户", text(reviews.getChildAt(0), R.id.user_name));
        // The adapter's item for the review carries a null head picture, so the buyer is hidden by
        // more than the shown name.
        assertNull(((ResEvaluate.Data.Content.CommentInfo) reviews.getAdapter().getItem(0)).getUserHeadSculpture());
    }

    @Test
    public void aReviewAsksForEachRatingInScreenOrder() {
        loginAsDemoUser();
        // The screen is built with no intent; the rating checks run before anything depends on an
        // order item.
        EvaluateRequestActivity screen = Robolectric.setupActivity(EvaluateRequestActivity.class);
        int[] bars = {R.id.rb_top, R.id.rb_first, R.id.rb_second, R.id.rb_third};
        String[] asks = {"请给商品评分", "请给描述评分", "请给物流评分", "请给客服评分"};
        // Each tap is refused with the prompt for the first unset bar; setting that bar moves the
        // next tap on to the following prompt, in rb_top, rb_first, rb_second, rb_third order.
        for (int i = 0; i < bars.length; i++) {
            screen.findViewById(R.id.btn_commit).performClick();
            assertEquals(asks[i], ShadowToast.getTextOfLatestToast());
            ((RatingBar) screen.findViewById(bars[i])).setCount(3);
        }
        // The last bar gets set but commit is not tapped again, so this checks that none of the
        // four refused taps finished the screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aDeletedPhotoFreesItsSlotAndLaterPhotosMoveUp() throws IOException {
        loginAsDemoUser();
        EvaluateRequestActivity screen = Robolectric.setupActivity(EvaluateRequestActivity.class);
        pickPhoto(screen, R.id.add_1);
        waitUntil(() -> screen.findViewById(R.id.add_2).getVisibility() == View.VISIBLE);
        pickPhoto(screen, R.id.add_2);
        waitUntil(() -> screen.findViewById(R.id.rl2).getVisibility() == View.VISIBLE);
        // Deleting photo 1 moves photo 2 up into slot 1, so rl2 hides while rl1 stays shown and
        // add_2 comes back.
        screen.findViewById(R.id.miv_delete1).performClick();
        waitUntil(() -> screen.findViewById(R.id.rl2).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl1).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.add_2).getVisibility());
        // A second delete empties slot 1 and brings back add_1.
        screen.findViewById(R.id.miv_delete1).performClick();
        waitUntil(() -> screen.findViewById(R.id.rl1).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.add_1).getVisibility());
        // No toast at all, so neither delete reported a failure.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** The details of the received batch below, once its unreviewed item offers 评价. */
    private static MyOrderDetailsActivity receivedOrderDetails() {
        // fromWhere and batchNo are the extras that the order list passes when it opens details.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailsActivity.class)
                .putExtra("fromWhere", "MyOrderFragment").putExtra("batchNo", receivedBatchNo());
        MyOrderDetailsActivity details = Robolectric.buildActivity(MyOrderDetailsActivity.class, open).setup().get();
        // Returns only once the details have loaded and offer 评价 for the unreviewed item.
        waitUntil(() -> button(details, "评价") != null);
        return details;
    }

    /** The newest received (state 5) batch of the demo user: one item reviewed, one not. */
    private static String receivedBatchNo() {
        // State "5" selects received batches, page 0 with up to 30; the call blocks the test
        // thread until the answer comes.
        BeanOrderDetailList list = MyHttp.with(ApiService.class).orderDetailList("5", 0, 30).toBlocking().first();
        // Entry 0 is taken as the newest batch.
        return list.getData().getContent().get(0).getBatchNo();
    }

    /** Opens the 晒单 tab and returns its list. */
    private static ListView feed(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_03);
        // The 晒单 list is found through the EvaluateFragment instance among the activity's
        // fragments, not by a view id in the activity.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof EvaluateFragment) {
                return f.getView().findViewById(R.id.listview);
            }
        }
        // Fails the test if selecting tab_03 attached no EvaluateFragment.
        throw new AssertionError("no 晒单 tab");
    }

    /** Taps the add slot and answers the gallery with a new picture file. */
    private static void pickPhoto(Activity screen, int add) throws IOException {
        // The add tile starts the gallery, whose intent is answered below.
        screen.findViewById(add).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        // A new temp file each time gives each pick its own URI.
        File picture = File.createTempFile("photo", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // RESULT_OK with the file URI as data stands in for the user's choice in the gallery.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** The item_btn_pingjia button with this text on the order details screen, or null. */
    private static Button button(Activity details, String label) {
        // Matches come from the whole window, item rows included, so each visible item_btn_pingjia
        // counts.
        List<View> found = new ArrayList<>();
        collect(details.getWindow().getDecorView(), found);
        for (View v : found) {
            // contentEquals compares against the button's CharSequence text; the cast assumes that
            // every view with this id is a Button.
            if (label.contentEquals(((Button) v).getText())) {
                return (Button) v;
            }
        }
        // null when no visible button has the label, which lets callers wait for a label to
        // disappear.
        return null;
    }

    /**
     * Depth-first walk that checks only each view's own visibility, so a visible button inside a
     * hidden parent is still collected.
     */
    private static void collect(View v, List<View> found) {
        if (v.getId() == R.id.item_btn_pingjia && v.getVisibility() == View.VISIBLE) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }
}
