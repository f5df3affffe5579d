/*
 * Holds an offset, a recordNum and a list of HistoricSecRecordItem entries, each with a getter and
 * setter.
 */
package com.alveza.morning.controller.bean;

import java.util.List;

public class TimingRecordHis {

    private int offset;
    /**
     * recordNum is stored apart from the list, so it is not updated when the list changes and can
     * differ from the list's size.
     */
    private int recordNum;
    private List<HistoricSecRecordItem> historicSecRecordItemList;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getRecordNum() {
        return recordNum;
    }

    public void setRecordNum(int recordNum) {
        this.recordNum = recordNum;
    }

    public List<HistoricSecRecordItem> getHistoricSecRecordItemList() {
        return historicSecRecordItemList;
    }

    public void setHistoricSecRecordItemList(List<HistoricSecRecordItem> historicSecRecordItemList) {
        this.historicSecRecordItemList = historicSecRecordItemList;
    }
}
