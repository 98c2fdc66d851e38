/*
 * Holds one step record, a run time string and a long step count, set only through setters.
 */
package com.ym.ecpark.logic.xmall.bean;

import com.ym.ecpark.logic.base.bean.BaseBean;

public class StepBean extends BaseBean {

    private String run_time;
    private long step_num;

    public void setRun_time(String run_time) {
        this.run_time = run_time;
    }

    public void setStep_num(long step_num) {
        this.step_num = step_num;
    }
}
