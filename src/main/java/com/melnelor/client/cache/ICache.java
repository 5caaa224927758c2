/*
 * Four no-argument cache operations; AppCacheManager implements them with empty bodies.
 */
package com.melnelor.client.cache;

public interface ICache {

	public void query();

	public void save();

	public void updata();

	public void delete();
}
