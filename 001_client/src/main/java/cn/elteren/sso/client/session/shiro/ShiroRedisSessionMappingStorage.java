/*
 * Keeps a two-way mapping between access tokens and session ids in Redis as two plain keys per
 * pair. Removing by token looks up the session id and hands off to removal by session id. That
 * removal deletes both mapping keys and also drops the session's entry from the Shiro session
 * hash. All three methods are synchronized on the instance.
 */
package cn.elteren.sso.client.session.shiro;

import cn.elteren.sso.client.session.SessionMappingStorage;

import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * Session 存取与删除 基于shiro RedisSessionDAO
 * 
 */
public class ShiroRedisSessionMappingStorage implements SessionMappingStorage {

	private static final String TOKEN_SESSION_KEY = "token_session_key_";

	private static final String SESSION_TOKEN_KEY = "session_token_key_";

	/**
	 * This field is static, so the setter changes the hash name for every instance at once.
	 */
	private static String shiroSessionCacheName = "shiro-activeSessionCache";

	@Autowired
	private RedisTemplate redisTemplate;

	public void setShiroSessionCacheName(String shiroSessionCacheName) {
		ShiroRedisSessionMappingStorage.shiroSessionCacheName = shiroSessionCacheName;
	}


	@Override
	public synchronized HttpSession removeSessionByMappingId(String accessToken) {
		String sessionId = (String) redisTemplate.opsForValue().get(TOKEN_SESSION_KEY + accessToken);
		if (sessionId != null) {
			removeBySessionById(sessionId);
		}
		return null;
	}

	@Override
	public synchronized void removeBySessionById(String sessionId) {
		String accessToken = (String) redisTemplate.opsForValue().get(SESSION_TOKEN_KEY + sessionId);
		if (accessToken != null) {
			redisTemplate.delete(TOKEN_SESSION_KEY + accessToken);
			redisTemplate.delete(SESSION_TOKEN_KEY + sessionId);
		}
		// This step runs even when no token mapping was found, so the Shiro session entry is
		// removed either way.
		redisTemplate.opsForHash().delete(shiroSessionCacheName, sessionId);
	}
	@Override
	public synchronized void addSessionById(String accessToken, HttpSession session) {
		redisTemplate.opsForValue().set(SESSION_TOKEN_KEY + session.getId(), accessToken);
		redisTemplate.opsForValue().set(TOKEN_SESSION_KEY + accessToken, session.getId());
	}
}
