package com.ellevan.abcplus.modules.home.dashboard

import com.fenrerix.shortvideo.media.VideoInfo
import org.json.JSONObject
import java.io.File

/** 一场比赛：素材目录、其中的视频列表、时间戳和展示用摘要。 */
class DashboardMatch(val folder: File, val videos: List<VideoInfo>, val date: Long, val json: JSONObject)
