package com.ym.ecpark.common.framework.activity;

import com.ym.ecpark.common.framework.paginize.activity.BasePageActivity;

/**
 * Base of the app's main activity: a page activity whose content is the page stack.
 */
public class BaseActivity extends BasePageActivity {
}
