/*
 * Supplies Gson with the full generic type of an ordered map from strings to RecordBean lists, so
 * element types survive deserialization.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean
import com.google.gson.reflect.TypeToken

internal class MarkerMapTypeToken : TypeToken<LinkedHashMap<String, ArrayList<RecordBean>>>()
