package security;

//标志
public enum Base64Helper$FLAGS {
	/**
	 * Declaration order fixes each constant's ordinal; reordering changes ordinal() values.
	 */
	DEFAULT,//默认。
	NO_PADDING,//省略填充字符。
	NO_WRAP,//不换行（中间没有\n符号）
	CRLF,//\r\n的换行方式
	URL_SAFE,//url安全的方式
	NO_CLOSE;
}
