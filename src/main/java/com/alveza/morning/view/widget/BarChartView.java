/*
 * Draws a bar chart of label and value pairs on a white background. setData stores a level from 0
 * to 3 and the item list, then invalidates the view. Each onDraw first calls init, which
 * recomputes margins, the axis position, min and max, bar width, bar centers and bar heights into
 * fields. onDraw then draws the axis line, tick marks with labels and the bars. It adds value
 * labels on dark rounded boxes above the highest and lowest positive bars. setData has to run
 * before the first draw, since init reads the list.
 */
package com.alveza.morning.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.alveza.morning.R;
import com.alveza.morning.utils.FormatUtil;
import com.alveza.morning.utils.ScreenTools;

import java.util.List;

/**
 * 描述: 柱形图表
 */
public class BarChartView extends View {
    /**
     * Sizes below are in dp and become pixels in init through ScreenTools.dip2px. ALPHA is the
     * 0–255 opacity of the box behind the max and min labels.
     */
    private static int DP_SCALE_WIDTH = 1;
    private static int DP_SCALE_HEIGHT = 2;
    private static int DP_BAR_MARGIN_BOTTOM = 2;
    private static int DP_MARGIN_LEFT = 41;
    private static int DP_MARGIN_RIGHT = 41;
    private static int DP_HEIGHT = 154;
    private static int DP_HORI_LINE_MARGIN_BOTTOM = 25;
    private static int DP_MAX_BAR_HEIGHT = 105;
    private static int ALPHA = 150;

    private Context mContext;

    int marginLeft;//距离左边的距离
    int marginRight;//距离右边的距离
    float horiLineX;//水平坐标列
    float horiLineY;//水平线
    /**
     * Only 0 is tested: 0 formats labels with getDurationStrFromTimer, and any other value uses
     * getDurationStrFromMin.
     */
    private int type; //图表类型 0:时间
    private Paint linePaint;
    private TextPaint textPaint;
    private Paint barPaint;

    private Paint roundRectPaint;
    private int height;//控件的高度
    private int width;//控件宽度
    /**
     * Set by setData. Levels 0 to 3 choose bar width and gap, and level 2 also thins the axis
     * labels. Any other value leaves both width and gap at 0.
     */
    private int countLevel;//刻度等级
    private List<ChartItemBean> chartItemBeanList;
    /**
     * Recomputed by initMaxAndMinValue before each draw. They keep their earlier values when the
     * list is null or empty.
     */
    float minValue = 0, maxValue = 0;//最值
    private int barWidth;//每个柱的宽度
    private float[] scalesX;//每个柱子中心的x坐标
    private float[] barHeights;//柱子的高度

    public BarChartView(Context context) {
        super(context);
        this.mContext = context;
        linePaint = new Paint();
        textPaint = new TextPaint();
        barPaint = new Paint();
        roundRectPaint = new Paint();
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        linePaint = new Paint();
        textPaint = new TextPaint();
        barPaint = new Paint();
        roundRectPaint = new Paint();
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Runs at the start of every onDraw, so layout follows the latest data and measured width. The
     * order matters: getBarWidth needs width, margins and countLevel, getScalesX reads barWidth,
     * and getBarHeights reads maxValue. Height is a fixed 154dp rather than the measured height,
     * and the axis sits 25dp above that bottom.
     */
    private void init() {
        marginLeft = ScreenTools.dip2px(mContext, DP_MARGIN_LEFT);
        marginRight = ScreenTools.dip2px(mContext, DP_MARGIN_RIGHT);
        width = getMeasuredWidth();
        height = ScreenTools.dip2px(mContext, DP_HEIGHT);
        horiLineX = 0;
        horiLineY = height - ScreenTools.dip2px(mContext, DP_HORI_LINE_MARGIN_BOTTOM);

        initMaxAndMinValue(chartItemBeanList);
        barWidth = getBarWidth();
        scalesX = getScalesX();
        barHeights = getBarHeights();
    }

    /**
     * 计算每个柱的中心坐标
     *
     * @return 每个柱中心的x坐标
     */
    private float[] getScalesX() {
        // Bars are packed left to right from marginLeft, one gap apart, and a single item is
        // centered between the margins instead. Example: start 100, barWidth 40 and gap 8 give
        // centers 120, 168 and 216.
        int deviderWidth = getDeviderWidth(countLevel);
        float start = marginLeft;
        float end = width - marginRight;
        float result[] = new float[chartItemBeanList.size()];
        if (result.length == 1) {
            result[0] = (start + end) / 2;
        } else {
            for (int i = 0; i < result.length; i++) {
                if (i == 0) {
                    result[0] = barWidth / 2 + start;
                } else {
                    result[i] = result[i - 1] + deviderWidth + barWidth;
                }
            }
        }
        return result;
    }

    /**
     * 计算每个柱的宽度
     *
     * @return 柱的宽度
     */
    private int getBarWidth() {
        // Level 0 uses a fixed 60dp. Levels 1 to 3 share the space between the margins evenly
        // after taking one gap between each pair of bars. Example: width 600, 7 items and gap 8
        // give (600 - 48) / 7 = 78, and integer division leaves the few pixels of remainder free
        // on the right.
        int result = 0;
        int validWidth = width - marginRight - marginLeft;
        switch (countLevel) {
            case 0://日密度
                result = ScreenTools.dip2px(mContext, 60);
                break;
            case 1://周密度
            case 2://月密度
            case 3://总密度
                int devider = getDeviderWidth(countLevel);
                result = (validWidth - (chartItemBeanList.size() - 1) * devider) / chartItemBeanList.size();
                break;
        }
        return result;
    }

    /**
     * 计算每个宽度间隔
     *
     * @param countLevel 刻度等级
     * @return 间隔
     */
    private int getDeviderWidth(int countLevel) {
        // Gives 8dp at level 1, 3dp at levels 2 and 3, and 0 otherwise, so at level 0 neighbouring
        // bars touch.
        int devider = 0;
        switch (countLevel) {
            case 0://日密度
                devider = 0;
                break;
            case 1://周密度
                devider = ScreenTools.dip2px(mContext, 8);
                break;
            case 2://月密度
                devider = ScreenTools.dip2px(mContext, 3);
                break;
            case 3://总密度
                devider = ScreenTools.dip2px(mContext, 3);
                break;
        }
        return devider;
    }


    /**
     * 计算每个柱的高度
     *
     * @return 每个柱的高度
     */
    private float[] getBarHeights() {
        // Each bar is its value's share of maxValue times 105dp, so the largest value reaches full
        // height. Example: with maxHeight 315 px and max 60, a value of 30 gives 157.5 px.
        float result[] = new float[chartItemBeanList.size()];
        float maxHeight = ScreenTools.dip2px(mContext, DP_MAX_BAR_HEIGHT);
        for (int i = 0; i < result.length; i++) {
            float temp = chartItemBeanList.get(i).getItemValue() / maxValue;
            result[i] = temp * maxHeight;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clears to white and sets the view visible on every pass, then rebuilds the layout
        // through init before anything is drawn.
        canvas.drawColor(mContext.getResources().getColor(R.color.white));
        setVisibility(View.VISIBLE);
        init();
        //绘制X轴横线
        linePaint.setColor(mContext.getResources().getColor(R.color.light_gray));
        linePaint.setStrokeWidth(1);
        // The axis spans the whole measured width from x 0, not just the area between the margins.
        canvas.drawLine(horiLineX, horiLineY, horiLineX + width, horiLineY, linePaint);
        //绘制刻度
        int scaleWidthPx = ScreenTools.dip2px(mContext, DP_SCALE_WIDTH);
        int scaleHeightPx = ScreenTools.dip2px(mContext, DP_SCALE_HEIGHT);
        linePaint.setStrokeWidth(scaleWidthPx);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(mContext.getResources().getColor(R.color.grey_dark));
        textPaint.setTextSize(ScreenTools.dip2px(getContext(), 12));
        int j = 0;
        for (float scaleX : scalesX) {
            //根据月总览密度，X轴显示一部分数字
            if (countLevel != 2 || j == 0 || (j + 1) % 5 == 0) {
                canvas.drawLine(scaleX, horiLineY, scaleX, horiLineY + scaleHeightPx, linePaint);
                // The baseline is the ascent's size plus 4 px below the axis, so the top of the
                // text sits about 4 px under the line.
                canvas.drawText(chartItemBeanList.get(j).getItemType(), scaleX, horiLineY + Math.abs(textPaint.ascent()) + 4, textPaint);
            }
            j++;
        }
        //绘制数据柱
        int halfBarWidth = barWidth / 2;
        int barMarginBottomPx = ScreenTools.dip2px(mContext, DP_BAR_MARGIN_BOTTOM);
        barPaint.setColor(mContext.getResources().getColor(R.color.green_normal));
        textPaint.setColor(mContext.getResources().getColor(R.color.font_white_normal));
        textPaint.setTextSize(ScreenTools.dip2px(mContext, 8));
        //绘制数据字体背景
        roundRectPaint.setColor(mContext.getResources().getColor(R.color.font_black));
        // setColor also replaces the alpha, so alpha must be set after it to keep the 150 opacity.
        roundRectPaint.setAlpha(ALPHA);

        for (int i = 0; i < scalesX.length; i++) {
            float scaleX = scalesX[i];
            float barHeight = barHeights[i];
            float left = scaleX - halfBarWidth;
            // Bars stand 2dp above the axis and grow upward, because canvas y increases downward.
            float top = horiLineY - barMarginBottomPx - barHeight;
            float right = scaleX + halfBarWidth;
            float bottom = horiLineY - barMarginBottomPx;

            //绘制柱
            canvas.drawRect(left, top, right, bottom, barPaint);
            //只绘制最高和最低值及其数值
            if (chartItemBeanList.get(i).getItemValue() > 0 && (chartItemBeanList.get(i).getItemValue() == maxValue || chartItemBeanList.get(i).getItemValue() == minValue)) {
                float textX = (left + right) / 2;
                // The text baseline sits 4 px plus the descent above the bar top.
                float textY = top - 4 - textPaint.descent();
                String text = "";
                if (type == 0) {
                    text = FormatUtil.getDurationStrFromTimer((long) (chartItemBeanList.get(i).getItemValue() == maxValue ? maxValue : minValue));
                } else {
                    text = FormatUtil.getDurationStrFromMin((long) (chartItemBeanList.get(i).getItemValue() == maxValue ? maxValue : minValue));
                }
                //绘制背景
                float textWidth = (int) textPaint.measureText(text);
                int margin = ScreenTools.dip2px(mContext, 2);
                RectF textBgRect = new RectF();
                textBgRect.left = (int) (textX - (textWidth / 2) - margin);
                textBgRect.top = (int) (top - ScreenTools.dip2px(mContext, 12));
                textBgRect.right = (int) (textX + (textWidth / 2) + margin);
                textBgRect.bottom = (int) (top - ScreenTools.dip2px(mContext, 2));
                canvas.drawRoundRect(textBgRect, margin, margin, roundRectPaint);
                //绘制文字
                canvas.drawText(text, textX, textY, textPaint);
            }
        }
    }

    /**
     * Keeps the list reference as given. invalidate schedules onDraw, where init recomputes all
     * layout from these two values.
     */
    public void setData(int countLevel, List<ChartItemBean> chartItemBeans) {
        this.countLevel = countLevel;
        this.chartItemBeanList = chartItemBeans;
        invalidate();
    }

    /**
     * 获取最大和最小值
     *
     * @param chartItemBeans 图表数据
     */
    private void initMaxAndMinValue(List<ChartItemBean> chartItemBeans) {
        // Single pass seeded from the first item.
        if (chartItemBeans != null && !chartItemBeans.isEmpty()) {
            minValue = chartItemBeans.get(0).getItemValue();
            maxValue = chartItemBeans.get(0).getItemValue();
            for (ChartItemBean chartItemBean : chartItemBeans) {
                if (minValue > chartItemBean.getItemValue()) {
                    minValue = chartItemBean.getItemValue();
                }
                if (maxValue < chartItemBean.getItemValue()) {
                    maxValue = chartItemBean.getItemValue();
                }
            }
        }

    }

    /**
     * 图表每条数据
     */
    public static class ChartItemBean {
        /**
         * itemType is the text drawn under the bar, and itemValue sets the bar height relative to
         * the largest value.
         */
        public ChartItemBean(String itemType, float itemValue) {
            this.itemType = itemType;
            this.itemValue = itemValue;
        }

        public ChartItemBean() {
        }

        //X轴类型
        private String itemType;
        //数据
        private float itemValue;

        public String getItemType() {
            return itemType;
        }

        public void setItemType(String itemType) {
            this.itemType = itemType;
        }

        public float getItemValue() {
            return itemValue;
        }

        public void setItemValue(float itemValue) {
            this.itemValue = itemValue;
        }
    }

}
