/*
 * Binds a list of folder `File` objects into highlight rows, one row per folder. The folder name
 * is used three ways: as the title suffix, parsed as a millisecond timestamp for the date label,
 * and passed to `RecordCommonUtil.buildPath` to find a video file. When that file exists, Glide
 * loads it as a center-cropped thumbnail with rounded corners.
 */
package com.ellevan.abcplus.modules.home.main;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.RecordCommonUtil;
import com.evratix.common.utils.ConvertUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HighlightAdapter extends CommonAdapter<File> {
    /**
     * Shared by every row. Output follows the device's default locale and time zone.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public HighlightAdapter(Context context, int layoutId, List<File> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(ViewHolder holder, File file, int position) {
        String folderName = file.getName();
        String videoPath = RecordCommonUtil.buildPath(folderName);

        holder.setText(R.id.tv_video_title, "集锦视频 " + folderName);

        try {
            // A non-numeric folder name makes `parseLong` throw. The catch then sets an empty date
            // so a reused row does not keep the previous row's date.
            long timestamp = Long.parseLong(folderName);
            holder.setText(R.id.tv_video_date, dateFormat.format(new Date(timestamp)));
        } catch (Exception e) {
            holder.setText(R.id.tv_video_date, "");
        }

        ImageView ivThumb = holder.getView(R.id.iv_video_thumb);
        File videoFile = new File(videoPath);
        // A thumbnail is requested only when the file at the built path exists. The `File` is
        // handed to Glide directly with an 8dp corner radius converted to pixels.
        if (videoFile.exists()) {
            Glide.with(mContext)
                    .load(videoFile)
                    .apply(new RequestOptions()
                            .transform(new CenterCrop(), new RoundedCorners(ConvertUtils.dp2px(mContext, 8))))
                    .into(ivThumb);
        } else {
            // Cancels any pending load and sets a plain colour so a reused row drops the previous
            // video's thumbnail.
            Glide.with(mContext).clear(ivThumb);
            ivThumb.setImageResource(R.color.bgColor);
        }
    }
}
