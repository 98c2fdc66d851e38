/*
 * Runs on the worker after a confirmed upload. It writes the sent cache beans back with saveBeans,
 * queues deleteUploaded through clearUploaded, then rebuilds the stat bean and reports success on
 * the main thread.
 */
package app.stat.config;

import app.stat.db.StatDbManager;

import com.ym.ecpark.common.stat.bean.YmStatBean;

class UploadSuccessRunnable implements Runnable {

    final UploadCallback uploadCallback;

    UploadSuccessRunnable(UploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    @Override
    public void run() {
        StatDbManager.getInstance().getCacheManager().saveBeans(uploadCallback.cachedItems);
        uploadCallback.statImpl.clearUploaded();

        YmStatBean bean = uploadCallback.statImpl.buildStatBean(uploadCallback.items);
        uploadCallback.statImpl.notifySuccess(bean, uploadCallback.uploadUrl, uploadCallback.callback);

    }
}
