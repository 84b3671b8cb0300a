package cn.elteren.sso.client.session;

import javax.servlet.http.HttpSession;

/**
 * <p>
 * Session存取与删除
 * </p>
 * 
 */
public interface SessionMappingStorage {
	/**
	 * 通过MappingId移除session
	 * 
	 * @param mappingId
	 */
	HttpSession removeSessionByMappingId(String mappingId);

	/**
	 * 通过Session Id 移除mappingId
	 * 
	 * @param sessionId
	 */
	void removeBySessionById(String sessionId);

	/**
	 * 添加Session 与 MappingId映射
	 * 
	 * @param mappingId
	 *            （accessToken）
	 * @param session
	 */
	void addSessionById(String mappingId, HttpSession session);
}
