/*
 * Flattens grouped timing history into one list. Each history record becomes a TITLE item holding
 * its date and total time, followed by one DATA item per timing entry.
 */
package com.alveza.morning.provider;

import com.alveza.morning.controller.bean.HistoricSecRecord;
import com.alveza.morning.controller.bean.HistoricSecRecordItem;
import com.alveza.morning.controller.bean.SecondsRecord;

import java.util.ArrayList;
import java.util.List;

public class HistoricSecRecordProvider {

    public static List<HistoricSecRecordItem> getHistoricSecRecord(List<HistoricSecRecord> historicSecRecordList) {
        List<HistoricSecRecordItem> historicSecRecordItems = new ArrayList<>();
        // The input list must be non-null, and records come out in input order. For example, two
        // records with three and zero timings give five items: a title, three data items, then a
        // title.
        for (HistoricSecRecord historicSecRecord : historicSecRecordList) {
            HistoricSecRecordItem historicSecRecordItem = new HistoricSecRecordItem();
            historicSecRecordItem.setType(HistoricSecRecordItem.HistoricSecRecordItemType.TITLE);
            historicSecRecordItem.setDateTime(historicSecRecord.getDate_time());
            historicSecRecordItem.setTotal_time(historicSecRecord.getTotal_time());
            historicSecRecordItems.add(historicSecRecordItem);

            List<SecondsRecord> secondsRecordList = historicSecRecord.getTiming_list();
            // A null or empty timing list still yields the title item alone.
            if (secondsRecordList != null && secondsRecordList.size() > 0) {
                for (SecondsRecord secondsRecord : secondsRecordList) {
                    HistoricSecRecordItem secondsRecordItem = new HistoricSecRecordItem();
                    secondsRecordItem.setType(HistoricSecRecordItem.HistoricSecRecordItemType.DATA);
                    secondsRecordItem.setSecondsRecord(secondsRecord);
                    historicSecRecordItems.add(secondsRecordItem);
                }
            }
        }
        return historicSecRecordItems;
    }


}
