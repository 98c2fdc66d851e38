/*
 * Handles the calendar permission result for an H5 reminder request. When both read and write
 * calendar permissions are granted, it adds a calendar event built from the request JSON and
 * toasts the outcome. Otherwise it asks the owning JavascriptManager to show its settings dialog.
 * The request JSON and the manager come from the constructor, and JavascriptManager builds one of
 * these for each "snappedUp" action.
 */
package com.ym.ecpark.logic.javascript.manager;

import android.Manifest;

import com.easypermission.GrantResult;
import com.easypermission.e_2;
import com.ym.ecpark.common.utils.CalendarUtils;
import com.ym.ecpark.common.utils.ToastUtils;

import app.context.AppContextHolder;

import java.util.Map;

import org.json.JSONObject;

class CalendarPermissionCallback extends e_2 {

    final JavascriptManager manager;
    final JSONObject reminderParams;

    CalendarPermissionCallback(JavascriptManager manager, final JSONObject reminderParams) {
        this.manager = manager;
        this.reminderParams = reminderParams;
    }

    @Override
    public void b(Map<String, GrantResult> map) {
        // A missing entry for either permission is unequal to GRANT, so it counts as a refusal and
        // leads to the settings dialog.
        if (map.get(Manifest.permission.READ_CALENDAR) == GrantResult.GRANT
                && map.get(Manifest.permission.WRITE_CALENDAR) == GrantResult.GRANT) {
            //选择允许读写日历
            String title = reminderParams.optString("title");
            String description = reminderParams.optString("description");
            long startDate = reminderParams.optLong("startDate");
            long endDate = reminderParams.optLong("endDate");
            int alarmTime = reminderParams.optInt("alarmTime");
            // alarmTime is divided by 60 and then floored at 1: 300 gives 5, while 59 gives 0 and
            // becomes 1. A missing, zero or negative value also ends up as 1.
            if (alarmTime > 0) {
                alarmTime = alarmTime / 60;
            }
            if (alarmTime <= 0) {
                alarmTime = 1;
            }
            CalendarUtils.addCalendarEvent(AppContextHolder.getActivity(), title, description, startDate, endDate, alarmTime, new CalendarUtils.onCalendarRemindListener() {
                @Override
                public void onError(Status status) {
                    // An event that already exists gets the same success toast as a new one; every
                    // other error status shows the failure toast.
                    if (status == Status.EXISTS_ERROR) {
                        ToastUtils.show(AppContextHolder.getActivity(), "设置成功");
                    } else {
                        ToastUtils.show(AppContextHolder.getActivity(), "设置失败");
                    }
                }

                @Override
                public void onSuccess() {
                    ToastUtils.show(AppContextHolder.getActivity(), "设置成功");
                }
            });
        } else {
            manager.showCalendarPermissionDialog();
        }
    }

    @Override
    public void a(String s) {
        // A call here with any string also shows the settings dialog, just as a refusal does.
        manager.showCalendarPermissionDialog();
    }
}
