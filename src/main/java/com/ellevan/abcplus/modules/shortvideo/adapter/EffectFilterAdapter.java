/*
 * Binds filter entries to list items that show a thumbnail and a name, keeping decoded thumbnails
 * in weakly referenced slots aligned with item positions. convert() reuses a slot's bitmap while
 * it is still reachable and not recycled. Otherwise it decodes the asset again and stores the
 * result in that slot.
 */
package com.ellevan.abcplus.modules.shortvideo.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import com.ellevan.abcplus.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenrerix.shortvideo.filter.helper.MagicFilterType;
import com.fenrerix.shortvideo.utils.BitmapUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EffectFilterAdapter extends CommonAdapter<MagicFilterType> {

    public List<WeakReference<Bitmap>> bitmapRefs = new ArrayList<>();

    public EffectFilterAdapter(Context context, int layoutId, List<MagicFilterType> datas) {
        super(context, layoutId, datas);
        // One null slot is pre-filled per item so that set(position, ...) in convert has a slot
        // for every starting position.
        for (int i = 0; i < datas.size(); i++) {
            bitmapRefs.add(i, null);
        }
    }

    @Override
    public void convert(ViewHolder holder, MagicFilterType filterType, int position) {
        // All four checks are needed, because the slot may be missing, null, cleared by garbage
        // collection, or holding a recycled bitmap.
        if (bitmapRefs.size() > position && bitmapRefs.get(position) != null
                && bitmapRefs.get(position).get() != null && !bitmapRefs.get(position).get().isRecycled()) {
            holder.getImageViwe(R.id.effect_image).setImageBitmap(bitmapRefs.get(position).get());
        } else {
            // The thumbnail path derives from the enum constant name; for example, a constant
            // named SEPIA loads thumbs/sepia.jpg.
            String path = "thumbs/" + filterType.name().toLowerCase() + ".jpg";
            Bitmap bitmap = BitmapUtils.loadAssetBitmap(mContext, path);
            if (bitmap != null) {
                // 缓存按位置对齐，已有槽位直接替换
                if (position < bitmapRefs.size()) {
                    bitmapRefs.set(position, new WeakReference<>(bitmap));
                } else {
                    bitmapRefs.add(position, new WeakReference<>(bitmap));
                }
                holder.getImageViwe(R.id.effect_image).setImageBitmap(bitmap);
            }
        }
        holder.setText(R.id.effect_name, filterType.getName());
    }

}
