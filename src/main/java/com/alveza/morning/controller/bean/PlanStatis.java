/*
 * Pairs a long total with a list of BarChartView.ChartItemBean entries, tying these statistics
 * directly to the chart widget's item type; both fields have getters and setters.
 */
package com.alveza.morning.controller.bean;

import com.alveza.morning.view.widget.BarChartView;
import java.util.List;

public class PlanStatis {

    private long total;
    private List<BarChartView.ChartItemBean> chartItemBeanList;

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public List<BarChartView.ChartItemBean> getChartItemBeanList() {
        return chartItemBeanList;
    }

    public void setChartItemBeanList(List<BarChartView.ChartItemBean> chartItemBeanList) {
        this.chartItemBeanList = chartItemBeanList;
    }
}
