// Stand-in for the Hyphenate/Easemob kefu SDK (com.hyphenate.chat.EMImageMessageBody); no registry serves it.
package com.hyphenate.chat;

/**
 * An image. A sent one holds its local file (which is also its thumbnail, as the stand-in makes no
 * thumbnails and uploads nothing, so it has no remote URL); a received one holds the URLs the
 * service gave it.
 */
public class EMImageMessageBody extends EMMessageBody {
    private final String remoteUrl;
    private final String thumbnailUrl;
    private String localUrl;
    private String thumbnailLocalPath;
    private int width;
    private int height;

    public EMImageMessageBody(String remoteUrl, String thumbnailUrl) {
        this.remoteUrl = remoteUrl;
        this.thumbnailUrl = thumbnailUrl;
    }

    EMImageMessageBody(java.io.File localFile) {
        this(null, null);
        localUrl = localFile.getPath();
        thumbnailLocalPath = localUrl;
    }

    String getLocalUrl() {
        return localUrl;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String thumbnailLocalPath() {
        return thumbnailLocalPath;
    }
}
