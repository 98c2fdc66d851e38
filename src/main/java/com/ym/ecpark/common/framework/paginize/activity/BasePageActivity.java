/*
 * An empty subclass of the paginize PageActivity, adding no behaviour of its own.
 */
package com.ym.ecpark.common.framework.paginize.activity;

import net.neevek.android.lib.paginize.PageActivity;

public class BasePageActivity extends PageActivity {
}
