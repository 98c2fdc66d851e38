// Stand-in for the Hyphenate/Easemob kefu SDK (com.hyphenate.chat.EMMessageBody); no registry serves it.
package com.hyphenate.chat;

/**
 * The content of a message: text or image.
 */
public abstract class EMMessageBody {
}
