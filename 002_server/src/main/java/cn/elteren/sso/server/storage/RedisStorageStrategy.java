/*
 * Redis storage, chosen when the storage-strategy property is redis. Values are JSON strings under
 * "cacheName:key" with a Redis TTL, and code sets are Redis sets under "cacheName:key:set".
 */
package cn.elteren.sso.server.storage;

import cn.elteren.sso.server.constant.SsoServerConstant;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import com.fasterxml.jackson.databind.ObjectMapper;
import lombok.SneakyThrows;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(name = SsoServerConstant.STORAGE_STRATEGY, havingValue = SsoServerConstant.REDIS_MANAGER)
public class RedisStorageStrategy<T> implements StorageStrategy<T> {

	@Resource
	private StringRedisTemplate stringRedisTemplate;

	@Resource
	private ObjectMapper objectMapper;

	@Override
	@SneakyThrows
	public void storage(String cacheName, String key, T t, int expire) {
		stringRedisTemplate.opsForValue().set(cacheName + ":" + key, objectMapper.writeValueAsString(t), expire, TimeUnit.SECONDS);
	}

	@Override
	@SneakyThrows
	public T getData(String cacheName, String key, Class<T> typeReference) {
		String json = stringRedisTemplate.opsForValue().get(cacheName + ":" + key);
		// Redis returns null for a missing or expired key; typeReference gives the class to read
		// the JSON into.
		return json == null ? null : objectMapper.readValue(json, typeReference);
	}

	@Override
	public T refresh(String cacheName, String key, int expire, Class<T> typeReference) {
		T t = getData(cacheName, key, typeReference);
		if (t != null) {
			// Only the TTL is reset; the stored JSON stays as it is.
			stringRedisTemplate.expire(cacheName + ":" + key, expire, TimeUnit.SECONDS);
		}
		return t;
	}

	@Override
	public T remove(String cacheName, String key, Class<T> typeReference) {
		T t = getData(cacheName, key, typeReference);
		// Deletes the value and its set together in one call.
		stringRedisTemplate.delete(Arrays.asList(cacheName + ":" + key, cacheName + ":" + key + ":set"));
		return t;
	}

	@Override
	public void storage2SetData(String cacheName, String key, String value) {
		stringRedisTemplate.opsForSet().add(cacheName + ":" + key + ":set", value);
	}

	@Override
	public Set<String> getSetData(String cacheName, String key) {
		// Redis gives an empty set for a missing key, so a loop over it does nothing.
		return stringRedisTemplate.opsForSet().members(cacheName + ":" + key + ":set");
	}

	/** redis自行删除过期的key */
	@Override
	public void cleanSchedule() {
	}
}
