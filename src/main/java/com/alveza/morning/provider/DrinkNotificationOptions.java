/*
 * Supplies the fixed content of the drink plan: eight reminder times, their descriptions, progress
 * messages for each cup count and alarm texts. Each list is static, filled on first request and
 * reused afterward, so all callers share one instance. getDrinkNotificationOptions builds its
 * options once from getSimpleTimes by index. On every call it then refreshes each option's switch
 * from the stored drink plan.
 */
package com.alveza.morning.provider;

import com.alveza.morning.controller.PlanController;
import com.alveza.morning.pojo.NotificationOption;
import com.alveza.morning.pojo.SimpleTime;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.utils.BinaryUtil;

import java.util.ArrayList;
import java.util.List;

public class DrinkNotificationOptions {

    /**
     * Static caches filled lazily by the getters below and kept for the life of the class.
     */
    private static List<NotificationOption> notificationOptionList = new ArrayList<NotificationOption>();
    private static List<SimpleTime> simpleTimes = new ArrayList<SimpleTime>();
    private static List<String> checkedDescs = new ArrayList<String>();
    private static List<String> alarmDescs = new ArrayList<String>();

    public static List<NotificationOption> getDrinkNotificationOptions(){
        // Built only once, so later calls just update switch states and return the same option
        // objects.
        if(notificationOptionList.size() == 0)
        {
            // Index i of getSimpleTimes pairs with the i-th description, and both lists hold eight
            // entries in the same order.
            notificationOptionList.add(new NotificationOption(getSimpleTimes().get(0).toString(),
                    "喝200ML。当闹铃响的时候，你大概已经有8个小时左右没有摄入水分了。早晨起床后喝一杯水有助于激活一天的新陈代谢，并冲洗身体内部系统。",
                    true));
            notificationOptionList.add(new NotificationOption(getSimpleTimes().get(1).toString(),
                    "喝200ML。此时正赶上肠胃排毒的时间，又为了避免因工作忙导致没有时间喝水，先喝上一杯水后再努力工作！",
                    true));
            notificationOptionList.add(new NotificationOption(getSimpleTimes().get(2).toString(),
                    "喝200ML。空调房内空气干燥，容易造成人体水分流失，鼻腔等处黏膜过干，甚至引发支气管炎，此时喝第三杯水，刚好可以补充水分。",
                    true));
            notificationOptionList.add(new NotificationOption(getSimpleTimes().get(3).toString(),
                    "喝200ML。饭后不要立刻喝水，否则会冲淡、稀释唾液和胃液，使蛋白酶的活性减弱，影响消化吸收。建议一般人饭后半小时再饮水。",
                    true));
            notificationOptionList.add(new NotificationOption(getSimpleTimes().get(4).toString(),
                    "喝200ML。此时是小肠的排毒时间，也到了补充人体第五杯水的时间。",
                    true));
            notificationOptionList.add(new NotificationOption(getSimpleTimes().get(5).toString(),
                    "喝200ML。忙碌了一整天的身体正处于极度疲惫又饥饿的状态，也是肾脏排毒的时间，正好为自己补充第六杯水。",
                    true));
            notificationOptionList.add(new NotificationOption(getSimpleTimes().get(6).toString(),
                    "喝200ML。这个时间是新陈代谢及血液循环的旺盛时期，可以通过补充恰当的水分，来促进排毒及血液流通。",
                    true));
            notificationOptionList.add(new NotificationOption(getSimpleTimes().get(7).toString(),
                    "喝100ML。当人熟睡时，体内水分丢失，造成血液中的水分减少，血液黏稠度变高。临睡前适当喝点水，可以缓解该现象，从而降低发生脑血栓的风险。",
                    true));
        }

        Plan drinkPlan = PlanController.getInstance().getPlanByPlanId(Plan.PlanId.DRINK);
        if(drinkPlan != null){
            int period = drinkPlan.getPeriod();
            // The period is expanded to nine flags, and entry 0 is not read here. Entries 1
            // through 8 drive options 0 through 7, so setting[1] controls the first reminder, the
            // 7:30 one.
            boolean[] setting = BinaryUtil.trans(period, 9);
            for(int i = 1; i < 9; i++){
                notificationOptionList.get(i - 1).setSwitchOn(setting[i]);
            }
        }
        else{
            // With no stored drink plan, every reminder is shown as on.
            for(int i = 0; i < 8; i++){
                notificationOptionList.get(i).setSwitchOn(true);
            }
        }

        return notificationOptionList;
    }

    /**
     * Eight times from 7:30 to 21:00, and their order fixes the index that
     * getDrinkNotificationOptions uses.
     */
    public static List<SimpleTime> getSimpleTimes(){
        if(simpleTimes.size() == 0){
            simpleTimes.add(new SimpleTime(7,30));
            simpleTimes.add(new SimpleTime(9,0));
            simpleTimes.add(new SimpleTime(11,0));
            simpleTimes.add(new SimpleTime(13,0));
            simpleTimes.add(new SimpleTime(15,0));
            simpleTimes.add(new SimpleTime(17,0));
            simpleTimes.add(new SimpleTime(19,0));
            simpleTimes.add(new SimpleTime(21,0));
        }

        return simpleTimes;
    }

    /**
     * Nine messages indexed by the number of cups taken, from 0 (none yet) to 8, as the trailing
     * index comments mark.
     */
    public static List<String> getCheckedDescs(){
        if(checkedDescs.size() == 0){
            checkedDescs.add("您今天还没有喝水");//0
            checkedDescs.add("第1杯，美好的一天开始了！");//1
            checkedDescs.add("第2杯，努力工作吧！");//2
            checkedDescs.add("第3杯，补充水分继续忙碌！");//3
            checkedDescs.add("第4杯，能量恢复中！");//4
            checkedDescs.add("第5杯，午后时光很美！");//5
            checkedDescs.add("第6杯，好心情跳起来！");//6
            checkedDescs.add("第7杯，准备享受晚餐啦！");//7
            checkedDescs.add("第8杯，完成计划今晚好梦！");//8
        }

        return checkedDescs;
    }

    /**
     * Eight alarm texts, the same count as the reminder times.
     */
    public static List<String> getAlarmDescs(){
        if(alarmDescs.size() == 0){
            alarmDescs.add("醒啦！早起喝杯水，把身体的毒排掉。");
            alarmDescs.add("喝杯水，精神爽爽的，开始工作啦！");
            alarmDescs.add("累了吧，喝杯水，放松一下。");
            alarmDescs.add("喝杯水午休一会，下午不犯困哦！");
            alarmDescs.add("坐久了，腰背受不了，喝杯水，活动一下筋骨。");
            alarmDescs.add("困了，饿了，喝杯水，又有精神了。");
            alarmDescs.add("享用晚餐前，喝杯水可以增进食欲哦！");
            alarmDescs.add("睡觉前，喝几口水，轻松入梦。");
        }

        return alarmDescs;
    }


}
