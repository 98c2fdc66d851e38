/*
 * Holder for the callback URL, redirect URL and action, all starting as null.
 * CameraPermissionCallback fills in only the two URLs, so action stays null unless something else
 * sets it.
 */
package app.camera;

public class CaptureParams {

    private String callbackUrl = null;
    private String redirectUrl = null;
    private String action = null;

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getAction() {
        return action;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
