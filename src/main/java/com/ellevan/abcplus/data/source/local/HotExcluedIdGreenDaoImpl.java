/*
 * Stores lists of ids per signed-in user and per type, spread over fourteen rotating day slots.
 * Each row's dya is set to type*100 plus its slot. saveSingleData takes the type's newest row,
 * moves its slot on by the day-of-month difference, and merges in any row already in the target
 * slot. It caps the merged list at 5000 ids, except for three exempt types. getIdsByType flattens
 * every row of a type, and the type lookups filter on AppApplication.getCurrentUserId().
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.HotExcludeId;
import com.ellevan.abcplus.data.beans.HotExcludeIdDao;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * @Describe 分类热门ids，每组最多 5000 条
 */
public class HotExcluedIdGreenDaoImpl extends CommonCacheImpl<HotExcludeId> {
    /**
     * Limit on the ids in one merged row. saveSingleData trims past it except for the three exempt
     * types.
     */
    public static final int MAX_IDS = 5000; // 最大数
    /**
     * Number of day slots per type. Slots run from 0 to 13 and are added to type*100.
     */
    public static final int CYCLE_DAYS = 14; // dya 循环的天数
    /**
     * Formats only the two-digit day of the month, which is all that dayDiff compares.
     */
    public SimpleDateFormat mDayFormat = new SimpleDateFormat("dd", Locale.getDefault());
    public static final long FIRST_SPECIAL_ID = 100077L;
    public static final long SECOND_SPECIAL_ID = 100078L;
    public static final long THIRD_SPECIAL_ID = 100079L;
    public static final int FOURTH_SPECIAL_ID = 100076;


    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    public static final int VALUE_FOUR = 4;

    public static Long normalizeType(Long type, boolean isVideo) {
        return type;
    }

    /**
     * 7,200,000 ms. isExpired treats a type as stale once its newest update is older than this.
     */
    public static final Long TWO_HOURS_MS = 2 * 60 * 60 * 1000L;


    @Inject
    public HotExcluedIdGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public HotExcludeId getSingleDataFromCache(Long data) {
        return null;
    }

    @Override
    public List<HotExcludeId> getMultiDataFromCache() {
        return getReadableDaoSession().getHotExcludeIdDao().loadAll();
    }

    @Override
    public long insertOrReplace(HotExcludeId data) {
        return 0;
    }

    public void deleteHotIds(List<HotExcludeId> hotExcludeIds) {
        getWritableDaoSession().getHotExcludeIdDao().deleteInTx(hotExcludeIds);
    }

    @Override
    public void deleteSingleCache(HotExcludeId data) {
        getWritableDaoSession().getHotExcludeIdDao().delete(data);
    }

    @Override
    public boolean isInvalide() {
        return false;
    }

    @Override
    public void clearTable() {
        getWritableDaoSession().getHotExcludeIdDao().deleteAll();
    }

    /**
     * Subtracts day-of-month numbers only, ignoring month and year. A new time on day 2 against an
     * old one on day 28 gives -26, and saveSingleData folds negative values back into range with
     * its double modulo.
     */
    public final int dayDiff(Long newTime, Long oldTime) {
        Date newDate = new Date(newTime);
        Date oldDate = new Date(oldTime);
        return Integer.parseInt(mDayFormat.format(newDate)) - Integer.parseInt(mDayFormat.format(oldDate));
    }


    /**
     * Limited to the current user and takes the oldest-created match. unique() returns null when
     * nothing matches.
     */
    public final HotExcludeId findByDyaAndType(Long dya, Long type) {
        return getReadableDaoSession().getHotExcludeIdDao().queryBuilder()
                .where(HotExcludeIdDao.Properties.Dya.eq(dya),
                        HotExcludeIdDao.Properties.Type.eq(type),
                        HotExcludeIdDao.Properties.UserId.eq(AppApplication.getCurrentUserId()))
                .orderAsc(HotExcludeIdDao.Properties.Create_at)
                .limit(1)
                .unique();
    }

    /**
     * Newest update first, so isExpired reads the most recently touched row at index 0.
     */
    public List<HotExcludeId> queryByType(Long type) {
        return getReadableDaoSession().getHotExcludeIdDao().queryBuilder()
                .where(HotExcludeIdDao.Properties.Type.eq(type),
                        HotExcludeIdDao.Properties.UserId.eq(AppApplication.getCurrentUserId()))
                .orderDesc(HotExcludeIdDao.Properties.Update_at)
                .list();
    }

    /**
     * 获取数据库中该 type 的全部 ids
     *
     * @param type
     * @return
     */
    public List<Long> getIdsByType(Long type) {
        // Ids from every slot row are joined in that order, and duplicates across rows are kept.
        List<HotExcludeId> dbDatas = queryByType(type);
        List<Long> idList = new ArrayList<>();
        for (HotExcludeId excludeId : dbDatas) {
            idList.addAll(excludeId.getIds());
        }
        return idList;
    }

    public final HotExcludeId findLatestByType(Long type) {
        List<HotExcludeId> hotExcludeIds = getReadableDaoSession().getHotExcludeIdDao().queryBuilder()
                .where(HotExcludeIdDao.Properties.Type.eq(type),
                        HotExcludeIdDao.Properties.UserId.eq(AppApplication.getCurrentUserId()))
                .orderDesc(HotExcludeIdDao.Properties.Create_at)
                .limit(1)
                .list();
        if (!hotExcludeIds.isEmpty()) {
            return hotExcludeIds.get(0);
        }
        return null;
    }

    /**
     * 按 type 分组保存数据：dya 以 type*100 为基数，
     * 加上与上一条创建日期的天数差，并对 14 取模
     *
     * @param data
     * @return
     */
    @Override
    public long saveSingleData(HotExcludeId data) {
        // Without a type there is no slot base, so nothing is stored and 0 is returned.
        if (data.getType() == null) {
            return 0;
        }
        data.setType(normalizeType(data.getType(), data.getIsVideo()));
        HotExcludeId last = findLatestByType(data.getType());
        // The type base: type 5 gives 500, so its rows use dya 500 to 513.
        long defaultType = data.getType().intValue();
        defaultType *= 100;
        Long defaultDay = defaultType;
        // The first row for a type takes slot 0, and its creation time starts at its update time.
        if (last == null) {
            data.setDya(defaultDay);
            data.setCreate_at(data.getUpdate_at());
        } else {
            int diff = dayDiff(data.getUpdate_at(), last.getCreate_at());
            // Moves the last slot on by the day difference and wraps it into 0 to 13. Last dya 512
            // with diff 3 gives (12+3)%14 = 1, so dya 501. Last dya 503 with diff -26 gives
            // ((3-26)%14+14)%14 = 5, so dya 505.
            defaultDay = ((last.getDya() - defaultType + diff) % CYCLE_DAYS + CYCLE_DAYS) % CYCLE_DAYS + defaultType;
            HotExcludeId dbDatas = findByDyaAndType(defaultDay, data.getType());
            // 同一天或已有对应记录时，沿用上一条的创建时间
            if (diff <= 0 || dbDatas != null) {
                data.setCreate_at(last.getCreate_at());
            } else {
                data.setCreate_at(data.getUpdate_at());
            }
            if (dbDatas != null) {
                // Stored ids are appended after the new ones, and trimming removes from the start
                // of the list. With 4,000 new and 2,000 stored ids, the first 1,000 new ones are
                // dropped.
                data.getIds().addAll(dbDatas.getIds());
                if (data.getIds().size() > MAX_IDS) {
                    // 三个特殊的分类不截取
                    if (data.getType() != FIRST_SPECIAL_ID && data.getType() != THIRD_SPECIAL_ID && data.getType() != FOURTH_SPECIAL_ID) {
                        data.getIds().subList(0, data.getIds().size() - MAX_IDS).clear();
                    }
                }
            }
            // 其中 type *100 来满足每个type的数据
            defaultDay = (defaultDay - defaultType) % CYCLE_DAYS + defaultType;
            data.setDya(defaultDay);
        }
        return getWritableDaoSession().getHotExcludeIdDao().insertOrReplace(data);
    }

    public boolean isExpired(Long type) {
        // A null type is reported as not expired, while a type with no rows is reported as
        // expired.
        if (type == null) {
            return false;
        }
        List<HotExcludeId> dbDatas = queryByType(type);
        if (dbDatas.isEmpty()) {
            return true;
        }

        if (dbDatas.get(0).getUpdate_at() + TWO_HOURS_MS < System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

    @Override
    public void saveMultiData(List<HotExcludeId> data) {

    }

    @Override
    public void updateSingleData(HotExcludeId data) {

    }


    @Override
    public void deleteSingleCache(Long id) {
        getWritableDaoSession().getHotExcludeIdDao().deleteByKey(id);
    }
}
