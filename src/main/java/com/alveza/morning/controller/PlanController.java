/*
 * Keeps the app's plans and their alarms, check-ins, music, components and timing records in step,
 * and turns stored rows into models and chart data for the views. Writes follow a fixed order: the
 * plan row is saved first, then old system alarms are cancelled using the alarm ids still stored,
 * then the stored alarm rows are deleted, and then new alarms are scheduled and stored again.
 * Alarm scheduling goes to AlarmController, and the AlarmController ids must match the stored
 * PlanAlarm ids, because removal only knows ids it can read back from the store. The statistics
 * methods read check-ins and timing records by time range and sum them into day, weekday or month
 * buckets using local Calendar fields.
 */
package com.alveza.morning.controller;

import android.content.Context;
import android.util.Log;

import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.bean.CheckinCalendarItem;
import com.alveza.morning.controller.bean.CheckinItemDto;
import com.alveza.morning.controller.bean.CheckinStatisItem;
import com.alveza.morning.controller.bean.Component;
import com.alveza.morning.controller.bean.DayTimingRecord;
import com.alveza.morning.controller.bean.DefaultPlan;
import com.alveza.morning.controller.bean.HistoricSecRecordItem;
import com.alveza.morning.controller.bean.Media;
import com.alveza.morning.controller.bean.PlanStatis;
import com.alveza.morning.controller.bean.PlanStatisDto;
import com.alveza.morning.controller.bean.Record;
import com.alveza.morning.controller.bean.SecondsRecord;
import com.alveza.morning.controller.bean.TimingItemDto;
import com.alveza.morning.controller.bean.TimingRecordHis;
import com.alveza.morning.controller.bean.UserPlans;
import com.alveza.morning.controller.bean.Voice;
import com.alveza.morning.pojo.SimpleTime;
import com.alveza.morning.provider.DrinkNotificationOptions;
import com.alveza.morning.provider.Provider;
import com.alveza.morning.store.bean.FileInfo;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.store.bean.PlanAlarm;
import com.alveza.morning.store.bean.PlanCheckIn;
import com.alveza.morning.store.bean.PlanComponent;
import com.alveza.morning.store.bean.PlanMusic;
import com.alveza.morning.store.bean.PlanTimingRecord;
import com.alveza.morning.store.bean.Remind;
import com.alveza.morning.store.controller.StoreController;
import com.alveza.morning.utils.BinaryUtil;
import com.alveza.morning.utils.DateUtils;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.view.adapter.MediaListAdapter;
import com.alveza.morning.view.viewmodel.CountDownModel;
import com.alveza.morning.view.viewmodel.PlanModel;
import com.alveza.morning.view.widget.BarChartView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanController {
	private static final String TAG = PlanController.class.getSimpleName();
	/**
	 * Weekday labels with Sunday first, so index i pairs with Calendar.DAY_OF_WEEK value i + 1.
	 */
	private static String[] dayOfWeekStr = new String[]{"日","一","二","三","四","五","六"};

	/**
	 * Durations in milliseconds, built from each other, so WEEK is 7 * 24 * 60 * 60 * 1000 =
	 * 604800000; every time calculation below adds or divides by these.
	 */
	public long SECOND = 1000;
	public long MIN = SECOND * 60;
	public long HOUR = MIN * 60;
	public long DAY = HOUR * 24;
	public long WEEK = DAY * 7;

	/**
	 * Returns the single shared controller held by SingleHelper.
	 */
	public static PlanController getInstance() {
		return SingleHelper.instance;
	}

	private PlanController() {
	}

	public int getTimingComponents(long planId){
		return -1;
	}

	public void updateTimingComponents(long foreignPlanId, int componentIndex){
	}


	/**
	 * Builds one alarm row per weekday, Sunday (1) through Saturday (7), at the plan's hour and
	 * minute, and stores all seven, including disabled days. Only enabled days are handed to
	 * AlarmController, each repeating every WEEK.
	 */
	private void setDailyAlarm(Context context, Plan plan) {

		List<PlanAlarm> alarms = new ArrayList<>();

		// Alarm ids are this hash plus the slot number; removeAlarmByPlanId later cancels by the
		// stored ids, so the stored and registered ids must stay the same.
		int hash = plan.hashCode();
		long now = System.currentTimeMillis();

		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DAY_OF_WEEK);
		int period = plan.getPeriod();
		int hour = getInt(plan.getHour());
		int min = getInt(plan.getMin());
		long planId = plan.getPlanId();

		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, min);
		calendar.set(Calendar.SECOND, 0);
		long time = calendar.getTimeInMillis();

		// Gives a flag per weekday from the plan's period; index 0 is never read.
		boolean[] set = BinaryUtil.trans(period, 8);

		for (int i = 1; i < 8; i++) {
			int id = hash + i;
			// Moves today's time to weekday i of the current week. If today is Wednesday (4) and i
			// is Monday (2), this is two days back; that is already past, so the check below
			// pushes it to next Monday.
			long longtime = (time + DAY * (i - today));

			if (longtime < now) {
				longtime = longtime + WEEK;
			}
			PlanAlarm alarm = new PlanAlarm();
			alarm.setUserId(AccountManager.getInstance().getAccount().getUserId());
			alarm.setAlarmId(id);
			alarm.setCycleType(3);
			alarm.setPlanId(planId);
			alarm.setTime(longtime);

			if (set[i]) {
				alarm.setEnable(true);
				AlarmController.getInstance().addPeriodAlarm(context, longtime, WEEK, id, plan.getPlanId());
			} else {
				alarm.setEnable(false);
			}
			alarms.add(alarm);
		}

		if(alarms != null && alarms.size() > 0)
		{
			StoreController.getInstance().addPlanAlarms(alarms);
		}
	}

	/**
	 * Parses a trimmed number; null, blank or unparsable text all give 0, so a plan with no hour
	 * or minute rings at 00:00.
	 */
	private int getInt(String str){
		int result = 0;
		if(str!=null)
			str = str.trim();
		if(str!=null && str.length()>0){
			try{
				result = Integer.parseInt(str);
			}catch (NumberFormatException e){
				Log.d("PlanController", "getInt() fail.");
				result = 0;
			}
		}
		return result;
	}

	/**
	 * Schedules up to eight daily reminders, one per entry of DrinkNotificationOptions, whose
	 * times and messages are read by the same index i - 1. All eight rows are stored; only flagged
	 * slots are registered.
	 */
	private void setDrinkAlarm(Context context, Plan plan) {

		List<PlanAlarm> alarms = new ArrayList<>();

		int hash = plan.hashCode();
		long now = System.currentTimeMillis();

		int period = plan.getPeriod();
		long planId = plan.getPlanId();

		// Length 9 so that slots 1 through 8 line up with the eight drink times; slot 0 is unused.
		boolean[] set = BinaryUtil.trans(period, 9);

		for (int i = 1; i < 9; i++) {
			int id = hash + i;
			SimpleTime simpleTime = DrinkNotificationOptions.getSimpleTimes().get(i - 1);
			int hour = simpleTime.getHour();
			int min = simpleTime.getMin();
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, min);
			calendar.set(Calendar.SECOND, 0);
			long time = calendar.getTimeInMillis();
			// A time that has already passed today is moved to tomorrow, so the first ring is
			// always in the future.
			if (time < now) {
				time = time + DAY;
			}

			String alarmDesc = DrinkNotificationOptions.getAlarmDescs().get(i - 1);
			PlanAlarm alarm = new PlanAlarm();
			alarm.setUserId(AccountManager.getInstance().getAccount().getUserId());
			alarm.setAlarmId(id);
			alarm.setCycleType(3);
			alarm.setPlanId(planId);
			alarm.setTime(time);
			alarm.setMessage(alarmDesc);

			if (set[i]) {
				AlarmController.getInstance().addPeriodAlarm(context, time, DAY, id, 2, alarmDesc);
				alarm.setEnable(true);
			} else {
				alarm.setEnable(false);
			}

			alarms.add(alarm);
		}

		StoreController.getInstance().addPlanAlarms(alarms);
	}

	/**
	 * Schedules one daily alarm per stored Remind of the plan, flag i of the period enabling
	 * remind i - 1. With no reminds, it only logs, and stores no alarm rows.
	 */
	private void setFixedAlarm(Context context, Plan plan) {

		List<PlanAlarm> alarms = new ArrayList<>();

		int hash = plan.hashCode();
		long planId = plan.getPlanId();
		long now = System.currentTimeMillis();

		List<Remind> reminds = StoreController.getInstance().getReminds(planId);
		int nums = 0;
		if(reminds != null){
			nums = reminds.size();
		}
		if(nums<=0){
			LogUtils.d(TAG, "remind num was 0.");
		}else {
			int period = plan.getPeriod();
			// The flag array is one longer than the remind count because slot 0 is skipped, as in
			// the other schedulers.
			boolean[] setReminds = BinaryUtil.trans(period, nums + 1);
			for (int i = 1; i < nums + 1; i++) {
				int id = hash + i;
				Remind remind = reminds.get(i - 1);
				int hour = remind.getHour();
				int min = remind.getMinute();
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, min);
				calendar.set(Calendar.SECOND, 0);
				long time = calendar.getTimeInMillis();
				if (time < now) {
					time = time + DAY;
				}
				String alarmMsg = remind.getRemindMsg();
				PlanAlarm alarm = new PlanAlarm();
				alarm.setUserId(AccountManager.getInstance().getAccount().getUserId());
				alarm.setAlarmId(id);
				alarm.setCycleType(3);
				alarm.setPlanId(planId);
				alarm.setTime(time);
				alarm.setMessage(alarmMsg);

				if (setReminds[i]) {
					alarm.setEnable(true);
					AlarmController.getInstance().addPeriodAlarm(context, time, DAY, id, planId, alarmMsg);
				} else {
					alarm.setEnable(false);
				}

				alarms.add(alarm);
			}

			StoreController.getInstance().addPlanAlarms(alarms);
		}
	}

	/**
	 * Deletes only the plan row found through its database id; alarms and music are left alone,
	 * unlike deletePlan.
	 */
	public void removePlan(Context context, long planId) {
		long id = getIdByPlanId(planId);
		StoreController.getInstance().deletePlanWithId(id);
	}

	/**
	 * Treats today as done once the count of check-ins after DateUtils' day start reaches the
	 * per-day limit from getMaxDayCheckNum.
	 */
	public boolean isChecked(long planId) {

		long formerTime = DateUtils.getDayTimeInMillis();
		int maxDayCheckNum = getMaxDayCheckNum(planId);
		int num = StoreController.getInstance().countCheckInByTime(planId, formerTime);
		return num >= maxDayCheckNum;
	}

	/**
	 * Same rule as getMaxDayCheckNum, but reads maxCheckin from the given object rather than the
	 * store, so unsaved edits count.
	 */
	public boolean isChecked(Plan plan) {
		long planId = plan.getPlanId();

		long formerTime = DateUtils.getDayTimeInMillis();
		int maxCheckNum = 1;
		if (planId == Plan.PlanId.MORNING || planId == Plan.PlanId.EARLYSLEEP) {
			maxCheckNum = 1;
		} else if (planId == Plan.PlanId.DRINK) {
			maxCheckNum = 8;
		} else {
			if(plan.getMaxCheckin()>0)
				maxCheckNum = plan.getMaxCheckin();
		}

		int checkNum = StoreController.getInstance().countCheckInByTime(plan.getPlanId(), formerTime);
		return checkNum >= maxCheckNum;
	}

	public PlanModel getPlanModel(long planId) {
		Plan plan = getPlanByPlanId(planId);
		return Plan2PlanModel(plan);
	}

	/**
	 * Converts a stored plan to the view model: weekday flags 1 to 7 become seven booleans, and
	 * the music duration becomes whole minutes, e.g. 150000 ms / 60000 = 2. With no music, type is
	 * 0, name empty and duration 0.
	 */
	private PlanModel Plan2PlanModel(Plan plan) {

		long id = plan.getPlanId();

		boolean[] sets = BinaryUtil.trans(plan.getPeriod(), 8);
		int type = 0;
		String filename = "";
		long duration = 0;
		PlanMusic planMusic = getPlanMusic(id);
		if(planMusic != null){
			filename = planMusic.getName();
			type = planMusic.getType();
			duration = planMusic.getDuration()/MIN;
		}

		PlanModel pm = new PlanModel(plan.getPlanName(), plan.getPlanType(), id, plan.isEnable(), plan.getHour(), plan.getMin(), (int) duration, sets[1], sets[2], sets[3], sets[4], sets[5], sets[6], sets[7], type, filename);

		return pm;
	}

	/**
	 * Two lookups: plan id to row id, then row id to plan; an unknown plan id yields row id 0.
	 */
	public Plan getPlanByPlanId(long planId) {

		long id = getIdByPlanId(planId);
		Plan plan = StoreController.getInstance().getPlanById(id);

		return plan;
	}

	/**
	 * Builds unsaved Plan objects typed RECOM_INTRO from server data, one per entry and in the
	 * same order; nothing is written to the store.
	 */
	public List<Plan> getIntroPlansByData(List<DefaultPlan> plans) {

		List<Plan> list = new ArrayList<>();
		for(DefaultPlan model : plans){
			Plan plan = new Plan();
			plan.setPlanType(Plan.PlanType.RECOM_INTRO);
			plan.setPlanName(model.getTitle());
			plan.setIsJoin(model.isjoin());
			plan.setJoins(model.getJoins());
			plan.setPlanId(model.getPlanid());
			plan.setRemindType(model.getRemindcat());
			plan.setBgBigImgUrl(model.getBigimg());
			plan.setBgSmallImgUrl(model.getSmallimg());
			plan.setChekinImg(model.getCheckinimg());
			plan.setMaxCheckin(model.getMaxcheckin());
			plan.setCheckinType(model.getCheckincat());

			list.add(plan);
		}

		return list;
	}

	public boolean isExist(long planId) {

		return StoreController.getInstance().isExist(planId);
	}

	/**
	 * Returns 0 when no stored plan has this plan id.
	 */
	public long getIdByPlanId(long planId) {
		Plan plan =  StoreController.getInstance().getPlanByPlanId(planId);
		return plan != null ? plan.getId() : 0l;
	}


	/**
	 * Removes, in place, every stored plan whose join date DateUtils.beforeToday rejects against
	 * formerDate.
	 */
	public List<Plan> getPlansByDate(String formerDate) {

		List<Plan> list =  StoreController.getInstance().getAllPlans();

		for (int i = 0; i < list.size(); i++) {
			Plan plan = list.get(i);
			// Stepping i back after a removal keeps the loop on the element that moved into slot
			// i.
			if(DateUtils.beforeToday(plan.getJoinDate(), formerDate)){
				list.remove(i);
				i--;
			}
		}

		return list;
	}

	public List<Plan> getAllPlans(){
		return StoreController.getInstance().getAllPlans();
	}

	/**
	 * Fixed voice categories, musicType 3, 2, 1 and 0 in display order; only the two recording
	 * categories allow adding entries.
	 */
	public static List<Voice> getVoiceTitleList() {
		List<Voice> voices = new ArrayList<>();
		Voice activityVoice = new Voice();
		activityVoice.setName("最炫早起音");
		activityVoice.setType(0);
		activityVoice.setMusicType(3);
		activityVoice.setIsAddable(false);
		voices.add(activityVoice);

		Voice forInfoVoice = new Voice();
		forInfoVoice.setName("朋友的录音");
		forInfoVoice.setType(0);
		forInfoVoice.setMusicType(2);
		forInfoVoice.setIsAddable(true);
		voices.add(forInfoVoice);

		Voice recordVoice = new Voice();
		recordVoice.setName("我的录音");
		recordVoice.setType(0);
		recordVoice.setMusicType(1);
		recordVoice.setIsAddable(true);
		voices.add(recordVoice);

		Voice defaultVoice = new Voice();
		defaultVoice.setName("默认音乐");
		defaultVoice.setType(0);
		defaultVoice.setMusicType(0);
		defaultVoice.setIsAddable(false);
		voices.add(defaultVoice);

		return voices;
	}

	/**
	 * One "random" entry (type 1) for each addable-or-default music type 2, 1 and 0; all start
	 * unselected and share one label.
	 */
	public static List<Voice> getRandomList() {

		List<Voice> lists = new ArrayList<>();

		Voice forVoice = new Voice();
		forVoice.setFileName("随机");
		forVoice.setName("随机");
		forVoice.setType(1);
		forVoice.setMusicType(2);
		forVoice.setIsSelected(false);
		lists.add(forVoice);

		Voice recordVoice = new Voice();
		recordVoice.setFileName("随机");
		recordVoice.setName("随机");
		recordVoice.setType(1);
		recordVoice.setMusicType(1);
		recordVoice.setIsSelected(false);
		lists.add(recordVoice);

		Voice defaultVoice = new Voice();
		defaultVoice.setFileName("随机");
		defaultVoice.setName("随机");
		defaultVoice.setType(1);
		defaultVoice.setMusicType(0);
		defaultVoice.setIsSelected(false);
		lists.add(defaultVoice);

		return lists;
	}

	/**
	 * Saves a reminder plan, registers its alarm by period type, and stores one PlanAlarm row
	 * whose id is the plan id cast to int. Returns the plan id, which deleteRemind needs.
	 */
	public long addRemind(Context context, String title, int mPeriodType,
	                      int year, int month, int dayOfMonth, int dayOfWeek,
	                      int hour, int min, long planId, long joinDate) {

		// -1 asks for a new id: the store's newest id plus 200.
		if(planId == -1){
			planId = StoreController.getInstance().getNewestId() + 200;
		}

		Plan plan = new Plan();
		plan.setUserId(AccountManager.getInstance().getAccount().getUserId());
		plan.setPlanType(Plan.PlanType.REMIND);
		plan.setPlanName(title);
		plan.setJoinDate(DateUtils.getDate());

		plan.setPlanId(planId);
		plan.setSeqNo(joinDate);

		// The plan is saved before any alarm is set, so it exists even when no alarm applies to
		// the period type.
		StoreController.getInstance().addPlan(plan);

		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month - 1, dayOfMonth, hour, min, 0);
		// Now truncated to the whole minute, e.g. 10:15:42.500 becomes 10:15:00.000, so an alarm
		// set for this minute still counts as not past.
		long currTime = System.currentTimeMillis() / MIN * MIN;
		long nextAlarmTime;
		long triggerAtMillis = 0;
		switch (mPeriodType) {
			// One-off: registered only if the given moment is still ahead, but the alarm row below
			// is stored whenever the time is positive.
			case 0:
				triggerAtMillis = calendar.getTimeInMillis() * MIN / MIN;
				if (triggerAtMillis > currTime) {
					AlarmController.getInstance().addPeriodAlarm(context, triggerAtMillis, 0, (int) (plan.getPlanId()), plan.getPlanId());
				}
				break;
			// Monthly: this year and month from DateUtils with the given day; if past, one month
			// later; it then repeats every 30 days.
			case 2:
				calendar.set(DateUtils.getYear(), DateUtils.getMonth(), dayOfMonth, hour, min);
				nextAlarmTime = calendar.getTimeInMillis();
				triggerAtMillis = nextAlarmTime / MIN * MIN;//去掉秒
				if (triggerAtMillis < currTime) {
					// Calendar rolls month 12 into January of the next year, so December needs no
					// special case.
					calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
					triggerAtMillis = calendar.getTimeInMillis();
				}
				AlarmController.getInstance().addPeriodAlarm(context, triggerAtMillis, DAY * 30, (int) (plan.getPlanId()), plan.getPlanId());
				break;
			// Weekly: starts from the given date; if past, it is moved exactly one week on, only
			// once.
			case 3:
				calendar.set(year, month - 1, dayOfMonth, hour, min);
				nextAlarmTime = calendar.getTimeInMillis();
				triggerAtMillis = nextAlarmTime / MIN * MIN;//去掉秒
				if (triggerAtMillis < currTime) {
					triggerAtMillis += WEEK;
				}
				AlarmController.getInstance().addPeriodAlarm(context, triggerAtMillis, WEEK, (int) (plan.getPlanId()), plan.getPlanId());
				break;
			// Daily: today at the given hour and minute, else tomorrow.
			case 4:
				calendar.set(DateUtils.getYear(), DateUtils.getMonth(), DateUtils.getDay(), hour, min);
				nextAlarmTime = calendar.getTimeInMillis();
				triggerAtMillis = nextAlarmTime / MIN * MIN;//去掉秒
				if (triggerAtMillis < currTime) {
					triggerAtMillis += DAY;
				}
				AlarmController.getInstance().addPeriodAlarm(context, triggerAtMillis, DAY, (int) (plan.getPlanId()), plan.getPlanId());
				break;
			default:
				break;
		}

		// An unknown period type leaves the time at 0, so no alarm row is stored.
		if(triggerAtMillis>0) {
			PlanAlarm alarm = new PlanAlarm();
			alarm.setCycleType(mPeriodType);
			alarm.setEnable(true);
			alarm.setPlanId(planId);
			alarm.setAlarmId((int)planId);
			alarm.setUserId(AccountManager.getInstance().getAccount().getUserId());
			alarm.setTime(triggerAtMillis);
			alarm.save();
		}

		return planId;
	}

	/**
	 * Cancels with the same int-cast plan id that addRemind used as the alarm id.
	 */
	public void deleteRemind(Context context, long planId) {
		StoreController.getInstance().deletePlanByPlanId(planId);
		AlarmController.getInstance().removeAlarm(context, (int) planId);
	}

	//return planId
	public long addCountDown(Context context, CountDownModel countDownModel, long planId) {

		// Creates a countdown plan and stores its next target time as a disabled PlanAlarm; no
		// system alarm is registered here. -1 asks for a new id, the newest id plus 1000.
		if(planId == -1){
			planId = StoreController.getInstance().getNewestId() + 1000;
		}

		Plan plan = new Plan();
		plan.setUserId(AccountManager.getInstance().getAccount().getUserId());
		plan.setPlanType(Plan.PlanType.COUNTDOWN);
		plan.setPlanName(countDownModel.getTitle());
		plan.setJoinDate(DateUtils.getDate());

		plan.setPlanId(planId);
		plan.setSeqNo(countDownModel.getSeqNo());

		StoreController.getInstance().addPlan(plan);

		Calendar calendar = Calendar.getInstance();
		long currTime = System.currentTimeMillis() / MIN * MIN;
		long milliSecond;
		long triggerAtMillis = 0;
		// Period 0 is a fixed date, 1 yearly and 2 monthly; other values store no alarm row.
		switch (countDownModel.getPeriod()) {
			case 0:
				calendar.set(countDownModel.getYear(), countDownModel.getMonth() - 1, countDownModel.getDay(), countDownModel.getHour(), countDownModel.getMin());
				milliSecond = calendar.getTimeInMillis();
				triggerAtMillis = milliSecond / MIN * MIN;//去掉秒
				if (triggerAtMillis > currTime) {
					break;
				}
				// a past date falls back to the yearly repeat
			case 1:
				// Yearly: this year's occurrence of the month and day, or next year's if already
				// past.
				calendar.set(DateUtils.getYear(), countDownModel.getMonth() - 1, countDownModel.getDay(), countDownModel.getHour(), countDownModel.getMin());
				milliSecond = calendar.getTimeInMillis();
				triggerAtMillis = milliSecond / MIN * MIN;//去掉秒
				if (triggerAtMillis < currTime) {
					calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
					triggerAtMillis = calendar.getTimeInMillis();
				}
				break;
			// Monthly: the given day in the current month per DateUtils, or the next month if
			// already past.
			case 2:
				calendar.set(DateUtils.getYear(), DateUtils.getMonth(), countDownModel.getDay(), countDownModel.getHour(), countDownModel.getMin());
				milliSecond = calendar.getTimeInMillis();
				triggerAtMillis = milliSecond / MIN * MIN;//去掉秒
				if (triggerAtMillis < currTime) {
					calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
					triggerAtMillis = calendar.getTimeInMillis();
				}
				break;
			default:
				break;
		}
		if(triggerAtMillis>0) {
			PlanAlarm alarm = new PlanAlarm();
			alarm.setCycleType(countDownModel.getPeriod());
			// Disabled on purpose of this flow: the row only records the target time for the
			// countdown display.
			alarm.setEnable(false);
			alarm.setPlanId(planId);
			alarm.setAlarmId((int)planId);
			alarm.setUserId(AccountManager.getInstance().getAccount().getUserId());
			alarm.setTime(triggerAtMillis);
			alarm.save();
		}

		return planId;
	}

	/**
	 * Clears plans, alarm rows, music, check-ins and timing records; stored file entries and plan
	 * components are kept, and no system alarm is cancelled here.
	 */
	public void deleteUserData(){
		StoreController.getInstance().deleteAll(Plan.class);
		StoreController.getInstance().deleteAll(PlanAlarm.class);
		StoreController.getInstance().deleteAll(PlanMusic.class);
		StoreController.getInstance().deleteAll(PlanCheckIn.class);
		StoreController.getInstance().deleteAll(PlanTimingRecord.class);
	}

	/**
	 * Replaces all local plans and music with the server's list; each plan goes through addPlan,
	 * so its alarms are rebuilt too.
	 */
	public void saveRemotePlans(Context context, List<UserPlans> plans) {

		Calendar calendar = Calendar.getInstance();

		// The wipe runs before the empty check, so a null or empty list leaves no plans stored.
		StoreController.getInstance().deletePlan();
		StoreController.getInstance().deleteAll(PlanMusic.class);

		if (plans == null || plans.size() == 0)
			return;

		DateUtils.getDayTimeInMillis();

		for (UserPlans up : plans) {

			Plan plan = new Plan();

			plan.setPlanId(up.getPlanid());
			plan.setPlanName(up.getTitle());
			plan.setEnable(up.getEnabled() == 1);
			plan.setRemindType(up.getRemindcat());
			plan.setTotalCheckin(up.getTotalcheckin());
			plan.setSucsCheckin(up.getSucccheckin());
			long seqNo = up.getJointime();
			plan.setSeqNo(seqNo);
			if(seqNo >0) {
				plan.setJoinDate(DateUtils.getYearToDayTimeStr(seqNo));
			}

			// The remind time arrives as epoch milliseconds in text; only its local hour and
			// minute are kept, zero-padded, e.g. 7:05 becomes "07" and "05". Non-numeric text
			// makes Long.parseLong throw.
			String time = up.getRemindtime();
			if(time != null) {
				calendar.setTimeInMillis(Long.parseLong(time));
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int min = calendar.get(Calendar.MINUTE);
				time = hour < 10 ? "0" + hour : "" + hour;
				String min1 = min < 10 ? "0" + min : "" + min;
				plan.setHour(time);
				plan.setMin(min1);
			}
			plan.setPeriod(up.getPeriod());
			plan.setPlanType(Plan.PlanType.RECOM_ADDED);
			plan.setBgSmallImgUrl(up.getSmallimg());
			plan.setChekinImg(up.getCheckinimg());
			plan.setMaxCheckin(up.getMaxcheckin());
			plan.setCheckinType(up.getCheckincat());

			// addPlan overwrites the seqNo set above with the current time; the join date set from
			// jointime is kept.
			addPlan(context, plan);

			//check sound
			if (up.getMusicname() != null && up.getMusicname().length() > 0) {
				PlanMusic mPlanMusic = new PlanMusic();
				mPlanMusic.setPlanId(up.getPlanid());
				mPlanMusic.setUserId(AccountManager.getInstance().getAccount().getUserId());
				mPlanMusic.setDuration(up.getDuration());
				mPlanMusic.setName(up.getMusicname());
				mPlanMusic.setType(up.getMusictype());

				mPlanMusic.save();
			}
		}
	}

	/**
	 * Daily check-in target: 1 for the morning and early-sleep plans, 8 for the drink plan (one
	 * per drink slot), otherwise the stored maxCheckin when above 0, else 1.
	 */
	public int getMaxDayCheckNum(long planId) {
		int maxCheckNum = 1;
		if(planId==Plan.PlanId.MORNING || planId==Plan.PlanId.EARLYSLEEP){
			maxCheckNum = 1;
		}else if(planId==Plan.PlanId.DRINK){
			maxCheckNum = 8;
		}else {
			Plan plan = StoreController.getInstance().getPlanByPlanId(planId);
			if(plan != null){
				if(plan.getMaxCheckin()>0)
					maxCheckNum = plan.getMaxCheckin();
			}
		}
		return maxCheckNum;
	}

	/**
	 * Saves the plan and, if enabled, rebuilds its alarms; a disabled plan keeps any alarms it
	 * already had. Null input does nothing.
	 */
	public void addPlan(Context context, Plan planModel){
		if(planModel != null) {
			// The sequence number is the save time.
			planModel.setSeqNo(System.currentTimeMillis());
			planModel.setUserId(AccountManager.getInstance().getAccount().getUserId());
			StoreController.getInstance().addPlan(planModel);

			if (planModel.isEnable()) {
				// Cancels the system alarms before their rows are deleted on the next line;
				// reversing these would leave alarms registered with no stored id to cancel them.
				removeAlarmByPlanId(context, planModel.getPlanId());
				StoreController.getInstance().deletePlanAlarm(planModel.getPlanId());

				long planId = planModel.getPlanId();
				if(planId==Plan.PlanId.MORNING || planId==Plan.PlanId.EARLYSLEEP){
					setDailyAlarm(context, planModel);
				}else if(planId==Plan.PlanId.DRINK){
					setDrinkAlarm(context, planModel);
				}else {
					int remindType = planModel.getRemindType();
					// ALARM_SETTING and NOTIFICATION_SETTING both use the weekly scheduler,
					// NOTIFICATION_FIXED uses stored reminds, and 0 or any other value schedules
					// nothing.
					switch (remindType) {
						case 0:
							break;
						case Plan.RemindTypeConst.ALARM_SETTING:
							setDailyAlarm(context, planModel);
							break;
						case Plan.RemindTypeConst.NOTIFICATION_SETTING:
							setDailyAlarm(context, planModel);
							break;
						case Plan.RemindTypeConst.NOTIFICATION_FIXED:
							setFixedAlarm(context, planModel);
							break;
					}
				}
			}

			//update music
			PlanMusic mPlanMusic = planModel.getPlanMusic();
			// Music is saved whether or not the plan is enabled.
			if(mPlanMusic != null)
				mPlanMusic.save();
		}
	}

	/**
	 * Removes the plan, its system alarms, its alarm rows and its music; alarms must be cancelled
	 * before their rows go, as in addPlan.
	 */
	public void deletePlan(Context context, long planId){
		StoreController.getInstance().deletePlanByPlanId(planId);

		removeAlarmByPlanId(context, planId);

		StoreController.getInstance().deletePlanAlarm(planId);
		StoreController.getInstance().deletePlanMusic(planId);
	}

	/**
	 * Unlike addPlan, alarms are always cleared first, so disabling a plan here removes its
	 * reminders; they are rebuilt only when enabled.
	 */
	public void updatePlan(Context context, Plan planModel) {
		long planId = planModel.getPlanId();
		StoreController.getInstance().updatePlan(planModel);

		removeAlarmByPlanId(context, planId);

		StoreController.getInstance().deletePlanAlarm(planId);

		if (planModel.isEnable()) {
			if(planId==Plan.PlanId.MORNING || planId==Plan.PlanId.EARLYSLEEP){
				setDailyAlarm(context, planModel);
			}else if(planId==Plan.PlanId.DRINK){
				setDrinkAlarm(context, planModel);
			}else {
				int remindType = planModel.getRemindType();
				switch (remindType) {
					case 0:
						break;
					case Plan.RemindTypeConst.ALARM_SETTING:
						setDailyAlarm(context, planModel);
						break;
					case Plan.RemindTypeConst.NOTIFICATION_SETTING:
						setDailyAlarm(context, planModel);
						break;
					case Plan.RemindTypeConst.NOTIFICATION_FIXED:
						setFixedAlarm(context, planModel);
						break;
				}
			}
		}

		//update music
		PlanMusic mPlanMusic = planModel.getPlanMusic();
		if(mPlanMusic != null) {
			StoreController.getInstance().updatePlanMusic(planId, mPlanMusic);
		}
	}

	/**
	 * Cancels each system alarm whose id is stored for the plan; the rows themselves stay until
	 * deletePlanAlarm.
	 */
	public void removeAlarmByPlanId(Context context, long planId) {

		List<PlanAlarm> alarms = StoreController.getInstance().getPlanAlarms(planId);
		if(alarms==null || alarms.isEmpty()){
			return;
		}
		for(PlanAlarm alarm : alarms){
			AlarmController.getInstance().removeAlarm(context, alarm.getAlarmId());
		}
	}

	/**check in plan and update its check-in counts
	 * @param planId
	 * @param sucsNum
	 * @param totalNum
     */
	public void checkInPlan(long planId, int sucsNum, int totalNum) {

		// Stores one check-in stamped now, then writes the caller's success and total counts as
		// given; nothing here adds them up.
		StoreController.getInstance().addCheckIn(new PlanCheckIn(planId, System.currentTimeMillis()));
		StoreController.getInstance().updatePlanCheckNum(planId, sucsNum, totalNum);
	}

	public PlanMusic getPlanMusic(long planId) {

		return StoreController.getInstance().getPlanMusic(planId);
	}

	/**
	 * Lists stored files of source type 4 as deletable media; returns null, not an empty list,
	 * when there are none.
	 */
	public List<Media> getLoadedMusic(long planId) {

		List<FileInfo> lists = StoreController.getInstance().getFileInfosBySrcType(4);

		List<Media> list = null;
		if (lists != null && !lists.isEmpty()) {
			list = new ArrayList<Media>();
			for (FileInfo info : lists) {
				Media media = new Media();
				media.setState(MediaListAdapter.MediaStateConst.DELETABLE);
				media.setFilename(info.getFileName());
				media.setMediaid(info.getFileId());
				media.setAuthor(info.getAuthor());
				media.setFrontcover(info.getFrontcover());
				media.setDuration(info.getDuration());
				list.add(media);
			}
		}

		return list;
	}

	/**
	 * Stores a file entry for the media unless one already exists with the same media id, so
	 * repeated calls add nothing.
	 */
	public void addFileInfo(long planId, Media music, int type) {

		FileInfo info = StoreController.getInstance().getFileInfoByFileId(music.getMediaid());
		if (info == null) {
			FileInfo newFileInfo = new FileInfo();
			newFileInfo.setSrcType(type);
			newFileInfo.setFileName(music.getFilename());
			newFileInfo.setFrontcover(music.getFrontcover());
			newFileInfo.setAuthor(music.getAuthor());
			newFileInfo.setDuration(music.getDuration());
			newFileInfo.setUri(music.getMediaurl());
			newFileInfo.setFileId(music.getMediaid());
			newFileInfo.setPlanId(planId);


			newFileInfo.save();
		}

	}

	/**
	 * Same as the media version, but keyed by the record's play name.
	 */
	public void addFileInfo(Record record, int type) {

		FileInfo info = StoreController.getInstance().getFileInfoByFileId(record.getPlayname());
		if (info == null) {
			FileInfo newFileInfo = new FileInfo();
			newFileInfo.setSrcType(type);
			newFileInfo.setFileName(record.getFilename());
			newFileInfo.setAuthor(record.getNickname());
			newFileInfo.setUri(record.getFileurl());
			newFileInfo.setFileId(record.getPlayname());

			newFileInfo.save();
		}
	}

	/**
	 * Replaces a plan's components on a background thread; the method returns before the store is
	 * written. Null or empty input keeps the existing components.
	 */
	public void updatePlanComponents(final long planId, final List<Component> components){
		if(components == null || components.isEmpty()){
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<PlanComponent> planComponents = new ArrayList<>();
				// Sequence numbers 0, 1, 2, ... keep the server's order.
				int seqNo = 0;
				for(Component component : components){
					PlanComponent planComponent = new PlanComponent();
					planComponent.setCat(component.getCat());
					planComponent.setUrl(component.getUrl());
					planComponent.setTitle(component.getTitle());
					planComponent.setPlanId(planId);
					planComponent.setSeqNo(seqNo);
					planComponents.add(planComponent);
					seqNo++;
				}
				// Delete then insert, so the stored set is exactly the new list.
				StoreController.getInstance().deletePlanComponents(planId);
				StoreController.getInstance().addPlanComponents(planComponents);
			}
		}).start();
	}

	/**
	 * Reads components back without their sequence numbers; returns null when none are stored.
	 */
	public List<Component> getComponents(long planId){
		List<PlanComponent> planComponents = StoreController.getInstance().getPlanComponents(planId);
		List<Component> components = null;
		if(planComponents!=null && !planComponents.isEmpty()){
			components = new ArrayList<>();
			for(PlanComponent planComponent : planComponents){
				Component component = new Component();
				component.setCat(planComponent.getCat());
				component.setUrl(planComponent.getUrl());
				component.setTitle(planComponent.getTitle());
				components.add(component);
			}
		}
		return components;
	}

	/**
	 * 修改计划排序的时间
	 * @param planId
	 * @param lastSeqNo
	 */
	public void updatePlanSeq(long planId, long lastSeqNo) {
		StoreController.getInstance().updatePlanSeq(planId, lastSeqNo);
	}

	/**
	 * startTime is stored as the creation time, which the statistics later bucket by.
	 */
	public void addPlanTimingRecord(long planId, long secondsMillis, long startTime, int timingType){
		PlanTimingRecord record = new PlanTimingRecord();
		record.setPlanId(planId);
		record.setCreateTime(startTime);
		record.setMillis(secondsMillis);
		record.setType(timingType);
		record.setUid(AccountManager.getInstance().getAccount().getUserId());
		record.save();
	}

	/**
	 *
	 * @param planId
	 * @param countLevel: 0年1周2月3年-月
	 * @param startTime
	 * @param endTime
	 * @param timingType
	 * @return
     */
	public PlanStatis getPlanTimingStatis(long planId, int countLevel, long startTime, long endTime, int timingType){
		// Builds chart bars, then sums timing milliseconds into them. countLevel 0 gives one bar
		// for startTime's year, 1 seven weekday bars, 2 one bar per day of startTime's month, 3
		// twelve month bars; other values give no bars and a total of 0.
		PlanStatis planStatis = new PlanStatis();
		long total = 0;
		List<BarChartView.ChartItemBean> dataSets = new ArrayList<>();
		Map<Integer, BarChartView.ChartItemBean> itemMap = new HashMap<>();
		planStatis.setChartItemBeanList(dataSets);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startTime);
		switch (countLevel){
			case 0: {
				BarChartView.ChartItemBean item = new BarChartView.ChartItemBean();
				item.setItemType((calendar.get(Calendar.YEAR) + ""));
				dataSets.add(item);
				break;
			}
			// Keys 1 to 7 match Calendar.DAY_OF_WEEK, Sunday being 1.
			case 1: {
				for (int i = 0; i < 7; i++) {
					BarChartView.ChartItemBean item = new BarChartView.ChartItemBean();
					String itemType = getDayOfWeek(i);
					item.setItemType(itemType);
					dataSets.add(item);
					itemMap.put(i + 1, item);
				}
				break;
			}
			// Keys are day-of-month numbers from startTime's month, 1 up to its length, e.g. 1 to
			// 28 for a 28-day February.
			case 2:{
				int dayMax = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				for (int i = 0; i < dayMax; i++) {
					BarChartView.ChartItemBean item = new BarChartView.ChartItemBean();
					String itemType = (i + 1) + "";
					item.setItemType(itemType);
					dataSets.add(item);
					itemMap.put(i + 1, item);
				}
				break;
			}
			// Keys 0 to 11 match Calendar.MONTH while labels read 1 to 12.
			case 3:{
				for (int i = 0; i < 12; i++) {
					BarChartView.ChartItemBean item = new BarChartView.ChartItemBean();
					String itemType = (i + 1) + "";
					item.setItemType(itemType);
					dataSets.add(item);
					itemMap.put(i, item);
				}
				break;
			}
		}


		List<PlanTimingRecord> recordList = StoreController.getInstance().getPlanTimingRecords(planId, startTime, endTime, timingType);
		if(recordList != null && recordList.size() > 0) {
			long sum = 0;
			switch (countLevel){
				case 0: {
					for (PlanTimingRecord record : recordList){
						sum += record.getMillis();
					}
					BarChartView.ChartItemBean item = dataSets.get(0);
					item.setItemValue(sum);
					total = sum;
					break;
				}
				case 1: {
					for (PlanTimingRecord record : recordList){
						calendar.setTimeInMillis(record.getCreateTime());
						// A record made on a Tuesday gives DAY_OF_WEEK 3, key 3, the third bar;
						// its milliseconds are added to that bar and to the total.
						BarChartView.ChartItemBean item = itemMap.get(calendar.get(Calendar.DAY_OF_WEEK));
						item.setItemValue(item.getItemValue() + record.getMillis());
						total += record.getMillis();
					}
					break;
				}
				case 2:{
					for (PlanTimingRecord record : recordList){
						calendar.setTimeInMillis(record.getCreateTime());
						BarChartView.ChartItemBean item = itemMap.get(calendar.get(Calendar.DAY_OF_MONTH));
						item.setItemValue(item.getItemValue() + record.getMillis());
						total += record.getMillis();
					}
					break;
				}
				case 3:{
					for (PlanTimingRecord record : recordList){
						calendar.setTimeInMillis(record.getCreateTime());
						int calendarMonth = calendar.get(Calendar.MONTH);
						// Bucketing looks up a key from the record's date; each record needs a
						// matching bar, which holds when the range stays within the buckets built
						// above.
						BarChartView.ChartItemBean item = itemMap.get(calendarMonth);
						item.setItemValue(item.getItemValue() + record.getMillis());
						total += record.getMillis();
					}
					break;
				}
			}
		}
		planStatis.setTotal(total);
		return planStatis;
	}

	/**
	 * Valid for 0 to 6, Sunday first.
	 */
	private String getDayOfWeek(int index){
		return dayOfWeekStr[index];
	}


	/**
	 * Merges records into per-day totals in first-seen order, keyed by the record time with hour,
	 * minute and second cleared; returns null for null or empty input.
	 */
	private List<DayTimingRecord> getDayTimingRecordList(List<PlanTimingRecord> recordList) {
		List<DayTimingRecord> dayRecordList = null;
		Calendar calendar = Calendar.getInstance();
		if(recordList != null && recordList.size() > 0) {
			Map<Long, DayTimingRecord> dayRecordMap = new HashMap<>();
			dayRecordList = new ArrayList<>();
			for (PlanTimingRecord record : recordList){
				calendar.setTimeInMillis(record.getCreateTime());
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				long dayTime = calendar.getTimeInMillis();
				DayTimingRecord dayRecord = dayRecordMap.get(dayTime);
				if(dayRecord != null){
					dayRecord.setMillis(dayRecord.getMillis() + record.getMillis());
				}else {
					dayRecord = new DayTimingRecord();
					dayRecord.setDate(dayTime);
					dayRecord.setMillis(record.getMillis());
					dayRecordMap.put(dayTime, dayRecord);
					dayRecordList.add(dayRecord);
				}
			}
		}
		return dayRecordList;
	}


	/**
	 * Returns the last count months ending with the current month, oldest first, crossing into
	 * last year when needed.
	 */
	public List<CheckinCalendarItem> getLatestCheckinCalendarItemList(long planId, int count){
		List<CheckinCalendarItem> itemList = new ArrayList<>();
		Calendar calendar = Calendar.getInstance();
		int thisYear = calendar.get(Calendar.YEAR);
		int thisMonth = calendar.get(Calendar.MONTH) + 1;
		int maxDayCheck = getMaxDayCheckNum(planId);
		if(thisMonth >= count){
			for(int i = thisMonth - count + 1; i <= thisMonth; i++){
				CheckinCalendarItem item = getCheckinCalendarItem(planId, thisYear, i, maxDayCheck);
				itemList.add(item);
			}
		}else {
			int lastYear = thisYear - 1;
			// Example: in March (3) with count 5, this is 12 - 2 + 1 = 11, giving November and
			// December of last year, then January to March.
			int startCountMonth = 12 - (count - thisMonth) + 1;
			for(int i = startCountMonth; i <= 12; i++){
				CheckinCalendarItem item = getCheckinCalendarItem(planId, lastYear, i, maxDayCheck);
				itemList.add(item);
			}
			for(int i = 1; i <= thisMonth; i++){
				CheckinCalendarItem item = getCheckinCalendarItem(planId, thisYear, i, maxDayCheck);
				itemList.add(item);
			}
		}
		return itemList;
	}

	/**
	 * Builds one month's day list from the first of the month at 00:00:00, with blank leading
	 * items to align the first week.
	 */
	private CheckinCalendarItem getCheckinCalendarItem(long planId, int year, int month, int maxDayCheck){
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		int maxDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		long firstDay = calendar.getTimeInMillis();

		List<CheckinStatisItem> dayItemList = getCheckinStatisItemList(planId, firstDay, maxDayOfMonth, maxDayCheck, true);

		CheckinCalendarItem item = new CheckinCalendarItem();
		item.setYear(year);
		item.setMonth(month);
		item.setCheckinStatisItemList(dayItemList);
		return item;
	}

	/**
	 * 签到历史
	 * @param planId
	 * @param startTime
	 * @param num
	 * @return
	 */
	public List<CheckinStatisItem> getCheckinStatisItems(long planId, long startTime, int num){
		int maxDayCheck = getMaxDayCheckNum(planId);
		return getCheckinStatisItemList(planId, startTime, num, maxDayCheck, false);
	}

	/**
	 * Lists num days from startTime with their check-in counts; a day succeeds once its count
	 * reaches maxDayCheck.
	 */
	private List<CheckinStatisItem> getCheckinStatisItemList(long planId, long startTime, int num, int maxDayCheck, boolean needSupplyFirstWeek){
		List<CheckinStatisItem> dayItemList = new ArrayList<>();
		Map<Integer, CheckinStatisItem> dayItemMap =  new HashMap<>();
		Calendar calendar = Calendar.getInstance();

		long endTime = startTime + DAY * num;
		long curDay = startTime;

		calendar.setTimeInMillis(startTime);
		// Adds blank items before the first day so it sits in its weekday column, e.g. a month
		// starting on Wednesday (4) gets three blanks.
		if(needSupplyFirstWeek){
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			if(dayOfWeek != 1){
				for(int i = 1; i < dayOfWeek; i++){
					CheckinStatisItem dayItem = new CheckinStatisItem();
					dayItemList.add(dayItem);
				}
			}
		}

		// Each step adds DAY milliseconds to the previous day's time.
		for(int i = 0; i < num; i++){
			if(i != 0) {
				long nextDay = curDay + DAY;
				curDay = nextDay;
			}
			calendar.setTimeInMillis(curDay);
			int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			CheckinStatisItem dayItem = new CheckinStatisItem();
			dayItem.setDay(dayOfMonth);
			dayItem.setDayTime(curDay);
			dayItemList.add(dayItem);
			// Keys are day-of-month numbers; if the range repeats a number, the later day replaces
			// the earlier one in this map.
			dayItemMap.put(dayOfMonth, dayItem);
		}
		List<PlanCheckIn> planCheckinList = StoreController.getInstance().getPlanCheckinListByTime(planId, startTime, endTime);
		if(planCheckinList != null && planCheckinList.size() > 0){
			for(PlanCheckIn planCheckIn : planCheckinList){
				calendar.setTimeInMillis(planCheckIn.getTime());
				// Check-ins are matched only by day of month; ones with no matching key are
				// ignored.
				CheckinStatisItem dayItem = dayItemMap.get(calendar.get(Calendar.DAY_OF_MONTH));
				if(dayItem != null){
					int checkNum = dayItem.getCheckNum() + 1;
					dayItem.setCheckNum(checkNum);
					if(checkNum >= maxDayCheck){
						dayItem.setIsCheckSucceed(true);
					}
				}
			}
		}
		return dayItemList;
	}

	/**
	 * Converts server timing items to records and adds them in one batch; null or empty input does
	 * nothing.
	 */
	public void savePlanTimingRecords(List<TimingItemDto> itemList) {
		if(itemList != null && itemList.size() > 0) {
			List<PlanTimingRecord> planTimingRecords = Provider.getPlanTimingRecords(itemList);
			StoreController.getInstance().addPlanTimingRecords(planTimingRecords);
		}
	}

	/**
	 * Same pattern for check-in history.
	 */
	public void saveCheckInHis(List<CheckinItemDto> itemList) {
		if(itemList != null && itemList.size() > 0) {
			List<PlanCheckIn> planCheckIns = Provider.getPlanCheckinList(itemList);
			StoreController.getInstance().addCheckIns(planCheckIns);
		}
	}

	/**
	 * Loads one page of the newest timing records and flattens it into a list where a TITLE row
	 * for each year-month comes before its DATA rows. Example: two records from one month then one
	 * from the month before give five rows: title, data, data, title, data.
	 */
	public TimingRecordHis getNewestHisSecRecordItemList(long planId, int timingType, int offset, int len) {
		TimingRecordHis timingRecordHis = new TimingRecordHis();
		List<HistoricSecRecordItem> secRecordItemList = null;
		long uid = AccountManager.getInstance().getAccount().getUserId();
		List<PlanTimingRecord> recordList = StoreController.getInstance().getNewestTimingRecords(planId, timingType, offset, len);
		if(recordList != null && recordList.size() > 0) {
			Map<String, HistoricSecRecordItem> monthItemMap = new HashMap<>();
			secRecordItemList = new ArrayList<>();

			Calendar calendar = Calendar.getInstance();
			for (PlanTimingRecord record : recordList){
				calendar.setTimeInMillis(record.getCreateTime());

				// The label is the year, 年, the 1-based month and 月; it also serves as the
				// grouping key.
				String month = calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月";
				HistoricSecRecordItem monthItem = monthItemMap.get(month);
				// The title is added at the first record of its month; later records only add to
				// its total, which covers this page alone.
				if(monthItem == null) {
					monthItem = new HistoricSecRecordItem();
					monthItem.setType(HistoricSecRecordItem.HistoricSecRecordItemType.TITLE);
					monthItem.setDateTime(month);
					monthItem.setTotal_time(record.getMillis());
					monthItemMap.put(month, monthItem);
					secRecordItemList.add(monthItem);
				}else {
					monthItem.setTotal_time(monthItem.getTotal_time() + record.getMillis());
				}

				HistoricSecRecordItem secRecordItem = new HistoricSecRecordItem();
				secRecordItem.setType(HistoricSecRecordItem.HistoricSecRecordItemType.DATA);

				SecondsRecord secondsRecord = new SecondsRecord();
				secondsRecord.setCreate_at(record.getCreateTime());
				secondsRecord.setPlain_id(planId);
				secondsRecord.setTiming(record.getMillis());
				secondsRecord.setUser_id(uid);
				secRecordItem.setSecondsRecord(secondsRecord);

				secRecordItemList.add(secRecordItem);
			}
		}
		timingRecordHis.setOffset(offset);
		// The count includes title rows, not only records.
		timingRecordHis.setRecordNum(secRecordItemList != null ? secRecordItemList.size() : 0);
		timingRecordHis.setHistoricSecRecordItemList(secRecordItemList);
		return timingRecordHis;
	}

	/**
	 * Totals the plan's timing milliseconds in the store for this timing type.
	 */
	public static long getTotalTiming(long planId, int timingType){
		return StoreController.getInstance().getTotalTimingMillis(planId, timingType);
	}

	/**
	 * Returns totals, days since joining and recent success days; an unknown plan gives an empty
	 * result.
	 */
	public PlanStatisDto getPlanStatis(long planId){
		PlanStatisDto statis = new PlanStatisDto();
		Plan plan = getPlanByPlanId(planId);
		int maxDayCheck = getMaxDayCheckNum(planId);
		if(plan != null){
			statis.setCheckinTotal(plan.getTotalCheckin());
			statis.setSucscheckin(plan.getSucsCheckin());

			long joinTime = DateUtils.getDateByStr(plan.getJoinDate()).getTime();
			long curr = System.currentTimeMillis();
			// Joined days count today as day 1: a join 36 hours ago gives 36 / 24 = 1 whole day,
			// plus 1, so 2.
			statis.setJoinedDays((int) ((curr - joinTime) / DAY) + 1);

			long curStartDay = DateUtils.getDayTimeInMillis();
			long curEndDay = curStartDay + DAY;
			int sucCheckin = 0;
			// Walks back over the seven day windows ending with today, counting days whose
			// check-ins reach the daily target; this runs seven store queries.
			for(int i = 0; i < 7; i++){
				List<PlanCheckIn> checkInList = StoreController.getInstance().getPlanCheckinListByTime(planId, curStartDay, curEndDay);
				if(checkInList != null && checkInList.size() >= maxDayCheck){
					sucCheckin ++;
				}
				curStartDay -= DAY;
				curEndDay -= DAY;
			}
			statis.setRecentlyCheckinCount(sucCheckin);
		}
		return statis;
	}

	/**
	 * The JVM creates the instance once, when this holder class is first used by getInstance.
	 */
	private static class SingleHelper {
		public static PlanController instance = new PlanController();
	}

}
