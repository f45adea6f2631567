package com.ellevan.abcplus.modules.shop.goods.send;

import static com.ellevan.abcplus.modules.shop.ShopSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.shop.SendGoodsDataBean;
import com.ellevan.abcplus.modules.shop.ShopSession;
import com.ellevan.abcplus.modules.shop.goods.send.edit_detail.EditGoodsDetailActivity;
import com.ellevan.abcplus.widget.UserInfoInroduceInputView;
import com.evratix.baseproject.base.ImageBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The listing form of a merchant: title, category, price, stock and photos go on to the detail step. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SendGoodsScreenTest {

    @BeforeClass
    public static void server() throws Exception {
        ShopSession.start();
    }

    @Test
    public void filledFormGoesOnToTheDetailStep() throws Exception {
        ShopSession seller = ShopSession.user("上架卖家", 0).inApp();
        seller.call("PATCH", "/api/v2/mall/merchant", "{\"name\":\"球具小店\",\"phone\":\"13700001111\"}");
        Activity form = Robolectric.buildActivity(SendGoodsActivity.class).setup().get();
        SendGoodsFragment fragment = (SendGoodsFragment) ((FragmentActivity) form).getSupportFragmentManager().getFragments().get(0);
        RecyclerView categories = form.findViewById(R.id.rv_goods_classify);
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 4);
        ShopSession.idle(100);

        ((UserInfoInroduceInputView) form.findViewById(R.id.et_goods_title)).setText("训练用标志桶");
        categories.findViewHolderForAdapterPosition(2).itemView.performClick();
        ((EditText) form.findViewById(R.id.et_goods_price)).setText("25");
        ((EditText) form.findViewById(R.id.et_goods_origin_price)).setText("25");
        ((EditText) form.findViewById(R.id.et_default_inventory)).setText("50");
        File photo = File.createTempFile("cone", ".png");
        List<ImageBean> picked = new ArrayList<>();
        ImageBean image = new ImageBean();
        image.setImgUrl(photo.getAbsolutePath());
        picked.add(image);
        fragment.getPhotoSuccess(picked); // the photo picker's answer
        ShopSession.idle(1100);

        form.findViewById(R.id.bt_next).performClick();
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(EditGoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        SendGoodsDataBean goods = (SendGoodsDataBean) next.getSerializableExtra("bundle_send_goods_data");
        assertEquals("训练用标志桶", goods.getTitle());
        assertEquals(3, (int) goods.getCategory_id());
        assertEquals(2500, (int) goods.getPrice());
        assertEquals(50, (int) goods.getInventory());
        assertEquals(1, ((ArrayList<?>) next.getSerializableExtra("bundle_send_goods_selected_local_photos")).stream()
                .filter(each -> ((ImageBean) each).getImgUrl() != null).count());
    }
}
