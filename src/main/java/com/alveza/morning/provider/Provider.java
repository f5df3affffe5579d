/*
 * Converts server DTO lists into stored plan beans and stamps every record with the current
 * account's user id. Both methods return null, not an empty list, when the input is null or empty.
 */
package com.alveza.morning.provider;

import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.bean.CheckinItemDto;
import com.alveza.morning.controller.bean.TimingItemDto;
import com.alveza.morning.store.bean.PlanCheckIn;
import com.alveza.morning.store.bean.PlanTimingRecord;

import java.util.ArrayList;
import java.util.List;

public class Provider {

    public static List<PlanTimingRecord> getPlanTimingRecords(List<TimingItemDto> timingItemDtos) {
        List<PlanTimingRecord> planTimingRecords = null;
        // The account is read before the input check, so an account must be present even when
        // there is nothing to convert.
        long uid = AccountManager.getInstance().getAccount().getUserId();

        if (timingItemDtos != null && timingItemDtos.size() > 0) {
            planTimingRecords = new ArrayList<>();

            for (TimingItemDto timingItemDto : timingItemDtos) {
                PlanTimingRecord planTimingRecord = new PlanTimingRecord();
                planTimingRecord.setType(timingItemDto.getTimingCat());
                // Fields are copied one to one: timing category becomes type, timing becomes
                // millis, and createAt becomes createTime.
                planTimingRecord.setMillis(timingItemDto.getTiming());
                planTimingRecord.setCreateTime(timingItemDto.getCreateAt());
                planTimingRecord.setPlanId(timingItemDto.getPlanId());
                planTimingRecord.setUid(uid);

                planTimingRecords.add(planTimingRecord);
            }
        }

        return planTimingRecords;
    }

    public static List<PlanCheckIn> getPlanCheckinList(List<CheckinItemDto> checkinItemDtos) {
        List<PlanCheckIn> planCheckIns = null;
        long uid = AccountManager.getInstance().getAccount().getUserId();

        if (checkinItemDtos != null && checkinItemDtos.size() > 0) {
            planCheckIns = new ArrayList<>();

            for (CheckinItemDto checkinItemDto : checkinItemDtos) {
                // Each check-in keeps its plan id and check-in time and gets the shared user id.
                PlanCheckIn planCheckIn = new PlanCheckIn(checkinItemDto.getPlanId(),
                        checkinItemDto.getCheckinAt(), uid);
                planCheckIns.add(planCheckIn);
            }
        }

        return planCheckIns;
    }
}
