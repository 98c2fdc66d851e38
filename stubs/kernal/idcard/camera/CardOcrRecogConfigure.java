package kernal.idcard.camera;

/**
 * Stand-in for the ID-card OCR SDK's recognition settings: the document type (main id 2 is the
 * ID card), sub type, and whether the cropped card and the head picture are saved, and where.
 */
public class CardOcrRecogConfigure {
    private static final CardOcrRecogConfigure instance = new CardOcrRecogConfigure();

    public int nMainId = 2;
    public int nSubID = 0;
    public boolean isSaveCut;
    public boolean isSaveHeadPic;
    public boolean isSetIDCardRejectType;
    public final SavePath savePath = new SavePath();

    public static CardOcrRecogConfigure getInstance() {
        return instance;
    }

    public static class SavePath {
        public String cropPicPath = "";
        public String headPicPath = "";

        public String getCropPicPath() {
            return cropPicPath;
        }

        public String getHeadPicPath() {
            return headPicPath;
        }
    }
}
