/*
 * Picks the notification text for a plan by id: nothing for the drink plan, a random line from
 * five morning or five sleep messages, and one fixed line for any other plan.
 */
package com.alveza.morning.provider;

import com.alveza.morning.store.bean.Plan;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlanNotiCopies {

    /**
     * Built on first use by getMorningCopies and then reused, and sleepCopies follows the same
     * pattern.
     */
    private static List<String> morningCopies;

    private static List<String> getMorningCopies(){
        if(morningCopies == null){
            morningCopies = new ArrayList<String>();
            morningCopies.add("早点起床吧。再睡，你就跟不上健康的脚步啦！");
            morningCopies.add("美好的一天开始啦！起床，洗漱，喝杯水后吃早餐！");
            morningCopies.add("还睡？健康的人已经走在追求梦想的路上。");
            morningCopies.add("早点起床啦，健康在等你出门呢！");
            morningCopies.add("这是新的一天，赶紧起床拥抱美丽新世界吧！");
        }

        return morningCopies;
    }

    private static List<String> sleepCopies;

    private static  List<String> getSleepCopies(){
        if(sleepCopies == null){
            sleepCopies = new ArrayList<String>();
            sleepCopies.add("有没有人像我这么温柔体贴，晚上都准时叫你睡觉啊？");
            sleepCopies.add("听点轻柔的音乐，容易进入梦乡哦。");
            sleepCopies.add("早点睡吧，明天的精神好好的。");
            sleepCopies.add("放松心情，忘掉所有的烦恼，轻松入眠。");
            sleepCopies.add("早点睡吧，白天这么累，身体都熬坏了！");
        }

        return sleepCopies;
    }

    public static String getNotiCopy(long planId) {
        String ret = "";
        // ret keeps its initial empty value for this plan.
        if(planId == Plan.PlanId.DRINK){
            // the drink plan has no copy
        } else if (planId == Plan.PlanId.MORNING) {
            List<String> copies = getMorningCopies();
            // nextInt(size) returns 0 to size minus one, so with five copies each index from 0 to
            // 4 is equally likely. A new Random is created on each call.
            Random random = new Random();
            ret = copies.get(random.nextInt(copies.size()));
        }
        else if(planId == Plan.PlanId.EARLYSLEEP){
            List<String> copies = getSleepCopies();
            Random random = new Random();
            ret = copies.get(random.nextInt(copies.size()));
        }
        else{
            ret = "尽情享受轻松一刻！";
        }

        return ret;
    }
}
