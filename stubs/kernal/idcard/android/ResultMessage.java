package kernal.idcard.android;

/**
 * Stand-in for the ID-card OCR SDK's recognition answer: one code a stage (licence check, engine
 * init, image load: 0 is success; recognition: above 0 is success) and the recognised fields.
 */
public class ResultMessage {
    public int ReturnAuthority;
    public int ReturnInitIDCard;
    public int ReturnLoadImageToMemory;
    public int ReturnRecogIDCard;
    public String[] GetRecogResult;
}
