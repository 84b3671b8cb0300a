/*
 * In-memory storage, chosen when the storage-strategy property is local or unset. Values sit in
 * one map under "cacheName:key" with an absolute expiry time, and code sets sit in another map
 * under the same kind of key. Reads treat expired entries as absent, and a task run 60 seconds
 * after the previous run ends deletes them from the value map.
 */
package cn.elteren.sso.server.storage;

import cn.elteren.sso.server.constant.SsoServerConstant;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(name = SsoServerConstant.STORAGE_STRATEGY, havingValue = SsoServerConstant.LOCAL_MANAGER, matchIfMissing = true)
public class LocalStorageStrategy<T> implements StorageStrategy<T> {

	/**
	 * expireAt is in epoch milliseconds.
	 */
	private record Entry(Object value, long expireAt) {
	}

	private final Map<String, Entry> data = new ConcurrentHashMap<>();

	private final Map<String, Set<String>> setData = new ConcurrentHashMap<>();

	@Override
	public void storage(String cacheName, String key, T t, int expire) {
		// Multiplying by 1000L keeps the sum in long; e.g. 7200 s gives now plus 7,200,000 ms.
		data.put(cacheName + ":" + key, new Entry(t, System.currentTimeMillis() + expire * 1000L));
	}

	@Override
	@SuppressWarnings("unchecked")
	public T getData(String cacheName, String key, Class<T> typeReference) {
		Entry entry = data.get(cacheName + ":" + key);
		// The object itself is stored, so typeReference is not needed for the cast.
		return entry == null || entry.expireAt() < System.currentTimeMillis() ? null : (T) entry.value();
	}

	@Override
	public T refresh(String cacheName, String key, int expire, Class<T> typeReference) {
		T t = getData(cacheName, key, typeReference);
		if (t != null) {
			// Storing again sets the expiry to the full span counted from now.
			storage(cacheName, key, t, expire);
		}
		return t;
	}

	@Override
	public T remove(String cacheName, String key, Class<T> typeReference) {
		T t = getData(cacheName, key, typeReference);
		data.remove(cacheName + ":" + key);
		setData.remove(cacheName + ":" + key);
		return t;
	}

	@Override
	public void storage2SetData(String cacheName, String key, String value) {
		// computeIfAbsent creates a concurrent set on first use, so adds from several threads are
		// all kept.
		setData.computeIfAbsent(cacheName + ":" + key, k -> ConcurrentHashMap.newKeySet()).add(value);
	}

	@Override
	public Set<String> getSetData(String cacheName, String key) {
		return setData.getOrDefault(cacheName + ":" + key, Collections.emptySet());
	}

	@Override
	@Scheduled(fixedDelay = 60, timeUnit = TimeUnit.SECONDS)
	public void cleanSchedule() {
		long now = System.currentTimeMillis();
		data.values().removeIf(entry -> entry.expireAt() < now);
	}
}
