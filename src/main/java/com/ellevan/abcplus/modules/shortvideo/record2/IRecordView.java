/*
 * Screen operations the recording flow calls to reset or preview chosen media.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.graphics.Bitmap;

public interface IRecordView {

    void resetView();

    void showChoosePic(Bitmap bitmap);

    void showChooseVideo(String videoUrl, String videoCover);

}
