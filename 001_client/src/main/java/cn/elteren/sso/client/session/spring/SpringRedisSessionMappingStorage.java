/*
 * Keeps the same two-way token and session-id mapping in Redis through string operations, and both
 * keys expire after 48 hours. Removing by session id deletes only the two mapping keys. Removing
 * by token also deletes the session from the Spring Session repository when one is injected. All
 * three methods are synchronized on the instance.
 */
package cn.elteren.sso.client.session.spring;

import cn.elteren.sso.client.session.SessionMappingStorage;

import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.session.SessionRepository;

/**
 * <p>
 * 基于springSession框架RedisSession
 * </p>
 * 
 */
public final class SpringRedisSessionMappingStorage implements SessionMappingStorage {


	private static final String SESSION_TOKEN_KEY = "session_token_key_";
	private static final String TOKEN_SESSION_KEY = "token_session_key_";


	/**
	 * token <-> sessionId 映射的过期时间（小时）
	 */
	private static final long TIMEOUT = 48L;


	/**
	 * This bean is optional; without it, token removal only clears the mapping and leaves the
	 * session in place.
	 */
	@Autowired(required = false)
	private SessionRepository<?> sessionRepository;
	
	@Autowired
	private StringRedisTemplate stringRedisTemplate;


	/**
	 * 添加token与session的映射
	 */
	@Override
	public synchronized void addSessionById(final String token, final HttpSession session) {
		// If the same session is added again with a new token, its session key is overwritten, but
		// the old token's key stays until its 48-hour timeout.
		stringRedisTemplate.opsForValue().set(SESSION_TOKEN_KEY + session.getId(), token, TIMEOUT, TimeUnit.HOURS);
		stringRedisTemplate.opsForValue().set(TOKEN_SESSION_KEY + token, session.getId(), TIMEOUT, TimeUnit.HOURS);
	}


	/**
	 * 根据sessionId移除token与session的映射(只移除映射)
	 */
	@Override
	public synchronized void removeBySessionById(final String sessionId) {
		String token = stringRedisTemplate.opsForValue().get(SESSION_TOKEN_KEY + sessionId);
		if (token != null) {
			stringRedisTemplate.delete(TOKEN_SESSION_KEY + token);
			stringRedisTemplate.delete(SESSION_TOKEN_KEY + sessionId);
		}
	}


	/**
	 * 根据token来移除session
	 */
	@Override
	public synchronized HttpSession removeSessionByMappingId(final String token) {
		String sessionId = stringRedisTemplate.opsForValue().get(TOKEN_SESSION_KEY + token);
		if (sessionId != null) {
			removeBySessionById(sessionId);
			if (sessionRepository != null) {
				sessionRepository.deleteById(sessionId);
			}
		}
		return null;
	}

}
