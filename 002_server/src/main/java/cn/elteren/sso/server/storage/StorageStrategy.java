package cn.elteren.sso.server.storage;

import java.util.Set;

/**
 * @description: 存储策略接口类
 */

public interface StorageStrategy<T> {

	/**
	 * Each entry gets its own expire value, and keys are grouped under cacheName.
	 */
	void storage(String cacheName, String key, T t, int expire);

	/**
	 * 获取
	 */
	T getData(String cacheName, String key, Class<T> typeReference);

	/**
	 * 刷新并获取 ；获取不存在返回null 存在 刷新并return
	 * 
	 * @param cacheName
	 * @param key
	 * @param expire
	 * @return
	 */
	T refresh(String cacheName, String key, int expire, Class<T> typeReference);

	/**
	 * 移除
	 * 
	 * @param cacheName
	 * @param key
	 * @param typeReference 基础类型 的 参考类对象
	 * @return
	 */
	T remove(String cacheName, String key, Class<T> typeReference);

	/**
	 * 存储集合形式数据 string值
	 * 
	 * @param cacheName
	 * @param value
	 */
	void storage2SetData(String cacheName, String key, String value);

	/**
	 * 获取 set类型数据
	 * 
	 * @param cacheName
	 * @return
	 */
	Set<String> getSetData(String cacheName, String key);

	/**
	 * 清理过期数据
	 */
	void cleanSchedule();

}
