/*
 * Callbacks through which a PlayBubble reports that playback started, stopped, completed or
 * failed.
 */
package cn.zenbebex.android.view;

public interface BubbleListener {

	/**
	 * 播放
	 */
	public void playStart(PlayBubble bubble);
	/**
	 * 停止
	 */
	public void playStoped(PlayBubble bubble);
	/**
	 * 完成
	 */
	public void playCompletion(PlayBubble bubble);
	/**
	 * 错误
	 */
	public void playFail(PlayBubble bubble);

}
