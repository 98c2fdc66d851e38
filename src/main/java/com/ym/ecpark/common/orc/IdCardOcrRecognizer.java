/*
 * Recognizes an ID-card image by binding to the OCR RecogService and running one recognition as
 * soon as the service connects. startRecognition copies the source path, the optional crop and
 * head-picture paths and the main and sub ids from the shared CardOcrRecogConfigure singleton into
 * fields and into RecogService statics, then binds. The connection callback reads those fields to
 * build the request. The result goes to the IBaseReturnMessage callback, either as success or as
 * an error text from OcrErrorMessages, and the service is then unbound, so each call is one bind,
 * recognize and unbind cycle.
 */
package com.ym.ecpark.common.orc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;

import kernal.idcard.android.RecogParameterMessage;
import kernal.idcard.android.RecogService;
import kernal.idcard.android.ResultMessage;
import kernal.idcard.camera.CardOcrRecogConfigure;
import kernal.idcard.camera.IBaseReturnMessage;

public class IdCardOcrRecognizer {

	private int mainId = 2;
	private int subId = 0;

	private String fileName = "";
	private String cutSavePath = "";
	private String headFileName = "";

	private Bitmap bitmap;

	private volatile IBaseReturnMessage callback;
	public RecogService.recogBinder recogBinder;
	private Context context;

	public IdCardOcrRecognizer(Context context, IBaseReturnMessage callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * 绑定识别服务，识别指定路径的图片
	 */
	public void startRecognition(String filename) {
		// The crop and head paths are refreshed only when their save flags are on; otherwise they
		// keep their empty initial value or an earlier call's path.
		fileName = filename;
		if (CardOcrRecogConfigure.getInstance().isSaveCut) {
			cutSavePath = CardOcrRecogConfigure.getInstance().savePath.getCropPicPath();
		}
		if (CardOcrRecogConfigure.getInstance().isSaveHeadPic) {
			headFileName = CardOcrRecogConfigure.getInstance().savePath.getHeadPicPath();
		}
		mainId = CardOcrRecogConfigure.getInstance().nMainId;
		subId = CardOcrRecogConfigure.getInstance().nSubID;
		// These are static fields on the service class, so they are shared rather than carried by
		// the request.
		RecogService.nMainID = CardOcrRecogConfigure.getInstance().nMainId;
		RecogService.isRecogByPath = true;

		Intent intent = new Intent(context, RecogService.class);
		// The request itself is sent from onServiceConnected once the bind completes.
		context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			// getRecogResult below returns its result directly, so recognition runs inside this
			// callback, which a normal bindService delivers on the main thread.
			recogBinder = (RecogService.recogBinder) iBinder;
			if (recogBinder != null) {
				RecogParameterMessage parameterMessage = new RecogParameterMessage();
				parameterMessage.nTypeLoadImageToMemory = 0;
				parameterMessage.nMainID = mainId;
				parameterMessage.nSubID[0] = subId;
				parameterMessage.GetVersionInfo = true;

				parameterMessage.GetSubID = true;

				parameterMessage.logo = "";
				parameterMessage.userdata = "";
				parameterMessage.sn = "";
				parameterMessage.authfile = "";
				parameterMessage.isCut = true;
				parameterMessage.triggertype = 0;

				parameterMessage.devcode = "YOUR_DEV_CODE";

				parameterMessage.isSetIDCardRejectType = CardOcrRecogConfigure.getInstance().isSetIDCardRejectType;
				parameterMessage.nProcessType = 7;
				parameterMessage.nSetType = 1;
				if (fileName != null && !fileName.equals("")) {
					parameterMessage.lpFileName = fileName;
				} else {
					if (bitmap != null) {
						parameterMessage.bitmap = bitmap;
					}
				}
				parameterMessage.lpHeadFileName = headFileName;
				parameterMessage.isSaveCut = CardOcrRecogConfigure.getInstance().isSaveCut;
				parameterMessage.cutSavePath = cutSavePath;

				// The remapped main id goes only into this request; the mainId field keeps its
				// configured value.
				if (mainId == 2) {
					parameterMessage.isAutoClassify = true;
					parameterMessage.isOnlyClassIDCard = true;
				} else if (mainId == 3000) {
					parameterMessage.nMainID = 1034;
				}
				try {
					ResultMessage resultMessage = recogBinder.getRecogResult(parameterMessage);
					// Success needs the authority, init and image-load stages to return 0 and
					// recognition to return a positive value; anything else, e.g.
					// ReturnLoadImageToMemory 1, goes to the error branch.
					if (resultMessage.ReturnAuthority == 0 && resultMessage.ReturnInitIDCard == 0
							&& resultMessage.ReturnLoadImageToMemory == 0 && resultMessage.ReturnRecogIDCard > 0) {
						if(callback!=null){
							// Paths are ordered source, crop, head; the error reports carry only
							// the source path.
							String []picPaths=new String[3];
							picPaths[0]=fileName;
							picPaths[1]=cutSavePath;
							picPaths[2]=headFileName;
							callback.scanOCRIdCardSuccess(resultMessage,picPaths);
						}
					} else {
						if(callback!=null){
							String errorMessage = OcrErrorMessages.buildErrorMessage(context, resultMessage);
							String []picPaths=new String[1];
							picPaths[0]=fileName;
							callback.scanOCRIdCardError(errorMessage,picPaths);
						}
					}

				} catch (Exception e) {
					// An exception is logged and reported through the error callback.
					e.printStackTrace();
					if(callback!=null){
						String []picPaths=new String[1];
						picPaths[0]=fileName;
						callback.scanOCRIdCardError(e.toString(),picPaths);
					}
				} finally {
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.isRecycled();
						bitmap = null;
					}
					// Unbinding in finally releases the service after success, error or exception,
					// so every startRecognition binds and connects afresh.
					if(recogBinder != null)
					{
						context.unbindService(serviceConnection);
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			recogBinder = null;
		}
	};
}
