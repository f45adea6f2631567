/*
 * Drives the detail step end to end against the shared stub shop session. A seller signs in, a
 * real 8×8 PNG is written to a temp file and made the only photo of a goods bean, and the detail
 * activity is asked for from a bare host through its companion starter. The intent the host
 * recorded is built into a live activity, the detail text is typed and the toolbar's right button
 * publishes. The test then polls the server's commodity list for that seller until one goods
 * appears, and checks its title, detail text and photo.
 */
package com.ellevan.abcplus.modules.shop.goods.send;

import static com.ellevan.abcplus.modules.shop.ShopSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.shop.SendGoodsDataBean;
import com.ellevan.abcplus.modules.shop.ShopSession;
import com.ellevan.abcplus.modules.shop.goods.send.edit_detail.EditGoodsDetailActivity;
import com.evratix.baseproject.base.ImageBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

/** The last step of listing goods: the detail text is written, the photos uploaded and the goods published; it shows in the merchant's list. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EditGoodsDetailScreenTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the class, before any test makes a user or calls the server.
        ShopSession.start();
    }

    @Test
    public void publishingUploadsThePhotosAndListsTheGoods() throws Exception {
        ShopSession seller = ShopSession.user("发布卖家", 0).inApp();
        File photo = File.createTempFile("goods", ".png");
        // An 8×8 RGB image is written into the temp file so the photo to upload has real image
        // content rather than zero bytes.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
        SendGoodsDataBean goods = new SendGoodsDataBean();
        // The nanosecond suffix keeps this title apart from goods listed by other runs, so the
        // title assertion can only match this listing.
        String title = "新款篮球" + System.nanoTime();
        goods.setTitle(title);
        goods.setCategory_id(2);
        goods.setType("member");
        goods.setPrice(5900);
        goods.setMarket_price(5900);
        goods.setInventory(20);
        ArrayList<ImageBean> photos = new ArrayList<>();
        ImageBean image = new ImageBean();
        image.setImgUrl(photo.getAbsolutePath());
        photos.add(image);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The starter only asks the host to start an activity; Robolectric records that intent
        // instead of launching it, so it is read back and built by hand.
        EditGoodsDetailActivity.Companion.start(host, goods, photos, new ArrayList<>());
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity edit = Robolectric.buildActivity(EditGoodsDetailActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_goods_top_des)).setText("7号标准球，室内外通用");
        edit.findViewById(R.id.tv_toolbar_right).performClick();

        JsonArray[] mine = new JsonArray[1];
        // The wait ends only at exactly one listing for this seller, so any earlier goods of
        // theirs would keep it waiting; the one-element array carries the last fetched list out of
        // the lambda for the assertions.
        waitFor(() -> (mine[0] = ShopSession.quietly(() -> seller.call("GET", "/api/v2/mall/commodities?user_id=" + seller.id, null).getAsJsonArray())).size() == 1);
        JsonObject listed = mine[0].get(0).getAsJsonObject();
        assertEquals(title, listed.get("title").getAsString());
        assertEquals("7号标准球，室内外通用", listed.get("top_text").getAsString());
        assertEquals(1, listed.getAsJsonArray("photos").size());
        // An object here, rather than the local file path that was set on the bean, is what marks
        // the photo as having gone up to the server.
        assertTrue(listed.getAsJsonArray("photos").get(0).getAsJsonObject().get("image").isJsonObject());
    }
}
