package com.ObroRia.PullToRefresh;

/**
 * LoadingLayout的接口类
 * 
 */
public interface ILoadingLayout {
	/**
	 * 获取内容布局高度
	 */
	public int getContentSize();
	
	/**
	 * 设置状态
	 * 
	 * @param state
	 */
	public void setState(State state);
	
	/**
	 * 获取当前状态
	 */
	public State getState();
	
	/**
	 * 滚动的回调
	 * 
	 * @param scrollValue
	 */
	public void onPull(float scrollValue);
	
	public enum State {
		/**
		 * 无任何状态
		 */
		NONE,
		
		/**
		 * 重置状态
		 */
		RESET,
		
		/**
		 * 下拉刷新
		 */
		PULL_TO_REFRESH,
		
		/**
		 * 松开加载
		 */
		RELEASE_TO_REFRESH,
		
		/**
		 * "正在加载"状态
		 */
		REFRESHING,
		
		/**
		 * "正在加载"状态, 已废弃
		 */
		@Deprecated
		LOADING,
		
		/**
		 * 没有数据
		 */
		NO_MORE_DATA
	}
	
}
