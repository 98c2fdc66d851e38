package kernal.idcard.android;

import android.graphics.Bitmap;

/**
 * Stand-in for the ID-card OCR SDK's recognition request: the image (file or bitmap), the
 * document type and the licence fields (devcode, sn, authfile) the SDK checks first.
 */
public class RecogParameterMessage {
    public int nTypeLoadImageToMemory;
    public int nMainID;
    public int[] nSubID = new int[1];
    public boolean GetVersionInfo;
    public boolean GetSubID;
    public String logo;
    public String userdata;
    public String sn;
    public String authfile;
    public boolean isCut;
    public int triggertype;
    public String devcode;
    public boolean isSetIDCardRejectType;
    public int nProcessType;
    public int nSetType;
    public String lpFileName;
    public Bitmap bitmap;
    public String lpHeadFileName;
    public boolean isSaveCut;
    public String cutSavePath;
    public boolean isAutoClassify;
    public boolean isOnlyClassIDCard;
}
