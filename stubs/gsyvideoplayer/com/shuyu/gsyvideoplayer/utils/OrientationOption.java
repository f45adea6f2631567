// Stand-in for GSYVideoPlayer's OrientationOption (not served): the sensor angles OrientationUtils turns at.
package com.shuyu.gsyvideoplayer.utils;

public class OrientationOption {
}
