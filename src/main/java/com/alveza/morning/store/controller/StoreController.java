/*
 * Gathers the app's LitePal queries for plans and their related rows (check-ins, reminds, alarms,
 * music, components, timing records and file records) behind one lazily created singleton. Most
 * methods filter on a lowercased column such as planid and turn numbers into strings with + "",
 * because the where conditions take String arguments. Replacement is done either as a delete
 * followed by saveAll, or as updateAll with a ContentValues that holds only the columns to change.
 * The first getInstance call runs the constructor, which reads the current account's user id, so
 * an account must be available by then.
 */
package com.alveza.morning.store.controller;

import android.content.ContentValues;

import com.alveza.morning.account.AccountManager;
import com.alveza.morning.store.bean.FileInfo;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.store.bean.PlanAlarm;
import com.alveza.morning.store.bean.PlanCheckIn;
import com.alveza.morning.store.bean.PlanComponent;
import com.alveza.morning.store.bean.PlanMusic;
import com.alveza.morning.store.bean.PlanTimingRecord;
import com.alveza.morning.store.bean.PlanTool;
import com.alveza.morning.store.bean.Remind;

import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class StoreController {

    /**
     * Set from the account at construction and by updateUserId; getAllPlans reads the account
     * again instead of using this field.
     */
    private long userId;

    /**
     * Dereferences getAccount() directly, so it must not return null when the singleton is first
     * created.
     */
    private StoreController() {
        userId = AccountManager.getInstance().getAccount().getUserId();

    }

    public void updateUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Holder idiom: the JVM initializes SingleHelper, and so creates the instance, only on the
     * first getInstance call. Class initialization makes that creation happen once, even across
     * threads.
     */
    private static class SingleHelper {
        public static StoreController instance = new StoreController();
    }

    public static StoreController getInstance() {
        return SingleHelper.instance;
    }

    /**
     * Connector.getDatabase opens the LitePal database and creates or upgrades its tables to match
     * the mapped model classes.
     */
    public void updateStore() {
        //LitePal 刷新数据库结构
        Connector.getDatabase();
    }

    /**
     * Deletes by row id; deletePlanByPlanId instead removes every row that shares a planId.
     */
    public void deletePlanWithId(long id) {
        DataSupport.deleteAll(Plan.class, "id=?", id + "");
    }

    public void deletePlanByPlanId(long planId) {
        DataSupport.deleteAll(Plan.class, "planid=?", planId + "");
    }

    public List<PlanTool> getPlanToolComponent(long planId) {
        return DataSupport
                .where("planid=?", planId + "")
                .find(PlanTool.class);
    }

    public boolean addPlan(Plan plan) {
        return plan.save();
    }

    /**
     * Sets one column to a string value on the row whose LitePal id equals the last argument, and
     * returns the number of rows changed (0 if none match).
     */
    public int update(Class<?> modelClass, String identify, String value, long planId) {
        ContentValues cv = new ContentValues();
        cv.put(identify, value);
        return DataSupport.update(modelClass, cv, planId);
    }

    /**
     * findLast returns null on an empty table, so getId() throws NullPointerException; that
     * exception is caught, and 0 is returned.
     */
    public long getNewestId() {
        long newestId = 0;

        try {
            newestId = DataSupport.findLast(Plan.class).getId();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return newestId;
    }

    /**
     * 查询当前用户的所有计划
     */
    public List<Plan> getAllPlans() {
        // Returns the plans of the account's current user, highest seqno first.
        long userId = AccountManager.getInstance().getAccount().getUserId();
        return DataSupport.where("userid=?", userId + "").order("seqno desc").find(Plan.class);
    }

    public Plan getNewestPlan() {
        return DataSupport
                .findLast(Plan.class);
    }

    public void deleteAll(Class<?> c) {
        DataSupport.deleteAll(c);
    }

    /**
     * Returns the single matching row or null; limit(1) stops the query after one row.
     */
    public Plan getPlanById(long id) {

        List<Plan> planList = DataSupport
                .where("id=?", id + "")
                .limit(1)
                .find(Plan.class);

        if (planList.size() > 0)

            return planList.get(0);

        return null;
    }

    /**
     * Same as getPlanById but keyed on planid; with no order clause, which of several matching
     * rows comes back is not fixed.
     */
    public Plan getPlanByPlanId(long planId) {

        List<Plan> planList = DataSupport
                .where("planid=?", planId + "")
                .limit(1)
                .find(Plan.class);

        if (planList.size() > 0)

            return planList.get(0);

        return null;
    }


    /**
     * Copies only enable, period, hour and min from plan into every row with its planId; the other
     * fields of plan are ignored.
     */
    public void updatePlan(Plan plan) {
        ContentValues cv = new ContentValues();
        cv.put("enable", plan.isEnable());
        cv.put("period", plan.getPeriod());
        cv.put("hour", plan.getHour());
        cv.put("min", plan.getMin());

        DataSupport
                .updateAll(Plan.class, cv, "planid=?", plan.getPlanId() + "");

    }


    public void updatePlanSeq(long planId, long seq) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("seqno", seq);
        DataSupport.updateAll(Plan.class, contentValues, "planid=?", planId + "");
    }

    /**
     * Not filtered by user: returns the first plan of that type among all stored rows, or null.
     */
    public Plan getPlanByPlanType(int planType) {
        List<Plan> planList = DataSupport
                .where("plantype = ?", planType + "")
                .limit(1)
                .find(Plan.class);

        if (planList.size() > 0)
            return planList.get(0);
        else
            return null;
    }

    /**
     * Reads at most one row and returns true when any plan row has this planId.
     */
    public boolean isExist(long planId) {
        List<Plan> planList = DataSupport
                .where("planid=?", planId + "")
                .limit(1)
                .find(Plan.class);

        return planList.size() > 0 ? true : false;
    }

    /*
     * 添加打卡信息
     * */
    public void addCheckIn(PlanCheckIn checkIn) {
        checkIn.save();
    }

    /**
     * Skips saveAll for a null or empty list.
     */
    public void addCheckIns(List<PlanCheckIn> dbCheckInList) {
        if (dbCheckInList != null && dbCheckInList.size() > 0)
            DataSupport.saveAll(dbCheckInList);
    }

    /*
     * 根据计划id查询所有打卡信息
     * */
    public List<PlanCheckIn> findCheckInListByPlanId(long planId) {
        return DataSupport
                .where("planid=?", planId + "")
                .find(PlanCheckIn.class);
    }


    /*
     * 统计某一时间之后的打卡数量
     * timeGreater 起始时间(不含)
     * * */
    public int countCheckInByTime(long planId, long timeGreater) {
        // Strictly greater than timeGreater, so a check-in at exactly that time is not counted.
        return DataSupport
                .where("planid=? and time>?", planId + "", timeGreater + "")
                .count(PlanCheckIn.class);
    }


    /*
     * 删除某一计划的所有打卡信息
     * */
    public int deleteCheckInByPlanId(long planId) {
        int rows = DataSupport
                .deleteAll(PlanCheckIn.class, "planid=?", planId + "");
        return rows;
    }

    /*
     * 替换某一计划的提醒数据
     * */
    public void updateReminds(long planId, List<Remind> reminds) {

        //先删除该计划原来的提醒数据
        DataSupport.deleteAll(Remind.class, "planid=?", planId + "");
        //然后将新的提醒数据存入数据库
        if (reminds != null && reminds.size() > 0)
            DataSupport.saveAll(reminds);


    }

    public List<Remind> getReminds(long planId) {
        return DataSupport
                .where("planid=?", planId + "")
                .find(Remind.class);
    }

    public void addFileInfos(List<FileInfo> fileInfos) {
        if (fileInfos != null && !fileInfos.isEmpty())
            DataSupport.saveAll(fileInfos);
    }

    public List<FileInfo> getFileInfosBySrcType(int type) {
        return DataSupport.where("srctype=?", type + "").find(FileInfo.class);
    }


    public FileInfo getFileInfoByFileName(String fileName) {
        List<FileInfo> results = DataSupport.where("filename=?", fileName).limit(1).find(FileInfo.class);
        if (results != null && !results.isEmpty()) {
            return results.get(0);
        } else {
            return null;
        }
    }

    public FileInfo getFileInfoByFileId(String fileId) {
        List<FileInfo> results = DataSupport.where("fileid=?", fileId).limit(1).find(FileInfo.class);
        if (results != null && !results.isEmpty()) {
            return results.get(0);
        } else {
            return null;
        }
    }

    /**
     * Writes both counters to every row with this planId; note the argument order is success
     * count, then total.
     */
    public void updatePlanCheckNum(long planId, int successNum, int totalNum) {
        ContentValues cv = new ContentValues();
        cv.put("totalcheckin", totalNum);
        cv.put("sucscheckin", successNum);
        DataSupport
                .updateAll(Plan.class, cv, "planid=?", planId + "");
    }

    public PlanMusic getPlanMusic(long planId) {
        List<PlanMusic> results = DataSupport.where("planid=?", planId + "").limit(1).find(PlanMusic.class);
        if (results != null && !results.isEmpty()) {
            return results.get(0);
        } else {
            return null;
        }
    }

    /**
     * Saves planMusic as a new row when none exists for planId; on that path it needs its own
     * planId set, or getPlanMusic will not find it. Otherwise only name, type and duration are
     * updated on the existing rows, and the other fields are not stored.
     */
    public void updatePlanMusic(long planId, PlanMusic planMusic) {
        PlanMusic origin = getPlanMusic(planId);
        if (origin == null) {
            planMusic.save();
        } else {
            ContentValues cv = new ContentValues();
            cv.put("name", planMusic.getName());
            cv.put("type", planMusic.getType());
            cv.put("duration", planMusic.getDuration());
            DataSupport
                    .updateAll(PlanMusic.class, cv, "planid=?", planId + "");
        }
    }

    public void deletePlanAlarm(long planId) {
        DataSupport.deleteAll(PlanAlarm.class, "planid=?", planId + "");
    }

    public List<PlanAlarm> getPlanAlarms(long planId) {
        return DataSupport
                .where("planid=?", planId + "")
                .find(PlanAlarm.class);
    }

    public void addPlanAlarms(List<PlanAlarm> planAlarms) {
        if (planAlarms != null && !planAlarms.isEmpty())
            DataSupport.saveAll(planAlarms);
    }

    /**
     * Loads every alarm row for the plan and returns the first one, or null.
     */
    public PlanAlarm getPlanAlarm(long planId) {
        List<PlanAlarm> alarms = DataSupport.where("planid=?", planId + "").find(PlanAlarm.class);
        if (alarms != null && !alarms.isEmpty()) {
            return alarms.get(0);
        } else {
            return null;
        }
    }

    public void deleteFileInfoByFileId(String fileId) {
        DataSupport.deleteAll(FileInfo.class, "fileid=?", fileId);
    }

    public void deleteFileInfoBySrcType(int srcType) {
        DataSupport.deleteAll(FileInfo.class, "srctype=?", srcType + "");
    }

    public void deletePlanMusic(long planId) {
        DataSupport.deleteAll(PlanMusic.class, "planid=?", planId + "");
    }

    public List<PlanComponent> getPlanComponents(long planId) {
        return DataSupport
                .where("planid=?", planId + "")
                .find(PlanComponent.class);
    }

    public void addPlanComponents(List<PlanComponent> components) {
        if (components != null && !components.isEmpty())
            DataSupport.saveAll(components);
    }

    public void deletePlanComponents(long planId) {
        DataSupport.deleteAll(PlanComponent.class, "planid=?", planId + "");
    }

    /*
     * 查询某一时间段 [startTime, endTime) 内的打卡信息
     * * */
    public List<PlanCheckIn> getPlanCheckinListByTime(long planId, long startTime, long endTime) {
        // Half-open range (time >= startTime and time < endTime), so back-to-back ranges never
        // count the same check-in twice.
        return DataSupport
                .where("planid=? and time>=? and time<?", planId + "", startTime + "", endTime + "")
                .find(PlanCheckIn.class);
    }

    /**
     * Same half-open range on createtime, also filtered by type, returned oldest first.
     */
    public List<PlanTimingRecord> getPlanTimingRecords(long planId, long startTime, long endTime, int type) {
        return DataSupport
                .where("planid=? and type=? and createtime>=? and createtime<?", planId + "", type + "", startTime + "", endTime + "")
                .order("createtime asc")
                .find(PlanTimingRecord.class);
    }

    public void addPlanTimingRecords(List<PlanTimingRecord> timingRecords) {
        if (timingRecords != null && timingRecords.size() > 0)
            DataSupport.saveAll(timingRecords);
    }

    /**
     * Pages back from the newest record: offset 10 with number 10 returns the 11th to 20th most
     * recent records of that type.
     */
    public List<PlanTimingRecord> getNewestTimingRecords(long planId, int type, int offset, int number) {
        return DataSupport
                .where("planid=? and type=?", planId + "", type + "")
                .offset(offset)
                .limit(number)
                .order("createtime desc")
                .find(PlanTimingRecord.class);
    }

    /**
     * Adds up the millis column over all records of this plan and type, and returns the total as a
     * long.
     */
    public long getTotalTimingMillis(long planId, int type) {
        return DataSupport.where("planid=? and type=?", planId + "", type + "")
                .sum(PlanTimingRecord.class, "millis", long.class);
    }


    /**
     * Removes rows with planType 0 (Plan.PlanType.RECOM_ADDED) for every user, not only the
     * current one.
     */
    public void deletePlan() {
        DataSupport.deleteAll(Plan.class, "plantype=0");
    }


}
