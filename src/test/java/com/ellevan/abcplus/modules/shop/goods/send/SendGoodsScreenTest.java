/*
 * Exercises the merchant listing form end to end through a few shared helpers. filledForm saves
 * merchant details for the seller, opens the form, waits for four categories and fills in title,
 * the third category, price, origin price and stock. pickVideo renders a 7 s clip with ffmpeg and
 * feeds it to the form through the in-app video picker, and publish goes on to the detail step and
 * polls the server until the seller's goods appear. Photos are handed in by calling the form
 * fragment's photo callback directly. The tests cover the intent to the detail step, video goods
 * with a chosen or a frame cover, the grey popup on a memorial day, a refused member price and
 * per-option stock.
 */
package com.ellevan.abcplus.modules.shop.goods.send;

import static com.ellevan.abcplus.modules.shop.ShopSession.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.RequestAppConfigFlag;
import com.ellevan.abcplus.data.beans.shop.SendGoodsDataBean;
import com.ellevan.abcplus.data.source.repository.SystemRepository;
import com.ellevan.abcplus.modules.shop.ShopSession;
import com.ellevan.abcplus.modules.shop.goods.send.edit_detail.EditGoodsDetailActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.FfprobeMetadataRetriever;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.ellevan.abcplus.modules.shortvideo.videostore.VideoSelectActivity;
import com.ellevan.abcplus.modules.shortvideo.videostore.VideoSelectActivityTest;
import com.ellevan.abcplus.utils.permission.AppPermissionManager;
import com.ellevan.abcplus.widget.UserInfoInroduceInputView;
import com.evratix.baseproject.base.ImageBean;
import com.evratix.common.utils.TimeUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stub.server.StoreSeeds;

/** The listing form of a merchant: title, category, price, stock and photos go on to the detail step. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = FfprobeMetadataRetriever.class)
public class SendGoodsScreenTest {

    @BeforeClass
    public static void server() throws Exception {
        ShopSession.start();
    }

    @Test
    public void filledFormGoesOnToTheDetailStep() throws Exception {
        Activity form = filledForm(ShopSession.user("上架卖家", 0).inApp());
        File photo = File.createTempFile("cone", ".png");
        List<ImageBean> picked = new ArrayList<>();
        ImageBean image = new ImageBean();
        image.setImgUrl(photo.getAbsolutePath());
        picked.add(image);
        fragment(form).getPhotoSuccess(picked); // the photo picker's answer
        ShopSession.idle(1100);

        form.findViewById(R.id.bt_next).performClick();
        // Peek leaves the intent queued, so getNextStartedActivity below still returns it once the
        // form has started the next screen.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(EditGoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        // The bean travels as a Serializable extra and holds what filledForm typed: price 25
        // arrives as 2500, and the category row at position 2 has id 3.
        SendGoodsDataBean goods = (SendGoodsDataBean) next.getSerializableExtra("bundle_send_goods_data");
        assertEquals("训练用标志桶", goods.getTitle());
        assertEquals(3, (int) goods.getCategory_id());
        assertEquals(2500, (int) goods.getPrice());
        assertEquals(50, (int) goods.getInventory());
        // Only entries with a path are counted, so entries without one do not change the expected
        // count of one picked photo.
        assertEquals(1, ((ArrayList<?>) next.getSerializableExtra("bundle_send_goods_selected_local_photos")).stream()
                .filter(each -> ((ImageBean) each).getImgUrl() != null).count());
    }

    @Test
    public void aChosenCoverShowsOnAPostedVideoGoods() throws Exception {
        ShopSession seller = ShopSession.user("视频卖家", 0).inApp();
        Activity form = filledForm(seller);
        RecyclerView photos = pickVideo(form);
        // Two children: the video cell and the add cell, as pickVideo already checked through the
        // adapter.
        waitFor(() -> photos.getChildCount() == 2);
        photos.getChildAt(0).findViewById(R.id.tv_record).performClick(); // 选择封面
        File cover = File.createTempFile("cover", ".png");
        // The cover is a real 6×6 PNG so its byte length can be compared with the size the server
        // records for the uploaded image.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(6, 6, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", cover);
        ImageBean picked = new ImageBean();
        picked.setImgUrl(cover.getAbsolutePath());
        fragment(form).getPhotoSuccess(List.of(picked)); // the photo picker's answer
        ShopSession.idle(1100);

        JsonArray mine = publish(form, seller, "运球训练视频");
        JsonObject media = mine.get(0).getAsJsonObject().getAsJsonArray("photos").get(0).getAsJsonObject();
        assertTrue(media.get("video").isJsonObject());
        // An image size equal to the cover file's length shows that the chosen cover, not a frame
        // of the video, went up as the video's image.
        assertEquals(cover.length(), media.getAsJsonObject("image").get("size").getAsLong());
    }

    @Test
    public void aPickedVideoShowsOnceAndGoesUpWithAFrameAsItsImage() throws Exception {
        ShopSession seller = ShopSession.user("视频帧卖家", 0).inApp();
        Activity form = filledForm(seller);
        // No cover is chosen here, so the form has to supply an image for the video by itself.
        pickVideo(form);
        ShopSession.idle(1100);

        JsonArray mine = publish(form, seller, "七秒运球");
        JsonArray media = mine.get(0).getAsJsonObject().getAsJsonArray("photos");
        // One media entry: the video is listed once, carrying both a video and an image.
        assertEquals(1, media.size());
        assertTrue(media.get(0).getAsJsonObject().get("video").isJsonObject());
        JsonObject image = media.get(0).getAsJsonObject().getAsJsonObject("image");
        assertEquals("image/jpeg", image.get("mime").getAsString());
        // The uploaded image is fetched from its URL and decoded; 320 is the width of the ffmpeg
        // test source that pickVideo renders.
        try (java.io.InputStream in = new java.net.URL(image.get("url").getAsString()).openStream()) {
            assertEquals(320, javax.imageio.ImageIO.read(in).getWidth()); // a frame of the video
        }
    }

    @Test
    public void aPopupIsGreyOnAMemorialDay() throws Exception {
        // Seeds the stub store with memorial settings whose only date is today.
        StoreSeeds.add("{\"settings\":{\"memorial\":{\"opened\":true,\"dates\":[\"" + TimeUtils.getCurrentDayStr() + "\"]}}}");
        try {
            ShopSession.user("国殇日卖家", 0).inApp();
            AppApplication app = AppApplication.getAppInstance();
            app.refreshAppConfig(new RequestAppConfigFlag(), true);
            // The config refresh is asynchronous, so the form is built only after the memorial
            // settings have reached the stored config.
            waitFor(() -> SystemRepository.getSystemConfigBean(app).getMemorial() != null);
            Activity form = Robolectric.buildActivity(SendGoodsActivity.class).setup().get();
            RecyclerView photos = form.findViewById(R.id.rv_photo_list);
            // A fresh form shows just the add cell.
            waitFor(() -> photos.getChildCount() == 1);
            photos.getChildAt(0).findViewById(R.id.iv_dynamic_img).performClick(); // the add cell asks photo or video
            View popup = shadowOf(app).getLatestPopupWindow().getContentView();
            ColorMatrix shown = new ColorMatrix();
            ((ColorMatrixColorFilter) ((Paint) ReflectionHelpers.getField(popup, "mLayerPaint")).getColorFilter()).getColorMatrix(shown);
            ColorMatrix grey = new ColorMatrix();
            grey.setSaturation(0);
            // A saturation of 0 is full greyscale; the popup's layer paint filter must match that
            // matrix within 0.001 per entry.
            assertArrayEquals(grey.getArray(), shown.getArray(), 0.001f);
        } finally {
            // The memorial setting is switched off in finally, so later tests sharing the stub
            // store see a normal day even if this one fails.
            StoreSeeds.add("{\"settings\":{\"memorial\":{\"opened\":false,\"dates\":[]}}}");
        }
    }

    @Test
    public void aMemberPriceWithTheOriginPriceClearedIsRefused() throws Exception {
        Activity form = filledForm(ShopSession.user("会员价卖家", 0).inApp());
        ImageBean image = new ImageBean();
        // The photo file is left empty; the form has to be refused before it reaches the next
        // screen.
        image.setImgUrl(File.createTempFile("cone", ".png").getAbsolutePath());
        fragment(form).getPhotoSuccess(List.of(image)); // the photo picker's answer
        ShopSession.idle(1100);
        ((EditText) form.findViewById(R.id.et_goods_origin_price)).setText("");
        ((EditText) form.findViewById(R.id.et_member_goods_low_price)).setText("20");

        form.findViewById(R.id.bt_next).performClick();
        // await returns once the form shows the member price message; the lambda gives null until
        // then.
        ScreenTestSupport.await(() -> ScreenTestSupport.shows(form, form.getString(R.string.member_price_low_market_price)) ? form : null);
        // The refusal also means nothing was started.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void anOptionOpenedForEditingShowsItsOwnInventory() throws Exception {
        Activity form = filledForm(ShopSession.user("规格卖家", 0).inApp());
        ((EditText) form.findViewById(R.id.et_default_inventory)).setText("");
        // The option popup; whether it is shown tells whether the option editor is open.
        View pop = form.findViewById(R.id.fl_pop);
        EditText inventory = form.findViewById(R.id.et_inventory);
        // 添加规格 twice: 红色 with 5 in stock, then 蓝色 with none entered.
        form.findViewById(R.id.tv_add_option).performClick();
        ((EditText) form.findViewById(R.id.et_option)).setText("红色");
        // The same stock field serves whichever option is being edited, so each option's value can
        // be read back from it.
        inventory.setText("5");
        form.findViewById(R.id.tv_option_save).performClick();
        // A second add tap may not open the popup at once, so the loop taps again whenever the
        // popup is hidden and stops once it shows.
        ScreenTestSupport.waitUntil(() -> {
            if (!pop.isShown()) form.findViewById(R.id.tv_add_option).performClick(); // again, once the first tap's second is over
            return pop.isShown();
        });
        ((EditText) form.findViewById(R.id.et_option)).setText("蓝色");
        // The second option is saved with no stock entered, which gives the empty case checked at
        // the end.
        form.findViewById(R.id.tv_option_save).performClick();
        RecyclerView rows = form.findViewById(R.id.rv_goods_options);
        waitFor(() -> rows.findViewHolderForAdapterPosition(1) != null);

        // Opening the first option fills the stock field with its 5; after closing, the second
        // option must show an empty field, not the 5 left from the first.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("5", inventory.getText().toString());
        form.findViewById(R.id.iv_option_close).performClick();
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("", inventory.getText().toString());
    }

    /** The listing form of a merchant, filled in but for its photos. */
    private static Activity filledForm(ShopSession seller) throws Exception {
        // Saved first, so the form opens for a seller whose merchant profile has a name and phone.
        seller.call("PATCH", "/api/v2/mall/merchant", "{\"name\":\"球具小店\",\"phone\":\"13700001111\"}");
        Activity form = Robolectric.buildActivity(SendGoodsActivity.class).setup().get();
        RecyclerView categories = form.findViewById(R.id.rv_goods_classify);
        // The adapter is set only once the categories arrive; four rows is the exact count waited
        // for, and position 2 below is the third of them.
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 4);
        ShopSession.idle(100);
        ((UserInfoInroduceInputView) form.findViewById(R.id.et_goods_title)).setText("训练用标志桶");
        categories.findViewHolderForAdapterPosition(2).itemView.performClick();
        ((EditText) form.findViewById(R.id.et_goods_price)).setText("25");
        ((EditText) form.findViewById(R.id.et_goods_origin_price)).setText("25");
        ((EditText) form.findViewById(R.id.et_default_inventory)).setText("50");
        // Photos are not added here, so each test supplies its own media.
        return form;
    }

    /** 发视频 on the form's add cell, and a tap on a 7 s video in the in-app list; the form gets the list's answer. Gives the photo grid. */
    private static RecyclerView pickVideo(Activity form) throws Exception {
        shadowOf(AppApplication.getAppInstance()).grantPermissions(AppPermissionManager.videoPublishPermissions());
        // Both permission sets are granted up front so the video flow does not stop at a
        // permission request.
        shadowOf(AppApplication.getAppInstance()).grantPermissions(AppPermissionManager.videoReadPermissions());
        File video = new File(AbCameraMediaRepository.getCameraFolder(), "dribble.mp4");
        // mkdirs gives false when the folder already exists, so either outcome passes.
        assertTrue(video.getParentFile().mkdirs() || video.getParentFile().isDirectory());
        // ffmpeg must be on the path; it renders a 7 s, 320x240, 10 fps test pattern, and any exit
        // status other than 0 fails the test.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10",
                "-t", "7", "-pix_fmt", "yuv420p", video.getPath()).inheritIO().start().waitFor());
        RecyclerView photos = form.findViewById(R.id.rv_photo_list);
        photos.getChildAt(0).findViewById(R.id.iv_dynamic_img).performClick(); // the add cell asks photo or video
        // The menu is the latest popup the application's shadow recorded.
        View menu = shadowOf(AppApplication.getAppInstance()).getLatestPopupWindow().getContentView();
        ScreenTestSupport.find(menu, form.getString(R.string.send_vidoe)).performClick();
        Intent asked = ScreenTestSupport.nextStarted(form, VideoSelectActivity.class);
        VideoSelectActivity picker = Robolectric.buildActivity(VideoSelectActivity.class, asked).setup().get();
        // The picker is given the form as its caller so it can set a result, which is then
        // delivered to the form by hand.
        shadowOf(picker).setCallingActivity(form.getComponentName());
        VideoSelectActivityTest.tapVideo(picker, video);
        shadowOf(form).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(2, photos.getAdapter().getItemCount()); // the video once, then the add cell
        return photos;
    }

    /** 下一步, the description, 发布: the seller's goods on the server, once there. */
    private static JsonArray publish(Activity form, ShopSession seller, String description) throws Exception {
        form.findViewById(R.id.bt_next).performClick();
        // The detail screen is built from the intent the form started for it.
        Activity edit = Robolectric.buildActivity(EditGoodsDetailActivity.class, ScreenTestSupport.nextStarted(form, EditGoodsDetailActivity.class)).setup().get();
        ((EditText) edit.findViewById(R.id.et_goods_top_des)).setText(description);
        edit.findViewById(R.id.tv_toolbar_right).performClick();
        JsonArray[] mine = new JsonArray[1];
        // Waits until the seller has exactly one goods on the server; the one-element array
        // carries the last fetched list out of the lambda.
        waitFor(() -> (mine[0] = ShopSession.quietly(() -> seller.call("GET", "/api/v2/mall/commodities?user_id=" + seller.id, null).getAsJsonArray())).size() == 1);
        return mine[0];
    }

    private static SendGoodsFragment fragment(Activity form) {
        // The form's fragment is the first in its manager's list; the photo callbacks are called
        // on it directly.
        return (SendGoodsFragment) ((FragmentActivity) form).getSupportFragmentManager().getFragments().get(0);
    }
}
