package com.fenrerix.shortvideo.recodrender;

import android.content.Context;

/** Application-wide values of the recorder, set once by the application. */
public class ParamsManager {
    public static Context context;
}
