/*
 * Shows a CalendarView in a popup that closes as soon as a day is picked and then passes the
 * choice to the listener set through setDateChangeListener. setDate moves the calendar to a
 * "yyyy-MM-dd" string parsed by DateUtils.
 */
package app.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CalendarView;
import android.widget.PopupWindow;

import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.resources.ResourceIdsE;

import app.util.DateUtils;
import app.util.DisplayUtils;

/**
 * 日期选择器弹窗
 * 使用CalendarView实现简洁的日期选择
 */
public class DatePickerPopup extends PopupWindow {
    public CalendarView calendarView;
    public CalendarView.OnDateChangeListener dateChangeListener;
    
    public DatePickerPopup(Context context) {
        super();
        
        // 设置弹窗大小
        int width = (int) (DisplayUtils.getScreenWidth() * 0.75);
        setWidth(width);
        // Sized from the screen width: on a screen 1080 pixels wide, the popup is 810 wide and 891
        // tall.
        setHeight((int) (width * 1.1f)); // 保持一定比例
        
        // 使用现有的日历布局
        View contentView = LayoutInflater.from(context).inflate(ResourceIdsB.popup_date_picker, null);
        setContentView(contentView);
        
        // 设置弹窗动画和交互
        setAnimationStyle(ResourceIdsE.popup_animation);
        setOutsideTouchable(true);
        setFocusable(true);
        
        // 初始化CalendarView
        calendarView = contentView.findViewById(ResourceIds.calendar_view);
        
        // 设置日期变化监听
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // 选择日期后关闭弹窗
                dismiss();
                
                // 转发回调
                if (dateChangeListener != null) {
                    // The popup is already dismissed when this runs, and month arrives zero-based
                    // from CalendarView, so January is 0.
                    dateChangeListener.onSelectedDayChange(view, year, month, dayOfMonth);
                }
            }
        });
    }
    
    /**
     * 设置当前选择的日期
     * @param dateString 日期字符串，格式为 "yyyy-MM-dd"
     */
    public void setDate(String dateString) {
        // 将日期字符串解析为时间戳
        long date = DateUtils.parseDate(dateString, "yyyy-MM-dd");
        // Selects the day for the parsed timestamp, which CalendarView reads as epoch
        // milliseconds.
        calendarView.setDate(date);
    }
    
    /**
     * 设置日期变化监听
     * @param listener 日期变化监听器
     */
    public void setDateChangeListener(CalendarView.OnDateChangeListener listener) {
        // A null listener only stops the forwarding; the popup still closes on selection.
        this.dateChangeListener = listener;
    }
}
